/*
 * Lets the wallpaper engine and its drawing thread run without a screen. Every lockCanvas wraps
 * the same bitmap, so each frame overwrites the last one and the bitmap holds the newest.
 * unlockCanvasAndPost only counts frames, and that count is synchronized because the drawing
 * thread posts while the test thread polls frames(). The callback, size and format methods do
 * nothing, and getSurface gives null.
 */
package com.ralvolin.clock.live.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * The phone's part of a wallpaper surface: Robolectric's own holder hands out no canvas, so this
 * one draws each frame on a bitmap and counts the frames posted.
 */
class BitmapSurfaceHolder implements SurfaceHolder {
    final Bitmap bitmap;
    private int frames;

    BitmapSurfaceHolder(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    synchronized int frames() {
        return frames;
    }

    @Override
    public Canvas lockCanvas() {
        return new Canvas(bitmap);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    @Override
    public synchronized void unlockCanvasAndPost(Canvas canvas) {
        // Only counts the post; the pixels are already in the bitmap.
        frames++;
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public Surface getSurface() {
        return null;
    }

    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }
}
