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
		new Device().run(System.getProperty("steps", ""));
	}
}
