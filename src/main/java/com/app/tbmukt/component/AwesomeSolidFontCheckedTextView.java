/*
 * Check box whose label is drawn in the solid icon font from assets, so a glyph can sit beside the
 * check mark. Each constructor calls init, which takes the typeface from a static cache and loads
 * it from assets only when the cache has no entry.
 */
package com.app.tbmukt.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.collection.LruCache;

public class AwesomeSolidFontCheckedTextView extends AppCompatCheckBox {

	private static final String NAME = "FONTAWESOME";
	public static final String ROOT = "fonts/"; 	
	public static final String FONTAWESOME = ROOT +"fa_web_solid.ttf";

	/**
	 * This cache belongs to this class alone, so the text view classes that use the same font file
	 * load and cache their own copy.
	 */
	private static LruCache<String, Typeface> sTypefaceCache = new LruCache<String, Typeface>(12);

	public AwesomeSolidFontCheckedTextView(Context context) {
		super(context);
		init();
	}

	public AwesomeSolidFontCheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		Typeface tf = sTypefaceCache.get(FONTAWESOME);
		if (tf == null) {
			tf = Typeface.createFromAsset(getContext().getAssets(), FONTAWESOME);
			sTypefaceCache.put(FONTAWESOME, tf);
		}
		setTypeface(tf);
	}
}
