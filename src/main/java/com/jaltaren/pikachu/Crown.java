/*
 * Runs one screen that steps a selected position through a horizontal list of 100 dp items, and
 * that copies Movieku.mp4 to Movieku2.mp4 on background threads while a timer reports progress.
 * Most state lives in small text files in the app's files folder (pos, rom_pos, counter, cthread,
 * status, status_char, ctl_char, copy_counter, cell_depth). Each file is rewritten whole by a
 * write method and read back by a static reader, so the main thread and the copy threads exchange
 * state mostly through these files. Navigation methods change pos, clamp or wrap it against
 * counter, rebuild the adapter, and post delayed tasks that scroll to pos times the item width.
 * copySlow runs a full copy on tread0; Process1ThreadR then waits for it and copies one
 * 102400-byte chunk for each cp token that getRecordCount grants. A 50 ms loop shows the status
 * and sizes, and deletes Movieku2.mp4 whenever status.txt is empty.
 */
package com.jaltaren.pikachu;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements horison.OnListItemClickListener so list taps arrive in onClick(View, int);
 * refreshListView0, 8 and 20 register this activity again each time they install a new adapter.
 */
public class Crown extends Activity
	implements horison.OnListItemClickListener {

/**
 * Replaced by each refreshListView method; its item count comes from counter.txt in
 * refreshListView0, and is a fixed 8 or 20 in the other two.
 */
private colorlist mAdapter = null;
/**
 * Null until a refreshListView method looks it up by id; scroll tasks and key handlers dereference
 * it, so they rely on onCreate's refreshListView8 having run.
 */
private horison mListView = null;

/**
 * Its range is set only by SeekBarMaxTask and its progress only by SeekBarScrollListener.
 */
private SeekBar seekBar;

/**
 * Gate for scrollDown: set on entry and cleared 400 ms later by ResetScrollingTask, so a call in
 * between does nothing.
 */
private Boolean is_scrolling = false;
/**
 * Set to true by Process2ThreadR when it runs.
 */
private Boolean fileProcessed = false;

/**
 * True from copySlow's thread start until Process1ThreadR finishes; while true, copySlow starts no
 * second chunk thread and ResetScrollingTask leaves status.txt alone.
 */
private Boolean is_threading = false;

/** The readers' folder: getFilesDir() once onCreate has run, which differs under another user. */
static String filesDir = "/data/user/0/com.jaltaren.pikachu/files";

/**
 * Runs copyPart's full copy; copySlow starts nothing while it is alive, and Process1ThreadR joins
 * it before starting its own work.
 */
private Thread tread0 = null;
/**
 * Holds the chunk thread started by copySlow or sendDataCaller; copySlow and sendData interrupt
 * the previous one before starting another.
 */
private Thread tread1 = null;
// Carries the status line's 50 ms timer, so onDestroy can stop it.
private Handler statusHandler = new Handler();
/**
 * Runs Process2ThreadR, which StartUploadTask starts 400 ms after copySlow.
 */
private Thread tread2 = null;

/**
 * Sets filesDir, seeds each numeric file with "0" when it reads back empty so later
 * Integer.parseInt calls succeed, and clears the copy state left by an earlier run. The list
 * starts with an 8-item adapter; scrollDown follows after 1 s and the seek bar range after 400 ms.
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
  ADRTLogCatReader.onContext( this, "com.aide.ui");
  super.onCreate(savedInstanceState);
  setContentView(R.layout.main);
  // The static readers build their paths from this field, so it is set before any of them runs;
  // most writers call getFilesDir themselves.
  filesDir = getFilesDir().getPath();

if (readPos().equals("")) {
 writePos("0");
}

if (readRomPos().equals("")) {
 writeRomPos("0");
}

if (readCounter().equals("")) {
 writeCounter("0");
}

if (readC_Thread().equals("")) {
 writeC_Thread("0");
}
 // cthread.txt is reset to 0 on every launch, whatever the check above found.
 writeC_Thread("0");

 // With status.txt empty, each StatusUpdateTask tick deletes Movieku2.mp4, so a partial copy from
 // an earlier run is removed.
 writeStatusChar("");
 writeControlChar("");
 writeStatus("");
 writeCopyCounter("0");

if (readCellDepth().equals("")) {
 writeCellDepth("0");
}

// The argument is ignored; refreshListView8 finds the list by id and stores it in mListView, which
// the tasks posted below dereference.
refreshListView8(mListView);

// scrollDown reads mainLayout's width, which a view reports as 0 before its first layout pass.
new Handler().postDelayed(new ScrollDownTask(), 1000);

	seekBar = (SeekBar) findViewById(R.id.seekBar);
	// SeekBarMaxTask uses heights measured by onScrollPositionChangedListener; while they are
	// still 0 the max becomes 0.
	seekBar.postDelayed(new SeekBarMaxTask(), 400);
	seekBar.setEnabled(false);

	// Starts the 50 ms status loop; each StatusUpdateTask reposts itself through aksiTimer until
	// onDestroy removes the callbacks.
	aksiTimer();
}//end oncreate()

/**
 * Resolves the Profiles activity by name at run time; a missing class surfaces as
 * NoClassDefFoundError instead of a checked exception. The View argument is ignored.
 */
public void showDatabase(final android.view.View v) {
  Class<?> cls = null;
  try { cls = Class.forName("com.jaltaren.pikachu.cc.Profiles"); } catch(ClassNotFoundException cnfe) { throw new NoClassDefFoundError(cnfe.getMessage()); }
  startActivity(new Intent(this, cls));
}

// write to local disk
public void writeCellDepth(String text) {
  // Unlike most writers it builds the path from the static filesDir and does not create the
  // folder; the file is deleted, recreated and written whole, so it holds exactly text.
  try {
   File fTmp = new File(filesDir + "/cell_depth.txt");

   if (fTmp.exists()) {
    fTmp.delete();
   }
   fTmp.createNewFile();

   FileWriter fwTmp = new FileWriter(fTmp, true);
   BufferedWriter bwTmp = new BufferedWriter(fwTmp);

   bwTmp.write(text);
   bwTmp.close();

  } catch (IOException e) {
      return;
  }
}//end writeCellDepth


/**
 * Same name-based activity launch as showDatabase, for the mp4Player activity.
 */
public void showMp4Player(final android.view.View v) {
  Class<?> cls = null;
  try { cls = Class.forName("com.jaltaren.pikachu.mp4Player"); } catch(ClassNotFoundException cnfe) { throw new NoClassDefFoundError(cnfe.getMessage()); }
  startActivity(new Intent(this, cls));
}

/**
 * The positive button finishes the activity 1 s later through ExitPositiveListener; the negative
 * one only schedules a task that does nothing.
 */
public void ConfirmExit() {
 AlertDialog.Builder ad = new AlertDialog.Builder(this);
 ad.setTitle("やめます");
 ad.setMessage("本当にあなたが終了したいですか？");
 ad.setPositiveButton("それは", new ExitPositiveListener());
 ad.setNegativeButton("ノー", new ExitNegativeListener());
 ad.show();
}

   /**
    * Up and right step forward, down and left step back, each after moving focus to btnRefresh,
    * and return true so the event goes no further. Any unlisted key gets Activity's default
    * handling.
    */
   @Override
   public boolean onKeyDown(int keycode, KeyEvent event) {

   	boolean handled = false;
   	switch(keycode)
   		{
   		    // BACK and SOFT_LEFT both ask for exit confirmation and return false.
   		    case KeyEvent.KEYCODE_BACK:
   			case KeyEvent.KEYCODE_SOFT_LEFT:
               ConfirmExit();
   			break;
   	        case KeyEvent.KEYCODE_DPAD_UP:
			((Button)findViewById(R.id.btnRefresh)).requestFocus();
	        oneStepForward2(mListView);
   			handled = true;
   			    break;
   		    case KeyEvent.KEYCODE_DPAD_DOWN:
			((Button)findViewById(R.id.btnRefresh)).requestFocus();
			oneStepRewind2(mListView);
   			handled = true;
   				break;
   		    case KeyEvent.KEYCODE_DPAD_LEFT:
			((Button)findViewById(R.id.btnRefresh)).requestFocus();
			oneStepRewind2(mListView);
   			handled = true;
   				break;
   		    case KeyEvent.KEYCODE_DPAD_RIGHT:
			((Button)findViewById(R.id.btnRefresh)).requestFocus();
			oneStepForward2(mListView);
   			handled = true;
   				break;
   		    // DPAD_CENTER and ENTER are consumed after only moving focus to the refresh
   		    // button.
   		    case KeyEvent.KEYCODE_DPAD_CENTER: case KeyEvent.KEYCODE_ENTER:
	        ((Button)findViewById(R.id.btnRefresh)).requestFocus();
   				handled = true;
   					break;
   		    default:
   			handled = super.onKeyDown(keycode, event);
   			    break;
   	    }
   	return handled;
   }// END KEY PRESSED

/**
 * Receives the tapped item's index: stores it as pos, rebuilds the list with counter items, and
 * 600 ms later doAdjust scrolls to it and records rom_pos.
 */
@Override
public void onClick(android.view.View v, int position)
{
    writePos(String.valueOf(position));

    refreshListView0(mListView);
    new Handler().postDelayed(new DoAdjustTask(), 600);
}

/**
 * Writing "sent" makes Process1ThreadR's next pass reset its idle count. The token appended below
 * is the first of cp01, cp02 and cp03 not yet in ctl_char.txt, and each token lets the thread copy
 * one more chunk. The first tap turns "" into ";cp01;", the second into ";cp01;;cp02;". Once all
 * three are present, a tap only writes "sent".
 */
public void getRecordCount(View v) {

  writeStatus("sent");

  if (readControlChar().indexOf("cp01") < 0) {
    writeControlChar(readControlChar() + ";cp01;");
  } else {
    if (readControlChar().indexOf("cp02") < 0) {
      writeControlChar(readControlChar() + ";cp02;");
    } else {
      if (readControlChar().indexOf("cp03") < 0) {
        writeControlChar(readControlChar() + ";cp03;");
      }
    }
  }
}

/**
 * Installs an adapter sized by counter.txt; Integer.parseInt throws when the file does not hold an
 * integer, which onCreate's seeding rules out for an empty file.
 */
public void refreshListView0(View v) {

  mListView = (horison) findViewById(R.id.listview);

  mAdapter = new colorlist(this, Integer.parseInt(readCounter()));

  if (mListView != null) {
    mListView.setAdapter(mAdapter);
    mListView.registerListItemClickListener(this);

  }
}


/**
 * doAdjust shows this value in a toast on each adjustment.
 */
public static String readCellDepth() {
  String fileName = filesDir + "/cell_depth.txt";

  String curLine = "";
  String result = "";

  File file = new File(fileName);

  if (file.exists()) {

    try {

      FileReader fileReader =
          new FileReader(fileName);

      // Always wrap FileReader in BufferedReader.
      BufferedReader bufferedReader =
          new BufferedReader(fileReader);

      while((curLine = bufferedReader.readLine()) != null) {
        result = result + curLine;
      }

        // Always close files.
      bufferedReader.close();
    } catch (Exception e) {
        result = "";
    }
  }

  return result;
}//end readCellDepth

/**
 * Installs an 8-item adapter and restores the old scroll offset from rom_pos after 100 ms, then
 * wraps pos. A pos below 0 goes to counter - 1 and a pos past counter - 1 goes to 0; either case
 * rebuilds with counter items. With counter 5, pos -1 becomes 4 and pos 5 becomes 0. A pos in
 * range keeps the 8-item adapter.
 */
public void refreshListView8(View v) {

  mListView = (horison) findViewById(R.id.listview);

  mAdapter = new colorlist(this, 8);

  if (mListView != null) {
     mListView.setAdapter(mAdapter);
     mListView.registerListItemClickListener(this);

     new Handler().postDelayed(new ScrollToRomPosTask(), 100);

  }

  if ( Integer.parseInt(readPos()) < 0 ||
    (Integer.parseInt(readCounter()) - 1 < Integer.parseInt(readPos())) ) {

    // A negative counter skips the wrap, leaving pos as it is.
    if (Integer.parseInt(readCounter()) >= 0) {
      if (Integer.parseInt(readPos()) < 0) {
         writePos(String.valueOf(Integer.parseInt(readCounter()) - 1));
         refreshListView0(mListView);
      } else {
        writePos("0");
         refreshListView0(mListView);
      }
    }
  }
}//end refreshListView8

/**
 * Like refreshListView8 with 20 items and no delayed scroll, except that pos 0 also takes the
 * reset branch. So pos <= 0 and pos past the end both end at 0 with a counter-sized adapter.
 */
public void refreshListView20(View v) {

  mListView = (horison) findViewById(R.id.listview);

  mAdapter = new colorlist(this, 20);

  if (mListView != null) {
    mListView.setAdapter(mAdapter);
    mListView.registerListItemClickListener(this);
  }

  if ( (Integer.parseInt(readPos()) <= 0) ||
    (Integer.parseInt(readCounter()) - 1 < Integer.parseInt(readPos())) ) {

    if (Integer.parseInt(readCounter()) >= 0) {
      writePos("0");
      refreshListView0(mListView);
    }
  }
}//end refreshListView20


/**
 * Returns true whatever the state.
 */
public static Boolean posInDeadZone() {
  return true;
}

/**
 * Scrolls to pos using 100 dp items. It then counts how many items fit in the layout width and
 * nudges back by a fifth of an item unless pos is first or in the last visible stretch.
 */
public void doAdjust(View v) {
   Toast.makeText(getApplicationContext(), readCellDepth(), Toast.LENGTH_SHORT).show();

   // 100 dp rounded to pixels is the item width all scrolling in this class uses; at density 1.5
   // that is 150 px.
   int itemWidthPx = Math.round(dpToPx(getApplicationContext(), 100));

   mListView.smoothScrollTo(itemWidthPx
      * Integer.parseInt(readPos()), mListView.getBottom());

   // rom_pos records where the list was sent, so refreshListView8's ScrollToRomPosTask can jump
   // back there after a rebuild.
   writeRomPos(readPos());

   LinearLayout linLayTmp = (LinearLayout) findViewById(R.id.mainLayout);
   // getWidth is 0 before layout, which leaves visibleCount at 0 and widens the nudge range to
   // every pos from 1 to counter - 1.
   int lbWidth = linLayTmp.getWidth();

   Integer visibleCount = 0;

   // visibleCount is the largest i below counter whose offset is still less than the width. At
   // density 2, an item is 200 px; with width 720 and counter 10, the result is 3, since 600 < 720.
   for(int i = 1; i < Integer.parseInt(readCounter()); i++) {

     if (itemWidthPx * i < lbWidth) {

       visibleCount = i;
     }
    }

    ((TextView) findViewById(R.id.tv_iBabi)).setText(String.valueOf(visibleCount));

 // The nudge applies only for 1 <= pos < counter - visibleCount. With counter 10 and visibleCount
 // 3, that is positions 1 to 6.
 if ((Integer.parseInt(readPos()) < Integer.parseInt(readCounter()) - visibleCount) &&
   (Integer.parseInt(readPos()) >= 1)) {

new Handler().postDelayed(new SmoothScrollBackTask(), 300);

 }

//end doAdjust()
}

/**
 * Pulls the list back by a fifth of an item with integer division: 200 px items give 40 px, and
 * 150 px items give 30.
 */
class SmoothScrollBackTask implements Runnable {

 public void run() {
   int itemWidthPx = Math.round(dpToPx(getApplicationContext(), 100));

   mListView.smoothScrollBy(
    -1 * (itemWidthPx / 5),
    mListView.getBottom());
  }// end run()

}// end class

/**
 * Runs doAdjust on the main thread from a Handler post; onClick posts it 600 ms after rebuilding
 * the list.
 */
class DoAdjustTask implements Runnable {

 public void run() {
  doAdjust(mListView);
 }

}


   /**
    * Scales by scaledDensity, which follows the user's font size setting; 10 sp at scaledDensity
    * 2.0 gives 20 px.
    */
   static public float spToPx(Context context, float sp)
   {
   	return (sp * context.getResources().getDisplayMetrics().scaledDensity);
   }

   /**
    * Inverse of dpToPx: 300 px at density 2.0 is 150 dp.
    */
   static public float pxToDp(Context context, float px)
   {
   	return (px / context.getResources().getDisplayMetrics().density);
   }

   /**
    * 100 dp at density 2.0 gives 200.0 px; callers round the float themselves.
    */
   static public float dpToPx(Context context, float dp)
   {
   	return (dp * context.getResources().getDisplayMetrics().density);
   }

/**
 * Posts one StatusUpdateTask on statusHandler; the task calls this again as its last step, which
 * forms the loop that onDestroy stops.
 */
public void aksiTimer() {
 statusHandler.postDelayed(new StatusUpdateTask(), 50);
}

/**
 * Removing callbacks with a null token clears everything queued on statusHandler; posts made
 * through the separate new Handler() instances and any running threads are left alone.
 */
@Override
protected void onDestroy() {
 super.onDestroy();
 statusHandler.removeCallbacksAndMessages(null);
}

/**
 * Does the same scroll, rom_pos write and visible count as doAdjust, but only while is_scrolling
 * is clear. It first resets an out-of-range pos to 0 with a toast, nudges through
 * ScrollBackAndSavePosTask after 250 ms, and reopens the gate after 400 ms. A second call inside
 * those 400 ms does nothing.
 */
public void scrollDown(View v)
{

  if (is_scrolling == false) {
    is_scrolling = true;

    if ( Integer.parseInt(readPos()) < 0 ||
        (Integer.parseInt(readCounter()) - 1 < Integer.parseInt(readPos())) ) {
      Toast.makeText(getApplicationContext(), "violation() A", Toast.LENGTH_SHORT).show();

      if (Integer.parseInt(readCounter()) >= 0) {
         writePos("0");
         refreshListView0(mListView);
      }
    }

  LinearLayout linLayTmp = (LinearLayout) findViewById(R.id.mainLayout);

  int lbWidth = linLayTmp.getWidth();

  int itemWidthPx = Math.round(dpToPx(getApplicationContext(), 100));

  mListView.smoothScrollTo(itemWidthPx
      * Integer.parseInt(readPos()), mListView.getBottom());

  writeRomPos(readPos());

  Integer visibleCount = 0;

  for(int i = 1; i < Integer.parseInt(readCounter()); i++) {

    if (itemWidthPx * i < lbWidth) {
      visibleCount = i;
    }
  }

  ((TextView) findViewById(R.id.tv_iBabi)).setText(String.valueOf(visibleCount));

// Position 0 and the last visibleCount positions stay flush; the rest get the small pull-back.
if ((Integer.parseInt(readPos()) < Integer.parseInt(readCounter()) - visibleCount) &&
  (Integer.parseInt(readPos()) >= 1)) {

 new Handler().postDelayed(new ScrollBackAndSavePosTask(), 250);
}

  // Posted on every call that passes the gate, so is_scrolling is cleared 400 ms after each
  // accepted call.
  new Handler().postDelayed(new ResetScrollingTask(), 400);

  } // end if true

//end scrollDown()
}

/**
 * Max is total content height minus the visible height: 10 rows of 120 px in a 480 px list give
 * 720.
 */
class SeekBarMaxTask implements Runnable {

 public void run() {
   seekBar.setMax((
      onScrollPositionChangedListener.viewHeight * Integer.parseInt(readCounter())
    ) - onScrollPositionChangedListener.listHeight);
 }
}

/**
 * Clearing status.txt while no chunk thread runs makes StatusUpdateTask delete Movieku2.mp4 on its
 * next tick.
 */
class ResetScrollingTask implements Runnable {

 public void run() {
   is_scrolling = false;
   if (!is_threading) {
    writeStatus("");
   }

 }
}

/**
 * Estimates the vertical offset as the first visible index times a row height measured once, on
 * the first onScroll that finds a child; SeekBarMaxTask also reads these heights. With 120 px rows
 * and item 3 first, it reports 360. An exception, such as no child yet, still reports the previous
 * pos through the finally block.
 */
abstract public class OnScrollPositionChangedListener implements AbsListView.OnScrollListener{

	int pos;

	public int viewHeight = 0;
	public int listHeight = 0;

	public abstract void onScrollPositionChanged(int position);

	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
		int totalItemCount)
	{
		try {
			if (viewHeight == 0)
			{
				viewHeight = view.getChildAt(0).getHeight();
				listHeight = view.getHeight();
			}
			pos = viewHeight * firstVisibleItem;
		} catch(Exception e) {
			e.printStackTrace();
		}finally {
			onScrollPositionChanged(pos);
		}
	}
}// OnScrollPositionChangedListener

