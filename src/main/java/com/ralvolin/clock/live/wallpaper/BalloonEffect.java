/*
 * Models one balloon sprite that rises across the wallpaper canvas and can be pushed about by
 * touches. The constructor picks a random size and random drift speeds, and doubles the speed
 * factors when sR is at least 750. On each frame, moving() shifts the position until the sprite
 * leaves the top or right edge, and doDraw() paints the bitmap there. onTouch() or onDown() set
 * IsTouch, which freezes the drift while handleTouched() nudges the sprite by a shrinking offset
 * and then clears IsTouch.
 */
package com.ralvolin.clock.live.wallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;

import java.util.Random;

public class BalloonEffect {

	private  Matrix mMatrix = new Matrix();
	private int mX;
	private int mY;
	private int speedFactorX;
	private int speedFactor;
	private int mAlpha;
	private Bitmap mBitmap;
	private int mMoveType = 1;
	private Random mRandom = new Random();
	private boolean mTouch;
	private float screenW;
	private float mFloatSpeedX;
	private float mFloatSpeedY;
	private float mScale = 1.0f;
	private float scaleFactor;
	private float touchX, touchY;
	private boolean IsTouch=false;
	private int canvasW;
	private int canvasH;
	Context mContext;
	BitmapFactory.Options options;
	private boolean mAlive;
	private float bounceOffset;
	String blastType;
	public BalloonEffect(Bitmap bitmap, int sW, int sH, int x, int y, int sR,
			int w, int speed,int speedX, Context context, int count, String blastType,int sea) {
		mContext = context;
		mX = x;
		mY = y;
		screenW = sW;
		mMoveType = 0;
		// scaleFactor must be set before getRandomLittleScale, which adds to it. The check reads
		// Renderer's static context, not the context argument.
		if (isTablet(Renderer.mContext))
			scaleFactor = 0.8f;
		else
			scaleFactor = 0.3f;
		// nextInt(5) yields 0 to 4, so on a phone the scale runs from 0.301 to 0.701.
		mScale = getRandomLittleScale();
		// At sR 750 or more the vertical factor is four times speed, the horizontal one is twice
		// speedX, and the bounce step starts at 16 rather than 8.
		if(sR>=750){
		speedFactor = (speed+speed)*2;
		speedFactorX=speedX*2;
		bounceOffset = 16f;
		}
		else{
			 speedFactor = speed*2;
			speedFactorX=speedX;
			bounceOffset = 8f;	
		}
		// mMoveType was just set to 0, so this branch runs, and speedFactorX must be positive or
		// nextInt throws. With speedX 1 and sR below 750, nextInt(6) minus 3 gives a sideways step
		// from -3 to 2.
		if (mMoveType == 0)
			mFloatSpeedX = mRandom.nextInt(speedFactorX * 6)-3;

		if (mMoveType == 1)
			mFloatSpeedX = 0;

		// With speed 1 and sR below 750, speedFactor is 2 and the upward step is 2 to 7 pixels per
		// frame.
		mFloatSpeedY = mRandom.nextInt(speedFactor * 3) + 2;

		mAlive = true;
		this.blastType = blastType;

		if (bitmap != null)
			mBitmap = bitmap;

		mAlpha = 255;
	}

	public void onTouch(int x, int y) {

		if (x > mX
				&& x < (mX + (mBitmap.getWidth() * mScale))
				&& y > mY
				&& y < (mY + (mBitmap.getHeight() * mScale))) {
			IsTouch=true;
			mTouch=true;
		}
	}

	private float getRandomLittleScale() {
		return (scaleFactor + ((0.01f + mRandom.nextInt(5)) / 10f));
	}

