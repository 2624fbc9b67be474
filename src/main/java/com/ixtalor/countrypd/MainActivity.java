/*
 * Home screen activity. It places its widgets at absolute positions scaled from a 480-px-wide
 * design, runs an auto-advancing ad carousel with indicator dots laid out on an arc, and rotates a
 * vertical announcement bar. onCreate reads the parsed MainObjBean and the launch flags from the
 * Intent, then runs initLayout before initApplication, because the second step needs the views and
 * the scale factor the first one sets. initApplication fires several POST requests on
 * ThreadPoolUtils. Their callbacks fill the now-playing marquee, store per-column update counts in
 * SharedPreferences, start the announcement rotation and copy bind info into the shared customer.
 * Deep-link strings from ad taps and from push launches go through the same
 * checkJumpType/getJumpIDByURL routing.
 */
package com.ixtalor.countrypd;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.countrypd.adapter.VerticalAdapter;
import com.ixtalor.countrypd.player.LiveAudioPlayerActivity;
import com.ixtalor.countrypd.player.LiveAudioPlayerVitamioActivity;
import com.ixtalor.countrypd.pojo.AdsBean;
import com.ixtalor.countrypd.pojo.AnnouncementBean;
import com.ixtalor.countrypd.pojo.Customer;
import com.ixtalor.countrypd.pojo.InstallationBean;
import com.ixtalor.countrypd.pojo.LiveVideoData;
import com.ixtalor.countrypd.pojo.MainObjBean;
import com.ixtalor.countrypd.pojo.UpdateCountBean;
import com.ixtalor.countrypd.pojo.XMLHeaderBean;
import com.ixtalor.countrypd.service.AudioPlayVitamioService;
import com.ixtalor.countrypd.service.LiveAudioPlayService;
import com.ixtalor.countrypd.utils.AdvAdapter;
import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.CheckSynchronizationImg;
import com.ixtalor.countrypd.utils.CommonDoBack;
import com.ixtalor.countrypd.utils.Constants;
import com.ixtalor.countrypd.utils.DoHttpRequest;
import com.ixtalor.countrypd.utils.DoHttpRequest.CallbackListener;
import com.ixtalor.countrypd.utils.DownLoadingUrl;
import com.ixtalor.countrypd.utils.GetAddress;
import com.ixtalor.countrypd.utils.GetPushService;
import com.ixtalor.countrypd.utils.NetStateRecevier;
import com.ixtalor.countrypd.utils.ParseXMLTools;
import com.ixtalor.countrypd.utils.ThreadPoolUtils;
import com.ixtalor.countrypd.utils.VerticalViewPager;
import com.ixtalor.countrypd.utils.WTextView;

import io.vov.vitamio.LibsChecker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

@SuppressLint("NewApi")
@TargetApi(9)
public class MainActivity extends Activity implements OnClickListener {

	/**
	 * Log tag passed to CommonDoBack.print by this class and its callbacks.
	 */
	private static String Tag = "MainHomeActivity";
	/**
	 * Set at the end of onCreate and cleared in onDestroy, so it is non-null only while this home
	 * screen is alive.
	 */
	public static MainActivity sdjjMainInstance = null;

	private ImageView background_iv;
	private WTextView play_on;

	private ImageView mainToAudioPlayer;

	private Button main_home_dianbo, main_home_dongtai, main_home_zhubo,
			main_home_zhibo;

	private ImageView moreImageButton;

	private Intent jumpIntent;

	private int isPlaying = -1;
	private int nextplay = -1;

	private AbsoluteLayout main_bg;

	private Timer mTimer;

	public HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();

	// 做解析工作所需变量
	private MainObjBean mObje;
	// 广告列表
	private List<AdsBean> adsLists;
	// 安卓应用列表
	private List<InstallationBean> installationList;
	// 公告
	private AnnouncementBean newAnnounBean;
	// 栏目更新数目列表
	private List<UpdateCountBean> list;

	private DownloadManager downloadManager;
	/**
	 * Holds the DownloadManager enqueue id for the APK download; the same id is also stored in
	 * DownLoadingUrl.downloadingmap under key 0.
	 */
	private long id;// DownLoadingUrl

	// 自动登陆
	private List<Customer> customerList;
	// 直播接口
	private List<LiveVideoData> liveVideoList = new ArrayList<LiveVideoData>();

	private ViewPager advPager = null; // 广告栏主内容
	private List<View> pageViews; // 滚动内容
	private ImageView[] imageViews = null;// 广告栏小圆点
	private FrameLayout annouLayout;

	/**
	 * One [x, y] pair per carousel dot, from getPointerSize, indexed the same as adsLists.
	 */
	private ArrayList<ArrayList<Integer>> PointerLocation;
	/**
	 * Side length of each square indicator dot: 12 design px scaled by getScrWidthPx.
	 */
	private int lpoint_r;
	private int radius;
	private int Centre_point_x, Centre_point_y;
	private RelativeLayout.LayoutParams Main_param;
	/**
	 * Each of these lists is an [x, y] origin returned by GetAddress.getAdd in initParams;
	 * initLayout reads index 0 as x and index 1 as y.
	 */
	private ArrayList<Integer> text_Content;
	private ArrayList<Integer> lunbo_Content;
	private ArrayList<Integer> annou_Content;
	private ArrayList<Integer> moreImage_Content;
	private ArrayList<Integer> dianbo_Content;
	private ArrayList<Integer> dongtai_Content;
	private ArrayList<Integer> zhubo_Content;
	private ArrayList<Integer> zhibo_Content;
	private ArrayList<Integer> setting_Content;
	/**
	 * Basis for every getScrWidthPx scaling; it stays 0 until initParams runs.
	 */
	private int SCR_WIDTH;
	private int SCR_HEIGHT;
	private int play_on_width;
	private int play_on_height;

	/**
	 * Cleared while a finger is down or moving on the carousel, so the background loop stops
	 * posting pages. It is volatile because the carousel thread reads it.
	 */
	private volatile boolean isContinue = true;
	/**
	 * Set in onDestroy to end the carousel thread's while loop.
	 */
	private volatile boolean isAdvStop = false;

	/**
	 * Next page index for the carousel thread to post. onPageSelected overwrites it with the page
	 * the user lands on, so auto-advance resumes from there.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * Ever-growing counter for the announcement rotation; myTimerTask reduces it modulo the page
	 * count before posting.
	 */
	private AtomicInteger announWhat = new AtomicInteger(0);

	private VerticalViewPager viewPager = null; // 公告内容
	private myTimerTask timerTask;

