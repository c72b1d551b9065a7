/*
 * Drives the app through Device step scripts to check the player's download of Slot1.mp4 and its
 * external file check, then reads Device.FIXED, the toasts or the screen text. Each test builds
 * one string of serve, push, tap and wait steps and runs it on a new Device. The cut-off test
 * starts its own HTTPS host on port 443 and stops it in a finally block, so the port is free again
 * for the tests that follow.
 */
package com.jaltaren.pikachu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MediaHost;

/**
 * The player's download of Slot1.mp4 from the media host stand-in, and the external file check.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * Writes the bytes to a new temp file so that a serve or push step can name it by path.
	 */
	static File temp(byte[] content) throws Exception {
		File file = File.createTempFile("input", ".bin");
		Files.write(file.toPath(), content);
		return file;
	}

	@Test
	public void downloadsSlot1ThenPlaysIt() throws Exception {
		// A fixed seed gives the same 50000 bytes on every run, so a mismatch can be repeated.
		byte[] content = new byte[50000];
		new Random(7).nextBytes(content);
		Device d = new Device().run("serve:" + temp(content) + ";tap:showMp4Player;tap:startDownload;wait:2000;tap:startDownload");
		// The dialog text must be followed directly by the wait step, so the Downloading dialog is
		// already up after the first startDownload tap, before the 2000 ms wait.
		assertTrue(d.out.toString().contains("dialog:  / Downloading file..\n> wait:2000"));
		// The whole downloaded file is compared byte for byte, so a short or padded download fails
		// here.
		assertArrayEquals(content, Files.readAllBytes(new File(Device.FIXED, "Slot1.mp4").toPath()));
		assertFalse(d.screen().contains("dialog:"));
		assertEquals("slot1", Device.file("select.txt"));
	}

	@Test
	public void downloadWithTheHostDownLeavesNoFile() throws Exception {
		// There is no serve step here, so nothing answers the download; after 1500 ms there must
		// be no file and no dialog left open.
		Device d = new Device().run("tap:showMp4Player;tap:startDownload;wait:1500");
		assertFalse(new File(Device.FIXED, "Slot1.mp4").exists());
		assertFalse(d.screen().contains("dialog:"));
	}

	@Test
	public void downloadCutOffLeavesNoFile() throws Exception {
		// The served file is empty because the handler below replaces the one MediaHost registers
		// for every path.
		HttpsServer host = MediaHost.serve(temp(new byte[0]), "target/standin.jks", "standin");
		host.removeContext("/");
		host.createContext("/", exchange -> {
			// A length of 0 makes the server send a chunked body, so the client can't tell from a
			// length that the body stops short; throwing after 50000 bytes drops the connection
			// partway.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[50000]);
			exchange.getResponseBody().flush();
			throw new IOException("the connection drops");
		});
		try {
			new Device().run("tap:showMp4Player;tap:startDownload;wait:2000");
		} finally {
			host.stop(0);
		}
		assertFalse(new File(Device.FIXED, "Slot1.mp4").exists());
	}

	@Test
	public void externalCheckShowsPathThenBase64() throws Exception {
		// The pushed file holds "hello", whose Base64 is aGVsbG8=; the expected toast keeps its
		// trailing newline.
		Device d = new Device().run("push:" + temp("hello".getBytes()) + "=sdcard/Play.mp3;tap:showMp4Player;tap:retest");
		int n = d.toasts.size();
		assertTrue(d.toasts.get(n - 2), d.toasts.get(n - 2).endsWith("/Play.mp3"));
		assertEquals("aGVsbG8=\n", d.toasts.get(n - 1));
	}

	@Test
	public void externalCheckWithoutTheFile() throws Exception {
		Device d = new Device().run("tap:showMp4Player;tap:retest");
		// Only the last toast is compared, so any toasts shown earlier don't affect the result.
		assertEquals(Arrays.asList("ora ono"), d.toasts.subList(d.toasts.size() - 1, d.toasts.size()));
	}
}
