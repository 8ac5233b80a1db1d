package com.ralvolin.clock.live.wallpaper;

import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * The live wallpaper service. Each engine draws through a Renderer sized to its surface, on a
 * GameThread that runs only while the wallpaper is visible.
 */
public class wallpaper extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new UdaipurEngine();
	}

	class UdaipurEngine extends Engine {
		/** Read by GameThread on every frame. */
		Renderer renderer;
		boolean visible;
		private SurfaceHolder holder;
		private GameThread thread;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			stopThread();
			this.holder = holder;
			if (renderer != null) {
				renderer.Destroy();
			}
			// Renderer draws the picker's preview and the home screen alike.
			renderer = new Renderer(wallpaper.this, width, height, false);
			if (visible) {
				startThread();
			}
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				startThread();
			} else {
				stopThread();
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			stopThread();
			this.holder = null;
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			if (renderer != null) {
				renderer.onTouch(event);
			}
		}

		@Override
		public void onDestroy() {
			stopThread();
			if (renderer != null) {
				renderer.Destroy();
				renderer = null;
			}
			super.onDestroy();
		}

		private void startThread() {
			if (thread == null && holder != null && renderer != null) {
				thread = new GameThread(holder, this);
				thread.setRunning(true);
				thread.start();
			}
		}

		private void stopThread() {
			if (thread != null) {
				thread.setRunning(false);
				try {
					thread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				thread = null;
			}
		}
	}
}
