package com.ralvolin.clock.live.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * One nut dropped by a double tap. It appears at the tap, drifts sideways at its x speed and sinks
 * ever faster from its y speed on each moving() step, until a fish eats it or it leaves the
 * background.
 */
public class Leaftouch {

	/** Added to the sinking speed on each moving() step. */
	private static final float SINK = 0.25f;

	private Bitmap mBitmap;
	private float mX;
	private float mY;
	private float mSpeedX;
	private float mSpeedY;
	private int mBackgroundW;
	private int mBackgroundH;
	private boolean mAlive;

	/**
	 * The bitmap is shared with the other nuts, so cleanUp only lets go of it. w and sR keep the
	 * shape of BalloonEffect's constructor and are not used.
	 */
	public Leaftouch(Bitmap bitmap, int sW, int sH, int x, int y, int speedX, int speedY, int w, int sR) {
		mBitmap = bitmap;
		mBackgroundW = sW;
		mBackgroundH = sH;
		mX = x;
		mY = y;
		mSpeedX = speedX;
		mSpeedY = speedY;
		mAlive = true;
	}

	/** Draws the bitmap centred on the nut's point. */
	public void doDraw(Camera camera, Matrix transform, Canvas canvas, Paint mPaint) {
		if (mAlive && mBitmap != null && !mBitmap.isRecycled()) {
			mPaint.setAlpha(255);
			canvas.drawBitmap(mBitmap, mX - mBitmap.getWidth() / 2f, mY - mBitmap.getHeight() / 2f, mPaint);
		}
	}

	public void moving() {
		if (mAlive) {
			mX += mSpeedX;
			mY += mSpeedY;
			mSpeedY += SINK;
			if (mX < 0 || mX > mBackgroundW || mY > mBackgroundH) {
				mAlive = false;
			}
		}
	}

	public boolean isActive() {
		return mAlive;
	}

	public void setmAlive(boolean alive) {
		mAlive = alive;
	}

	public float getmX() {
		return mX;
	}

	public float getmY() {
		return mY;
	}

	public void cleanUp() {
		mBitmap = null;
	}
}