// accumulates the scroll offset from the first child's top and item index changes
abstract public class OnScrollPositionChangedListener2 implements AbsListView.OnScrollListener{

	/**
	 * All start at 0, so the first call counts the first child's initial top as movement.
	 */
	int pos;
	int prevIndex;
	int prevViewHeight;
	int prevViewPos;

	public abstract void onScrollPositionChanged(int position);

	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
		int totalItemCount)
	{
		try {
			View firstChild = view.getChildAt(0);
			int top = Math.round(firstChild.getTop());
			// delta is how far the first child's top moved up since the last call. Crossing to a
			// later item adds the old first child's height, and going back subtracts the new
			// one's. From top -80 on item 0 to top -10 on item 1 with 100 px rows, delta -70 plus
			// 100 gives +30, so pos goes from 80 to 110.
			int delta = prevViewPos - top;
			int height = firstChild.getHeight();
			pos += delta;
			if (firstVisibleItem > prevIndex) {
				pos += prevViewHeight;
			} else if (firstVisibleItem < prevIndex) {
				pos -= height;
			}
			prevIndex = firstVisibleItem;
			prevViewPos = top;
			prevViewHeight = height;
		} catch(Exception e) {
			e.printStackTrace();
		}finally {
			onScrollPositionChanged(pos);
		}
	}
}// OnScrollPositionChangedListener2


