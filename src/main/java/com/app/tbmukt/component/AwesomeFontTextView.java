/*
 * Text view that draws its text in a typeface from the app's bundled font assets, so icon glyphs
 * can be shown as text. Both constructors call init, which reads the typeface from a static cache
 * and loads it from assets only when the cache has no entry.
 */
package com.app.tbmukt.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.LruCache;

public class AwesomeFontTextView extends AppCompatTextView {

	private static final String NAME = "FONTAWESOME";
	public static final String ROOT = "fonts/"; 	
	public static final String FONTAWESOME = ROOT +"fa_regular.ttf";

	/**
	 * Shared by every instance of this class; only the FONTAWESOME key is ever stored, so it holds
	 * at most one typeface.
	 */
	private static LruCache<String, Typeface> sTypefaceCache = new LruCache<String, Typeface>(12);

	public AwesomeFontTextView(Context context) {
		super(context);
		init();
	}

	public AwesomeFontTextView(Context context, AttributeSet attrs) {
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
