/*
 * Checks the player screen against a 90000 ms clip that CLIP places on the device, reading view
 * texts through CrownTest.text and stored values through Device.file. Most tests write
 * position.txt or fc.txt with text steps before tapping play or a step button, so playback starts
 * at a known millisecond and queues a known count. Playback keeps running while steps execute, so
 * positions are checked with near, which allows a value up to 80 ms past the one expected.
 */
package com.jaltaren.pikachu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The player on a 90 s clip: preview, play, pause, stop, seek, progress, keys and state.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * Pushes the 90 s clip and writes "clip" to info.txt; the trailing semicolon lets a test
	 * append its own steps directly.
	 */
	static final String CLIP = "push:src/test/resources/media/clip90.mp4=files/clip.mp4;text:files/info.txt=clip;";

	static String text(Device d, String id) {
		return CrownTest.text(d, id);
	}

	/**
	 * tvMadara reads "position of duration", as in "45000 of 90000", so the first word is the
	 * position in ms.
	 */
	static int madara(Device d) {
		return Integer.parseInt(text(d, "tvMadara").split(" ")[0]);
	}

	/** A position, give or take the few frames that a step takes. */
	static void near(int expected, String actual) {
		int value = Integer.parseInt(actual);
		// Example: near(30950, …) accepts any value from 30950 to 31030 and rejects 30940.
		assertTrue(expected + " ~ " + value, value >= expected && value <= expected + 80);
	}

	@Test
	public void opensOnAPreviewAndTicks() throws Exception {
		// A new preview starts at 0, and 90000 ms shows as "1 min, 30 sec"; after a further 5000
		// ms the status turns Off and the progress bar hides.
		Device d = new Device().run(CLIP + "wait:1500;tap:showMp4Player;wait:300");
		assertEquals("0 of 90000", text(d, "tvMadara"));
		assertEquals("1 min, 30 sec", text(d, "tvDuration"));
		assertEquals("0", text(d, "tvProgress"));
		assertEquals("On", text(d, "tvStatus"));
		assertTrue(Integer.parseInt(text(d, "tvCounter")) > 0);
		assertTrue(d.view("progressBar").isShown());
		d.run("wait:5000");
		assertEquals("Off", text(d, "tvStatus"));
		assertFalse(d.view("progressBar").isShown());
	}

	@Test
	public void opensWhereTheDevicePathIsNotItsFolder() throws Exception {
		Device d = new Device();
		// With Device.FIXED removed, the clip and info.txt exist only in the application's files
		// dir, and the preview must still load "0 of 90000" from there.
		Files.delete(Paths.get(Device.FIXED));
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		Files.copy(Paths.get("src/test/resources/media/clip90.mp4"), new File(files, "clip.mp4").toPath());
		Files.write(new File(files, "info.txt").toPath(), "clip".getBytes());
		d.run("tap:showMp4Player;wait:300");
		assertEquals("0 of 90000", text(d, "tvMadara"));
	}

	@Test
	public void opensWithoutAVideo() throws Exception {
		// With no clip pushed, the player opens anyway and tvMadara stays empty.
		Device d = new Device().run("tap:showMp4Player;wait:100");
		assertTrue(d.top() instanceof mp4Player);
		assertEquals("", text(d, "tvMadara"));
	}

	@Test
	public void playsPausesAndStops() throws Exception {
		Device d = new Device().run(CLIP + "text:files/position.txt=30000;tap:showMp4Player;tap:playMp4Caller;wait:1000");
		// Starting at 30000 and playing for 1000 ms lands near 30950; the 59 sec left is 90000
		// minus about 31000, rounded down.
		near(30950, "" + madara(d));
		assertEquals("0 min, 59 sec", text(d, "tvDuration"));
		d.run("tap:pausedFromPlay");
		near(31000, Device.file("position.txt"));
		// On pause the stored position is shown again, still against the full 90000.
		assertEquals("back on the preview", Device.file("position.txt") + " of 90000", text(d, "tvMadara"));
		int paused = Integer.parseInt(Device.file("position.txt"));
		d.run("key:DPAD_CENTER;wait:500");
		// DPAD_CENTER resumes from the paused position, and 500 ms of waiting adds at least 450.
		near(paused + 450, "" + madara(d));
		d.run("tap:resetFromPlay");
		assertEquals("0", Device.file("position.txt"));
	}

	@Test
	public void clipEndRewindsToAPreview() throws Exception {
		// With 500 ms left, a 1000 ms wait passes the end, so the position, the preview and
		// mp4.txt all go back to 0.
		Device d = new Device().run(CLIP + "text:files/position.txt=89500;tap:showMp4Player;tap:playMp4Caller;wait:1000");
		assertEquals("0", Device.file("position.txt"));
		assertEquals("0 of 90000", text(d, "tvMadara"));
		assertEquals("0", Device.file("mp4.txt"));
	}

	@Test
	public void popupAndCoverWithoutAVideo() throws Exception {
		Device d = new Device().run("tap:showMp4Player;wait:300;tap:popupTextureCaller;tap:getBitmapTextureCaller;wait:300");
		assertTrue(d.view("rlPopup").isShown());
	}

	@Test
	public void leavingWhilePlayingStopsTheLoops() throws Exception {
		// counter.txt must not change during the 300 ms after leaving, which shows the player's
		// timer stopped with the screen.
		Device d = new Device().run(CLIP + "tap:showMp4Player;tap:play;wait:500;back;wait:500");
		assertTrue(d.top() instanceof Crown);
		String counter = Device.file("counter.txt");
		d.run("wait:300");
		assertEquals("the player's timer stops with it", counter, Device.file("counter.txt"));
	}

	@Test
	public void playWithoutTheFileOpensThePicker() throws Exception {
		Device d = new Device().run("tap:showMp4Player;tap:playMp4Caller");
		assertTrue(d.top() instanceof videoStartup);
	}

	@Test
	public void playAndPauseButtonsShowRemainingTime() throws Exception {
		// After 500 ms from 0, 89500 ms remain, shown as "1 min, 29 sec"; the text stays the same
		// through 1000 ms of pause.
		Device d = new Device().run(CLIP + "tap:showMp4Player;tap:play;wait:500");
		assertEquals("1 min, 29 sec", text(d, "tvDuration"));
		d.run("tap:pause;wait:1000");
		assertEquals("1 min, 29 sec", text(d, "tvDuration"));
	}

	@Test
	public void stepsBackAndForwardWhilePlaying() throws Exception {
		// Rewind steps back 1000 ms (4500 to about 3500), and forward with fc.txt at 3 steps 3000
		// ms (5000 to about 8000). DPAD_LEFT then goes from 8000 to 7000, and DPAD_RIGHT from 7000
		// to 10000.
		Device d = new Device().run(CLIP + "text:files/position.txt=4500;tap:showMp4Player;tap:playMp4Caller;tap:rewindFromPlay");
		near(3500, Device.file("position.txt"));
		d.run("text:files/position.txt=5000;tap:playMp4Caller;text:files/fc.txt=3;tap:forwardFromPlay");
		near(8000, Device.file("position.txt"));
		d.run("text:files/position.txt=8000;tap:playMp4Caller;key:DPAD_LEFT");
		near(7000, Device.file("position.txt"));
		d.run("text:files/position.txt=7000;tap:playMp4Caller;key:DPAD_RIGHT");
		near(10000, Device.file("position.txt"));
		d.run("wait:100");
		assertTrue("playing again", madara(d) > 10000);
	}

	@Test
	public void stepsStayInsideTheClip() throws Exception {
		// 500 ms played is under the 1000 ms step, so position.txt keeps 500. At 89500 only 500 ms
		// remain, so forward does nothing. From 88000, three steps reach 91000, past 90000, which
		// ends the clip and stores 0. A count of 0 still steps 1000 ms, 6000 to 7000.
		Device d = new Device().run(CLIP + "text:files/position.txt=500;tap:showMp4Player;tap:playMp4Caller;tap:rewindFromPlay");
		assertEquals("under 1 s played: no step back", "500", Device.file("position.txt"));
		d.run("text:files/position.txt=89500;tap:playMp4Caller;tap:forwardFromPlay");
		assertEquals("under 1 s left: no step forward", "89500", Device.file("position.txt"));
		d.run("text:files/position.txt=88000;tap:playMp4Caller;text:files/fc.txt=3;tap:forwardFromPlay");
		assertEquals("a jump past the end ends the clip", "0", Device.file("position.txt"));
		d.run("text:files/position.txt=6000;tap:playMp4Caller;text:files/fc.txt=0;tap:forwardFromPlay");
		near(7000, Device.file("position.txt"));
	}

	@Test
	public void queuedForwardPressesJumpOnce() throws Exception {
		// Three taps queue a count of 3 that stays in fc.txt through 1400 ms, then clears to 0 as
		// one jump is made. The expected 9450 is the 5000 start, plus 3000 for that one jump, plus
		// about 1450 ms of play.
		Device d = new Device().run(CLIP + "text:files/position.txt=5000;tap:showMp4Player;tap:playMp4Caller;"
				+ "tap:writeForwardCount_incCaller;tap:writeForwardCount_incCaller;tap:writeForwardCount_incCaller;wait:1400");
		assertEquals("3", Device.file("fc.txt"));
		d.run("wait:200");
		assertEquals("0", Device.file("fc.txt"));
		near(9450, Device.file("position.txt"));
	}

	@Test
	public void rewindAndForwardStepTwoSeconds() throws Exception {
		// These buttons step 2000 ms on the preview: two forwards and one rewind from 0 give 2000.
		// Two more rewinds would reach -2000 and stop at 0. From 89000, one forward would reach
		// 91000 and stops at 90000.
		Device d = new Device().run(CLIP + "tap:showMp4Player;tap:forward;tap:forward;tap:rewind;tap:onSeekReadAT");
		assertEquals("2000 of 90000", text(d, "tvMadara"));
		d.run("tap:rewind;tap:rewind;tap:onSeekReadAT");
		assertEquals("not before the start", "0 of 90000", text(d, "tvMadara"));
		d.run("text:files/position.txt=89000;tap:onSeekReadReset;tap:grantUpActivity;tap:showMp4Player;tap:forward;tap:onSeekReadAT");
		assertEquals("not past the end", "90000 of 90000", text(d, "tvMadara"));
	}

	@Test
	public void draggingTheSeekBarStoresThePosition() throws Exception {
		// Dragging to 40 stores 40% of 90000, which is 36000.
		new Device().run(CLIP + "tap:showMp4Player;drag:seekBar=40");
		assertEquals("36000", Device.file("position.txt"));
	}

	@Test
	public void printMovekuAtTheShownPercent() throws Exception {
		// 22500 of the 90000 ms clip is 25%, and printMp4 stores that share of the 120000 ms
		// Movieku.mp4, 30000.
		new Device().run(CLIP + "push:src/test/resources/media/clip120.mp4=files/Movieku.mp4;text:files/position.txt=22500;"
				+ "tap:showMp4Player;tap:playMp4Caller;wait:100;tap:resetFromPlay;tap:printMp4");
		assertEquals("25% of 120 s", "30000", Device.file("position.txt"));
	}

	@Test
	public void progressIsReadAndReset() throws Exception {
		// 45000 of 90000 gives progress 50 and leaves 45 sec; the reset clears only the progress
		// and leaves the shown position as it was.
		Device d = new Device().run(CLIP + "text:files/position.txt=45000;tap:showMp4Player;tap:onSeekReadAT");
		assertEquals("45000 of 90000", text(d, "tvMadara"));
		assertEquals("50", text(d, "tvProgress"));
		assertEquals("0 min, 45 sec", text(d, "tvDuration"));
		d.run("tap:onSeekReadReset");
		assertEquals("0", text(d, "tvProgress"));
		assertEquals("45000 of 90000", text(d, "tvMadara"));
		d.run("tap:playMp4Caller;tap:onSeekReadAT");
		assertEquals("playing: stopped, the reset player's error reloads the preview", "45000 of 90000", text(d, "tvMadara"));
	}

	@Test
	public void keysStopClosePopUp() throws Exception {
		// DPAD_DOWN opens the popup, and the status turning Off after 5000 ms hides it again.
		// While playing, back stays on mp4Player and stores 0; a second back leaves to Crown.
		Device d = new Device().run(CLIP + "wait:1500;tap:showMp4Player;key:DPAD_DOWN");
		assertTrue(d.view("rlPopup").isShown());
		d.run("wait:5100");
		assertFalse("status Off hides it", d.view("rlPopup").isShown());
		d.run("tap:playMp4Caller;back");
		assertTrue(d.top() instanceof mp4Player);
		assertEquals("0", Device.file("position.txt"));
		d.run("back");
		assertTrue(d.top() instanceof Crown);
	}

	@Test
	public void homeWhilePlayingResumesWhereItWas() throws Exception {
		// Going home 500 ms into play from 10000 stores about 10500, and on return playback
		// continues past that point.
		Device d = new Device().run(CLIP + "text:files/position.txt=10000;tap:showMp4Player;tap:playMp4Caller;wait:500;home");
		near(10500, Device.file("position.txt"));
		d.run("wait:500");
		assertTrue("playing from 10500: " + madara(d), madara(d) > 10500);
	}

	@Test
	public void recreatingRestoresAndCloses() throws Exception {
		// Recreating mid-play shows the restore toast, writes "x" to instance.txt and 0 to
		// ready.txt, and ends on Crown.
		Device d = new Device().run(CLIP + "tap:showMp4Player;tap:playMp4Caller;wait:500;recreate");
		assertTrue(d.toasts.contains("restore instance(wi 0)."));
		assertEquals("x", Device.file("instance.txt"));
		assertEquals("0", Device.file("ready.txt"));
		assertTrue(d.top() instanceof Crown);
	}
}