/**
 * Feeds each computed offset into the seek bar's progress; as an inner class it reaches the
 * activity's seekBar field.
 */
class SeekBarScrollListener extends Crown.OnScrollPositionChangedListener{

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }// end onScroll()

    public void onScrollPositionChanged(int position)
    {
        seekBar.setProgress(position);
    }
}

/**
 * SeekBarMaxTask reads viewHeight and listHeight from this instance.
 */
Crown.OnScrollPositionChangedListener onScrollPositionChangedListener =
    new Crown.SeekBarScrollListener();


/**
 * Resets pos to 0 when it is 0 or less or past the end, then increments, so a step from 0 or from
 * an out-of-range value lands on 1. The list is rebuilt with counter items and scrolled one item
 * forward after 500 ms, with no wrap check after the increment.
 */
public void oneStep0(View v)
{
		if ((Integer.parseInt(readPos()) <= 0
		  || (Integer.parseInt(readCounter())-1 < Integer.parseInt(readPos())))) {
			if (Integer.parseInt(readCounter()) >= 0) {
				writePos("0");
				refreshListView0(mListView);
			}
		}

		writePos_inc();
		refreshListView0(mListView);

		new Handler().postDelayed(new ScrollForwardTask(), 500);

  //end OneStep0()
}

/**
 * Leaves pos unchanged beyond the same reset: scrolls one item forward, then ScrollBackTopTask
 * scrolls one item back 500 ms later, for a net offset of zero.
 */
