/*
 * Runs the app under Robolectric as a device and its user would, recording each step's screen as
 * text in out. The constructor links the app's fixed files path to Robolectric's files folder and
 * sets how media durations and player errors behave. run handles file input steps itself and
 * passes the rest to act. After each step it idles the main looper, follows started and finished
 * activities through stack, and prints the screen. The clock moves only through idle, which runs
 * due work, and pass, which advances it in 10 ms ticks and draws a frame after each one.
 */
package com.jaltaren.pikachu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import standin.MediaHost;

/**
 * The device runner: plays the device for the app under Robolectric. It starts the manifest's
 * launcher activity, runs steps as a user would, follows the activities the app starts and
 * finishes, and prints the screen after each step. Steps are separated by ';':
 *   push:LOCAL=files/NAME | push:LOCAL=sdcard/NAME   copy a file in, as adb push would
 *   text:files/NAME=VALUE                            write a one-value file
 *   serve:LOCAL                                      start the download host stand-in with a file
 *   tap:ID  item:N  menu:ID  dialog:positive|negative  type:ID=TEXT  drag:ID=PROGRESS
 *   key:NAME (KEYCODE_ without its prefix)  back  home  recreate  wait:MS
 *   pick:LOCAL | pick:                               answer the file picker, or cancel it
 * Input steps before the first other step run before the app starts.
 */
public class Device {

	/**
	 * The absolute files path the app uses. The constructor makes it a link to Robolectric's files
	 * folder, and place and file resolve against it.
	 */
	static final String FIXED = "/data/user/0/com.jaltaren.pikachu/files";

	/**
	 * Controllers of the open activities, top first. open pushes, follow pops on finish, and an
	 * empty stack means the app has closed.
	 */
	final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
	final StringBuilder out = new StringBuilder();
	/**
	 * Each toast text once, in the order shown; toastsSeen counts those already copied from the
	 * application's shown toasts.
	 */
	final List<String> toasts = new ArrayList<String>();
	/**
	 * The chooser the app last started, held until a pick step answers it, then cleared.
	 */
	Intent picker;
	Bitmap frameBuffer;
	HttpsServer host;
	int toastsSeen;
	boolean launched;
	/** Prints each screen too (the start command); tests read out instead. */
	boolean echo;

