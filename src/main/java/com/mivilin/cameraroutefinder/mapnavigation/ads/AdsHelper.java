/*
 * A static wrapper around a single interstitial ad, shared by every caller. initialize must run
 * before isLoaded, loadAd or showAd. It stores the context, gets FirebaseAnalytics, creates the ad
 * with the given unit id and installs one AdListener. That listener logs each ad event and
 * forwards it to the matching static listener when one is set. loadAd stamps a start time, and
 * when loading finishes, onAdLoaded logs the elapsed time to analytics as an hours, minutes and
 * seconds string.
 */
package com.mivilin.cameraroutefinder.mapnavigation.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AdsHelper  {

    /**
     * A call to initialize replaces this ad and its listener, dropping any earlier instance.
     */
    static InterstitialAd interstitialAd;
    private static FailureListener failureListener;
    private static ClickListener clickListener;
    private static LeaveAppListener leaveAppListener;
    private static OpenListener openListener;
    private static ImpressionListener impressionListener;
    private static CloseListener closeListener;
    private static LoadListener loadListener;
    static AdListener adListener;
    static FirebaseAnalytics analytics;
    static Context context;
    /**
     * Epoch milliseconds of the latest load request; initialize and loadAd set it, and onAdLoaded
     * subtracts it to get the load delay.
     */
    static long loadStartTime;

public static FailureListener getFailureListener(){
    return  failureListener;
}
    public static ClickListener getClickListener() {
        return clickListener;
    }

    public static LeaveAppListener getLeaveAppListener() {
        return leaveAppListener;
    }

    public static OpenListener getOpenListener() {
        return openListener;
    }


    public static ImpressionListener getImpressionListener() {
        return impressionListener;
    }

    public static CloseListener getCloseListener() {
        return closeListener;
    }
    public static LoadListener getLoadListener() {
        return loadListener;
    }

    public static void initialize(Context aContext,String unitId)
    {

        context=aContext;

        //Google analytics
        analytics = FirebaseAnalytics.getInstance(context);
        loadStartTime = System.currentTimeMillis();
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(unitId);

        adListener=new AdListener() {


            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
                super.onAdClicked();
                Log.d("AdsStaticClass", "Interstitial onAdClicked");
                // Each callback forwards only when its listener is set, so every listener is
                // optional and an unset one is skipped.
                if(getClickListener()!=null)
                    getClickListener().onClick();

            }

            @Override
            public void onAdLeftApplication() {
                // Called when a click on the ad takes the user out of the application.
                super.onAdLeftApplication();
                Log.d("AdsStaticClass", "Interstitial onAdLeftApplication");
                if(getLeaveAppListener()!=null)
                    getLeaveAppListener().onLeftApp();
            }

            @Override
            public void onAdClosed() {
                // Called when an ad is closed.
                super.onAdClosed();
                Log.d("AdsStaticClass", "Interstitial onAdClosed");
                if(getCloseListener()!=null)
                    getCloseListener().onClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Called when an ad request failed.
                super.onAdFailedToLoad(errorCode);
                Log.d("AdsStaticClass", "Interstitial onAdFailedToLoad");
                // The SDK's error code passes unchanged to the failure listener.
                if(getFailureListener()!=null)
                   getFailureListener().onFailed(errorCode);

            }

            @Override
            public void onAdOpened() {
                // Called when an ad is opened.
                super.onAdOpened();
                Log.d("AdsStaticClass", "Interstitial onAdOpened");
                if(getOpenListener()!=null)
                getOpenListener().onOpened();

            }


            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded();
                Log.d("AdsStaticClass", "Interstitial onAdLoaded");
                if(getLoadListener()!=null)
                    getLoadListener().onLoaded();

                // Whole seconds since the last load request.
                long delay = (System.currentTimeMillis() - loadStartTime) / 1000;

                // Minutes and seconds are remainders: 3725 s gives "1h 2m 5s".
                long delayMinute = delay / 60;
                long delayHour = delayMinute / 60;
                String delaytime=delayHour +"h "+ delayMinute % 60 +"m "+delay % 60+"s";
                Log.d("TAG", "loadAd delay "+delaytime);

                Bundle bundle = new Bundle();
                // The formatted delay is logged as the item id of a SELECT_CONTENT event, with a
                // fixed label as its content type, so load times can be grouped in analytics.
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, delaytime);
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Interstitial Load Time");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                super.onAdImpression();
                Log.d("AdsStaticClass", "Interstitial onAdImpression");
                if(getImpressionListener()!=null)
                    getImpressionListener().onImpression();
            }


        };
        // Assign the listener to the InterstitialAd.
        interstitialAd.setAdListener(adListener);

    }



    public static boolean isLoaded()
    {
        // interstitialAd stays null until initialize runs, so calling this earlier throws a
        // NullPointerException; loadAd and showAd share that precondition.
        return  interstitialAd.isLoaded();
    }

    public static void loadAd()
    {
        // Resetting the start time for each request makes the logged delay cover only this load,
        // not the time since initialize.
        loadStartTime = System.currentTimeMillis();
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }





    public static void showAd()
    {
        interstitialAd.show();
    }

    /**
     * Each interface carries one callback for one ad event, so a caller can listen to just the
     * events it needs.
     */
    public interface LoadListener {
        void onLoaded();

    }
    public interface ClickListener {
        void onClick();
    }
    public interface LeaveAppListener {
        void onLeftApp();
    }
    public interface OpenListener {
        void onOpened();
    }
    public interface ImpressionListener {
        void onImpression();
    }
    public interface CloseListener {
        void onClosed();
    }
    public interface FailureListener {
        void onFailed(int errorCode);
    }
    /**
     * Replaces any earlier close listener; passing null stops onAdClosed from being forwarded.
     */
    public static void setCloseListener(CloseListener aCloseListener)
   {
       closeListener=aCloseListener;
   }


}
