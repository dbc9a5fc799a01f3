/*
 * Applies a typeface to text views, walking view hierarchies depth-first through nested groups.
 */
package com.siemens.imc.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewFonts {
	
	/**
	 * Every TextView descendant gets the typeface plus the subpixel text flag; a null group or
	 * typeface does nothing. Because the test is instanceof, subclasses such as Button are covered
	 * too.
	 */
	public static void applyTypeface(ViewGroup vg, Typeface tf) {
		if (vg == null || tf == null) {
			return;
		}
		
		int count = vg.getChildCount();
		View v = null;
		for (int i = 0; i < count; i++) {
			v = vg.getChildAt(i);
			 if (v instanceof TextView) {
				final TextView tv = ((TextView) v);
				tv.setTypeface(tf);
				tv.setPaintFlags(tv.getPaintFlags()|Paint.SUBPIXEL_TEXT_FLAG);					
			} else if (v instanceof ViewGroup) {
				applyTypeface((ViewGroup) v, tf);
			}			
		}		
	}
	
	/**
	 * Switch font of ViewGroup or View
	 * @param view view
	 * @param tf font 
	 */
	public static void applyTypefaceToView(Object view, Typeface tf) {
		// A group's direct children are handled here and deeper levels through applyTypeface. A
		// lone TextView gets the typeface without the subpixel flag, and any other object is
		// ignored.
		if (view instanceof ViewGroup) {
			if (view == null || tf == null) {
				return;
			}

			int count = ((ViewGroup) view).getChildCount();
			View v = null;
			for (int i = 0; i < count; i++) {
				v = ((ViewGroup) view).getChildAt(i);
				if (v instanceof TextView) {
					final TextView tv = ((TextView) v);
					tv.setTypeface(tf);
					tv.setPaintFlags(tv.getPaintFlags()
							| Paint.SUBPIXEL_TEXT_FLAG);
				} else if (v instanceof ViewGroup) {
					applyTypeface((ViewGroup) v, tf);
				}
			}
		} else if (view instanceof TextView) {
			((TextView)view).setTypeface(tf);
		}
	}
}
