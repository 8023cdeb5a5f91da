// Stand-in for Android-PullToRefresh's PullToRefreshScrollView (chrisbanes,
// com.handmark.pulltorefresh.library; not served by any registry): a PullToRefreshBase around a
// ScrollView; the child given in layout XML goes into the ScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView sv = new ScrollView(context, attrs);
		// The layout's id stays on this widget only.
		sv.setId(View.NO_ID);
		return sv;
	}
}
