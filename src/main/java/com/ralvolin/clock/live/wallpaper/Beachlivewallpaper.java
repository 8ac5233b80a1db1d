/*
 * Serves as the app's front screen: it shows a layout with a banner ad, preloads an interstitial
 * ad, and offers public View handlers. The handlers open a policy page, store listings, the
 * wallpaper picker, the settings screen and a share chooser. Both ads are requested in onCreate,
 * and the interstitial is shown only right after the wallpaper picker is launched, and only if it
 * has already loaded. A rating dialog takes over the back key until the user accepts it, and that
 * choice is kept under the "rate" key in private preferences.
 */
package com.ralvolin.clock.live.wallpaper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Beachlivewallpaper extends Activity {
	AdView mAdView;
	ProgressDialog mProgress;
	public static final String SHARED_PREFS_NAME = "wallpaperpreference";
	private SharedPreferences sharedPref;
	InterstitialAd interstitialAds;
	Boolean adEnabled=true;
	@Override
    protected void onDestroy() {
        adEnabled = false; 
        // Releases the banner before teardown; mAdView is assigned in onCreate, which runs before
        // onDestroy.
        mAdView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        adEnabled = true;
        super.onResume();
    }

    @Override
    protected void onStart() {
        adEnabled = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        adEnabled = false;
        super.onStop();
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, which would otherwise throw,
		// and its layout must be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
      	setContentView(R.layout.aquarium_lwp);
      	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header);
      	sharedPref = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
      	 mAdView = findViewById(R.id.adView);
         mAdView.setAdListener(new ToastAdListener(this));
         AdRequest adRequest = new AdRequest.Builder().build();
         mAdView.loadAd(adRequest);
      	 interstitialAds = new InterstitialAd(this);
         interstitialAds.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
         // Loading this early gives the interstitial time to be ready by the time setwallpaper
         // checks isLoaded.
         interstitialAds.loadAd(new AdRequest.Builder().build());
         interstitialAds.setAdListener(new ToastAdListener(this) {
        	    @Override
                 public void onAdLoaded() {
            super.onAdLoaded();
            interstitialAds.isLoaded();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {

            super.onAdFailedToLoad(errorCode);
        }
    });
       
	}
	public void policy(View v){
		 Uri uri = Uri.parse("http://www.publisher.example/policy.html");
		  startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	public void moreapp(View v){
		 Uri uri = Uri.parse("market://search?q=pub:Sample+Studio");
		  startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	public void pro(View v){
		 Uri uri = Uri.parse("market://details?id=com.clock.aquarium");
		  startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setwallpaper(View v){
		Intent i = new Intent();
        // From Jelly Bean on, naming the wallpaper service's component opens its preview directly.
        // The ad is shown only if it has loaded and is skipped otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
		i.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");

		String packageName = wallpaper.class.getPackage().getName();
		String className = wallpaper.class.getCanonicalName();
		i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName, className));
		
		startActivityForResult(i, 0);
		if(interstitialAds.isLoaded()){
		 interstitialAds.show();
		}
        }
        else{
        	// Older versions can only open the general chooser, so a toast tells the user which
        	// entry to pick.
        	i.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER"); 
        	Toast.makeText(getApplicationContext(), "Choose Aquarium Clock Live Wallpaper", Toast.LENGTH_LONG).show();
    		startActivityForResult(i, 0);
        	}
	}
	public void setting(View v){
		Intent i = new Intent(this ,WallpaperPreference.class);
		startActivity(i);
	}
	public void share(View v)
	{   Intent sharingIntent = new Intent(Intent.ACTION_SEND);
    	sharingIntent.setType("text/plain");
    	String shareBody = "The  most customizable and realistic Aquarium Clock Live Wallpaper.Enjoy different views of  Sea and aquarium i.e. . Customize the wallpaper according to setting given in wallpaper preferences."+"Get app http://play.google.com/store/apps/details?id=com.ralvolin.clock.live.wallpaper";
    	sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Aquarium Clock Live Wallpaper");
    	sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
    	// Wrapping the intent in a chooser lets the user pick the sharing app each time rather
    	// than a saved default.
    	startActivity(Intent.createChooser(sharingIntent, "Share via"));
}
	public void rate(View v){
		Uri uri = Uri.parse("market://details?id=com.ralvolin.clock.live.wallpaper");
		startActivity(new Intent(Intent.ACTION_VIEW, uri));  
	}
	 @Override 
     public void onBackPressed() {
		 	
		 // The flag defaults to true, so the dialog appears on every back press until the user
		 // taps ok; after that, back behaves normally.
		 if(sharedPref.getBoolean("rate", true)){
       dialogbox();
		 }
		 else{
			 	
	        super.onBackPressed();
		 }
     }
	
	 public void dialogbox(){
	 	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog is not cancelable, so the user must pick one of the two buttons to leave it.
		builder.setMessage("     *****         please Rate us...     ******\n\n")
	.setCancelable(false)
	.setPositiveButton("ok",										
			new DialogInterface.OnClickListener(){
	           public void onClick(DialogInterface dialog, int id) {
	            	
	    			Uri uri = Uri.parse("market://details?id=com.ralvolin.clock.live.wallpaper");
	    			startActivity(new Intent(Intent.ACTION_VIEW, uri));
	    			// Stores false so later back presses skip the dialog; commit writes
	    			// synchronously before finish closes the activity.
	    			SharedPreferences.Editor editor = sharedPref.edit();
		    		editor.putBoolean("rate", false);
		    		editor.commit();
	    			finish();
	            }
	        })
	        .setNegativeButton("Remind me later",
	        		new DialogInterface.OnClickListener(){
	        			public void onClick(DialogInterface dialog, int id) {
	        				// Leaves the flag untouched, so the dialog returns on the next back
	        				// press.
	        				finish();
	        				
	        			}
	        		});

					AlertDialog alert = builder.create();
					alert.show();
	        
 }
	
	
}
