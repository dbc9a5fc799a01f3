/*
 * Text view using the asset "fonts/sisla03.ttf", which differs from the slab asset
 * FontCache.getSlabTypeface loads.
 */
package com.siemens.imc.ui.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class SiemensSlabRomanTextView extends FontTextView {
	public SiemensSlabRomanTextView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		applyFont("fonts/sisla03.ttf", Typeface.NORMAL);
	}
	
	/**
	 * The style int serves both as the default style attribute and as the typeface style.
	 */
	public SiemensSlabRomanTextView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		applyFont("fonts/sisla03.ttf", style);
	}
	
}