public void oneStepAndTop(View v)
{
		if ((Integer.parseInt(readPos()) <= 0
		  || (Integer.parseInt(readCounter()) -1 < Integer.parseInt(readPos())))) {
			if (Integer.parseInt(readCounter()) >= 0) {
				 writePos("0");
				refreshListView0(mListView);
			}
		}

			int itemWidthPx = Math.round(dpToPx(getApplicationContext(), 100));

			mListView.smoothScrollBy(
			  itemWidthPx,
			  mListView.getBottom());

			new Handler().postDelayed(new ScrollBackTopTask(), 500);

//end one step and top
}

/**
 * Resets only an out-of-range pos, so 0 stays 0, then decrements. It either animates one item back
 * after 300 ms or, when the step went below 0, wraps to counter - 1 and lets scrollDown place it.
 * With counter 5, pos 0 becomes -1 and then 4.
 */
public void oneStepRewind(View v)
{
		if ((Integer.parseInt(readPos()) < 0
		  || (Integer.parseInt(readCounter())-1 < Integer.parseInt(readPos())))) {
			if (Integer.parseInt(readCounter()) >= 0) {
				writePos("0");
				refreshListView0(mListView);
			}
		}

	writePos_dec();
	refreshListView0(mListView);

	if ( (Integer.parseInt(readPos()) >= 0)
	  && (Integer.parseInt(readCounter())-1 >= Integer.parseInt(readPos())) ) {
				new Handler().postDelayed(new ScrollBackTask(), 300);

			} else {
				if (Integer.parseInt(readCounter()) >= 0) {
				  writePos(String.valueOf(Integer.parseInt(readCounter()) - 1));
					refreshListView0(mListView);
					scrollDown(mListView);
				}
			}
}//END ONESTEPREWIND

/**
 * Key-driven step back: decrements with no check and relies on refreshListView8 to wrap -1 to
 * counter - 1; doAdjust scrolls to the result after 40 ms. The NoopTask post has no effect, and
 * the refresh runs at once rather than after it.
 */
public void oneStepRewind2(View v) {
 writePos_dec();
 new Handler().postDelayed(new NoopTask(), 100);
 refreshListView8(mListView);
 new Handler().postDelayed(new DoAdjustTask2(), 40);
}

/**
 * Mirror of oneStepRewind: a step past the end wraps to 0 and scrollDown places it; otherwise the
 * list moves one item forward after 300 ms. With counter 5, pos 4 becomes 5 and then 0.
 */
public void oneStepForward(View v)
{
		if ((Integer.parseInt(readPos()) < 0
		  || (Integer.parseInt(readCounter())-1 < Integer.parseInt(readPos())))) {

			if (Integer.parseInt(readCounter()) >= 0) {
					writePos("0");
					refreshListView0(mListView);
			}
		}

			writePos_inc();
			refreshListView0(mListView);

	if ( (Integer.parseInt(readPos()) >= 0)
	  && (Integer.parseInt(readCounter())-1 >= Integer.parseInt(readPos())) ) {

				new Handler().postDelayed(new ScrollForwardTask2(), 300);

			} else {
				if (Integer.parseInt(readCounter()) >= 0) {
					writePos("0");
					refreshListView0(mListView);
					scrollDown(mListView);
				}
			}
}//END ONESTEPFORWARD


class NoopTask implements Runnable {

 public void run() {
 }

}// end class


/**
 * Same work as DoAdjustTask; oneStepRewind2 posts this one.
 */
class DoAdjustTask2 implements Runnable {

 public void run() {
  doAdjust(mListView);
 }

}

/**
 * Same work as DoAdjustTask; oneStepForward2 posts this one.
 */
class DoAdjustTask3 implements Runnable {

 public void run() {
  doAdjust(mListView);
 }

}


/**
 * Sets pos to 0 only when it is above 0. A negative pos is reset by scrollDown's own check, or by
 * the check below when scrollDown's gate is closed. scrollDown runs before the rebuild and is
 * skipped if a scroll began under 400 ms ago.
 */
public void goFirst(View v) {
                 if (Integer.parseInt(readPos()) > 0) {
					writePos("0");
					}

                scrollDown(mListView);
				refreshListView0(mListView);

		if ((Integer.parseInt(readPos()) < 0
		  || (Integer.parseInt(readCounter()) - 1 < Integer.parseInt(readPos())))) {
			if (Integer.parseInt(readCounter()) > 0) {
				writePos("0");
				refreshListView0(mListView);
			}
		}

}

/**
 * Key-driven step forward: increments with no check, refreshListView8 turns a value equal to
 * counter into 0, and doAdjust scrolls there after 60 ms. With counter 5, pos 4 becomes 5 and then
 * 0.
 */
public void oneStepForward2(View v) {
  writePos_inc();

  refreshListView8(mListView);
  new Handler().postDelayed(new DoAdjustTask3(), 60);
}

/**
 * Moves pos to counter - 1 when it is below that. A pos past the end is left alone here;
 * scrollDown's check resets it to 0 when its gate is open, and otherwise the check below sets
 * counter - 1.
 */
public void goLast(View v) {
                if (Integer.parseInt(readPos()) <
                  Integer.parseInt(readCounter()) - 1) {
					writePos(String.valueOf(Integer.parseInt(readCounter()) - 1));
					}

                scrollDown(mListView);
				refreshListView0(mListView);

		if ((Integer.parseInt(readPos()) < 0
		  || (Integer.parseInt(readCounter())-1 < Integer.parseInt(readPos())))) {
			if (Integer.parseInt(readCounter()) > 0) {
				writePos(String.valueOf(Integer.parseInt(readCounter()) - 1));
				refreshListView0(mListView);
        }
    }
}


class ScrollDownTask implements Runnable {

	public void run() {
	  scrollDown(mListView);
	}
}
/**
 * Jumps without animation to the offset saved in rom_pos, then stores the current pos there. With
 * 200 px items and rom_pos 3, it jumps to x = 600.
 */
class ScrollToRomPosTask implements Runnable {

 public void run() {
    int itemWidthPx = Math.round(dpToPx(getApplicationContext(), 100));

    mListView.scrollTo(itemWidthPx * Integer.parseInt(readRomPos()), 
                        mListView.getBottom());

   writeRomPos(readPos());
 }
}



/**
 * scrollDown's nudge: the same fifth-of-an-item pull-back as SmoothScrollBackTask, and it writes
 * pos to rom_pos again.
 */
class ScrollBackAndSavePosTask implements Runnable {

 public void run() {
   int itemWidthPx = Math.round(dpToPx(getApplicationContext(), 100));

   mListView.smoothScrollBy(-1 * (itemWidthPx / 5), mListView.getBottom());

   writeRomPos(readPos());
  }

}

/**
 * One whole item back; oneStepRewind posts it after pos has already been decremented.
 */
class ScrollBackTask implements Runnable {

 public void run() {
   int itemWidthPx = Math.round(dpToPx(getApplicationContext(), 100));

   mListView.smoothScrollBy(-1 * itemWidthPx, mListView.getBottom());
 }

}// end class

/**
 * One item forward; oneStep0 posts this one.
 */
class ScrollForwardTask implements Runnable {

 public void run() {
   int itemWidthPx = Math.round(dpToPx(getApplicationContext(), 100));

    mListView.smoothScrollBy(itemWidthPx, mListView.getBottom());
  }
}

/**
 * Same forward step; oneStepForward posts this one.
 */
class ScrollForwardTask2 implements Runnable {

 public void run() {
   int itemWidthPx = Math.round(dpToPx(getApplicationContext(), 100));

    mListView.smoothScrollBy(itemWidthPx, mListView.getBottom());
  }
}

/**
 * Undoes oneStepAndTop's forward scroll by moving one item back.
 */
class ScrollBackTopTask implements Runnable {

 public void run() {
    mListView.smoothScrollBy(-1 *
        Math.round(dpToPx(getApplicationContext(), 100)), mListView.getBottom());
 }
}

/**
 * Finishes the activity 1 s after the positive button, through the inner FinishTask posted on a
 * new Handler.
 */
class ExitPositiveListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int whichButton) {
       new Handler().postDelayed(new FinishTask(), 1000);
	}

  class FinishTask implements Runnable {
   public void run() {
     finish();
   }
  }

}

