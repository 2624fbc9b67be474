/*
 * Wraps a ListView with a load-more footer and decides when to ask for the next page. Scroll
 * callbacks and footer clicks all go to fetchMore. That method calls the subclass's onMore only
 * when auto-fetch is enabled, no request is pending, the list holds at least the configured item
 * count and canFetchMore agrees. mLoadingMore stays true until a subclass clears it after the page
 * arrives.
 */
package com.ixtalor.countrypd.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixtalor.countrypd.R;

/**
 * 下拉列表共用的"加载更多"：滚到列表底部或点击底栏时请求下一页，直到notifyDidMore
 */
abstract class LoadMoreLayout extends LinearLayout implements AbsListView.OnScrollListener {

	protected ListView mListView;
	protected boolean mLoadingMore;
	private View mFooter;
	private boolean mAutoFetchMore;
	private int mFetchMoreCount;
	private int mScrollState = SCROLL_STATE_IDLE;

	LoadMoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mListView = new ListView(context);
		// Inflated with the list as parent only to get matching layout params; addFooterView
		// attaches it later.
		mFooter = LayoutInflater.from(context).inflate(R.layout.pulldown_footer, mListView, false);
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchMore();
			}
		});
		showFooter(false);
		// Added as not selectable, so taps reach the footer's own click listener instead of the
		// list's item click.
		mListView.addFooterView(mFooter, null, false);
		mListView.setFooterDividersEnabled(false);
		mListView.setOnScrollListener(this);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ListView getListView() {
		return mListView;
	}

	/**
	 * count is the smallest number of data rows needed before paging starts. For example,
	 * enable(true, 10) with 7 rows never fetches, because a first page of 7 is short. Enabling
	 * also clears a pending flag, so a request left unfinished cannot block later fetches.
	 */
	public void enableAutoFetchMore(boolean enable, int count) {
		mAutoFetchMore = enable;
		mFetchMoreCount = count;
		if (enable) {
			mLoadingMore = false;
		}
	}

	void showFooter(boolean show) {
		mFooter.findViewById(R.id.pulldown_footer_text).setVisibility(show ? View.VISIBLE : View.GONE);
		mFooter.findViewById(R.id.pulldown_footer_loading).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		// Positions count the header and footer. With one header, 10 rows and the footer,
		// getCount() is 12, so the fetch fires once position 11 is visible.
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1) {
			fetchMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// onScroll fires many times while moving; the mLoadingMore check in fetchMore keeps this
		// to one request.
		if (mScrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount) {
			fetchMore();
		}
	}

	private void fetchMore() {
		// Header and footer views are subtracted, so only data rows are counted against
		// mFetchMoreCount.
		int count = mListView.getCount() - mListView.getHeaderViewsCount() - mListView.getFooterViewsCount();
		if (mAutoFetchMore && !mLoadingMore && count > 0 && count >= mFetchMoreCount && canFetchMore()) {
			mLoadingMore = true;
			onMore();
		}
	}

	/**
	 * 此刻可否请求下一页（有监听者，且未禁止或正在刷新）
	 */
	abstract boolean canFetchMore();

	/**
	 * Called once per request; the subclass must later reset mLoadingMore, or no further page is
	 * requested.
	 */
	abstract void onMore();
}
