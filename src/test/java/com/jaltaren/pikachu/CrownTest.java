/*
 * Checks Crown's item list, the pos.txt it keeps, the step buttons and keys, scrolling and the
 * exit dialog. It reads the screen lines and value files that Device exposes. COUNTER5 writes
 * counter.txt 5 before launch, setting the range the steps wrap in.
 */
package com.jaltaren.pikachu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Crown's jobs, through the device runner, with counter.txt 5 as input.
 */
@RunWith(RobolectricTestRunner.class)
public class CrownTest {

	static final String COUNTER5 = "text:files/counter.txt=5;";

	@Test
	public void startShowsListAndTickingStatus() throws Exception {
		Device d = new Device().run(COUNTER5 + "wait:200");
		String screen = d.screen();
		// At start the list shows eight items although counter is 5; the refresh buttons later
		// rebuild it with counter items.
		assertTrue(screen, screen.contains("listview (scroll 0): *0* 1 2 3 4 5 6 7\n"));
		assertTrue(screen, screen.contains("tvStatus: @0 kB  0\n"));
		assertEquals("0", Device.file("cthread.txt"));
	}

	@Test
	public void startsWhereTheDevicePathIsNotItsFolder() throws Exception {
		Device d = new Device();
		// With the link removed the fixed path is missing, so the app has to start from its own
		// files folder, where counter.txt is written directly.
		Files.delete(Paths.get(Device.FIXED));
		Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "counter.txt").toPath(), "5".getBytes());
		String screen = d.run("wait:200").screen();
		assertTrue(screen, screen.contains("listview (scroll 0): *0* 1 2 3 4 5 6 7\n"));
		assertTrue(screen, screen.contains("tvStatus: @0 kB  0\n"));
	}

	@Test
	public void tappingAnItemSelectsItAndAdjusts() throws Exception {
		// The tap writes pos 3 and rebuilds the list with counter's five items, so the line ends
		// "*3* 4".
		Device d = new Device().run(COUNTER5 + "wait:1500;item:3");
		assertEquals("3", Device.file("pos.txt"));
		assertTrue(d.screen().contains("*3* 4\n"));
		d.run("wait:700");
		assertEquals("0", d.toasts.get(d.toasts.size() - 1));
		assertEquals("3", text(d, "tv_iBabi"));
	}

	@Test
	public void stepButtonsAndKeysMovePos() throws Exception {
		Device d = new Device().run(COUNTER5 + "tap:oneStepForward;tap:oneStepForward");
		assertTrue(d.screen().contains(": 0 1 *2* 3 4\n"));
		// Each pair is a step and pos.txt after it, run in order from pos 2: DPAD_UP and
		// DPAD_RIGHT move one forward, DPAD_DOWN and DPAD_LEFT one back.
		String[][] steps = {
			{"tap:oneStepRewind", "1"}, {"tap:oneStep0", "2"}, {"tap:oneStepAndTop", "2"},
			{"tap:oneStepForward2", "3"}, {"tap:oneStepRewind2", "2"},
			{"key:DPAD_UP", "3"}, {"key:DPAD_RIGHT", "4"}, {"key:DPAD_DOWN", "3"}, {"key:DPAD_LEFT", "2"}};
		for (String[] step : steps) {
			d.run(step[0]);
			assertEquals(step[0], step[1], Device.file("pos.txt"));
		}
	}

	@Test
	public void stepsWrapByCounter() throws Exception {
		Device d = new Device().run(COUNTER5 + "tap:oneStepRewind");
		// Stepping back from 0 wraps to counter-1, here 4, and stepping forward from 4 wraps to 0.
		assertEquals("below 0", "4", Device.file("pos.txt"));
		d.run("tap:oneStepForward");
		assertEquals("from the last item", "0", Device.file("pos.txt"));
		d.run("text:files/pos.txt=4;tap:oneStepForward2");
		assertEquals("past counter-1", "0", Device.file("pos.txt"));
		d.run("tap:oneStepRewind2");
		assertEquals("4", Device.file("pos.txt"));
		// With counter 0 there is no item, so pos is reset to 0 and the list line is empty.
		d.run("text:files/counter.txt=0;tap:refreshListView8");
		assertEquals("counter 0", "0", Device.file("pos.txt"));
		assertTrue(d.screen().contains("listview (scroll 0):\n"));
	}

	@Test
	public void firstLastAndScroll() throws Exception {
		Device d = new Device().run("text:files/counter.txt=10;wait:1500;text:files/pos.txt=5;tap:scrollDown;wait:600");
		int scroll = d.view("listview").getScrollX();
		// Items are 100 dp, which is 100 px at Robolectric's default density: pos 5 scrolls to 500
		// less 20, which is 480, with 20 px of slack.
		assertTrue("500 px less a fifth of an item: " + scroll, scroll >= 460 && scroll <= 480);
		assertEquals("3", text(d, "tv_iBabi"));
		d.run("tap:goFirst;wait:600");
		assertEquals("0", Device.file("pos.txt"));
		assertEquals(0, d.view("listview").getScrollX());
		d.run("tap:btnRefresh;tap:goLast;wait:600");
		assertEquals("9", Device.file("pos.txt"));
		// goLast can scroll only as far as the end of ten 100 px items, less the list's visible
		// width.
		assertEquals("the end of 10 items", 680, d.view("listview").getScrollX());
		d.run("text:files/pos.txt=2;tap:doAdjust;wait:600");
		// pos 2 gives 200 less 20, which is 180.
		assertEquals("100 dp steps, less a fifth", 180, d.view("listview").getScrollX());
		d.run("text:files/pos.txt=10;tap:scrollDown");
		// pos equal to counter lies outside 0 to counter-1, so scrollDown resets it to 0 and shows
		// a toast.
		assertEquals("pos == counter is out of range", "0", Device.file("pos.txt"));
		assertEquals("violation() A", d.toasts.get(d.toasts.size() - 1));
	}

	@Test
	public void refreshButtonsRebuildTheList() throws Exception {
		Device d = new Device().run(COUNTER5 + "text:files/pos.txt=2;tap:refreshListView20");
		assertTrue(d.screen().contains(": 0 1 *2* 3 4 5 6 7 8 9 10 11 12 13 14 15 16 17 18 19\n"));
		d.run("tap:refreshListView8");
		assertTrue(d.screen().contains(": 0 1 *2* 3 4 5 6 7\n"));
		d.run("tap:btnRefresh");
		assertTrue(d.screen().contains(": 0 1 *2* 3 4\n"));
		d.run("text:files/pos.txt=0;tap:refreshListView20");
		assertTrue("pos 0 rebuilds with counter", d.screen().contains(": *0* 1 2 3 4\n"));
		// 7 is past counter-1 for counter 5, so rebuilding wraps pos to 0.
		d.run("text:files/pos.txt=7;tap:refreshListView8");
		assertEquals("wrapped", "0", Device.file("pos.txt"));
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		Device d = new Device().run("back");
		assertTrue(d.screen().contains("dialog: やめます / 本当にあなたが終了したいですか？\n"));
		// Negative keeps Crown open. After positive, Crown is still there at 500 ms and gone by
		// 1.2 s.
		d.run("dialog:negative;wait:1500");
		assertTrue(d.top() instanceof Crown);
		d.run("back;dialog:positive;wait:500");
		assertTrue("finishes after 1 s", d.top() instanceof Crown);
		d.run("wait:700");
		assertEquals(null, d.top());
		// Written once the app has closed; 200 ms more of clock must leave the file in place.
		d.run("text:files/Movieku2.mp4=x");
		d.pass(200);
		assertTrue("the status line's timer stops with the screen", new File(Device.FIXED, "Movieku2.mp4").exists());
	}

	@Test
	public void playerButtonOpensThePlayer() throws Exception {
		Device d = new Device().run("tap:showMp4Player");
		assertTrue(d.top() instanceof mp4Player);
	}

	/**
	 * The text of a TextView found by id on the top activity.
	 */
	static String text(Device d, String id) {
		return ((TextView) d.view(id)).getText().toString();
	}
}
