/*
 * Shows a paged list of hosts, filled first from a cached XML file and then from a POST request
 * sent through the thread pool. PostData sends the current PAGE and then increments it, so after
 * any request PAGE is one ahead: PAGE == 2 means the first page was just fetched. CallBackListener
 * compares the cache timestamp against a 30-minute window to decide whether the network result is
 * parsed, cached or discarded. creatConStarHost uses CHOICE_DATA (0 first load, 1 refresh, 2 load
 * more) to append to or replace list_Obj, which the adapter renders; pull-down and scroll-to-end
 * events feed back into LoadData.
 */
package com.ixtalor.countrypd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.countrypd.pojo.HostListBean;
import com.ixtalor.countrypd.pojo.XMLHeaderBean;
import com.ixtalor.countrypd.pull.PullToRefreshListView;
import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.CommonDoBack;
import com.ixtalor.countrypd.utils.Constants;
import com.ixtalor.countrypd.utils.DoHttpRequest;
import com.ixtalor.countrypd.utils.Dom4jResolveXML;
import com.ixtalor.countrypd.utils.MobileAnimation;
import com.ixtalor.countrypd.utils.NetStateRecevier;
import com.ixtalor.countrypd.utils.ParseXMLTools;
import com.ixtalor.countrypd.utils.SharedPreferencesUtil;
import com.ixtalor.countrypd.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

/**
 * 名嘴访谈主界面
 */
public class StarHostsActivity extends Activity implements PullToRefreshListView.OnPullDownListener,AdapterView.OnItemClickListener {
	private static String Tag = "StarHostActivity";
	/** 下拉刷新的VIEW */
	private PullToRefreshListView mPullDownView;
	/** 列表VIEW */
	private ListView mListView;
	private StarHostAdapter adapter;

	/** 首次加载 */
	private final int WHAT_DID_LOAD_DATA = 0;
	/** 刷新 */
	private final int WHAT_DID_REFRESH = 1;
	/** 加载更多 */
	private final int WHAT_DID_MORE = 2;

	/** 页数 */
	private int PAGE;
	/** 返回按钮 */
	private ImageButton StarHost_back;
	/**
	 * Result of the latest parse; set to null when the data is rejected, which skips the list
	 * update in creatConStarHost.
	 */
	private List<HostListBean> list;
	private List<String> fensicount;

	/** Audio player button*/
	ImageView mainToAudioPlayer;

	/**
	 * Cleared once a page ends with a record whose end flag is "true".
	 */
	private boolean Last = true;

