package jp.co.renrevan.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that asks its listener for more entries when it is scrolled to its end while no load is
 * running. The loading view shows at the end until a new adapter is set.
 */
public class EndlessNewsListView extends ListView implements AbsListView.OnScrollListener {

	public interface EndlessListener {
		void loadData();
	}

	public static boolean isLoading = false;
	private EndlessListener listener;
	private View loadingView;

	public EndlessNewsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setLoadingView(int layout) {
		if (loadingView != null) {
			removeFooterView(loadingView);
		}
		loadingView = LayoutInflater.from(getContext()).inflate(layout, this, false);
	}

	public void setListener(EndlessListener listener) {
		this.listener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (loadingView != null) {
			removeFooterView(loadingView);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (getAdapter() == null || listener == null || isLoading || totalItemCount == 0) {
			return;
		}
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			isLoading = true;
			if (loadingView != null) {
				addFooterView(loadingView);
			}
			listener.loadData();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
