package com.ralvolin.clock.live.wallpaper;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.SurfaceHolder;

/**
 * Game thread, which runs as a separate thread to
 * maintain the frame rate.
 */
@SuppressLint("WrongCall")
class GameThread extends Thread {
    /** Desired fps. */
    private static final int DESIRED_FPS = 25;
    /** The number of milliseconds between each frame **/
    private static final int DESIRED_PERIOD_BETWEEN_FRAMES_MS = 1000 / DESIRED_FPS;
    /** Surface holder that can access the physical surface. */
    private SurfaceHolder surfaceHolder;

    long timeNow;
    long timePrev = 0;
    long timeDelta;
    long timePrevFrame = 0;

    int i;

    /** The actual game engine object. */
    wallpaper.UdaipurEngine engine;
    /** Flag to hold game state. */
    private volatile boolean run = false;
    
    /**
     * Create the game loop thread.
     * 
     * @param surfaceHolder The surface holder that lets us get the Canvas object.
     * @param engine The game engine that does all the work.
     */
    public GameThread(SurfaceHolder surfaceHolder, wallpaper.UdaipurEngine engine) {
        this.surfaceHolder = surfaceHolder;
        this.engine = engine;
    }
    
    /**
     * Start or stop the game loop.
     * 
     * @param run True to start the game loop, false to stop.
     */
    public void setRunning(boolean run) {
        this.run = run;
    }
    
    /**
     * Surface holder that can access the physical surface.
     */
    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    @Override
    public void run() { 
        // beforeTime and afterTime will also be used to get a sense for how long each frame takes to process. 
        long beforeTime;    
        long afterTime;    
        long timeDiff;    
        long sleepTime;
          
        while (run){        	
            Canvas c = null;

            // uptimeMillis also counts time spent blocked in lock or post. With 10 ms of work the
            // sleep is 30 ms of the 40 ms period.
            beforeTime = SystemClock.uptimeMillis();
            try { 
                // The result is null while the surface is unavailable. Then nothing is drawn and
                // this pass does not sleep.
                c = surfaceHolder.lockCanvas(null);
                synchronized (surfaceHolder) { 
                	if(c!=null)
                	{
                		// The renderer is read once, so it cannot become null between the check
                		// and the call.
                		Renderer renderer = engine.renderer;
                		if(renderer != null) {
                    		renderer.onDraw(c);
                    	}
                	}
                } 
            } catch (Exception e) {    
            	e.printStackTrace(); 
            }   
            finally {    
            	if (c != null) {    
            		// Make sure we don't get an IllegalArgumentException here    
            		try {     
            			surfaceHolder.unlockCanvasAndPost(c);    
            		} catch (IllegalArgumentException e) {     
            			e.printStackTrace();    
            		}    

                    // Frames are throttled only while visible. Otherwise the loop runs without
                    // sleeping.
                    if(engine.visible) {
                        afterTime = SystemClock.uptimeMillis();
                        //calculate how long did the cycle take           
                        timeDiff = afterTime - beforeTime;           
                        //calculate sleep time           
                        sleepTime = DESIRED_PERIOD_BETWEEN_FRAMES_MS - timeDiff;

                        try {             
                            // never sleep for a negative time
                            sleep(Math.max(sleepTime, 0));        
                        } catch (InterruptedException e) {    
                        	e.printStackTrace();            
                        }   
                    }     
            	}    
            } 

        }
    }
}
