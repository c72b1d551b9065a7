package com.jaltaren.pikachu;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltaren.pikachu.cc.dbView.photoCapture;
import com.jaltaren.pikachu.cc.dbView.photoProfile;
import com.jaltaren.pikachu.cc.model.Contact;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own SurfaceHolder callback, which points mp4Player at the SurfaceView, its
 * own seek-complete listener, which starts playback after the start-up seek, and its own
 * SurfaceTexture listener, which builds the texture player; the video-size callback does nothing.
 */
public class mp4Player extends Activity implements SurfaceHolder.Callback,MediaPlayer.OnSeekCompleteListener,
                                                    TextureView.SurfaceTextureListener,MediaPlayer.OnVideoSizeChangedListener {
	
	public static final int CONNECTION_TIMEOUT = 10000;
	/**
	 * Dialog id passed to showDialog and dismissDialog by DownloadFileAsync and matched in
	 * onCreateDialog.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	public static final int DRAW_THREAD_FPS = 32;
	public static final int FIRST_X_POSITION = 300;
	public static final int READ_TIMEOUT = 15000;
	private ProgressDialog mProgressDialog;
	
	/**
	 * Reset to 100 before each seekbar.setMax call, so progress values are percentages of the
	 * video's duration.
	 */
	private double progressMax = 1000;
	/**
	 * Milliseconds taken from mp4Player by play() and updateSeekBarTime; finalTime is the duration
	 * captured when play() started.
	 */
	private double timeElapsed = 0, finalTime = 0;
	/**
	 * Step sizes in milliseconds for rewind() and forward(), which seek in place without
	 * rebuilding the player.
	 */
	private int forwardTime = 2000, backwardTime = 2000;
	/**
	 * Runs updateSeekBarTime every 100 ms once play() has posted it; onDestroy removes that
	 * callback.
	 */
	private Handler durationHandler = new Handler();
	/** Carries aksiTimer's 50 ms heartbeat, so onDestroy can stop it. */
	private Handler timerHandler = new Handler();
	/** The readers' folder: getFilesDir() once onCreate has run, which differs under another user. */
	static String filesDir = "/data/user/0/com.jaltaren.pikachu/files";
	private SeekBar seekbar;
	
	private TextView tvResult;
	
	/**
	 * mp4Player renders to the SurfaceView and is thrown away and rebuilt by playMp4, preview0 and
	 * printMp4, so callers must not hold on to an old reference.
	 */
	private MediaPlayer mp4Player, mediaPlayer;
	private SurfaceView surface;
	private SurfaceHolder sHolder;
	/**
	 * Renders to the TextureView; onSurfaceTextureAvailable creates it and popupTextureCaller
	 * seeks it so getBitmap can grab a frame.
	 */
	private MediaPlayer  mMediaPlayer;
	private TextureView mTextureView;
    private TextView mText;
    private SurfaceView mSurfaceView;	
    private Bitmap photos;
    private AssetFileDescriptor fileDescriptor;
    
	/** Declare Handler Variables */ //for seekbaredit
	public TextView duration, songName;
	/**
	 * Becomes true only in onSeekComplete; pausedFromPlay, resetFromPlay, rewindFromPlay,
	 * forwardFromPlay, CompletionListener and the stop paths clear it.
	 */
	private Boolean is_playing = false; //for seekbaredit
	/**
	 * Guards the frame-capture block in onProgressChanged so it does not run again while it is
	 * still in progress.
	 */
	private Boolean is_updating = false;
	/**
	 * Guards the posting of the delayed preview refresh in onProgressChanged.
	 */
	private Boolean is_following = false;
	private Boolean is_from_top = false;
	private Boolean is_rebooting = false;
	
	/**
	 * True between onStartTrackingTouch and onStopTrackingTouch; while set, the timer leaves the
	 * progress labels alone and onProgressChanged acts on the drag.
	 */
	private Boolean is_tracking_touch = false;
	private Boolean is_remember_play = false;
	private Boolean sedang_menggambar = false;
	/**
	 * While true, the timer skips its progress refresh.
	 */
	private Boolean is_seeking = false;
	/** End Declare Handler Variables */ //for seekbaredit 
	
	private int ball_position = -1;
	private int shot_position = -1;
	private int move_pos = 0;
	private int iSeek;
	
	/**
	 * Row count from the last dataCapture2Mahasiswa run, shown as the total in every list row ("n
	 * of total").
	 */
	private int totalProfile = 0;
	private ArrayList<HashMap<String, String>> contactJsonList;
	private Contact contact;
	private photoProfile tablePhotoProfile;
	private photoCapture tablePhotoCapture;
	private List<Mahasiswa> Mlist;
	private ListAdapterMahasiswa ListAdapterMahasiswa_2;
	
	private float mouseInitX;
	private float mouseInitY = 0;
	private int cAdjustment = 0;
	/**
	 * Also counted by dataCapture2Mahasiswa and written to iterate.txt and counter.txt.
	 */
	private int tableRowCount = 1;
	/**
	 * Row index whose delete icon getView shows; -1 matches no row because adapter positions start
	 * at 0.
	 */
	private int editorPos = -1;
	
	/**
	 * Set by EditRingtoneTo to the files folder path.
	 */
	private String inputFile = "";
	/**
	 * Set to "Edit" by EditRingtoneTo.
	 */
	private String modifAksi = "Add";
	/**
	 * Gates getBitmapTexture and the popup step at the end of onProgressChanged; both callers set
	 * it true just around their own work.
	 */
	private Boolean is_drawing = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Hooks log capture to this context before the activity is set up.
    	ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        // The layout must be in place before any findViewById below.
        setContentView(R.layout.mp4_player);
        
        ImageButton loadMedia = (ImageButton) findViewById(R.id.loadMedia);
	    loadMedia.setOnClickListener(new LoadMediaClickListener());
        
       
        ImageView imv = (ImageView) findViewById(R.id.imvirtual);
        imv.setVisibility(SurfaceView.INVISIBLE);
          
        
        // Must come before every read* call below, because the static readers build their paths
        // from filesDir.
        filesDir = getFilesDir().getPath();
        // Each reader returns "" for a missing or unreadable file, so these checks seed defaults
        // that later Integer.parseInt calls rely on; a file that already holds a value keeps it.
        if(readCounter().equals("")){ writeCounter("0"); }
        if(readInstance().equals("")){ writeInstance("0");}
        // instance.txt is forced back to "0" at every start, whatever the check above found.
        writeInstance("0");
        if(readStatus().equals("")){writeStatus("On");}
        if(readTexture().equals("")){writeTexture("0");}
        if(readPos().equals("")){writePos("0");}
        if(readForwardCount().equals("")){writeForwardCount("0");}
        if(readTexture().equals("")){writeTexture("0");}
        if(readHeatCount().equals("")){writeHeatCount("0");}
        if(readPosition().equals("")){writePosition("0");}
        if(readPosition().equals("")){writePosition("0");}
        if(readTrackStatus().equals("")){writeTrackStatus("On");}
        
        // Only registers the SurfaceTexture listener; the texture player itself is made later in
        // onSurfaceTextureAvailable.
        this.initTexture(mTextureView);
        
        // Sets counter.txt to "0" and status.txt to "On", so the timer shows the progress bar
        // until the counter passes 100.
        this.resetCounter(loadMedia);
        
        // The capture list: rows "n of total", the row at pos "Available".
        Mlist = dataCapture2Mahasiswa("", "", 0);
        // dataCapture2Mahasiswa has just overwritten counter.txt with the row count, so the timer
        // counts up from there; with 3 rows it passes 100 after 98 ticks, about 4.9 seconds.
        ListAdapterMahasiswa_2 = new ListAdapterMahasiswa(this, Mlist);
        ((ListView) findViewById(R.id.lvCapture)).setAdapter(ListAdapterMahasiswa_2);
        
     	Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_background);
     	
        surface = (SurfaceView) findViewById(R.id.surfaceView);  
        
        sHolder = surface.getHolder();  
        // Registers surfaceCreated and surfaceChanged, which attach mp4Player to this holder and
        // handle a saved-state resume.
        sHolder.addCallback(this);
              
        sHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); 
        
        // With mp4.txt at "0", a finished seek does not start playback until PlayPreparedListener
        // sets the flag to "1".
        writeMp4("0"); //behaving flag for seekTo callback        
        if(readPosition().equals("")){writePosition("0");	}        
        // ready.txt is "1" only after a state save during playback; seeding it "0" means no resume
        // is pending.
        if(readReady().equals("")){Toast.makeText(getApplicationContext(), "detect R1: oncreate", Toast.LENGTH_SHORT).show(); writeReady("0");	}   
        
        // pop_standup.txt reads "2" while this screen is open; the back key turns it to "0" and
        // onDestroy to "3".
        writePopStandup("2");
        // If the video file exists, builds a paused player at position.txt so the frame shows
        // before anything is played.
        this.preview0(mTextureView);
        this.refreshMasker(mTextureView);
        
        //For Seekbar
        seekbar = ((SeekBar)findViewById(R.id.seekBar));
	    seekbar.setOnSeekBarChangeListener(new SeekBarChangeListener());
	    // Range 0 to 100, the same percent scale the timer and the progress label use.
	    seekbar.setMax(100);
	    
        // Starts the 50 ms heartbeat, which keeps re-posting itself until onDestroy removes it.
        aksiTimer();
    }
    
    /**
     * Sets saturation 0 on the drawable passed in and returns that same object, so every user of
     * that drawable sees it in grey.
     */
    protected Drawable convertToGrayscale(Drawable drawable) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        drawable.setColorFilter(filter);

        return drawable;
   }
    /**
     * Turns each pixel pure white or opaque black by thresholding a weighted sum of its channels,
     * each scaled to 0..1, at 0.4; a full-white pixel scores 0.4974 and stays white, while a grey
     * of 200,200,200 scores about 0.39 and turns black.
     */
    public static Bitmap createBlackAndWhite(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        // create output bitmap
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int totalPixel = width*height;
        // color information
        int[] pixels = new int[totalPixel];
        int[] newPixels = new int[totalPixel];
        
        int R, G, B;
        int j = 0;
        // get pixel array from source
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        // iteration through pixels
        for(int i = 0; i < pixels.length; ++i) {
           // get pixel color
            int clr = pixels[i];
            // Shifts pull the red, green and blue bytes out of the packed ARGB int; the source
            // alpha is not read and every output pixel is fully opaque.
            R = (clr >> 16) & 0xFF;
            G = (clr >> 8) & 0xFF;
            B = clr & 0xFF;
            float luminosity = 0.2126f*(R/255f) + 0.2126f*(G/255f) + 0.0722f*(B/255f);
            if ( luminosity > 0.4) {
                newPixels[j] = -1; // white
            } else {
                newPixels[j] = -16777216; // black
            }
            j++;
        }
         // set pixels
        result.setPixels(newPixels, 0, width, 0, 0, width, height);
        return result;
    }
    
    /**
     * Like every write* helper here: makes the files folder if needed, deletes the old file,
     * creates it empty and writes the text, so the file holds only the latest value; an
     * IOException is swallowed and leaves the file missing or partly written.
     */
    public void writeIterate(String text)
	{	
		String location=getApplicationContext().getFilesDir().getPath();
		File dir = new File(location);
	    if (!dir.exists()) 
	    	 {  dir.mkdirs(); }	
	    String dirFile= location + File.separator;
	    String path=dirFile + "iterate.txt";
	    try {		
            File file = new File(path);
            // The append flag below opens a file that was just emptied, so the result is the same
            // as an overwrite.
            if (file.exists()) { file.delete();}            
            file.createNewFile();
            FileWriter fw = new FileWriter(file,true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(text);            
            bw.close();	        
        } catch (IOException e) { }  
	    	 
	}   
    /**
     * Adds one to the number in iterate.txt; Integer.parseInt throws NumberFormatException, which
     * the IOException catch does not take, if the file is missing or not a number.
     */
    public void writeIterate_inc()
	{	
		String location=getApplicationContext().getFilesDir().getPath();
		File dir = new File(location);
	    if (!dir.exists()) 
	    	 {  dir.mkdirs(); }	
	    String dirFile= location + File.separator;
	    String path=dirFile + "iterate.txt";
	    try {		
            File file = new File(path);
            // The old value is read before the file is deleted, since afterwards the reader would
            // return "".
            String text = String.valueOf(Integer.parseInt(readIterate()) + 1) ;
            if (file.exists()) { file.delete();}            
            file.createNewFile();
            FileWriter fw = new FileWriter(file,true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(text);            
            bw.close();	        
        } catch (IOException e) { }  
	    	 
	}   
    
	/**
	 * Joins all lines with no separator and returns "" when the file is missing or any read fails;
	 * being static, it depends on filesDir having been set in onCreate.
	 */
	public static String readIterate() {
		String readed="";
		File file = new File(filesDir + "/iterate.txt");
	    if(file.exists()) {
	        try {
	        	FileReader in = new FileReader(file);
	        	  BufferedReader br = new BufferedReader(in);
	        	    String line;
	        	    while ((line = br.readLine()) != null) {   
	        	    	readed+=line;	        	    	
	        	    }
	        	    
	        	    br.close();
	        	
	        }catch (Exception e) { readed="";}
	    }
	    return readed;
	}
    
    /**
     * Reads every photoCapture row (column 0 id, 1 name, 2 phone) into list items numbered from 1;
     * the row whose number equals pos.txt plus one is marked "Available" and its name goes into
     * tvSongName, every other row gets "no Available". With pos.txt "2", row number 3 is the
     * marked one.
     */
    private List<Mahasiswa> dataCapture2Mahasiswa(String query, String colToFilter, int index) {
    	
    	tablePhotoCapture = new photoCapture(this);
    	Contact contact =null;  
        Cursor cursor; 
    	cursor = tablePhotoCapture.retrieve();
    	totalProfile = 0;
    	tableRowCount = 0;
    	
        Mahasiswa mahasiswa;
        List<Mahasiswa> mahasiswaList = new ArrayList<Mahasiswa>();
       
        // An empty cursor leaves the list empty and both counts at 0, which are still written to
        // iterate.txt and counter.txt below.
        if (cursor.moveToFirst()) {
        	Integer ok_rows = 0;
            do {
            	ok_rows = ok_rows + 1;
                contact = new Contact();
                contact.setId(cursor.getInt(0));
                contact.setName(cursor.getString(1));
                contact.setPhone(cursor.getString(2));
                totalProfile+=1;
                
                mahasiswa = new Mahasiswa();
                
                
                // pos.txt is read once per row and must hold an integer, which onCreate's seeding
                // ensures on a first run.
                if(String.valueOf(ok_rows).equals(String.valueOf(Integer.parseInt(readPos())+1)) ){                   		                
	                	mahasiswa.setId(cursor.getInt(0));
			            mahasiswa.setNim(String.valueOf(ok_rows) );
			            mahasiswa.setNama(cursor.getString(1));
			            mahasiswa.setTelp(cursor.getString(2));
			            mahasiswa.setAlamat("Available");
			            
			            ( (TextView) findViewById(R.id.tvSongName) ).setText(cursor.getString(1));			            
                }
	            else{
		            mahasiswa.setId(cursor.getInt(0));
		            mahasiswa.setNim(String.valueOf(ok_rows)	);
		            mahasiswa.setNama(cursor.getString(1));
		            mahasiswa.setTelp(cursor.getString(2));
		            mahasiswa.setAlamat("no Available");		            
	            }
                
                mahasiswaList.add(mahasiswa);
                tableRowCount+=1;
                
            } while (cursor.moveToNext());
        }
        // The cursor is closed before the counts are saved, so an exception in the loop leaves it
        // open.
        cursor.close();
        // Both iterate.txt and counter.txt end up holding the row count.
        writeIterate(String.valueOf(tableRowCount));
        this.writeCounter(String.valueOf(tableRowCount));
        
        return mahasiswaList;
    }
    
    /**
     * Stores cover.png's Base64 text in the phone field of the photoCapture row at zero-based
     * index pos.txt, the same row dataCapture2Mahasiswa marks "Available", then deletes cover.png.
     */
    public void EditRingtoneTo(View v) {
    	modifAksi="Edit";
    
    	inputFile=getApplicationContext().getFilesDir().getPath();
    	   	
    	File dir = new File(inputFile);
    	if (!dir.exists()) {  dir.mkdirs(); }
    	
        String filename = dir + "/cover.png";
        
        File file = new File(filename);
        // getStringFile returns "" when cover.png is missing, so nothing is updated and a second
        // call in a row does nothing until a new cover is saved.
        String filestring = getStringFile(file).trim();
        
        if(!filestring.isEmpty()){
        	
        	tablePhotoCapture = new photoCapture(this);
	        Cursor cursor; 
	    	cursor = tablePhotoCapture.retrieve();
	    	
	    	
	        Integer rowIndex = null;
	        Contact selected = null;
	       
	       if (cursor.moveToFirst()) {
	    	   rowIndex = 0;	        	
	            do {
	            	Contact catalog = new Contact();
	            	catalog.setId(cursor.getInt(0));        	
	                catalog.setName(cursor.getString(1));
	                catalog.setPhone(cursor.getString(2));
	                
		            // Zero-based here against the one-based numbering plus one in
		            // dataCapture2Mahasiswa, so both pick the same row; pos.txt "0" selects the
		            // first row.
		            if(rowIndex.intValue()==Integer.parseInt(readPos())  ){
		            	selected=new Contact();
		            	selected.setId(cursor.getInt(0));        	
		            	selected.setName(cursor.getString(1));
		            	selected.setPhone(filestring);
		            }	               
	                rowIndex = rowIndex + 1;
	            } while (cursor.moveToNext());
	        }
	       cursor.close();
	       
	       // Updates only when a row matched pos.txt and its id is not 0; the name comes from the
	       // row and only the phone field changes.
	       if(selected != null && selected.getId()!=0){ photoCapture pc = new photoCapture(this); pc.update(selected); }
	       // Deleted whether or not a row was updated.
	       file.delete();	       
	       
        } 
        
        	
    }

  /**
   * Stops and resets the current player and clears is_playing, so playMp4 does not skip its
   * rebuild; playMp4 then releases and replaces this player.
   */
  public void playMp4Caller(View v){
     	if (mp4Player != null) {
            mp4Player.stop();         
            mp4Player.reset();
            is_playing = false;
        } 
		this.playMp4(surface);
	}

	
  /**
   * Hides the texture and shows its masker, then reverses both, so the end state is texture
   * visible and masker hidden.
   */
  public void refreshTextureMasker(View v){
        TextureView t = (TextureView) findViewById(R.id.textureView);
        t.setVisibility(View.INVISIBLE);
        RelativeLayout rl=(RelativeLayout) findViewById(R.id.rlMaskerTexture);
        rl.setVisibility(View.VISIBLE);
        
        
        t.setVisibility(View.VISIBLE);
        rl.setVisibility(View.INVISIBLE);
        
    	}
    
	/**
	 * Does nothing until texture.txt reads "1", which onSurfaceTextureAvailable writes when it
	 * builds mMediaPlayer; otherwise seeks the texture player to position.txt, shows rlPopup and
	 * hides imvirtual.
	 */
	public void popupTextureCaller(View v) {
        
		if (!readTexture().equals("1")) {
	        return;
	    }
		 
		MediaPlayer mediaPlayer = this.mMediaPlayer;
        // position.txt holds milliseconds, the same value mp4Player resumes from.
        int position = Integer.parseInt(readPosition());
        mediaPlayer.seekTo(position);
         this.refreshTextureMasker(mTextureView);
       
    	    	
    	RelativeLayout rlPopup=(RelativeLayout) findViewById(R.id.rlPopup);
    	rlPopup.setVisibility(View.VISIBLE);
    	
    	ImageView imv = (ImageView) findViewById(R.id.imvirtual);
        imv.setVisibility(SurfaceView.INVISIBLE);
		
	}
  /**
   * The View argument is not read; mText is the label InfoListener writes player events to.
   */
  private void initTexture(View v) {
	    mTextureView =null;
	    mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
	    mTextureView = (TextureView) findViewById(R.id.textureView);
	    mText = (TextView) findViewById(R.id.video_text2);
	    mText.setText("");	
	    
	    mTextureView.setSurfaceTextureListener(this);
	}
  /**
   * Copies a content Uri into dest 1 KB at a time; copy failures are only printed, and the finally
   * block closes both streams.
   */
  private void copyFileStream(File dest, Uri uri, Context context)
			throws IOException {

		InputStream is = null;
		OutputStream os = null;
		try {
			is = context.getContentResolver().openInputStream(uri);
			os = new FileOutputStream(dest);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			is.close();
			os.close();
		}

	}
  /**
   * Zeroes counter.txt and its label and sets status.txt to "On"; the timer then shows the
   * progress bar until the counter passes 100 (about 5 seconds), then writes "Off" and hides the
   * popup.
   */
  public void resetCounter(View v){ writeCounter("0"); TextView tvCounter = (TextView) findViewById(R.id.tvCounter); tvCounter.setText("0");    	writeStatus("On"); 
  }
	/**
	 * Builds a new texture player for the same file playMp4 uses and prepares it without blocking;
	 * PreparedSeekListener then seeks it to the pos.txt value.
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		Surface s = new Surface(surface);
        // From here popupTextureCaller and onProgressChanged may seek the texture player.
        writeTexture("1");
        
        // Like the one built in playMp4, this path ends in the info.txt name plus ".mp4".
        String path= filesDir + "/" + readRowValue() + ".mp4";	    
	    	    
	    try {
	        
	        // The previous texture player is reset and released before its reference is replaced.
	        if (mMediaPlayer != null) {
	        	 mMediaPlayer.reset();
	             mMediaPlayer.release();
	        } 
	        
	        mMediaPlayer = new MediaPlayer();	 
	        
	        mMediaPlayer.setDataSource(path);
	        mMediaPlayer.setSurface(s);
	        mMediaPlayer.prepareAsync();
                        
            mMediaPlayer.setOnPreparedListener(new PreparedSeekListener());	
	        
	        mMediaPlayer.setOnInfoListener(new InfoListener());
	        mMediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener());
	        mMediaPlayer.setOnBufferingUpdateListener(new BufferingListener());
	        
	        
	    } catch (Exception ex) {
	        ex.printStackTrace();
	    }
	}
    
    class PreparedSeekListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
        	// Uses the pos.txt number as a millisecond offset, so the value that picks the list
        	// row also picks the first frame shown, e.g. "2" seeks to 2 ms.
        	mMediaPlayer.seekTo(Integer.parseInt(readPos()));
        	 
        }
    }
    
    class InfoListener implements MediaPlayer.OnInfoListener {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Maps a few player info codes to text in mText; returning false leaves the event
            // unhandled.
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    mText.setText("started buffer");
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    mText.setText("finalize buffer");
                    break;
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    mText.setText("started render");
                    break;
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    mText.setText("timeout");
                    break;
            }
            return false;
        }
    }
    class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
        }
    }
    class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
        }
    }
    
    /**
     * Raises is_drawing only for this synchronous call, so getBitmapTexture does its work when
     * reached through here.
     */
    public void getBitmapTextureCaller(View v){
     	
     	is_drawing = true;     	
     	this.getBitmapTexture(v);     	
     	is_drawing = false;
     	
    }
    /**
     * Returns at once unless is_drawing is set; otherwise saves a cover and shows the info.txt
     * contents in a toast.
     */
    public void getBitmapTexture(View v){ 
    	if(!is_drawing) return;
    	//drawing
    	this.saveCover(v);
    	
    	Toast.makeText(getBaseContext(), readRowValue(), Toast.LENGTH_LONG).show();
    	
    }
    
    /**
     * Seeks and shows the texture view, grabs a 400x300 frame, picks a base size from the shorter
     * side, scales the longer side in proportion and saves the result as cover.png. Tracing a
     * 400x300 grab: the shorter side 300 gives base 150, both sides exceed 150, so the width
     * becomes round(150 × 400/300) = 200 and the saved image is 200x150.
     */
    public void saveCover(View v){
    	this.popupTextureCaller(surface);
    	this.preview0(mTextureView);
    	this.refreshMasker(mTextureView);
    	
    	Bitmap bitmap = mTextureView.getBitmap(400, 300);
    	float xWidth= bitmap.getWidth(); 
        float xHeight= bitmap.getHeight();
        int xImage=150;
        // Landscape frames size by height and portrait by width; a square frame, or a shorter side
        // over 1200, keeps the base of 150.
        if(xWidth >xHeight){       	
        	if(xHeight<=300){        		
        		xImage=150;
        	}
        	else if(xHeight<=600){
        		xImage=200;
        	}
        	else if(xHeight<=1200){
        		xImage=400;
        	}
       }
       if(xHeight>xWidth){
        	if(xWidth<=300){
        		xImage=150;
        	}
        	else if(xWidth<=600){
        		xImage=200;
        	}
        	else if(xWidth<=1200){
        		xImage=400;
        	}
        }
    	float fImage =100;
    	// When a side is not larger than the base, the frame is saved unscaled after a toast
    	// showing its size.
    	if(xWidth > xImage && xHeight > xImage){
    		int refWidth = (int) xImage;
     	   	int refHeight = (int) xImage;
     	   	if(xWidth>xHeight){     		   
     		   	refWidth=Math.round(refWidth * (xWidth/xHeight));     		   
     	   }
     	   else if(xHeight>xWidth){     		   
     		   refHeight=Math.round(refHeight * (xHeight/xWidth));     		   
     	   }
    	         	
      // now create a new image with specific width and height
      Bitmap resizedBitmap = scaleBitmap(bitmap, refWidth,refHeight);
      
	     bitmap = resizedBitmap;
      
    	}
    	else{
    		Toast.makeText(getBaseContext(), "stream detected# " + xWidth + " " + xHeight, Toast.LENGTH_LONG).show();	
    	}
    	
    	this.saveToInternalStorage(bitmap);
    	
    }
    
    /**
     * Stretches bm to exactly width by height with filtering; the vertical offset works out to 0
     * because bm height times ratioY equals height. A 400x300 frame to 200x150 uses ratios 0.5 and
     * 0.5.
     */
    public static Bitmap scaleBitmap(Bitmap bm, int width, int height) {
        float ratioX = width / (float) bm.getWidth();
        float ratioY = height / (float) bm.getHeight();

        Bitmap scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(scaledBitmap);
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setTranslate(0, (height - bm.getHeight() * ratioY) / 2);
        scaleMatrix.preScale(ratioX, ratioY);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bm, scaleMatrix, paint);

        return scaledBitmap;
    }
       
    /**
     * Writes the bitmap as PNG to cover.png in the files folder, replacing any earlier one; PNG is
     * lossless, so the quality value 100 has no effect.
     */
    public void saveToInternalStorage(Bitmap bitmapImage){
        String location=getApplicationContext().getFilesDir().getPath();
        
		File dir = new File(location);
	    if (!dir.exists()) 
	    	 {  dir.mkdirs(); }
	    
	    
	    String dirFile= location + File.separator;
	    String path=dirFile + "cover.png";

        File mypath=new File(path);
        
        FileOutputStream fos = null;
        try {           

            fos = new FileOutputStream(mypath);
       
       // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }    
        
    }
    
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning false tells the TextureView not to release the SurfaceTexture itself.
		return false;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	/**
	 * Fills the progress, remaining-time and position labels from mp4Player; if playing, it first
	 * pauses, stops and resets it. Progress is round(position/duration × max): 30000 of 120000 ms
	 * with max 100 gives 25.
	 */
	public void onSeekReadAT(View v){
		if(is_playing){
			mp4Player.pause();
			is_playing=false;
			mp4Player.stop();         
			mp4Player.reset(); 
		}	
		double timeRemaining;	
		long progress = Math.round( ((double)mp4Player.getCurrentPosition()/mp4Player.getDuration()) * seekbar.getMax() );
		
		TextView tv=(TextView)findViewById(R.id.tvProgress);
		tv.setText(String.valueOf(progress));
		
   		// Remaining time is split into whole minutes and leftover seconds: 90000 ms shows "1 min,
   		// 30 sec".
   		timeRemaining = mp4Player.getDuration() - mp4Player.getCurrentPosition();   		
   		TextView tvDuration=(TextView)findViewById(R.id.tvDuration);
   		tvDuration.setText(String.format("%d min, %d sec", 
				TimeUnit.MILLISECONDS.toMinutes( (long) timeRemaining),
				TimeUnit.MILLISECONDS.toSeconds( (long) timeRemaining) - 
    			TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes( (long) timeRemaining)))
	    	);
   		TextView tvMadara=(TextView)findViewById(R.id.tvMadara);
   		// tvMadara shows raw milliseconds as "position of duration".
   		tvMadara.setText(mp4Player.getCurrentPosition() + " of " + mp4Player.getDuration());
   		
   		ProgressBar pb=(ProgressBar)findViewById(R.id.progressBar);
   		pb.setProgress((int)progress);
   		
		
	}
	/**
	 * pop_standup.txt holds "2" while this screen is open, "0" after back is pressed, "3" after
	 * onDestroy.
	 */
	public static String readPopStandup() {
		String readed="";
		File file = new File(filesDir + "/pop_standup.txt");
	    if(file.exists()) {
	        try {
	        	FileReader in = new FileReader(file);
	        	  BufferedReader br = new BufferedReader(in);
	        	    String line;
	        	    while ((line = br.readLine()) != null) {   
	        	    	readed+=line;	        	    	
	        	    }
	        	    
	        	    br.close();
	        	
	        }catch (Exception e) { readed="";}
	    }
	    return readed;
	}
	
	/**
	 * When the video file exists and nothing is playing, replaces mp4Player with a player prepared
	 * synchronously whose PreviewPreparedListener seeks to position.txt without starting, so the
	 * paused frame shows; otherwise nothing changes.
	 */
	public void preview0(View v){
		String location=getApplicationContext().getFilesDir().getPath();
		File dir = new File(location);
        if (!dir.exists()) 
        	 {  dir.mkdirs(); }
        
        String path= location + "/" + readRowValue() + ".mp4";
        if(new File(path).exists()) {
        	         	
	        if(!is_playing){	        	 
	        	try {        	   
	        	
		        	// The old player is reset and released, dropping its listeners, before the new
		        	// one takes its place.
		        	if (mp4Player != null) {
		                mp4Player.reset();
		                mp4Player.release();	                
		            }
		        	mp4Player = new MediaPlayer();
		        	
		        	
		    		mp4Player.setOnCompletionListener(new CompletionListener());	    		
		    		mp4Player.setOnErrorListener(new ErrorListener());    		    		
		    		mp4Player.setOnPreparedListener(new PreviewPreparedListener());
		        	
		        	mp4Player.setDataSource(path); 
		            mp4Player.prepare();
	        	
	        	
		    	 }
	        	catch (Exception e) { 
	        			e.printStackTrace();
	        	}
	        }
		}
		
		
	}
	
	/**
	 * Ignored while playing; otherwise sets the bar range to 100 and the progress to 0 and fills
	 * the time labels from mp4Player's current position.
	 */
	public void onSeekReadReset(View v){
		if(is_playing)return;
		
		int position = 0;
		progressMax = 100;		
		seekbar.setMax((int) progressMax);
		long progress = Math.round( position );
		
		TextView tv=(TextView)findViewById(R.id.tvProgress);
		tv.setText(String.valueOf(progress));
		
    	double timeRemaining = mp4Player.getDuration() - mp4Player.getCurrentPosition();
	    	
   		TextView tvDuration=(TextView)findViewById(R.id.tvDuration);
   		tvDuration.setText(String.format("%d min, %d sec", 
				TimeUnit.MILLISECONDS.toMinutes( (long) timeRemaining),
				TimeUnit.MILLISECONDS.toSeconds( (long) timeRemaining) - 
    			TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes( (long) timeRemaining)))
	    	);
   		TextView tvMadara=(TextView)findViewById(R.id.tvMadara);
   		tvMadara.setText(mp4Player.getCurrentPosition() + " of " + mp4Player.getDuration());
   		
   		ProgressBar pb=(ProgressBar)findViewById(R.id.progressBar);
   		pb.setProgress((int)progress);
	}
	
	
	/**
	 * Copies the view's drawing cache into a new bitmap and writes it as JPEG at quality 50 to a
	 * fixed file in a folder under external storage, replacing any earlier one; returns that file,
	 * or null when writing fails.
	 */
	protected static File screenshot2(View view, String key) 
	 {
		File imageFile = null;
		String imagePathName = null,timeStamp = null;
		timeStamp = DateFormat.format("yyyy-MM-dd_hh:mm:ss", new Date()).toString();

		try {
			String directoryName = Environment.getExternalStorageDirectory() + "/Kestrel";
			File file = new File(directoryName);
			// mkdir creates only the last folder level.
			if (!file.exists())
				file.mkdir();
			imagePathName = directoryName + "/ok.jpeg";
			view.setDrawingCacheEnabled(true);
			// The cache is copied before caching is turned off, since turning it off can drop the
			// cached bitmap.
			Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
			view.setDrawingCacheEnabled(false);
			imageFile = new File(imagePathName);
			FileOutputStream outputStream = new FileOutputStream(imageFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
			outputStream.flush();
			outputStream.close();
			return imageFile;
		} catch (FileNotFoundException io) {
			io.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same capture as screenshot2, but written to filesDir as key + ".jpeg", making folders as
	 * needed.
	 */
	protected static File screenshot(View view, String key) 
	 {
		File imageFile = null;
		String imagePathName = null;
		String timeStamp = DateFormat.format("yyyy-MM-dd_hh:mm:ss", new Date()).toString();

		try {
			
			String directoryName = filesDir;
			File file = new File(directoryName);
			if (!file.exists())
				file.mkdirs();
			imagePathName = directoryName + "/" + key + ".jpeg";
			view.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
			view.setDrawingCacheEnabled(false);
			imageFile = new File(imagePathName);
			FileOutputStream outputStream = new FileOutputStream(imageFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
			outputStream.flush();
			outputStream.close();
			return imageFile;
		} catch (FileNotFoundException io) {
			io.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return null;
	}
	/**
	 * Captures rlMasker through screenshot2, which names its file without the key.
	 */
	public void simulateScreenshot(){
		String key="result";
				
		SurfaceView v=(SurfaceView) findViewById(R.id.surfaceView);
		RelativeLayout rlBuffer = (RelativeLayout) findViewById(R.id.rlBuffer);
		LinearLayout llContainer =(LinearLayout) findViewById(R.id.container);
		RelativeLayout rlMasker =(RelativeLayout) findViewById(R.id.rlMasker);
		
		screenshot2(rlMasker,key);
		
	}
	/**
	 * Back: "2" in pop_standup.txt turns "0", then playback is reset if playing, otherwise the
	 * activity finishes. D-pad up and down show the texture popup, right and left step 1000 ms
	 * forward or back while playing, and enter or center toggles pause and play.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		
	    case KeyEvent.KEYCODE_BACK:
	    case KeyEvent.KEYCODE_SOFT_RIGHT:
	    	if(readPopStandup().equals("2") ){
	    		writePopStandup("0");
	    	}
	    	
        	if(is_playing){
        		this.resetFromPlay(surface);
        	}	        	
        	else{ 
    			finish();	
        	}
	        // Back returns false without calling super.onKeyDown.
	        return false;
	      
	    case KeyEvent.KEYCODE_DPAD_UP:    	
	    	this.popupTextureCaller(surface);
	        return true;      
	    case KeyEvent.KEYCODE_DPAD_DOWN:
	    	this.popupTextureCaller(surface);    	
	    	
	        return true; 
	    case KeyEvent.KEYCODE_DPAD_RIGHT:
	    	this.forwardFromPlay(surface);
	    	return true;
	    case KeyEvent.KEYCODE_DPAD_LEFT:
	    	this.rewindFromPlay(surface);
	    	return true;
	    case KeyEvent.KEYCODE_ENTER:
	    case KeyEvent.KEYCODE_DPAD_CENTER:    	
	        
	    
	    	if(is_playing){
	    		this.pausedFromPlay(surface);
	    	}	        	
        	else{ 	        		
        		this.playMp4Caller(surface);
        	}
	        return true; 
		default:
		    return super.onKeyDown(keyCode, event);
		}

	    
	}
	
	/**
	 * Same delete-and-rewrite pattern as writeIterate, for pop_standup.txt.
	 */
	public void writePopStandup(String text)
	{	
		String location=getApplicationContext().getFilesDir().getPath();
		File dir = new File(location);
	    if (!dir.exists()) 
	    	 {  dir.mkdirs(); }	
	    String dirFile= location + File.separator;
	    String path=dirFile + "pop_standup.txt";
	    try {		
            File file = new File(path);
            if (file.exists()) { file.delete();}            
            file.createNewFile();
            FileWriter fw = new FileWriter(file,true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(text);            
            bw.close();	        
        } catch (IOException e) { }  
	    	 
	}
	
    /**
     * Zeroes the saved position if playing, stops both handler loops, releases both players and
     * marks pop_standup.txt "3".
     */
    @Override
    public void onDestroy() {
    	 super.onDestroy();
    	 
    	 this.resetFromPlay(surface);
    	 // Both loops must be removed, or their runnables would keep posting and touch released
    	 // players and views after destroy.
    	 durationHandler.removeCallbacks(updateSeekBarTime);
    	 timerHandler.removeCallbacksAndMessages(null);
    	 if (mp4Player != null) {
             mp4Player.reset();
             mp4Player.release();
         }
   	   
    	   if (mMediaPlayer != null) {
	                mMediaPlayer.reset();
	                mMediaPlayer.release();
    	   }
    	   this.writePopStandup("3");
    }
    
    /**
     * Marks instance.txt "1" so surfaceChanged knows a state save happened; during playback it
     * also writes ready.txt "1" and pauses, which stores the position for the resume.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {    
    	super.onSaveInstanceState(outState);   
        TextView tvCounter = (TextView) findViewById(R.id.tvCounter); tvCounter.setText("0");    	
    	writeInstance("1"); 
    	
    	if(is_playing){
    		writeReady("1"); 
    		this.pausedFromPlay(surface);
    	}
        
    }
    
    /**
     * Marks instance.txt "x", redraws the masker and, if a resume was pending, clears the flag and
     * calls playMp4 then pausedFromPlay, and finally finishes the activity.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    	
    	super.onRestoreInstanceState(savedInstanceState);
    	
        Toast.makeText(getApplicationContext(), "restore instance(wi 0).", Toast.LENGTH_SHORT).show();
        Toast.makeText(getApplicationContext(), "restore booting()", Toast.LENGTH_SHORT).show();
        writeInstance("x");
        
        
        surface = (SurfaceView) findViewById(R.id.surfaceView);  
    	this.refreshMasker(surface);
    	
    	if(readReady().equals("1")){
    		 
    		writeReady("0");
    		this.playMp4(surface);
    		// is_playing is set only in onSeekComplete, which runs later, so at this point
    		// pausedFromPlay only hides the seek bar.
    		this.pausedFromPlay(mTextureView);
            
    	}
    	
        // The activity finishes at the end of every restore.
        finish(); 
        
    }
    
    @Override
    public void surfaceChanged (SurfaceHolder holder, int format, int width, int height) {    
    	    	// Reattaches an existing player to the holder whenever the surface changes.
    	    	if (mp4Player != null) { mp4Player.setDisplay(sHolder); }
		
    	// Runs once per saved state: instance.txt "1" becomes "y", the preview is rebuilt, and if
    	// ready.txt is "1" it is cleared and playback restarts 120 ms later from position.txt.
    	if(readInstance().equals("1")){
    		
        	writeInstance("y"); 
    		this.preview0(surface);
    			
    	    	this.refreshMasker(surface);   
    	    	
        	if(readReady().equals("1")){
        	
        		writeReady("0");
	    		new Handler().postDelayed(new    Runnable() 
	   			{ 
				  @Override 
				  public void run () 
				  { 
					  
					playMp4(surface);
				    
				  } 
	   		    },  120 ); 
	    		
	    		}
    		    	
    	}
      
    }
    
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    	// Points an existing player at the newly created surface; a player made later gets it
    	// through setDisplay in surfaceChanged.
    	if (mp4Player != null) { mp4Player.setSurface(sHolder.getSurface()); }
        
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
    
    /**
     * Set as listener only on players built by playMp4; it starts playback only when mp4.txt is
     * "1", then clears the flag so later seeks on this player do not start it again, and marks
     * is_playing.
     */
    @Override
    public void onSeekComplete(MediaPlayer play) {
    	if(readMp4().equals("1")){    
        	
        	mp4Player.start();
        	writeMp4("0"); 
        	            
            surface = (SurfaceView) findViewById(R.id.surfaceView);     
            this.refreshMasker(surface);          
           
            is_playing= true;   
        	            
        }
    	
    }
    
    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
    }
    
    /**
     * Looks the activity class up by name at run time; a ClassNotFoundException is rethrown as
     * NoClassDefFoundError, an unchecked Error the caller does not catch.
     */
    public void showVideoPlayer(View v){
    	Class cls = null;
    			try {      cls = Class.forName("com.jaltaren.pikachu.videoStartup");
    	
    			
    		} catch (ClassNotFoundException e) { 
    			String text = e.getMessage();
    			NoClassDefFoundError cnf = new NoClassDefFoundError(text);
    			throw cnf;
    		}
    	
    		Intent go = new Intent(mp4Player.this, cls);
    		startActivity(go);
    }
    
    /**
     * Same class lookup and launch as showVideoPlayer, for another screen.
     */
    public void showFM(View v){
    	Class cls = null;
    			try {      cls = Class.forName("com.jaltaren.pikachu.ul.mPublish");
    	
    		} catch (ClassNotFoundException e) { 
    			String text = e.getMessage();
    			NoClassDefFoundError cnf = new NoClassDefFoundError(text);
    			throw cnf;
    		}
    	
    		Intent go = new Intent(mp4Player.this, cls);
    		startActivity(go);
    }
    /**
     * Same lookup and launch as showVideoPlayer.
     */
    public void loadMovie(View v){
    	Class cls = null;
    			try {
    	
    			cls = Class.forName("com.jaltaren.pikachu.videoStartup");
    		} catch (ClassNotFoundException e) { 
    			String text = e.getMessage();
    			NoClassDefFoundError cnf = new NoClassDefFoundError(text);
    			throw cnf;
    		}
    	
    		Intent go = new Intent(mp4Player.this, cls);
    		startActivity(go);
    }
    
    /**
     * info.txt holds the base name of the video; playMp4, preview0, the texture player and the
     * picker copy all append ".mp4" to it inside the files folder, and an empty name gives a file
     * named ".mp4".
     */
    public static String readRowValue() {
		String readed="";
		File file = new File(filesDir + "/info.txt");
	    if(file.exists()) {
	        try {
	        	FileReader in = new FileReader(file);
	        	  BufferedReader br = new BufferedReader(in);

	        	    String line;

	        	    while ((line = br.readLine()) != null) {   
	        	    	readed+=line;
	        	    	
	        	    }
	        	    
	        	    br.close();
	        	
	        }catch (Exception e) { readed="";}
	    }
	    return readed;
	}
    
    
    /**
     * If the video file is missing, opens the video screen instead; if nothing is playing,
     * rebuilds mp4Player and prepares it synchronously, and playback then starts through
     * PlayPreparedListener and onSeekComplete at the position.txt offset. While playing it does
     * nothing.
     */
    public void playMp4(View v){
    	String location=getApplicationContext().getFilesDir().getPath();
		File dir = new File(location);
        if (!dir.exists()) 
        	 {  dir.mkdirs(); }
        
        String path=location + "/" + readRowValue() + ".mp4";
        
        File filemp4 = new File(path);
	    if (! filemp4.exists()) {
	    	surface = (SurfaceView) findViewById(R.id.surfaceView);
	    	this.showVideoPlayer(surface);
	        return;
	    }
	    
        if(!is_playing){        	
               	
	    	try {        	   
	    	
	        	if (mp4Player != null) {
	        		mp4Player.stop();
	                mp4Player.reset();
	                mp4Player.release();
	            }
	        	mp4Player = new MediaPlayer();
	        	
	        	
	    		// These listeners give playback its end and error handling: on completion the
	    		// player resets to position 0 and shows a paused preview.
	    		mp4Player.setOnCompletionListener(new LoopCompletionListener());	    		
	    		mp4Player.setOnErrorListener(new ResetErrorListener());    		
	    		// Makes this activity's onSeekComplete the step that actually calls start().
	    		mp4Player.setOnSeekCompleteListener(this);	    		
	    		mp4Player.setOnPreparedListener(new PlayPreparedListener());
	        	
	        	mp4Player.setDataSource(path); 
	            mp4Player.prepare();
	        	
	        	
		    	 }
	    	catch (Exception e) { 
	    			e.printStackTrace();
	    	}
        }
    	
      }
    
  /**
   * Always hides the seek bar; while playing, saves the current millisecond position, stops and
   * resets the player and rebuilds a paused preview there, so a later playMp4 resumes from the
   * same point.
   */
  public void pausedFromPlay(View v){ 	
	  SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
	  seekBar.setVisibility(ProgressBar.INVISIBLE);	  
		
   	  if(is_playing){      	   
        mp4Player.pause();
        int iNewPos = mp4Player.getCurrentPosition();
        writePosition(String.valueOf(iNewPos));
        mp4Player.stop();
        mp4Player.reset();
        is_playing=false;
        this.preview0(mTextureView);
                          
   	  }
      
  }
  
  /**
   * Writes position 0 so the next playMp4 starts from the beginning; it does not rebuild a preview
   * player.
   */
  public void resetFromPlay(View v){ 	
   	  
   	  if(is_playing){      	   
        writePosition("0");
        mp4Player.stop();
        mp4Player.reset();
        is_playing=false;
        
   	  }
      
  }
  
  /**
   * Only while playing and at least 1000 ms in: stops the player, saves the position 1000 ms
   * earlier, updates the progress to that point, resets the counter and plays again from there. At
   * 5400 ms of 60000 it resumes at 4400 with progress round(4400/60000 × 100) = 7.
   */
  public void rewindFromPlay(View v){
	  if(is_playing){ 
      	  long progress ;         	    	  
      	  if((mp4Player.getCurrentPosition() - 1000) >= 0){
          	  mp4Player.pause();       	 
            
          	  // Despite its name, this holds the full duration, the divisor for the progress
          	  // percentage.
          	  double timeRemaining = mp4Player.getDuration();     		    
          	  double dPos = mp4Player.getCurrentPosition();
         		
          	  mp4Player.stop();
              mp4Player.reset(); 
              is_playing=false;
              int nPos = (int) dPos -1000;
              if(nPos >= 0){ writePosition(String.valueOf(nPos)); } else { writePosition(String.valueOf(0)); }
              
              
              progress = Math.round(( (Integer.parseInt(readPosition())) / timeRemaining) * seekbar.getMax());            
              TextView tv=(TextView)findViewById(R.id.tvProgress);
          	  tv.setText(String.valueOf(progress));
          	  ProgressBar pb=(ProgressBar)findViewById(R.id.progressBar);
          	  pb.setProgress((int)progress);
          	  resetCounter(tv);
          	  
              this.playMp4(seekbar);
          }	     	  
      }	     
      
  }
  
  /**
   * Only while at least 1000 ms remain: stops the player, saves a later position capped at the
   * duration, updates the progress and plays again from there. With fc.txt at 3 and the position
   * at 10000 ms the jump is to 13000, or to 12000 if the video is 12000 ms long.
   */
  public void forwardFromPlay(View v){
	  if(is_playing){
		  long progress ;
		  if((mp4Player.getCurrentPosition() + 1000)<= mp4Player.getDuration()){
			  mp4Player.pause();          
          
          	  double timeElapse1 = mp4Player.getDuration();     		    
          	  double dElapse1 = mp4Player.getCurrentPosition(); 
          	  int nDuration = mp4Player.getDuration();
	    	
          	  mp4Player.stop();
              mp4Player.reset(); 
                
              is_playing=false;
              // With no pending count, the position steps 1000 ms ahead.
              int nPos = (int) dElapse1 +1000;
	          // fc.txt counts the forward presses stored by writeForwardCount_incCaller; each
	          // counts as one 1000 ms step.
	          if(Integer.parseInt(readForwardCount()) > 0) {
	        	  nPos =(int) dElapse1 +1000* (Integer.parseInt(readForwardCount()));
	          }
	          
              if(nPos > nDuration){
            	  writePosition(String.valueOf(nDuration)); 
              }
              else { writePosition(String.valueOf(nPos)); }
              
              progress = Math.round(( (Integer.parseInt(readPosition()))/ timeElapse1) * seekbar.getMax());
              
              TextView tv=(TextView)findViewById(R.id.tvProgress);
              tv.setText(String.valueOf(progress));
          	  ProgressBar pb=(ProgressBar)findViewById(R.id.progressBar);
          	  pb.setProgress((int)progress);
          	  this.playMp4(seekbar);
		  }
      }  
  }
  
  /**
   * Like playMp4 but for a fixed file name in the files folder: the player is prepared
   * synchronously and PrintPreparedListener seeks it to the percentage shown in tvProgress; with
   * no seek-complete listener set, it is not started.
   */
  public void printMp4(View v){
	  String location=getApplicationContext().getFilesDir().getPath();
	  	File dir = new File(location);
        if (!dir.exists()) 
        	 {  dir.mkdirs(); }
        
        String path=location + "/Movieku.mp4";
        
        File filemp4 = new File(path);
	    if (! filemp4.exists()) {
	    	surface = (SurfaceView) findViewById(R.id.surfaceView);
	    	this.showVideoPlayer(surface);
	        return;
	    }
	    
        if(!is_playing){        	
               	
	    	try {        	   
	    		if (mp4Player != null) {	               
		            mp4Player.reset();
		            mp4Player.release();
		        }
		        mp4Player = new MediaPlayer();	
	        	
	        	if(mp4Player == null) {  mp4Player = new MediaPlayer();}
	        	
	        
	    		mp4Player.setOnCompletionListener(new PreviewCompletionListener());	    		
	    		mp4Player.setOnErrorListener(new PreviewErrorListener());    		
	    		mp4Player.setOnPreparedListener(new PrintPreparedListener());
	        	
	        	mp4Player.setDataSource(path); 
	            mp4Player.prepare();
	        	
	        	
		    	 }
	    	catch (Exception e) { 
	    			e.printStackTrace();
	    	}
        }
	  
  }
  
  /**
   * Only shows a toast and refetches the SurfaceView.
   */
  class PreviewCompletionListener implements MediaPlayer.OnCompletionListener{	  
		@Override
		public void onCompletion(MediaPlayer player) {
			Toast.makeText(getApplicationContext(), "on completion(): preview.", Toast.LENGTH_SHORT).show();
			surface = (SurfaceView) findViewById(R.id.surfaceView);
			
		}    
	}
  /**
   * Resets the failed player; returning false makes MediaPlayer call its OnCompletionListener
   * next.
   */
  class PreviewErrorListener implements MediaPlayer.OnErrorListener{	  
		@Override
		public boolean onError(MediaPlayer player,int what, int extra) {
			mp4Player.reset();
			Toast.makeText(getApplicationContext(), "previewMp4: something went wrong though.", Toast.LENGTH_SHORT).show();
			return false;
		}    
	}
  /**
   * Converts the percent in tvProgress into milliseconds, saves it to position.txt and seeks there
   * with mp4.txt at "0": 40 of a 90000 ms video gives 36000.
   */
  class PrintPreparedListener implements MediaPlayer.OnPreparedListener{		
		@Override
		public void onPrepared(MediaPlayer mp) {
			TextView tv=(TextView)findViewById(R.id.tvProgress);
			int iCurrent = Integer.parseInt(tv.getText().toString());
			int iNewPos = (int)((iCurrent * mp4Player.getDuration())/100);
			 
			 
			writePosition(String.valueOf(iNewPos));
			writeMp4("0");
			mp4Player.seekTo(Integer.parseInt(readPosition()) );
		}  
	}
  
  /**
   * The flag must be "1" before the seek is issued, because onSeekComplete reads it to decide
   * whether to start; the counter is then reset so the status shows "On" again.
   */
  class PlayPreparedListener implements MediaPlayer.OnPreparedListener	{
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			SeekBar sb = (SeekBar) findViewById(R.id.seekBar);
			sb.setVisibility(ProgressBar.INVISIBLE);
			writeMp4("1");
			mp4Player.seekTo(Integer.parseInt(readPosition()) );
			resetCounter(sb);
		}  
	}  
  /**
   * Resets the failed player; returning false leads MediaPlayer on to LoopCompletionListener.
   */
  class ResetErrorListener implements MediaPlayer.OnErrorListener{
		@Override
		public boolean onError(MediaPlayer player,int what, int extra) {
			mp4Player.reset();
			return false;
		}    
	}
  /**
   * Clears the start flag, zeroes position.txt and stops the player through resetFromPlay, then
   * shows a paused preview at the start; playback is not restarted.
   */
  class LoopCompletionListener implements MediaPlayer.OnCompletionListener{
		@Override
		public void onCompletion(MediaPlayer player) {
			writeMp4("0");			
			resetFromPlay(surface);
			preview0(surface);    
			
		}    
	}
  /**
   * Seeks the preview player to position.txt and refreshes the labels; this player has no
   * seek-complete listener, so it stays paused.
   */
  class PreviewPreparedListener implements MediaPlayer.OnPreparedListener	{
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			mp4Player.seekTo(Integer.parseInt(readPosition()) );
			surface = (SurfaceView) findViewById(R.id.surfaceView);
			onSeekReadAT(surface);
		}  
	}  
  /**
   * Stops and resets the failed player; returning false makes MediaPlayer call CompletionListener
   * next.
   */
  class ErrorListener implements MediaPlayer.OnErrorListener{
		@Override
		public boolean onError(MediaPlayer player,int what, int extra) {
			mp4Player.stop();
			mp4Player.reset();
			return false;
		}    
	}	
  /**
   * Marks playback stopped, zeroes position.txt and calls playMp4 200 ms later, which starts from
   * the beginning.
   */
  class CompletionListener implements MediaPlayer.OnCompletionListener{ 
		@Override
		public void onCompletion(MediaPlayer player) {
			
			is_playing = false;
        	writePosition("0");
        	
        	new Handler().postDelayed(new    Runnable() 
   			{ 
			  @Override 
			  public void run () 
			  { 
				  playMp4(surface);
			  } 
   		    },  200 ); 
			
		}    
	}
  
  /**
   * Hides then shows the surface and its masker; the end state is both visible.
   */
  public void refreshMasker(View v){		
		surface = (SurfaceView) findViewById(R.id.surfaceView);
		surface.setVisibility(SurfaceView.INVISIBLE);
		  
		
		RelativeLayout masker=(RelativeLayout) findViewById(R.id.rlMasker);
		masker.setVisibility(RelativeLayout.INVISIBLE);
		
		masker.setVisibility(RelativeLayout.VISIBLE);
		
		  
		surface.setVisibility(SurfaceView.VISIBLE);
		
	}
  /**
   * Same visibility steps as refreshMasker.
   */
  public void refreshMaskerR(View v){		
		surface = (SurfaceView) findViewById(R.id.surfaceView);
		surface.setVisibility(SurfaceView.INVISIBLE);
		 
		
		RelativeLayout masker=(RelativeLayout) findViewById(R.id.rlMasker);
		masker.setVisibility(RelativeLayout.INVISIBLE);
		
		masker.setVisibility(RelativeLayout.VISIBLE);
		
		   
		surface = (SurfaceView) findViewById(R.id.surfaceView);
		surface.setVisibility(SurfaceView.VISIBLE);		
		
	}
  
  /**
   * pos.txt holds the selected capture row index, also used by the texture player as a millisecond
   * offset.
   */
  public static String readPos() {
		String readed="";
		File file = new File(filesDir + "/pos.txt");
	    if(file.exists()) {
	        try {
	        	FileReader in = new FileReader(file);
	        	  BufferedReader br = new BufferedReader(in);
	        	    String line;
	        	    while ((line = br.readLine()) != null) {   
	        	    	readed+=line;	        	    	
	        	    }
	        	    
	        	    br.close();
	        	
	        }catch (Exception e) { readed="";}
	    }
	    return readed;
	}
  /**
   * Adds one to pos.txt; throws NumberFormatException if it does not hold an integer.
   */
  public void writePos_inc()
	{	
	String location=getApplicationContext().getFilesDir().getPath();
	File dir = new File(location);
    if (!dir.exists()) 
    	 {  dir.mkdirs(); }	
    String dirFile= location + File.separator;
    String path=dirFile + "pos.txt";
    try {		
        File file = new File(path);
        String text = String.valueOf(Integer.parseInt(readPos()) + 1) ;
        if (file.exists()) { file.delete();}            
        file.createNewFile();
        FileWriter fw = new FileWriter(file,true);
        BufferedWriter bw = new BufferedWriter(fw);
        bw.write(text);            
        bw.close();	        
    } catch (IOException e) { }  
    	 
	}  
	/**
	 * Same delete-and-rewrite pattern as writeIterate, for pos.txt.
	 */
	public void writePos(String text)
	{	
		String location=getApplicationContext().getFilesDir().getPath();
		File dir = new File(location);
	    if (!dir.exists()) 
	    	 {  dir.mkdirs(); }	
	    String dirFile= location + File.separator;
	    String path=dirFile + "pos.txt";
	    try {		
            File file = new File(path);
            if (file.exists()) { file.delete();}            
            file.createNewFile();
            FileWriter fw = new FileWriter(file,true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(text);            
            bw.close();	        
        } catch (IOException e) { }  
	    	 
	}  
	
	/**
	 * heat_count.txt goes up by one per seek-bar drag event and down by one per timer tick: to 0
	 * while playing, but not below 1 while paused.
	 */
	public static String readHeatCount() {
		String readed="";
		File file = new File(filesDir + "/heat_count.txt");
	    if(file.exists()) {
	        try {
	        	FileReader in = new FileReader(file);
	        	  BufferedReader br = new BufferedReader(in);
	        	    String line;
	        	    while ((line = br.readLine()) != null) {   
	        	    	readed+=line;	        	    	
	        	    }
	        	    
	        	    br.close();
	        	
	        }catch (Exception e) { readed="";}
	    }
	    return readed;
	}
    /**
     * Adds one to heat_count.txt, read before the file is deleted.
     */
    public void writeHeatCount_inc()
	{	
		String location=getApplicationContext().getFilesDir().getPath();
		File dir = new File(location);
	    if (!dir.exists()) 
	    	 {  dir.mkdirs(); }	
	    String dirFile= location + File.separator;
	    String path=dirFile + "heat_count.txt";
	    try {		
            File file = new File(path);
            String text = String.valueOf(Integer.parseInt(readHeatCount()) + 1) ;
            if (file.exists()) { file.delete();}            
            file.createNewFile();
            FileWriter fw = new FileWriter(file,true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(text);            
            bw.close();	        
        } catch (IOException e) { }  
	    	 
	}  
    /**
     * Subtracts one from heat_count.txt; the timer decides when this may run.
     */
    public void writeHeatCount_dec()
	{	
		String location=getApplicationContext().getFilesDir().getPath();
		File dir = new File(location);
	    if (!dir.exists()) 
	    	 {  dir.mkdirs(); }	
	    String dirFile= location + File.separator;
	    String path=dirFile + "heat_count.txt";
	    try {		
            File file = new File(path);
            String text = String.valueOf(Integer.parseInt(readHeatCount()) - 1) ;
            if (file.exists()) { file.delete();}            
            file.createNewFile();
            FileWriter fw = new FileWriter(file,true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(text);            
            bw.close();	        
        } catch (IOException e) { }  
	    	 
	}
    
	/**
	 * Same delete-and-rewrite pattern as writeIterate, for heat_count.txt.
	 */
	public void writeHeatCount(String text)
	{	
		String location=getApplicationContext().getFilesDir().getPath();
		File dir = new File(location);
	    if (!dir.exists()) 
	    	 {  dir.mkdirs(); }	
	    String dirFile= location + File.separator;
	    String path=dirFile + "heat_count.txt";
	    try {		
            File file = new File(path);
            if (file.exists()) { file.delete();}            
            file.createNewFile();
            FileWriter fw = new FileWriter(file,true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(text);            
            bw.close();	        
        } catch (IOException e) { }  
	    	 
	} 
	/**
	 * counter.txt is the tick count the timer bumps every 50 ms; resetCounter zeroes it,
	 * dataCapture2Mahasiswa sets it to the row count.
	 */
	public static String readCounter() {
		String readed="";
		File file = new File(filesDir + "/counter.txt");
	    if(file.exists()) {
	        try {
	        	FileReader in = new FileReader(file);
	        	  BufferedReader br = new BufferedReader(in);
	        	    String line;
	        	    while ((line = br.readLine()) != null) {   
	        	    	readed+=line;	        	    	
	        	    }
	        	    
	        	    br.close();
	        	
	        }catch (Exception e) { readed="";}
	    }
	    return readed;
	}
	/**
	 * Same delete-and-rewrite pattern as writeIterate, for counter.txt.
	 */
	public void writeCounter(String text)
	{	
		String location=getApplicationContext().getFilesDir().getPath();
		File dir = new File(location);
	    if (!dir.exists()) 
	    	 {  dir.mkdirs(); }	
	    String dirFile= location + File.separator;
	    String path=dirFile + "counter.txt";
	    try {		
            File file = new File(path);
            if (file.exists()) { file.delete();}            
            file.createNewFile();
            FileWriter fw = new FileWriter(file,true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(text);            
            bw.close();	        
        } catch (IOException e) { }  
	    	 
	}  
	/**
	 * ready.txt is "1" when state was saved mid-playback and a resume is pending, "0" otherwise.
	 */
	public static String readReady() {
		String readed="";
		File file = new File(filesDir + "/ready.txt");
	    if(file.exists()) {
	        try {
	        	FileReader in = new FileReader(file);
	        	  BufferedReader br = new BufferedReader(in);

	        	    String line;

	        	    while ((line = br.readLine()) != null) {   
	        	    	readed+=line;
	        	    	
	        	    }
	        	    
	        	    br.close();
	        	
	        }catch (Exception e) { readed="";}
	    }
	    return readed;
	}
	/**
	 * Same delete-and-rewrite pattern as writeIterate, for ready.txt.
	 */
	public void writeReady(String text)
	{	
		String location=getApplicationContext().getFilesDir().getPath();
		File dir = new File(location);
	    if (!dir.exists()) 
	    	 {  dir.mkdirs(); }	
	    String dirFile= location + File.separator;
	    String path=dirFile + "ready.txt";
	    try {		
            File file = new File(path);
            if (file.exists()) { file.delete();}            
            file.createNewFile();
            FileWriter fw = new FileWriter(file,true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(text);            
            bw.close();	        
        } catch (IOException e) { }  
	    	 
	}   
	
	/**
	 * instance.txt is "0" at start, "1" after onSaveInstanceState, "y" once surfaceChanged has
	 * handled it and "x" after a restore.
	 */
	public static String readInstance() {
		String readed="";
		File file = new File(filesDir + "/instance.txt");
	    if(file.exists()) {
	        try {
	        	FileReader in = new FileReader(file);
	        	  BufferedReader br = new BufferedReader(in);
	        	    String line;
	        	    while ((line = br.readLine()) != null) {   
	        	    	readed+=line;	        	    	
	        	    }
	        	    
	        	    br.close();
	        	
	        }catch (Exception e) { readed="";}
	    }
	    return readed;
	}
	/**
	 * Same delete-and-rewrite pattern as writeIterate, for instance.txt.
	 */
	public void writeInstance(String text)
	{	
		String location=getApplicationContext().getFilesDir().getPath();
		File dir = new File(location);
	    if (!dir.exists()) 
	    	 {  dir.mkdirs(); }	
	    String dirFile= location + File.separator;
	    String path=dirFile + "instance.txt";
	    try {		
            File file = new File(path);
            if (file.exists()) { file.delete();}            
            file.createNewFile();
            FileWriter fw = new FileWriter(file,true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(text);            
            bw.close();	        
        } catch (IOException e) { }  
	    	 
	}   
	/**
	 * position.txt holds the playback position in milliseconds that playMp4, preview0 and
	 * popupTextureCaller seek to.
	 */
	public static String readPosition() {
		String readed="";
		File file = new File(filesDir + "/position.txt");
	    if(file.exists()) {
	        try {
	        	FileReader in = new FileReader(file);
	        	  BufferedReader br = new BufferedReader(in);
	        	    String line;
	        	    while ((line = br.readLine()) != null) {   
	        	    	readed+=line;
	        	    }
	        	    br.close();
	        	
	        }catch (Exception e) { readed="";}
	    }
	    return readed;
	}
	/**
	 * Same delete-and-rewrite pattern as writeIterate, for position.txt.
	 */
	public void writePosition(String text)
	{	
		String location=getApplicationContext().getFilesDir().getPath();
		File dir = new File(location);
	    if (!dir.exists()) 
	    	 {  dir.mkdirs(); }	
	    String dirFile= location + File.separator;
	    String path=dirFile + "position.txt";
	    try {		
            File file = new File(path);
            if (file.exists()) { file.delete();}            
            file.createNewFile();
            FileWriter fw = new FileWriter(file,true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(text);            
            bw.close();	        
        } catch (IOException e) { }  
	    	 
	}   
	/**
	 * texture.txt is "1" once the texture player has been built, "0" as seeded.
	 */
	public static String readTexture() {
		String readed="";
		File file = new File(filesDir + "/texture.txt");
	    if(file.exists()) {
	        try {
	        	FileReader in = new FileReader(file);
	        	  BufferedReader br = new BufferedReader(in);
	        	    String line;
	        	    while ((line = br.readLine()) != null) {   
	        	    	readed+=line;
	        	    }
	        	    br.close();
	        	
	        }catch (Exception e) { readed="";}
	    }
	    return readed;
	}
	/**
	 * Same delete-and-rewrite pattern as writeIterate, for texture.txt.
	 */
	public void writeTexture(String text)
	{	
		String location=getApplicationContext().getFilesDir().getPath();
		File dir = new File(location);
	    if (!dir.exists()) 
	    	 {  dir.mkdirs(); }	
	    String dirFile= location + File.separator;
	    String path=dirFile + "texture.txt";
	    try {		
            File file = new File(path);
            if (file.exists()) { file.delete();}            
            file.createNewFile();
            FileWriter fw = new FileWriter(file,true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(text);            
            bw.close();	        
        } catch (IOException e) { }  
	    	 
	}
	
	/**
	 * Same delete-and-rewrite pattern as writeIterate, for fc.txt, the pending forward count.
	 */
	public void writeForwardCount(String text)
	{	
		String location=getApplicationContext().getFilesDir().getPath();
		File dir = new File(location);
	    if (!dir.exists()) 
	    	 {  dir.mkdirs(); }	
	    String dirFile= location + File.separator;
	    String path=dirFile + "fc.txt";
	    try {		
            File file = new File(path);
            if (file.exists()) { file.delete();}            
            file.createNewFile();
            FileWriter fw = new FileWriter(file,true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(text);            
            bw.close();	        
        } catch (IOException e) { }  
	    	 
	}
	/**
	 * Adds one to fc.txt, read before the file is deleted.
	 */
	public void writeForwardCount_inc()
	{	
		String location=getApplicationContext().getFilesDir().getPath();
		File dir = new File(location);
	    if (!dir.exists()) 
	    	 {  dir.mkdirs(); }	
	    String dirFile= location + File.separator;
	    String path=dirFile + "fc.txt";
	    try {		
            File file = new File(path);
            String text = String.valueOf(Integer.parseInt(readForwardCount()) + 1) ;
            if (file.exists()) { file.delete();}            
            file.createNewFile();
            FileWriter fw = new FileWriter(file,true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(text);            
            bw.close();	        
        } catch (IOException e) { }  
	    	 
	}
	
	/**
	 * Each press adds one step and zeroes the counter, so the timer's forward jump happens about
	 * 30 ticks (1.5 s) after the last press; three quick presses give one jump of 3000 ms.
	 */
	public void writeForwardCount_incCaller(View v){
		
		this.writeForwardCount_inc();
		
		this.resetCounter(v);
	}
	
	/**
	 * Subtracts one from fc.txt.
	 */
	public void writeForwardCount_dec()
	{	
		String location=getApplicationContext().getFilesDir().getPath();
		File dir = new File(location);
	    if (!dir.exists()) 
	    	 {  dir.mkdirs(); }	
	    String dirFile= location + File.separator;
	    String path=dirFile + "fc.txt";
	    try {		
            File file = new File(path);
            String text = String.valueOf(Integer.parseInt(readForwardCount()) - 1) ;
            if (file.exists()) { file.delete();}            
            file.createNewFile();
            FileWriter fw = new FileWriter(file,true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(text);            
            bw.close();	        
        } catch (IOException e) { }  
	    	 
	}
	
	
	/**
	 * Pending forward steps; the timer applies them and writes "0".
	 */
	public static String readForwardCount() {
		String readed="";
		File file = new File(filesDir + "/fc.txt");
	    if(file.exists()) {
	        try {
	        	FileReader in = new FileReader(file);
	        	  BufferedReader br = new BufferedReader(in);
	        	    String line;
	        	    while ((line = br.readLine()) != null) {   
	        	    	readed+=line;	        	    	
	        	    }
	        	    
	        	    br.close();
	        	
	        }catch (Exception e) { readed="";}
	    }
	    return readed;
	}
	/**
	 * mp4.txt is the start flag: "1" from PlayPreparedListener until onSeekComplete starts
	 * playback, "0" otherwise.
	 */
	public static String readMp4() {
		String readed="";
		File file = new File(filesDir + "/mp4.txt");
	    if(file.exists()) {
	        try {
	        	FileReader in = new FileReader(file);
	        	  BufferedReader br = new BufferedReader(in);
	        	    String line;
	        	    while ((line = br.readLine()) != null) {   
	        	    	readed+=line;
	        	    	}
	        	    br.close();
	        	
	        }catch (Exception e) { readed="";}
	    }
	    return readed;
	}
	/**
	 * Same delete-and-rewrite pattern as writeIterate, for mp4.txt.
	 */
	public void writeMp4(String text)
	{	
		String location=getApplicationContext().getFilesDir().getPath();
		File dir = new File(location);
	    if (!dir.exists()) 
	    	 {  dir.mkdirs(); }	
	    String dirFile= location + File.separator;
	    String path=dirFile + "mp4.txt";
	    try {		
            File file = new File(path);
            if (file.exists()) { file.delete();}            
            file.createNewFile();
            FileWriter fw = new FileWriter(file,true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(text);            
            bw.close();	        
        } catch (IOException e) { }  
	    	 
	}
    /**
     * Adds one to counter.txt; called by the timer once per tick.
     */
    public void writeCounter_inc()
	{	
		String location=getApplicationContext().getFilesDir().getPath();
		File dir = new File(location);
	    if (!dir.exists()) 
	    	 {  dir.mkdirs(); }	
	    String dirFile= location + File.separator;
	    String path=dirFile + "counter.txt";
	    try {		
            File file = new File(path);
            String text = String.valueOf(Integer.parseInt(readCounter()) + 1) ;
            if (file.exists()) { file.delete();}            
            file.createNewFile();
            FileWriter fw = new FileWriter(file,true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(text);            
            bw.close();	        
        } catch (IOException e) { }  
	    	 
	}
    /**
     * Same delete-and-rewrite pattern as writeIterate, for status.txt, which holds "On" or "Off".
     */
    public void writeStatus(String text)
	{	
		String location=getApplicationContext().getFilesDir().getPath();
		File dir = new File(location);
	    if (!dir.exists()) 
	    	 {  dir.mkdirs(); }	
	    String dirFile= location + File.separator;
	    String path=dirFile + "status.txt";
	    try {		
            File file = new File(path);
            if (file.exists()) { file.delete();}            
            file.createNewFile();
            FileWriter fw = new FileWriter(file,true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(text);            
            bw.close();	        
        } catch (IOException e) { }  
	    	 
	}
    
    /**
     * Read by the timer every tick to show the status label and choose the progress bar's
     * visibility.
     */
    public static String readStatus() {
		String readed="";
		File file = new File(filesDir + "/status.txt");
	    if(file.exists()) {
	        try {
	        	FileReader in = new FileReader(file);
	        	  BufferedReader br = new BufferedReader(in);

	        	    String line;

	        	    while ((line = br.readLine()) != null) {   
	        	    	readed+=line;
	        	    	
	        	    }
	        	    
	        	    br.close();
	        	
	        }catch (Exception e) { readed="";}
	    }
	    return readed;
	}
    
    /**
     * Same delete-and-rewrite pattern as writeIterate, for track_status.txt.
     */
    public void writeTrackStatus(String text)
	{	
		String location=getApplicationContext().getFilesDir().getPath();
		File dir = new File(location);
	    if (!dir.exists()) 
	    	 {  dir.mkdirs(); }	
	    String dirFile= location + File.separator;
	    String path=dirFile + "track_status.txt";
	    try {		
            File file = new File(path);
            if (file.exists()) { file.delete();}            
            file.createNewFile();
            FileWriter fw = new FileWriter(file,true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(text);            
            bw.close();	        
        } catch (IOException e) { }  
	    	 
	}
    /**
     * The timer shows the seek bar while this reads "On" and hides it otherwise.
     */
    public static String readTrackStatus() {
		String readed="";
		File file = new File(filesDir + "/track_status.txt");
	    if(file.exists()) {
	        try {
	        	FileReader in = new FileReader(file);
	        	  BufferedReader br = new BufferedReader(in);
	        	    String line;
	        	    while ((line = br.readLine()) != null) {   
	        	    	readed+=line;
	        	    }
	        	    br.close();
	        	
	        }catch (Exception e) { readed="";}
	    }
	    return readed;
	}
    
    /**
     * UI heartbeat. It re-posts itself every 50 ms until onDestroy stops it. Each tick bumps
     * counter.txt by one, so "counter > 100" is reached after about 101 ticks, roughly 5 seconds.
     */
    public void aksiTimer(){
    	timerHandler.postDelayed(new    Runnable() 
		{ 
		  @Override 
		  public void run () 
		  { 
			    // Labels are refreshed from the files first, so they show the values left by the
			    // previous tick.
			    TextView tvStatus = (TextView) findViewById(R.id.tvStatus);
			    tvStatus.setText(readStatus());
			    
			    TextView tvHC = (TextView) findViewById(R.id.tvHC);
			    tvHC.setText(readHeatCount());
			    
			    TextView tvCounter = (TextView) findViewById(R.id.tvCounter);
			    
			    // The counter is bumped before any check, so every test below sees this tick's
			    // value.
			    writeCounter_inc();
				
			    
				if(readPopStandup().equals("2") ){
				}
								
				// In "On" mode the counter passing 100 switches to "Off", zeroes it and hides the
				// popup; below that, the progress bar stays visible.
				if(readStatus().equals("On")){
					if(Integer.parseInt(readCounter())>100){ 
						writeCounter("0"); writeStatus("Off"); 
						
						RelativeLayout rlPopup=(RelativeLayout) findViewById(R.id.rlPopup);
				    	rlPopup.setVisibility(RelativeLayout.INVISIBLE);
						
					}
					else{
						ProgressBar pb=(ProgressBar)findViewById(R.id.progressBar);
			    		pb.setVisibility(ProgressBar.VISIBLE);
					}				
				}
				else{
					ProgressBar pb=(ProgressBar)findViewById(R.id.progressBar);
					pb.setVisibility(ProgressBar.INVISIBLE);
					
					RelativeLayout rlPopup=(RelativeLayout) findViewById(R.id.rlPopup);
			    	rlPopup.setVisibility(RelativeLayout.INVISIBLE);
				}  
				
				
				//for make going forward
				
				if(Integer.parseInt(readCounter())>= 30 && Integer.parseInt(readForwardCount()) > 0){
					
					
					// Pending steps are applied only while playing, but the count is cleared
					// either way.
					if(is_playing){ forwardFromPlay(surface); }					
					
					
					writeForwardCount("0"); 	
					
				}
				
				//for make turning high to low
				if(Integer.parseInt(readHeatCount()) >= 1){					
					
					
					// While playing the heat falls to 0; while paused it stops at 1. Starting at 3
					// and paused, two ticks bring it to 1.
					if(is_playing){						
						writeHeatCount_dec();
					}
					else{
						if(Integer.parseInt(readHeatCount()) > 1) {
							writeHeatCount_dec();
						}						
					}
				}
				
				
				
	    		// With status "Off" and nothing playing, this keeps the counter cycling from 0 to
	    		// 101; during playback it keeps climbing.
	    		if(Integer.parseInt(readCounter())> 100 && !is_playing){
	    			writeCounter("0"); 
	    		} 
	    		tvCounter.setText(readCounter());
	    		
	    		
	    		if(readTrackStatus().equals("On")){	    				    		 
	    			SeekBar sb=(SeekBar)findViewById(R.id.seekBar);
	    			sb.setVisibility(ProgressBar.VISIBLE);
	    		}
	    		else{
	    			SeekBar sb=(SeekBar)findViewById(R.id.seekBar);
	    			sb.setVisibility(ProgressBar.INVISIBLE);
	    		}
	    		
	    	// Skipped while the user is dragging the seek bar, so the drag is not overwritten.
	    	if(mp4Player != null){
	    		if(!is_tracking_touch){
		    	if(!is_seeking){
	    			
	    			if(is_playing) {
		    			double timeElapsed = mp4Player.getCurrentPosition();
		    	   		// Holds the full duration here; progress is round(position/duration ×
		    	   		// 100), e.g. 45000 of 180000 ms gives 25, before the variable is reused
		    	   		// for the time left.
		    	   		double timeRemaining = mp4Player.getDuration();   
		    	   		
		    	   		progressMax = 100;
		    	   		seekbar.setMax((int) progressMax);
		    	   		
		    	   		long progress = Math.round( (timeElapsed/timeRemaining) * seekbar.getMax() );
		    	   		
		    	   		TextView tv=(TextView)findViewById(R.id.tvProgress);
		    	   		tv.setText(String.valueOf(progress));
		    	    	timeElapsed = mp4Player.getCurrentPosition();
		    	    	timeRemaining = mp4Player.getDuration() - mp4Player.getCurrentPosition();
		    		    	
		    	   		TextView tvDuration=(TextView)findViewById(R.id.tvDuration);
		    	   		tvDuration.setText(String.format("%d min, %d sec", 
		    					TimeUnit.MILLISECONDS.toMinutes( (long) timeRemaining),
		    					TimeUnit.MILLISECONDS.toSeconds( (long) timeRemaining) - 
		    	    			TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes( (long) timeRemaining)))
		    		    	);
		    	   		TextView tvMadara=(TextView)findViewById(R.id.tvMadara);
		    	   		tvMadara.setText(mp4Player.getCurrentPosition() + " of " + mp4Player.getDuration());
		    			ProgressBar pb=(ProgressBar)findViewById(R.id.progressBar);
			    		pb.setProgress((int)progress);
	    			}
	    		}
	    		}
	    	}
	    	
		      // Each tick posts the next one at its end, so an exception during a tick ends the
		      // chain.
		      aksiTimer();
		      
		  } 
		    },  50 ); 
			
    	
    }
  /**
   * Starts mp4Player in place, records its duration and position, and begins updateSeekBarTime
   * every 100 ms; the progress bar gets the elapsed milliseconds, not a percent.
   */
  public void play(View v){
	 
	mp4Player.start();
    duration = (TextView) findViewById(R.id.tvDuration);
    finalTime = mp4Player.getDuration();
    timeElapsed = mp4Player.getCurrentPosition();
    durationHandler.postDelayed(updateSeekBarTime, 100);
    ProgressBar pb=(ProgressBar)findViewById(R.id.progressBar);
    pb.setProgress((int)timeElapsed);
    
  }
  /**
   * Pauses in place without saving position.txt.
   */
  public void pause(View v){    
	
    mp4Player.pause();

  }
  /**
   * Steps back backwardTime ms, no further than the start.
   */
  public void rewind(View v){
    // At 1500 ms with the 2000 ms step, max(-500, 0) seeks to 0.
    mp4Player.seekTo(Math.max(mp4Player.getCurrentPosition() - backwardTime, 0));
  }
  /**
   * Steps ahead forwardTime ms, no further than the end.
   */
  public void forward(View v) {
    // At 59000 ms of a 60000 ms video, min(61000, 60000) seeks to the end.
    mp4Player.seekTo(Math.min(mp4Player.getCurrentPosition() + forwardTime, mp4Player.getDuration()));
  }
  /**
   * Refreshes the time-left label from finalTime captured by play() and re-posts itself every 100
   * ms until onDestroy removes it.
   */
  private Runnable updateSeekBarTime = new Runnable() {
      public void run() {
          //get current position
          timeElapsed = mp4Player.getCurrentPosition();
          //set time remaining
          double timeRemaining = finalTime - timeElapsed;
          duration.setText(String.format("%d min, %d sec", 
          TimeUnit.MILLISECONDS.toMinutes( (long) timeRemaining),
          TimeUnit.MILLISECONDS.toSeconds( (long) timeRemaining) - 
          TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes( (long) timeRemaining)))
          );

          //repeat yourself that again in 100 miliseconds
          durationHandler.postDelayed(this, 100);
          ProgressBar pb=(ProgressBar)findViewById(R.id.progressBar);
          pb.setProgress((int)timeElapsed);
      }
  };
	
    
    /**
     * Joins all lines with no separator, so line breaks are lost; read failures reach the caller
     * as IOException.
     */
    public static String readFileAsString(String filePath) throws java.io.IOException{
    	FileReader in = new FileReader(filePath);
  	  BufferedReader br = new BufferedReader(in);

  	    String line;
  	  String rawContent = "";
  	    while ((line = br.readLine()) != null) {   
  	    	rawContent = rawContent + line;
  	    }
  	    br.close();
		return rawContent;
		
    }
    /**
     * Reads the file into an array of its length and Base64-encodes it with flags 0 (DEFAULT),
     * then shows a toast; the encoded text is not kept, and failures are only printed.
     */
    public void readFileToBytes(View v, String path)
    {
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        
        FileInputStream fis;
        try {
            //convert file into bytes            
            fis = new FileInputStream(file);
            fis.read(bytes);            
            fis.close();
            Base64.encodeToString(bytes, 0);
            Toast.makeText(getBaseContext(), "saved", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
       
       
    }
    /**
     * Shows the path of a fixed file in external storage, then either its Base64 text or another
     * toast when it is absent.
     */
    public void retest(View v){
    	String path=Environment.getExternalStorageDirectory() + "/Play.mp3";
        File file = new File(path);    
        
        
        Toast.makeText(getBaseContext(), file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        
        if(file.exists()){
        	String hasil = getStringFile(file);    	       	        
            
            Toast.makeText(getBaseContext(), hasil, Toast.LENGTH_LONG).show();            
        }
        else{
        	
            Toast.makeText(getBaseContext(), "ora ono", Toast.LENGTH_LONG).show();
        }
        
    }
    /**
     * Reads OpenableColumns.SIZE from the first row the content resolver returns for the Uri.
     */
    private long getFileSize(Uri uri){
        Cursor returnCursor =
                getContentResolver().query(uri, null, null, null, null);
        
        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
        returnCursor.moveToFirst();
        long fileSize = returnCursor.getLong(sizeIndex);
        returnCursor.close();
        return fileSize;
    }
    /**
     * Streams the file through a Base64OutputStream in 10 KB chunks; DEFAULT flags break the
     * output into lines. Closing output64 before toString writes the final group and padding.
     * Returns "" if the file is missing or reading fails.
     */
    public String getStringFile(File f) {
    	String ret = "";
    	try {
    	InputStream inputStream = new FileInputStream(f.getAbsolutePath());
    	byte[] buffer = new byte[10240];//specify the size to allow
    	int bytesRead;
    	ByteArrayOutputStream output = new ByteArrayOutputStream();
    	Base64OutputStream output64 = new Base64OutputStream(output, Base64.DEFAULT);
    	
    	while ((bytesRead = inputStream.read(buffer)) != -1) {
    	output64.write(buffer, 0, bytesRead);
    	}
    	inputStream.close();
    	output64.close();
    	ret = output.toString();
    	} catch (FileNotFoundException e1) {
    	e1.printStackTrace();
    	} catch (IOException e) {
    	e.printStackTrace();
    	}
    	return ret;
    	}
    /**
     * Reads the whole file and Base64-encodes it; on any failure shows the path in a toast and
     * returns null.
     */
    private String getStringImage(File choosen_file)
    {
    String encodedImage = (String)null;
    
    try{
   	 FileInputStream ff = new  FileInputStream(choosen_file);
   	 byte [] b = new byte[(int) choosen_file.length()];
   	 ff.read(b, 0, b.length);
   	 ff.close();
   	 
   	 encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
    }catch (Exception ez){
   	 Toast.makeText(this.getBaseContext(), choosen_file.getAbsolutePath(), Toast.LENGTH_LONG).show();
    }
    return encodedImage;
  }
    /**
     * Same delete-and-rewrite pattern as writeIterate, for address.txt, which the picker copy
     * fills with the target video path.
     */
    public void writeAddress(String text)
   	{	
   		String location=getApplicationContext().getFilesDir().getPath();
   		File dir = new File(location);
   	    if (!dir.exists()) 
   	    	 {  dir.mkdirs(); }	
   	    String dirFile= location + File.separator;
   	    String path=dirFile + "address.txt";
   	    try {		
               File file = new File(path);
               if (file.exists()) { file.delete();}            
               file.createNewFile();
               FileWriter fw = new FileWriter(file,true);
               BufferedWriter bw = new BufferedWriter(fw);
               bw.write(text);            
               bw.close();	        
           } catch (IOException e) { }  
   	    	 
   	} 
    /**
     * Same delete-and-rewrite pattern as writeIterate, for select.txt, set to "slot1" by
     * startDownload.
     */
    public void writeSelect(String text)
   	{	
   		String location=getApplicationContext().getFilesDir().getPath();
   		File dir = new File(location);
   	    if (!dir.exists()) 
   	    	 {  dir.mkdirs(); }	
   	    String dirFile= location + File.separator;
   	    String path=dirFile + "select.txt";
   	    try {		
               File file = new File(path);
               if (file.exists()) { file.delete();}            
               file.createNewFile();
               FileWriter fw = new FileWriter(file,true);
               BufferedWriter bw = new BufferedWriter(fw);
               bw.write(text);            
               bw.close();	        
           } catch (IOException e) { }  
   	    	 
   	}
  	/**
  	 * Stops playback, then opens a chooser for any video; request code 4312 is the one
  	 * onActivityResult checks.
  	 */
  	public void browseClick(View v) {
  		
  	
  		if(mp4Player != null){
  			mp4Player.stop();
  			mp4Player.reset();
      		is_playing=false;
      	}
  		
  		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
  		
  		intent.setType("video/*");
  		intent.setAction(Intent.ACTION_GET_CONTENT);
  		try{
  				startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 4312);
  				} catch(Exception ex) {
  					System.out.println("browseClick :" + ex);
  				}
  			}
  	/**
  	 * If Slot1.mp4 already exists, records "slot1" and calls playMp4, which plays the
  	 * info.txt-named file; otherwise downloads into Slot1.mp4 in the background.
  	 */
  	public void startDownload(View v) {
		
		String location=getApplicationContext().getFilesDir().getPath();
		File dir = new File(location);
        if (!dir.exists()) 
        	 {  dir.mkdirs(); }
        
        String content1=location + "/Slot1.mp4";
        File slotFile = new File(content1);
        
	    if (slotFile.exists()) {
	    	this.writeSelect("slot1");
	    	this.playMp4(surface);
	        return;
	    }
  				
		new DownloadFileAsync().execute("https://media.example/cast2/content.mp4");
  		   
    }
          
    /**
     * Builds and shows a non-cancelable horizontal progress dialog for the download id; other ids
     * get no dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DIALOG_DOWNLOAD_PROGRESS:
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Downloading file..");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            return mProgressDialog;
        default:
            return null;
        }
    }

    /**
     * Downloads one URL into Slot1.mp4 on a background thread, publishing a percent for the dialog
     * and closing it when done.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {
     
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the dialog exists
            // before the first progress update.
            showDialog(DIALOG_DOWNLOAD_PROGRESS);           
        }
     
        @Override
        protected String doInBackground(String... aurl) {
            int count;
            File slotFile = null;
            InputStream input = null;
            OutputStream output = null;
     
            try {
     
                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();
     
                // getContentLength gives the byte total the percentages are based on.
                int lenghtOfFile = conexion.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);
            	
        		String location=getApplicationContext().getFilesDir().getPath();
        		File dir = new File(location);
                if (!dir.exists()) 
                	 {  dir.mkdirs(); }
                
                String content1=location + File.separator + "Slot1.mp4";
                slotFile = new File(content1);
     
                input = new BufferedInputStream(url.openStream());
                
                output = new FileOutputStream(content1);
     
                byte data[] = new byte[1024];
     
                long total = 0;
     
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // total × 100 is computed in long: 512000 of 2048000 bytes publishes "25".
                    publishProgress(""+(int)((total*100)/lenghtOfFile));
                    output.write(data, 0, count);
                }
     
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // A download cut off part way is closed and removed, so startDownload never plays it.
                try { if (input != null) input.close(); if (output != null) output.close(); } catch (IOException e2) { }
                if (output != null) slotFile.delete();
            }
            return null;
     
        }
        /**
         * Runs on the UI thread with the percent string published from the loop.
         */
        protected void onProgressUpdate(String... progress) {
             Log.d("ANDRO_ASYNC",progress[0]);
             mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }
     
        @Override
        protected void onPostExecute(String unused) {
            // Runs after doInBackground returns, including after a failed download.
            dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
        }
    }

  	 /**
  	  * The load-media button opens the popup menu.
  	  */
  	 class LoadMediaClickListener implements View.OnClickListener{    
			@Override
			public void onClick(View v) {
				popupMenuExample();    
				
			}
	}
    /**
     * Inflates the menu anchored to the load button; PopupMenuItemListener handles the choice.
     */
    private void popupMenuExample(){
		 ImageButton imgbtn = (ImageButton) findViewById(R.id.loadMedia);
		 PopupMenu popup = new PopupMenu(mp4Player.this, imgbtn);
		 MenuInflater inflater = popup.getMenuInflater();
	     
		 inflater.inflate(R.menu.spooky, popup.getMenu());
	     
	     popup.setOnMenuItemClickListener(new PopupMenuItemListener());
	     
	     popup.show();
	}
    
    /**
     * Stops playback before opening the file-manager screen through showFM.
     */
    public void showFileManager(View v){
   	  if(mp4Player != null){
   		mp4Player.stop();
   		mp4Player.reset();
   		is_playing=false;
   	}
   	  

        showFM(mTextureView);
      
   }
   
    /**
     * For a successful pick with code 4312: records the target path in address.txt, deletes any
     * old copy and copies the chosen video over; failures are only printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
  	 super.onActivityResult(requestCode, resultCode, data);
	         if (requestCode == 4312 && resultCode == android.app.Activity.RESULT_OK) {
	        	 try {
	        	 
	        	 Uri uri = data.getData();
	        	 
	        	 String location=getApplicationContext().getFilesDir().getPath();
	        	 File dir = new File(location);
	             if (!dir.exists()) 
	             	 {  dir.mkdirs(); }            
	             // The copy lands at the info.txt-named path, so playMp4 and preview0 pick it up.
	             String path= location + "/" + readRowValue() + ".mp4";
	             writeAddress(path);
	             
	             File mp4file = new File(path);
	             if (mp4file.exists()) {
	            	 mp4file.delete();
	                 
	             }         
	            
	 	        	this.getRandomFileFromUri(uri);
	        		
	        	 } catch (Exception e) {
						e.printStackTrace();
					}
	  		 
	          }
  }
  /**
   * Repeats the path recording and deletion, copies the Uri into the video file 100 KB at a time,
   * closes both streams, then sets is_rebooting and finishes the activity.
   */
  public void getRandomFileFromUri(Uri uri) throws IOException{
		
   	 	String location=getApplicationContext().getFilesDir().getPath();
   	 	File dir = new File(location);
        if (!dir.exists()) 
        	 {  dir.mkdirs(); }            
        String path= location + "/" + readRowValue() + ".mp4";
        this.writeAddress(path);
        
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        } 
        Uri content_describer = uri;

        //destination path and name of the video file.
        
        File destinationFile = file; 
        Context context = getApplicationContext();
        InputStream is = null;
        OutputStream os = null;
       try {
        		is = context.getContentResolver().openInputStream(content_describer);
		        os = new FileOutputStream(destinationFile);
		        byte[] buffer = new byte[1024*100];
		        int length;
		        int counters = 1;		        
		        while ((length = is.read(buffer)) > 0) {
		        	os.write(buffer, 0, length);
		        	if(counters ==1){ 		        		
		        		// preview once the first chunk has been written
		        		preview0(surface);
		        	}
		        	counters+=1;
		        }
        } 
        catch (Exception ex) 
        { 
        	ex.printStackTrace(); 
        } 
        finally 
        {
		        if (is != null) is.close();
		        if (os != null) os.close();
        }     
        is_rebooting = true;
   		// finish() runs after the copy whether or not it succeeded.
   		finish();
  }
	  
  /**
   * Only the Enter item opens the picker; returning true consumes every item click.
   */
  class PopupMenuItemListener implements PopupMenu.OnMenuItemClickListener{
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
		    case R.id.Enter:	    	
		    	browseClick(mTextureView);	     
		        break;   
		    default:
		        break;    
	    }
		return true;
        	    
		}    
	}
  /**
   * Closes this screen.
   */
  public void grantUpActivity(View v){ 	 
		finish();   	  
 	}
  /**
   * Reads the stream to its end in 1 KB steps and returns all bytes; closing the input stream is
   * left to the caller.
   */
  public static byte[] getBytes(InputStream inputStream) throws IOException {
      ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
      int bufferSize = 1024;
      byte[] buffer = new byte[bufferSize];
      int len = 0;
      try{
      while ((len = inputStream.read(buffer)) != -1) {
          byteBuffer.write(buffer, 0, len);
      }

      return byteBuffer.toByteArray();
      }finally{ try{byteBuffer.close();}catch(IOException e){} }
  }
   
   
  
    /**
     * onProgressChanged mirrors the seek bar into the progress bar; during a user drag it also
     * moves the saved position, captures a cover frame into the selected row and schedules a
     * preview refresh.
     */
    class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener{		
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			is_tracking_touch = false;
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			is_tracking_touch =  true;
			
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
			ProgressBar pb=(ProgressBar)findViewById(R.id.progressBar);
			// The progress bar is hidden (GONE) at 100 and shown again when the value drops back
			// below 100.
			if(progress < 100 && pb.getVisibility() == ProgressBar.GONE ){				
				pb.setVisibility(ProgressBar.VISIBLE);
			}
			pb.setProgress((int)progress);
			if(progress ==100 ){ pb.setVisibility(ProgressBar.GONE); }
			
			// Only drag moves by the user act on playback; changes set by code just update the
			// progress bar.
			if(is_tracking_touch && fromUser) {
				
				TextView tv=(TextView)findViewById(R.id.tvProgress);
				tv.setText(String.valueOf(progress));
				
				// Converts percent to milliseconds in int arithmetic: 25 of a 120000 ms video with
				// max 100 gives 30000.
				iSeek = Math.round( (progress * mp4Player.getDuration()) / seekBar.getMax() );		
				
				if(is_playing){
					// pausedFromPlay saves the position and builds a preview player; the following
					// lines zero the position and stop and reset that new player.
					pausedFromPlay(surface);
					writePosition("0"); 
			        mp4Player.stop();
			        mp4Player.reset();
				}
							    	
			    	if(!is_updating){
			    		is_updating = true;
			    		// Stores the drag target in position.txt so the next preview or play
			    		// resumes there.
			    		writePosition(String.valueOf(iSeek)); 
			    		writeHeatCount_inc();
			    		
			    		// After the increment the heat is at least 1 whenever it started at 0 or
			    		// more, so each drag event reaching here grabs a frame.
			    		if(Integer.parseInt(readHeatCount()) >= 1){
			    			popupTextureCaller(surface);
				    		preview0(mTextureView);
				    		refreshMasker(mTextureView);
				    		
				    		// Same frame sizing as saveCover: a 400x300 grab becomes 200x150
				    		// before it is saved.
				    		Bitmap bitmap = mTextureView.getBitmap(400, 300);
				    		
				    		float xWidth= bitmap.getWidth(); 
				            float xHeight= bitmap.getHeight();
				    		int xImage=150;
				    		if(xWidth >xHeight){
				            	
				            	if(xHeight<=300){        		
				            		xImage=150;
				            	}
				            	else if(xHeight<=600){
				            		xImage=200;
				            	}
				            	else if(xHeight<=1200){
				            		xImage=400;
				            	}
				           }
				           if(xHeight>xWidth){
				            	if(xWidth<=300){
				            		xImage=150;
				            	}
				            	else if(xWidth<=600){
				            		xImage=200;
				            	}
				            	else if(xWidth<=1200){
				            		xImage=400;
				            	}
				            }
				    		float fImage =100;
				    		
				    		if(xWidth > xImage && xHeight > xImage){
			            		int refWidth = (int) xImage;
			             	   	int refHeight = (int) xImage;
			             	   	if(xWidth>xHeight){     		   
			             		   	refWidth=Math.round(refWidth * (xWidth/xHeight));     		   
			             	   }
			             	   else if(xHeight>xWidth){     		   
			             		   refHeight=Math.round(refHeight * (xHeight/xWidth));     		   
			             		   
			             	   }
			             	   
			             	// now create a new image with specific width and height
			            	      Bitmap resizedBitmap = scaleBitmap(bitmap, refWidth,refHeight);
		            	      
			        	      bitmap = resizedBitmap;
		            	}
			    		else{
			    			Toast.makeText(getBaseContext(), "stream detected# " + xWidth + " " + xHeight, Toast.LENGTH_LONG).show();	
			    		}
				    		
				    		saveToInternalStorage(bitmap);
				    		
				    		// Copies the saved cover into the pos.txt row and deletes cover.png.
				    		EditRingtoneTo(mTextureView);				        		        	
				        	
				    		ImageView imv = (ImageView) findViewById(R.id.imvirtual);    		 			        
				    	}
			    		
			        	is_updating = false;
			    	}
			    	
			    	if(!is_following){
			    		// is_following is cleared right after posting, so every drag event
			    		// schedules its own refresh 250 ms later.
			    		is_following = true;
			    		new Handler().postDelayed(new    Runnable() 
				   			{ 
							  @Override 
							  public void run () 
							  { 
								  preview0(mTextureView);
							    refreshMasker(mTextureView);
							    
							  } 
				   		    },  250 ); 
			    		
			    		is_following = false;
			    	}
			    	
			    	// After about ten drag events at a non-zero position, resets the counter,
			    	// which turns status "On" for about 5 seconds, and shows the texture popup.
			    	if(!readPosition().equals("0") && Integer.parseInt(readHeatCount()) >= 10 && !is_drawing){
			    		is_drawing = true;
			    		resetCounter(mTextureView);
			    		popupTextureCaller(surface);
			    		is_drawing = false;
			    	}
				
			}
			
		}
			
		}

	/**
	 * Adapter for the capture list; list stays the full data while filterd is what is shown, so
	 * each filter always starts from every row.
	 */
	public class ListAdapterMahasiswa extends BaseAdapter implements Filterable{
		private Context context;
		private List<Mahasiswa> list;
		private List<Mahasiswa> filterd;
		

		public ListAdapterMahasiswa(Context c, List<Mahasiswa> r) {
			context = c;
			list = r;
			// filterd starts as the same list object, so rows added to list before any filtering
			// appear too.
			filterd = list;			
		}

		@Override
		public int getCount() {
			return filterd.size();
		}

		@Override
		public Object getItem(int arg0) {
			return filterd.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Reuses a recycled row view when the ListView passes one in, inflating only when it
			// is null.
			View v = arg1;
			if (v == null) 
			{
				LayoutInflater inflater = LayoutInflater.from(context);
				v = inflater.inflate(R.layout.list_contact_item, null);
			}
			Mahasiswa itemRow = filterd.get(arg0);
			
			
			TextView textStatus = (TextView) v.findViewById(R.id.tvTop);
			// totalProfile is read at bind time, so rows show the count from the latest
			// dataCapture2Mahasiswa run.
			textStatus.setText(itemRow.getNim() + " of " + totalProfile);
			
			TextView textChat = (TextView) v.findViewById(R.id.textChat);
			textChat.setText(itemRow.getAlamat());
			
			// Reads pos.txt on every bind; only the row at that zero-based position shows "id:
			// name", matching the row marked "Available".
			if(arg0==Integer.parseInt(readPos())){
				TextView mHasiswa = (TextView) v.findViewById(R.id.text_nim);
				mHasiswa.setText(itemRow.getId() + ": " + itemRow.getNama());			
			}
			else{
				TextView mHasiswa = (TextView) v.findViewById(R.id.text_nim);
				mHasiswa.setText("");	
			}
			
			ImageView editor = (ImageView) v.findViewById(R.id.iconDel);
			// Only the row at editorPos shows the delete icon; -1 shows none.
			if(arg0==editorPos){ editor.setVisibility(ImageView.VISIBLE); }
			else { editor.setVisibility(ImageView.INVISIBLE); }
			
			return v;
		}
		@Override
		public Filter getFilter() {
			return new MahasiswaFilter();
		}

		/**
		 * Keeps rows whose nama or nim contains the constraint, ignoring case; an empty constraint
		 * matches every row.
		 */
		private class MahasiswaFilter extends Filter{
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				List<Mahasiswa> tempList=new ArrayList<Mahasiswa>();
				FilterResults filterResults = new FilterResults();
                String filterString = constraint.toString().toLowerCase(Locale.getDefault());
                
                for(Mahasiswa mhs : list)
                {
                	if(mhs.getNama().toLowerCase().contains(filterString) || mhs.getNim().toLowerCase().contains(filterString)  )
                		tempList.add(mhs);
                }

                filterResults.count = tempList.size();
                filterResults.values = tempList;
                return filterResults;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Runs on the UI thread, swapping in the filtered list and redrawing the rows.
				filterd = (List<Mahasiswa>) results.values;				
				notifyDataSetChanged();
			}

		}
	}
	
	
	/**
	 * Row holder filled by dataCapture2Mahasiswa: id from column 0, nim the one-based row number
	 * as text, nama column 1, telp column 2, alamat "Available" or "no Available". As a non-static
	 * inner class each instance holds a reference to the activity.
	 */
	public class Mahasiswa {
		
		private Integer id;
		private String nim;
		private String nama;
		private String telp;
		private String alamat;
		public Mahasiswa() {}

		public Mahasiswa(Integer id, String nim, String nama, String telp, String alamat){
			this.id = id;
			this.nim = nim;
			this.nama = nama;
			this.telp = telp;
			this.alamat = alamat;
		}

		public Integer getId() {
			return id;
		}

		public void setId(Integer id) {
			this.id = id;
		}

		public String getNim() {
			return nim;
		}

		public void setNim(String nim) {
			this.nim = nim;
		}

		public String getNama() {
			return nama;
		}

		public void setNama(String nama) {
			this.nama = nama;
		}

		public String getTelp() {
			return telp;
		}

		public void setTelp(String telp) {
			this.telp = telp;
		}

		public String getAlamat() {
			return alamat;
		}

		public void setAlamat(String alamat) {
			this.alamat = alamat;
		}

		
	}

}
