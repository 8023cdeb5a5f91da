// Stand-in for SlidingMenu (jfeinstein10, com.jeremyfeinstein.slidingmenu.lib.SlidingMenu; not
// served by any registry). A simple working replacement without animation: a container holding
// the content (above) view and the menu (behind) views. Showing a menu makes it visible over the
// content, leaving the behind offset of the content uncovered on the other side; showing the
// content hides both menus. A tap on the uncovered content closes an open menu, and with
// TOUCHMODE_FULLSCREEN a horizontal swipe on the content opens the menu on the side it comes from.
// Shadow width, fade degree and behind scroll scale only shape the sliding animation, so they are
// kept but have no visible effect here.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	private static final int LEFT = 0;
	private static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	public static final int TOUCHMODE_FULLSCREEN = 1;

	private View content;
	private View menu;
	private View secondaryMenu;

	private int mode = LEFT;
	private int touchModeAbove;
	private int behindOffset;
	private int shadowWidth;
	private float fadeDegree;
	private float behindScrollScale;

	private final int touchSlop;
	private float downX;
	private float downY;
	private boolean tapOutsideMenu;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Puts the content view in place, below the menus. */
	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Puts the left (behind) menu view in place, hidden until shown. */
	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		addMenuView(view, Gravity.LEFT);
	}

	public void setSecondaryMenu(int res) {
		if (secondaryMenu != null) {
			removeView(secondaryMenu);
		}
		secondaryMenu = LayoutInflater.from(getContext()).inflate(res, this, false);
		addMenuView(secondaryMenu, Gravity.RIGHT);
	}

	private void addMenuView(View view, int gravity) {
		// The menu lies over the content, so it takes the touches on it and, without a background
		// of its own, gets the window's.
		view.setClickable(true);
		if (view.getBackground() == null) {
			TypedArray a = getContext().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
			view.setBackground(a.getDrawable(0));
			a.recycle();
		}
		view.setVisibility(View.GONE);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
		applyBehindOffset();
	}

	/** LEFT_RIGHT has a menu on each side; the default is the left menu only. */
	public void setMode(int mode) {
		this.mode = mode;
		if (mode != LEFT_RIGHT && isSecondaryMenuShowing()) {
			showContent();
		}
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		applyBehindOffset();
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
	}

	private void applyBehindOffset() {
		if (menu != null) {
			((LayoutParams) menu.getLayoutParams()).rightMargin = behindOffset;
			menu.requestLayout();
		}
		if (secondaryMenu != null) {
			((LayoutParams) secondaryMenu.getLayoutParams()).leftMargin = behindOffset;
			secondaryMenu.requestLayout();
		}
	}

	public void showMenu() {
		show(menu);
	}

	public void showSecondaryMenu() {
		if (mode == LEFT_RIGHT || mode == RIGHT) {
			show(secondaryMenu);
		}
	}

	public void showContent() {
		show(null);
	}

	private void show(View shown) {
		if (menu != null) {
			menu.setVisibility(menu == shown ? View.VISIBLE : View.GONE);
		}
		if (secondaryMenu != null) {
			secondaryMenu.setVisibility(secondaryMenu == shown ? View.VISIBLE : View.GONE);
		}
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	/** True while either menu shows. */
	public boolean isMenuShowing() {
		return (menu != null && menu.getVisibility() == View.VISIBLE) || isSecondaryMenuShowing();
	}

	public boolean isSecondaryMenuShowing() {
		return secondaryMenu != null && secondaryMenu.getVisibility() == View.VISIBLE;
	}

	private View shownMenu() {
		return isSecondaryMenuShowing() ? secondaryMenu : isMenuShowing() ? menu : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			View shown = shownMenu();
			// A touch on the content beside an open menu belongs to the menu, not the content.
			tapOutsideMenu = shown != null && (downX < shown.getLeft() || downX >= shown.getRight());
			return tapOutsideMenu;
		case MotionEvent.ACTION_MOVE:
			return swipeSide(ev) != null;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return tapOutsideMenu || touchModeAbove == TOUCHMODE_FULLSCREEN;
		case MotionEvent.ACTION_UP:
			if (tapOutsideMenu) {
				showContent();
			} else {
				View side = swipeSide(ev);
				if (side != null) {
					show(side);
				}
			}
			tapOutsideMenu = false;
			return true;
		default:
			return true;
		}
	}

	/** The menu that a horizontal swipe over the shown content opens, or null. */
	private View swipeSide(MotionEvent ev) {
		if (touchModeAbove != TOUCHMODE_FULLSCREEN || isMenuShowing()) {
			return null;
		}
		float dx = ev.getX() - downX;
		if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(ev.getY() - downY)) {
			return null;
		}
		if (dx > 0 && mode != RIGHT) {
			return menu;
		}
		if (dx < 0 && mode != LEFT) {
			return secondaryMenu;
		}
		return null;
	}
}