	/**
	 * 0:首次加载 1:刷新 2:加载更多
	 */
	private int CHOICE_DATA;
	private RelativeLayout starLoadHeader;
	/** 文件存放路径 */
	private String fileURL = null;
	/**
	 * Backing list for the adapter. It is replaced on a first network load or refresh and appended
	 * to on load-more.
	 */
	private List<HostListBean> list_Obj = new ArrayList<HostListBean>();
	/**
	 * Set when cached entries were shown, so later empty network results only show a toast instead
	 * of opening ErrorActivity.
	 */
	private boolean isshowlocal = false;
	/** 加载更多的任务共用 */
	private Timer moreTimer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationHelper.getApplicationHelper().addActivity(StarHostsActivity.this);
		setContentView(R.layout.star_presenter_list);
		// Prefers the external cache directory and falls back to the internal one; the same path
		// is read here and rewritten by the callback.
		if (this.getExternalCacheDir() != null) {
			fileURL = this.getExternalCacheDir().toString() + "/" + "sdxcgbstarhost";
		} else {
			fileURL = this.getCacheDir().toString() + "/" + "sdxcgbstarhost";
		}
		mPullDownView = (PullToRefreshListView) findViewById(R.id.Star_Presenter_listView);
		starLoadHeader = (RelativeLayout) this.findViewById(R.id.Star_Presenter_load_header);
		String res = SharedPreferencesUtil.get(StarHostsActivity.this, "sdxcgbstarhost", "time");
		Date now = new Date();
		// The loading header stays hidden if the cache was saved under 30 minutes (1800000 ms)
		// ago.
		if (now.getTime() - Long.parseLong(res) < 1800000L) {
			starLoadHeader.setVisibility(View.GONE);
		}
		mPullDownView.setOnPullDownListener(this);
		mPullDownView.setHideFooter();
		// 获取listview对象
		mListView = mPullDownView.getListView();
		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.divider)));
		mListView.setDividerHeight(1);

		adapter = new StarHostAdapter(this);
		fensicount = new ArrayList<String>();
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(adapter);
		CHOICE_DATA = 0;
		// init sets PAGE to 1, so the first request asks for page 1.
		init();
		// 优先加载本地缓存。
		Dom4jResolveXML d4jXML = new Dom4jResolveXML();
		// Cached XML is parsed as local data before the network request, so the list can show at
		// once.
		if (d4jXML.readFileByChars(fileURL).length() > 0) {
			creatConStarHost(d4jXML.readFileByChars(fileURL), true);
			isshowlocal = true;
		} else {
			starLoadHeader.setVisibility(View.VISIBLE);
		}
		// Always requests page 1, even when the cache was shown; the callback decides whether the
		// reply is used.
		LoadData();
	}

	private void init() {
		mainToAudioPlayer =  (ImageView) findViewById(R.id.main_home_button_player);
		mainToAudioPlayer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a network, the player button opens ErrorActivity instead of the player.
				if (!NetStateRecevier.netCanUse) {
					Intent intent = new Intent();
					intent.setClass(StarHostsActivity.this, ErrorActivity.class);
					startActivity(intent);
				} else 
				CommonDoBack.JumpToAudioPlayer(StarHostsActivity.this);
			}
		});
		// Resetting PAGE here is what makes onRefresh start again from page 1.
		PAGE = 1;
		StarHost_back = (ImageButton) findViewById(R.id.Star_Presenter_back);
		StarHost_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StarHostsActivity.this.finish();
			}
		});
	}

	/**
	 * 获取网络数据
	 */
	private void LoadData() {
		DoHttpRequest do_getStarHost = new DoHttpRequest(1, "http://mbp.example/ajax/DealRequest.do", PostData(), new CallBackListener());
		ThreadPoolUtils.execute(do_getStarHost);
	}

	/**
	 * 配置请求参数
	 */
	private List<BasicNameValuePair> PostData() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Host"));
		postData.add(new BasicNameValuePair("method", "list"));
		postData.add(new BasicNameValuePair("channelName", "sdxcgb"));
		postData.add(new BasicNameValuePair("page", "" + PAGE));
		// Incremented after being sent, so the callback sees the next page number, e.g. page 1
		// sent leaves PAGE at 2.
		PAGE++;
		return postData;
	}

	/**
	 * 解析返回的数据
	 * 
	 * @param result
	 *            返回的xml
	 * @param islocal
	 *            是否从本地取的数据true是本地
	 */
	@SuppressWarnings("unchecked")
	private void creatConStarHost(String result, boolean islocal) {
		list = new ArrayList<HostListBean>();
		XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
		if (islocal) {
			list = (List<HostListBean>) ParseXMLTools.TNTOBJResolveXML(HostListBean.class, result);
		} else {
			list = (List<HostListBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean, HostListBean.class, result);
			// resultSet is static state on ParseXMLTools, read right after the parse that set it.
			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
		// 判断返回的数据是否为空。
		if (list != null && list.size() > 0) {
			String resultCode;
			if (islocal) {
				// Local files carry no header, so a non-null code is assumed and only network data
				// is checked for a missing code.
				resultCode = "100";
			} else {
				resultCode = xmlHeaderBean.getCode();
			}
			if (resultCode == null) {
				try {
					Toast.makeText(this, "服务器连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
					list = null;
				} catch (Exception e) {
					list = null;
				}
			}

		} else {
			// With nothing shown yet, an empty result leaves the screen for ErrorActivity; with
			// cached entries shown, only a toast appears.
			if (isshowlocal == false) {// 判断如果没有数据跳到错误页面
				startActivity(new Intent(StarHostsActivity.this, ErrorActivity.class));
				this.finish();
			} else {// 网络请求异常。并没有数据
				Toast.makeText(this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			list = null;
		}
		if (list != null) {
			if (list.size() >= 1) {// 判断是否是最后一页。
				// The last record acts as an end marker; it is removed before display and stops
				// auto-fetching, with the footer hidden.
				if (list.get(list.size() - 1).getEnd().equals("true")) {
					list.remove(list.size() - 1);
					mPullDownView.enableAutoFetchMore(false, 1);
					Last = false;
					mPullDownView.setHideFooter();
					mPullDownView.enableAutoFetchMore(false, list.size());
				} else {
					mPullDownView.setShowFooter();
					mPullDownView.enableAutoFetchMore(true, list.size());
				}

			} else {
				if (isshowlocal == false) {// 没有数据跳转网络异常页
					Intent intent = new Intent();
					intent.setClass(this, ErrorActivity.class);
					startActivity(intent);
					this.finish();
				} else {
					Toast.makeText(this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
			List<String> fensicount = new ArrayList<String>();
			// 得到粉丝数量 并适配样式
			for (int i = 0; i < list.size(); i++) {
				String fensi;
				if (list.get(i).getFollowersCount() != null && !list.get(i).getFollowersCount().equals("")) {
					fensi = list.get(i).getFollowersCount();
					int fen = Integer.parseInt(fensi);
					// Counts are shortened, e.g. 234567 becomes 234567/10000 = 23, giving "23万".
					if (fen > 100000) {
						int p = fen / 10000;
						list.get(i).setFollowersCount(p + "万");
					} else if (fen > 10000) {
						fen = fen/1000;
						int t = fen%10;
						int s = fen/10;
						list.get(i).setFollowersCount(s + "." + t + "万");
					} else {
						list.get(i).setFollowersCount(String.valueOf(fen));
					}
				} else {
					// The text "null" is a marker the adapter checks to hide the follower, icon
					// and latest-post views.
					list.get(i).setFollowersCount("null");
				}
			}
			if (islocal == false) {
				// Only network data changes the mode: the first page outside a refresh resets
				// list_Obj, and any later page counts as load-more. Cached data keeps the current
				// mode, which is 0 in onCreate.
				if (PAGE == 2 && CHOICE_DATA != 1) { // 判断是不是首次进入页面加载数据
					list_Obj = new ArrayList<HostListBean>();
					CHOICE_DATA = 0;
				} else if (PAGE > 2) { // 第二页之后的数据为加载更多
					CHOICE_DATA = 2;
				}
			}
			// With a stale cache, the reset above removes the cached entries before page 1 is
			// added, so cached and fresh rows are not mixed.
			if (CHOICE_DATA == 0) {
				list_Obj.addAll(list);
				mPullDownView.notifyDidMore();
				mPullDownView.setShowHeader();
				adapter.notifyDataSetChanged();

			} else if (CHOICE_DATA == 2) { // 加载更多
				list_Obj.addAll(list);
				mPullDownView.notifyDidMore();
			} else if (CHOICE_DATA == 1) {
				// A refresh replaces the whole list with page 1 and ends the pull-down state.
				list_Obj = new ArrayList<HostListBean>();
				list_Obj.addAll(list);
				adapter.notifyDataSetChanged();
				mPullDownView.RefreshComplete();
			}
		}
	}

	/**
	 * Reads list_Obj directly, so changes to that field show only after notifyDataSetChanged.
	 */
	public class StarHostAdapter extends BaseAdapter {
		private LayoutInflater mInflater; // 动态布局映射

		/**
		 * @param context
		 *            上下文对象
		 **/
		public StarHostAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list_Obj.size();
		}

		@Override
		public Object getItem(int position) {
			return list_Obj.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only when
			// a row is inflated.
			if (convertView == null) {
				// 获取list_item布局文件的视图
				convertView = mInflater.inflate(R.layout.star_presenter_list_item, parent, false);
				holder = new ViewHolder();
				// 获取控件对象
				holder.iv = (ImageView) convertView.findViewById(R.id.star_Presenter_List_Item_iv);
				holder.iv_photo = (ImageView) convertView.findViewById(R.id.star_Presenter_List_Item_photo);
				holder.presenterName = (TextView) convertView.findViewById(R.id.star_Presenter_List_Item_Presenter);
				holder.fensi = (TextView) convertView.findViewById(R.id.star_Presenter_List_Item_fensi);
				holder.column = (TextView) convertView.findViewById(R.id.star_Presenter_List_Item_column);
				holder.dongtai = (TextView) convertView.findViewById(R.id.star_Presenter_List_Item_dongtai);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HostListBean obj = list_Obj.get(position);
			// The photo view is tagged with the same URL passed to the image loader.
			holder.iv_photo.setTag("http://s.example/" + obj.getPresenterImage());
			ApplicationHelper.imageLoader.displayImage("http://s.example/" + obj.getPresenterImage(), holder.iv_photo, Constants.DiOptionsTypeFour, Constants.animateFirstListener);
			// INVISIBLE, not GONE, keeps each row's layout the same whether or not a follower
			// count exists.
			if (obj.getFollowersCount().equals("null")) {
				holder.iv.setVisibility(View.INVISIBLE);
				holder.fensi.setVisibility(View.INVISIBLE);
				holder.dongtai.setVisibility(View.INVISIBLE);
			} else {
				holder.iv.setVisibility(View.VISIBLE);
				holder.fensi.setVisibility(View.VISIBLE);
				holder.dongtai.setVisibility(View.VISIBLE);
				holder.iv.setVisibility(View.VISIBLE);
				holder.fensi.setText("粉丝"+obj.getFollowersCount());
				holder.dongtai.setText("最新动态："+obj.getLastWeibo());
			}
			holder.presenterName.setText(obj.getPresenterName());
			holder.column.setText("主持节目："+obj.getColumNameList());
			return convertView;
		}

	}

	class ViewHolder {
		TextView presenterName;
		TextView fensi;
		TextView dongtai;
		TextView column;
		ImageView iv_photo;
		ImageView iv;
	}


	/**
	 * Scheduled by onMore with a 100 ms period, but it cancels itself after its first run, so each
	 * call to onMore loads one page.
	 */
	class mTimerTask extends TimerTask {

		@Override
		public void run() {
			if (Last || CHOICE_DATA == 0 || CHOICE_DATA == 2 || CHOICE_DATA == 1) {
				LoadData();
				this.cancel();
			} else {
				this.cancel();
			}
		}
	}

	// 查询数据
	private class CallBackListener implements DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String result) {
			// 读取缓存时间
			String res = SharedPreferencesUtil.get(StarHostsActivity.this, "sdxcgbstarhost", "time");
			Date now = new Date();
			long Difference = now.getTime() - Long.parseLong(res);
			Dom4jResolveXML d4jXML = new Dom4jResolveXML();
			// The network result is used when there is no timestamp, when the cache is older than
			// 30 minutes, when loading page 2 or later, or when the cache file is empty; the
			// header animation is sent 500 ms later through the Handler.
			if (res.equals("0") || !(Difference < 1800000L) || PAGE > 2 || !(d4jXML.readFileByChars(fileURL).length() > 0)) {
				Timer timer = new Timer(true);
				timer.schedule(new TimerTask() {
					public void run() {
						loadingNetDataHeader.sendEmptyMessage(1);
					}
				}, 500L);
				creatConStarHost(result, false);
				// 第一页数据写入缓存并记录缓存时间
				if (PAGE == 2) {
					d4jXML.createXML(fileURL, result);
					Date date = new Date();
					SharedPreferencesUtil.save(StarHostsActivity.this, "sdxcgbstarhost", "time", String.valueOf(date.getTime()));
				}
			} else {
				// With a fresh cache, page 1 from the network is used only for a refresh, which
				// also rewrites the cache; otherwise the reply is dropped and the cached entries
				// stay.
				if (CHOICE_DATA == 1) {
					creatConStarHost(result, false);
					d4jXML.createXML(fileURL, result);
					Date date = new Date();
					SharedPreferencesUtil.save(StarHostsActivity.this, "sdxcgbstarhost", "time", String.valueOf(date.getTime()));
				} else {
					CHOICE_DATA = 0;
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		init();
		CHOICE_DATA = 1; // 选中刷 新
		LoadData();
	}

	@Override
	public void onMore() {
		// Uses the shared moreTimer, which onDestroy cancels along with any pending task.
		mTimerTask timerTask = new mTimerTask();
		moreTimer.schedule(timerTask, 0, 100);

		}

	// 主界面跳转详情页
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent intent = new Intent();
		// The clicked position is reduced by one before indexing list_Obj, so it assumes one row
		// ahead of the data in the ListView.
		String PresenterID = list_Obj.get(position - 1).getPresenterID();
		intent.putExtra("PresenterID", PresenterID);
		intent.setClass(this, StarHostDetailActivity.class);
		startActivity(intent);
	}
	/**
	 * 加载等待动画
	 */
	Handler loadingNetDataHeader = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 is the only case; it animates the loading header away unless it is already
			// GONE.
			switch (msg.what) {
			case 1:
				if (starLoadHeader.getVisibility() != View.GONE) {
					MobileAnimation.mobileAnimation(0, 0, 0, -50, 1, 300,starLoadHeader,mPullDownView);
				}
				break;
			}
		}

	};
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// Stops the shared load-more timer so no queued task calls LoadData after the activity
		// ends.
		moreTimer.cancel();
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Called in both onStart and onResume, so the player button is updated each time the
		// screen returns to the front.
		CommonDoBack.doAudioPlayerListen(mainToAudioPlayer);
	}
	@Override
	protected void onStart() {
		super.onStart();
		CommonDoBack.doAudioPlayerListen(mainToAudioPlayer);
	}

}
