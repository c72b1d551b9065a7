/*
 * Drives the media player screen through Device and checks what it leaves on screen, in the files
 * folder and in the capture table. Most tests start from SONG and open the player with the
 * showMp4Player button. They then read the list line, the visibility of views, the player's
 * MediaPlayer field, or the phone column of a capture row.
 */
package com.jaltaren.pikachu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.util.Base64;

import com.jaltaren.pikachu.cc.dbView.photoCapture;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The player's capture list, video loading, texture popup and cover capture into the capture row.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

	/**
	 * pos.txt 1 makes the second list row current, and info.txt names its video, which is pushed
	 * as files/song.mp4.
	 */
	static final String SONG = ScreensTest.ROWS + "text:files/pos.txt=1;text:files/info.txt=song;"
			+ "push:src/test/resources/media/clip90.mp4=files/song.mp4;";

	/** The phone field of the capture row at index. */
	static String phone(int index) {
		// A new helper on the application context opens the same pikachu.db the app wrote; rows
		// are counted in id order.
		Cursor cursor = new photoCapture(RuntimeEnvironment.getApplication()).retrieve();
		cursor.moveToPosition(index);
		String phone = cursor.getString(2);
		cursor.close();
		return phone;
	}

	static void assertPngCover(String base64) {
		byte[] png = Base64.decode(base64, Base64.DEFAULT);
		// Only the first four decoded bytes are checked: the start of the PNG signature.
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
		assertFalse(new File(Device.FIXED, "cover.png").exists());
	}

	@Test
	public void captureListShowsRowsAndTheCurrentOne() throws Exception {
		Device d = new Device().run(SONG + "tap:showMp4Player");
		// Each list item's TextViews are joined with " | "; only the current row, index 1, shows
		// Available and "2: song".
		assertTrue(d.screen().contains("lvCapture: [1 of 2 | no Available | ] [2 of 2 | Available | 2: song]\n"));
		assertEquals("song", PlayerTest.text(d, "tvSongName"));
	}

	@Test
	public void videoLoadsThroughThePopupMenu() throws Exception {
		Device d = new Device().run("text:files/info.txt=song;tap:showMp4Player;tap:loadMedia;menu:Enter");
		// The Enter item starts a chooser, which Device keeps in picker instead of opening it.
		assertTrue(d.picker != null);
		d.run("pick:src/test/resources/media/clip120.mp4");
		// The picked file is copied byte for byte to files/song.mp4, named from info.txt.
		assertArrayEquals(Files.readAllBytes(Paths.get("src/test/resources/media/clip120.mp4")),
				Files.readAllBytes(new File(Device.FIXED, "song.mp4").toPath()));
		assertTrue("the player closes", d.top() instanceof Crown);
	}

	@Test
	public void cancelledPickerChangesNothing() throws Exception {
		// An empty pick answers the chooser with RESULT_CANCELED and no data, and the player stays
		// open.
		Device d = new Device().run("text:files/info.txt=song;tap:showMp4Player;tap:loadMedia;menu:Enter;pick:");
		assertTrue(d.top() instanceof mp4Player);
		assertFalse(new File(Device.FIXED, "song.mp4").exists());
	}

	@Test
	public void texturePopupSeeksAndShows() throws Exception {
		Device d = new Device().run(SONG + "text:files/position.txt=3000;tap:showMp4Player;tap:popupTextureCaller");
		assertTrue(d.view("rlPopup").isShown());
		MediaPlayer texture = ReflectionHelpers.getField(d.top(), "mMediaPlayer");
		assertEquals(3000, texture.getCurrentPosition());
		d.run("tap:refreshTextureMasker;tap:refreshMasker;tap:refreshMaskerR");
		assertTrue(d.view("textureView").isShown() && d.view("surfaceView").isShown() && d.view("rlMasker").isShown());
		assertFalse(d.view("rlMaskerTexture").isShown());
	}

	@Test
	public void popupWaitsForTheTexture() throws Exception {
		// texture.txt is written only after the player has opened, and its 0 keeps the popup
		// hidden.
		Device d = new Device().run(SONG + "tap:showMp4Player;text:files/texture.txt=0;tap:popupTextureCaller");
		assertFalse(d.view("rlPopup").isShown());
	}

	@Test
	public void coverGoesIntoTheCurrentRow() throws Exception {
		new Device().run(SONG + "tap:showMp4Player;tap:getBitmapTextureCaller");
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(new File(Device.FIXED, "cover.png").getPath(), size);
		assertEquals("400x300 at its tier", "200x150", size.outWidth + "x" + size.outHeight);
		// A second Device starts the app again over the same files, so the cover.png from the
		// first run is what EditRingtoneTo stores, and only into row 1.
		new Device().run("tap:showMp4Player;tap:EditRingtoneTo");
		assertNull(phone(0));
		assertPngCover(phone(1));
	}

	@Test
	public void noCoverChangesNothing() throws Exception {
		new Device().run(SONG + "tap:showMp4Player;tap:EditRingtoneTo");
		assertNull(phone(1));
	}

	@Test
	public void seekBarDragStoresACover() throws Exception {
		// 40 is a seek bar progress, which Device.drag turns into a touch point.
		new Device().run(SONG + "tap:showMp4Player;drag:seekBar=40");
		assertPngCover(phone(1));
	}
}
