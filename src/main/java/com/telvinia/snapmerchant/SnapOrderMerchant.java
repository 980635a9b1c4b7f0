/*
 * Application subclass that sets up shared state once per process. It keeps itself in a static
 * field for getInstance and reads the host name from resources. It also loads four typefaces from
 * assets into static fields, initializes MyVolley, and configures a Google Analytics tracker.
 * getTracker separately creates one tracker per TrackerName on first request and caches it.
 */
package com.telvinia.snapmerchant;

import android.annotation.SuppressLint;
import android.graphics.Typeface;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.telvinia.snapmerchant.volley.MyVolley;

import java.util.HashMap;

public class SnapOrderMerchant extends MultiDexApplication {

	private static SnapOrderMerchant sInstance;

	public static int GENERAL_TRACKER = 0;

	public static String HOST_NAME = "";

	public static GoogleAnalytics analytics;

	public static Tracker tracker;

	public static Typeface tf_segoeui_semi_light,tf_segoeui_bold,tf_segoeui_regular,tf_rupee_foradian;
	
	 public HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	public SnapOrderMerchant() {
		// Set in the constructor, so getInstance works even before onCreate runs.
		sInstance = this;
	}

	public static SnapOrderMerchant getInstance() {
		return sInstance;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		CommonUtilities.crashReportEnable(this);
		
		HOST_NAME = getResources().getString(R.string.host_name);
		
		tf_segoeui_semi_light = Typeface.createFromAsset(getAssets(), "segoeui_semi_light.TTF");
	    tf_segoeui_bold = Typeface.createFromAsset(getAssets(), "segoeui_bold.ttf");
	    tf_segoeui_regular = Typeface.createFromAsset(getAssets(), "segoeui_regular.ttf");
	    tf_rupee_foradian = Typeface.createFromAsset(getAssets(), "rupee_foradian.ttf");
	    
	    init();

		analytics = GoogleAnalytics.getInstance(this);
		// Queued analytics hits are sent every 1800 seconds.
		analytics.setLocalDispatchPeriod(1800);

		// This tracker is held in a static field and is separate from the ones cached in
		// mTrackers.
		tracker = analytics.newTracker(R.xml.app_tracker);
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);

	}

	private void init(){
		MyVolley.init(this);
	}
	public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        
    }
	

    /**
     * Synchronized so that two threads cannot both miss the check and create two trackers for the
     * same name.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker = analytics.newTracker(R.xml.app_tracker);
            mTrackers.put(trackerId, tracker);

        }
        return mTrackers.get(trackerId);
    }

}
