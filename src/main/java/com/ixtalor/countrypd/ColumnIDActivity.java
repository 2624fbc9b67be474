/*
 * Shows the page for one column, using the column ID passed in the intent. A detail request fills
 * the header: name, play time, up to eight presenter buttons, image and description. It also
 * builds a two-page ViewPager whose page 0 lists episodes and page 1 shows the description. If the
 * detail's isMonth value is "1", the episode page is an expandable list. That list loads the
 * months, then the first month's episodes, then each other month synchronously when its group is
 * clicked. Otherwise the episode page is a pull-down list fed one page at a time through
 * doNotMonth. Responses arrive in the inner listener classes, which share this activity's fields,
 * including the static CHOICE_DATA, FATHER and ChildListbyMonth; tapping an episode stores the
 * first two presenters in the "host" preferences before the player opens.
 */
package com.ixtalor.countrypd;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.countrypd.adapter.ExpandablebaseAdapter;
import com.ixtalor.countrypd.adapter.MyPagerAdapter;
import com.ixtalor.countrypd.player.AudioPlayerVLCActivity;
import com.ixtalor.countrypd.pojo.AudioBean;
import com.ixtalor.countrypd.pojo.ColumeIDBean;
import com.ixtalor.countrypd.pojo.ColumnMonthBean;
import com.ixtalor.countrypd.pojo.XMLHeaderBean;
import com.ixtalor.countrypd.pull.PullDownView;
import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.CommonDoBack;
import com.ixtalor.countrypd.utils.Constants;
import com.ixtalor.countrypd.utils.DoHttpRequest;
import com.ixtalor.countrypd.utils.NetStateRecevier;
import com.ixtalor.countrypd.utils.ParseXMLTools;
import com.ixtalor.countrypd.utils.SynDoHttpRequest;
import com.ixtalor.countrypd.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 节目单
 */
