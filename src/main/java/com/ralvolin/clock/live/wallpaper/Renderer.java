/*
 * Draws an animated live-wallpaper scene: a horizontally scrollable background, birds drawn
 * through Bird, an optional foreground layer, nuts thrown on double tap, rising balloons and a
 * draggable hanging clock. Preference changes only read values and set the image_load and scaling
 * flags; the next onDraw then decodes bitmaps, rescales the layers and respawns balloons before
 * clearing both flags. onTouch sends events to a GestureDetector for double tap and scroll, and
 * handles dragging the clock itself. Accelerometer readings from onSensorChanged feed a Camera
 * translation that is applied before each frame. Most state is static and so shared by every
 * instance, and two byte-array locks guard the nut and balloon lists.
 */
package com.ralvolin.clock.live.wallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

@SuppressWarnings("static-access")
public class Renderer implements SharedPreferences.OnSharedPreferenceChangeListener
,SensorEventListener{
	
	/**
	 * When true, onDraw translates the canvas by the accelerometer-derived ax, ay and az through
	 * cam before drawing the layers.
	 */
	private static boolean mGyroscope;
	/**
	 * L_x is the touch x in background coordinates (screen x minus TranslatePixel); tx and ty are
	 * the raw screen coordinates of the last down event.
	 */
	private static int screenW, screenH, L_x, L_y, no_of_balloons, tx,ty;
	private static int mBackground,  mBalloon;
	private static int FishPreference1 ,FishPreference2,FishPreference3,FishPreference4,FishPreference5,FishPreference6,FishPreference7,FishPreference8,mForeground,ClockPref;
	
	private static Bitmap bgr = null, foregroundBitmap = null,watch,mHourhand,mMinutehand,mSecondhand;
	
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, Bitmap> _nutBitmaps = new HashMap<Integer, Bitmap>();

	public static Random t = new Random(); 
     
	private static BitmapFactory.Options options,nutOptions;
	
	private static SharedPreferences mPrefs = null;
	public static final String SHARED_PREFS_NAME = "wallpaperpreference";

	private static Paint paint = new Paint();

	public static Context mContext = null;

	private static final byte[] TOUCH_MUTEX = new byte[0];

	/**
	 * Nuts still animating; drawn, moved and checked against birds under TOUCH_MUTEX in onDraw.
	 */
	private static List<Leaftouch> mMoveMap = new ArrayList<Leaftouch>();
	
	private static Random mRandom = new Random();
	
	/**
	 * Collects finished nuts during iteration so they can be removed from mMoveMap after the loop
	 * ends.
	 */
	private static List<Leaftouch> mInvisibleMoveMap = new ArrayList<Leaftouch>();

	private static Camera camera = new Camera();
	private static Matrix matrix = new Matrix();
	
	/**
	 * image_load and scaling are one-shot requests set by preference reads and cleared by onDraw
	 * once served; watch_touched is true only while a drag on the clock is in progress.
	 */
	private static boolean scaling, image_load, foreground_on_off, watch_touched , vibrationOnOff;
	private static long mTime;
	private static boolean TouchOnOffPref = true;
	private static boolean ClockOnOffPref;
	
	private static List<BalloonEffect> balloon_fall = new ArrayList<BalloonEffect>();

	/**
	 * Guards balloon_fall between createBalloon() and the draw loop in onDraw.
	 */
	private static final byte[] BALLOON_MUTEX = new byte[0];
	
	private static boolean mBalloonOnOff = true;
	
	private Bird bird;
	private static boolean BUBBLE_SOUND = true;
	
	
	/**
	 * speedY is added to watchY every clock frame, startY is the rest position the clock snaps
	 * back to, and bm_offsetx and bm_offsety keep the grab point under the finger while dragging.
	 */
	private static float mMinutes,mHour,mSecond, speedY, startY, bm_offsetx, bm_offsety;
	/**
	 * The axis fields give the pivot inside each hand bitmap, which ClockEffect lines up with the
	 * dial center before rotating.
	 */
	private static int mStartSecond, mDialCenterX, mDialCenterY, mHourAxisX, mHourAxisY, diffY, mMinuteAxisX, mMinuteAxisY,
	mHourhandWidth, mHourHandHeight, mMinuteHandHeight, mMinuteHandWidth, mSecondAxisX, mSecondAxisY, mSecondHandWidth, mSecondHandHeight;
	/**
	 * TranslatePixel is the horizontal scroll of the background, kept by onScroll between 0 and
	 * screenW + screenW/30 minus the background width.
	 */
	private static float watchX,watchY,watchH,watchW,TranslatePixel=0,mHourRotate,mMinutesRotate;
	
	private static Time mCalendar;
	private static Bitmap balloon1;
	
	private static Bitmap balloon2;
	
	private static float[] mLastMovePointBalloon;
	
	private static float[] mLastMovePoint;
	
	private static Rect mRect;
	/**
	 * Products of accelerometer axes, halved, written by onSensorChanged and read in onDraw.
	 */
	private static double ax = 0,ay = 0,az = 0;

     private static Camera cam = new Camera();
     /**
      * Distance above the rest line at which a falling clock reverses; grows on each upward bounce
      * until the clock settles.
      */
     private static float bounceLimit=10;
	
	/**
	 * Order matters here: decode options are set up before any loading, and preferences are read
	 * last so that image_load and scaling are set for the first onDraw.
	 */
	public Renderer(Context context, int width, int height, boolean previewMode) {
		mContext = context;
		this.screenW = width;
		this.screenH = height;
		mCalendar = new Time();
		
		options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDither = true;
		options.inPurgeable = true;
		
		nutOptions = new BitmapFactory.Options();
		nutOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		nutOptions.inDither = true;
		nutOptions.inPurgeable = true;
		// Nuts are always decoded at half width and height, while other images are halved only on
		// non-tablet screens below.
		nutOptions.inSampleSize = 2;

		image_load = true;
		scaling = true;
		
		no_of_balloons=10;

		if(!isTablet(mContext))
			options.inSampleSize = 2;
		
		// At construction the bird field is still null, so nothing is recycled here before a new
		// Bird is made.
		Bird brd = bird;
		bird = null;
		if(brd != null)
		brd.recycleBitmaps();
		bird = new Bird(mContext);
		
		sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_GAME);

		// both points share one array
		mLastMovePoint = new float[] {-5,-5};
		
		mLastMovePointBalloon = mLastMovePoint;
		
		mPrefs = mContext.getSharedPreferences(SHARED_PREFS_NAME,Context.MODE_PRIVATE);
		mPrefs.registerOnSharedPreferenceChangeListener(this);
		// A null key makes the listener reread every preference, so values are loaded even when
		// nothing has changed yet.
		onSharedPreferenceChanged(mPrefs, null);
		 
	}
	
	 /**
	  * Replaces the size passed to the constructor with the full display metrics of the default
	  * display.
	  */
	 void getScreenWidthHeight(){
		
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
	    screenW = metrics.widthPixels;
		screenH = metrics.heightPixels;
	}
	 
	public void init() {   
		Bird brd = bird;
		bird = null;
		if(brd != null)
		brd.recycleBitmaps();
		bird = new Bird(mContext);
		
		mLastMovePoint = new float[] {-5,-5};
		mLastMovePointBalloon = mLastMovePoint;
		
		no_of_balloons=10;
		
		onSharedPreferenceChanged(mPrefs, null);
	    image_load = true;
		scaling = true;
	}
	
	@SuppressLint("InlinedApi")
	public boolean isTablet(Context context) {
		boolean xlarge=false, large =false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			 xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==Configuration.SCREENLAYOUT_SIZE_XLARGE);
			 large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==Configuration.SCREENLAYOUT_SIZE_LARGE);
		    return (xlarge || large);
		  }
	 
		large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==Configuration.SCREENLAYOUT_SIZE_LARGE);
		  return (large);
		}
	
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {



		// Returning true from onDown lets the detector keep following the gesture, so double taps
		// and scrolls are reported.
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			float x = e.getX();
			float y = e.getY();
		
			if (TouchOnOffPref) {
			for (int i=0; i<2; i++) { 
				// Throws two nuts leftward with horizontal speed -2 or -3 (nextInt(2) gives 0 or
				// 1) and no vertical speed.
				createTouchMove(x, y , - (2 + mRandom.nextInt(2)),0);

			}
		}
			bird.birdDoubleTouch(x, y, screenW);
			
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// Scrolls at a quarter of finger movement, truncated to whole pixels: a scroll
			// distance of 40 moves the background 10 pixels left.
			TranslatePixel = (int)(TranslatePixel + -distanceX/4);
			if(TranslatePixel>=0){
				TranslatePixel=0;
			}
			// Lower scroll bound, for example a 1100 pixel wide background on a 720 pixel screen
			// gives -1100 + 720 + 24 = -356.
			if(TranslatePixel<=-bgr.getWidth() + screenW+ screenW/30){
				TranslatePixel=-bgr.getWidth() + screenW+ screenW/30;
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {	
		}
 
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX , float velocityY) {
			return true;
		}		
	};
	GestureDetector mGestureDetector = new GestureDetector(gestureListener);
	
	public void onTouch(MotionEvent event) {
		int action = event.getAction();
		// Touches are ignored until the background is loaded, because scrolling and dragging both
		// read its width.
		if(bgr!=null){
			mGestureDetector.onTouchEvent(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			L_x =(int) event.getX();
			L_y =(int) event.getY();
			tx=L_x;
			ty=L_y;
			L_x = L_x-(int)TranslatePixel;
			if(bird != null)
			bird.birdTouch(tx,ty, vibrationOnOff);
			// The clock is grabbed only in the lower half of its bounds, the part that hangs below
			// the top edge.
			if(tx > watchX && tx < watchX + watchW && ty > watchY+watchH/2 && ty < watchY + watchH){
				watch_touched = true;
				// Storing the offset from the clock corner keeps it from jumping to the finger
				// when the drag starts.
				bm_offsetx = L_x - watchX;
				bm_offsety = ty - watchY;
				diffY = 0;
				speedY = 0;
				bounceLimit =10;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float x = event.getX();
			float y = event.getY();
			x -= (int)TranslatePixel;
			if(watch_touched){
				watchX = (int)x - bm_offsetx;
				watchY = (int)y - bm_offsety;
				// During a drag diffY becomes the release speed: on a 1280 pixel high screen it is
				// 51, so on release speedY is -51 and the clock flies upward.
				diffY = screenH/25;
				if(watchX < 0){
					watchX = 0;
				}else if(watchX > bgr.getWidth()){
					watchX =  bgr.getWidth();
				}
				
				// The dragged clock stays at least 10 pixels above the top edge; going too high
				// snaps it back to half hidden.
				if(watchY > -10){
					watchY = -10;
				}else if(watchY < -watchH+30){
					watchY = 0-watchH/2;
				}
			}
			break;
		default:
			// Any other action, such as up or cancel, ends the drag, and a dragged watch bounces
			// back.
			calculatingSpeedY(diffY);
			break;
		}
	}
	}
	
	/**
	 * Requires the background and nut bitmaps to be loaded, since the nut takes its bitmap and the
	 * background size from them.
	 */
	private void createTouchMove(float x, float y, int VX, int VY) {

		mLastMovePoint[0] = x;
		mLastMovePoint[1] = y;
		
		Leaftouch move = new Leaftouch(_nutBitmaps.get(mRandom.nextInt(2)), bgr.getWidth(), bgr.getHeight(), (int)x, (int)y, VX, VY, 2000, screenW);
		
		synchronized (TOUCH_MUTEX) {
			mMoveMap.add(move);
		}
	}
	
	private void createBalloon(Bitmap mb,float x, float y, String color) {

		mLastMovePointBalloon[0] = x;
		mLastMovePointBalloon[1] = y;
		
		// Balloons start at the given point; the list add is locked because onDraw iterates
		// balloon_fall under the same mutex.
		BalloonEffect move = new BalloonEffect(mb,screenW, screenH, (int) x, (int) y, screenW, 2000, 1, 1,  mContext,screenW,color,mBalloon);
		synchronized (BALLOON_MUTEX) {
			balloon_fall.add(move);
		}
	}
	
	/**
	 * Turns the drag speed into an upward throw only when a drag was active, then ends the drag in
	 * every case.
	 */
	private void calculatingSpeedY(int y){
		
		if(watch_touched){
			if(y != watchY){
				speedY = -y;}else{speedY = 0;}
		}
		watch_touched = false;
	}

	@SuppressLint("DrawAllocation")
	public void onDraw(Canvas canvas) {

		// Saved here and restored before the clock is drawn, so the camera translation moves the
		// layers but never the clock.
		canvas.save();
		// Loading runs in order: foreground, background, nut bitmaps, a fresh Bird with the eight
		// preference values, then the clock; each step has its own catch so a failure does not
		// stop later ones.
		if (image_load) {
		
		try {
		    
		    	if(foreground_on_off){
		    		foreground_load();
		    	}
		    	
		    	background_load();
	    	
	    	try {

	        	if (TouchOnOffPref) {
					touch_images_load();
				}
	    	
	    } catch (Exception e) {
	       
	    }
	    try {
    	
			if(bird != null){
	    	bird.recycleBitmaps();
	    	bird = null;
			bird = new Bird(mContext);
	    	
	    	// Each fill call pairs a preference value with the matching slot number from 1 to 8.
	    	bird.fillBitmapCache(FishPreference1,1);
	    	bird.fillBitmapCache(FishPreference2,2);
	    	bird.fillBitmapCache(FishPreference3,3);
	    	bird.fillBitmapCache(FishPreference4,4);
	    	bird.fillBitmapCache(FishPreference5,5);
	    	bird.fillBitmapCache(FishPreference6,6);
	    	bird.fillBitmapCache(FishPreference7,7);
	    	bird.fillBitmapCache(FishPreference8,8);
			}
	    	
	    	try{
	    		// The last argument is the smaller screen dimension in either orientation.
	    		if(screenW>screenH){
	    	bird.birdAdd(4,screenW,screenH, screenH);}else{
	    		bird.birdAdd(4,screenW,screenH, screenW);
	    	}
	    	}catch (OutOfMemoryError e) {
	           e.printStackTrace();
	       }
	    }catch (Exception e) {
	        
	    }
    
    try {
    if(ClockOnOffPref){
	Clockinit();
	}
    }catch (Exception e) {

    }
  
    } catch (Exception e) {
        Log.e("Error", "Exception loading drawable");
    } catch(OutOfMemoryError e) {
    	onSharedPreferenceChanged(mPrefs, null);
    	 e.printStackTrace();
    }
		
		image_load = false;
}
		// In landscape the background is stretched to the screen plus margins and scrolling is
		// reset; in portrait only the height is stretched, so a wider image stays scrollable. A
		// 1280 pixel high screen gives 1280 + 85 = 1365 pixels.
		if (scaling) {

			try{
			if(screenW>screenH){
				TranslatePixel =0;
				scaleLayersToScreen();			
				
			}else{
				scaleLayersToHeight();
			}
			// Old balloons are cleaned up and replaced, each new one starting at the bottom edge
			// at an x in the left half of the screen.
			if (mBalloonOnOff) {
	
				synchronized (BALLOON_MUTEX) {
					for (final BalloonEffect m : balloon_fall) {
						m.cleanUp();

					}
					balloon_fall.clear();
				}
				
					
				switch (mBalloon) {
		        case 1:            		
		        	for (int i = 0; i < no_of_balloons; i++) {
		        		
		        		createBalloon(balloon1,  mRandom.nextInt(screenW/2), screenH, "orange");
		        		
		        	}
		            break;
		       
		        case 2:            		
		        	for (int i = 0; i < no_of_balloons; i++) {
		        		
		        		createBalloon(balloon2,  mRandom.nextInt(screenW/2), screenH, "yellow");	
		        		
		        	}
		            break;
		       
		        case 3:            		
		        	for (int i = 0; i < no_of_balloons; i++) {
		        		 int rand =  mRandom.nextInt(2);
		        		 if(rand==0)
		        		 createBalloon(balloon1,  mRandom.nextInt(screenW/2), screenH,"blue"); 
		        		 if(rand==1)
		        		 createBalloon(balloon2,  mRandom.nextInt(screenW/2), screenH,"orange");	
		        	}
		            break;
										        
		    }
			}
			} catch (Exception e) {
			}

		
			scaling = false;
		}

		if(mGyroscope){
		
		    cam.save();
		    cam.translate((float) ax, (float)ay, (float)az);
		    cam.applyToCanvas(canvas);
		    cam.restore();
		}

        
			// The negative offsets of one thirtieth of the screen hide the extra margin added when
			// scaling, for example 24 pixels on a 720 pixel wide screen.
			canvas.drawBitmap(bgr, -screenW/30 + TranslatePixel,-screenH/30, null);  
			
		birdEffect(canvas);	
		
		if(foreground_on_off){
		canvas.drawBitmap(foregroundBitmap, -screenW/30 +TranslatePixel,-screenH/30, null);
		}


		// Each nut is drawn, checked against every bird, then moved; a nut that is no longer
		// active is queued for removal.
		if (TouchOnOffPref) {
			synchronized (TOUCH_MUTEX) {
				Iterator<Leaftouch> iterator = mMoveMap.iterator();
				
				while (iterator.hasNext()) {
					Leaftouch m = iterator.next();
					m.doDraw(camera, matrix, canvas, paint);
				
					// a nut that hits a fish dies
					Iterator<Bird.BirdGetSet> iterator1 = Bird.mBirdFlys.iterator();
					while (iterator1.hasNext()) {
						Bird.BirdGetSet bird = iterator1.next();
						
						// The hit box spans x from firstXRangeStart minus the tail width, for one
						// body width. It spans y from firstYRangeStart minus half the tail height
						// to firstYRangeStart plus the body height.
						if((m.getmX()>bird.firstXRangeStart - Bird._bitmapCache.get(bird.tailKey).getWidth()
							&& m.getmX()<bird.firstXRangeStart - Bird._bitmapCache.get(bird.tailKey).getWidth() + Bird._bitmapCache.get(bird.bodyKey).getWidth() &&
							(m.getmY() > bird.firstYRangeStart - Bird._bitmapCache.get(bird.tailKey).getHeight()/2 &&  
							m.getmY() < bird.firstYRangeStart + Bird._bitmapCache.get(bird.bodyKey).getHeight()))){	
							m.setmAlive(false);}} 
					m.moving();
					if (!m.isActive()) {
						// Removal is deferred because removing from mMoveMap while its iterator is
						// open would throw ConcurrentModificationException.
						mInvisibleMoveMap.add(m);
					}
				}
	
				iterator = mInvisibleMoveMap.iterator();
				while (iterator.hasNext()) {
					Leaftouch m = iterator.next();
					mMoveMap.remove(m);
					m.cleanUp();
				}
	
				if (mInvisibleMoveMap.iterator().hasNext()) {
					mInvisibleMoveMap.clear();
				}
			}
		}
		
		// Balloons are never removed; an inactive one is restarted at a new point on the bottom
		// edge.
		if (mBalloonOnOff) {                        
			synchronized (BALLOON_MUTEX) {
				Iterator<BalloonEffect> iterator = balloon_fall.iterator();
				while (iterator.hasNext()) {
					BalloonEffect m = iterator.next();
					m.doDraw(camera, matrix, canvas, paint, BUBBLE_SOUND);
					m.moving();
					if (!m.isActive()) {	
						m.newPoint(mRandom.nextInt(screenW/2) ,  screenH);
					}
				}
			}
		}  
		
		
		canvas.restore();
		
		
		// Drawn after the restore, so the clock ignores both the camera translation and the scroll
		// offset.
		if(ClockOnOffPref)
        ClockEffect(canvas);
		
	}

	private void touch_images_load() {
		// Always takes case 0; both nut images are replaced on every load.
		switch (0) {
		case 0: try {
			if(_nutBitmaps != null)
				_nutBitmaps.clear();

			_nutBitmaps.put(0, BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.nut_1, nutOptions));

			_nutBitmaps.put(1, BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.nut_2, nutOptions));
					
		} catch (Exception e) {
			Log.e("Error", "Exception loading drawable");
		}
		default:
		}
	}
	
	/**
	 * Rotates by 0.01 times angle times sin(5 time + angle pi) about the bottom center of the
	 * bitmap, then sets a skew from the same value.
	 */
	public Matrix Sway(Matrix matrix, double time, Bitmap bird, float angle){
		float rotate=(float) (0.01f* angle * Math.sin(5*time+ angle*Math.PI));
		matrix.preRotate(rotate,bird.getWidth()/2f,bird.getHeight());
		matrix.setSkew(rotate,-0.5f*rotate,bird.getWidth()/2f,bird.getHeight()/1f);
		return matrix;
	}
	
	private void birdEffect(Canvas canvas){
		bird.birdDraw(canvas, screenW, screenH);
	}

	
	private void scaleLayersToHeight(){
		try {
			 // Keeps the original width and stretches the height to the screen plus one fifteenth,
			 // and the foreground is matched to the new background size.
			 bgr = Bitmap.createScaledBitmap(bgr, bgr.getWidth(), screenH+screenH/15, false);
			if(foreground_on_off){
			 foregroundBitmap = Bitmap.createScaledBitmap(foregroundBitmap, bgr.getWidth(), screenH+screenH/15, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void scaleLayersToScreen(){
		try {
			
			// Adds one twentieth of the width and one fifteenth of the height so the negative draw
			// offsets in onDraw never show an edge.
			bgr = Bitmap.createScaledBitmap(bgr, screenW+screenW/20, screenH+screenH/15, false);
			if(foreground_on_off){
			foregroundBitmap = Bitmap.createScaledBitmap(foregroundBitmap, screenW+screenW/20, screenH+screenH/15, false);
			}
	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An index other than 0 or 1 leaves foregroundBitmap null.
	 */
	private void foreground_load() {
	    // The old bitmap is recycled first so only one foreground is held in memory at a time.
	    if (foregroundBitmap != null) {
			foregroundBitmap.recycle();
			foregroundBitmap = null;
		}

		switch (mForeground) {

		case 0: try {
			foregroundBitmap = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.foreground1, options);
		} catch (Exception e) {
			Log.e("Error", "Exception loading drawable");
		}
			break;

		case 1: try {
			foregroundBitmap = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.foreground2, options);
		} catch (Exception e) {
			Log.e("Error", "Exception loading drawable");
		}

			break;

		default: break;
		}
	}
	
	/**
	 * Recycles the previous clock images, decodes new ones and derives the size, start position
	 * and hand pivots from them.
	 */
	private void Clockinit() {
	    if (watch != null) {
			watch.recycle();
			watch = null;
		}

	    if (mHourhand != null) {
			mHourhand.recycle();
			mHourhand = null;
		}

	    if (mMinutehand != null) {
			mMinutehand.recycle();
			mMinutehand = null;
		}

	    if (mSecondhand != null) {
			mSecondhand.recycle();
			mSecondhand = null;
		}
		
		switch (ClockPref) {

		case 0:
			watch = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.clock3, options);
			break;
	}
		
		 mHourhand = BitmapFactory.decodeResource(
				 mContext.getResources(), R.drawable.hourhand, options);

        mMinutehand = BitmapFactory.decodeResource(
        		mContext.getResources(), R.drawable.minutehand, options);

		mSecondhand = BitmapFactory.decodeResource(
				 mContext.getResources(), R.drawable.secondhand, options);
	
		watchW = watch.getWidth();
		watchH = watch.getHeight();
		// The clock starts at the horizontal center with its upper half above the top edge.
		watchX = screenW/2;
		watchY = 0- watchH/2;
		startY = watchY;
	
		if (mHourhand != null) {
			mHourhandWidth = mHourhand.getWidth();
			mHourHandHeight = mHourhand.getHeight();
		}
		
		if (mMinutehand != null) {
			mMinuteHandWidth = mMinutehand.getWidth();
			mMinuteHandHeight = mMinutehand.getHeight();
		}
		
		if (mSecondhand != null) {
			mSecondHandWidth = mSecondhand.getWidth();
			mSecondHandHeight = mSecondhand.getHeight();
		}
		
		// Each pivot is the horizontal middle of the hand at a fixed fraction of its height;
		// ClockEffect places the hand so this point lands on the dial center.
		mHourAxisX = (int) (mHourhandWidth*0.5);
		mHourAxisY = (int) (mHourHandHeight*0.847);
		
		mMinuteAxisX = (int) (mMinuteHandWidth*0.5);
		mMinuteAxisY = (int) (mMinuteHandHeight*0.855);
		
		mSecondAxisX = (int) (mSecondHandWidth*0.5);
		mSecondAxisY = (int) (mSecondHandHeight*0.839);	
		
	}
	
	private void ClockEffect(Canvas canvas) {

		// Applies the bounce velocity, then refreshes the hand angles from the current time on
		// every frame.
		watchY+=speedY;
        onTimeChanged();
        		
        if(mRect == null) {
        	mRect = new Rect();
        }
        
        if(watch != null){
        	canvas.save();
		mRect.set((int)watchX,(int) watchY,(int)(watchX + watchW),(int)(watchY + watchH));
		canvas.drawBitmap(watch,null , mRect, paint);
		canvas.restore();
        }
		
        mDialCenterX = (int) (watchX + watchW*0.5);
		// The dial center sits at half the clock width and at the same fraction of its height as
		// the hand pivots.
		mDialCenterY = (int) (watchY + watchH*0.851);

if(mHourhand!= null){
		canvas.save();
		canvas.rotate(mHourRotate,mDialCenterX,mDialCenterY);
		mRect.set(mDialCenterX-mHourAxisX,mDialCenterY-mHourAxisY,mDialCenterX - mHourAxisX + mHourhandWidth,mDialCenterY - mHourAxisY + mHourHandHeight);
		canvas.drawBitmap(mHourhand, null, mRect, paint);
		canvas.restore();
}
if(mMinutehand!= null){
		canvas.save();
		canvas.rotate(mMinutesRotate,mDialCenterX,mDialCenterY);
		mRect.set(mDialCenterX-mMinuteAxisX,mDialCenterY-mMinuteAxisY,mDialCenterX - mMinuteAxisX + mMinuteHandWidth,mDialCenterY - mMinuteAxisY + mMinuteHandHeight);
		canvas.drawBitmap(mMinutehand, null, mRect, paint);
		canvas.restore();
}
if(mSecondhand!= null){
		canvas.save();
		// Elapsed time divides as whole numbers, so the second hand moves in one-second steps of 6
		// degrees; at 45 seconds it points at 270 degrees.
		mSecond = (System.currentTimeMillis() -mTime ) / 1000 + mStartSecond; 
		canvas.rotate(6*mSecond,mDialCenterX,mDialCenterY);
		
		mRect.set(mDialCenterX-mSecondAxisX,mDialCenterY-mSecondAxisY,mDialCenterX + mSecondHandWidth - mSecondAxisX,mDialCenterY + mSecondHandHeight - mSecondAxisY);
		canvas.drawBitmap(mSecondhand, null, mRect, paint);
		canvas.restore();
}     

	// bounce the watch until it settles back at its start position
	if(speedY !=0){
		// Each time the clock passes back below -bounceLimit it reverses. On a 1280 pixel screen
		// the limit goes 10, 90, 170, 250 with the upward bounces, and once it reaches 213 the
		// clock snaps to startY and stops.
		if(watchY>=-bounceLimit){
			speedY =  - speedY;
			if(bounceLimit>=screenH/6){
				watchY = startY;
				speedY=0;
				bounceLimit =10;
			}

		}
			
        // Reaching the top reverses the clock and raises the limit by one sixteenth of the screen
        // height.
        if(watchY<(-watchH+30)){
	    	speedY =  - speedY;
	        bounceLimit = bounceLimit + (float) (screenH/16);		
	      }	
		}
	}
	
	 /**
	  * At 3:30:15 this gives 30.25 minutes, a minute angle of 181.5 degrees and an hour angle of
	  * 105.125 degrees; afternoon hours add a full turn, since the hour runs from 0 to 23.
	  */
	 private void onTimeChanged() {
		 
		 mCalendar.setToNow();
		 
		 int hour = mCalendar.hour;
		 int minute = mCalendar.minute;
		 int second = mCalendar.second;
		 
		 mMinutes = minute + second / 60.0f;
		 mHour = hour + mMinutes / 60.0f;
		 mHourRotate = mHour / 12.0f * 360.0f;
		 mMinutesRotate = mMinutes / 60.0f * 360.0f;
		 
		 // Records the second and wall time so the second-hand angle in ClockEffect is measured
		 // from this call.
		 mStartSecond = second;
		 mTime = System.currentTimeMillis();
	 }
	
	/**
	 * Only backgrounds 0 and 1 decode; any other index leaves bgr null. The balloon image is
	 * decoded without options, at full size.
	 */
	private void background_load() {
		if (bgr != null) {
			bgr.recycle();
			bgr = null;
		}

		switch (mBackground) {

		case 0:try {
				bgr = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.back1, options);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		case 1:try {
				bgr = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.back2, options);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}

			break;

		default: break;
		}
		
		if (mBalloonOnOff) { 
			
			switch (mBalloon) {
	        case 1:
	            balloon1= BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bubble);
	            break;
			}
		}
	
	}
	
	/**
	 * Unregisters the sensor listener and recycles the scene bitmaps and birds; the clock and nut
	 * bitmaps are left as they are.
	 */
	public void Destroy() {
		sensorManager.unregisterListener(this);
		try {  
			if (bgr != null) { 
			bgr.recycle(); 
			bgr = null;
			} 
			if (foregroundBitmap != null) { 
			foregroundBitmap.recycle(); 
 			foregroundBitmap = null;
			} 
			if (balloon_fall != null) { 
			balloon_fall.clear();
			} 
			if (balloon1 != null) { 
			 balloon1.recycle(); 
			 balloon1 = null;
			} 
			if (balloon2 != null) { 
				 balloon2.recycle(); 
				 balloon2 = null;
				} 
			Bird brd = bird;
			bird = null;
			if(brd != null){
			brd.recycleBitmaps();
			}  
			Runtime.getRuntime().gc();
			System.gc();  
		} catch (Exception e) {
			e.printStackTrace();
		}
	  }

	/**
	 * The key is ignored and every value is reread; a preference string that is not a number makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences mPrefs, String key) {

		 image_load = true;
		 scaling = true;
		  
	        select_background(mPrefs.getString("BackgroundPref", "1"));
	        foreground_on_off(mPrefs.getBoolean("ForegroundOnOffPref", true));
	        select_foreground(mPrefs.getString("ForegroundPref", "1"));
			clock_hide_show(mPrefs.getBoolean("ClockOnOffPref", true));
	        select_clock(mPrefs.getString("ClockPref", "0"));
	        no_of_fish1(mPrefs.getInt("FishPreference1", 1));
	        no_of_fish2(mPrefs.getInt("FishPreference2", 1));
	        no_of_fish3(mPrefs.getInt("FishPreference3", 1));
	        no_of_fish4(mPrefs.getInt("FishPreference4", 1));
	        no_of_fish5(mPrefs.getInt("FishPreference5", 1));
	        no_of_fish6(mPrefs.getInt("FishPreference6", 1));
	        no_of_fish7(mPrefs.getInt("FishPreference7", 1));
	        no_of_fish8(mPrefs.getInt("FishPreference8", 1));
	        vibration_On_Off(mPrefs.getBoolean("VibrationOnOffPref", true));
	        gyroscope_on_off(mPrefs.getBoolean("GyroscopeOnOffPref", true));
	        select_bubble(mPrefs.getString("BubblePref", "1"));

		 
	}
	
	private void gyroscope_on_off(boolean gyroscopeOnOff) {
		mGyroscope = gyroscopeOnOff;
	}

	private void foreground_on_off(boolean foreground) {
		foreground_on_off = foreground;
	}

	private void select_bubble(String select) {

		// Only values below 1 are stored; any other value leaves mBalloon unchanged.
		if (Integer.parseInt(select) < 1)
			mBalloon = Integer.parseInt(select);
	}

	private void vibration_On_Off(boolean vibrationOnOff) {
		this.vibrationOnOff = vibrationOnOff;
	}

	private void no_of_fish8(int FishPreference) {
		FishPreference8 = FishPreference;
	}

	private void no_of_fish7(int FishPreference) {
		FishPreference7 = FishPreference;
	}

	private void no_of_fish6(int FishPreference) {
		FishPreference6 = FishPreference;
	}

	private void no_of_fish5(int FishPreference) {
		FishPreference5 = FishPreference;
	}

	private void no_of_fish4(int FishPreference) {
		FishPreference4 = FishPreference;
	}

	private void no_of_fish3(int FishPreference) {
		FishPreference3 = FishPreference;
	}

	private void no_of_fish2(int FishPreference) {
		FishPreference2 = FishPreference;
	}

	private void no_of_fish1(int FishPreference) {
		FishPreference1 = FishPreference;
	}
	
	private void select_clock(String select) {

		// Only values below 1 are stored, so the clock index stays at or below 0.
		if (Integer.parseInt(select) < 1)
			ClockPref = Integer.parseInt(select);
	}


	private void clock_hide_show(boolean clockOnOffPref) {
		ClockOnOffPref = clockOnOffPref;
	}

	private void select_foreground(String select) {

		// Values below 2 are stored, which covers the two foreground images 0 and 1.
		if (Integer.parseInt(select) < 2)
			mForeground = Integer.parseInt(select);
	}
	
	private void select_background(String select) {

		// Values below 2 are stored, matching the two cases in background_load.
		if (Integer.parseInt(select) < 2)
			mBackground = Integer.parseInt(select);
	}


	private static SensorManager sensorManager;
	
	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
	     if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

		      // Readings of 2, 9.8 and 1 on x, y and z give ax 9.8, ay 4.9 and az 1.0 for the
		      // camera translation.
		      ax = event.values[0]*event.values[1]/2;
		      ay = event.values[1]*event.values[2]/2;
		      az = event.values[2]*event.values[0]/2;
		      }			
	}
	
}
