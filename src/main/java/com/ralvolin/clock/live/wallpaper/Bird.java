/*
 * Animates sprites across a live-wallpaper canvas, each built from three cached bitmaps: a wing, a
 * body, and a tail cut from the body. fillBitmapCache decodes the drawables and adds sprites to
 * the shared list, birdAdd places them off screen and sets the speed scale, and birdDraw then
 * moves, wraps and draws every sprite on each call. birdTouch speeds up a hit sprite at once,
 * while birdDoubleTouch only sets a flag that the next birdDraw turns into a one-way sprite that
 * leaves the screen and is removed. The sprite lists, cache and speed factor are static, so all
 * instances share them, and recycleBitmaps empties the list and the cache.
 */
package com.ralvolin.clock.live.wallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Bird {
	/**
	 * Context and decode options go into static fields, so a new Bird replaces them for every
	 * instance; inSampleSize 2 decodes each bitmap at half the drawable's width and height.
	 */
	public Bird(Context mContext) {
		appContext = mContext;
		tempX = 0d;
		tempY = 0d;
		opt = new BitmapFactory.Options();
		opt.inDither = true;
		opt.inPurgeable = true;
		opt.inSampleSize = 2;
		vibrator  = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
	}
	/**
	 * Large screens count as tablets on every version, and xlarge ones too from Gingerbread on.
	 */
	@SuppressLint("InlinedApi")
	public boolean  isTablet( Context context )
	{
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD)
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE||
	    		(context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
		else
			return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	/**
	 * Per-sprite state. wingKey, bodyKey and tailKey are keys into _bitmapCache, not resource names.
	 */
	public static class BirdGetSet {
		/**
		 * bTransX and bTransY are the position that motion updates; birdDraw copies it into
		 * firstXRangeStart and firstYRangeStart, which anchor both drawing and hit tests.
		 */
		float  bTransX;
		float  bTransY;
		private double rotation;
		int sizeh;
		int sizew;
		double firstRotate;
		/**
		 * Heading in radians fed to cos and sin; birdDraw moves it 0.005 toward zero each frame,
		 * so a tilted sprite levels out.
		 */
		double ang;
		public float firstXRangeStart;
		public float firstYRangeStart;
		int kInt;
		int randomInt;
		int rotateInt;
		boolean touch = false;
		boolean touchTrans = false;
		/**
		 * While true the sprite neither moves nor updates its anchor.
		 */
		boolean isScale3 = false;
		boolean isTransRot = false;
		boolean flap = true;
		int incFlap = 0;
		int incrementoVolo = 0;
		boolean versoVolo = false;
		/**
		 * 0 to 4 pick the normal speeds in birdDraw; 5 is the fast tier given by a touch or to a
		 * double-touch sprite.
		 */
		private int speedTier;
		/**
		 * True sprites wrap back in when they leave an edge; false ones are queued for removal
		 * instead.
		 */
		boolean inc_bool = true;
		long lastUpdateMs;
		/**
		 * flapSpeed, wingAmplitude, bodyAmplitude and animSpeed only set how far the two phases
		 * advance per frame.
		 */
		private float flapSpeed = 25;
		private float wingAmplitude = 0.5f;
		private double flapPhase = 0;
		private float bodyAmplitude = 1f;
		private double bodyPhase = 0;
		/**
		 * tailScale caps the tail squash at 30% of its width; wingScale caps the tail-corner
		 * spread at 5% of its height.
		 */
		private float tailScale = 0.3f;
		private float wingScale = 0.05f;
		/**
		 * For non-wrapping sprites, true means removal after crossing the left edge, false after
		 * crossing the right.
		 */
		boolean in_out;
		public int wingKey;
		public int bodyKey;
		public int tailKey;
		private int animSpeed = 10;
		public float flapOffset = 0f;
		public int flipMode = 1;
		/**
		 * True moves the sprite right to left and flips it horizontally when drawn.
		 */
		boolean mirror = true;
		public BirdGetSet(int n, int b, int t) {
			this.wingKey = n;
			this.bodyKey = b;
			this.tailKey = t;
		}
	}

	Vibrator vibrator;
	@SuppressLint("UseSparseArrays")
	static Map<Integer, Bitmap> _bitmapCache = new HashMap<Integer, Bitmap>();
	int x;
	int y;
	public static List<BirdGetSet> mBirdFlys = new ArrayList<BirdGetSet>();
	private static List<BirdGetSet> mBirdFlys_add = new ArrayList<BirdGetSet>();
	/**
	 * Sprites that left the screen during a frame; birdDraw removes them at its start, because
	 * removing inside the for-each loop would throw ConcurrentModificationException.
	 */
	public static List<BirdGetSet> mInvisibleMoveMap = new ArrayList<BirdGetSet>();
	private Random random = new Random();
	private float transspeed=0.0f;
	boolean isScale = false;
	boolean animRotation = true;
	private static BitmapFactory.Options opt;
	/**
	 * MAX_SIZE bounds how far past an edge a sprite may start.
	 */
	int MAX_SIZE = 340;
	int MIN_SIZE = 190;
	private static Context appContext;
	private static double tempX, tempY;
	boolean isDoubleTouch = false;
	float DOWN_Y = 0.0f;
	/**
	 * Multiplies every speed tier; it stays zero until birdAdd runs, so sprites do not move before
	 * that.
	 */
	private static float speedfactor;
	/**
	 * Headings in radians chosen when a sprite wraps; nextInt(18) reaches all 18 entries.
	 */
	double angleArray[] = { 0.0877193, 0.1754386, 0.2631579, 0.3508772,
			0.4385965, 0.5263158, 0.6140351, 0.7017544,
			0.7894737, -0.0877193, -0.1754386, -0.2631579,
			-0.3508772, 0.4385965, 0.5263158, 0.6140351,
			0.7017544, 0.7894737
	};
	public static Random sharedRandom = new Random();

	/**
	 * Gives each sprite a normal tier of 0 to 4, which also ends any touch speed-up.
	 */
	public void randomSpeed()
	{
		for (BirdGetSet b : mBirdFlys) {
			b.speedTier = random.nextInt(5);
		}
	}
	/**
	 * With sw below 750 the size bounds are halved, to 170 and 95, however often this runs. Speed
	 * factor example: bgrW 720 gives about 1.75, bgrW 1440 with sw 750 or more gives about 7.0.
	 */
	public void birdAdd(int mBirdNo, int bgrW, int bgrH, int sw) {
		if (sw < 750) {
			MAX_SIZE = 340/2;
			MIN_SIZE = 190/2;
			speedfactor = 1 + bgrW * 0.00104F;
		}
		else
			speedfactor = 1 + bgrW * 0.004166F;

		for (BirdGetSet b : mBirdFlys) {
			// Starts 100 to 100 + MAX_SIZE - 1 pixels past the left or right edge; with bgrW 1080
			// and MAX_SIZE 170, x is in -269..-100 or 1180..1349. Only sprites already in the list
			// are placed, so fillBitmapCache must run first.
			b.firstXRangeStart = random.nextInt(2) == 1 ? -100 - random.nextInt(MAX_SIZE) : bgrW + 100 + random.nextInt(MAX_SIZE);
			b.firstYRangeStart = random.nextInt(2) == 1 ? -100 - random.nextInt(MAX_SIZE) : bgrH + 100 + random.nextInt(MAX_SIZE);
			b.bTransX = b.firstXRangeStart;
			b.bTransY = b.firstYRangeStart;
			b.speedTier = random.nextInt(5);
			b.ang = 0.0d;
			random.nextInt(350);
			b.lastUpdateMs = System.currentTimeMillis();
			// Spreads flapOffset uniformly between -1.178097 and 1.178097.
			b.flapOffset = 1.178097F * (2.0F * sharedRandom.nextFloat() - 1.0F);
			b.flipMode = sharedRandom.nextInt(Math.max(1, 0));
		}
	}

	/**
	 * Builds the names fish<type>_0 and fish<type>_1, resolves them as drawables in this package,
	 * and passes the first as wing key and the second as body key.
	 */
	public void fillBitmapCache(int fish_quantity,int fish_type){
		
				if (fish_quantity != 0) {
					String name_a = "fish" + fish_type + "_" + 0;
					String name_b = "fish" + fish_type + "_" + 1;
					
					int Id_0 = appContext.getResources().getIdentifier(name_a,
							"drawable", appContext.getPackageName());
					_bitmapCache.put(Id_0, BitmapFactory.decodeResource(
							appContext.getResources(), Id_0, opt));

					int Id_1 = appContext.getResources().getIdentifier(name_b,
							"drawable", appContext.getPackageName());
					_bitmapCache.put(Id_1, BitmapFactory.decodeResource(
							appContext.getResources(), Id_1, opt));

					// The tail bitmap has no resource of its own, so the sum of the two ids serves
					// as its key.
					int Id_2 = Id_0 + Id_1;

					// tail: the left 30% of the body bitmap
					Bitmap mBitmap = Bitmap.createBitmap(_bitmapCache
							.get(Id_1), 0,0,(int)(_bitmapCache.get(Id_1).getWidth()*0.3f), _bitmapCache.get(Id_1).getHeight());
					_bitmapCache.put(Id_2, mBitmap);
					// All sprites share the same three bitmaps; calling again appends more sprites
					// rather than replacing them.
					for (int i = 0; i < fish_quantity; i++) {
						mBirdFlys.add(new BirdGetSet(Id_0, Id_1, Id_2));
					}
				}

	}
	
	/**
	 * Only records the request; the sprite is made on the next birdDraw, which holds this object's
	 * lock while changing the list.
	 */
	public void birdDoubleTouch(float downX, float downY, int screenW)
    {
		System.out.println("MBIRDSIZE:::::::::::::"+mBirdFlys.size());

			isDoubleTouch = true;
			DOWN_Y = downY; 
	

    }

	// Change the direction of bird when user touched on it.
	public synchronized void birdTouch(float downX, float downY, boolean vibrationOnOff) {
		// Synchronized with birdDraw, so the list is not walked while a double-touch sprite is
		// added.
		for (BirdGetSet b : mBirdFlys) {
			    // Hit box spans anchor x - tailW to x + bodyW - tailW and y - tailH/2 to y + bodyH
			    // - tailH/2; with body 100x40, tail 30x40 and anchor (500,300), touches in x
			    // 470..570 and y 280..320 hit.
			    if (downX < b.firstXRangeStart
					+ _bitmapCache.get(b.bodyKey).getWidth()
					- _bitmapCache.get(b.tailKey).getWidth()
					&& downX > b.firstXRangeStart
							- _bitmapCache.get(b.tailKey).getWidth()) {
				if (downY < b.firstYRangeStart
						+ _bitmapCache.get(b.bodyKey).getHeight()
						- _bitmapCache.get(b.tailKey).getHeight() / 2
						&& downY > b.firstYRangeStart
								- _bitmapCache.get(b.tailKey).getHeight() / 2) { 
					b.isTransRot = true; // Only bird who touched moves.
					b.kInt = 0;// change the value of kInt.
					// Tier 5 is 9 × speedfactor, the fastest; the next wrap resets it to a normal
					// tier.
					b.speedTier = 5;
					if(vibrationOnOff){
					vibrator.vibrate(100);}
				}
			}
		}
	}
	/**
	 * Handles a pending double touch, drops sprites that left last frame, then moves and draws
	 * each sprite; it must run after fillBitmapCache, as it reads the cache for every sprite.
	 */
	public synchronized void birdDraw(Canvas canvas, int bgrW, int screenH )
	{
		// Added For Double touch Feature
		// With no sprites there is none to copy, and nextInt(0) would throw.
		if (isDoubleTouch == true && !mBirdFlys.isEmpty()) {
			// The new sprite reuses the bitmap keys of a random existing one.
			BirdGetSet k = mBirdFlys.get(random.nextInt(mBirdFlys.size()));
			BirdGetSet p = new BirdGetSet(k.wingKey, k.bodyKey, k.tailKey);
			// Cleared so the sprite is removed after leaving instead of wrapping.
			p.inc_bool = false;
			p.speedTier = 5;

			// Either 100 or more pixels left of the screen, or bgrW - 100, which picks the
			// right-side entry below when bgrW exceeds 100.
			p.firstXRangeStart = random.nextInt(2) == 1 ? -100
					- random.nextInt(MAX_SIZE) : bgrW - 100;
			p.firstYRangeStart = DOWN_Y;
			// Right-side entry: starts just past the right edge, moves left and is removed past
			// the left edge; the else branch enters from the left and leaves on the right.
			if(p.firstXRangeStart>0)
			{
			   p.bTransX = bgrW+ _bitmapCache.get(p.bodyKey).getWidth();
			   p.bTransY = p.firstYRangeStart;
			   p.rotation = 0d;
			   p.ang = 0d;
			   p.mirror = true;
			   p.firstRotate = p.rotation;
			   p.speedTier = 5;
			   p.in_out = true;
			}
			else
			{
				p.bTransX = p.firstXRangeStart;
	            p.ang = 0d;	
	            p.mirror = false;
	            p.in_out = false;	           
			}
							// Needed for the left-entry branch, which sets no y of its own.
							p.bTransY = p.firstYRangeStart;
			
			mBirdFlys.add(p);
			isDoubleTouch = false;
		}
		// Removal is done here, outside the drawing loop that queued these sprites.
		Iterator<BirdGetSet> itr = mInvisibleMoveMap.iterator();
		while (itr.hasNext()) {
			BirdGetSet move = itr.next();
			mBirdFlys.remove(move);
		}
		if (mInvisibleMoveMap.iterator().hasNext()) {
			mInvisibleMoveMap.clear();
		}

		for (BirdGetSet b : mBirdFlys) {
			// Fallback for a tier outside 0 to 5; the switch covers every tier the shown code
			// sets.
			transspeed = 1f;

			if (b.isScale3 == false) {
				switch (b.speedTier) {
				case 0:
					transspeed = 2.5F * speedfactor;
					break;
				case 1:
					transspeed = 2.0F * speedfactor;
					break;
				case 2:
					transspeed = 3.0F * speedfactor;
					break;
				case 3:
					transspeed = 1.5F * speedfactor;
					break;
				case 4:
					transspeed = 1.0F * speedfactor;
					break;
				case 5:
					transspeed = 9.0F * speedfactor;
					break;
				}

			// Example: tier 0 at speedfactor 2.1 gives 5.25; with ang 0.35 and mirror false the
			// sprite moves 5.25·cos 0.35 ≈ 4.93 right and 5.25·sin 0.35 ≈ 1.80 down.
			tempX = b.bTransX;
			tempY = b.bTransY;
           
			if(b.mirror)//right to left
			{
				tempX = b.bTransX - transspeed * Math.cos(b.ang);
				tempY = b.bTransY - transspeed * Math.sin(b.ang);
					
			}
			else
			{
				 tempX = b.bTransX + transspeed * Math.cos(b.ang);
			     tempY = b.bTransY + transspeed * Math.sin(b.ang);
			}
			  // From 0.35 the heading reaches about zero after 70 frames, then swings by 0.005
			  // around it.
			  if (b.ang >= 0)
		      {
		        b.ang -= 0.005F;
		      }
		      else
		      {
		        b.ang += 0.005F;
		      }
			  // ang never nears 360, so the remainder leaves it unchanged; rotation, ang and
			  // firstRotate end equal.
			  b.rotation = (b.ang % 360.0D);
		      b.ang = b.rotation;
		      b.firstRotate = b.rotation;
			b.bTransX = (float) tempX;
			b.bTransY = (float) tempY;
	     
			// Leaving left or bottom re-enters at the left moving right; leaving right or top
			// re-enters at the right moving left, each with a random y, table heading and normal
			// tier.
			if (b.inc_bool) {
				if (b.bTransX < 0 - _bitmapCache.get(b.bodyKey).getWidth()) {
					b.bTransX = 0 - _bitmapCache.get(b.bodyKey).getWidth();
					b.bTransY = random.nextInt(screenH);
					b.rotation = angleArray[random.nextInt(18)];
					b.mirror = false;
					b.ang = b.rotation;
				    b.firstRotate = b.rotation;
                    b.speedTier = random.nextInt(5);
				}
				if (b.bTransY > _bitmapCache.get(b.bodyKey).getHeight() + screenH) {
					b.bTransX = 0 - _bitmapCache.get(b.bodyKey).getWidth();
					b.bTransY = random.nextInt(screenH);
					b.rotation = angleArray[random.nextInt(18)];
					b.ang = b.rotation;
					b.mirror = false;
					b.firstRotate = b.rotation;
                     b.speedTier = random.nextInt(5);
				}
				if (b.bTransX > _bitmapCache.get(b.bodyKey).getWidth() + bgrW) {
					b.bTransX = _bitmapCache.get(b.bodyKey).getWidth() + bgrW;					
					b.bTransY = random.nextInt(screenH);
					b.rotation = angleArray[random.nextInt(18)];					
					b.ang = b.rotation;
					b.mirror = true;
					b.firstRotate = b.rotation;
                    b.speedTier = random.nextInt(5);
				}
				if (b.bTransY < 0 - _bitmapCache.get(b.bodyKey).getHeight()) {
					b.bTransX = _bitmapCache.get(b.bodyKey).getWidth() + bgrW;
					b.bTransY = random.nextInt(screenH);
					b.rotation = angleArray[random.nextInt(18)];
					b.ang = b.rotation;
					b.mirror = true;
					b.firstRotate = b.rotation;
                    b.speedTier = random.nextInt(5);
				}
			} else {
				// Removal is only queued here; the loop over mBirdFlys must not change the list.
				if (b.in_out == false) { 
					if (b.bTransX > _bitmapCache.get(b.bodyKey).getWidth() + bgrW) {
						mInvisibleMoveMap.add(b);
					}
				} else {
					if (b.bTransX < 0 - _bitmapCache.get(b.bodyKey).getWidth()) {
						mInvisibleMoveMap.add(b);
					}
				}
			}
			}

			// The anchor follows the moved position, so touches and drawing use this frame's
			// place.
			if (b.isScale3 == false) {
				b.firstXRangeStart = b.bTransX;
				b.firstYRangeStart = b.bTransY;
			}
           
      			// Paired with restore so one sprite's translate, scale and rotate do not carry
      			// over to the next.
      			canvas.save();
      			// Wing phase advances 2π × 0.0125 per call (a cycle every 80 calls) and body phase
      			// 2π × 0.025 (every 40).
      			b.flapPhase = (b.flapPhase + Math.PI
	                      * 2.0f
	                      * ((b.animSpeed / 1000.0f * b.wingAmplitude * b.flapSpeed / 10.0f ) )) % (Math.PI * 2.0f);
				   b.bodyPhase = (b.bodyPhase + Math.PI
				      * 2.0f
				      * ((b.animSpeed / 1000.0f * b.bodyAmplitude * b.flapSpeed / 10.0f ) )) % (Math.PI * 2.0f);  
      			// flapState runs 0 to 0.5, bodyState 0 to 0.3, finState -0.05 to 0.05.
      			float flapState = 0.5F * Math.abs((float)Math.cos(b.flapPhase)); 
				float bodyState = Math.abs((float)Math.sin(b.bodyPhase)) * b.tailScale;				
				float finState = (float)Math.sin(b.bodyPhase) * b.wingScale;
				Rect _src = new Rect();
				_src.left = 0;
	            _src.top = 0;
	            _src.right = _bitmapCache.get(b.tailKey).getWidth();
	            _src.bottom = _bitmapCache.get(b.tailKey).getHeight();
				
				RectF _dstF = new RectF();
	            // Squashes the tail by moving its left edge right; a 30-pixel tail at bodyState
	            // 0.3 starts at 9.
	            _dstF.left = (_src.right - _src.left) * bodyState;             
	            _dstF.top = 0.0F;                              
	            _dstF.right = _src.right;                      
	            _dstF.bottom = _src.bottom;                    
			    
			    // Flipping x and negating the angle keeps the bitmap's +x axis along the velocity,
			    // (-cos, -sin) when mirrored and (cos, sin) otherwise.
			    canvas.translate(b.firstXRangeStart, b.firstYRangeStart);

				if (b.mirror) {
					canvas.scale(-1.0F, 1.0F);
				}
				if (b.mirror) {
					canvas.rotate(-(float) Math.toDegrees(b.rotation));
				} else {
					canvas.rotate((float) Math.toDegrees(b.rotation));
				}
				// draw centred on the body
				canvas.translate(-_bitmapCache.get(b.bodyKey).getWidth() / 2, -_bitmapCache.get(b.bodyKey).getHeight() / 2);
			    
				// A 1x1 mesh needs four vertices, eight floats; only the left corners move,
				// spreading by finState of the tail height, e.g. 40 × 0.05 = 2 pixels above and
				// below.
				float verts[] = new float[20];
				
				// 0,0 -> top-left
                verts[0] = _dstF.left;
                verts[1] = _dstF.top - _bitmapCache.get(b.tailKey).getHeight() * finState;
                verts[2] = _dstF.right;
                verts[3] = _dstF.top;
                verts[4] = _dstF.left;
                verts[5] = _dstF.bottom + _bitmapCache.get(b.tailKey).getHeight() * finState;
                verts[6] = _dstF.right;
                verts[7] = _dstF.bottom;				  
			    canvas.drawBitmapMesh(_bitmapCache.get(b.tailKey), 1, 1, verts, 0, null, 0, null);
				
				// The body source starts where the tail crop ends, so tail and body together cover
				// the whole body bitmap once, unscaled.
				Rect _src_2 = new Rect();
				_src_2.left = _src.right;
				_src_2.top = 0;
				_src_2.right = _bitmapCache.get(b.bodyKey).getWidth();
				_src_2.bottom = _src.bottom;
		
				RectF _dstF_2 = new RectF();
				_dstF_2.left = _dstF.right;
				_dstF_2.top = 0;
				_dstF_2.right = _bitmapCache.get(b.bodyKey).getWidth(); 
				_dstF_2.bottom =  _dstF.bottom;

			    canvas.drawBitmap(_bitmapCache.get(b.bodyKey), _src_2, _dstF_2, null);
				
				if (_bitmapCache.get(b.wingKey) != null) {
                    RectF _fin = new RectF();
					// The wing sits at the body's horizontal middle, 35% down; pushing its left
					// edge by flapState narrows it to between 50% and 100% of its width, which
					// reads as a flap.
					_fin.left = _bitmapCache.get(b.bodyKey).getWidth() * 0.5f + _bitmapCache.get(b.wingKey).getWidth() * flapState;
					_fin.top = _bitmapCache.get(b.bodyKey).getHeight() * 0.35f;
					_fin.right = _bitmapCache.get(b.bodyKey).getWidth() * 0.5f + _bitmapCache.get(b.wingKey).getWidth();
					_fin.bottom = _bitmapCache.get(b.bodyKey).getHeight() * 0.35f + _bitmapCache.get(b.wingKey).getHeight();
					canvas.drawBitmap(_bitmapCache.get(b.wingKey), null, _fin, null);					
				}
				
				canvas.restore();
		}
	}

	/**
	 * The cache is empty afterwards, so fillBitmapCache must run again before the next birdDraw.
	 */
	public void recycleBitmaps() {
		// Sprites go first so none is drawn from a bitmap recycled below.
		mBirdFlys.clear();

		// loop through cache and clean it
		Iterator<Map.Entry<Integer, Bitmap>> itr = _bitmapCache.entrySet()
				.iterator();
		while (itr.hasNext()) {

			Map.Entry<Integer, Bitmap> e = itr.next();
			e.getValue().recycle();
		}
		_bitmapCache.clear();
	}

}
