/*
 * A Gallery subclass used for the recommend page's banners. It adds no behaviour of its own.
 */
package com.torsazo.talktvgame.temp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The banner gallery of the recommend page.
 */
public class FocusGallery extends Gallery {

    public FocusGallery(Context context) {
        super(context);
    }

    /**
     * Android inflates views from layout XML with this two-argument constructor.
     */
    public FocusGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
