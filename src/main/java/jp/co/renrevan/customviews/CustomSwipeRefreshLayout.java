/*
 * A swipe-to-refresh container that turns the pull gesture into two callbacks. The first
 * ACTION_MOVE that the parent handles runs onActionDown. The next event that is a release or goes
 * unhandled runs onActionUp. Pulling is allowed only while the news list shows its first row.
 */
package jp.co.renrevan.customviews;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import jp.co.renrevan.fragments.NewsFrag;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
	
	private Runnable onActionDown;
	private Runnable onActionUp;
	/**
	 * True from the moment onActionDown runs until onActionUp runs, so each callback fires at most
	 * once per pull; a null callback leaves the flag unchanged.
	 */
	private boolean actionTriggered = false;
	
	public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean canChildScrollUp() {
		// Reads the static list in NewsFrag, which must be non-null before any touch reaches this
		// layout; any first visible position above 0 counts as scrolled and blocks the refresh
		// gesture.
		return (NewsFrag.newsListView.getFirstVisiblePosition() == 0) ? false : true;
	}

	public void setOnActionDown(Runnable callback) {
		onActionDown = callback;
	}

	public void setOnActionUp(Runnable callback) {
		onActionUp = callback;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean next = super.onInterceptTouchEvent(ev);
		if (!next) {
			ShowDefaultHeader();
		}
		return next;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean bRet = true;
		boolean next = super.onTouchEvent(ev);
		
        if(next && ev.getAction() == MotionEvent.ACTION_DOWN)
        {
        	ShowDefaultHeader();
        	bRet = false;
        }
        else if(next && ev.getAction() == MotionEvent.ACTION_MOVE)
        {
        	ShowRefreshHeader();
        }
        else
        {
        	ShowDefaultHeader();
        	bRet = false;
        }
		
        return bRet;
	}
	
	private void ShowDefaultHeader() {
		if (onActionUp != null) {
			if (actionTriggered) {
				onActionUp.run();
				actionTriggered = false;
			}
		}
	}

	private void ShowRefreshHeader() {
		if (onActionDown != null) {
			if (!actionTriggered) {
				onActionDown.run();
				actionTriggered = true;
			}
		}
	}
	
}