/**
 * The posted EmptyTask does nothing, so this button adds no action of its own.
 */
class ExitNegativeListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int whichButton) {
        new Handler().postDelayed(new EmptyTask(), 500);
	}

  class EmptyTask implements Runnable {
   public void run() {
   }
  }

}



/**
 * Reads counter.txt, adds one and rewrites it, so "3" becomes "4". Parsing happens before the try,
 * so a non-numeric file throws NumberFormatException to the caller instead of being swallowed.
 */
public void writeCounter_inc() {
  String base = getApplicationContext().getFilesDir().getPath();

  File file = new File(base);
  if (!file.exists()) file.mkdirs();
  String filePath = base + File.separator + "counter.txt";

  String line = String.valueOf(Integer.parseInt(readCounter())+1);

  try {
   File fTmp = new File(filePath);

   if (fTmp.exists()) {
    fTmp.delete();
   }
   fTmp.createNewFile();

   FileWriter fwTmp = new FileWriter(fTmp, true);
   BufferedWriter bwTmp = new BufferedWriter(fwTmp);

   bwTmp.write(line);
   bwTmp.close();

  } catch (IOException e) {
    return;
  }
}


/**
 * Readers use filesDir. They join all lines with no separator and return "" when the file is
 * missing or any read error occurs.
 */
public static String readCounter() {
  String fileName = filesDir + "/counter.txt";

  String curLine = "";
  String result = "";

  File file = new File(fileName);

  if (file.exists()) {

    try {

    FileReader fileReader =
        new FileReader(fileName);

    // Always wrap FileReader in BufferedReader.
    BufferedReader bufferedReader =
        new BufferedReader(fileReader);

    while((curLine = bufferedReader.readLine()) != null) {
     result = result + curLine;
   }

      // Always close files.
     bufferedReader.close();
   } catch (Exception e) {
     result = "";
   }
  }

  return result;
}//end readCounter



/**
 * Creates the files folder if absent, deletes the file, recreates it empty and writes str with no
 * newline, so the file holds exactly str. An IOException returns quietly with no sign to the
 * caller.
 */
public void writeCounter(String str) {
  String base = getApplicationContext().getFilesDir().getPath();

  File file = new File(base);
  if (!file.exists())  file.mkdirs();

  String filePath = base + File.separator + "counter.txt";

  String line = str;

  try {
   File fTmp = new File(filePath);

   if (fTmp.exists()) {
    fTmp.delete();
   }
   fTmp.createNewFile();

   FileWriter fwTmp = new FileWriter(fTmp, true);
   BufferedWriter bwTmp = new BufferedWriter(fwTmp);

   bwTmp.write(line);
   bwTmp.close();

  } catch (IOException e) {
   return;
  }
}//end writeCounter




/**
 * Advances Process1ThreadR's idle count, and that thread ends its loop once the value reaches 10.
 * Only the copy threads call it.
 */
public void writeC_Thread_inc() {
  String base = getApplicationContext().getFilesDir().getPath();

  File file = new File(base);
  if (!file.exists()) {
    file.mkdirs();
  }
  String filePath = base + File.separator + "cthread.txt";

  String str = String.valueOf(Integer.parseInt(readC_Thread()) + 1);

  String line = str;

  try {
   // Written aside and renamed into place, so the copy thread and the status line never read it
   // while it is empty.
   File fTmp = new File(filePath + ".tmp");

   if (fTmp.exists()) {
    fTmp.delete();
   }
   fTmp.createNewFile();

   FileWriter fwTmp = new FileWriter(fTmp, true);
   BufferedWriter bwTmp = new BufferedWriter(fwTmp);

   bwTmp.write(line);
   bwTmp.close();
   fTmp.renameTo(new File(filePath));

  } catch (IOException e) {
   return;
  }
}//end writeC_Thread_inc

/**
 * Process1ThreadR reads this at the top of each loop pass, and StatusUpdateTask shows it.
 */
public static String readC_Thread() {
  String fileName = filesDir + "/cthread.txt";

  String curLine = "";
  String result = "";

  File file = new File(fileName);

  if (file.exists()) {

    try {

    FileReader fileReader =
        new FileReader(fileName);

    // Always wrap FileReader in BufferedReader.
    BufferedReader bufferedReader =
        new BufferedReader(fileReader);

    while((curLine = bufferedReader.readLine()) != null) {
     result = result + curLine;
   }

      // Always close files.
     bufferedReader.close();
   } catch (Exception e) {
     result = "";
   }
  }

  return result;
}//end readC_Thread


/**
 * Written "0" by onCreate, by Process1ThreadR as it starts, and by each "sent" pass, which
 * restarts the idle count.
 */
public void writeC_Thread(String str) {
  String base = getApplicationContext().getFilesDir().getPath();

  File file = new File(base);
  if (!file.exists())  file.mkdirs();

  String filePath = base + File.separator + "cthread.txt";

  String line = str;

  try {
   // Written aside and renamed into place, so the copy thread and the status line never read it
   // while it is empty.
   File fTmp = new File(filePath + ".tmp");

   if (fTmp.exists()) {
    fTmp.delete();
   }
   fTmp.createNewFile();

   FileWriter fwTmp = new FileWriter(fTmp, true);
   BufferedWriter bwTmp = new BufferedWriter(fwTmp);

   bwTmp.write(line);
   bwTmp.close();
   fTmp.renameTo(new File(filePath));
  } catch (IOException e) {
      return;
  }
}//end writeC_Thread


/**
 * pos.txt holds the selected index; all navigation stores it through this method or the _inc and
 * _dec variants.
 */
public void writePos(String str) {
  String base = getApplicationContext().getFilesDir().getPath();

  File file = new File(base);
  if (!file.exists())  file.mkdirs();

  String filePath = base + File.separator + "pos.txt";

  String line = str;

  try {
   File fTmp = new File(filePath);

   if (fTmp.exists()) {
    fTmp.delete();
   }
   fTmp.createNewFile();

   FileWriter fwTmp = new FileWriter(fTmp, true);
   BufferedWriter bwTmp = new BufferedWriter(fwTmp);

   bwTmp.write(line);
   bwTmp.close();

  } catch (IOException e) {
    return;
  }

}// end writePos

/**
 * No range check: refreshListView8 or the caller's own check must wrap the result. "4" becomes
 * "5".
 */
public void writePos_inc() {
  String base = getApplicationContext().getFilesDir().getPath();

  File file = new File(base);
  if (!file.exists())  file.mkdirs();

  String filePath = base + File.separator + "pos.txt";

  String line =
   String.valueOf(Integer.parseInt(readPos()) + 1);

  try {
   File fTmp = new File(filePath);

   if (fTmp.exists()) {
    fTmp.delete();
   }
   fTmp.createNewFile();

   FileWriter fwTmp = new FileWriter(fTmp, true);
   BufferedWriter bwTmp = new BufferedWriter(fwTmp);

   bwTmp.write(line);
   bwTmp.close();

  } catch (IOException e) {
      return;
  }
} // end writePos_inc()

/**
 * Writes -1 when pos is 0; oneStepRewind and refreshListView8 then wrap it to counter - 1.
 */
public void writePos_dec() {
  String base = getApplicationContext().getFilesDir().getPath();

  File file = new File(base);
  if (!file.exists()) {
    file.mkdirs();
  }

  String filePath = base + File.separator + "pos.txt";

  String line = String.valueOf(Integer.parseInt(readPos()) - 1);

  try {
   File fTmp = new File(filePath);

   if (fTmp.exists()) {
    fTmp.delete();
   }
   fTmp.createNewFile();

   FileWriter fwTmp = new FileWriter(fTmp, true);
   BufferedWriter bwTmp = new BufferedWriter(fwTmp);

   bwTmp.write(line);
   bwTmp.close();

  } catch (IOException e) {
   return;
  }
}// end writePos_dec()


/**
 * Callers mostly pass the result to Integer.parseInt, so pos.txt must hold a plain integer;
 * onCreate writes "0" when it reads back empty.
 */
