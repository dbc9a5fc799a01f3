/*
 * Base text view that turns on subpixel text rendering and lets subclasses set a font by asset
 * path through the shared FontCache.
 */
package com.siemens.imc.ui.font;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {

	public FontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setPaintFlags(getPaintFlags()|Paint.SUBPIXEL_TEXT_FLAG);		
	}

	
	protected void applyFont(String font, int style) {
	// Skipped in the layout editor, where the default font stays.
	if (!isInEditMode()) {
		try {
			Typeface tf = FontCache.loadTypeface(getContext(), font);
			setTypeface(tf, style);
		} catch (RuntimeException e) {
			throw new RuntimeException("The font couln't applied to view, the font resides in assets/" + font + " in your main project?");
		}
	}
	
}

}
