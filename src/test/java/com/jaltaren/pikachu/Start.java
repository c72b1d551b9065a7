package com.jaltaren.pikachu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: opens the app on the device runner and runs the steps given in -Dsteps.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Device device = new Device();
		device.echo = true;
		// With no -Dsteps, the step list is empty and the run only opens the app.
		device.run(System.getProperty("steps", ""));
	}
}