public static String readPos() {
  String fileName = filesDir + "/pos.txt";

  String curLine = "";
  String result = "";

  File file = new File(fileName);

  if (file.exists()) {

    try {

    FileReader fileReader =
        new FileReader(fileName);

    // Always wrap FileReader in BufferedReader.
    BufferedReader bufferedReader =
        new BufferedReader(fileReader);

    while((curLine = bufferedReader.readLine()) != null) {
     result = result + curLine;
   }

      // Always close files.
     bufferedReader.close();
   } catch (Exception e) {
     result = "";
   }
  }

  return result;
}//end readPos


/**
 * status.txt steers both sides. getRecordCount writes "sent" and the chunk thread answers "send",
 * then "end thread()" at finish. An empty value makes StatusUpdateTask delete Movieku2.mp4.
 */
public void writeStatus(String str) {
  String base = getApplicationContext().getFilesDir().getPath();

  File file = new File(base);

  if (!file.exists()) {
    file.mkdirs();
  }

  String filePath = base + File.separator + "status.txt";

  String line = str;

  try {
   // Written aside and renamed into place, so the copy thread and the status line never read it
   // while it is empty.
   File fTmp = new File(filePath + ".tmp");

   if (fTmp.exists()) {
    fTmp.delete();
   }
   fTmp.createNewFile();

   FileWriter fwTmp = new FileWriter(fTmp, true);
   BufferedWriter bwTmp = new BufferedWriter(fwTmp);

   bwTmp.write(line);
   bwTmp.close();
   fTmp.renameTo(new File(filePath));

  } catch (IOException e) {
   return;
  }

}

/**
 * Process1ThreadR compares this case-insensitively against "sent" on each pass.
 */
public static String readStatus() {
  String fileName = filesDir + "/status.txt";

  String curLine = "";
  String result = "";

  File file = new File(fileName);

  if (file.exists()) {

    try {

    FileReader fileReader =
        new FileReader(fileName);

    // Always wrap FileReader in BufferedReader.
    BufferedReader bufferedReader =
        new BufferedReader(fileReader);

    while((curLine = bufferedReader.readLine()) != null) {
     result = result + curLine;
   }

      // Always close files.
     bufferedReader.close();
   } catch (Exception e) {
     result = "";
   }
  }

  return result;
}// end readStatus



/**
 * status_char.txt lists the tokens whose chunk Process1ThreadR has already copied, in the same
 * ";cp01;" form as ctl_char.txt.
 */
public void writeStatusChar(String str) {
  String base = getApplicationContext().getFilesDir().getPath();

  File file = new File(base);

  if (!file.exists()) {
    file.mkdirs();
  }

  String filePath = base + File.separator + "status_char.txt";

  String line = str;

  try {
   File fTmp = new File(filePath);

   if (fTmp.exists()) {
    fTmp.delete();
   }
   fTmp.createNewFile();

   FileWriter fwTmp = new FileWriter(fTmp, true);
   BufferedWriter bwTmp = new BufferedWriter(fwTmp);

   bwTmp.write(line);
   bwTmp.close();

  } catch (IOException e) {
      return;
  }

}//end writeStatusChar

/**
 * Checked with indexOf, so a token counts as present anywhere in the string.
 */
public static String readStatusChar() {
  String fileName = filesDir + "/status_char.txt";

  String curLine = "";
  String result = "";

  File file = new File(fileName);

  if (file.exists()) {

    try {

    FileReader fileReader =
        new FileReader(fileName);

    // Always wrap FileReader in BufferedReader.
    BufferedReader bufferedReader =
        new BufferedReader(fileReader);

    while((curLine = bufferedReader.readLine()) != null) {
     result = result + curLine;
   }

      // Always close files.
     bufferedReader.close();
   } catch (Exception e) {
     result = "";
   }
  }

  return result;
}//end readStatusChar()


/**
 * ctl_char.txt lists the tokens getRecordCount has granted; a token found here but not in
 * status_char.txt means one chunk is still owed.
 */
public void writeControlChar(String str) {
  String base = getApplicationContext().getFilesDir().getPath();

  File file = new File(base);

  if (!file.exists()) {
    file.mkdirs();
  }

  String filePath = base + File.separator + "ctl_char.txt";

  String line = str;

  try {
   File fTmp = new File(filePath);

   if (fTmp.exists()) {
    fTmp.delete();
   }
   fTmp.createNewFile();

   FileWriter fwTmp = new FileWriter(fTmp, true);
   BufferedWriter bwTmp = new BufferedWriter(fwTmp);

   bwTmp.write(line);
   bwTmp.close();

  } catch (IOException e) {
      return;
  }

}// end writeControlChar

public static String readControlChar() {
  String fileName = filesDir + "/ctl_char.txt";

  String curLine = "";
  String result = "";

  File file = new File(fileName);

  if (file.exists()) {

    try {

    FileReader fileReader =
        new FileReader(fileName);

    // Always wrap FileReader in BufferedReader.
    BufferedReader bufferedReader =
        new BufferedReader(fileReader);

    while((curLine = bufferedReader.readLine()) != null) {
     result = result + curLine;
   }

      // Always close files.
     bufferedReader.close();
   } catch (Exception e) {
     result = "";
   }
  }

  return result;
}//end readControlChar




/**
 * rom_pos.txt keeps the index last scrolled to; ScrollToRomPosTask reads it back after an adapter
 * rebuild.
 */
public void writeRomPos(String str) {
  String base = getApplicationContext().getFilesDir().getPath();

  File file = new File(base);

  if (!file.exists()) {
    file.mkdirs();
  }

  String filePath = base + File.separator + "rom_pos.txt";

  String line = str;

  try {
   File fTmp = new File(filePath);

   if (fTmp.exists()) {
    fTmp.delete();
   }
   fTmp.createNewFile();

   FileWriter fwTmp = new FileWriter(fTmp, true);
   BufferedWriter bwTmp = new BufferedWriter(fwTmp);

   bwTmp.write(line);
   bwTmp.close();

  } catch (IOException e) {
      return;
  }
}//end writeRomPos

/**
 * Same read, add one and rewrite pattern as writePos_inc, applied to rom_pos.txt.
 */
public void writeRomPos_inc() {
  String base = getApplicationContext().getFilesDir().getPath();

  File file = new File(base);
  if (!file.exists()) {
    file.mkdirs();
  }

  String filePath = base + File.separator + "rom_pos.txt";

  String line =
   String.valueOf(Integer.parseInt(readRomPos()) + 1);

  try {
   File fTmp = new File(filePath);

   if (fTmp.exists()) {
    fTmp.delete();
   }

   fTmp.createNewFile();

   FileWriter fwTmp = new FileWriter(fTmp, true);
   BufferedWriter bwTmp = new BufferedWriter(fwTmp);

   bwTmp.write(line);
   bwTmp.close();

  } catch (IOException e) {
      return;
  }
}//end writeRomPos_inc


public static String readRomPos() {
  String fileName = filesDir + "/rom_pos.txt";

  String curLine = "";
  String result = "";

  File file = new File(fileName);

  if (file.exists()) {

    try {

    FileReader fileReader =
        new FileReader(fileName);

    // Always wrap FileReader in BufferedReader.
    BufferedReader bufferedReader =
        new BufferedReader(fileReader);

    while((curLine = bufferedReader.readLine()) != null) {
     result = result + curLine;
   }

      // Always close files.
     bufferedReader.close();
   } catch (Exception e) {
     result = "";
   }
  }

  return result;
}//end readRomPos


/**
 * Requires Movieku.mp4. It deletes Movieku2.mp4 and copies it in full on thread tread0, then starts
 * the chunked copy thread, which waits for tread0, only if one is not already marked running.
 */
