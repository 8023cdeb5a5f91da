// Stand-in for Android-PullToRefresh's PullToRefreshBase (chrisbanes,
// com.handmark.pulltorefresh.library; not served by any registry). A simple working replacement
// without animations: a vertical layout holding the refreshable view, with a progress indicator
// above it (refresh from the start) and one below it (refresh from the end) shown while
// refreshing. A refresh starts when the user drags the view past the touch slop at its start
// (pull down) or at its end (pull up) and lets go, when the mode permits that side and a
// listener is set; or when the code calls setRefreshing. The listener is called at once:
// OnRefreshListener.onRefresh, or OnRefreshListener2.onPullDownToRefresh / onPullUpToRefresh by
// side. onRefreshComplete ends the refresh. Child views given in layout XML go into the
// refreshable view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permits(Mode side) {
			return this == side || (this == BOTH && side != DISABLED);
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final FrameLayout refreshableViewWrapper;
	private final ProgressBar startIndicator;
	private final ProgressBar endIndicator;

	private Mode mode = Mode.PULL_FROM_START;
	/** The side of the refresh that runs or ran last. */
	private Mode currentMode = mode;
	private boolean refreshing;
	private boolean scrollingWhileRefreshingEnabled;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;

	private final int touchSlop;
	private float initialY;
	/** The side being pulled, null while the touch is no pull. */
	private Mode pullFrom;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshableView = createRefreshableView(context, attrs);
		refreshableViewWrapper = new FrameLayout(context);
		refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		startIndicator = newIndicator(context);
		endIndicator = newIndicator(context);
		super.addView(startIndicator, -1, startIndicator.getLayoutParams());
		super.addView(refreshableViewWrapper, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(endIndicator, -1, endIndicator.getLayoutParams());
	}

	private static ProgressBar newIndicator(Context context) {
		ProgressBar indicator = new ProgressBar(context);
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		indicator.setLayoutParams(lp);
		indicator.setVisibility(View.GONE);
		return indicator;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	FrameLayout getRefreshableViewWrapper() {
		return refreshableViewWrapper;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	public final Mode getMode() {
		return mode;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
		currentMode = mode != Mode.BOTH ? mode : Mode.PULL_FROM_START;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
		scrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
	}

	/** Starts a refresh from the start when the mode permits it, else from the end. */
	public final void setRefreshing(boolean doScroll) {
		if (!refreshing) {
			startRefresh(mode.permits(Mode.PULL_FROM_START) ? Mode.PULL_FROM_START
					: mode.permits(Mode.PULL_FROM_END) ? Mode.PULL_FROM_END : mode);
		}
	}

	public final void onRefreshComplete() {
		refreshing = false;
		startIndicator.setVisibility(View.GONE);
		endIndicator.setVisibility(View.GONE);
	}

	/** A user's pull from side: refreshes when nothing refreshes yet, the mode permits the side and a listener is set. */
	final void pullToRefresh(Mode side) {
		if (!refreshing && mode.permits(side) && (onRefreshListener != null || onRefreshListener2 != null)) {
			startRefresh(side);
		}
	}

	private void startRefresh(Mode side) {
		refreshing = true;
		currentMode = side;
		if (side == Mode.PULL_FROM_START) {
			startIndicator.setVisibility(View.VISIBLE);
		} else if (side == Mode.PULL_FROM_END) {
			endIndicator.setVisibility(View.VISIBLE);
		}
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (currentMode == Mode.PULL_FROM_START) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else if (currentMode == Mode.PULL_FROM_END) {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	/** The side a vertical drag of dy pulls from, or null. */
	private Mode pullSide(float dy) {
		if (refreshing || Math.abs(dy) <= touchSlop) {
			return null;
		}
		if (dy > 0 && mode.permits(Mode.PULL_FROM_START) && !refreshableView.canScrollVertically(-1)) {
			return Mode.PULL_FROM_START;
		}
		if (dy < 0 && mode.permits(Mode.PULL_FROM_END) && !refreshableView.canScrollVertically(1)) {
			return Mode.PULL_FROM_END;
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = ev.getY();
			pullFrom = null;
			break;
		case MotionEvent.ACTION_MOVE:
			// While refreshing, scrolling the view is blocked unless it was enabled.
			if (refreshing && !scrollingWhileRefreshingEnabled) {
				return true;
			}
			if (pullFrom == null) {
				pullFrom = pullSide(ev.getY() - initialY);
			}
			break;
		default:
			break;
		}
		return pullFrom != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED) {
			return false;
		}
		if (refreshing && !scrollingWhileRefreshingEnabled) {
			return true;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = ev.getY();
			pullFrom = null;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pullFrom == null) {
				pullFrom = pullSide(ev.getY() - initialY);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (pullFrom != null) {
				Mode side = pullFrom;
				pullFrom = null;
				pullToRefresh(side);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			pullFrom = null;
			return true;
		default:
			return false;
		}
	}
}
