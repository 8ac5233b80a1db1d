/*
 * Drives one pass through the app as a phone would and writes three PNG screenshots under target/.
 * The first is the launcher's window. The second is the settings screen, built from the intent the
 * launcher's Settings button fires. The third is a wallpaper frame: the engine goes through
 * create, surface created, surface changed and visible, so it has a surface and a renderer before
 * its thread starts, and it is hidden again before the save.
 */
package com.ralvolin.clock.live.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Instant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app in Robolectric as a phone would (the launcher, its Settings button, the
 * wallpaper on a surface) and saves what each screen shows under target/. Run it with
 * mvn -B test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    private static final int WIDTH = 720;
    private static final int HEIGHT = 1280;

    @Test
    public void run() throws Exception {
        Beachlivewallpaper launcher = Robolectric.setupActivity(Beachlivewallpaper.class);
        save(launcher.getWindow().getDecorView(), "launcher");

        launcher.findViewById(R.id.setting).performClick();
        Intent settings = shadowOf(launcher).getNextStartedActivity();
        WallpaperPreference preference =
                Robolectric.buildActivity(WallpaperPreference.class, settings).setup().get();
        save(preference.getWindow().getDecorView(), "settings");

        // Moves Robolectric's system clock to the present, so the wallpaper's clock shows the real
        // time instead of the test clock's fixed start.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        WallpaperService.Engine engine = Robolectric.setupService(wallpaper.class).onCreateEngine();
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder(WIDTH, HEIGHT);
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        engine.onVisibilityChanged(true);
        // Polls every 40 ms until 100 frames are posted, giving up after 1000 tries, about 40
        // seconds.
        for (int i = 0; i < 1000 && holder.frames() < 100; i++) {
            Thread.sleep(40);
        }
        // Hiding stops and joins the drawing thread, so the bitmap is not being drawn on while it
        // is saved.
        engine.onVisibilityChanged(false);
        save(holder.bitmap, "wallpaper");
        engine.onDestroy();
    }

    private static void save(View root, String name) throws IOException {
        // A window that is not on a screen has no size, so it is measured and laid out at exactly
        // 720 by 1280 before it draws.
        root.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, WIDTH, HEIGHT);
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        save(bitmap, name);
    }

    private static void save(Bitmap bitmap, String name) throws IOException {
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