public void copySlow(View v) {

  String base = getApplicationContext().getFilesDir().getPath();

  File file = new File(base);

  if (!file.exists()) {
    file.mkdirs();
  }

  // Both paths are in the same files folder: Movieku.mp4 is the source and Movieku2.mp4 the
  // target.
  String filePath = base + File.separator + "Movieku2.mp4";
  File file2 = new File(filePath);

  String base3 = getApplicationContext().getFilesDir().getPath();

  File file3 = new File(base3);

  if (!file3.exists()) {
    file3.mkdirs();
  }

  String filePath3 = base3 + File.separator + "Movieku.mp4";
  File file3b = new File(filePath3);

  if (file3b.exists()) {

    // A tap while the full copy still runs on tread0 starts nothing, as Movieku2.mp4 is in use.
    if (tread0 != null && tread0.isAlive()) {
      return;
    }

    // Removes the previous target before the full copy starts.
    if (file2.exists()) {
      file2.delete();
    }

    // copy_counter restarts at 0, and copyPart raises it to 1 before copying.
    writeCopyCounter("0");

    tread0 = new Thread(new CopyPartTask());
    tread0.start();

    // One chunk thread at a time: while is_threading is set, a new tap runs only the full copy.
    if (!is_threading) {
      is_threading = true;

      // Interrupts any previous chunk and upload threads before new ones start.
      if (tread1 != null) {
        tread1.interrupt();
      }

      if (tread2 != null) {
        tread2.interrupt();
      }

      Process1ThreadR process1_thread = new Process1ThreadR();

      tread1 = new Thread(process1_thread);
      tread1.start();

      // A nonempty status stops StatusUpdateTask from deleting the target while it is being
      // written.
      writeStatus("Starting...");

      // StartUploadTask starts Process2ThreadR on tread2 400 ms later.
      new Handler().postDelayed(new StartUploadTask(), 400);
    }// end if !is_threading

  } else {

    // Reached only when Movieku.mp4 is absent; nothing else happens.
    Toast.makeText(getBaseContext(), "file not exists()", Toast.LENGTH_LONG).show();
  } // end if file3 is exists


// end copySlow()
}

/**
 * Wraps copyPart so that it runs on tread0 instead of the main thread.
 */
class CopyPartTask implements Runnable {

  public void run() {
    copyPart();
  }
}

/**
 * Chunked copy driven by the state files. It loops while the target is shorter than the source and
 * cthread.txt is below 10. A "sent" pass resets the idle count and increments copy_counter. Any
 * other pass copies one 102400-byte buffer for each token in ctl_char.txt not yet in
 * status_char.txt, then sleeps 2 s and adds one to the idle count. So each run copies at most
 * three buffers, 307200 bytes, and about 20 s without a tap ends it.
 */
public class Process1ThreadR extends Thread {

	public void run() {

    // Waits for copySlow's full copy on tread0, so the two never write Movieku2.mp4 at once.
    try { if (tread0 != null) tread0.join(); } catch (InterruptedException e) { }

    String filePath, filePath2;

    String base = getApplicationContext().getFilesDir().getPath();

    File file = new File(base);
    if (!file.exists()) {
      file.mkdirs();
    }

    filePath = base + File.separator + "Movieku.mp4";

    File sourceFile = new File(filePath);

    String base2 = getApplicationContext().getFilesDir().getPath();

    File file2 = new File(base2);
    if (!file2.exists()) {
      file2.mkdirs();
    }

    filePath2 = base2 + File.separator + "Movieku2.mp4";
    File destFile2 = new File(filePath2);

    // Starts the target afresh after the join, discarding what copyPart wrote.
    if (destFile2.exists()) {
      destFile2.delete();
    }

    InputStream ins = null;
    OutputStream ops = null;
    try {
      ins = new FileInputStream(sourceFile);
      ops = new FileOutputStream(destFile2);

      byte[] buf = new byte[1024*100];

      Long current_len = destFile2.length();
      Long k_current_len = current_len / 1000;
      Long m_current_len = k_current_len / 1000;

      String curl = String.valueOf(k_current_len);

      Long total_len = sourceFile.length();
      Long k_total_len = total_len / 1000;
      Long m_total_len = k_total_len / 1000;

      // Resets the shared files for this run: copy_counter 1, idle count 0, status "send", and
      // both token lists empty, so earlier taps grant nothing.
      writeCopyCounter("1");
      writeC_Thread("0");
      writeStatus("send");
      writeStatusChar("");
      writeControlChar("");

      while((current_len < total_len) && (Integer.parseInt(readC_Thread()) < 10)) {

        // A "sent" status takes the else branch, which writes "send" back, so each tap is consumed
        // by one pass.
        if (!readStatus().equalsIgnoreCase("sent")) {

            if (readControlChar().indexOf("cp01") >= 0) {

              // The token is recorded before copying, so each token yields a single buffer even
              // though later passes still find it in ctl_char.txt.
              if (readStatusChar().indexOf("cp01") < 0) {
                writeStatusChar(readStatusChar() + ";cp01;");

                int numBytes = ins.read(buf);
                ops.write(buf, 0, numBytes);

                // current_len is read back from the target's size after each write, and it drives
                // the loop's end condition.
                current_len = destFile2.length();
                k_current_len = current_len / 1000;
                m_current_len = k_current_len / 1000;

                curl = String.valueOf(k_current_len);

                total_len = sourceFile.length();
                k_total_len = total_len / 1000;
                m_total_len = k_total_len / 1000;
              }
            }

            if (readControlChar().indexOf("cp02") >= 0) {

              if (readStatusChar().indexOf("cp02") < 0) {

                writeStatusChar(readStatusChar() + ";cp02;");

                int numBytes = ins.read(buf);
                ops.write(buf, 0, numBytes);

                current_len = destFile2.length();
                k_current_len = current_len / 1000;
                m_current_len = k_current_len / 1000;

                curl = String.valueOf(k_current_len);

                total_len = sourceFile.length();
                k_total_len = total_len / 1000;
                m_total_len = k_total_len / 1000;

              }
            }

            if (readControlChar().indexOf("cp03") >= 0) {

              if (readStatusChar().indexOf("cp03") < 0) {

                writeStatusChar(readStatusChar() + ";cp03;");

                int numBytes = ins.read(buf);
                ops.write(buf, 0, numBytes);

                current_len = destFile2.length();
                k_current_len = current_len / 1000;
                m_current_len = k_current_len / 1000;

                curl = String.valueOf(k_current_len);

                total_len = sourceFile.length();
                k_total_len = total_len / 1000;
                m_total_len = k_total_len / 1000;
              }
            }

            // Each pass that is not "sent" waits 2 s and raises the idle count; ten such passes in
            // a row, about 20 s, end the loop.
            try { Thread.sleep(2000);
              writeC_Thread_inc(); }
              catch (InterruptedException e) { }

          } else {
              writeC_Thread("0");
              writeCopyCounter_inc();
              writeStatus("send");
          }

      }//end while

      ins.close();
      ops.close();

        // The target is deleted when the loop ends, whether the copy completed or timed out.
        if (destFile2.exists()) {
          destFile2.delete();
        }

      writeStatusChar("");
      writeControlChar("");
      // A nonempty final status keeps StatusUpdateTask from deleting files and shows the end in
      // the status line.
      writeStatus("end thread()");

    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // Closed again on every path, so a failed copy leaves no file open.
      try { if (ins != null) ins.close(); if (ops != null) ops.close(); } catch (IOException e) { }
    }

    tread1.interrupt();

    // Clearing this lets the next copySlow start a new chunk thread.
    is_threading = false;

    return;
	}
}


/**
 * Sets status to "Uploading..", adds one to the idle count and sets fileProcessed, then interrupts
 * tread2, the thread it runs on, and returns.
 */
public class Process2ThreadR extends Thread {

	public void run() {

     writeStatus("Uploading..");
     writeC_Thread_inc();
     fileProcessed = true;
     tread2.interrupt();

		return;
	}
}


/**
 * Runs on the main thread every 50 ms and reports sizes in kB as bytes / 1000, so 2,500,000 bytes
 * shows "2500kB". With a nonempty status it shows status, idle count, copied tokens, target size,
 * granted tokens and source size. With an empty status it deletes Movieku2.mp4 and shows "@" with
 * the sizes.
 */