	private String isOrder;

	/**
	 * Raised from 0 to 1 by NetworkRecever on the first broadcast that finds an available network;
	 * it never goes higher.
	 */
	private int nettime = 0;
	
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the shared ApplicationHelper before any layout work.
		ApplicationHelper.getApplicationHelper().addActivity(this);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_xiangcun);
		// The same Constants.version threshold of 10 also decides in onClick which live-player
		// activity opens.
		if (Constants.version > 10) {
			CommonDoBack.solveHighSDKNetworkWork();
		}
		// 接受传来的解析的数据
		isOrder = getIntent().getStringExtra("order");
		// mObje must be present: startAddAndroidWork and startDoAdsWork dereference it without a
		// null check.
		mObje = (MainObjBean) getIntent().getSerializableExtra("mObje");
		// initLayout must come first: initApplication places carousel dots using lpoint_r,
		// SCR_WIDTH and main_bg, which initLayout sets.
		initLayout();
		initApplication();
		startPushService();
		// Published only after initialisation, so outside code never sees a half-built home screen
		// through this field.
		sdjjMainInstance = this;
	}

	@Override
	protected void onStart() {
		// Refreshes the player button's listening state on every start; onResume repeats it.
		CommonDoBack.doAudioPlayerListen(mainToAudioPlayer);
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommonDoBack.doAudioPlayerListen(mainToAudioPlayer);
		try {
			// Running the daily gate again on resume means a day change while the app sat in the
			// background triggers a fresh count request; any failure is ignored.
			aboutUpadteCounts();
		} catch (Exception e) {

		}
	}
	
	@Override
	protected void onDestroy() {
		sdjjMainInstance = null;
		// Stops the carousel thread's loop before the activity goes away.
		isAdvStop = true;
		if (mTimer != null) {
			// Stops the 3-second announcement rotation; mTimer is null when no announcements
			// arrived.
			mTimer.cancel();
		}
		// Also stops any running audio service instance, the same as the exit dialog.
		exitApplication();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		default:
			break;
		}
	}

	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		// A fresh Intent per click; each case below sets its target class and starts it directly.
		jumpIntent = new Intent();
		// 跳转动画
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.zoom_in);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				MainActivity.this.startActivity(jumpIntent);
			}
		});
		// Routes by view id. The player button and the live button open ErrorActivity instead when
		// NetStateRecevier.netCanUse is false.
		switch (v.getId()) {
		case R.id.main_home_button_player:
			if (NetStateRecevier.netCanUse != true) {
				Intent intent = new Intent();
				intent.setClass(this, ErrorActivity.class);
				startActivity(intent);
			} else {
				CommonDoBack.JumpToAudioPlayer(this);
			}
			break;
		case R.id.main_home_dianbo:
			jumpIntent.setClass(this, ChoiceColumnActivity.class);
			startActivity(jumpIntent);
			break;
		case R.id.main_home_dongtai:
			jumpIntent.setClass(this, MicroprocessorActivity.class);
			startActivity(jumpIntent);
			break;
		case R.id.main_home_zhubo:
			jumpIntent.setClass(this, StarHostsActivity.class);
			startActivity(jumpIntent);
			break;
		case R.id.main_home_zhibo:
			if (NetStateRecevier.netCanUse != true) {
				jumpIntent.setClass(this, ErrorActivity.class);
			} else {
				// At version 10 or below the Vitamio-backed player is used, and only if
				// LibsChecker confirms the libraries; otherwise the break skips startActivity
				// entirely.
				if (Constants.version <= 10) {
					if (!LibsChecker.checkVitamioLibs(this)) {
						break;
					}
					jumpIntent.setClass(this,
							LiveAudioPlayerVitamioActivity.class);
				} else {
					jumpIntent.setClass(this, LiveAudioPlayerActivity.class);
				}
			}
			startActivity(jumpIntent);
			break;
		// The settings button's listener is attached in initParams rather than initLayout.
		case R.id.main_home_settings_button:
			jumpIntent.setClass(this, MoreHomeActivity.class);
			startActivity(jumpIntent);
			break;
		}
	}

	/**
	 * 返回键弹出退出对话框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back opens a three-way dialog. "Exit" stops audio and finishes, "Cancel" dismisses, and
		// the neutral button sends the user home while leaving this activity alive.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Dialog dialog = new AlertDialog.Builder(this)
					.setTitle("退出")
					.setMessage("您确定退出吗？")
					.setPositiveButton("退出",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									exitApplication();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setNeutralButton("后台",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									exitBy2Click();
								}
							}).create();
			dialog.show();
			break;

		}
		return false;
	}

    /**
     * Every widget gets AbsoluteLayout params: size in design px scaled by getScrWidthPx, origin
     * from the lists built in initParams.
     */
    private void initLayout() {

		main_bg = (AbsoluteLayout) findViewById(R.id.main_bgs);
		background_iv = (ImageView) findViewById(R.id.main_iv_bg);
		play_on = (WTextView) this.findViewById(R.id.main_text_paomadeng);
		RelativeLayout adll = (RelativeLayout) findViewById(R.id.adll);
		annouLayout = (FrameLayout) findViewById(R.id.main_home_announcement_layout);
		// 更多页面
		moreImageButton = (ImageView) findViewById(R.id.main_home_settings_button);
		mainToAudioPlayer = (ImageView) findViewById(R.id.main_home_button_player);

		main_home_dianbo = (Button) findViewById(R.id.main_home_dianbo);
		main_home_dongtai = (Button) findViewById(R.id.main_home_dongtai);
		main_home_zhubo = (Button) findViewById(R.id.main_home_zhubo);
		main_home_zhibo = (Button) findViewById(R.id.main_home_zhibo);

		// Must run before any getScrWidthPx call, because it sets SCR_WIDTH; before that every
		// scaled size would be 0.
		initParams();
		radius = getScrWidthPx(153);
		lpoint_r = getScrWidthPx(12);

		AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(
				getScrWidthPx(134), getScrWidthPx(40),
				text_Content.get(0), text_Content.get(1));
		// Keeps the background at a 480:770 aspect. For example, a 720-px-wide screen gives
		// 720/480*770 = 1155 px of height.
		AbsoluteLayout.LayoutParams lp2 = new AbsoluteLayout.LayoutParams(SCR_WIDTH,
				(int) ((SCR_WIDTH / (float) 480) * 770), 0, 0);
		AbsoluteLayout.LayoutParams lp3 = new AbsoluteLayout.LayoutParams(
				getScrWidthPx(366), getScrWidthPx(366),
				lunbo_Content.get(0), lunbo_Content.get(1));
		AbsoluteLayout.LayoutParams lp4 = new AbsoluteLayout.LayoutParams(
				getScrWidthPx(480), getScrWidthPx(75),
				annou_Content.get(0), annou_Content.get(1));
		AbsoluteLayout.LayoutParams lp5 = new AbsoluteLayout.LayoutParams(
				getScrWidthPx(45), getScrWidthPx(45),
				moreImage_Content.get(0), moreImage_Content.get(1));
		AbsoluteLayout.LayoutParams lp6 = new AbsoluteLayout.LayoutParams(
				getScrWidthPx(126), getScrWidthPx(126),
				dianbo_Content.get(0), dianbo_Content.get(1));
		AbsoluteLayout.LayoutParams lp7 = new AbsoluteLayout.LayoutParams(
				getScrWidthPx(106), getScrWidthPx(106),
				dongtai_Content.get(0), dongtai_Content.get(1));
		AbsoluteLayout.LayoutParams lp8 = new AbsoluteLayout.LayoutParams(
				getScrWidthPx(122), getScrWidthPx(122),
				zhubo_Content.get(0), zhubo_Content.get(1));
		AbsoluteLayout.LayoutParams lp9 = new AbsoluteLayout.LayoutParams(
				getScrWidthPx(98), getScrWidthPx(98),
				zhibo_Content.get(0), zhibo_Content.get(1));
		AbsoluteLayout.LayoutParams lp10 = new AbsoluteLayout.LayoutParams(
				getScrWidthPx(48), getScrWidthPx(48),
				setting_Content.get(0), setting_Content.get(1));

		background_iv.setLayoutParams(lp2);
		play_on.setLayoutParams(lp1);
		adll.setLayoutParams(lp3);
		// The settings icon and its label share lp10, so they overlap exactly; the player icon and
		// its label do the same with lp5.
		moreImageButton.setLayoutParams(lp10);
		findViewById(R.id.main_home_settings_text).setLayoutParams(lp10);
		annouLayout.setLayoutParams(lp4);
		mainToAudioPlayer.setLayoutParams(lp5);
		findViewById(R.id.main_home_button_player_text).setLayoutParams(lp5);
		main_home_dianbo.setLayoutParams(lp6);
		main_home_dongtai.setLayoutParams(lp7);
		main_home_zhubo.setLayoutParams(lp8);
		main_home_zhibo.setLayoutParams(lp9);

		// 点播
		main_home_dianbo.setOnClickListener(this);
		// 动态
		main_home_dongtai.setOnClickListener(this);
		// 主播
		main_home_zhubo.setOnClickListener(this);
		// 直播
		main_home_zhibo.setOnClickListener(this);
		// 播放器
		mainToAudioPlayer.setOnClickListener(this);

	}

	private void initParams() {
		// Writes the display size into ApplicationHelper, then reads it back, so other screens can
		// use the same values.
		ApplicationHelper.getApplicationHelper().setScreenWidth(getWindowManager().getDefaultDisplay().getWidth());
		ApplicationHelper.getApplicationHelper().setScreenHeight(getWindowManager().getDefaultDisplay().getHeight());
		SCR_WIDTH = ApplicationHelper.getApplicationHelper().getScreenWidth();
		SCR_HEIGHT = ApplicationHelper.getApplicationHelper().getScreenHeight();
		// Each getAdd call turns a pair of fractions into an [x, y] list; initLayout and
		// delayHandler only read elements 0 and 1.
		text_Content = GetAddress.getAdd(0.24583334f, 0.787013f);
		lunbo_Content = GetAddress.getAdd(0.029166667f, 0.24415584f);
		annou_Content = GetAddress.getAdd(0.0020833334f, 0.90909094f);
		moreImage_Content = GetAddress.getAdd(0.76666665f, 0.031168832f);
		dianbo_Content = GetAddress.getAdd(0.70770836f, 0.17727272f);
		dongtai_Content = GetAddress.getAdd(0.75291663f, 0.545974f);
		zhubo_Content = GetAddress.getAdd(0.5647917f, 0.69363636f);
		zhibo_Content = GetAddress.getAdd(0.04104167f, 0.7498702f);
		setting_Content = GetAddress.getAdd(0.875f, 0.031168832f);

		// Safe here because initLayout has already looked up moreImageButton before calling
		// initParams.
		moreImageButton.setOnClickListener(this);
	}

	private int getScrWidthPx(int px) {
		// Scales a length from the 480-wide design to this screen, truncating toward zero. For
		// example, 153 px on a 720-wide screen gives 153*720/480 = 229.5, so 229.
		return (int) (px * SCR_WIDTH / (float) 480);
	}

	/**
	 * 获取启动功能所需接口数据
	 */
	private void initApplication() {
		// Runs the splash-sync and update check first; the update dialog may then open over the
		// home screen.
		startAddAndroidWork();
		// 如果时自动登陆，启动自动登陆
		Intent intent = getIntent();
		// The launching Intent must carry an "autologin" extra; only the exact string "true"
		// triggers the bind-info query.
		if (intent.getStringExtra("autologin").equals("true")) {
			mainGetCustomerQueryBindInfor();
		}
		//支持推送点击启动跳转处理
		if(intent.getStringExtra("pushInfor")!=null&&intent.getStringExtra("pushInfor").length()>0){
			dealPushJump(intent.getStringExtra("pushInfor"));
		}
		// 启动轮播图工作
		startDoAdsWork();
		// 启动未读列表提示栏
		aboutUpadteCounts();
		// 接受公告
		startDoAnnounWork();
		// 获得直播列表
		getLiveList();
		// 获取新浪微博的表情列表
		CommonDoBack.getSinaFace();

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	
	/**
	 * 处理未读栏目的更新
	 */
	public void aboutUpadteCounts() {
		// Uses the stored "date" key as a once-per-day gate. When today's key from getTime differs
		// from the stored one, it wipes the file and requests fresh counts. Any exception also
		// stamps today and requests.
		SharedPreferences updatecount = this.getSharedPreferences("update_info",
				MODE_PRIVATE);
		try {
			String date = updatecount.getString("date", "");
			if (!date.equals(getTime())) {
				// Clearing first drops yesterday's per-column counts, so only the new response's
				// values remain; the date is then written back in its own commit.
				updatecount.edit().clear().commit();
				updatecount.edit().putString("date", getTime()).commit();
				startRequestUpdateCount();
			}
		} catch (Exception e) {
			updatecount.edit().putString("date", getTime()).commit();
			startRequestUpdateCount();
		}
	}

	private void startDoAdsWork() {
		// With no ads, or a null first ad, the no-ads placeholder image stays visible and no
		// carousel or thread starts.
		if (mObje.getAdsLists().size() == 0 || mObje.getAdsLists().get(0) == null) {
			return;
		}
		advPager = (ViewPager) findViewById(R.id.adv_pager);
		ImageView noAdsView = (ImageView) findViewById(R.id.no_ads_image_view);
		noAdsView.setVisibility(View.GONE);
		advPager.setVisibility(View.VISIBLE);
		List<View> advPics = new ArrayList<View>();
		adsLists = mObje.getAdsLists();
		for (int i = 0; i < adsLists.size(); ++i) {
			ImageView tempView = new ImageView(MainActivity.this);
			tempView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
			tempView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Each page captures its own index, so a tap opens that ad's target.
			tempView.setOnClickListener(new AdsJumpTo(i));
			advPics.add(tempView);
			ApplicationHelper.imageLoader.displayImage("http://img.example/"+adsLists.get(i).getAdveUrl(), tempView, Constants.DiOptionsTypeOne, Constants.animateFirstListener);
		}
		// 添加广告轮播点
		imageViews = new ImageView[advPics.size()];
		// Dot positions come back in design px already scaled; the list has one entry per ad.
		PointerLocation = getPointerSize(advPics.size());
		for (int i = 0; i < adsLists.size(); i++) {
			ImageView pointView = new ImageView(MainActivity.this);
			imageViews[i] = pointView;
			if (i == 0) {
				// 默认选中第一张图片
				pointView.setBackgroundResource(R.drawable.feature_point_cur);
			} else {
				pointView.setBackgroundResource(R.drawable.feature_point);
			}
			AbsoluteLayout.LayoutParams lp  = new AbsoluteLayout.LayoutParams(
					lpoint_r,
					lpoint_r,
					PointerLocation.get(i).get(0),
					PointerLocation.get(i).get(1));
			pointView.setLayoutParams(lp);
			main_bg.addView(pointView);
		}
		advPager.setAdapter(new AdvAdapter(advPics));
		advPager.setOnPageChangeListener(new GuidePageChangeListener());
		// Returning false lets the pager still handle the swipe; the listener only pauses
		// auto-advance while the finger is down or moving.
		advPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				default:
					isContinue = true;
					break;
				}
				return false;
			}
		});
		// A single ad gets a listener that consumes every touch, so it cannot be swiped, and the
		// return skips starting the advance thread.
		if (imageViews.length == 1) {
			advPager.setCurrentItem(0);
			advPager.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			return;
		} else {
			// Starts at a multiple of the ad count, so position % length lands on dot 0. For 3
			// ads, page 300 maps to dot 300 % 3 = 0. onPageSelected, registered above, copies the
			// page into what.
			advPager.setCurrentItem(adsLists.size() * 100);
		}
		// The pager may only change on the UI thread, so this loop posts the current index to
		// viewHandler, then increments it and sleeps 2 s in whatOption. It exits once isAdvStop is
		// set.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (!isAdvStop) {
					if (isContinue) {
						viewHandler.sendEmptyMessage(what.get());
						whatOption();
					}
				}
			}
		}).start();
	}

	/**
	 * 计算轮播指示点在弧线上的位置
	 */
	private ArrayList<ArrayList<Integer>> getPointerSize(int size) {
		// Places dots every 10° on an arc of radius 170 design px around (191, 367), symmetric
		// about straight down. Each offset is cast to int before scaling.
		int point_x;
		int point_y;
		ArrayList<ArrayList<Integer>> location = new ArrayList<ArrayList<Integer>>();

		// Odd count: the middle dot sits straight below at (191, 367+170 = 537). For size 3, the
		// left dot is at 10°: sin gives 29 and cos gives 167, so (162, 534), then the middle (191,
		// 537), then the right (220, 534).
		if (size % 2 > 0) {
			int leftsize = size / 2;
			for (int i = 0; i < size; i++) {
				if (i < size / 2) {
					double x = Math.sin(Math.toRadians(leftsize * 10));
					double y = Math.cos(Math.toRadians(leftsize * 10));
					point_x = getScrWidthPx(191 - (int) (x * 170.0));
					point_y = getScrWidthPx(367 + (int) (y * 170.0));
					leftsize--;
				} else if (i == size / 2) {
					// 奇数个时中间的点位于正下方
					point_x = getScrWidthPx(191);
					point_y = getScrWidthPx(537);
				} else {
					leftsize++;
					double x = Math.sin(Math.toRadians(leftsize * 10));
					double y = Math.cos(Math.toRadians(leftsize * 10));
					point_x = getScrWidthPx(191 + (int) (x * 170.0));
					point_y = getScrWidthPx(367 + (int) (y * 170.0));

				}
				ArrayList<Integer> locations = new ArrayList<Integer>();
				locations.add(point_x);
				locations.add(point_y);
				location.add(locations);
			}
		} else {
			// Even count: no dot is centred, so the angles are offset by 5°. For size 2 the dots
			// sit at ±5°: sin gives 14 and cos gives 169, so (177, 536) and (205, 536).
			int leftsize = size / 2;
			for (int i = 0; i < size; i++) {
				if (i < size / 2) {
					double x = Math.sin(Math.toRadians(leftsize * 10 - 5));
					double y = Math.cos(Math.toRadians(leftsize * 10 - 5));
					point_x = getScrWidthPx(191 - (int) (x * 170.0));
					point_y = getScrWidthPx(367 + (int) (y * 170.0));
					leftsize--;
				} else {
					leftsize++;
					double x = Math.sin(Math.toRadians(leftsize * 10 - 5));
					double y = Math.cos(Math.toRadians(leftsize * 10 - 5));
					point_x = getScrWidthPx(191 + (int) (x * 170.0));
					point_y = getScrWidthPx(367 + (int) (y * 170.0));
				}
				ArrayList<Integer> locations = new ArrayList<Integer>();
				locations.add(point_x);
				locations.add(point_y);
				location.add(locations);
			}
		}
		return location;
	}

	/**
	 * 请求各栏目的更新数目
	 */
	private void startRequestUpdateCount() {
		// Asks the server for per-column update counts; RequestUpdateCountCallBackListener stores
		// the reply.
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Column"));
		postData.add(new BasicNameValuePair("method", "updateCounts"));
		postData.add(new BasicNameValuePair("channelName", "sdxcgb"));
		DoHttpRequest doAdsRequest = new DoHttpRequest(1,
				"http://api.example/ajax/DealRequest.do", postData,
				new RequestUpdateCountCallBackListener());
		ThreadPoolUtils.execute(doAdsRequest);
	}

	/**
	 * 给单视图建立监听跳转
	 */
	class AdsJumpTo implements OnClickListener {
		private int i;

		public AdsJumpTo(int i) {
			this.i = i;
		}

		@Override
		public void onClick(View view) {
			AdsBean adsBean = adsLists.get(i);
			if (adsBean.getTargetUrl() != null) {
				String jumpUrl = adsBean.getTargetUrl();
				// Links starting with "http" open in an external viewer. Links with the app's own
				// prefix first record the click through innerAdsAddClick and are then routed
				// in-app. Any other target is ignored.
				if (jumpUrl.startsWith("http")) {
					Uri content_url = Uri.parse(jumpUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
					startActivity(intent);
				} else if (jumpUrl.startsWith("sdxcgb")) {
					CommonDoBack.innerAdsAddClick(adsBean.getPositions(),adsBean.getAdvertisementId());
					switch (checkJumpType(jumpUrl)) {
					case 0:
						break;
					case 1:
						// "END" is appended so the lazy regex in getJumpIDByURL has a terminator
						// even when the ID ends the string. For example, "...AnnID=42" becomes
						// "...AnnID=42END", which yields "42".
						String jumpID_url = getJumpIDByURL("AnnID", jumpUrl + "END");
						if (jumpID_url != null) {
							Intent intent = new Intent(MainActivity.this,CommonWebViewActivity.class);
							intent.putExtra("fromPage", "Announcement");
							intent.putExtra("annouonID", jumpID_url);
							startActivity(intent);
						}
						break;
					case 2:
						String jumpID_host = getJumpIDByURL("HostID", jumpUrl + "END");
						if (jumpID_host != null) {
							Intent intent = new Intent(MainActivity.this,StarHostDetailActivity.class);
							intent.putExtra("PresenterID", jumpID_host);
							startActivity(intent);
						}
						break;
					case 3:
						String jumpID_Column = getJumpIDByURL("ColumnID",jumpUrl + "END");
						if (jumpID_Column != null) {
							Intent intent = new Intent(MainActivity.this,ColumnIDActivity.class);
							intent.putExtra("columnID", jumpID_Column);
							startActivity(intent);
						}
						break;
					case 4:
						String jumpID_Weibo = getJumpIDByURL("WeiboID", jumpUrl + "END");
						if (jumpID_Weibo != null) {
							Intent intent = new Intent(MainActivity.this,HostWeiboDetailActivity.class);
							intent.putExtra("weiboID", jumpID_Weibo);
							startActivity(intent);
						}
						break;
					case 5:
						String jumpID_Mine = getJumpIDByURL("userID", jumpUrl+ "END");
						if (jumpID_Mine != null) {
							Intent intent = new Intent(MainActivity.this,WeiboDetailActivity.class);
							intent.putExtra("WeiboID", jumpID_Mine);
							startActivity(intent);
						}
						break;
					case 6:
						String jumpID_Lucky = getJumpIDByURL("LottID",jumpUrl + "END");
						if (jumpID_Lucky != null) {
							Intent intent = new Intent(MainActivity.this,CommonWebViewActivity.class);
							intent.putExtra("fromPage", "LuckyListActivity");
							intent.putExtra("annouonID", jumpID_Lucky);
							startActivity(intent);
						}
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * 定义轮播图监听
	 */
	private final class GuidePageChangeListener implements
			OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Stores the raw page index so the carousel thread continues from where the user
			// swiped. The modulo then picks the dot: with 3 dots, page 301 highlights dot 1 and
			// resets the others.
			what.getAndSet(position);
			position = position % imageViews.length;
			int max = imageViews.length;
			for (int i = 0; i < max; i++) {
				imageViews[position].setBackgroundResource(R.drawable.feature_point_cur);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.feature_point);
				}
			}
		}
	}

	/*
	 * 轮播控制
	 */
	private void whatOption() {
		// Advances the index before sleeping, which paces the carousel at one page every 2000 ms.
		// An interrupt only ends the sleep early.
		what.incrementAndGet();
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}

	}

	// 建立消息处理器
	private final Handler viewHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			advPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}

	};

	// 公告滚动处理器
	private final Handler announHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}

	};

	// 延迟显示公告栏
	private final Handler delayHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Rect frame = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
				// The visible frame's top is taken as the status-bar height. For example, on a
				// 720x1280 screen with a 50-px bar, y = 1280 - 112 - 50 = 1118.
				int statusBarHeight = frame.top;
				AbsoluteLayout.LayoutParams lp4 = new AbsoluteLayout.LayoutParams(
						getScrWidthPx(480), getScrWidthPx(75),
						annou_Content.get(0),
						SCR_HEIGHT - getScrWidthPx(75) - statusBarHeight);
				annouLayout.setLayoutParams(lp4);
				annouLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}

	};

	public String getTime() {
		// Builds a same-day key in GMT+8. Time.month is zero-based, so the string only works as a
		// day identifier and is never read as a date.
		Time time = new Time("GMT+8");
		time.setToNow();
		int year = time.year;
		int month = time.month;
		int day = time.monthDay;
		String timeStr = year + "年" + month + "月" + day;
		return timeStr;
	}

	/**
	 * Badge helper. A count of 0 or less hides all three views and clears the text, but only when
	 * rl is non-null. A count of 1–99 shows the number. A count of 100 or more shows no text and
	 * swaps in the overflow image. Positive counts need all three views to be non-null.
	 */
	public void setNumbers(RelativeLayout rl, ImageView iv, TextView tv,
			int counts) {
		if (counts <= 0) {
			if (rl != null) {
				rl.setVisibility(View.INVISIBLE);
				tv.setVisibility(View.INVISIBLE);
				iv.setVisibility(View.INVISIBLE);
				tv.setText("");
			}
		} else {
			rl.setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			iv.setVisibility(View.VISIBLE);
			if (counts < 100) {
				tv.setText(counts + "");
			} else {
				tv.setText("");
				iv.setImageResource(R.drawable.sanjiaomuch);
			}
		}
	}

	/**
	 * Sums the parsed counts. A non-numeric entry ends the loop and returns the partial sum, so
	 * "3", "x", "5" gives 3. A null list also lands in the catch and gives 0.
	 */
	public int getAllCounts(List<UpdateCountBean> list) {
		int all = 0;
		try {
			for (UpdateCountBean map : list) {
				all += Integer.parseInt(map.getUpdateCounts());
			}
			return all;
		} catch (Exception e) {
		}
		return all;
	}

	/**
	 * 根据跳转地址判断跳转类型
	 */
	private int checkJumpType(String url) {
		// The first match wins, so the order matters. "WeiboList" must be tested before "Weibo",
		// because every WeiboList link also contains "Weibo". A link with no known keyword gives
		// 0, which routes nowhere.
		return url.contains("Announcement") ? 1
				: url.contains("Host") ? 2
				: url.contains("Column") ? 3
				: url.contains("WeiboList") ? 5
				: url.contains("Weibo") ? 4
				: url.contains("LotteryTicket") ? 6 : 0;
	}

	/**
	 * 从跳转地址中取出 type=...END 之间的ID
	 */
	private String getJumpIDByURL(String type, String url) {
		// The type is inserted into the pattern as is; callers only pass plain words. The lazy
		// group stops at the first "END" after "=", and the loop keeps the last match. The result
		// is null when nothing matches.
		Pattern pa = Pattern.compile(type + "=(.*?)END");
		Matcher ma = pa.matcher(url);
		String ID = null;
		while (ma.find()) {
			ID = ma.group(1);
		}
		return ID;
	}

	/**
	 * Fetches the current announcement list; AnnounCallBackListener builds the vertical pager from
	 * the reply.
	 */
	private void startDoAnnounWork() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls",
				"Announcement_queryNewAnnouncementList"));
		postData.add(new BasicNameValuePair("type", "announcement"));
		DoHttpRequest doAdsRequest = new DoHttpRequest(1,
				"http://api.example/ajax/DealRequest.do", postData,
				new AnnounCallBackListener());
		ThreadPoolUtils.execute(doAdsRequest);
	}

	/**
	 * 转到后台运行
	 */
	private void exitBy2Click() {
		// Sends the user to the home launcher. Unlike exitApplication, nothing is stopped or
		// finished, so this activity stays alive behind the launcher.
		Toast.makeText(this, "已转到后台运行", Toast.LENGTH_SHORT).show();
		Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
		mHomeIntent.addCategory(Intent.CATEGORY_HOME);
		mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivity(mHomeIntent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu item id 1 runs the same exit as the dialog; every item is reported as handled.
		switch (item.getItemId()) {
		case 1:
			exitApplication();
			break;
		default:
			break;
		}
		return true;
	}

	private void exitApplication() {
		// Invokes onDestroy on whichever static audio service instance is alive, then leaves.
		// Above SDK 7 it finishes; at 7 or below it uses restartPackage.
		if (LiveAudioPlayService.jjpdAudioServie != null) {
			LiveAudioPlayService.jjpdAudioServie.onDestroy();
		}
		if (AudioPlayVitamioService.jjpdAudioServie != null) {
			AudioPlayVitamioService.jjpdAudioServie.onDestroy();
		}
		if (Build.VERSION.SDK_INT > 7) {
			finish();
		} else {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(getPackageName());
		}
	}

	/**
	 * 自动登陆时查询微博绑定信息
	 */
	private void mainGetCustomerQueryBindInfor() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Weibo"));
		postData.add(new BasicNameValuePair("method", "queryBindInfor"));
		// Requires ApplicationHelper to already hold a customer with an ID, which the autologin
		// path is expected to provide.
		postData.add(new BasicNameValuePair("customerID", ApplicationHelper
				.getApplicationHelper().getCustomer().getCustomerID()));
		postData.add(new BasicNameValuePair("weiboType", "sina"));
		DoHttpRequest getLiveRequest = new DoHttpRequest(1,
				"http://api.example/ajax/DealRequest.do", postData,
				new MainDoneGetBindInforCallBackListener());
		ThreadPoolUtils.execute(getLiveRequest);
	}

	/**
	 * 处理启动图同步和应用升级
	 */
	private void startAddAndroidWork() {
		// Only the first installation entry is used; the list must have at least one element, or
		// get(0) throws.
		if (mObje.getInstallationList().get(0) != null) {
			installationList = mObje.getInstallationList();
			InstallationBean returnmap = installationList.get(0);
			String advertisementId;
			if (returnmap.getAdvertisementID() == null) {
				advertisementId = "";
			} else {
				advertisementId = returnmap.getAdvertisementID();
			}
			// Null ad IDs and URLs become empty strings before CheckSynchronizationImg receives
			// them.
			String s = returnmap.getAdvertisementUrl() == null ? ""
					: returnmap.getAdvertisementUrl();
			CheckSynchronizationImg asynCheckImg = new CheckSynchronizationImg();
			asynCheckImg.execute(new String[] { advertisementId, s });
			// Prompts only when an app name is present and the version string differs from
			// "android-v1.1". For example, verCode "1.2" prompts, "1.1" does not, and a null
			// verCode gives "android-vnull", which prompts.
			if (returnmap.getAppName() != null
					&& !returnmap.getAppName().equals("")
					&& !("android-v" + returnmap.getVerCode())
							.equals("android-v1.1")) {
				updateApp(returnmap);
			}
		}
	}

	/**
	 * "Later" dismisses the dialog; the neutral button passes the entry's app URL to startLoadAPK.
	 */
	public void updateApp(final InstallationBean returnmap) {
		Dialog dialog = new AlertDialog.Builder(this)
				.setIcon(null)
				.setTitle(returnmap.getAppName())
				.setMessage(returnmap.getAppDescription())
				.setNegativeButton("下次再说",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setNeutralButton("立即升级",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startLoadAPK(returnmap.getAppUrl());
							}
						}).create();
		dialog.show();
	}

	@SuppressLint("NewApi")
	@TargetApi(9)
	private void startLoadAPK(String loadUrl) {
		// Key 0 in the shared downloadingmap marks an APK download already queued; while it is
		// present, further taps do nothing.
		int caseid = 0;
		if (!DownLoadingUrl.downloadingmap.containsKey(caseid)) {
			if (loadUrl != null && loadUrl.length() != 0) {
				if (getSDPath() == null) {
					Toast.makeText(this, "未找到SD卡，无法下载该文件！",
							Toast.LENGTH_LONG).show();
				} else {
					downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
					Uri uri = Uri.parse(loadUrl);
					DownloadManager.Request request = new DownloadManager.Request(uri);
					// The current time in milliseconds goes into the file name, so repeated
					// downloads in the public Downloads folder never collide.
					request.setDestinationInExternalPublicDir(
							Environment.DIRECTORY_DOWNLOADS, "sdxcgbmobile"
									+ new Date().getTime() + ".apk");
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
							| DownloadManager.Request.NETWORK_WIFI);
					request.setShowRunningNotification(true);
					request.setVisibleInDownloadsUi(true);
					// enqueue returns at once with the download id; DownloadManager then runs the
					// transfer in the background over mobile or Wi-Fi, with a notification.
					id = downloadManager.enqueue(request);
					DownLoadingUrl.downloadingmap.put(caseid, id);
					Toast.makeText(this, "正在下载中，请稍后！", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(this, "该应用暂时无法下载!", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Returns the external storage path, or null when storage is not mounted; startLoadAPK treats
	 * null as "no SD card".
	 */
	public String getSDPath() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		return sdCardExist ? Environment.getExternalStorageDirectory()
				.toString() : null;
	}

	/**
	 * Requests the current broadcast list; LiveVideoListCallBackListener puts the first entry into
	 * the marquee.
	 */
	private void getLiveList() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Broadcast_nowList02"));
		postData.add(new BasicNameValuePair("channelName", "sdxcgb"));
		DoHttpRequest lvRequest = new DoHttpRequest(1,
				"http://api.example/ajax/DealRequest.do", postData,
				new LiveVideoListCallBackListener());
		ThreadPoolUtils.execute(lvRequest);
	}

	/**
	 * 启动推送抓取服务
	 */
	private void startPushService() {
		// Starts GetPushService only when its static instance is null, which relies on the service
		// setting that field itself. Either way the state is logged.
		if (GetPushService.getPushServiceInstance == null) {
			CommonDoBack.print(CommonDoBack.LOG_TYPE_INFOR, Tag, "推送抓取服务 - 不存在");
			Intent pushIntent = new Intent(this, GetPushService.class);
			startService(pushIntent);
		} else {
			CommonDoBack.print(CommonDoBack.LOG_TYPE_INFOR, Tag, "推送抓取服务 - 已存在");
		}
	}

	/**
	 * 推送信息的跳转处理
	 */
	public void dealPushJump(String pushInfor) {
		// Same routing as AdsJumpTo, except that no ad click is recorded; type 0 falls through to
		// default and does nothing.
		if (pushInfor != null) {
			if (pushInfor.startsWith("http")) {
				Uri content_url = Uri.parse(pushInfor);
				Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
				startActivity(intent);
			} else if (pushInfor.startsWith("sdxcgb")) {
				switch (checkJumpType(pushInfor)) {
				case 1:
					String jumpID_url = getJumpIDByURL("AnnID", pushInfor + "END");
					if (jumpID_url != null) {
						Intent intent = new Intent(this,CommonWebViewActivity.class);
						intent.putExtra("fromPage", "Announcement");
						intent.putExtra("annouonID", jumpID_url);
						startActivity(intent);
					}
					break;
				case 2:
					String jumpID_host = getJumpIDByURL("HostID", pushInfor + "END");
					if (jumpID_host != null) {
						Intent intent = new Intent(this,StarHostDetailActivity.class);
						intent.putExtra("PresenterID", jumpID_host);
						startActivity(intent);
					}
					break;
				case 3:
					String jumpID_Column = getJumpIDByURL("ColumnID", pushInfor + "END");
					if (jumpID_Column != null) {
						Intent intent = new Intent(this,ColumnIDActivity.class);
						intent.putExtra("columnID", jumpID_Column);
						startActivity(intent);
					}
					break;
				case 4:
					String jumpID_Weibo = getJumpIDByURL("WeiboID", pushInfor + "END");
					if (jumpID_Weibo != null) {
						Intent intent = new Intent(this,HostWeiboDetailActivity.class);
						intent.putExtra("weiboID", jumpID_Weibo);
						startActivity(intent);
					}
					break;
				case 5:
					String jumpID_Mine = getJumpIDByURL("userID", pushInfor + "END");
					if (jumpID_Mine != null) {
						Intent intent = new Intent(this,WeiboDetailActivity.class);
						intent.putExtra("WeiboID", jumpID_Mine);
						startActivity(intent);
					}
					break;
				case 6:
					String jumpID_Lucky = getJumpIDByURL("LottID", pushInfor + "END");
					if (jumpID_Lucky != null) {
						Intent intent = new Intent(this,CommonWebViewActivity.class);
						intent.putExtra("fromPage", "LuckyListActivity");
						intent.putExtra("annouonID", jumpID_Lucky);
						startActivity(intent);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 判断应用是否在前台运行
	 */
	public boolean isAppOnForeground() {
		// Returns true only when a running process named after this package has
		// IMPORTANCE_FOREGROUND; a null process list gives false.
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 公告数据回调
	 */
	class AnnounCallBackListener implements CallbackListener {

		@Override
		public void callBack(String result) {
			// The string "fail" is DoHttpRequest's failure result; anything else is treated as
			// XML.
			if (!result.equals("fail")) {
				CommonDoBack.print(CommonDoBack.LOG_TYPE_INFOR, Tag, result);
				try {
					// If the "code" or "platformRecordId" key is missing, toString throws, which
					// the catch below logs. The record id is stored before the code is checked.
					String resultCode = ParseXMLTools.getResultCode(result).get("code").toString();
					String platformRecordId = ParseXMLTools.getResultCode(result).get("platformRecordId").toString();
					ApplicationHelper.getApplicationHelper().setPlatformRecordId(platformRecordId);
					// 100 is the success code throughout this file; any other code leaves the
					// announcement bar hidden.
					if (resultCode != null && Integer.parseInt(resultCode) == 100) {
						List<AnnouncementBean> announsList = ParseXMLTools.getAnnounLists(result);
						if (announsList.size() > 0) {
							Timer timer = new Timer();
							// Shows and positions the bar about 2 s later through DelayTask and
							// delayHandler.
							timer.schedule(new DelayTask(), 2000);
							pageViews = new ArrayList<View>();
							LayoutInflater inflater = getLayoutInflater();
							viewPager = (VerticalViewPager) findViewById(R.id.annnoun_viewpager);
							for (int i = 0; i < announsList.size(); i++) {
								View announTemp = inflater.inflate(R.layout.annnouncement_layout, null);
								newAnnounBean = announsList.get(i);
								// A final copy per page, so each page's listener opens its own
								// announcement.
								final String jumpAnnouncementID = newAnnounBean.getAnnouncementID();
								TextView announText = (TextView) announTemp.findViewById(R.id.main_home_announcement_text);
								announText.setText(newAnnounBean.getTitle());
								ImageView closeAnnoun = (ImageView) announTemp.findViewById(R.id.main_home_announcement_right);
								announText.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View view) {
										// With no ID, tapping the text closes the bar instead of
										// navigating.
										if (jumpAnnouncementID != null) {
											if (NetStateRecevier.netCanUse != true) {
												Toast.makeText(MainActivity.this, "网络连接不通~", 3000).show();
											} else {
												Intent intent = new Intent(MainActivity.this, CommonWebViewActivity.class);
												intent.putExtra("fromPage", "Announcement");
												intent.putExtra("annouonID", jumpAnnouncementID);
												startActivity(intent);
											}
										} else {
											annouLayout.setVisibility(View.GONE);
										}
									}
								});
								closeAnnoun.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View view) {
										annouLayout.setVisibility(View.GONE);
									}
								});
								pageViews.add(announTemp);
							}
							VerticalAdapter announAdapter = new VerticalAdapter(pageViews);
							viewPager.setAdapter(announAdapter);
							viewPager.setCurrentItem(announWhat.get());
							// Rotates the pages every 3 s starting at once; onDestroy cancels this
							// timer.
							mTimer = new Timer();
							timerTask = new myTimerTask();
							mTimer.schedule(timerTask, 0, 3000);
							return;
						}
					}
				} catch (Exception e) {
					CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag, "解析公告XML异常" + e.getMessage());
				}
			}
		}
	}

	/**
	 * Runs on the Timer's thread, so it only posts what = 1 to delayHandler, which updates the
	 * layout on the UI thread.
	 */
	class DelayTask extends TimerTask {

		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			delayHandler.sendMessage(message);
		}
	}

	/**
	 * 直播列表回调
	 */
	class LiveVideoListCallBackListener implements CallbackListener {

		@SuppressWarnings("unchecked")
		@Override
		public void callBack(String result) {
			// TNTResolveXML fills xmlHeaderBean's code and returns the typed rows. The static
			// resultSet value "no_code" triggers the timeout toast.
			liveVideoList = new ArrayList<LiveVideoData>();
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			liveVideoList = (List<LiveVideoData>) ParseXMLTools.TNTResolveXML(xmlHeaderBean, LiveVideoData.class, result);
			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(MainActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			if (liveVideoList != null && liveVideoList.size() > 0 && liveVideoList.get(0) != null) {
				String resultCode = xmlHeaderBean.getCode();
				if (resultCode != null) {
					try {
						// A non-100 code, or a non-numeric one (logged), returns without touching
						// the marquee; failures in setText are ignored.
						if (Integer.parseInt(resultCode) != 100) {
							return;
						}
					} catch (Exception e) {
						CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag, "解析登陆XML异常" + e.getMessage());
						return;
					}
					try {
						play_on.setText(liveVideoList.get(0).getPlayTime() + " "
								+ liveVideoList.get(0).getBroadcastName());
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * 微博绑定信息回调
	 */
	class MainDoneGetBindInforCallBackListener implements CallbackListener {

		@SuppressWarnings("unchecked")
		@Override
		public void callBack(String result) {
			// Copies the bind fields into the shared customer only when all three are non-null, so
			// a partial reply never overwrites existing values.
			customerList = new ArrayList<Customer>();
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			customerList = (List<Customer>) ParseXMLTools.TNTResolveXML(xmlHeaderBean, Customer.class, result);
			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(MainActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			if (customerList != null && customerList.size() > 0) {
				String resultCode = xmlHeaderBean.getCode();
				if (resultCode != null && Integer.parseInt(resultCode) == 100) {
					Customer customer = customerList.get(0);
					if (customer.getWeiboShareId() != null && customer.getAccessToken() != null
							&& customer.getUid() != null) {
						ApplicationHelper.getApplicationHelper().getCustomer().setWeiboShareId(customer.getWeiboShareId());
						ApplicationHelper.getApplicationHelper().getCustomer().setAccessToken(customer.getAccessToken());
						ApplicationHelper.getApplicationHelper().getCustomer().setUid(customer.getUid());
					}
				}
			}
		}
	}

	/**
	 * 网络状态监听
	 */
	public class NetworkRecever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Counts only the first CONNECTIVITY_ACTION broadcast that finds an available active
			// network; once nettime is 1 the condition no longer holds.
			if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)
					&& getActiveNetwork(MainActivity.this) != null
					&& getActiveNetwork(MainActivity.this).isAvailable()
					&& nettime == 0) {
				nettime = nettime + 1;
			}
		}

		/**
		 * Returns null when the context or the ConnectivityManager is null, or when there is no
		 * active network.
		 */
		public NetworkInfo getActiveNetwork(Context context) {
			NetworkInfo info = null;
			if (context != null) {
				ConnectivityManager mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (mConnMgr != null) {
					info = mConnMgr.getActiveNetworkInfo();
				}
			}
			return info;
		}
	}

	/**
	 * 描述：更新数据
	 */
	private class RequestUpdateCountCallBackListener implements CallbackListener {

		@SuppressWarnings("unchecked")
		@Override
		public void callBack(String result) {
			// On code 100 it stores "lanmunumber" (row count), "allcount" (the getAllCounts sum)
			// and one string entry per column ID. For example, columns with "3" and "5" give 2 and
			// 8. aboutUpadteCounts clears these when the day key changes.
			list = new LinkedList<UpdateCountBean>();
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			list = (List<UpdateCountBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean, UpdateCountBean.class, result);
			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(MainActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			if (list != null && list.size() > 0 && list.get(0) != null) {
				String resultCode = xmlHeaderBean.getCode();
				if (resultCode != null) {
					try {
						if (Integer.parseInt(resultCode) == 100) {
							SharedPreferences updatecount = getSharedPreferences("update_info", MODE_PRIVATE);
							updatecount.edit().putInt("lanmunumber", list.size()).commit();
							updatecount.edit().putInt("allcount", getAllCounts(list)).commit();
							for (UpdateCountBean map : list) {
								updatecount.edit().putString(map.getColumnID(), map.getUpdateCounts()).commit();
							}
							return;
						}
					} catch (Exception e) {
						CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag, "RequestUpdateCount解析XML异常" + e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * 公告轮播任务
	 */
	class myTimerTask extends TimerTask {

		@Override
		public void run() {
			// Posts the index modulo the page count, then advances it, so 3 pages cycle 0, 1, 2,
			// 0. pageViews is never empty here, because this task is only scheduled after a
			// non-empty list.
			announHandler.sendEmptyMessage(announWhat.get() % pageViews.size());
			announWhat.incrementAndGet();
		}
	}
}
