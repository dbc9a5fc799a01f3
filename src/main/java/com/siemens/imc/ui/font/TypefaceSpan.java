/*
 * Span that applies a cached asset typeface and subpixel rendering to the text it covers.
 */
package com.siemens.imc.ui.font;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Span that renders text with a typeface loaded from the assets.
 */
public class TypefaceSpan extends MetricAffectingSpan {
	
    private Typeface typeface;
	
	public TypefaceSpan(Context context, String typefaceName) {
		// Loaded through FontCache, so many spans of one font share a single Typeface.
		typeface = FontCache.loadTypeface(context, typefaceName);
	}
	
    /**
     * Measuring and drawing set the same typeface and flag, so measured widths match the drawn
     * glyphs.
     */
    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(typeface);
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(typeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

}