class StatusUpdateTask implements Runnable {

 public void run() {

   String filePath, filePath2;

    String base = getApplicationContext().getFilesDir().getPath();
    File file = new File(base);

    if (!file.exists()) {
      file.mkdirs();
    }
    filePath = base + File.separator + "Movieku2.mp4";
    File destFile = new File(filePath);

    Long k_current_len2 = null;
    String curl2 = "";

    if (destFile.exists()) {

      Long current_len2 = destFile.length();
      Long m_current_len2 = null;
      k_current_len2 = current_len2 / 1000;
      m_current_len2 = k_current_len2 / 1000;

      curl2 = String.valueOf(k_current_len2) + "kB";

    } else {
      curl2 = "0 kB";
    }

    String base2 = getApplicationContext().getFilesDir().getPath();
    File file2 = new File(base2);

    if (!file2.exists()) {
      file2.mkdirs();
    }

    filePath2 = base2 + File.separator + "Movieku.mp4";
    File sourceFile = new File(filePath2);

    // File.length gives 0 when Movieku.mp4 is missing, so the total then reads 0.
    Long total_len = sourceFile.length();
    Long k_total_len = total_len / 1000;
    Long m_total_len = k_total_len / 1000;

    String tl = String.valueOf(k_total_len);

    if (!readStatus().equals("")) {

        ((TextView)findViewById(R.id.tvStatus)).setText(readStatus() + " " + readC_Thread() + " " + readStatusChar() + " " + curl2 + " ctl: " + readControlChar() + " " + tl);

    } else {

      if (destFile.exists()) {
        destFile.delete();
      }

      ((TextView)findViewById(R.id.tvStatus)).setText("@" + curl2 + " " + readControlChar() + " " + tl);
    }//end if readStatus not empty

 // Rescheduling as the last step keeps a 50 ms gap between runs instead of a fixed rate.
 aksiTimer();
 }
}

/**
 * Creates a fresh Process2ThreadR on tread2 each time copySlow posts it.
 */
class StartUploadTask implements Runnable {

  public void run() {
  Process2ThreadR process2_thread = new Process2ThreadR();
  tread2 = new Thread(process2_thread);
  tread2.start();
 }
}

/**
 * Starts a chunk thread on tread1 directly, with none of copySlow's checks; the thread still joins
 * tread0 before it begins.
 */
public void sendDataCaller(View v) {
Process1ThreadR process1_thread = new Process1ThreadR();
tread1 = new Thread(process1_thread);
tread1.start();

}

/**
 * Interrupts the current chunk and upload threads, clears status.txt, and starts a new chunk
 * thread directly as a Thread subclass. Until that thread writes "send", the empty status lets
 * StatusUpdateTask delete Movieku2.mp4.
 */
public void sendData() {
	if (tread1 != null) {
		tread1.interrupt();
	}

  if (tread2 != null) {
		tread2.interrupt();
	}

  if (!is_threading) {
  }

  writeStatus("");
  Process1ThreadR mT = new Process1ThreadR();
  mT.start();
}// end sendData()


/**
 * Copies Movieku.mp4 to Movieku2.mp4 in full, in 102400-byte buffers, on the calling thread
 * (copySlow's tread0). copy_counter is incremented before the copy starts.
 */
public void copyPart() {

  String base = getApplicationContext().getFilesDir().getPath();

  File file = new File(base);

  if (!file.exists()) {
    file.mkdirs();
  }

  String filePath = base + File.separator + "Movieku2.mp4";

  File file2 = new File(filePath);

  String base3 = getApplicationContext().getFilesDir().getPath();

  File file3 = new File(base3);

  if (!file3.exists()) {
    file3.mkdirs();
  }

  String filePath3 = base3 + File.separator + "Movieku.mp4";
  File file3b = new File(filePath3);

      InputStream ins2 = null;
      OutputStream ops2 = null;
      try {

      writeCopyCounter_inc();

       ins2 =
         new FileInputStream(file3b);

       ops2 =
         new FileOutputStream(file2);

         byte[] buf2 =
         new byte[1024*100];

      Long current_len2 = file2.length();
      Long k_current_len2 = current_len2 / 1000;
      Long m_current_len2 = k_current_len2 / 1000;

      String curl2 = String.valueOf(k_current_len2);

      Long total_len2 = file3b.length();
      Long k_total_len2 = total_len2 / 1000;
      Long m_total_len2 = k_total_len2 / 1000;


          // The loop ends when the target's size reaches the source's; for a 250000-byte source,
          // full reads leave 102400, 204800 and then 250000 bytes.
          while(current_len2 < total_len2) {

       int numBytes2 = ins2.read(buf2);
       ops2.write(buf2, 0, numBytes2);

       current_len2 = file2.length();
       k_current_len2 = current_len2 / 1000;
       m_current_len2 = k_current_len2 / 1000;

       curl2 = String.valueOf(k_current_len2);

       total_len2 = file3b.length();
       k_total_len2 = total_len2 / 1000;
       m_total_len2 = k_total_len2 / 1000;

      }//end while

            ins2.close();
            ops2.close();

          }
          catch(IOException e)
          {
            e.printStackTrace();
          }
          finally
          {
            try { if (ins2 != null) ins2.close(); if (ops2 != null) ops2.close(); } catch (IOException e) { }
          }

  // The toast goes through runOnUiThread because copyPart runs on tread0; it shows after success
  // and failure alike.
  final String finished = "finish copy(): " + readCopyCounter();
  runOnUiThread(new Runnable() {
   public void run() {
    Toast.makeText(getBaseContext(), finished, Toast.LENGTH_LONG).show();
   }
  });

// end copyPart()
}

/**
 * copyPart increments it as it starts, and so does each "sent" pass in Process1ThreadR; "1"
 * becomes "2".
 */
public void writeCopyCounter_inc() {
  String base = getApplicationContext().getFilesDir().getPath();

  File file = new File(base);
  if (!file.exists()) {
    file.mkdirs();
  }

  String filePath = base + File.separator + "copy_counter.txt";

  String line =
   String.valueOf(Integer.parseInt(readCopyCounter()) + 1);

  try {
   File fTmp = new File(filePath);

   if (fTmp.exists()) {
    fTmp.delete();
   }

   fTmp.createNewFile();

   FileWriter fwTmp = new FileWriter(fTmp, true);
   BufferedWriter bwTmp = new BufferedWriter(fwTmp);

   bwTmp.write(line);
   bwTmp.close();

  } catch (IOException e) {
      return;
  }

}

/**
 * Shown in copyPart's closing toast.
 */
public static String readCopyCounter() {
  String fileName = filesDir + "/copy_counter.txt";

  // This will reference one line at a time
  String curLine = "";
  String result = "";

  File file = new File(fileName);

  if (file.exists()) {
    try {

        FileReader fileReader =
          new FileReader(fileName);

        // Always wrap FileReader in BufferedReader.
        BufferedReader bufferedReader =
        new BufferedReader(fileReader);

        while((curLine = bufferedReader.readLine()) != null) {
          result = result + curLine;
        }

        // Always close files.
        bufferedReader.close();
      } catch (Exception e) {
            result = "";
      }
   }
 return result;
}


/**
 * Reset to "0" by onCreate and copySlow, and set to "1" when the chunk thread starts.
 */
public void writeCopyCounter(String str) {

  String base = getApplicationContext().getFilesDir().getPath();

  File file = new File(base);
  if (!file.exists()) {
    file.mkdirs();
  }

  String filePath = base + File.separator + "copy_counter.txt";

  String line = str;

  try {
   File fTmp = new File(filePath);

   if (fTmp.exists()) {
    fTmp.delete();
   }

   fTmp.createNewFile();

   FileWriter fwTmp = new FileWriter(fTmp, true);
   BufferedWriter bwTmp = new BufferedWriter(fwTmp);

   bwTmp.write(line);
   bwTmp.close();

  } catch (IOException e) {
      return;
  }

}

/**
 * Does nothing when called.
 */
public void showProfile(View v) {

} // end showProfile

// end class main
}
