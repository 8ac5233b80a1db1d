/*
 * Checks the wallpaper engine's drawing, touch and sensor handling under Robolectric on a 320 by
 * 480 holder. Setup takes the engine through create, surface created and surface changed but never
 * makes it visible, so no drawing thread runs and frame() draws each frame on the test thread.
 * Only the first test makes the engine visible and waits on its thread. Results come from the
 * holder's bitmap, by searching for the marker colours below, or from the fish in the static
 * Bird.mBirdFlys. The tests also move those fish by hand to set up eating and tapping.
 */
package com.ralvolin.clock.live.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private static final int W = 320;
    private static final int H = 480;
    /**
     * Matched through near(), so a pixel within 8 per channel of one of these counts as that part
     * of the scene.
     */
    private static final int BACK1 = 0x0D3B66, BACK1_BAND = 0x3A7CA5, BACK2 = 0x08544F, BACK2_BAND = 0x2E8B7A;
    private static final int FOREGROUND1 = 0xD8C38A, FOREGROUND2 = 0x6A994E, CLOCK = 0xFFFFFF;
    private static final int NUT1 = 0x8B5A2B, NUT2 = 0x5C3A1E, BUBBLE = 0xBDE0FE;
    private static final int[] FISH = {0xE63946, 0xF77F00, 0xFCBF49, 0x80ED99, 0xC77DFF, 0xFF8FAB, 0xF1FAEE, 0x4CC9F0};

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same file the settings screen writes, so an edit here reaches the renderer on the next
     * frame.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("wallpaperpreference", 0);
    private final BitmapSurfaceHolder holder = new BitmapSurfaceHolder(W, H);
    private wallpaper.UdaipurEngine engine;

    @Before
    public void start() {
        engine = (wallpaper.UdaipurEngine) Robolectric.setupService(wallpaper.class).onCreateEngine();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, W, H);
    }

    @After
    public void stop() {
        engine.onDestroy();
    }

    /** One frame, drawn as GameThread draws it. */
    private Bitmap frame() {
        // Each frame overwrites the same bitmap, so the returned bitmap is the newest frame, and
        // the post adds one to the holder's count.
        Canvas canvas = holder.lockCanvas();
        engine.renderer.onDraw(canvas);
        holder.unlockCanvasAndPost(canvas);
        return holder.bitmap;
    }

    private void touch(int action, float x, float y, long time) {
        engine.onTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    private void tap(float x, float y, long time) {
        touch(MotionEvent.ACTION_DOWN, x, y, time);
        touch(MotionEvent.ACTION_UP, x, y, time + 50);
    }

    private void swipe(float fromX, float toX) {
        // Down, two moves and up, 20 ms apart across the middle row, so a swipe from 20 to 300
        // covers 280 pixels.
        touch(MotionEvent.ACTION_DOWN, fromX, H / 2, 0);
        touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, H / 2, 20);
        touch(MotionEvent.ACTION_MOVE, toX, H / 2, 40);
        touch(MotionEvent.ACTION_UP, toX, H / 2, 60);
    }

    private static boolean near(int pixel, int color) {
        // Compares the blue, green and red bytes and ignores alpha; 0x103E60 matches 0x0D3B66
        // because the differences are 6, 3 and 3.
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs((pixel >> shift & 0xFF) - (color >> shift & 0xFF)) > 8) {
                return false;
            }
        }
        return true;
    }

    private static int count(Bitmap bitmap, int... colors) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                for (int color : colors) {
                    if (near(bitmap.getPixel(x, y), color)) {
                        n++;
                    }
                }
            }
        }
        return n;
    }

    /** Where the pixels of the colours are, or null where there are none. */
    private static Rect bounds(Bitmap bitmap, int... colors) {
        Rect rect = null;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                for (int color : colors) {
                    if (near(bitmap.getPixel(x, y), color)) {
                        if (rect == null) {
                            // The first match seeds a one-pixel rectangle that union then widens,
                            // so left and top are exact, and those are what the tests compare.
                            rect = new Rect(x, y, x + 1, y + 1);
                        }
                        rect.union(x, y);
                    }
                }
            }
        }
        return rect;
    }

    /** Sets the first fish swimming level at (x, y) and draws a frame. */
    private Bird.BirdGetSet fishAt(float x, float y) {
        Bird.BirdGetSet fish = Bird.mBirdFlys.get(0);
        fish.bTransX = x;
        fish.bTransY = y;
        fish.ang = 0;
        frame();
        return fish;
    }

    /**
     * Waits up to 30 seconds for 60 frames; after hiding, the count must stay still for 200 ms,
     * showing the thread was joined. The default settings are expected to give the second
     * background over half the screen, the second foreground, over 1000 clock pixels, some fish,
     * and eight fish in the list.
     */
    @Test
    public void drawsTheSceneWhileVisible() throws InterruptedException {
        engine.onVisibilityChanged(true);
        for (int i = 0; i < 3000 && holder.frames() < 60; i++) {
            Thread.sleep(10);
        }
        assertTrue(holder.frames() >= 60);
        engine.onVisibilityChanged(false);
        int frames = holder.frames();
        Thread.sleep(200);
        assertEquals(frames, holder.frames());

        Bitmap frame = holder.bitmap;
        assertTrue(count(frame, BACK2, BACK2_BAND) > W * H / 2);
        assertTrue(count(frame, FOREGROUND2) > 0);
        assertTrue(count(frame, CLOCK) > 1000);
        assertTrue(count(frame, FISH) > 0);
        assertEquals(8, Bird.mBirdFlys.size());
    }

    /**
     * Edits made while the renderer lives take effect on the next frame; the full-version value
     * "2" must draw the same as "0", and turning foreground and clock off removes their pixels.
     */
    @Test
    public void settingsReachTheRunningWallpaper() {
        frame();
        prefs.edit().putString("BackgroundPref", "0").putString("ForegroundPref", "0").commit();
        Bitmap frame = frame();
        assertTrue(count(frame, BACK1, BACK1_BAND) > W * H / 2);
        assertTrue(count(frame, FOREGROUND1) > 0);

        prefs.edit().putString("BackgroundPref", "2").putString("ForegroundPref", "2").commit();
        frame = frame();
        assertTrue(count(frame, BACK1, BACK1_BAND) > W * H / 2);
        assertTrue(count(frame, FOREGROUND1) > 0);

        prefs.edit().putBoolean("ForegroundOnOffPref", false).putBoolean("ClockOnOffPref", false).commit();
        frame = frame();
        assertEquals(0, count(frame, FOREGROUND1));
        assertEquals(0, count(frame, CLOCK));
    }

    /**
     * Fifteen swipes push the pan to its limit, where the foreground's left edge must sit at 1280
     * / 10 - 320 / 30 = 128 - 10 = 118; one swipe back of 280 pixels then moves it 70 pixels left.
     */
    @Test
    public void swipePansTheBackgroundWithinItsBounds() {
        frame();
        for (int i = 0; i < 15; i++) {
            swipe(20, 300);
        }
        int start = bounds(frame(), FOREGROUND2).left;
        assertEquals(1280 / 10 - W / 30, start);
        swipe(300, 20);
        assertEquals(start - 70, bounds(frame(), FOREGROUND2).left);
    }

    @Test
    public void doubleTapDropsNutsThatFishEat() {
        frame();
        // Parks every fish far to the left so that none eats the nut before it is checked.
        for (Bird.BirdGetSet fish : Bird.mBirdFlys) {
            fish.bTransX = -1000;
        }
        tap(150, 150, 0);
        // The second tap, 150 ms after the first, makes the double tap: the nut must be centred on
        // y 150 within 2 pixels, and a ninth fish must be added whose range starts at y 150.
        tap(150, 150, 150);
        Rect dropped = bounds(frame(), NUT1, NUT2);
        assertEquals(150, dropped.centerY(), 2);
        assertEquals(9, Bird.mBirdFlys.size());
        assertEquals(150, Bird.mBirdFlys.get(8).firstYRangeStart, 0);

        for (int i = 0; i < 5; i++) {
            frame();
        }
        // After six more frames the nut must have sunk and drifted left of where it fell.
        Rect sunk = bounds(frame(), NUT1, NUT2);
        assertTrue(sunk.centerY() > dropped.centerY());
        assertTrue(sunk.centerX() < dropped.centerX());

        // With every fish placed on the nut, two frames later no nut pixel is left.
        for (Bird.BirdGetSet fish : Bird.mBirdFlys) {
            fish.bTransX = sunk.centerX();
            fish.bTransY = sunk.centerY();
        }
        frame();
        assertNull(bounds(frame(), NUT1, NUT2));

        SharedPreferences.Editor edit = prefs.edit();
        // Once every fish count is 0 the list is empty, yet a double tap still drops a nut.
        for (int fish = 1; fish <= 8; fish++) {
            edit.putInt("FishPreference" + fish, 0);
        }
        edit.commit();
        frame();
        tap(150, 150, 1000);
        tap(150, 150, 1150);
        assertNotNull(bounds(frame(), NUT1, NUT2));
        assertTrue(Bird.mBirdFlys.isEmpty());
    }

    @Test
    public void fishStartJustOffScreenHoweverOftenTheyAreAdded() {
        frame();
        // Ten adds with the same arguments must still start every fish in one of two off-screen
        // bands: above -270 up to -100 on the left, or from W + 100 to below W + 270 on the right.
        Bird bird = new Bird(context);
        for (int i = 0; i < 10; i++) {
            bird.birdAdd(4, W, H, W);
        }
        for (Bird.BirdGetSet fish : Bird.mBirdFlys) {
            float x = fish.firstXRangeStart;
            assertTrue(x > -100 - 170 && x <= -100 || x >= W + 100 && x < W + 100 + 170);
        }
    }

    @Test
    public void tappedFishDartsAndVibratesWhenAsked() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // With vibration off, a tap 10 and 5 pixels inside the fish's range moves it more than 10
        // pixels in one frame without vibrating; with it on, the same tap vibrates.
        prefs.edit().putBoolean("VibrationOnOffPref", false).commit();
        frame();
        Bird.BirdGetSet fish = fishAt(100, 300);
        tap(fish.firstXRangeStart + 10, fish.firstYRangeStart + 5, 0);
        float x = fish.firstXRangeStart;
        frame();
        assertTrue(Math.abs(fish.firstXRangeStart - x) > 10);
        assertFalse(shadowOf(vibrator).isVibrating());

        prefs.edit().putBoolean("VibrationOnOffPref", true).commit();
        frame();
        fish = fishAt(100, 300);
        tap(fish.firstXRangeStart + 10, fish.firstYRangeStart + 5, 1000);
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void releasedClockBouncesBackToItsPlace() {
        // A tap 40 pixels below the clock's top leaves the clock in place; a 30 pixel drag moves
        // it down by exactly 30, release starts it back up, and 100 frames return it to rest.
        int rest = bounds(frame(), CLOCK).top;
        float y = rest + 40;
        tap(220, y, 0);
        assertEquals(rest, bounds(frame(), CLOCK).top);

        touch(MotionEvent.ACTION_DOWN, 220, y, 1000);
        touch(MotionEvent.ACTION_MOVE, 220, y + 30, 1020);
        assertEquals(rest + 30, bounds(frame(), CLOCK).top);
        touch(MotionEvent.ACTION_UP, 220, y + 30, 1040);
        assertTrue(bounds(frame(), CLOCK).top < rest + 30);
        for (int i = 0; i < 100; i++) {
            frame();
        }
        assertEquals(rest, bounds(frame(), CLOCK).top);
    }

    @Test
    public void accelerometerReachesOnlyTheLiveRenderer() {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A second onSurfaceChanged replaces the renderer, and the replaced one must stop
        // listening to the accelerometer; after onDestroy the current one must not listen either.
        Renderer first = engine.renderer;
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, W, H);
        assertFalse(shadowOf(sensors).hasListener(first));
        assertTrue(count(frame(), BACK2, BACK2_BAND) > W * H / 2);

        SensorEvent event = SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER),
                new float[] {3, 9, 2}).build();
        // One reading of 3, 9 and 2 must leave the renderer's static ax, ay and az at 13.5, 9 and
        // 3.
        shadowOf(sensors).sendSensorEventToListeners(event);
        assertEquals(13.5, (double) ReflectionHelpers.getStaticField(Renderer.class, "ax"), 0);
        assertEquals(9, (double) ReflectionHelpers.getStaticField(Renderer.class, "ay"), 0);
        assertEquals(3, (double) ReflectionHelpers.getStaticField(Renderer.class, "az"), 0);
        Renderer last = engine.renderer;
        engine.onDestroy();
        assertFalse(shadowOf(sensors).hasListener(last));
    }

    @Test
    public void bubblesStayOffInTheFreeBuild() {
        // Even with the bubble setting on, ten frames draw no bubble pixel.
        prefs.edit().putString("BubblePref", "1").commit();
        for (int i = 0; i < 10; i++) {
            assertEquals(0, count(frame(), BUBBLE));
        }
    }

    private static Rect drawn(BalloonEffect balloon) {
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        balloon.doDraw(new Camera(), new Matrix(), new Canvas(bitmap), new Paint(), true);
        return bounds(bitmap, BUBBLE);
    }

    /**
     * The balloon rises on each moving() and goes inactive within 1000 steps; newPoint then makes
     * it active again with its top at the given y, within a pixel.
     */
    @Test
    public void balloonRisesRestartsAtTheBottomAndYieldsToAPress() {
        frame();
        Bitmap bubble = BitmapFactory.decodeResource(context.getResources(), R.drawable.bubble);
        BalloonEffect balloon = new BalloonEffect(bubble, W, H, 100, 300, W, 2000, 1, 1, context, W, "orange", 1);
        int top = drawn(balloon).top;
        balloon.moving();
        assertTrue(drawn(balloon).top < top);
        for (int i = 0; i < 1000 && balloon.isActive(); i++) {
            balloon.moving();
        }
        assertFalse(balloon.isActive());

        balloon.newPoint(100, H - 100);
        assertTrue(balloon.isActive());
        Rect restarted = drawn(balloon);
        assertEquals(H - 100, restarted.top, 1);

        int pressX = 100 + bubble.getWidth() / 2 + 10;
        int pressY = H - 100 + bubble.getHeight() / 2 + 10;
        // A press 10 pixels right of and below the bitmap's centre holds the balloon still through
        // the next moving(); handleTouched at that point then pushes it up and left, away from the
        // press.
        balloon.onDown(pressX, pressY);
        balloon.moving();
        assertEquals(restarted, drawn(balloon));
        balloon.handleTouched(pressX, pressY);
        Rect pushed = drawn(balloon);
        assertTrue(pushed.left < restarted.left && pushed.top < restarted.top);
    }
}
