/*
 * Text view using the asset "fonts/sisan03_0.ttf", the path FontCache.getRomanTypeface also loads,
 * so both share one cached instance.
 */
package com.siemens.imc.ui.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class SiemensSansRomanTextView extends FontTextView {
	public SiemensSansRomanTextView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		applyFont("fonts/sisan03_0.ttf", Typeface.NORMAL);
	}
	
	/**
	 * The style int serves both as the default style attribute and as the typeface style.
	 */
	public SiemensSansRomanTextView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		applyFont("fonts/sisan03_0.ttf", style);
	}
	
}
