/*
 * Shows two lists of videos from one channel in a ViewPager: the first is sorted by play count and
 * the second by play time. Each list sits in a PullDownView that asks for the next page when
 * scrolled to its end. Hot() and New() build POST parameters from static page counters and run a
 * DoHttpRequest on the thread pool. The matching callback parses the XML reply into AudioBean
 * items, appends them to the list behind that tab's adapter, and reports either a first load or a
 * load-more. CHOICE_WHAT follows the visible tab so that onMore extends the right list.
 */
package com.ixtalor.countrypd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.countrypd.adapter.MyPagerAdapter;
import com.ixtalor.countrypd.pojo.AudioBean;
import com.ixtalor.countrypd.pojo.XMLHeaderBean;
import com.ixtalor.countrypd.pull.PullDownView;
import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.CommonDoBack;
import com.ixtalor.countrypd.utils.Constants;
import com.ixtalor.countrypd.utils.DoHttpRequest;
import com.ixtalor.countrypd.utils.NetStateRecevier;
import com.ixtalor.countrypd.utils.ParseXMLTools;
import com.ixtalor.countrypd.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class RecommendActivity extends Activity implements PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	// 定义Constant变量
	private static String Tag = "Recommend_Activity";

	/**
	 * These are the two values held in CHOICE_WHAT. onMore compares with ==, which works because
	 * CHOICE_WHAT is only ever assigned one of these two constants.
	 */
	private static final String CHOICE_HOT = "HOT";
	private static final String CHOICE_NEW = "NEW";

	/**
	 * These are static, so they would outlive an instance; InitViewPager resets both to the
	 * first-load codes. The callbacks read them to choose between notifyDidLoad and notifyDidMore.
	 */
	private static int CHOICE_DATA_HOT; // 0表示执行最新的hot请求，2表示执行hot加载更多
	private static int CHOICE_DATA_NEW; // 1表示执行最新的new请求，3表示执行new加载更多
	/**
	 * This is the next page number to ask for: the post-data builders send the value and then
	 * increment it. Example: onCreate sets HOTPAGE to 1, the first Hot() sends page=1 and leaves
	 * 2, and the first hot load-more sends page=2 and leaves 3.
	 */
	private static int HOTPAGE = 1;
	private static int NEWPAGE = 1;
	private static String CHOICE_WHAT;
	private static final int WHAT_DID_LOAD_DATA_HOT = 0;
	private static final int WHAT_DID_LOAD_DATA_NEW = 1;
	private static final int WHAT_DID_MORE_HOT = 2;
	private static final int WHAT_DID_MORE_NEW = 3;

	// 定义Object（Layout Variables）
	private PullDownView mPullDownView_Hot;
	private ListView mListView_Hot;
	private PullDownView mPullDownView_New;
	private ListView mListView_New;

	private ViewPager mPager; // 页卡内容
	private List<View> listViews; // Tab页面列表

	/**
	 * Stays true until the second tab is first selected, so the new list gets its first request
	 * only once rather than on every swipe.
	 */
	private boolean FIRST_LOAD;
	private ImageButton Recommend_back;
	private Button Hot;
	private Button New;
	private ImageView New_iv;
	private ImageView Hot_iv;
	


	/**
	 * These are the backing lists the adapters read. Callbacks only append to them, so the pages
	 * build up in request order.
	 */
	private List<AudioBean> localList_hot;
	private List<AudioBean> localList_new;
	private Adapter_Hot adapterHot;
	private Adapter_New adapterNew;
	/**
	 * Each holds the result of the latest parse. It is set to null when that reply cannot be used.
	 */
	private List<AudioBean> hlist;
	private List<AudioBean> nlist;
	private ImageView mainToAudioPlayer;
	
	private int bmpW;// 动画图片宽度
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend);
		// The counters and the tab marker are static and may keep values from an earlier instance,
		// so they are reset before the first request. InitViewPager must run before findViewById,
		// which touches New_iv, and before Hot(), whose callback needs the lists and adapters
		// created there.
		NEWPAGE = 1;
		HOTPAGE = 1;
		CHOICE_WHAT = CHOICE_HOT;
		FIRST_LOAD = true;
		mainToAudioPlayer = (ImageView) findViewById(R.id.main_home_button_player);
		mainToAudioPlayer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a usable network the error screen opens instead of the player.
				if(!NetStateRecevier.netCanUse){
					Intent intent = new Intent();
					intent.setClass(RecommendActivity.this, ErrorActivity.class);
					RecommendActivity.this.startActivity(intent);
				}else{
					CommonDoBack.JumpToAudioPlayer(RecommendActivity.this);	
				}
			}
		});
		
		InitViewPager();//初始化VIewPager
		findViewById();// 初始化页面控件
		Hot();// 热门数据的载入
	}
	
	/**
	 * Inflates the two tab pages and puts them in the pager. It then wires each page's
	 * PullDownView, inner ListView and adapter, with this activity as the pull-down listener for
	 * both.
	 */
	private void InitViewPager(){
		New_iv = (ImageView) findViewById(R.id.Recommend_New_Btn_iv);
		Hot_iv = (ImageView) findViewById(R.id.Recommend_Hot_Btn_iv);
		// Only the hot indicator shows at start, matching page 0.
		New_iv.setVisibility(View.INVISIBLE);
		mPager = (ViewPager) findViewById(R.id.Recommend_vPager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		View v1 = mInflater.inflate(R.layout.recommend_lay1, null);
		View v2 = mInflater.inflate(R.layout.recommend_lay2, null);
		//将每个view加入到页面中
		listViews.add(v1);
		listViews.add(v2);
		
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		mPullDownView_Hot = (PullDownView) v1.findViewById(R.id.Recommend_Hot_lv);
		mPullDownView_New = (PullDownView) v2.findViewById(R.id.Recommend_New_lv);
		mPullDownView_Hot.setOnPullDownListener(this);
		mPullDownView_New.setOnPullDownListener(this);
		
		mListView_Hot = mPullDownView_Hot.getListView();
		mListView_New = mPullDownView_New.getListView();
		//设置ListView的分割线
		mListView_Hot.setDivider(new ColorDrawable(getResources().getColor(R.color.divider)));  
		mListView_New.setDivider(new ColorDrawable(getResources().getColor(R.color.divider)));  
		mListView_Hot.setDividerHeight(1); 
		mListView_New.setDividerHeight(1);
		// The lists are created before setAdapter, because the adapters' getCount reads them as
		// soon as a list view asks.
		localList_hot = new ArrayList<AudioBean>();
		localList_new = new ArrayList<AudioBean>();

		adapterHot = new Adapter_Hot(this);
		adapterNew = new Adapter_New(this);
		
		mListView_Hot.setAdapter(adapterHot);
		mListView_New.setAdapter(adapterNew);
		
		// Both lists fetch further pages automatically and never refresh by pulling down, which is
		// why onRefresh is empty.
		mPullDownView_Hot.enableAutoFetchMore(true, 1); // 设置上拉刷新
		mPullDownView_Hot.enableAutoRefresh(false); // 设置不需要下拉刷新
		mPullDownView_Hot.enableFetchMore(true);// 设置是否启用下拉加载

		mPullDownView_New.enableAutoFetchMore(true, 1); // 设置上拉刷新
		mPullDownView_New.enableAutoRefresh(false); // 设置不需要下拉刷新
		mPullDownView_New.enableFetchMore(true);// 设置是否启用下拉加载
		
		
		CHOICE_DATA_HOT = WHAT_DID_LOAD_DATA_HOT;
		CHOICE_DATA_NEW = WHAT_DID_LOAD_DATA_NEW;
	
	}
	 
	private void findViewById() {
		Recommend_back = (ImageButton) findViewById(R.id.Recommend_back);

		Hot = (Button) findViewById(R.id.Recommend_Hot_Button);
		New = (Button) findViewById(R.id.Recommend_New_Button);
		New_iv.setVisibility(View.INVISIBLE);
		
		// Keeps the screen on while this activity is shown.
		getWindow().setFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Recommend_back.setOnClickListener(this);
		Hot.setOnClickListener(this);
		New.setOnClickListener(this);

	}

	// 最新的数据加载控制
	public void New() {

		// The page counter is read and advanced while the post data is built, on the calling
		// thread and before the request runs on the pool. NewCallBackListener handles the reply.
		DoHttpRequest do_new = new DoHttpRequest(1,
				"http://api.service.example/ajax/DealRequest.do", newPostData(), new NewCallBackListener());
		ThreadPoolUtils.execute(do_new);
	}

	// 热门数据加载控制
	public void Hot() {
		// HotCallBackListener handles the reply. HOTPAGE has already moved on by the time the
		// request runs.
		DoHttpRequest do_hot = new DoHttpRequest(1,
				"http://api.service.example/ajax/DealRequest.do", hotPostData(), new HotCallBackListener());
		ThreadPoolUtils.execute(do_hot);
	}

	/**
	 * Differs from hotPostData only in sort=playTime and in using NEWPAGE.
	 */
	private List<BasicNameValuePair> newPostData() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Video"));
		postData.add(new BasicNameValuePair("method", "getChannelVideoList"));
		postData.add(new BasicNameValuePair("channelName", "sdxcgb"));
		postData.add(new BasicNameValuePair("page", NEWPAGE + ""));
		postData.add(new BasicNameValuePair("sort", "playTime"));
		NEWPAGE++;
		return postData;
	}

	private List<BasicNameValuePair> hotPostData() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Video"));
		postData.add(new BasicNameValuePair("method", "getChannelVideoList"));
		postData.add(new BasicNameValuePair("channelName", "sdxcgb"));
		postData.add(new BasicNameValuePair("page", HOTPAGE + ""));
		postData.add(new BasicNameValuePair("sort", "playCounts"));
		HOTPAGE++;
		return postData;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onMore() {

		// Only the visible tab's list is extended. The phase is switched to load-more before the
		// request so that the callback ends with notifyDidMore.
		if (CHOICE_WHAT == CHOICE_HOT) {
			CHOICE_DATA_HOT = WHAT_DID_MORE_HOT;
			Hot();
		} else if (CHOICE_WHAT == CHOICE_NEW) {
			CHOICE_DATA_NEW = WHAT_DID_MORE_NEW;
			New();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Turns one hot-list reply into appended rows, or into the error screen or a toast when the
	 * reply cannot be used.
	 */
	private class HotCallBackListener implements DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String result) {
			// The literal "fail" marks a failed request. On the initial load (code 0) this screen
			// is replaced by ErrorActivity. On a load-more nothing is appended and the load-more
			// is completed below.
			if (!result.equals("fail")) {
				CommonDoBack.print(CommonDoBack.LOG_TYPE_DEBUG, Tag, result);
				hlist = new ArrayList<AudioBean>();
				try {
					// hlist holds the parsed page; it becomes null when the header code is missing
					// or any parse step throws. A null list takes the toast branch below.
					String resultCode = ParseXMLTools.getResultCode(result).get("code").toString();
					// The header is parsed a second time to read platformRecordId, which is stored
					// in the application-wide helper.
					String platformRecordId = ParseXMLTools.getResultCode(result).get("platformRecordId").toString();
					ApplicationHelper.getApplicationHelper()
							.setPlatformRecordId(platformRecordId);
					if (resultCode == null) {
						Toast.makeText(RecommendActivity.this,
								"服务器连接超时，请稍后再试", Toast.LENGTH_SHORT)
								.show();
						hlist = null;
					}else{
						// The parsed value is discarded. A non-numeric code throws into the catch
						// below, which leaves hlist null.
						Integer.parseInt(resultCode);
						hlist = (List<AudioBean>) ParseXMLTools.TNTResolveXML(new XMLHeaderBean(),
								AudioBean.class, result);
					}
				} catch (Exception e) {
					e.printStackTrace();
					hlist = null;
				}

			} else {
				hlist = null;
				if (CHOICE_DATA_HOT == WHAT_DID_LOAD_DATA_HOT) {
					Intent intent = new Intent();
					finish();
					intent.setClass(RecommendActivity.this, ErrorActivity.class);
					RecommendActivity.this.startActivity(intent);
				}
			}

			if (hlist != null) {
				// The server marks the last page with a final AudioBean whose end is "true". That
				// bean is dropped before display, and fetch-more is switched off so no later page
				// is requested.
				if (hlist.size() >= 1) {
					if (hlist.get(hlist.size() - 1).getEnd().equals("true")) {
						hlist.remove(hlist.size() - 1);
						mPullDownView_Hot.enableAutoFetchMore(false, 1); // 设置上拉刷新
						mPullDownView_Hot.enableFetchMore(false);// 设置是否启用下拉加载
					}
				} else {
					// A page with no items opens the error screen and closes this one. The empty
					// list is still appended and notified below.
					Intent intent = new Intent();
					intent.setClass(RecommendActivity.this,
							ErrorActivity.class);
					RecommendActivity.this.startActivity(intent);
					finish();
				}

				// Both phases append. Only the completion call differs, telling the PullDownView
				// whether a first load or a load-more has finished.
				if (CHOICE_DATA_HOT == WHAT_DID_LOAD_DATA_HOT) {
					localList_hot.addAll(hlist);
					adapterHot.notifyDataSetChanged();
					mPullDownView_Hot.notifyDidLoad();
				} else if (CHOICE_DATA_HOT == WHAT_DID_MORE_HOT) {
					localList_hot.addAll(hlist);
					adapterHot.notifyDataSetChanged();
					mPullDownView_Hot.notifyDidMore();
				}
			} else {
				// A first load that parsed to null shows only this toast and sends no completion
				// call.
				Toast.makeText(RecommendActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
				if (CHOICE_DATA_HOT == WHAT_DID_MORE_HOT) {
					// The page that did not come is asked for again by the next load-more.
					HOTPAGE--;
					mPullDownView_Hot.notifyDidMore();
				}
			}
		}

	}

	/**
	 * Unlike the hot callback, this one parses without checking for "fail". It reads the result
	 * code from the header bean that the parser fills.
	 */
	private class NewCallBackListener implements DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String result) {
			nlist = new ArrayList<AudioBean>();
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			nlist = (List<AudioBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean,
					AudioBean.class, result);
			
			// When the parser's static resultSet is "no_code", a toast is shown. The list is still
			// checked below.
			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(RecommendActivity.this,
						"服务器连接超时，请稍后再试", Toast.LENGTH_SHORT)
						.show();
			}
			// A non-empty list is kept only if the header carries a code. A null or empty list
			// shows a service error and closes the screen.
			if (nlist != null && nlist.size() > 0) {
				String resultCode = xmlHeaderBean.getCode();
				if (resultCode == null) {
					try {
						Toast.makeText(RecommendActivity.this,
								"服务器连接超时，请稍后再试", Toast.LENGTH_SHORT)
								.show();
						nlist = null;
					} catch (Exception e) {
						nlist = null;
					}
				}
			} else {
				Toast.makeText(RecommendActivity.this, "服务错误", Toast.LENGTH_SHORT)
						.show();
				finish();
			}

			// From here the handling matches the hot callback: the end marker is removed, an empty
			// list opens the error screen, and the list is then appended and notified by phase.
			if (nlist != null) {
				if (nlist.size() >= 1) {
					if (nlist.get(nlist.size() - 1).getEnd().equals("true")) {
						nlist.remove(nlist.size() - 1);
						mPullDownView_New.enableAutoFetchMore(false, 1); // 设置上拉刷新
						mPullDownView_New.enableFetchMore(false);// 设置是否启用下拉加载
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(RecommendActivity.this,
							ErrorActivity.class);
					RecommendActivity.this.startActivity(intent);
					finish();
				}

				if (CHOICE_DATA_NEW == WHAT_DID_LOAD_DATA_NEW) {
					localList_new.addAll(nlist);
					adapterNew.notifyDataSetChanged();
					mPullDownView_New.notifyDidLoad();
				} else if (CHOICE_DATA_NEW == WHAT_DID_MORE_NEW) {
					localList_new.addAll(nlist);
					adapterNew.notifyDataSetChanged();
					mPullDownView_New.notifyDidMore();
				}

			} else {
				// Reached with the screen still open when the header code was missing; only this
				// toast is shown.
				Toast.makeText(RecommendActivity.this, "服务错误", Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	/**
	 * Rows come straight from localList_hot, so every append must be followed by
	 * notifyDataSetChanged. The row id is simply the position.
	 */
	public class Adapter_Hot extends BaseAdapter {
		private LayoutInflater mInflater;

		public Adapter_Hot(Context context) {

			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return localList_hot.size();
		}

		public Object getItem(int position) {
			return localList_hot.get(position);
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			final AudioBean obj = localList_hot.get(position);
			// A newly inflated row stores its ViewHolder as its tag, so a recycled row skips the
			// findViewById lookups.
			if (convertView == null) {
				
					convertView = this.mInflater.inflate(
							R.layout.recommend_item, parent, false);
					holder = new ViewHolder();
					holder.columnName = (TextView) convertView
							.findViewById(R.id.recommend_item_columnName);
					holder.imageview = (ImageView) convertView
							.findViewById(R.id.Recommend_item_pic);
					holder.videoName = (TextView) convertView
							.findViewById(R.id.recommend_item_videoName);
					holder.playTime = (TextView) convertView
							.findViewById(R.id.recommend_item_playtime);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The placeholder background is set again on every bind, because a recycled row may
			// still show an earlier item.
			holder.imageview.setBackgroundResource(R.drawable.bg_lanmu174x114);
			holder.videoName.setText(obj.getAudioName());
			holder.columnName.setText("所属栏目：" + obj.getColumnName());
			holder.playTime.setText("播出时间：" + obj.getPlayTime());

			// Row clicks reach an empty listener, so tapping a row does nothing.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			// The image URL is kept as the view's tag. The same URL goes to the shared image
			// loader, together with the display options and listener from Constants.
			holder.imageview.setTag("http://img.service.example/"
					+ obj.getAudioImg());
			ApplicationHelper.imageLoader.displayImage(
					"http://img.service.example/" + obj.getAudioImg(),
					holder.imageview, Constants.DiOptionsTypeTwo,
					Constants.animateFirstListener);

			return convertView;
		}
	}

	/**
	 * Builds the same rows as Adapter_Hot, backed by localList_new.
	 */
	public class Adapter_New extends BaseAdapter {
		private LayoutInflater mInflater;

		public Adapter_New(Context context) {

			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return localList_new.size();
		}

		public Object getItem(int position) {
			return localList_new.get(position);
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			final AudioBean obj = localList_new.get(position);
			// An existing row is reused only when its id equals the recommend_item layout value.
			// Otherwise a new row and holder are inflated.
			if (convertView != null
					&& convertView.getId() == R.layout.recommend_item) {
				holder = (ViewHolder) convertView.getTag();
			} else {
					convertView = this.mInflater.inflate(
							R.layout.recommend_item, parent, false);
					holder = new ViewHolder();
					holder.columnName = (TextView) convertView
							.findViewById(R.id.recommend_item_columnName);
					holder.imageview = (ImageView) convertView
							.findViewById(R.id.Recommend_item_pic);
					holder.videoName = (TextView) convertView
							.findViewById(R.id.recommend_item_videoName);
					holder.playTime = (TextView) convertView
							.findViewById(R.id.recommend_item_playtime);
				
				convertView.setTag(holder);
			}

			holder.imageview.setBackgroundResource(R.drawable.bg_lanmu174x114);
			holder.videoName.setText(obj.getAudioName());
			holder.columnName.setText("所属栏目：" + obj.getColumnName());
			holder.playTime.setText("播出时间：" + obj.getPlayTime());

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			holder.imageview.setTag("http://img.service.example/"
					+ obj.getAudioImg());
			ApplicationHelper.imageLoader.displayImage(
					"http://img.service.example/" + obj.getAudioImg(),
					holder.imageview, Constants.DiOptionsTypeTwo,
					Constants.animateFirstListener);

			return convertView;
		}
	}

	/**
	 * Caches the four child views of one recommend_item row.
	 */
	class ViewHolder {
		TextView columnName;
		ImageView imageview;
		TextView videoName;
		TextView playTime;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onClick(View v) {
		// The tab buttons move the pager. When the page actually changes, onPageSelected also runs
		// and sets the colors and indicators, plus the first load for the new tab.
		switch (v.getId()) {
		case R.id.Recommend_back:
			finish();
			break;
		case R.id.Recommend_Hot_Button:
			mPager.setCurrentItem(0);
			CHOICE_WHAT = CHOICE_HOT;
			break;
		case R.id.Recommend_New_Button:
			mPager.setCurrentItem(1);
			CHOICE_WHAT = CHOICE_NEW;
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Both onStart and onResume pass the player button to doAudioPlayerListen, so it is called
		// again each time the screen comes to the front.
		CommonDoBack.doAudioPlayerListen(mainToAudioPlayer);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		CommonDoBack.doAudioPlayerListen(mainToAudioPlayer);
	}
	/**
	 * 为选项卡绑定监听器
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {
		}
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				Hot .setTextColor(getResources().getColor(R.color.darkpurple));
				New .setTextColor(getResources().getColor(R.color.lightpurple));
				CHOICE_WHAT = CHOICE_HOT;
				Hot_iv.setVisibility(View.VISIBLE);
				New_iv.setVisibility(View.INVISIBLE);
				break;
			case 1:
				// Selecting the second tab zeroes two counters in the private "update_info"
				// preferences on every visit, with a separate commit for each value.
				SharedPreferences updatecount1 = getSharedPreferences("update_info",MODE_PRIVATE);
				updatecount1.edit().putInt("lanmunumber", 0).commit();
				updatecount1.edit().putInt("allcount", 0).commit();
				Hot .setTextColor(getResources().getColor(R.color.lightpurple));
				New .setTextColor(getResources().getColor(R.color.darkpurple));
				CHOICE_WHAT = CHOICE_NEW;
				
				New_iv.setVisibility(View.VISIBLE);
				Hot_iv.setVisibility(View.INVISIBLE);
				// Only the first visit requests the new list. Later pages of it come through
				// onMore.
				if(FIRST_LOAD){
					FIRST_LOAD = false;
					CHOICE_DATA_NEW = WHAT_DID_LOAD_DATA_NEW;
					New();
				}
				break;
			}
			currIndex = position;
		}

	}
	
}
