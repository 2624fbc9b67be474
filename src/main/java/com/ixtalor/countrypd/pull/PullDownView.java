package com.ixtalor.countrypd.pull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.countrypd.R;

public class PullDownView extends LinearLayout implements AbsListView.OnScrollListener {

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	private ListView mListView;
	private View mHeader;
	private TextView mHeaderDate;
	private View mFooter;
	private OnPullDownListener mListener;
	private boolean mAutoFetchMore;
	private int mFetchMoreCount;
	private boolean mFetchMore;
	private boolean mLoadingMore;
	private int mScrollState = SCROLL_STATE_IDLE;

	public PullDownView(Context context) {
		this(context, null);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeader = inflater.inflate(R.layout.pulldown_header, this, false);
		mHeader.findViewById(R.id.pulldown_header_arrow).setVisibility(View.GONE);
		mHeader.findViewById(R.id.pulldown_header_loading).setVisibility(View.VISIBLE);
		((TextView) mHeader.findViewById(R.id.pulldown_header_text)).setText(R.string.pull_to_refresh_refreshing_label);
		mHeaderDate = (TextView) mHeader.findViewById(R.id.pulldown_header_date);
		mHeader.setVisibility(View.GONE);
		addView(mHeader);

		mListView = new ListView(context);
		mFooter = inflater.inflate(R.layout.pulldown_footer, mListView, false);
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchMore();
			}
		});
		enableFetchMore(false);
		mListView.addFooterView(mFooter, null, false);
		mListView.setFooterDividersEnabled(false);
		mListView.setOnScrollListener(this);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mListener = listener;
	}

	public ListView getListView() {
		return mListView;
	}

	public void enableAutoFetchMore(boolean enable, int count) {
		mAutoFetchMore = enable;
		mFetchMoreCount = count;
		if (enable) {
			mLoadingMore = false;
		}
	}

	public void enableAutoRefresh(boolean enable) {
		mHeader.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (enable && mListener != null) {
			mListener.onRefresh();
		}
	}

	public void enableFetchMore(boolean enable) {
		mFetchMore = enable;
		mFooter.findViewById(R.id.pulldown_footer_text).setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooter.findViewById(R.id.pulldown_footer_loading).setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void notifyDidLoad() {
		mLoadingMore = false;
		mHeaderDate.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
		mHeader.setVisibility(View.GONE);
	}

	public void notifyDidMore() {
		mLoadingMore = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1) {
			fetchMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount) {
			fetchMore();
		}
	}

	private void fetchMore() {
		int count = mListView.getCount() - mListView.getFooterViewsCount();
		if (mAutoFetchMore && mFetchMore && !mLoadingMore && count > 0 && count >= mFetchMoreCount
				&& mListener != null) {
			mLoadingMore = true;
			mListener.onMore();
		}
	}
}
