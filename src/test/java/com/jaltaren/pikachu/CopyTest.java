/*
 * Checks Crown's copy of files/Movieku.mp4 through the status line, the toasts and the counter
 * files it leaves. Each test that starts the copy thread writes cthread.txt 9 and lets 2.5 s pass.
 * It then checks the status line the ended thread leaves.
 */
package com.jaltaren.pikachu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Crown's chunked copy of Movieku.mp4 and its status line. Each test ends its copy thread by
 * making its idle count reach 10.
 */
@RunWith(RobolectricTestRunner.class)
public class CopyTest {

	/** A 300 kB Movieku.mp4 put in as input. */
	static String movieku() throws Exception {
		// 300000 zero bytes in a temp file outside the app, pushed in before launch.
		File source = File.createTempFile("Movieku", ".mp4");
		Files.write(source.toPath(), new byte[300000]);
		return "push:" + source + "=files/Movieku.mp4;";
	}

	static String status(Device d) {
		return CrownTest.text(d, "tvStatus");
	}

	@Test
	public void copyMovesOneBufferPerToken() throws Exception {
		Device d = new Device().run(movieku() + "tap:copySlow;wait:100");
		assertEquals("finish copy(): 1", d.toasts.get(0));
		// Each getRecordCount tap adds one token to the line, ;cp01; then ;cp02;, and lets one
		// more buffer through: 102 kB, then 204.
		d.run("wait:400;tap:getRecordCount;wait:2500");
		assertTrue(status(d), status(d).matches("send \\d+ ;cp01; 102kB ctl: ;cp01; 300"));
		d.run("tap:getRecordCount;wait:2500");
		assertTrue(status(d), status(d).matches("send \\d+ ;cp01;;cp02; 204kB ctl: ;cp01;;cp02; 300"));
		// 9 leaves one idle tick before the count reaches 10; the thread then ends with 0 kB sent
		// and no Movieku2.mp4 left behind.
		d.run("text:files/cthread.txt=9;wait:2500");
		assertEquals("end thread() 10  0 kB ctl:  300", status(d));
		assertFalse(new File(Device.FIXED, "Movieku2.mp4").exists());
	}

	@Test
	public void copyWithoutSourceStartsNothing() throws Exception {
		Device d = new Device().run("tap:copySlow;wait:500");
		assertEquals("file not exists()", d.toasts.get(0));
		// Device.file gives "" for an empty file and null for a missing one, so status.txt must
		// exist here.
		assertEquals("", Device.file("status.txt"));
		assertEquals("0", Device.file("copy_counter.txt"));
	}

	@Test
	public void sendStartsTheCopyThreadAlone() throws Exception {
		Device d = new Device().run(movieku() + "tap:sendDataCaller;wait:300");
		assertTrue(status(d), status(d).startsWith("send 0"));
		assertEquals("1", Device.file("copy_counter.txt"));
		d.run("text:files/cthread.txt=9;wait:2500");
		assertTrue(status(d), status(d).startsWith("end thread()"));
	}

	@Test
	public void statusLineShowsStatusOrTheIdleForm() throws Exception {
		Device d = new Device().run(movieku() + "tap:getRecordCount;wait:100");
		// Before any copy the line shows the "sent" form; 1.5 s later the idle "@" form has
		// replaced it.
		assertEquals("sent 0  0 kB ctl: ;cp01; 300", status(d));
		d.run("wait:1500");
		assertEquals("cleared by the first scroll", "@0 kB ;cp01; 300", status(d));
	}
}
