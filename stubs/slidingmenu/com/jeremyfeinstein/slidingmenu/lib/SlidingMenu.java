/*
 * Stand-in for the SlidingMenu library, which no registry serves. It holds only what the app
 * calls: a menu view behind the content, which toggle() shows by sliding the content aside and
 * showContent() hides again.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private View menu;
	private View content;
	private boolean menuShowing = false;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_FULLSCREEN;
	private int shadowWidth = 0;
	private Drawable shadow;
	private int behindOffset = 0;
	private float downX;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** The view behind the content; it replaces an earlier one. */
	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		menu.setVisibility(menuShowing ? VISIBLE : GONE);
	}

	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	@SuppressWarnings("deprecation")
	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
	}

	/** The width of the content that stays visible while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	/** How much the menu is dimmed while partly open; it is never partly open here. */
	public void setFadeDegree(float degree) {
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		menuShowing = true;
		if (menu != null) {
			// The menu takes the width that the content left in view leaves free.
			((LayoutParams) menu.getLayoutParams()).rightMargin = behindOffset;
			menu.setVisibility(VISIBLE);
		}
		placeContent();
	}

	public void showContent() {
		menuShowing = false;
		if (menu != null) {
			menu.setVisibility(GONE);
		}
		placeContent();
	}

	private void placeContent() {
		if (content != null) {
			content.setTranslationX(menuShowing && mode == LEFT ? getWidth() - behindOffset : 0);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		placeContent();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (menuShowing && shadow != null && content != null) {
			int left = (int) content.getTranslationX();
			shadow.setBounds(left - shadowWidth, 0, left, getHeight());
			shadow.draw(canvas);
		}
	}

	/** A horizontal swipe anywhere opens (to the right) or closes (to the left) the menu. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (touchModeAbove != TOUCHMODE_FULLSCREEN) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dx = ev.getX() - downX;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (dx > slop && !menuShowing) {
				showMenu();
				return true;
			}
			if (dx < -slop && menuShowing) {
				showContent();
				return true;
			}
		}
		return false;
	}
}