	@SuppressLint("InlinedApi")
	public boolean isTablet(Context context) {
		boolean xlarge = false;
		boolean large = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
					== Configuration.SCREENLAYOUT_SIZE_XLARGE);
			large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
					== Configuration.SCREENLAYOUT_SIZE_LARGE);
			return (xlarge || large);
		} else {
			return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
					== Configuration.SCREENLAYOUT_SIZE_LARGE);
		}

	}

	
	public void cleanUp() {
		mBitmap = null;
		mRandom = null;
		mMatrix = null;
	}

	public void newPoint(int x, int y) {

		mX = x;
		mY = y;
		// Gives an alpha from 0 to 254; at 0, the next moving() call ends the sprite at once.
		mAlpha=mRandom.nextInt(255);
		mAlive = true;

	}

	public void doDraw(Camera camera, Matrix transform, Canvas canvas,
			Paint mPaint, boolean hit) {

		if (mAlive && mBitmap != null) {
			mMatrix.set(transform);
			// Saving and restoring the canvas keeps this sprite's translate, scale and camera
			// matrix off later drawing.
			canvas.save();
			canvas.translate(mX, mY);
			canvas.scale(mScale, mScale);
			canvasW = canvas.getWidth(); 
			canvasH = canvas.getHeight(); 
			camera.save();
			
			camera.getMatrix(mMatrix);

			canvas.concat(mMatrix);
			camera.restore();
			mPaint.setAlpha(255);
			if (mBitmap != null && !mBitmap.isRecycled())
			 {
				canvas.drawBitmap(mBitmap, 0, 0, mPaint);
			}

			canvas.restore();
			mMatrix.reset();
		}

	}

	public boolean isActive() {
		return mAlive;
	}

	public boolean isTouched() {
		return mTouch;
	}

	public void setTouched(boolean k) {
		mTouch = k;
	}

	public boolean isTaped(float x, float y) {
		return false;
	}

	public void moving() {

		if (mAlive & IsTouch==false) {

			mX += mFloatSpeedX;
			mY -= mFloatSpeedY;

			// The sprite dies once it is fully above the top by its unscaled height, for example
			// at mY of -100 or less for a 100-pixel bitmap. It also dies past the right edge or at
			// alpha 0.
			if (mY <= 0-mBitmap.getHeight() || mAlpha<=0 || mX>screenW) {
				mAlive = false;

			}

		}
	}

	public void onDown(int x, int y) {
		
		touchX=x;
		touchY=y;
		float cX=mX+mBitmap.getWidth()/2.0f;
		float cY=mY+mBitmap.getHeight()/2.0f;
		if(IsTouch==false){
		// The touch counts only within 80 pixels of the unscaled centre on both axes, a 160-pixel
		// square.
		if( !(Math.abs((cX - touchX)) > 80.0f) && !(Math.abs((cY - touchY)) > 80.0f)){
			if(cX!=touchX){
			IsTouch=true;
			}
			}
		}
	}
	public void handleTouched(float x,float y){
		float cX=mX+mBitmap.getWidth()/2.0f;
		float cY=mY+mBitmap.getHeight()/2.0f;
		if(cX<=x){
			mX=(int) (mX-bounceOffset);
			if(cY<=y)
				mY=(int) (mY-bounceOffset);
			if(cY>y)
				mY=(int) (mY+bounceOffset);
		}
		 // Shrinks the offset by 10% per call, so from 16 it drops below 1 after 27 calls and from
		 // 8 after 20.
		 bounceOffset=(float) (bounceOffset*0.9);
		if(bounceOffset<1){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
				bounceOffset=16f;
				}
				else{
					bounceOffset=8f;
					}
			IsTouch=false;
		}
		
		else{
			// These three checks are independent, so one call can apply several. For a touch below
			// and right of the centre only the last one passes, and it moves the sprite up and
			// left by the offset.
			if(cY>y){
				mY=(int) (mY+bounceOffset);
				if(cX>x)
					mX=(int) (mX+bounceOffset);
				if(cX<=x)
					mX=(int) (mX-bounceOffset);
			}
			if(cX>x){
				mX=(int) (mX+bounceOffset);
				if(cY<=y)
					mY=(int) (mY-bounceOffset);
				if(cY>y)
					mY=(int) (mY+bounceOffset);
			}
			if(cY<=y){
				mY=(int) (mY-bounceOffset);
				if(cX>x)
					mX=(int) (mX+bounceOffset);
				if(cX<=x)
					mX=(int) (mX-bounceOffset);
			}
			
			}
		
		}

}
