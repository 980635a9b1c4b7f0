/*
 * Static holder for one Volley RequestQueue and one ImageLoader. init() must run first because
 * getRequestQueue builds the queue from the stored context. The image loader shares that queue.
 */
package com.telvinia.snapmerchant.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue and image loader, made when first asked for.
 */
public class MyVolley {
	private static Context context;
	private static RequestQueue requestQueue;
	private static ImageLoader imageLoader;

	public static void init(Context appContext) {
		// Keeps the application context, so the held queue references no activity.
		context = appContext.getApplicationContext();
		// Resetting both makes the next getter rebuild them from the new context.
		requestQueue = null;
		imageLoader = null;
	}

	public static synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
		return requestQueue;
	}

	public static synchronized ImageLoader getImageLoader() {
		if (imageLoader == null) {
			// With the default sizing, LruCache counts entries, so it holds 20 bitmaps whatever
			// their size.
			final LruCache<String, Bitmap> cache = new LruCache<>(20);
			imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
				@Override
				public Bitmap getBitmap(String url) {
					return cache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}
			});
		}
		return imageLoader;
	}
}
