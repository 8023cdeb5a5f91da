package com.torsazo.talktvgame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Holds the recommend page: the banner gallery with its title and stars, then the columns.
 */
public class RecommendLayout extends LinearLayout {

    public RecommendLayout(Context context) {
        super(context);
    }

    public RecommendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
