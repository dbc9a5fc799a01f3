/*
 * Loads typefaces from the app's assets once per path and hands the shared instance to every later
 * caller.
 */
package com.siemens.imc.ui.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {

	/**
	 * Keyed by asset path; nothing in this class ever removes an entry.
	 */
	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	public static Typeface loadTypeface(Context context, String font) {
		// The lock covers both the check and the put, so concurrent first calls for one path
		// create a single Typeface.
		synchronized (cache) {
			if (!cache.containsKey(font)) 
			{
				// If createFromAsset throws for a missing asset, nothing is cached and the
				// exception reaches the caller.
				Typeface tf = Typeface.createFromAsset(context.getAssets(), font);
				cache.put(font, tf);
			}
			
			return cache.get(font);
		}
	}
	
	/**
	 * Sans Roman font
	 */
	public static Typeface getRomanTypeface(Context context) {
		return loadTypeface(context, "fonts/sisan03_0.ttf");
	}
	
	/**
	 * Sans Bold font
	 */
	public static Typeface getBoldTypeface(Context context) {
		return loadTypeface(context, "fonts/sisan06.ttf");
	}
	

	/**
	 * Slab Bold font
	 */
	public static Typeface getSlabTypeface(Context context) {
		return loadTypeface(context, "fonts/sisla06.ttf");
	}

	/**
	 * Accent font: the slab face, as on the login button.
	 */
	public static Typeface getAccentTypeface(Context context) {
		return getSlabTypeface(context);
	}
}
