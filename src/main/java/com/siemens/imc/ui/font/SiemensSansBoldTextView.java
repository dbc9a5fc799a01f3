/*
 * Text view using the asset "fonts/sisan06.ttf", the path FontCache.getBoldTypeface also loads, so
 * both share one cached instance.
 */
package com.siemens.imc.ui.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class SiemensSansBoldTextView extends FontTextView {
	public SiemensSansBoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		applyFont("fonts/sisan06.ttf", Typeface.NORMAL);
	}
	
	/**
	 * The style int serves both as the default style attribute and as the typeface style.
	 */
	public SiemensSansBoldTextView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		applyFont("fonts/sisan06.ttf", style);
	}
}
