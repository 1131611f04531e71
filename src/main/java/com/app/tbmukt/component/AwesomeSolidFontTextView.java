/*
 * Text view that draws its text in the solid icon font from assets. Both constructors run init,
 * which looks the typeface up in a static cache and reads the asset file only on a miss.
 */
package com.app.tbmukt.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.LruCache;

public class AwesomeSolidFontTextView extends AppCompatTextView{

	private static final String NAME = "FONTAWESOME";
	public static final String ROOT = "fonts/";
	public static final String FONTAWESOME = ROOT +"fa_web_solid.ttf";

	/**
	 * Static, so every instance after the first reuses the cached typeface; only one key is ever
	 * put.
	 */
	private static LruCache<String, Typeface> sTypefaceCache = new LruCache<String, Typeface>(12);

	public AwesomeSolidFontTextView(Context context) {
		super(context);
		init();
	}

	public AwesomeSolidFontTextView(Context context, AttributeSet attrs) {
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
