/*
 * Opens the database, video picker and file manager screens with tap steps and checks the text of
 * their lists. ROWS types two names into etName, adds each with btnAdd and backs out, so the tests
 * that use it start with two rows. Choosing a row in the picker writes its index to pos.txt and
 * its name to info.txt, then returns to mp4Player.
 */
package com.jaltaren.pikachu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltaren.pikachu.cc.Profiles;
import com.jaltaren.pikachu.ul.mPublish;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The screens started by name: the database, the video picker and the file manager.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** Two capture rows, added on the database screen. */
	static final String ROWS = "tap:showDatabase;type:etName=clip;tap:btnAdd;type:etName=song;tap:btnAdd;back;";

	@Test
	public void databaseListsAndAddsRows() throws Exception {
		Device d = new Device().run("tap:showDatabase;type:etName=clip;tap:btnAdd;type:etName=song;tap:btnAdd");
		assertTrue(d.top() instanceof Profiles);
		// Rows are listed as "[n: name]" with n counted from 1, in the order they were added.
		assertTrue(d.screen().contains("list: [1: clip] [2: song]\n"));
		// A name made only of spaces counts as empty, so the list must stay at two rows.
		d.run("type:etName=  ;tap:btnAdd");
		assertTrue("an empty name adds nothing", d.screen().contains("list: [1: clip] [2: song]\n"));
	}

	@Test
	public void pickerMakesARowTheCurrentVideo() throws Exception {
		Device d = new Device().run(ROWS + "tap:showMp4Player;tap:showVideoPlayer");
		assertTrue(d.screen().contains("list: [clip] [song]\n"));
		// item:1 is the second entry counted from 0, so pos.txt gets 1 and info.txt gets "song".
		d.run("item:1");
		assertEquals("1", Device.file("pos.txt"));
		assertEquals("song", Device.file("info.txt"));
		assertTrue(d.top() instanceof mp4Player);
	}

	@Test
	public void fileManagerListsFilesWithSizes() throws Exception {
		Device d = new Device().run("text:files/info.txt=clip;tap:showMp4Player;tap:showFileManager");
		assertTrue(d.top() instanceof mPublish);
		// info.txt holds "clip", four bytes, so the listing shows 4 bytes.
		assertTrue(d.screen().contains("[info.txt  4 bytes]"));
	}
}
