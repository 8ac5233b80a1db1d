/*
 * Ad listener that keeps a context and overrides the loaded, failed-to-load, opened, closed and
 * left-application callbacks with bodies that take no action. The settings activity uses it for
 * its banner and extends it anonymously for its interstitial.
 */
package com.ralvolin.clock.live.wallpaper;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class ToastAdListener extends AdListener {
    private Context mContext;

    public ToastAdListener(Context mContext) {
        super();
        this.mContext=mContext;
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdFailedToLoad(int error) {
        // The four listed request error codes each break at once, and there is no default branch,
        // so every failure code returns with no effect.
        switch (error) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                break;
        }
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdLeftApplication() {
    }
}
