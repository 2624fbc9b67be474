/*
 * Shows one presenter's detail screen. The header holds a photo, name, follower count and follow
 * button, and a three-page pager holds a paged Weibo post feed, a horizontal photo strip and an
 * introduction text. onCreate reads the presenter ID, findInit wires the views and shows a
 * progress dialog, and doHostget posts a detail request on the thread pool. Its callback fills the
 * header and column buttons, then either starts the feed request or drops the feed page when the
 * follower count is zero. WEIBO_EXIST, FIRST_LOAD, currIndex and PAGE are shared by the callbacks,
 * the page listener and the click handler to keep tab highlights, page indexes and the one-time
 * photo load in step.
 */
package com.ixtalor.countrypd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.countrypd.adapter.MyPagerAdapter;
import com.ixtalor.countrypd.pojo.ErrorCodeBean;
import com.ixtalor.countrypd.pojo.HostDetailBean;
import com.ixtalor.countrypd.pojo.HostWeiboAccountBean;
import com.ixtalor.countrypd.pojo.SinaGuanzhu;
import com.ixtalor.countrypd.pojo.XMLHeaderBean;
import com.ixtalor.countrypd.pull.PullDownView;
import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.CommonDoBack;
import com.ixtalor.countrypd.utils.Constants;
import com.ixtalor.countrypd.utils.DoHttpRequest;
import com.ixtalor.countrypd.utils.JsonUtil;
import com.ixtalor.countrypd.utils.NetStateRecevier;
import com.ixtalor.countrypd.utils.ParseXMLTools;
import com.ixtalor.countrypd.utils.SynDoHttpRequest;
import com.ixtalor.countrypd.utils.ThreadPoolUtils;
import com.ixtalor.countrypd.weibo.BindSinaWeiboActivity;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboParameters;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class StarHostDetailActivity extends Activity implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener, View.OnClickListener {
	ImageView mainToAudioPlayer;
	/**
	 * Next feed page number to request. It is static, so every instance of this activity shares
	 * it; findInit resets it to 1 and WeiboListPostData increments it after each use.
	 */
	private static int PAGE;
	private PullDownView mPullDownView;
	private ListView mListView;
	private ProgressDialog progressDialog;
	/**
	 * Entries parsed from the detail response; only the first one is used, and only when the
	 * header code is 100.
	 */
	private List<HostDetailBean> hdtList;
	private HostDetailBean hostDetailObj;
	private StarHostDetailAdapter adapter;
	private ImageButton StarHostDetail_back;
	private String PresenterID;
	/**
	 * Column IDs in the same order as the column buttons, so the click on column button i reads
	 * index i.
	 */
	private List<String> columnIDs;
	/**
	 * Image paths for the photo strip, taken from the detail response and prefixed with the image
	 * host in LOAD_PHOTO.
	 */
	private List<String> imageviews;
	private TextView title;
	private String titleName;
	private String jieshao;
	private TextView presenter_jieshao_lay3;
	private HorizontalScrollView zhubofengcaiHV;
	private LinearLayout zhubofengcaily;
	private ImageView presenter_photo;
	private TextView presenter_column;
	private TextView presenter_fensi;
	private TextView presenter_fensishu;
	private ImageButton guanzhu;
	private TextView guanzhuText;
	private Button presenter_weidongtai_btn;
	private Button presenter_zhubofengcai_btn;
	private Button presenter_zhubojieshao_btn;
	private ImageView presenter_weidongtai_iv;
	private ImageView presenter_zhubofengcai_iv;
	private ImageView presenter_zhubojieshao_iv;
    /**
     * True until LOAD_PHOTO has run once; every caller checks and clears it first, so the photo
     * strip is never filled twice.
     */
    private boolean FIRST_LOAD;
    /**
     * Whether the feed page is still the first pager page; when false the pager holds only two
     * pages and every tab-to-index mapping shifts down by one.
     */
    private boolean WEIBO_EXIST;
    private String WEIDONGTAI_YES_OR_NO;
    private ViewPager mPager;
    private Button column_btn1;
    private Button column_btn2;
    private Button column_btn3;
    private ImageView column_img1;
    private ImageView column_img2;
    private ImageView column_img3;
    /**
     * Column buttons; views and ImgViews are parallel, so index i pairs a button with its
     * indicator image.
     */
    private List<View> views;
	private List<View> ImgViews;
	/**
	 * Pager pages in display order: feed, photo strip, introduction. Removing index 0 drops the
	 * feed page.
	 */
	private List<View> listViews;
	private String column;
	private static String Tag = "Recommend_Activity";
	private SinaGuanzhu Sinaguanzhu;
	private String weiboAccount;
	/**
	 * All feed posts loaded so far; the list adapter reads this list, and each feed response
	 * appends to it.
	 */
	private List<HostWeiboAccountBean> list_obj;
	/**
	 * Posts from the most recent feed response only.
	 */
	private List<HostWeiboAccountBean> list;
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	/**
	 * Which load the feed callback is answering: 0 for the first load from the detail callback, 2
	 * for a fetch-more from onMore.
	 */
	private static int CHOICE_DATA;
	/**
	 * Follower count, later reduced in place when it is shown in units of 10000.
	 */
	private Integer fensi;
	/**
	 * Current follow state of the signed-in user toward this presenter; it decides whether the
	 * follow button sends a create or a destroy call.
	 */
	private boolean Followed;
	private String FollowURL;
	/**
	 * Weibo account of the presenter, used as the target of the follow calls.
	 */
	private String UID;
	private ErrorCodeBean error;
	/**
	 * Page index selected before the current change; onPageSelected reads it to know which tab to
	 * dim, then overwrites it.
	 */
	private int currIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The presenter ID has to be read before doHostget, because HostDetailPostData puts it in
		// the request. findInit has to run first too, since the callback writes into the views it
		// looks up.
		super.onCreate(savedInstanceState);
		ApplicationHelper.getApplicationHelper().addActivity(this);
		setContentView(R.layout.star_presenter_detail);
		PresenterID = getIntent().getStringExtra("PresenterID");
		findInit();
		doHostget();
	}
	
	/**
	 * Looks up and wires every view, builds the three pager pages and shows the progress dialog.
	 * Each response path of the two callbacks closes the dialog again, except the error paths that
	 * finish the activity.
	 */
	private void findInit(){
		mainToAudioPlayer = (ImageView) findViewById(R.id.main_home_button_player);
		mainToAudioPlayer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no usable network the player button opens the error screen instead of the
				// player.
				if(!NetStateRecevier.netCanUse){
					Intent intent = new Intent();
					intent.setClass(StarHostDetailActivity.this, ErrorActivity.class);
					StarHostDetailActivity.this.startActivity(intent);
				}else{
					CommonDoBack.JumpToAudioPlayer(StarHostDetailActivity.this);
				}
			}
		});
    	// Reset the static page counter, since a previous instance may have left it advanced.
    	PAGE = 1;
    	FIRST_LOAD = true;
    	WEIBO_EXIST=true;
    	mPager = (ViewPager) findViewById(R.id.star_presenter_detail_vPager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		View v1 = mInflater.inflate(R.layout.star_presenter_detail_lay1,
				null);
		View v2 = mInflater.inflate(R.layout.star_presenter_detail_lay2,
				null);
		View v3 = mInflater.inflate(R.layout.star_presenter_detail_lay3,
				null);
		listViews.add(v1);
		listViews.add(v2);
		listViews.add(v3);
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnpageChangeListener());
		// The feed list lives inside the first pager page, so it must be looked up on v1 rather
		// than on the activity.
		mPullDownView = (PullDownView) v1.findViewById(R.id.star_presenter_detail_donttai_lv);
		presenter_jieshao_lay3 = (TextView) v3.findViewById(R.id.star_presenter_detail_lay3_tv);
		zhubofengcaiHV = (HorizontalScrollView) v2.findViewById(R.id.star_presenter_detail_lay2_HSV);
		zhubofengcaily = (LinearLayout) v2.findViewById(R.id.star_presenter_detail_lay2_Layout);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.divider)));
		mListView.setDividerHeight(1);
		list_obj = new ArrayList<HostWeiboAccountBean>();
		adapter = new StarHostDetailAdapter(StarHostDetailActivity.this);
		mListView.setAdapter(adapter);
		// Fetch-more is on and pull-to-refresh auto loading is off; onRefresh is empty, so only
		// onMore loads data.
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.enableAutoRefresh(false);
		mPullDownView.enableFetchMore(true);
		mListView.setOnItemClickListener(this);
		CHOICE_DATA = 0;
	    title = (TextView) findViewById(R.id.star_presenter_detail_title);
	    StarHostDetail_back = (ImageButton) findViewById(R.id.star_presenter_detail_back);
	    presenter_photo = (ImageView) findViewById(R.id.star_presenter_detail_photo);
	    presenter_column = (TextView) findViewById(R.id.star_presenter_detail_column);
	    presenter_fensi = (TextView) findViewById(R.id.star_presenter_detail_fensi);
	    presenter_fensishu = (TextView) findViewById(R.id.star_presenter_detail_fensishu);
	    presenter_weidongtai_btn = (Button) findViewById(R.id.star_presenter_detail_weidongtai_Btn);
	    presenter_zhubofengcai_btn = (Button) findViewById(R.id.star_presenter_detail_zhubofengcai_Btn);
	    presenter_zhubojieshao_btn = (Button) findViewById(R.id.star_presenter_detail_zhubojieshao_Btn);
	    presenter_weidongtai_iv = (ImageView) findViewById(R.id.star_presenter_detail_weidongtai_iv);
	    presenter_zhubofengcai_iv = (ImageView) findViewById(R.id.star_presenter_detail_zhubofengcai_iv);
	    presenter_zhubojieshao_iv = (ImageView) findViewById(R.id.star_presenter_detail_zhubojieshao_iv);
	    column_btn1 = (Button) findViewById(R.id.star_presenter_detail_column_btn1);
	    column_btn2 = (Button) findViewById(R.id.star_presenter_detail_column_btn2);
	    column_btn3 = (Button) findViewById(R.id.star_presenter_detail_column_btn3);
	    column_img1 = (ImageView) findViewById(R.id.star_presenter_detail_column_img1);
	    column_img2 = (ImageView) findViewById(R.id.star_presenter_detail_column_img2);
	    column_img3 = (ImageView) findViewById(R.id.star_presenter_detail_column_img3);
	    guanzhu = (ImageButton) findViewById(R.id.star_presenter_detail_guanzhu);
	    guanzhuText = (TextView) findViewById(R.id.star_presenter_detail_guanzhu_text);
	    views = new ArrayList<View>();
	    ImgViews = new ArrayList<View>();
	    columnIDs = new ArrayList<String>();
	    views.add(column_btn1);
	    views.add(column_btn2);
	    views.add(column_btn3);
	    ImgViews.add(column_img1);
	    ImgViews.add(column_img2);
	    ImgViews.add(column_img3);
	    // The feed tab starts highlighted, so the indicators of the other two tabs start hidden.
	    presenter_zhubofengcai_iv.setVisibility(View.INVISIBLE);
	    presenter_zhubojieshao_iv.setVisibility(View.INVISIBLE);
	    progressDialog =new ProgressDialog(this);
	    // The dialog stays open until one of the callbacks cancels it.
	    progressDialog.setMessage("正在加载请稍候");
	    progressDialog.show();
	    // Back can dismiss the dialog, but a touch outside it cannot.
	    progressDialog.setCancelable(true);
	    progressDialog.setCanceledOnTouchOutside(false);
	    
	    StarHostDetail_back.setOnClickListener(this);
	    presenter_weidongtai_btn.setOnClickListener(this);
	    presenter_zhubofengcai_btn.setOnClickListener(this);
	    presenter_zhubojieshao_btn.setOnClickListener(this);
	    column_btn1.setOnClickListener(this);
	    column_btn2.setOnClickListener(this);
	    column_btn3.setOnClickListener(this);
	    guanzhu.setOnClickListener(this);
	}
	
	/**
	 * Sends the presenter detail request off the calling thread; HostDetailBackListener receives
	 * the response text.
	 */
	private void doHostget(){
		DoHttpRequest do_getdetail = new DoHttpRequest(1, "http://mbp.portal.example/ajax/DealRequest.do",
				HostDetailPostData(), new HostDetailBackListener());
		ThreadPoolUtils.execute(do_getdetail);
	}

	/**
	 * Requests one page of the presenter's Weibo posts. Each call uses the current PAGE and
	 * advances it, so the caller must not reuse it to retry the same page without first
	 * decrementing PAGE.
	 */
	private void LoadDonttai() {
		DoHttpRequest do_getweoboList = new DoHttpRequest(
				1, "http://mbp.portal.example/ajax/DealRequest.do",
				WeiboListPostData(), new WeiboAccountListener());
		ThreadPoolUtils.execute(do_getweoboList);
	}
	
	/**
	 * Adds one ImageView per image path to the horizontal strip, sized to a 220:304
	 * width-to-height ratio. On a 1080 px screen the width is 1080/8*3 = 405 and the height is
	 * 405/220*304 ≈ 559. Screens under 800 px use half the width instead, for example 720 gives
	 * 360 by 497. It appends without clearing the strip, so FIRST_LOAD is what keeps it from
	 * running twice.
	 */
	private void LOAD_PHOTO(){
		if (imageviews!=null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            		(int) (ApplicationHelper.getApplicationHelper().getScreenWidth()/8.0F*3.0F), (int) (ApplicationHelper.getApplicationHelper().getScreenWidth()/8.0F*3.0F/220.0F*304.0F));
            if(ApplicationHelper.getApplicationHelper().getScreenWidth()<800){
                params = new LinearLayout.LayoutParams(
                		(int) (ApplicationHelper.getApplicationHelper().getScreenWidth()/6.0F*3.0F), (int) (ApplicationHelper.getApplicationHelper().getScreenWidth()/6.0F*3.0F/220.0F*304.0F));            	
            }
            for (int i = 0; i < imageviews.size(); i++) {
                ImageView img = new ImageView(this);
                // All images share one params object; the 10 px right margin spaces them apart.
                params.setMargins(0, 0, 10, 0);
                img.setLayoutParams(params);
                zhubofengcaily.addView(img);
                ApplicationHelper.imageLoader.displayImage("http://s.portal.example/" + imageviews.get(i), img, Constants.DiOptionsTypeSeven, Constants.animateFirstListener);
            }
		}
	}
	
	/**
	 * Converts dp to pixels with the display density. For example, at density 1.5, 3 dp gives 4.5
	 * + 0.5 = 5, and -3 dp gives -4.5 - 0.5 = -5.
	 */
	public int dip2px(Context context, float dpValue){
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // round half away from zero
	    return (int)(dpValue * scale + (dpValue >= 0.0F ? 0.5f : -0.5f));
	}
	
	/**
	 * Form fields for the presenter detail call, keyed by the presenter ID from the launching
	 * intent.
	 */
	private List<BasicNameValuePair> HostDetailPostData(){
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Host"));
		postData.add(new BasicNameValuePair("method", "detail"));
		postData.add(new BasicNameValuePair("presenterID", PresenterID));
		postData.add(new BasicNameValuePair("channelName", "sdxcgb"));
		return postData;
	}
	
	/**
	 * Form fields for one feed page. The page field gets the value from before the increment, so
	 * the first call sends page 1 and leaves PAGE at 2.
	 */
	private List<BasicNameValuePair> WeiboListPostData(){
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "PresenterWeibo"));
		postData.add(new BasicNameValuePair("method", "list"));
		postData.add(new BasicNameValuePair("weiboAccount", weiboAccount));
		postData.add(new BasicNameValuePair("page", String.valueOf(PAGE)));
		PAGE++;
		return postData;
	}

	/**
	 * Handles the detail response. It fills the header, the introduction and the column buttons,
	 * then decides whether the feed page stays.
	 */
	private class HostDetailBackListener implements 
	DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String result) {
			hdtList = new ArrayList<HostDetailBean>();
			
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			hdtList = (List<HostDetailBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean, HostDetailBean.class, result);
			// ParseXMLTools.resultSet is static shared state set by the parse just above, so it
			// must be read right after that parse.
			if(ParseXMLTools.resultSet.equals("no_code")){
				Toast.makeText(StarHostDetailActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
			}

			if (hdtList != null && hdtList.size() > 0) {
				hostDetailObj = null;
				String resultCode = xmlHeaderBean.getCode();
				try{
					if(resultCode == null){
						Toast.makeText(StarHostDetailActivity.this, "服务器连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
						hostDetailObj = null;
					}else{
						// Only result code 100 takes the first parsed entry. Any other code leaves
						// hostDetailObj null, and a code that is not numeric throws into the catch;
						// both lead to the service-error toast and finish.
						if(Integer.parseInt(resultCode)==100){
							hostDetailObj = hdtList.get(0);
						}
					}
				}catch(Exception e){
					hostDetailObj = null;
				}
			} else {
				// An empty or unparsed response opens the error screen. hostDetailObj is still
				// null on this first response, so the code below also shows the service-error
				// toast and finishes.
				startActivity(new Intent(StarHostDetailActivity.this, ErrorActivity.class));
			}

			if(hostDetailObj!=null){

			    List<String> columns = hostDetailObj.getColum();
			    DisplayMetrics metric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metric);
				
			    // Each column entry has the form "id_name". For example, "12_News" stores ID "12"
			    // and labels the button "News". The bound i < views.size()-1 means only the first
			    // two entries fill buttons.
			    if(columns.size()>0&&columns.get(0)!=null&&!columns.get(0).equals("")){
				    for (int i = 0; i < columns.size(); i++) {
		                if (i < views.size()-1) {
		                	String s1 = columns.get(i).split("_")[0];
							String s2 = columns.get(i).split("_")[1];
							columnIDs.add(s1);
			                Button button = (Button) views.get(i);
			                ImageView imageView = (ImageView) ImgViews.get(i);
			                button.setText(s2);
			                button.setVisibility(View.VISIBLE);
			                imageView.setVisibility(View.VISIBLE);
		                }
				    }		    	
			    }
			    
				imageviews = new ArrayList<String>();
				imageviews = hostDetailObj.getImage();
				titleName = hostDetailObj.getPresenterName();
			    jieshao = hostDetailObj.getIntroduction();
			    title.setText(titleName);
			    // An empty introduction gets a placeholder text instead of a blank page.
			    if(jieshao.equals("")){
			    	presenter_jieshao_lay3.setText("暂无资料");			    	
			    }else{
			    	presenter_jieshao_lay3.setText(jieshao);		    	
			    }
			    
				fensi = 0;

				if(hostDetailObj.getPresenterImage()!=null){
					ApplicationHelper.imageLoader.displayImage("http://s.portal.example/" + hostDetailObj.getPresenterImage(), presenter_photo, Constants.DiOptionsTypeThree, Constants.animateFirstListener);
				}
				weiboAccount = hostDetailObj.getWeiboAccount();
				// A missing or empty count leaves fensi at 0, which takes the no-feed branch
				// below.
				if(hostDetailObj.getFollowersCount()!=null&&!hostDetailObj.getFollowersCount().equals("")){
					fensi = Integer.parseInt(hostDetailObj.getFollowersCount());
				}
				String fensiCount = "";
				// counts above 10000 are shown in units of 10000 with one decimal
				if(fensi>10000){
					fensi = fensi /1000;
					int t=fensi %10;
					int s=fensi /10;
					fensiCount = fensiCount + String.valueOf(s) + "."+ String.valueOf(t) + "万";
				}else{
					fensiCount = fensiCount + String.valueOf(fensi);
				}
				// This tests the value after the reduction above. Only a count of 0 or a missing
				// count reaches this branch, which hides all feed and follow views and drops the
				// feed page.
				if(fensi == 0){
					
				    RelativeLayout weiborl = (RelativeLayout) findViewById(R.id.weiborl);
				    weiborl.setVisibility(View.GONE);
					presenter_fensi.setVisibility(View.INVISIBLE);
					presenter_fensishu.setVisibility(View.INVISIBLE);
					guanzhu.setVisibility(View.GONE);
					guanzhuText.setVisibility(View.GONE);
					presenter_weidongtai_btn.setVisibility(View.GONE);
					mPullDownView.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					WEIBO_EXIST=false;
					presenter_zhubofengcai_btn.setTextColor(getResources().getColor(R.color.darkpurple));
				    presenter_zhubofengcai_iv.setVisibility(View.VISIBLE);
				    // After removing the feed page, page 0 is the photo strip. The pager must get
				    // a new adapter and listener for the new indexes.
				    listViews.remove(0);
				    presenter_weidongtai_iv.setVisibility(View.GONE);
					mPager.setAdapter(new MyPagerAdapter(listViews));
					mPager.setCurrentItem(0);
					mPager.setOnPageChangeListener(new MyOnpageChangeListener());
				    progressDialog.cancel();
				    if(FIRST_LOAD){
				    	FIRST_LOAD = false;
				    	// The photo strip is now the visible page, so its images load right away.
				    	LOAD_PHOTO();
				    }
				}else{
					UID = hostDetailObj.getWeiboAccount();
					presenter_fensi.setText(fensiCount);
					// The follow state is queried only for a signed-in user with an access token.
					// If the query throws, the button keeps its layout look and Followed stays
					// false.
					if (CommonDoBack.checkNowIsLogin()) {
						if (ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken() != null) {
							FollowURL = "https://api.weibo.com/2/friendships/show.json?access_token="+ ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken()+ "&&source_id="+ ApplicationHelper.getApplicationHelper().getCustomer().getUid()+"&&target_id="+ UID;
							try {
								String results = SynDoHttpRequest.doGet(FollowURL);
								Followed = JsonUtil.getFollowedBy(results);
								if(Followed==true){
									guanzhu.setBackgroundResource(R.drawable.weibo_attentioned);
									guanzhuText.setText("已关注");
								}else{
									guanzhu.setBackgroundResource(R.drawable.weibo_attention);
									guanzhuText.setText("关注");
								}
							} catch (Exception e) {

							}
						}
					}
					// The feed request starts only when the follower count is nonzero; CHOICE_DATA
					// is still 0 here, so the response counts as the first load.
					LoadDonttai();
					
				}	
			}else{
				Toast.makeText(StarHostDetailActivity.this, "服务错误", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Handles each feed page response, both the first load and every fetch-more.
	 */
	private class WeiboAccountListener implements
			DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String result) {
			list = new ArrayList<HostWeiboAccountBean>();
			
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			list = (List<HostWeiboAccountBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean, HostWeiboAccountBean.class, result);
			if(ParseXMLTools.resultSet.equals("no_code")){
				Toast.makeText(StarHostDetailActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			if (list != null && list.size() > 0) {
				String resultCode = xmlHeaderBean.getCode();
				if(resultCode == null){
					try{
						Toast.makeText(StarHostDetailActivity.this, "服务器连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
						// A response without a result code is treated like no posts.
						list = null;
					}catch(Exception e){
						list = null;
					}
				}
			}

			// A page counts as having posts only if its first entry has a post ID.
			if (list != null && !list.isEmpty() && list.get(0).getWeiboID() != null) {
				if (list.size() >= 1) {
					// The server marks the last page with a trailing entry whose end flag is
					// "true". That entry is not a post, so it is removed and further fetch-more is
					// turned off.
					if (list.get(list.size() - 1).getEnd()
							.equals("true")) {
						list.remove(list.size() - 1);
						mPullDownView.enableAutoFetchMore(false, 1);
						mPullDownView.enableFetchMore(false);
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(StarHostDetailActivity.this, ErrorActivity.class);
					startActivity(intent);
					finish();
				}
				progressDialog.cancel();
				// Both load kinds append to the shared list; only a fetch-more also has to tell
				// the pull view its load is done.
				if (CHOICE_DATA == 0) {
					list_obj.addAll(list);
					adapter.notifyDataSetChanged();
				} else if (CHOICE_DATA == 2) {
					list_obj.addAll(list);
					adapter.notifyDataSetChanged();
					mPullDownView.notifyDidMore();
				}
			}else if (CHOICE_DATA == 2) {
				// a fetch-more that brought no posts keeps the feed; the next one asks for the same page
				PAGE--;
				mPullDownView.notifyDidMore();
			}else{
				// no weibo posts: hide the first page and show the remaining two
				RelativeLayout weiborl = (RelativeLayout) findViewById(R.id.weiborl);
				weiborl.setVisibility(View.GONE);
				presenter_weidongtai_btn.setVisibility(View.GONE);
				mPullDownView.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				WEIBO_EXIST=false;
				presenter_zhubofengcai_btn.setTextColor(getResources().getColor(R.color.darkpurple));
			    presenter_zhubofengcai_iv.setVisibility(View.VISIBLE);
			    listViews.remove(0);
			    presenter_weidongtai_iv.setVisibility(View.GONE);
				mPager.setAdapter(new MyPagerAdapter(listViews));
				mPager.setCurrentItem(0);
				mPager.setOnPageChangeListener(new MyOnpageChangeListener());
			    progressDialog.cancel();
			    if(FIRST_LOAD){
			    	FIRST_LOAD = false;
			    	LOAD_PHOTO();
			    }
			}

		}
	}
	
	public class MyOnpageChangeListener implements ViewPager.OnPageChangeListener {
		
		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}

		/**
		 * Highlights the tab of the newly selected page and dims the tab of the page in currIndex.
		 * Page indexes map to different tabs depending on WEIBO_EXIST: with the feed, 0 is feed, 1
		 * is photos and 2 is introduction; without it, 0 is photos and 1 is introduction. The
		 * photo strip loads the first time its page is selected.
		 */
		public void onPageSelected(int position) {
			switch(position){
			case 0:
				if(WEIBO_EXIST){
					if (currIndex == 1) {
				    	presenter_weidongtai_btn.setTextColor(getResources().getColor(R.color.darkpurple));
					    presenter_weidongtai_iv.setVisibility(View.VISIBLE);
					    presenter_zhubofengcai_btn.setTextColor(getResources().getColor(R.color.lightpurple));
					    presenter_zhubofengcai_iv.setVisibility(View.INVISIBLE);						
					}else if(currIndex == 2){
				    	presenter_weidongtai_btn.setTextColor(getResources().getColor(R.color.darkpurple));
					    presenter_weidongtai_iv.setVisibility(View.VISIBLE);
					    presenter_zhubojieshao_btn.setTextColor(getResources().getColor(R.color.lightpurple));
					    presenter_zhubojieshao_iv.setVisibility(View.INVISIBLE);
					}
				}else{
					// Without the feed page, page 0 is the photo strip, so coming back to it may
					// still need the first photo load.
					if (currIndex == 1) {
						if(FIRST_LOAD){
							FIRST_LOAD = false;
							LOAD_PHOTO();
						}
				    	presenter_zhubojieshao_btn.setTextColor(getResources().getColor(R.color.lightpurple));
					    presenter_zhubojieshao_iv.setVisibility(View.INVISIBLE);
					    presenter_zhubofengcai_btn.setTextColor(getResources().getColor(R.color.darkpurple));
					    presenter_zhubofengcai_iv.setVisibility(View.VISIBLE);						
					}
				}
				break;
			case 1:
				if(WEIBO_EXIST){
					// With the feed, page 1 is the photo strip, so this is where its images first
					// load.
					if (currIndex == 0) {
						if(FIRST_LOAD){
							FIRST_LOAD = false;
							LOAD_PHOTO();
						}
				    	presenter_weidongtai_btn.setTextColor(getResources().getColor(R.color.lightpurple));
					    presenter_weidongtai_iv.setVisibility(View.INVISIBLE);
					    presenter_zhubofengcai_btn.setTextColor(getResources().getColor(R.color.darkpurple));
					    presenter_zhubofengcai_iv.setVisibility(View.VISIBLE);						
					}else if(currIndex == 2){
						if(FIRST_LOAD){
							FIRST_LOAD = false;
							LOAD_PHOTO();
						}
				    	presenter_zhubofengcai_btn.setTextColor(getResources().getColor(R.color.darkpurple));
					    presenter_zhubofengcai_iv.setVisibility(View.VISIBLE);
					    presenter_zhubojieshao_btn.setTextColor(getResources().getColor(R.color.lightpurple));
					    presenter_zhubojieshao_iv.setVisibility(View.INVISIBLE);
					}					
				}else{
					if (currIndex == 0) {
						if(FIRST_LOAD){
							FIRST_LOAD = false;
							LOAD_PHOTO();
						}
				    	presenter_zhubofengcai_btn.setTextColor(getResources().getColor(R.color.lightpurple));
					    presenter_zhubofengcai_iv.setVisibility(View.INVISIBLE);
					    presenter_zhubojieshao_btn.setTextColor(getResources().getColor(R.color.darkpurple));
					    presenter_zhubojieshao_iv.setVisibility(View.VISIBLE);						
					}					
				}
				break;
			// Page 2 exists only while the feed page is present.
			case 2:
				if (currIndex == 0) {
			    	presenter_weidongtai_btn.setTextColor(getResources().getColor(R.color.lightpurple));
				    presenter_weidongtai_iv.setVisibility(View.INVISIBLE);
				    presenter_zhubojieshao_btn.setTextColor(getResources().getColor(R.color.darkpurple));
				    presenter_zhubojieshao_iv.setVisibility(View.VISIBLE);
				}else if(currIndex == 1){
			    	presenter_zhubofengcai_btn.setTextColor(getResources().getColor(R.color.lightpurple));
				    presenter_zhubofengcai_iv.setVisibility(View.INVISIBLE);
				    presenter_zhubojieshao_btn.setTextColor(getResources().getColor(R.color.darkpurple));
				    presenter_zhubojieshao_iv.setVisibility(View.VISIBLE);
				}
				break;
			}
			// Saved last so the next change knows which tab to dim.
			currIndex = position;
		}
	}

	@Override
	public void onClick(View v) {
		// The intent is prepared for the column screen. The follow branch reuses it for the login
		// or bind screens by changing its target class.
		Intent intent = new Intent();
		intent.setClass(this, ColumnIDActivity.class);
		switch (v.getId()) {
		case R.id.star_presenter_detail_back:
			finish();
			break;
		case R.id.star_presenter_detail_column_btn1:
			// columnIDs holds one entry per filled column button, so the index matches the button.
			intent.putExtra("columnID", columnIDs.get(0));
			startActivity(intent);
			break;
		case R.id.star_presenter_detail_column_btn2:
			intent.putExtra("columnID", columnIDs.get(1));
			startActivity(intent);
			break;
		case R.id.star_presenter_detail_column_btn3:
			intent.putExtra("columnID", columnIDs.get(2));
			startActivity(intent);
			break;
		case R.id.star_presenter_detail_guanzhu:
			boolean netState = isNetworkConnected(this);
			if(netState){
				if(CommonDoBack.checkNowIsLogin()){
					if(ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken()!=null){
						// Followed picks the request: destroy when following, create when not. In
						// each case, a response with no error code, or with code 20506, is treated
						// as success and flips Followed and the button look.
						if( Followed == true){
							List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
							postData.add(new BasicNameValuePair("access_token",ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken()));
							postData.add(new BasicNameValuePair("uid", UID));
							error = null;
							try{
								// Synchronous call; if it throws, error stays null and the failure
								// toast follows the service toast.
								String result = SynDoHttpRequest.doPost("https://api.weibo.com/2/friendships/destroy.json", postData);
								error = new ErrorCodeBean();
								try {
									error = JsonUtil.getError(result);
								} catch (Exception e) {
									error = null;
								}
							}catch(Exception e){
								Toast.makeText(this, "新浪服务错误", Toast.LENGTH_SHORT).show();
							}
							if (error == null) {
								Toast.makeText(this, "取消关注失败", Toast.LENGTH_SHORT).show();
							}else if( error.getError_code()==null){
								Followed = false;
								guanzhu.setBackgroundResource(R.drawable.weibo_attention);
								guanzhuText.setText("关注");
								Toast.makeText(this, "取消关注成功", Toast.LENGTH_SHORT).show();
							}else if(error.getError_code().equals("20506")){
								Followed = false;
								guanzhu.setBackgroundResource(R.drawable.weibo_attention);
								guanzhuText.setText("关注");
								Toast.makeText(this, "取消关注成功", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(this, "取消关注失败", Toast.LENGTH_SHORT).show();
							}
						}else{
							List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
							postData.add(new BasicNameValuePair("access_token",ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken()));
							postData.add(new BasicNameValuePair("uid", UID));
							error = null;
							try {
								String result = SynDoHttpRequest.doPost("https://api.weibo.com/2/friendships/create.json", postData);
								error = new ErrorCodeBean();
								try {
									error = JsonUtil.getError(result);
								} catch (Exception e) {
									error = null;
								}
							} catch (Exception e) {
								Toast.makeText(this, "新浪服务错误", Toast.LENGTH_SHORT).show();
							}
							if (error == null) {
								Toast.makeText(this, "关注失败", Toast.LENGTH_SHORT).show();
							}else if( error.getError_code()==null){
								Followed = true;
								guanzhu.setBackgroundResource(R.drawable.weibo_attentioned);
								guanzhuText.setText("已关注");
								Toast.makeText(this, "关注成功", Toast.LENGTH_SHORT).show();
								// After a successful follow, the signed-in user's UID is passed on
								// to CommonDoBack.attentionWeibo.
								CommonDoBack.attentionWeibo(ApplicationHelper.getApplicationHelper().getCustomer().getUid());
							}else if(error.getError_code().equals("20506")){
								Followed = true;
								guanzhu.setBackgroundResource(R.drawable.weibo_attentioned);
								guanzhuText.setText("已关注");
								Toast.makeText(this, "关注成功", Toast.LENGTH_SHORT).show();
								CommonDoBack.attentionWeibo(ApplicationHelper.getApplicationHelper().getCustomer().getUid());
							}else{
								Toast.makeText(this, "关注失败", Toast.LENGTH_SHORT).show();
							}
						}
					}else{
						// A signed-in user without a Weibo access token is sent to the binding
						// screen with an OAuth2 authorize URL built from these parameters.
						WeiboParameters parameters = new WeiboParameters();
						parameters.add("client_id", "YOUR_WEIBO_CLIENT_ID");
						parameters.add("redirect_uri", "http://s.portal.example/sdxcpd/liveAudio.jsp");
						parameters.add("display", "mobile");
						parameters.add("forcelogin", "true");
						String url = Weibo.URL_OAUTH2_ACCESS_AUTHORIZE + "?" + Utility.encodeUrl(parameters);
						intent.setClass(StarHostDetailActivity.this,BindSinaWeiboActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						intent.putExtra("customerId", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());
						intent.putExtra("programName", "示例广播电台");
						intent.putExtra("fxType","liveVideo");
						intent.putExtra("url", url);
						startActivityForResult(intent, 1);
					}
				}else{
					intent.setClass(this,LoginActivity.class);
					startActivity(intent);
				}
			}else{
				Toast toast=Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT);
				toast.show();
			}
			break;
		case R.id.star_presenter_detail_weidongtai_Btn:
			mPager.setCurrentItem(0);
			break;
		// The photo tab is page 1 while the feed page exists and page 0 after it is removed.
		case R.id.star_presenter_detail_zhubofengcai_Btn:
			if(WEIBO_EXIST){
				mPager.setCurrentItem(1);
			}else{
				mPager.setCurrentItem(0);
			}			
			break;
		// The introduction tab is always the last page: 2 with the feed, 1 without.
		case R.id.star_presenter_detail_zhubojieshao_Btn:
			if(WEIBO_EXIST){
				mPager.setCurrentItem(2);
			}else{
				mPager.setCurrentItem(1);
			}			
			break;				
		default:
			break;
		}
	}
	
	/**
	 * Caches the row's child views so getView can skip findViewById when a tagged row is reused.
	 */
	class ViewHolder {
		TextView presenter_name;
		TextView creatTime;
		TextView content;
		ImageView pic;
		TextView comefrom;
	}

	/**
	 * Feeds the post list from list_obj, so any change to list_obj must be followed by
	 * notifyDataSetChanged.
	 */
	class StarHostDetailAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public StarHostDetailAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list_obj.size();
		}

		@Override
		public Object getItem(int position) {
			return list_obj.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			HostWeiboAccountBean obj = list_obj.get(position);
			// Reuse happens only when the recycled view's ID equals the given layout constant;
			// otherwise a new row is inflated and tagged with a fresh holder.
			if (convertView != null && convertView.getId() == R.layout.recommend_item) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.star_presenter_detail_item, parent, false);
				holder = new ViewHolder();
				holder.presenter_name = (TextView) convertView.findViewById(R.id.weibo_presenter_name);
				holder.creatTime = (TextView) convertView.findViewById(R.id.weibo_createdTime);
				holder.content = (TextView) convertView.findViewById(R.id.weibo_content);
				holder.pic = (ImageView) convertView.findViewById(R.id.weibo_pic);
				holder.comefrom = (TextView) convertView.findViewById(R.id.weibo_comefrom);
				convertView.setTag(holder);
			}
			// Every row shows the presenter name from the detail response, not a name taken from
			// the post.
			holder.presenter_name.setText(titleName);
			holder.creatTime.setText(obj.getCreatedTime());
			holder.content.setText(obj.getWeiboText());
			holder.comefrom.setText("来自："+obj.getA());
			// A thumbnail of null or the literal string "null" means the post has no picture, so
			// the image view is hidden.
			if(obj.getThumbnailPic()!=null&&!obj.getThumbnailPic().equals("null")){
				holder.pic.setTag(obj.getThumbnailPic());
				ApplicationHelper.imageLoader.displayImage(obj.getThumbnailPic(), holder.pic, Constants.DiOptionsTypeFour, Constants.animateFirstListener);
			}else{
				holder.pic.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog so it does not outlive the activity window.
		progressDialog.dismiss();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The position indexes list_obj directly, which matches the adapter since it serves the
		// same list.
		String weiboID = list_obj.get(position).getWeiboID();
		intent.putExtra("weiboID", weiboID);
		intent.setClass(this,HostWeiboDetailActivity.class);
		startActivity(intent);
	}
	@Override
	public void onRefresh() {
	}
	@Override
	public void onMore() {
		// Marks the next feed response as a fetch-more, so it appends to the list and closes the
		// pull view's loading state.
		CHOICE_DATA = 2;
		LoadDonttai();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the player button state each time the screen comes back to the front.
		CommonDoBack.doAudioPlayerListen(mainToAudioPlayer);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		CommonDoBack.doAudioPlayerListen(mainToAudioPlayer);
	}
	
	/**
	 * Returns false for a null context or when there is no active network; otherwise it returns
	 * whether the active network is available.
	 */
	public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
}