	public Device() throws Exception {
		Path files = RuntimeEnvironment.getApplication().getFilesDir().toPath();
		Path link = Paths.get(FIXED);
		Files.createDirectories(link.getParent());
		// Deleting first lets each Device replace an earlier link; deleteIfExists removes the link
		// itself, not the folder it points to.
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, files);
		// Frames come at vsync as the clock passes, and never move the clock.
		ShadowChoreographer.setPaused(true);
		// The decoder's part: each video's duration comes from its own mvhd box.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// File("/", path) keeps an absolute data source path unchanged.
			int duration = duration(new File("/", ReflectionHelpers.<String>getField(source, "dataSource")));
			// A file without an mvhd box gives -1 and so no media info.
			return duration < 0 ? null : new ShadowMediaPlayer.MediaInfo(duration, 0);
		});
		// A call in the wrong state sends the player to its error state, as on a device.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
	}

	public Device run(String steps) throws Exception {
		try {
			for (String step : steps.split(";")) {
				step = step.trim();
				if (step.isEmpty()) continue;
				// Input steps only change files, so they run without launching; printed before
				// launch, they show only the step.
				if (input(step)) { print(step); continue; }
				if (!launched) launch();
				// Once the last activity has gone, steps are skipped, but the looper still idles
				// and the screen still prints.
				if (!stack.isEmpty()) act(step);
				idle();
				follow();
				print(step);
			}
			// A run of only input steps still ends with the app started.
			if (!launched) launch();
		} finally {
			if (host != null) host.stop(0);
			host = null;
		}
		return this;
	}

	boolean input(String step) throws Exception {
		// Without ':' the name is empty, so the step is not input.
		String name = step.substring(0, Math.max(step.indexOf(':'), 0));
		String arg = step.substring(step.indexOf(':') + 1);
		if (name.equals("push")) {
			String[] p = arg.split("=", 2);
			Files.copy(Paths.get(p[0]), place(p[1]).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} else if (name.equals("text")) {
			String[] p = arg.split("=", 2);
			Files.write(place(p[0]).toPath(), p[1].getBytes("UTF-8"));
		} else if (name.equals("serve")) {
			host = MediaHost.serve(new File(arg), "target/standin.jks", "standin");
		} else {
			return false;
		}
		return true;
	}

	File place(String dest) {
		// "sdcard/" goes to external storage and anything else to FIXED, dropping the first
		// segment: "files/a/b.txt" becomes FIXED/a/b.txt, and FIXED/a is created.
		File base = dest.startsWith("sdcard/") ? Environment.getExternalStorageDirectory() : new File(FIXED);
		File file = new File(base, dest.substring(dest.indexOf('/') + 1));
		file.getParentFile().mkdirs();
		return file;
	}

	void launch() throws Exception {
		launched = true;
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.jaltaren.pikachu");
		open(intent);
		print("start");
	}

	void open(Intent intent) throws Exception {
		// The class comes from the intent's component, so the intent must name one.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> below = stack.peek();
		// Android's order: the activity below pauses, the new one is created and resumed, and only
		// then is the one below stopped.
		if (below != null) below.pause();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		stack.push(controller);
		if (below != null) below.stop();
		idle();
		// Surfaces are created once the first idle has laid out the views, and work they start
		// runs in the second idle.
		surfaces(controller.get());
		idle();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.peek().get();
	}

	void act(String step) throws Exception {
		Activity a = top();
		String name = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
		String arg = step.substring(step.indexOf(':') + 1);
		String[] kv = arg.split("=", 2);
		switch (name) {
			case "tap": view(arg).performClick(); break;
			case "item": item(Integer.parseInt(arg)); break;
			case "menu": {
				PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
				// The item is found by id in the latest popup and its listener called directly, as
				// a tap on the item would.
				shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id(arg)));
				popup.dismiss();
				break;
			}
			case "dialog": {
				AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
				d.getButton(arg.equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
				break;
			}
			case "type": ((TextView) view(kv[0])).setText(kv[1]); break;
			case "drag": drag(view(kv[0]), Integer.parseInt(kv[1])); break;
			case "back": key(a, KeyEvent.KEYCODE_BACK); break;
			case "key": key(a, KeyEvent.keyCodeFromString("KEYCODE_" + arg)); break;
			case "wait": pass(Long.parseLong(arg)); break;
			case "pick": pick(arg); break;
			case "home": {
				ActivityController<? extends Activity> c = stack.peek();
				// home saves state and stops the top activity, then restarts and resumes the same
				// instance with its surfaces again.
				c.pause().saveInstanceState(new Bundle()).stop();
				idle();
				c.restart().resume();
				idle();
				surfaces(a);
				break;
			}
			case "recreate": {
				ActivityController<? extends Activity> old = stack.pop();
				Bundle state = new Bundle();
				// recreate destroys the instance and sets up a new one of the same class and
				// intent from the saved Bundle.
				old.pause().saveInstanceState(state).stop().destroy();
				stack.push(Robolectric.buildActivity(a.getClass(), a.getIntent()).setup(state));
				idle();
				surfaces(top());
				break;
			}
			default: throw new IllegalArgumentException("unknown step " + step);
		}
	}

	int id(String name) {
		Activity a = top();
		int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
		// App ids are tried first, then the framework's, so names such as "list" from android.R.id
		// also resolve.
		return id != 0 ? id : a.getResources().getIdentifier(name, "id", "android");
	}

	public View view(String name) {
		View v = top().findViewById(id(name));
		if (v == null) throw new IllegalArgumentException("no view " + name + " on " + top());
		return v;
	}

	void item(int n) {
		// The first list found breadth-first gets the click; with none, the step does nothing.
		for (View v : all(top().getWindow().getDecorView())) {
			if (v instanceof horison) {
				((ViewGroup) ((horison) v).getChildAt(0)).getChildAt(n).performClick();
				return;
			}
			if (v instanceof AbsListView) {
				AbsListView list = (AbsListView) v;
				list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
				return;
			}
		}
	}

	/** A key press, handed to the activity as a device does when no view takes it. */
	void key(Activity a, int code) {
		KeyEvent.DispatcherState state = a.getWindow().getDecorView().getKeyDispatcherState();
		// Down and up share one dispatcher state, so the activity sees a tracked press, which back
		// needs in order to be handled on key up.
		new KeyEvent(KeyEvent.ACTION_DOWN, code).dispatch(a, state, a);
		new KeyEvent(KeyEvent.ACTION_UP, code).dispatch(a, state, a);
	}

	/** A touch that starts at the seek bar's point for the progress, and lifts there. */
	void drag(View bar, int progress) {
		ProgressBar sb = (ProgressBar) bar;
		int width = sb.getWidth() - sb.getPaddingLeft() - sb.getPaddingRight();
		// A 200 px track with no padding and max 100 puts progress 40 at x 80. Both events use
		// that x, so there is no movement between them.
		float x = sb.getPaddingLeft() + width * progress / (float) sb.getMax();
		long t = SystemClock.uptimeMillis();
		sb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, sb.getHeight() / 2f, 0));
		sb.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, sb.getHeight() / 2f, 0));
	}

	/** Answers the file picker through the content resolver, as the system picker would. */
	void pick(String local) throws Exception {
		Activity a = top();
		Intent data = null;
		if (!local.isEmpty()) {
			// The URI is built from the local file's name, and its bytes are registered so the app
			// reads them through the content resolver.
			Uri uri = Uri.parse("content://com.android.providers.media.documents/document/" + new File(local).getName());
			shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(Files.readAllBytes(Paths.get(local))));
			data = new Intent().setData(uri);
		}
		// A cancel carries no data. picker is cleared either way, so each chooser is answered
		// once.
		shadowOf(a).receiveResult(picker, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
		picker = null;
	}

	/** Lets the device's clock pass in 10 ms ticks, real time keeping step for the app's threads. */
	void pass(long ms) throws Exception {
		long start = System.currentTimeMillis();
		// Whole 10 ms ticks only: wait:25 advances 20 ms.
		for (long t = 10; t <= ms; t += 10) {
			// Each tick waits until real time reaches start plus t, so the app's own threads get
			// as much time as the looper's clock.
			Thread.sleep(Math.max(0, start + t - System.currentTimeMillis()));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (!stack.isEmpty()) frame(top().getWindow().getDecorView());
		}
	}

	/** Draws a frame, as a device does on each tick: this runs the views' scroll animations. */
	void frame(View decor) {
		if (decor.getWidth() == 0) return;
		if (frameBuffer == null || frameBuffer.getWidth() != decor.getWidth() || frameBuffer.getHeight() != decor.getHeight()) {
			frameBuffer = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		}
		decor.draw(new Canvas(frameBuffer));
	}

	/** Runs what is due. Work held behind a pending frame runs at the next vsync, as on a device. */
	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		// While the queue's head is a frame barrier, up to five vsyncs are let through per idle,
		// each at least 1 ms later.
		for (int i = 0; i < 5 && heldByFrame(); i++) {
			long vsync = Math.max(1, ShadowChoreographer.getNextVsyncTime() - SystemClock.uptimeMillis());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(vsync));
		}
	}

	static boolean heldByFrame() {
		Message first = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
		// A message with no target at the head is a sync barrier, which holds later messages until
		// the next frame's traversal.
		return first != null && first.getTarget() == null;
	}

	/** Starts what the top activity started, and goes back when it finishes. */
	void follow() throws Exception {
		while (!stack.isEmpty()) {
			Activity a = top();
			ShadowActivity sa = shadowOf(a);
			Intent next = sa.getNextStartedActivity();
			// Chooser intents are held for a pick step instead of being opened.
			if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction())) {
				picker = next;
			} else if (next != null) {
				open(next);
			} else if (a.isFinishing() || a.isDestroyed()) {
				ActivityController<? extends Activity> c = stack.pop();
				// An activity that finished without being destroyed is taken through pause, stop
				// and destroy here.
				if (!a.isDestroyed()) c.pause().stop().destroy();
				if (!stack.isEmpty()) {
					stack.peek().restart().resume();
					idle();
					surfaces(top());
				}
			} else {
				return;
			}
		}
	}

	/** Creates the surfaces of a resumed activity, as a device does. */
	void surfaces(Activity a) {
		for (View v : all(a.getWindow().getDecorView())) {
			if (v instanceof SurfaceView) {
				ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
				for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
					cb.surfaceCreated(holder);
					cb.surfaceChanged(holder, PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
				}
			}
			// A TextureView that already has a texture keeps it, so home and back don't create a
			// second one.
			if (v instanceof TextureView && !((TextureView) v).isAvailable()) {
				TextureView tv = (TextureView) v;
				SurfaceTexture texture = new SurfaceTexture(0);
				tv.setSurfaceTexture(texture);
				if (tv.getSurfaceTextureListener() != null) {
					tv.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, tv.getWidth(), tv.getHeight());
				}
			}
		}
	}

	static List<View> all(View root) {
		List<View> views = new ArrayList<View>();
		views.add(root);
		for (int i = 0; i < views.size(); i++) {
			View v = views.get(i);
			// Breadth-first. List views are not entered, since their children are scrolled rows;
			// screen prints their adapters' items instead.
			if (v instanceof ViewGroup && !(v instanceof AbsListView)) {
				for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) views.add(((ViewGroup) v).getChildAt(c));
			}
		}
		return views;
	}

	/** The screen: activity, texts, list items (selected ones in *stars*), toasts and dialog. */
	public String screen() {
		StringBuilder s = new StringBuilder();
		StringBuilder hidden = new StringBuilder();
		Activity a = top();
		s.append("== ").append(a == null ? "app closed" : a.getClass().getSimpleName()).append(" @").append(SystemClock.uptimeMillis()).append("\n");
		if (a != null) {
			for (View v : all(a.getWindow().getDecorView())) {
				String name = v.getId() > 0 ? a.getResources().getResourceEntryName(v.getId()) : null;
				// Ids whose top byte is 0x7f are the app's own resources; those not shown are
				// gathered on one "hidden:" line.
				if (v.getId() >>> 24 == 0x7f && !v.isShown()) hidden.append(' ').append(name);
				if (v instanceof horison) {
					s.append(name).append(" (scroll ").append(v.getScrollX()).append("):");
					ViewGroup row = (ViewGroup) ((horison) v).getChildAt(0);
					for (int i = 0; i < row.getChildCount(); i++) {
						TextView item = (TextView) row.getChildAt(i);
						// For example " 0 1 *2* 3 4" for five items with the third selected.
						s.append(' ').append(item.isSelected() ? "*" + item.getText() + "*" : item.getText());
					}
					s.append('\n');
				} else if (v instanceof AbsListView && ((AbsListView) v).getAdapter() != null) {
					Adapter adapter = ((AbsListView) v).getAdapter();
					s.append(name).append(':');
					for (int i = 0; i < adapter.getCount(); i++) {
						s.append(" [").append(texts(adapter.getView(i, null, (ViewGroup) v))).append(']');
					}
					s.append('\n');
				} else if (v instanceof TextView && !(v instanceof Button) && name != null && v.isShown()) {
					s.append(name).append(": ").append(((TextView) v).getText()).append('\n');
				} else if (v instanceof ProgressBar && v.isShown()) {
					s.append(name).append(": ").append(((ProgressBar) v).getProgress()).append(" of ").append(((ProgressBar) v).getMax()).append('\n');
				}
			}
			if (hidden.length() > 0) s.append("hidden:").append(hidden).append('\n');
		}
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		// Only toasts shown since the last screen are printed and added to toasts.
		for (; toastsSeen < shown.size(); toastsSeen++) {
			String text = ReflectionHelpers.getField(shadowOf(shown.get(toastsSeen)), "text");
			toasts.add(text);
			s.append("toast: ").append(text).append('\n');
		}
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing() && d instanceof AlertDialog) {
			s.append("dialog: ").append(shadowOf((AlertDialog) d).getTitle()).append(" / ").append(shadowOf((AlertDialog) d).getMessage()).append('\n');
		}
		return s.toString();
	}

	static String texts(View v) {
		StringBuilder s = new StringBuilder();
		for (View c : all(v)) {
			// Every TextView in the item, breadth-first, joined with " | ", empty ones included:
			// "1 of 2 | no Available | ".
			if (c instanceof TextView) s.append(s.length() > 0 ? " | " : "").append(((TextView) c).getText());
		}
		return s.toString();
	}

	void print(String step) {
		String screen = "> " + step + "\n" + (launched ? screen() : "");
		out.append(screen);
		if (echo) System.out.print(screen);
	}

	/** The duration in ms from an MP4's mvhd box (inside moov), or -1. */
	static int duration(File file) {
		try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
			long at = 0;
			while (at + 8 <= f.length()) {
				f.seek(at);
				long size = f.readInt() & 0xffffffffL;
				byte[] type = new byte[4];
				f.readFully(type);
				String box = new String(type, "US-ASCII");
				// Only moov's 8-byte header is skipped, so the walk goes on into its child boxes.
				if (box.equals("moov")) { at += 8; continue; }
				if (box.equals("mvhd")) {
					int version = f.read();
					// After the version byte come 3 flag bytes, then the creation and modification
					// times, 4 bytes each in version 0 and 8 in version 1: 11 or 19 bytes in all.
					f.skipBytes(version == 1 ? 19 : 11);
					long scale = f.readInt() & 0xffffffffL;
					long length = version == 1 ? f.readLong() : f.readInt() & 0xffffffffL;
					// A timescale of 600 and a length of 54000 give 90000 ms; a timescale of 0
					// throws and so ends in -1.
					return (int) (length * 1000 / scale);
				}
				// Sizes below 8, such as 0 or 1, can't be walked and end the search with -1.
				if (size < 8) return -1;
				at += size;
			}
		} catch (Exception e) { }
		return -1;
	}

	/** One value file of the app's, as its readers see it. */
	public static String file(String name) throws Exception {
		File f = new File(FIXED, name);
		// null for a missing file, "" for an empty one.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : null;
	}
}