public class ColumnIDActivity extends Activity implements View.OnClickListener,
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {

	private static final int WHAT_DID_LOAD = 0;
	private static final int WHAT_DID_MORE = 1;
	// 上一个页面传来的columnID
	private String COLUMN_ID;
	// 列表页面的Adapter
	private Adapter_List adapterList;
	// DataList
	private List<AudioBean> mList, mListadd;
	/**
	 * 0 while the first page of the paged list is loading and 1 for every later load-more;
	 * doNotMonth branches on it. Being static, it is one value shared by all instances of this
	 * activity.
	 */
	private static int CHOICE_DATA;
	// ListView控件
	private ListView mListView;
	// 下拉刷新控件
	private PullDownView mPullDownView;
	// 此处开始，操作下半部分，页面元素信息获取类
	private ColumeIDBean columnIDobj;
	/**
	 * Parsed result of the column detail request; only its first element is used, and only when
	 * the header code is 100.
	 */
	private List<ColumeIDBean> cidList;
	// 标记播出时间的TextView
	private TextView Column_ID_PlayTime;
	// 标记栏目名称的TextView
	private TextView Title;
	// 返回键
	private ImageButton Column_ID_back;
	// 栏目简介ImageView
	private ImageView Column_ID_jiemuImg;
	// 选集按钮
	private Button Column_ID_xuanji;
	// 节目详情按钮
	private Button Column_ID_jiemuxiangqing;
	// 选集下面的图片标记控件
	private ImageView Column_ID_xuanji_iv;
	// 节目详情下面的图片标记控件
	private ImageView Column_ID_jiemuxiangqing_iv;
	// 主持人按钮
	private Button presenter1, presenter2, presenter3, presenter4, presenter5,
			presenter6, presenter7, presenter8;
	// 主持人图标
	private ImageView presenterImg1, presenterImg2, presenterImg3,
			presenterImg4, presenterImg5, presenterImg6, presenterImg7,
			presenterImg8;
	// 存放主持人按钮的list
	private List<View> views;
	/**
	 * Icons beside the presenter buttons, kept in the same order as views so index n pairs button
	 * n with icon n.
	 */
	private List<View> imgViews;
	/**
	 * IDs of the presenters shown, in button order. Entry n belongs to button n, which lets
	 * onClick map a button to an ID by fixed index and lets the play handlers read entries 0 and
	 * 1.
	 */
	private List<String> PresenterIDs;
	// ViewPager控件
	private ViewPager mPager;
	// 所有控件存放在list中
	private List<View> listViews;
	// 按月显示的下拉列表
	private ExpandableListView listMonthView;
	private LayoutInflater mInflaterMonth;
	// 页面中的简介
	private TextView Column_jieshao;
	/**
	 * Months returned by the month request; also handed to ExpandablebaseAdapter as the group
	 * data.
	 */
	private List<ColumnMonthBean> monthList;
	// 微博按钮
	private Button lanmuweibo;
	// 按月的数据存放在list中 每个list存放一个月的数据
	public static List<Map<String, List<AudioBean>>> ChildListbyMonth;
	// 标记某月的月份
	public static List<String> FATHER;
	// 标记某月的子节点
	private List<AudioBean> child;
	// 展开、折叠 节目的集合
	private List<AudioBean> childList;
	/**
	 * Created only after the first month's episodes arrive; the group click listener is registered
	 * right after it, so that listener always finds it set.
	 */
	private ExpandablebaseAdapter adapter;
	/**
	 * Shown in place of the pull-down list when the paged list gets no episodes at all.
	 */
	private TextView Withoutxuanji;
	/**
	 * Shown in place of the month list when the first month entry is null.
	 */
	private TextView MontextNone;
	/**
	 * Next page number to request in paged mode. LoadNotMonth sends it and then advances it, and
	 * doNotMonth steps it back after an empty load-more.
	 */
	private int mPAGE;
	/**
	 * Value of the detail's isMonth field that selects month grouping; any other value selects the
	 * paged list.
	 */
	private String IS_MONTH = "1";
	/**
	 * Shown from onCreate until the first episode data is handled; the callbacks and onPause close
	 * it.
	 */
	private ProgressDialog progressDialog;
	// sharPreference存储的主持人的ID及姓名
	private SharedPreferences shared;
	/**
	 * Presenter names parallel to PresenterIDs and added together with them, so the play handlers
	 * can read the same index from both.
	 */
	private ArrayList<String> pname = new ArrayList<String>();
	ImageView mainToAudioPlayer;

	/**
	 * Collects the header widgets and puts the eight presenter buttons and icons into parallel
	 * lists. It then wires clicks to this activity, shows the loading dialog and sends the detail
	 * request; everything below the header is built later in CallbackListener.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationHelper.getApplicationHelper().addActivity(this);
		setContentView(R.layout.colume_id);
		// 不按月分组时的分页页码，从1开始
		mPAGE = 1;
		// Every request this activity sends carries this value as columnID.
		COLUMN_ID = getIntent().getStringExtra("columnID");
		// 返回键
		Column_ID_back = (ImageButton) findViewById(R.id.Column_ID_back);
		// 标题栏目名称
		Title = (TextView) findViewById(R.id.Column_ID_Title);
		// 播出时间
		Column_ID_PlayTime = (TextView) findViewById(R.id.Column_ID_PlayTime);
		// 栏目简介图片
		Column_ID_jiemuImg = (ImageView) findViewById(R.id.Column_ID_jiemuImg);
		// 选集按钮
		Column_ID_xuanji = (Button) findViewById(R.id.Column_ID_xuanji_btn);
		// 节目详情按钮
		Column_ID_jiemuxiangqing = (Button) findViewById(R.id.Column_ID_lanmuxiangqing_btn);
		// 选集按钮下面的图标
		Column_ID_xuanji_iv = (ImageView) findViewById(R.id.Column_ID_xuanji_iv);
		// 节目详情按钮下面的图标
		Column_ID_jiemuxiangqing_iv = (ImageView) findViewById(R.id.Column_ID_lanmuxiangqing_iv);
		// 微博按钮
		lanmuweibo = (Button) findViewById(R.id.Column_ID_lanmuweibo);

		// 主持人按钮
		presenter1 = (Button) findViewById(R.id.Column_ID_PresenterBtn1);
		presenter2 = (Button) findViewById(R.id.Column_ID_PresenterBtn2);
		presenter3 = (Button) findViewById(R.id.Column_ID_PresenterBtn3);
		presenter4 = (Button) findViewById(R.id.Column_ID_PresenterBtn4);
		presenter5 = (Button) findViewById(R.id.Column_ID_PresenterBtn5);
		presenter6 = (Button) findViewById(R.id.Column_ID_PresenterBtn6);
		presenter7 = (Button) findViewById(R.id.Column_ID_PresenterBtn7);
		presenter8 = (Button) findViewById(R.id.Column_ID_PresenterBtn8);

		// 主持人按钮左边图标
		presenterImg1 = (ImageView) findViewById(R.id.Column_ID_PresenterImg1);
		presenterImg2 = (ImageView) findViewById(R.id.Column_ID_PresenterImg2);
		presenterImg3 = (ImageView) findViewById(R.id.Column_ID_PresenterImg3);
		presenterImg4 = (ImageView) findViewById(R.id.Column_ID_PresenterImg4);
		presenterImg5 = (ImageView) findViewById(R.id.Column_ID_PresenterImg5);
		presenterImg6 = (ImageView) findViewById(R.id.Column_ID_PresenterImg6);
		presenterImg7 = (ImageView) findViewById(R.id.Column_ID_PresenterImg7);
		presenterImg8 = (ImageView) findViewById(R.id.Column_ID_PresenterImg8);

		// CallbackListener picks a button and icon from these lists by the count of presenters
		// added so far, so the add order decides which button each presenter gets.
		views = new ArrayList<View>();
		imgViews = new ArrayList<View>();
		PresenterIDs = new ArrayList<String>();
		views.add(presenter1);
		views.add(presenter2);
		views.add(presenter3);
		views.add(presenter4);
		views.add(presenter5);
		views.add(presenter6);
		views.add(presenter7);
		views.add(presenter8);

		imgViews.add(presenterImg1);
		imgViews.add(presenterImg2);
		imgViews.add(presenterImg3);
		imgViews.add(presenterImg4);
		imgViews.add(presenterImg5);
		imgViews.add(presenterImg6);
		imgViews.add(presenterImg7);
		imgViews.add(presenterImg8);

		// Recreated on each onCreate; being static, this replaces whatever month data an earlier
		// instance left.
		ChildListbyMonth = new ArrayList<Map<String, List<AudioBean>>>();
		// 控件存放
		mPager = (ViewPager) findViewById(R.id.column_id_vPager);
		// Filled in CallbackListener with the two pager pages; stays empty until the detail
		// arrives.
		listViews = new ArrayList<View>();

		mInflaterMonth = getLayoutInflater();

		// 点击事件
		Column_ID_back.setOnClickListener(this);
		Column_ID_xuanji.setOnClickListener(this);
		Column_ID_jiemuxiangqing.setOnClickListener(this);
		presenter1.setOnClickListener(this);
		presenter2.setOnClickListener(this);
		presenter3.setOnClickListener(this);
		presenter4.setOnClickListener(this);
		presenter5.setOnClickListener(this);
		presenter6.setOnClickListener(this);
		presenter7.setOnClickListener(this);
		presenter8.setOnClickListener(this);
		lanmuweibo.setOnClickListener(this);

		// 加载框
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载，请稍后");
		progressDialog.show();
		// The dialog can be cancelled with Back but not by touching outside it.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);

		// 音频播放按钮
		mainToAudioPlayer = (ImageView) findViewById(R.id.main_home_button_player);
		// Opens ErrorActivity instead of the player when NetStateRecevier reports no usable
		// network; the button is refreshed through doAudioPlayerListen in onStart and onResume.
		mainToAudioPlayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetStateRecevier.netCanUse) {
					Intent intent = new Intent();
					intent.setClass(ColumnIDActivity.this, ErrorActivity.class);
					startActivity(intent);
				} else {
					CommonDoBack.JumpToAudioPlayer(ColumnIDActivity.this);
				}
			}
		});
		// 发送请求
		LoasData();
	}

	/**
	 * Sends the column detail request; its result goes to CallbackListener, which decides
	 * everything else the page loads.
	 */
	private void LoasData() {
		// 栏目id请求
		DoHttpRequest do_getLolumnDetail = new DoHttpRequest(
				1,
				"http://api.radio.example/ajax/DealRequest.do", doColumnget(),
				new CallbackListener());
		ThreadPoolUtils.execute(do_getLolumnDetail);
	}

	/**
	 * 节目按月分组下的请求
	 */
	private void LoadMonth() {
		// The month list reply goes to MonthListener, which then requests the first month's
		// episodes.
		DoHttpRequest do_getMonth = new DoHttpRequest(
				1,
				"http://api.radio.example/ajax/DealRequest.do",
				getCulumnMonthPostData(),
				new MonthListener());
		ThreadPoolUtils.execute(do_getMonth);
	}

	/**
	 * 节目不按月分组的下请求
	 */
	private void LoadNotMonth() {
		// The page number is read before it is advanced, so the first call asks for page 1 and
		// leaves mPAGE at 2.
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Audio_getColumnAudioList42"));
		postData.add(new BasicNameValuePair("columnID", COLUMN_ID));
		postData.add(new BasicNameValuePair("page", mPAGE + ""));
		postData.add(new BasicNameValuePair("sort", "play_time"));
		mPAGE = mPAGE + 1;
		DoHttpRequest do_NotMonth = new DoHttpRequest(
				1,
				"http://api.radio.example/ajax/DealRequest.do", postData,
				new doNotMonth());
		ThreadPoolUtils.execute(do_NotMonth);
	}

	/**
	 * 栏目详情请求
	 * 
	 * @return
	 */
	private List<BasicNameValuePair> doColumnget() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Column"));
		postData.add(new BasicNameValuePair("method", "detail"));
		postData.add(new BasicNameValuePair("columnID", COLUMN_ID));
		return postData;
	}

	/**
	 * 栏目按月分组请求
	 */
	private List<BasicNameValuePair> getCulumnMonthPostData() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Audio_getMonthList42"));
		postData.add(new BasicNameValuePair("columnID", COLUMN_ID));
		return postData;

	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {

		// One Intent is built up front and used only by the branches that start an activity.
		Intent intent = new Intent();
		switch (v.getId()) {
		// 返回键
		case R.id.Column_ID_back:
			finish();
			break;
		case R.id.Column_ID_lanmuweibo:
			// This check uses the same test as the one that hides the button in CallbackListener,
			// so it passes only when an account was returned; before the detail arrives it does nothing.
			if (columnIDobj != null && !"".equals(columnIDobj.getWeiboAccount())) {
				intent.putExtra("WeiboID", columnIDobj.getWeiboAccount());
				intent.putExtra("WeiboName", columnIDobj.getColumnName());
				intent.setClass(this, WeiboDetailActivity.class);
				startActivity(intent);
			}
			break;
		// Button n reads entry n-1 of PresenterIDs, which CallbackListener filled in the same
		// order as it filled the buttons.
		case R.id.Column_ID_PresenterBtn1:
			intent.setClass(this, StarHostDetailActivity.class);
			intent.putExtra("PresenterID", PresenterIDs.get(0));
			startActivity(intent);
			break;
		case R.id.Column_ID_PresenterBtn2:
			intent.setClass(this, StarHostDetailActivity.class);
			intent.putExtra("PresenterID", PresenterIDs.get(1));
			startActivity(intent);
			break;
		case R.id.Column_ID_PresenterBtn3:
			intent.setClass(this, StarHostDetailActivity.class);
			intent.putExtra("PresenterID", PresenterIDs.get(2));
			startActivity(intent);
			break;
		case R.id.Column_ID_PresenterBtn4:
			intent.setClass(this, StarHostDetailActivity.class);
			intent.putExtra("PresenterID", PresenterIDs.get(3));
			startActivity(intent);
			break;
		case R.id.Column_ID_PresenterBtn5:
			intent.setClass(this, StarHostDetailActivity.class);
			intent.putExtra("PresenterID", PresenterIDs.get(4));
			startActivity(intent);
			break;
		case R.id.Column_ID_PresenterBtn6:
			intent.setClass(this, StarHostDetailActivity.class);
			intent.putExtra("PresenterID", PresenterIDs.get(5));
			startActivity(intent);
			break;
		case R.id.Column_ID_PresenterBtn7:
			intent.setClass(this, StarHostDetailActivity.class);
			intent.putExtra("PresenterID", PresenterIDs.get(6));
			startActivity(intent);
			break;
		case R.id.Column_ID_PresenterBtn8:
			intent.setClass(this, StarHostDetailActivity.class);
			intent.putExtra("PresenterID", PresenterIDs.get(7));
			startActivity(intent);
			break;
		// Page 0 of the pager is the episode list and page 1 the description, in both display
		// modes.
		case R.id.Column_ID_xuanji_btn:
			mPager.setCurrentItem(0);
			break;
		case R.id.Column_ID_lanmuxiangqing_btn:
			mPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * listen回调接口实现
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Left empty; auto refresh is switched off for the paged list in CallbackListener.
	 */
	@Override
	public void onRefresh() {

	}

	/**
	 * Called by PullDownView for the next page. CHOICE_DATA 1 tells doNotMonth to append the page,
	 * or to step mPAGE back if the page is empty.
	 */
	@Override
	public void onMore() {
		CHOICE_DATA = 1;
		LoadNotMonth();
	}

	/**
	 * CallBackListener回调后触发的动作 详情回调方法
	 */
	private class CallbackListener implements DoHttpRequest.CallbackListener {

		/**
		 * Parses the detail reply, fills the header and picks the display mode; a reply without
		 * usable detail ends in finish().
		 */
		@Override
		public void callBack(String result) {
			cidList = new ArrayList<ColumeIDBean>();
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			cidList = (List<ColumeIDBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean,
					ColumeIDBean.class, result);
			// ParseXMLTools.resultSet is a static value left by the parse just made, so it is read
			// only after TNTResolveXML returns.
			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(ColumnIDActivity.this, "服务器连接超时，请稍后再试",
						Toast.LENGTH_SHORT).show();
			}
			if (cidList != null && cidList.size() > 0) {
				// A header code other than 100 keeps this fresh empty bean rather than null, so
				// the display branch below still runs with it. A null code, or a code that fails
				// to parse, sets it to null instead.
				columnIDobj = new ColumeIDBean();
				String resultCode = xmlHeaderBean.getCode();
				try {
					if (resultCode == null) {
						Toast.makeText(ColumnIDActivity.this, "服务器连接超时，请稍后再试",
								Toast.LENGTH_SHORT).show();
						columnIDobj = null;
					} else {
						if (Integer.parseInt(resultCode) == 100) {
							columnIDobj = cidList.get(0);
						}
					}
				} catch (Exception e) {
					// 如果出现异常，显示错误信息
					columnIDobj = null;
				}
			} else {
				// An empty or unparsed result opens ErrorActivity. columnIDobj is then still null,
				// since only this callback assigns it, so the final else branch also finishes this
				// activity.
				startActivity(new Intent(ColumnIDActivity.this,
						ErrorActivity.class));
			}

			if (columnIDobj != null) {
				// 标题栏标题放置栏目名称
				Title.setText(columnIDobj.getColumnName());
				// 播出时间
				Column_ID_PlayTime.setText("播出时间：" + columnIDobj.getPlayTime());
				// 主持人信息
				List<String> presenter = columnIDobj.getHost();
				// 不存在微博账号则隐藏微博按钮
				if ("".equals(columnIDobj.getWeiboAccount())) {
					lanmuweibo.setVisibility(View.GONE);
				}
				if (presenter.size() > 0) {
					if (presenter.get(0) != null && !presenter.get(0).equals("")) {
						for (int i = 0; i < presenter.size(); i++) {
							// At most as many presenters as there are buttons (eight) are shown;
							// extra entries are ignored. An entry without an "_" is skipped
							// entirely, and the next presenter takes its button.
							if (i <= views.size() - 1) {
								String[] p;
								// 按“_”切割，格式为 ID_姓名
								p = presenter.get(i).split("_");
								// Only the first two parts are used: "7_A_B" gives ID "7" and name
								// "A", while "7" alone is skipped.
								if (p.length > 1) {
									String s1 = p[0];
									String s2 = p[1];
									PresenterIDs.add(s1);
									Button button = (Button) views.get(PresenterIDs.size() - 1);
									button.setVisibility(View.VISIBLE);
									button.setText(s2);
									pname.add(s2);
									ImageView imageView = (ImageView) imgViews
											.get(PresenterIDs.size() - 1);
									imageView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
				// 加入图像
				// 栏目简介图片 开始加载图片
				ApplicationHelper.imageLoader.displayImage("http://static.radio.example/"
						+ columnIDobj.getImgURL(), Column_ID_jiemuImg,
						Constants.DiOptionsTypeThree,
						Constants.animateFirstListener);
				// 页面布局
				View v1 = mInflaterMonth.inflate(R.layout.column_id_lay1, null);
				// v1 holds the month list, v3 the paged list and v2 the description; only two of
				// the three are put into the pager, chosen below.
				View v2 = mInflaterMonth.inflate(R.layout.column_id_lay2, null);
				View v3 = mInflaterMonth.inflate(R.layout.column_id_lay3, null);

				Column_jieshao = (TextView) v2
						.findViewById(R.id.column_id_lay2_tv);

				// The description goes on v2, which is the second pager page in either mode.
				Column_jieshao.setText(columnIDobj.getDescription());

				// 判断是否以按月分组显示
				if (columnIDobj.getIsMonth().equals(IS_MONTH)) {
					// 按月分组显示
					listViews.add(v1);
					// Page 0 is the month list and page 1 the description, matching the indexes
					// used by onClick and MyPageChangeListener.
					listViews.add(v2);
					mPager.setAdapter(new MyPagerAdapter(listViews));
					// 默认选中第一个
					mPager.setCurrentItem(0);
					mPager.setOnPageChangeListener(new MyPageChangeListener());
					// These views are looked up before LoadMonth so that MonthListener and
					// getGroupChildCallBackListener can show or hide them.
					listMonthView = (ExpandableListView) v1
							.findViewById(R.id.column_id_lay1_eplv);
					MontextNone = (TextView) v1
							.findViewById(R.id.column_id_lay1_textview);
					// 加载按月分组请求
					LoadMonth();
				} else {
					// 按期分组显示
					listViews.add(v3);
					listViews.add(v2);
					mPager.setAdapter(new MyPagerAdapter(listViews));
					// 默认选中第一个
					mPager.setCurrentItem(0);
					mPager.setOnPageChangeListener(new MyPageChangeListener());
					// 不按月分组显示下拉列表
					mPullDownView = (PullDownView) v3
							.findViewById(R.id.column_id_lay3);
					Withoutxuanji = (TextView) v3
							.findViewById(R.id.column_id_lay3_text);
					mPullDownView.setOnPullDownListener(ColumnIDActivity.this);
					mListView = mPullDownView.getListView();
					// mList must exist before the adapter is attached, since getCount reads its
					// size.
					mList = new ArrayList<AudioBean>();
					adapterList = new Adapter_List(ColumnIDActivity.this);
					mListView.setAdapter(adapterList);
					mListView.setDividerHeight(0);
					// 第一次加载
					mPullDownView.enableAutoFetchMore(true, 1);
					mPullDownView.enableAutoRefresh(false);
					mPullDownView.enableFetchMore(true);
					// CHOICE_DATA 0 marks the first page; doNotMonth then chains straight into
					// loading the second page.
					CHOICE_DATA = 0;
					LoadNotMonth();
				}
			} else {
				// Reached when no usable detail was returned; the toast is shown after finish has
				// been requested.
				finish();
				Toast.makeText(ColumnIDActivity.this, "服务错误",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 按月分组请求的回调
	 */
	private class MonthListener implements DoHttpRequest.CallbackListener {
		/**
		 * Turns the month list into empty per-month slots and then requests only the first month's
		 * episodes.
		 */
		@Override
		public void callBack(String result) {
			monthList = new ArrayList<ColumnMonthBean>();
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			monthList = (List<ColumnMonthBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean,
					ColumnMonthBean.class, result);
			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(ColumnIDActivity.this, "服务器连接超时，请稍后再试",
						Toast.LENGTH_SHORT).show();
			}
			// A null or empty month list only switches the pager to the description page.
			if (monthList == null) {
				mPager.setCurrentItem(1);
			} else if (monthList.size() == 0) {
				mPager.setCurrentItem(1);
			} else if (monthList.get(0) == null) {
				// A null first month hides the expandable list and shows the none text instead.
				listMonthView.setVisibility(View.GONE);
				progressDialog.cancel();
				MontextNone.setVisibility(View.VISIBLE);
				mPager.setCurrentItem(1);
			} else {

				// 按月分组显示下拉列表
				// 获取到父数据集合
				// 加载某月的数据
				if (monthList.size() != 0) {
					// FATHER and ChildListbyMonth stay index-aligned. Entry i of FATHER is the
					// only key of map i, and each map starts with an empty list, which
					// OnGroupClickListenerImpl reads as not yet loaded.
					FATHER = new ArrayList<String>();
					for (int i = 0; i < monthList.size(); i++) {
						FATHER.add(monthList.get(i).getMonth());
						Map<String, List<AudioBean>> maps = new HashMap<String, List<AudioBean>>();
						List<AudioBean> list = new ArrayList<AudioBean>();
						maps.put(monthList.get(i).getMonth(), list);
						ChildListbyMonth.add(maps);
					}
					// 获取某月的节目单list
					List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
					postData.add(new BasicNameValuePair("cls",
							"Audio_getVideoListByMonth42"));
					postData.add(new BasicNameValuePair("columnID", COLUMN_ID));
					postData.add(new BasicNameValuePair("sort", "playTime"));
					// Only the first month is requested here; the others load when their group is
					// clicked.
					postData.add(new BasicNameValuePair("month", FATHER.get(0)));
					DoHttpRequest byMonth = new DoHttpRequest(
							1,
							"http://api.radio.example/ajax/DealRequest.do", postData,
							new getGroupChildCallBackListener());
					ThreadPoolUtils.execute(byMonth);
				} else {
					mPager.setCurrentItem(1);
				}
			}
		}
	}

	/**
	 * ONPageChangeListener的回调方法
	 */
	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Highlights the label of the selected page and shows the marker under it; position 0
			// is the episode list and 1 the description.
			switch (position) {
			case 0:
				Column_ID_xuanji.setTextColor(getResources().getColor(
						R.color.darkpurple));
				Column_ID_jiemuxiangqing.setTextColor(getResources().getColor(
						R.color.lightpurple));
				Column_ID_xuanji_iv.setVisibility(View.VISIBLE);
				Column_ID_jiemuxiangqing_iv.setVisibility(View.INVISIBLE);
				break;
			case 1:
				Column_ID_xuanji.setTextColor(getResources().getColor(
						R.color.lightpurple));
				Column_ID_jiemuxiangqing.setTextColor(getResources().getColor(
						R.color.darkpurple));
				Column_ID_xuanji_iv.setVisibility(View.INVISIBLE);
				Column_ID_jiemuxiangqing_iv.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 点击事件的回调
	 */
	private class OnGroupClickListenerImpl implements ExpandableListView.OnGroupClickListener {
		/**
		 * An empty child list means the month is not loaded yet, so a synchronous POST fetches it
		 * before the click returns. A month whose reply has no episodes stays empty and is fetched
		 * again on each click.
		 */
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			if (ChildListbyMonth.get(groupPosition).get(FATHER.get(groupPosition))
					.size() == 0) {
				// 加载某月的节目单list
				List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
				postData.add(new BasicNameValuePair("cls",
						"Audio_getVideoListByMonth42"));
				postData.add(new BasicNameValuePair("columnID", COLUMN_ID));
				postData.add(new BasicNameValuePair("sort", "playTime"));
				postData.add(new BasicNameValuePair("month",
						FATHER.get(groupPosition)));
				try {
					String result = SynDoHttpRequest.doPost(
							"http://api.radio.example/ajax/DealRequest.do", postData);
					childList = new ArrayList<AudioBean>();
					XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
					childList = (List<AudioBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean,
							AudioBean.class, result);
					if (ParseXMLTools.resultSet.equals("no_code")) {
						Toast.makeText(ColumnIDActivity.this, "服务器连接超时，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
					String resultCode = xmlHeaderBean.getCode();
					if (resultCode != null) {
						if (Integer.parseInt(resultCode) == 100) {
							// Each episode is tagged as month mode with this column's ID before it
							// replaces the empty list in that month's slot.
							for (int i = 0; i < childList.size(); i++) {
								childList.get(i).setIsMonth("1");
								childList.get(i).setColumnID(COLUMN_ID);
							}
							ChildListbyMonth.get(groupPosition).put(
									FATHER.get(groupPosition), childList);
							// adapter is always set here, because this listener is registered only
							// after getGroupChildCallBackListener creates it.
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(ColumnIDActivity.this, "该栏下暂无节目单",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(ColumnIDActivity.this, "该栏下暂无节目单",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Network failures, parse failures and a null episode list all end in the same
					// no-episodes toast and leave the month empty.
					e.printStackTrace();
					Toast.makeText(ColumnIDActivity.this, "该栏下暂无节目单",
							Toast.LENGTH_SHORT).show();
				}
			}
			// Returning false lets ExpandableListView expand or collapse the group as usual, after
			// the data is in place.
			return false;
		}
	}

	/**
	 * 按月加载数据之后，播放列表的项的点击事件
	 */
	private class OnChildClickListenerImp implements ExpandableListView.OnChildClickListener {
		/**
		 * Sends the tapped month episode to the player, or opens ErrorActivity when there is no
		 * usable network.
		 */
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			Intent intent = new Intent();
			if (NetStateRecevier.netCanUse) {
				AudioBean childbean = ChildListbyMonth.get(groupPosition).get(
						FATHER.get(groupPosition)).get(childPosition);
				// columnIDobj is set whenever this listener exists, since the month list is only
				// built after the detail arrived.
				childbean.setColumnID(columnIDobj.getColumnID());
				childbean.setColumnName(columnIDobj.getColumnName());
				intent.setClass(ColumnIDActivity.this,
						AudioPlayerVLCActivity.class);
				intent.putExtra("audio", childbean);

				// ---加入主持人数据到shareprefernce
				shared = getSharedPreferences("host", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = shared.edit();
				// Writes the first two presenters under fixed keys. With one presenter, the second
				// pair is blanked. With none, only the first pair is blanked, and the second pair
				// keeps any earlier value.
				if (pname.size() > 0) {
					editor.putString("zhubo2", pname.get(0));
					editor.putString("zhubo2ID", PresenterIDs.get(0));
					if (pname.size() > 1) {
						editor.putString("zhubo3", pname.get(1));
						editor.putString("zhubo3ID", PresenterIDs.get(1));

					} else {
						editor.putString("zhubo3", "");
						editor.putString("zhubo3ID", "");

					}
				} else {
					editor.putString("zhubo2", "");
					editor.putString("zhubo2ID", "");
				}
				editor.commit();

				// FLAG_ACTIVITY_CLEAR_TOP: 该标志位的意思是：
				// 如果正在创建的Activity的任务栈中已经存在一个该Activity的实例，
				// 那么就把该Activity之上的其他Activity实例从任务栈中移除并销毁，
				// 以保证在这次Intent执行后，该Activity的实例（也只有一个）能够处于任务最上层。
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Only an episode with a non-blank audio URL opens the player, which is started
				// for result with request code 1.
				if (childbean.getAudioUrl() != null
						&& childbean.getAudioUrl().trim().length() > 0)
					startActivityForResult(intent, 1);
				else
					Toast.makeText(ColumnIDActivity.this, "该视频暂时不能播放",
							Toast.LENGTH_SHORT).show();
			} else {
				intent.setClass(ColumnIDActivity.this, ErrorActivity.class);
				startActivity(intent);
			}
			return false;
		}
	}

	/**
	 * 不按月分组页面适配器
	 */
	class Adapter_List extends BaseAdapter {
		private LayoutInflater mInflater;

		/**
		 * Rows come straight from mList, which doNotMonth only ever appends to.
		 */
		public Adapter_List(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			final AudioBean obj = mList.get(position);
			// A row view is reused only when its ID equals the row layout resource ID; otherwise a
			// new row is inflated and its holder attached as the tag.
			if (convertView != null
					&& convertView.getId() == R.layout.column_id_lay3_item) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.column_id_lay3_item,
						parent, false);
				holder = new ViewHolder();
				holder.Name = (TextView) convertView
						.findViewById(R.id.column_id_lay3_content);
				holder.playTime = (TextView) convertView
						.findViewById(R.id.column_id_lay3_date);

				convertView.setTag(holder);
			}

			holder.Name.setText(obj.getAudioName());
			// The first five characters of the play time are dropped before display, so a value
			// needs at least five characters; for "ABCDEFGH" the row shows "FGH".
			if (obj.getPlayTime() != null)
				holder.playTime.setText(obj.getPlayTime().substring(5,
						obj.getPlayTime().length()));

			// The listener is set on every bind and captures this position, so a recycled row
			// opens the episode it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					if (!NetStateRecevier.netCanUse) {
						intent.setClass(ColumnIDActivity.this,
								ErrorActivity.class);
						startActivity(intent);
					} else {
						AudioBean columnbean = mList.get(position);
						columnbean.setColumnID(columnIDobj.getColumnID());
						columnbean.setColumnName(columnIDobj.getColumnName());
						intent.setClass(ColumnIDActivity.this,
								AudioPlayerVLCActivity.class);
						intent.putExtra("audio", columnbean);
						// ---加入主持人数据到shareprefernce
						shared = getSharedPreferences("host",
								Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = shared.edit();
						// Follows the same preference rule as the month list's child click.
						if (pname.size() > 0) {
							editor.putString("zhubo2", pname.get(0));
							editor.putString("zhubo2ID", PresenterIDs.get(0));
							if (pname.size() > 1) {
								editor.putString("zhubo3", pname.get(1));
								editor.putString("zhubo3ID", PresenterIDs
										.get(1));

							} else {
								editor.putString("zhubo3", "");
								editor.putString("zhubo3ID", "");

							}
						} else {
							editor.putString("zhubo2", "");
							editor.putString("zhubo2ID", "");
						}
						editor.commit();
						// FLAG_ACTIVITY_CLEAR_TOP: 该标志位的意思是：
						// 如果正在创建的Activity的任务栈中已经存在一个该Activity的实例，
						// 那么就把该Activity之上的其他Activity实例从任务栈中移除并销毁，
						// 以保证在这次Intent执行后，该Activity的实例（也只有一个）能够处于任务最上层。
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// A null or blank audio URL shows a toast instead of starting the player.
						if (columnbean.getAudioUrl() != null) {
							if (columnbean.getAudioUrl().trim().length() > 0)
								startActivityForResult(intent, 1);
							else
								Toast.makeText(ColumnIDActivity.this, "该节目暂时不能播放",
										Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ColumnIDActivity.this, "该节目暂时不能播放",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the two text views of a row so that rebinding skips findViewById.
	 */
	class ViewHolder {
		TextView Name;
		TextView playTime;
	}

	/**
	 * 按月显示时，展开下面节目单列表的回调
	 */
	class getGroupChildCallBackListener implements DoHttpRequest.CallbackListener {
		/**
		 * Handles the first month's episodes. On code 100 they fill slot 0, and the expandable
		 * list is built and shown with group 0 expanded; any other outcome only closes the loading
		 * dialog.
		 */
		@Override
		public void callBack(String result) {
			child = new ArrayList<AudioBean>();
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			child = (List<AudioBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean, AudioBean.class,
					result);
			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(ColumnIDActivity.this, "服务器连接超时，请稍后再试",
						Toast.LENGTH_SHORT).show();
			}
			String resultCode;
			try {
				resultCode = xmlHeaderBean.getCode();
				if (resultCode != null) {
					if (Integer.parseInt(resultCode) == 100) {
						for (int i = 0; i < child.size(); i++) {
							child.get(i).setIsMonth("1");
							child.get(i).setColumnID(COLUMN_ID);
						}
						// Slot 0 is filled before the adapter is created, so the first group has
						// its rows when it is expanded.
						ChildListbyMonth.get(0).put(FATHER.get(0), child);
						// 加载框消除
						progressDialog.dismiss();
						listMonthView.setVisibility(View.VISIBLE);
						adapter = new ExpandablebaseAdapter(
								ColumnIDActivity.this, monthList,
								ChildListbyMonth);
						listMonthView.setAdapter(adapter);
						// Click listeners are registered only now, after adapter is assigned,
						// which the group click handler relies on.
						listMonthView
								.setOnGroupClickListener(new OnGroupClickListenerImpl());
						listMonthView
								.setOnChildClickListener(new OnChildClickListenerImp());
						// 默认展开第一个父节点
						listMonthView.expandGroup(0);
						// 取消每一个父节点前面的图标
						listMonthView.setGroupIndicator(null);
						listMonthView.setDivider(new ColorDrawable(
								getResources().getColor(R.color.divider)));
						listMonthView.setDividerHeight(1);
						listMonthView
								.setChildDivider(new ColorDrawable(
										getResources()
												.getColor(
														R.color.pull_refresh_header_two_text)));
					} else {
						progressDialog.dismiss();
					}
				} else {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * 节目不按月分组的回调
	 */
	class doNotMonth implements DoHttpRequest.CallbackListener {
		/**
		 * Handles one page of the paged list; a null header code empties the page, so it takes the
		 * no-episodes path below.
		 */
		@Override
		public void callBack(String result) {
			mListadd = new ArrayList<AudioBean>();
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			mListadd = (List<AudioBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean,
					AudioBean.class, result);
			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(ColumnIDActivity.this, "服务器连接超时，请稍后再试",
						Toast.LENGTH_SHORT).show();
			}
			if (mListadd != null && mListadd.size() > 0) {
				String resultCode = xmlHeaderBean.getCode();
				try {
					if (resultCode == null) {
						Toast.makeText(ColumnIDActivity.this, "服务器连接超时，请稍后再试",
								Toast.LENGTH_SHORT).show();
						mListadd = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					mListadd = null;
				}
			}
			// A load-more that brought no episodes keeps the list, and the next one asks for the
			// same page. With no episodes otherwise, the paged list is hidden, the "none" text is
			// shown and the pager moves to the description page.
			if ((mListadd == null || mListadd.isEmpty()) && CHOICE_DATA == 1) {
				mPAGE--;
				mPullDownView.notifyDidMore();
			} else if (mListadd == null || mListadd.isEmpty()) {
				mPager.setCurrentItem(1);
				mPullDownView.setVisibility(View.GONE);
				progressDialog.cancel();
				Withoutxuanji.setVisibility(View.VISIBLE);
			} else if (mListadd.get(0) == null) {
				mPager.setCurrentItem(1);
				mPullDownView.setVisibility(View.GONE);
				progressDialog.cancel();
				Withoutxuanji.setVisibility(View.VISIBLE);
			} else {
				for (int i = 0; i < mListadd.size(); i++) {
					mListadd.get(i).setColumnID(COLUMN_ID);
				}

				// The end marker is read only from the last item of the page. When it is "true",
				// the marker is dropped, the rest of the page appended, and then auto and manual
				// fetch-more are both turned off so onMore is no longer triggered.
				if (mListadd.get(mListadd.size() - 1).getEnd().equals("true")) {
					mListadd.remove(mListadd.size() - 1);
					// 追加数据源
					mList.addAll(mListadd);
					adapterList.notifyDataSetChanged();
					mPullDownView.notifyDidLoad();
					// 请求完成
					mPullDownView.enableAutoFetchMore(false, 1);
					mPullDownView.enableFetchMore(false);
					progressDialog.cancel();
				} else {
					// First page: append it and at once request the next page as a load-more,
					// keeping the dialog up until that reply. Trace: page 1 is sent, and mPAGE
					// becomes 2; 2 is sent next, and mPAGE becomes 3. If page 2 ends with the
					// marker, its other items are appended and fetching stops.
					if (CHOICE_DATA == 0) {
						mList.addAll(mListadd);
						adapterList.notifyDataSetChanged();
						mPullDownView.notifyDidLoad();
						CHOICE_DATA = 1;
						LoadNotMonth();
					} else if (CHOICE_DATA == 1) {
						// Later pages are appended, the pull-down view is told the load-more
						// finished and the dialog closes.
						mList.addAll(mListadd);
						adapterList.notifyDataSetChanged();
						mPullDownView.notifyDidMore();
						progressDialog.cancel();
					}
				}
			}
		}
	}

	/**
	 * Dismisses the loading dialog whenever the activity leaves the foreground, whatever loading
	 * step is still pending.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		progressDialog.dismiss();
	}

	/**
	 * Refreshes the player shortcut each time the activity resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		CommonDoBack.doAudioPlayerListen(mainToAudioPlayer);

	}

	/**
	 * Refreshes the player shortcut each time the activity starts as well.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		CommonDoBack.doAudioPlayerListen(mainToAudioPlayer);
	}

}
