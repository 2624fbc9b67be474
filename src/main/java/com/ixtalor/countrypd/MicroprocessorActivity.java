/*
 * Shows two swipeable tabs of pull-to-refresh lists: a channel feed of posts and a list of
 * official accounts. Each list is filled from POST requests to one endpoint, run on
 * ThreadPoolUtils. Responses are parsed from XML into bean lists, and their callbacks either build
 * a list directly or hand batches to microHandler or weboHandler, which append rows, advance the
 * page counter and set the footer. Tag_State records the visible tab so the shared onRefresh and
 * onMore callbacks act on the right list. Each tab caches its first-page XML in a file with a
 * saved timestamp, and a copy under five minutes old is shown instead of the network result.
 */
package com.ixtalor.countrypd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.countrypd.adapter.MyPagerAdapter;
import com.ixtalor.countrypd.pojo.HostWeiboAccountBean;
import com.ixtalor.countrypd.pojo.OfficialWeiboBean;
import com.ixtalor.countrypd.pojo.XMLHeaderBean;
import com.ixtalor.countrypd.pull.PullToRefreshListView;
import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.CommonDoBack;
import com.ixtalor.countrypd.utils.Constants;
import com.ixtalor.countrypd.utils.DoHttpRequest;
import com.ixtalor.countrypd.utils.DoHttpRequest.CallbackListener;
import com.ixtalor.countrypd.utils.Dom4jResolveXML;
import com.ixtalor.countrypd.utils.MobileAnimation;
import com.ixtalor.countrypd.utils.NetStateRecevier;
import com.ixtalor.countrypd.utils.ParseXMLTools;
import com.ixtalor.countrypd.utils.SharedPreferencesUtil;
import com.ixtalor.countrypd.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

/**
 * Serves as the pull-down listener for both lists and as the click listener for the back button
 * and both tab titles; onClick tells them apart by view id.
 */
public class MicroprocessorActivity extends Activity implements PullToRefreshListView.OnPullDownListener,OnClickListener {
	private PullToRefreshListView mPullDownView;
	private RelativeLayout mPullDownLoadView;
	private RelativeLayout wPullDownLoadView;
	private ListView mListView,wListView;
	private String Tag = "MicroprocessorActivity";
	private MicroprocessorAdapter microprocessorAdapter;
	/**
	 * Hold the most recently parsed account batches; these are overwritten by each parse, while
	 * the adapter reads weiboList.
	 */
	private List<OfficialWeiboBean> offwbList,offwbmoreList;
	/**
	 * Overwritten by each feed parse; the rows actually shown live in microWeiboList.
	 */
	private List<HostWeiboAccountBean> firstMicroList,moreMicroList;
	/**
	 * Rows shown by MicroprocessorAdapter, with the newest at the head, so makePreMicroPostData
	 * uses element 0 as sinceID. Each successful createMicro replaces it with a new list.
	 */
	private LinkedList<HostWeiboAccountBean> microWeiboList;
	private ImageView mainToAudioPlayer,microImgLine,weiboImgLine;
	/**
	 * Stays true until the account tab is first selected; it guards the one-time cache read and
	 * initWeiboData call in onPageSelected.
	 */
	private boolean FirstLoad;
	//Tag_State为当前页面标识
	private String Tag_State;
	//标题栏监听
	private ImageButton back;
	/**
	 * Tab titles: a click switches the pager, and onPageSelected recolors them.
	 */
	private TextView microButton,weiboButton;

	private int offset = 0;//动画图片偏移量
	private int currIndex = 0;//当前页卡编号
	private int bmpW;//动画图片宽度

	private ViewPager mPager;//页卡内容
	private List<View> listViews; // Tab页面列表
	/**
	 * onRefresh and onMore compare Tag_State to these fields with ==, so Tag_State must be
	 * assigned from these fields themselves, as every assignment here does, not from equal strings
	 * built elsewhere.
	 */
	private String Tag_Micro="Micro";
	private String Tag_Weibo="Weibo";
	/**
	 * Message codes shared by microHandler and weboHandler.
	 */
	private final int WHAT_DID_LOAD_DATA = 0;
	private final int WHAT_DID_REFRESH = 1;
	private final int WHAT_DID_MORE = 2;
	/**
	 * Next page number to request. A network createMicro resets it to 1, and it is incremented
	 * when a batch's last item has end "false"; a full first page therefore leaves it at 2.
	 */
	private int microCurPage=1;
	private int weiboCurPage=1;
	
	private LinkedList<OfficialWeiboBean> weiboList = null;//官方微博集合
	
	/**
	 * Set once the first network page is in, or once a fresh cache stands in for it; mTimerTask
	 * waits for it before sending a load-more request.
	 */
	private boolean firstMicroIsComplete = false;//第一次微动态加载完成标志
	private boolean firstWeiboIsComplete = false;//第一次微博加载完成标志
	/**
	 * A single timer runs every polling task. onDestroy cancels it, which also stops any task
	 * still waiting.
	 */
	private Timer moreTimer = new Timer();//加载更多的轮询任务共用
	
	private String fileURL_Dynamic=null;//微动态缓存目录
	private String fileURL_Microblog=null;//微博缓存目录
	
	/**
	 * True when the cached feed was already shown, so a failed network load shows a toast instead
	 * of closing the activity.
	 */
	private boolean dyisshowlocal=false;//是否展示本地微动态信息
	private boolean microisshowlocal=false;//是否展示本地微博信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById call below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.microprocessor_page);		

		//设置缓存文件地址
		if(getExternalCacheDir()!=null){
		fileURL_Dynamic = getExternalCacheDir().toString()+"/"+"sdxcgbmicroprocessor";
		fileURL_Microblog = getExternalCacheDir().toString()+"/"+"sdxcgbmicroprocessorweibo";
		}else{
		fileURL_Dynamic = getCacheDir().toString()+"/"+"sdxcgbmicroprocessor";	
		fileURL_Microblog = getCacheDir().toString()+"/"+"sdxcgbmicroprocessorweibo";
		}
		//播放器按钮点击监听
		mainToAudioPlayer = (ImageView) findViewById(R.id.main_home_button_player);
		mainToAudioPlayer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a usable network the player button opens ErrorActivity instead of the
				// player.
				if(!NetStateRecevier.netCanUse){
			    	Intent intent = new Intent();
			    	intent.setClass(MicroprocessorActivity.this,ErrorActivity.class);
			    	startActivity(intent);
				}else{
				  CommonDoBack.JumpToAudioPlayer(MicroprocessorActivity.this);
				}
			}
		});
		 
		 FirstLoad = true;
		//加载标题栏相关组件
		  back = (ImageButton)findViewById(R.id.micro_processor_title_back);
		  back.setOnClickListener(this);
		  
		  //标题栏滑动监听
		  mPager = (ViewPager) findViewById(R.id.Recommend_vPager); 
		  // Page order matters: v1 (the feed) is index 0 and v2 (the accounts) is index 1,
		  // matching the cases in onPageSelected.
		  listViews = new ArrayList<View>();
		  LayoutInflater mInflater = getLayoutInflater();
		  View v1=mInflater.inflate(R.layout.microprocessor_tag_one, null);
		  View v2=mInflater.inflate(R.layout.microprocessor_tag_two, null);
		  listViews.add(v1);
		  listViews.add(v2);
		  
		  microButton = (TextView)findViewById(R.id.micro_page_content_header_text_one);
		  weiboButton = (TextView)findViewById(R.id.micro_page_content_header_text_two);
		  microButton.setOnClickListener(this);
		  weiboButton.setOnClickListener(this);
		  mPager.setAdapter(new MyPagerAdapter(listViews));
		  mPager.setCurrentItem(0);
		  mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		  
		  microImgLine = (ImageView)findViewById(R.id.micro_page_content_header_img_one);
		  weiboImgLine = (ImageView)findViewById(R.id.micro_page_content_header_img_two);
		  
		  // Only the feed underline shows at start, matching page 0.
		  weiboImgLine.setVisibility(View.INVISIBLE);
		  
		  //加载微动态相关组件
		  mPullDownView = (PullToRefreshListView) v1.findViewById(R.id.micro_page_pulldown_list);
		  mPullDownLoadView = (RelativeLayout) v1.findViewById(R.id.microprocessor_tag_one_load_header);
		  
		  //检查时间，若小于五分钟隐藏加载提示
		  String res = SharedPreferencesUtil.get(MicroprocessorActivity.this, "sdxcgbmicroprocessor", "time");
		  Date now = new Date();
		  // The stored value is a millisecond time as text and must parse as a long. Example:
		  // saved two minutes ago gives 120000, which is below 300000 (five minutes), so the
		  // loading header is hidden.
		  long Difference = now.getTime() - Long.parseLong(res);
		  if(Difference<300000){
			  mPullDownLoadView.setVisibility(View.GONE);
		  }
		  
		  mPullDownView.setOnPullDownListener(this);
		  mListView = mPullDownView.getListView();
		  // The divider is set on the inner ListView returned by the pull-down view.
		  mListView.setDivider(this.getResources().getDrawable(R.color.login_input_divide_line_color));
		  mListView.setDividerHeight(1);
		  mListView.setOnItemClickListener(new MicroProcessorListItemClick());
		  
		  //加载微官微相关组件
		  wPullDownView = (PullToRefreshListView)v2.findViewById(R.id.weibo_page_pulldown_list);
		  wPullDownLoadView = (RelativeLayout) v2.findViewById(R.id.microprocessor_tag_two_load_header);
		  
		  //检查时间，若小于五分钟隐藏加载提示
		  String res_wb = SharedPreferencesUtil.get(MicroprocessorActivity.this, "sdxcgbmicroprocessorweibo", "time");
		  // Same five-minute check for the account tab's own timestamp key.
		  if(now.getTime()-Long.parseLong(res_wb)<300000){
			  wPullDownLoadView.setVisibility(View.GONE);
		  }
		  wPullDownView.setOnPullDownListener(this);
		  wListView  = wPullDownView.getListView();
		  wListView.setDivider(this.getResources().getDrawable(R.color.login_input_divide_line_color));
		  wListView.setDividerHeight(1);
		  // The account list keeps its pull-down header hidden; onRefresh on this tab only hides
		  // it again.
		  wPullDownView.setHideHeader();
		  wListView.setOnItemClickListener(new WeiboListItemClick());
		  //检查有无缓存数据
		   Dom4jResolveXML  d4jXML = new Dom4jResolveXML();
		  // A non-empty cache file is parsed and shown at once with islocal true. Otherwise the
		  // loading header is forced visible, even if a fresh timestamp had hidden it above.
		  if(d4jXML.readFileByChars(fileURL_Dynamic).length()>0){
			  createMicro(d4jXML.readFileByChars(fileURL_Dynamic),true);
			  dyisshowlocal = true;
		  }else{
			  mPullDownLoadView.setVisibility(View.VISIBLE);
		  }
		  
		//初始化页面数据请求
		initMicroprocessorData();
	}

	/**
	 * 刷新数据时的回调函数
	 */
	@Override
	public void onRefresh() {
		// Runs when the user pulls a list down; Tag_State decides which list is meant.
		CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR,Tag, "刷新数据"+Tag_State);
		// On the feed tab, asks for posts newer than the first row;
		// GetPreMicroListCallBackListener ends the refresh through microHandler.
		if(Tag_State == Tag_Micro){
			// With no rows yet there is nothing to ask newer posts for.
			if(microWeiboList == null || microWeiboList.isEmpty()){
				mPullDownView.RefreshComplete();
				return;
			}
			DoHttpRequest microMoreRequest = new DoHttpRequest(1,"http://api.example/ajax/DealRequest.do",makePreMicroPostData(),new GetPreMicroListCallBackListener());		
			ThreadPoolUtils.execute(microMoreRequest);	
		} else if(Tag_State == Tag_Weibo){
			// The account tab sends no refresh request.
			wPullDownView.setHideHeader();
		}
	}

	/**
	 * 加载更多数据时的回调函数
	 */
	@Override
	public void onMore() {
		// Schedules a task on moreTimer that checks every 100 ms whether the first page is in and
		// only then requests the next one, so load-more never runs before the page counter has
		// been set.
		if(Tag_State == Tag_Micro){
			mTimerTask timerTask = new mTimerTask();
			moreTimer.schedule(timerTask, 0, 100);
		}else if(Tag_State == Tag_Weibo){
			yTimerTask timerTask = new yTimerTask();
			moreTimer.schedule(timerTask, 0, 100);
		}
	}
	
	
	/**
	 * Runs on the Timer thread. It does nothing until firstMicroIsComplete is true, then sends one
	 * request for page microCurPage and cancels itself; until then it keeps firing every 100 ms.
	 */
	class mTimerTask extends TimerTask { 
	  @Override
	  public void run() { 
	   if(firstMicroIsComplete==true)
	   {
		   DoHttpRequest microMoreRequest = new DoHttpRequest(1,"http://api.example/ajax/DealRequest.do",makeMicroPostData(), new GetMoreMicroListCallBackListener());		
		   ThreadPoolUtils.execute(microMoreRequest);	
	    cancel(); 
	   }    
	  }    
	}
	
	/**
	 * Account-tab twin of mTimerTask, gated by firstWeiboIsComplete and using weiboCurPage.
	 */
	class yTimerTask extends TimerTask { 
		  @Override
		  public void run() { 
		   if(firstWeiboIsComplete==true)
		   {
		    DoHttpRequest weiboMoreRequest = new DoHttpRequest(1,"http://api.example/ajax/DealRequest.do",makeWeiboPostData(),new GetMoreWeiboCallBackListener());		
		    ThreadPoolUtils.execute(weiboMoreRequest);	
		    cancel(); 
		   }    
		  }    
		}

	/**
	 * 初始化listview数据
	 */
	private void initMicroprocessorData(){
		// The feed is page 0 and shown first, so Tag_State starts on the feed tab.
		Tag_State = Tag_Micro;
		DoHttpRequest	loginRequest = new DoHttpRequest(1,"http://api.example/ajax/DealRequest.do",makeMicroPostData(),new FirstMicroCallBackListener());		
		ThreadPoolUtils.execute(loginRequest);
	}
	/**
	 * Handles a load-more response for the feed: a non-empty batch with code 100 goes to
	 * microHandler as WHAT_DID_MORE, which appends rows and advances the page.
	 */
	class GetMoreMicroListCallBackListener implements CallbackListener{
		@Override
		public void callBack(String result) {
			moreMicroList = new ArrayList<HostWeiboAccountBean>();
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			moreMicroList = (List<HostWeiboAccountBean>)ParseXMLTools.TNTResolveXML(xmlHeaderBean,HostWeiboAccountBean.class, result);
			// ParseXMLTools.resultSet is static state left by the parse just above; "no_code"
			// produces the timeout toast.
			if(ParseXMLTools.resultSet.equals("no_code")){
				  Toast.makeText(MicroprocessorActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			if(moreMicroList!=null && moreMicroList.size()>0){
				//通过XML头部信息判断数据请求状态
		
	    	 String resultCode= xmlHeaderBean.getCode();
	    	 try{
	    			// A non-numeric code throws NumberFormatException, which is caught and logged.
	    			// Only code 100 posts the batch.
	    			if(resultCode!=null && Integer.parseInt(resultCode)==100)
	    			{
	    				Message msg = microHandler.obtainMessage(WHAT_DID_MORE);
	    				msg.obj = moreMicroList;
	    				msg.sendToTarget();
	    				return;
	    			}
	    	   }catch(Exception e)
	    	   {
	    		   CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag,"更多解析微动态XML异常"+e.getMessage());
	    	  }
			}
			// Other codes, empty lists and failures end the load-more; the same page is asked again.
			mPullDownView.notifyDidMore();
	    }
	}
	/**
	 * 下拉刷新获取最新微动态的回调接口
	 */
	class GetPreMicroListCallBackListener implements CallbackListener{
		/**
		 * Handles a pull-down refresh response. Every path except a non-empty batch with a code
		 * other than 100 sends WHAT_DID_REFRESH one second later.
		 */
		@Override
		public void callBack(String result) {
			moreMicroList = new ArrayList<HostWeiboAccountBean>();
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			moreMicroList = (List<HostWeiboAccountBean>)ParseXMLTools.TNTResolveXML(xmlHeaderBean,HostWeiboAccountBean.class, result);
			if(ParseXMLTools.resultSet.equals("no_code")){
				  Toast.makeText(MicroprocessorActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			if(moreMicroList!=null && moreMicroList.size()>0){
	    	 String resultCode= xmlHeaderBean.getCode();
	    	 try{
	    			// A raw response containing "empty" means there are no newer posts and takes
	    			// the null branch; a code of 100 posts the batch; any other code sends no
	    			// message.
	    			if(resultCode!=null && !result.contains("empty")){
	    				if(Integer.parseInt(resultCode)==100){
	    					Message msg = microHandler.obtainMessage(WHAT_DID_REFRESH);
	    					msg.obj = moreMicroList;
	    					microHandler.sendMessageDelayed(msg, 1000);
	    				}
	    			}else{
	    				//无最新数据
	    				Message msg = microHandler.obtainMessage(WHAT_DID_REFRESH);
	    				msg.obj = null;
	    				microHandler.sendMessageDelayed(msg, 1000);
	    			}
	    	   }catch(Exception e)
	    	   {
	    		   CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag,"刷新解析微动态XML异常"+e.getMessage());
	    		   Message msg = microHandler.obtainMessage(WHAT_DID_REFRESH);
	    		   msg.obj = null;
	    		   microHandler.sendMessageDelayed(msg, 1000);
	    	  }
			}else{
				// A failed or empty refresh closes the header the same way.
				Message msg = microHandler.obtainMessage(WHAT_DID_REFRESH);
				msg.obj = null;
				microHandler.sendMessageDelayed(msg, 1000);
			}
	    }
	}
	/**
	 * Builds the refresh request. Unlike makeMicroPostData it has no page and sends the ID of
	 * element 0, so it needs a non-empty microWeiboList, which onRefresh checks first.
	 */
	private List<BasicNameValuePair> makePreMicroPostData(){
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "ChannelWeibo"));
		postData.add(new BasicNameValuePair("method", "list"));
		postData.add(new BasicNameValuePair("channelName", "sdxcgb"));
		postData.add(new BasicNameValuePair("sinceID", microWeiboList.get(0).getWeiboDataID()));
		return postData;
	}
	/**
	 * Created during activity construction on the main thread, so its cases can touch views and
	 * the adapter that network callbacks hand it.
	 */
	private Handler microHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case WHAT_DID_REFRESH:{
				//系统延迟一秒
				// The message is sent one second late, so the refresh header stays up that long
				// without holding the main thread.
				mPullDownView.RefreshComplete();
				if(msg.obj!=null){
					List<HostWeiboAccountBean> tempPreMicroList = (List<HostWeiboAccountBean>) msg.obj;
					if(tempPreMicroList.size()>0){
					    for(int i=0;i<tempPreMicroList.size();i++){
					    	 // addFirst in batch order reverses the batch: [A,B,C] ends up as
					    	 // C,B,A ahead of the old rows.
					    	 microWeiboList.addFirst(tempPreMicroList.get(i));
					    }
					    microprocessorAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(MicroprocessorActivity.this, "没有最新数据", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(MicroprocessorActivity.this, "没有最新数据", Toast.LENGTH_SHORT).show();
				}
			}break;
			// Items with end "false" are real rows. The last item's end flag decides what follows:
			// "false" advances the page and reopens the footer, while "true" is a marker that is
			// not added and turns auto-fetch off. Example: 10 items ending "false" at page 2 add
			// 10 rows and set page 3.
			case WHAT_DID_MORE:{
				if(msg.obj!=null){
					List<HostWeiboAccountBean> tempMicroList = (List<HostWeiboAccountBean>) msg.obj;
					for(int i=0;i<tempMicroList.size();i++){
					    if(tempMicroList.get(i).getEnd().equals("false")){
					        microWeiboList.add(tempMicroList.get(i));
					    }
					    if(tempMicroList.get(i).getEnd().equals("false")&& i==tempMicroList.size()-1){
					    	microCurPage++;
					    	mPullDownView.notifyDidMore();
					    	mPullDownView.setShowFooter();
					    }
					    if(i==tempMicroList.size()-1 && tempMicroList.get(i).getEnd().equals("true")){
					    	mPullDownView.setHideFooter();
					    	mPullDownView.enableAutoFetchMore(false, microWeiboList.size());
					    }
					}
					microprocessorAdapter.notifyDataSetChanged();
				}
			}break;
			default : break;
			}
		};
	};
	
	
	/**
	 * 第一次获取微动态的回调接口
	 */
	class FirstMicroCallBackListener implements CallbackListener{

		/**
		 * Handles the first feed response after onCreate's request.
		 */
		@Override
		public void callBack(String result) {
			String res = SharedPreferencesUtil.get(MicroprocessorActivity.this, "sdxcgbmicroprocessor", "time");
			Date now = new Date();
			long Difference = now.getTime() - Long.parseLong(res);
			Dom4jResolveXML d4jXML = new Dom4jResolveXML();
			
			// When a cache under five minutes old exists, the network result is dropped. The
			// cached rows are already on screen, so only the page is advanced: 1 becomes 2, and
			// the next load-more asks for page 2.
			if(!res.equals("0") && Difference<300000 && microCurPage<=2 && d4jXML.readFileByChars(fileURL_Dynamic).length()>0){
				microCurPage++;
				firstMicroIsComplete = true;
				
			}else{					
			
		    //延时显示
				
			Timer timer = new Timer(true);					
				// After 500 ms, loadingNetDataHeader message 1 animates the feed's loading header
				// away on the main thread.
				timer.schedule(new TimerTask(){
					@Override
					public void run() {
						loadingNetDataHeader.sendEmptyMessage(1);
					}					
				}, 500);			
			 createMicro(result,false);
			
			// microCurPage equals 2 only after a full first page with more to come; a first page
			// whose last item is end "true" leaves it at 1, and nothing is cached.
			if(microCurPage ==2){
				//创建缓存文件
				d4jXML.createXML(fileURL_Dynamic, result);
			    //保存时间
			     Date date = new Date();
				 SharedPreferencesUtil.save(MicroprocessorActivity.this, "sdxcgbmicroprocessor", "time", date.getTime()+"");
				}
			}
		   }
	  }
	
	
	/**
	 * Message 1 animates the feed's loading header and 2 the account tab's. A header already GONE,
	 * hidden by a fresh timestamp, is left alone.
	 */
	Handler loadingNetDataHeader = new Handler(){
		  @Override
		public void handleMessage(Message msg) {
			  super.handleMessage(msg);
			  switch (msg.what) {
			  case 1:
			  if(mPullDownLoadView.getVisibility() != View.GONE){				
					MobileAnimation.mobileAnimation(0, 0, 0, -100, 1, 300,mPullDownLoadView,mPullDownView);				
			  }
					break;
			case 2:
				  if(wPullDownLoadView.getVisibility() != View.GONE){				
						MobileAnimation.mobileAnimation(0, 0, 0, -100, 1, 300,wPullDownLoadView,wPullDownView);				
				  }
					break;
			default:
				break;
			}			
			}		  
		  };		  
		  
    /**
     * Shared by the cached path (islocal true) and the network path. Cached XML is parsed without
     * a header, so its code is taken as 100 and the page counter and completion flag are left
     * untouched.
     */
    public void createMicro(String result,boolean islocal)
	{
		//解析XML数据
		firstMicroList = new ArrayList<HostWeiboAccountBean>();
		//通过XML头部信息判断数据请求状态
		XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
		if(islocal){
			firstMicroList = (List<HostWeiboAccountBean>)ParseXMLTools.TNTOBJResolveXML(HostWeiboAccountBean.class, result);
		}else{
		    firstMicroList = (List<HostWeiboAccountBean>)ParseXMLTools.TNTResolveXML(xmlHeaderBean,HostWeiboAccountBean.class, result);
		    if(ParseXMLTools.resultSet.equals("no_code")){
				  Toast.makeText(MicroprocessorActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
		//设置适配器
		if(firstMicroList!=null && firstMicroList.size()>0){
			//通过XML头部信息判断数据请求状态
	    	 	
	    	 String resultCode = null;
	    	 if(islocal){
	    		 resultCode = "100";
	    	 }else{
	    		 resultCode = xmlHeaderBean.getCode();
	    	 }
	    	 try{
	    			// A non-numeric code throws NumberFormatException, which is caught and logged
	    			// below; no rows change in that case.
	    			if(resultCode!=null && Integer.parseInt(resultCode)==100)
	    			{
	    				if(!islocal){
	    				//初始化判断标识
	    				  microCurPage = 1;
	    				  firstMicroIsComplete = true;
	    				}
    					// A new list replaces the old one, so cached rows shown earlier are
    					// dropped when network data arrives.
    					microWeiboList = new LinkedList<HostWeiboAccountBean>();
    					if(firstMicroList!=null){
    						List<HostWeiboAccountBean> tempMicroList = firstMicroList;
    						if(tempMicroList.size()>0){
    						   for(int i=0;i<tempMicroList.size();i++){
    							   //解析数据添加到集合中并准备请求下一页
    						    if(tempMicroList.get(i).getEnd().equals("false")){
    	    						microWeiboList.add(tempMicroList.get(i));
    						    }
    						    // Only network data advances the page; a cached page must not move
    						    // it past what the server has actually returned.
    						    if(tempMicroList.get(i).getEnd().equals("false")&& i==tempMicroList.size()-1 && !islocal){
    	    					      microCurPage++;
    	    					}
    						    if(i==tempMicroList.size()-1 && tempMicroList.get(i).getEnd().equals("true")){
    						    	mPullDownView.enableAutoFetchMore(false, microWeiboList.size());
    						    }
    						   }				
    						   // 初始化数据适配器
    						   microprocessorAdapter = new MicroprocessorAdapter(MicroprocessorActivity.this);
    						   mListView.setAdapter(microprocessorAdapter);
    						   // A last item of end "false" means more pages exist, so auto-fetch
    						   // and the footer are turned on.
    						   if(tempMicroList.get(tempMicroList.size()-1).getEnd().equals("false")){
    						   mPullDownView.enableAutoFetchMore(true, 1);
    						   mPullDownView.setShowFooter();
    						   }else{
    						   mPullDownView.setHideFooter();
    						   }
    						   mPullDownView.setShowHeader();
    						   microprocessorAdapter.notifyDataSetChanged();
    						   }else{
    						   mPullDownView.setHideHeader();
    						   mPullDownView.setHideFooter();
    						}
    					}else{
    						//准备进入响应提醒界面
    						Intent intent = new Intent(MicroprocessorActivity.this,ErrorActivity.class);
    						startActivity(intent);
    					}
	    			}
	    	  }
	    	  catch(Exception e){
	    		  CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag,"第一次解析微动态XML异常"+e.getMessage());
	    	  }
		}else{
			// Empty or unparseable data closes the activity and opens ErrorActivity, unless cached
			// rows are already showing, in which case a toast is shown instead.
			if(!dyisshowlocal){
				//准备进入不响应提醒界面
				  finish();
	    		  startActivity(new Intent(MicroprocessorActivity.this,ErrorActivity.class));
			}else{
	    		Toast.makeText(MicroprocessorActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	  class MicroProcessorListItemClick implements OnItemClickListener{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The click position is one ahead of the list index, so row 1 maps to element 0.
				HostWeiboAccountBean weiboContent = microWeiboList.get(position-1);
				Intent intent = new Intent(MicroprocessorActivity.this,HostWeiboDetailActivity.class);
				intent.putExtra("weiboID", weiboContent.getWeiboID());
				startActivity(intent);
			}
			
       }	
		/**
		 * The page is read from microCurPage when the request is built, so the caller must have
		 * set it before this runs.
		 */
		private List<BasicNameValuePair> makeMicroPostData(){
			List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
			postData.add(new BasicNameValuePair("cls", "ChannelWeibo"));
			postData.add(new BasicNameValuePair("method", "list"));
			postData.add(new BasicNameValuePair("page", String.valueOf(microCurPage)));
			postData.add(new BasicNameValuePair("channelName", "sdxcgb"));
			return postData;
			
		}
		/**
		 * 微动态适配器
		 */
		class MicroprocessorAdapter extends BaseAdapter{
			
			private LayoutInflater mInflater;
			
			/**
			 * Caches the inflater used by getView for each new row.
			 */
			private MicroprocessorAdapter(Context mContext){
				mInflater = LayoutInflater.from(mContext);
			}
			@Override
			public int getCount() {
				// Reads the live microWeiboList, so every change to that list must be followed by
				// notifyDataSetChanged.
				return microWeiboList.size();
			}

			@Override
			public Object getItem(int position) {
				return microWeiboList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				HostWeiboAccountBean obj = microWeiboList.get(position);
				
				MicroprocessorViewHolder holder;
				// Recycled rows reuse the holder stored in the view's tag; only new rows inflate
				// the layout and look up their child views.
				if(convertView==null){
					convertView = mInflater.inflate(R.layout.micro_processor_item, null);
					holder = new MicroprocessorViewHolder();
					holder.headerView = (ImageView) convertView.findViewById(R.id.micro_weibo_person_head_img);
					holder.presenterName = (TextView)convertView.findViewById(R.id.micro_weibo_person_name);
					holder.creatTime = (TextView)convertView.findViewById(R.id.micro_weibo_create_time);
					holder.content = (TextView)convertView.findViewById(R.id.micro_weibo_content);
					holder.weiboPic = (ImageView) convertView.findViewById(R.id.micro_weibo_pic);
					//来自哪里
					holder.comefrom =  (TextView)convertView.findViewById(R.id.micro_weibo_comefrom);
					//设置默认人头图片
					holder.headerView.setImageResource(R.drawable.avatar_weiboliebiao72);
					convertView.setTag(holder);
				}else{
				    holder = (MicroprocessorViewHolder)convertView.getTag();
				}
				//设置标签
				holder.headerView.setTag(obj.getProfileImageURL());			
				// The avatar view is tagged with its URL before loading starts.
				ApplicationHelper.imageLoader.displayImage(obj.getProfileImageURL(),holder.headerView,Constants.DiOptionsTypeFour,Constants.animateFirstListener);
				holder.presenterName.setText(obj.getBelongName());
				holder.creatTime.setText(obj.getCreatedTime());
				holder.content.setText(obj.getWeiboText());
				holder.comefrom.setText("来自："+obj.getA());
				// The text "null" marks a post without a thumbnail; GONE keeps a recycled row from
				// showing an earlier picture.
				if(!obj.getThumbnailPic().equals("null")){
					holder.weiboPic.setVisibility(View.VISIBLE);
				    ApplicationHelper.imageLoader.displayImage(obj.getThumbnailPic(), holder.weiboPic,null,Constants.animateFirstListener);
				}else{
					holder.weiboPic.setVisibility(View.GONE);
				}   
				return convertView;
			}
		}
		/**
		 * 微动态适配器数据载体
		 */
		class MicroprocessorViewHolder{
			ImageView headerView;
			ImageView weiboPic;
			TextView presenterName;
			TextView  creatTime;
			TextView  content;
			TextView comefrom;
		}
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.micro_processor_title_back:
				finish();
				break;
			case R.id.micro_page_content_header_text_one:
				// Changing the pager item also fires onPageSelected, which sets Tag_State and
				// recolors the titles.
				mPager.setCurrentItem(0);
				Tag_State = Tag_Micro;
				break;
			case R.id.micro_page_content_header_text_two:
				mPager.setCurrentItem(1);
				Tag_State = Tag_Weibo;
				break;
			}
			
		}
		
		/**
		 * 官方微博初始化数据
		 */
		private void initWeiboData(){
			// The account tab is visible when this runs, so Tag_State is set to it.
			Tag_State = Tag_Weibo;
			DoHttpRequest	loginRequest = new DoHttpRequest(1,"http://api.example/ajax/DealRequest.do",makeWeiboPostData(),new FirstWeiboBackListener());		
			ThreadPoolUtils.execute(loginRequest);
		}
		public class MyOnPageChangeListener implements OnPageChangeListener {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Recolors the titles, moves the underline and sets Tag_State for the selected
				// page.
				switch (position) {
				case 0:
					microButton.setTextColor(MicroprocessorActivity.this.getResources().getColor(R.color.darkpurple));
					weiboButton.setTextColor(MicroprocessorActivity.this.getResources().getColor(R.color.lightpurple));
					Tag_State = Tag_Micro;
					microImgLine.setVisibility(View.VISIBLE);
					weiboImgLine.setVisibility(View.INVISIBLE);
					break;
				case 1:
					microButton.setTextColor(MicroprocessorActivity.this.getResources().getColor(R.color.lightpurple));
					weiboButton.setTextColor(MicroprocessorActivity.this.getResources().getColor(R.color.darkpurple));	
					Tag_State = Tag_Weibo;
					weiboImgLine.setVisibility(View.VISIBLE);
					microImgLine.setVisibility(View.INVISIBLE);
					// The first visit to the account tab shows its cache, if any, and starts its
					// first network request; FirstLoad makes sure this happens once.
					if(FirstLoad){
						FirstLoad = false;
						Dom4jResolveXML  d4jXML = new Dom4jResolveXML();
						  if(d4jXML.readFileByChars(fileURL_Microblog).length()>0){
							  createWeibo(d4jXML.readFileByChars(fileURL_Microblog),true);
							  microisshowlocal = true;
						  }else{
							  wPullDownLoadView.setVisibility(View.VISIBLE);
						  }
						initWeiboData();
					}
					break;
				}
				// currIndex only records the selected page.
				currIndex = position;
			}
		}

		class FirstWeiboBackListener implements CallbackListener{

			@Override
			public void callBack(String result) {
				String res = SharedPreferencesUtil.get(MicroprocessorActivity.this, "sdxcgbmicroprocessorweibo", "time");
				Date now = new Date();
				long Difference = now.getTime() - Long.parseLong(res);
				Dom4jResolveXML d4jXML = new Dom4jResolveXML();
				
				// The same five-minute cache rule as the feed: when it holds, the network result
				// is dropped and weiboCurPage moves from 1 to 2.
				if(!res.equals("0") && Difference<300000 && weiboCurPage<=2 && d4jXML.readFileByChars(fileURL_Microblog).length()>0){
					weiboCurPage++;
					firstWeiboIsComplete = true;
					
				}else{					
				
			    //延时显示
					
				Timer timer = new Timer(true);					
					timer.schedule(new TimerTask(){
						@Override
						public void run() {
							loadingNetDataHeader.sendEmptyMessage(2);
						}					
					}, 500);
					createWeibo(result,false);
					// This tab caches on weiboCurPage of 2 or less, so a single complete page
					// (page left at 1) is cached too.
					if(weiboCurPage<=2){
						//创建缓存文件
						d4jXML.createXML(fileURL_Microblog, result);
					    //保存时间
					     Date date = new Date();
						 SharedPreferencesUtil.save(MicroprocessorActivity.this, "sdxcgbmicroprocessorweibo", "time", date.getTime()+"");
						}
				   }
			  }
		}
		
		/**
		 * Handles a load-more response for accounts; only a non-empty batch with code 100 reaches
		 * weboHandler.
		 */
		class GetMoreWeiboCallBackListener implements CallbackListener{
			@Override
			public void callBack(String result) {
				offwbmoreList = new ArrayList<OfficialWeiboBean>();
				//解析XML数据
				XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
				offwbmoreList = (List<OfficialWeiboBean>)ParseXMLTools.TNTResolveXML(xmlHeaderBean,OfficialWeiboBean.class, result);
				if(ParseXMLTools.resultSet.equals("no_code")){
					  Toast.makeText(MicroprocessorActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				if(offwbmoreList!=null && offwbmoreList.size()>0){
					//通过XML头部信息判断数据请求状态
			    	 String resultCode = xmlHeaderBean.getCode();
			    	 try{
			    			if(resultCode!=null && Integer.parseInt(resultCode)==100)
			    			{
			    				Message msg = weboHandler.obtainMessage(WHAT_DID_MORE);
			    				msg.obj = offwbmoreList;
			    				msg.sendToTarget();
			    			}
			    	   }catch(Exception e)
			    	   {
			    		  CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag,"解析加载更多微博XML异常"+e.getMessage());
			    	   }
				}
			}			
		}
		
		/**
		 * Account-tab counterpart of createMicro, with the same treatment of islocal, code 100,
		 * end flags and page counting.
		 */
		public void createWeibo(String result,boolean islocal) {
			offwbList = new ArrayList<OfficialWeiboBean>();
			//解析XML数据
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			if(islocal){
				offwbList = (List<OfficialWeiboBean>)ParseXMLTools.TNTOBJResolveXML(OfficialWeiboBean.class, result);
			}else{
			    offwbList = (List<OfficialWeiboBean>)ParseXMLTools.TNTResolveXML(xmlHeaderBean,OfficialWeiboBean.class, result);
			    if(ParseXMLTools.resultSet.equals("no_code")){
					  Toast.makeText(MicroprocessorActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
			if(offwbList!=null && offwbList.size()>0){
				String 	resultCode = null;
		    	 if(islocal){
		    		 resultCode = "100";
		    	 }else{
		    		 //通过XML头部信息判断数据请求状态
		    		 resultCode = xmlHeaderBean.getCode();
		    	 }
				 try{
		    			if(resultCode!=null && Integer.parseInt(resultCode)==100)
		    			{   
		    				if(!islocal){
		    				//初始化页码
		    				weiboCurPage = 1;
		    				//第一次数据加载完成
		    				firstWeiboIsComplete = true;
		    				}
		    				weiboList = new LinkedList<OfficialWeiboBean>();
		    				if(offwbList!=null){
		    					List<OfficialWeiboBean> tempWeiboList = offwbList;
		    					if(tempWeiboList.size()>0){
		    					    for(int i=0;i<tempWeiboList.size();i++){
		    					     if(tempWeiboList.get(i).getEnd().equals("false")){
			    						weiboList.add(tempWeiboList.get(i));
		    					       }
		    					     if(tempWeiboList.get(i).getEnd().equals("false")&& i==tempWeiboList.size()-1 && !islocal){
		    					      weiboCurPage++;
		    					     }
		    					    }
		    					    weiboAdapter = new WeiboAdapter(MicroprocessorActivity.this);
		    					    wListView .setAdapter(weiboAdapter);
		    					    // A last item of end "true" disables auto-fetch and hides the
		    					    // footer; otherwise both are enabled.
		    					    if(tempWeiboList==null||tempWeiboList.size()==0||tempWeiboList.get(tempWeiboList.size()-1).getEnd().equals("true")){
		    					    	wPullDownView.enableAutoFetchMore(false, weiboList.size());
		    					    	wPullDownView.setHideFooter();
		    					    }else{
		    					    	wPullDownView.enableAutoFetchMore(true, weiboList.size());
		    					    	wPullDownView.setShowFooter();
		    					    }
		    					    weiboAdapter.notifyDataSetChanged();
		    					}else{
		    					   wPullDownView.setHideFooter();
		    					}
		    				}
		    			}
		    	  }
		    	  catch(Exception e){
		    		  CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag,"第一次解析微博XML异常"+e.getMessage());
		    	  }
			}else{
				// When no cached accounts are showing, a failed load closes the activity and opens
				// ErrorActivity.
				if(!microisshowlocal){
					//准备进入不响应提醒界面
					  finish();
		    		  startActivity(new Intent(MicroprocessorActivity.this,ErrorActivity.class));
				 }else{
		    		Toast.makeText(MicroprocessorActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
				 }
			}
		}
		/**
		 * Requests the account page weiboCurPage as it stands when the request is built.
		 */
		private List<BasicNameValuePair> makeWeiboPostData(){
			List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
			postData.add(new BasicNameValuePair("cls","OfficialWeibo"));
			postData.add(new BasicNameValuePair("method","list"));
			postData.add(new BasicNameValuePair("channelName","sdxcgb"));
			postData.add(new BasicNameValuePair("page",String.valueOf(weiboCurPage)));
			postData.add(new BasicNameValuePair("product","9"));
			return postData;
		}
		/**
		 * Runs on the main thread like microHandler. WHAT_DID_LOAD_DATA rebuilds the adapter the
		 * way createWeibo does, WHAT_DID_REFRESH only shows a toast, and WHAT_DID_MORE appends
		 * rows.
		 */
		private  Handler weboHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case WHAT_DID_LOAD_DATA:{
					if(msg.obj!=null){
						List<OfficialWeiboBean> tempWeiboList = (List<OfficialWeiboBean>)msg.obj;
						if(tempWeiboList.size()>0){
						    for(int i=0;i<tempWeiboList.size();i++){
						        if(tempWeiboList.get(i).getEnd().equals("false")){
				    	      	weiboList.add(tempWeiboList.get(i));
						        }
						        if(tempWeiboList.get(i).getEnd().equals("false")&& i==tempWeiboList.size()-1){
						    	      	weiboCurPage++;
						        }
						    }
						    weiboAdapter = new WeiboAdapter(MicroprocessorActivity.this);
						    wListView .setAdapter(weiboAdapter);
						    if(tempWeiboList==null||tempWeiboList.size()==0||tempWeiboList.get(tempWeiboList.size()-1).getEnd().equals("true")){
						    	wPullDownView.enableAutoFetchMore(false, weiboList.size());
						    	wPullDownView.setHideFooter();
						    }else{
						    	wPullDownView.enableAutoFetchMore(true, weiboList.size());
						    	wPullDownView.setShowFooter();
						    }
						    weiboAdapter.notifyDataSetChanged();
						}else{
						   wPullDownView.setHideFooter();
						}
					}
				}break;
				case WHAT_DID_REFRESH:{
					Toast.makeText(MicroprocessorActivity.this, "没有最新数据", Toast.LENGTH_SHORT).show();
				}break;
				case WHAT_DID_MORE:{
					if(msg.obj!=null){
						List<OfficialWeiboBean> tempWeiboList = (List<OfficialWeiboBean>)msg.obj;
						for(int i=0;i<tempWeiboList.size();i++){
				      	  if(tempWeiboList.get(i).getEnd().equals("false")){
				      		weiboList.add(tempWeiboList.get(i));
				      	  }
				      	  // As with the feed, the last item's end flag decides whether the page
				      	  // advances or auto-fetch stops.
				      	  if(tempWeiboList.get(i).getEnd().equals("false")&& i==tempWeiboList.size()-1){
						       weiboCurPage++;
						       wPullDownView.notifyDidMore();
						       wPullDownView.setShowFooter();
						   }
				      	  if(i==tempWeiboList.size()-1 && tempWeiboList.get(i).getEnd().equals("true")){
				      		  wPullDownView.enableAutoFetchMore(false, weiboList.size());
				      		  wPullDownView.setHideFooter();
				      		  }
				        }
						weiboAdapter.notifyDataSetChanged();
					}
				}break;
				}
			};
		};
		private WeiboAdapter weiboAdapter;
		private PullToRefreshListView wPullDownView;
		
		/**
		 * Reads weiboList directly and formats the follower count for display.
		 */
		class WeiboAdapter extends BaseAdapter{

			private LayoutInflater mInflater;
			private WeiboAdapter(Context mContext){
				mInflater = LayoutInflater.from(mContext);
			}
			@Override
			public int getCount() {
				return weiboList.size();
			}

			@Override
			public Object getItem(int position) {
				return weiboList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				OfficialWeiboBean obj = weiboList.get(position);
				WeiboViewHolder holder;
				if(convertView==null){
					convertView = mInflater.inflate(R.layout.officialweibo_list_item, null);

						holder = new WeiboViewHolder();
						holder.weiboHeader = (ImageView) convertView.findViewById(R.id.official_header_img);
						holder.weiboName = (TextView)convertView.findViewById(R.id.official_name_text);
						holder.weiboFollowers = (TextView)convertView.findViewById(R.id.official_followers_text);
						holder.lastWeibo = (TextView)convertView.findViewById(R.id.official_lastweibo);
						// 设置默认图片
						holder.weiboHeader.setImageResource(R.drawable.avatar_weiboliebiao72);
						convertView.setTag(holder);
				}else{
				    holder = (WeiboViewHolder)convertView.getTag();
				}
				holder.weiboHeader.setTag(obj.getProfileImageURL());	
				ApplicationHelper.imageLoader.displayImage(obj.getProfileImageURL(),holder.weiboHeader,Constants.DiOptionsTypeFour,Constants.animateFirstListener);
				int fen = 0;
				// A null or empty count shows 0; a non-numeric count makes Integer.parseInt throw.
				if(obj.getFollowersCount()!=null && !obj.getFollowersCount().equals("")){
				      fen = Integer.parseInt(obj.getFollowersCount());	
				}
				String fensiCount;
				// Counts above 10000 are shown in units of ten thousand with one truncated
				// decimal: 123456 becomes 123, then "12.3万", and 10999 becomes "1.0万"; exactly
				// 10000 is shown as is.
				if(fen > 10000){
				    //缩小1000倍
					fen=fen/1000;
					int t = fen%10;
					int s = fen/10;
			        fensiCount = s+"."+t+"万";
				}else{
					fensiCount = fen+"";
				}
				holder.weiboName.setText(obj.getBelongName());
				holder.weiboFollowers.setText("粉丝:" + fensiCount);
				// The text "null" means the account has no latest post.
				if(obj.getLastWeibo().equals("null")){
					holder.lastWeibo.setText("无最新动态");
				} else{
					holder.lastWeibo.setText("最新动态:" + obj.getLastWeibo());
				}
				return convertView;
			}
			
		}
	  class WeiboListItemClick implements OnItemClickListener{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The same one-row offset as the feed list: row 1 is element 0.
				OfficialWeiboBean obj = weiboList.get(position-1);
		       //跳转前传递参数内容
		      Intent intent = new Intent(MicroprocessorActivity.this,WeiboDetailActivity.class);
		      intent.putExtra("WeiboName", obj.getBelongName());
		      intent.putExtra("WeiboID", obj.getOffcialID());
		      startActivity(intent);
			}
	  }
	  class WeiboViewHolder{
		  TextView weiboName;
		  ImageView weiboHeader;
		  TextView weiboFollowers;
		  TextView lastWeibo;
	  }
		@Override
		protected void onResume() {
			super.onResume();
			// The player button's listener is attached here and again in onStart.
			CommonDoBack.doAudioPlayerListen(mainToAudioPlayer);
		}
		@Override
		protected void onStart() {
			super.onStart();
			CommonDoBack.doAudioPlayerListen(mainToAudioPlayer);
		}
		@Override
		protected void onDestroy() {
			// Cancelling the shared timer stops any load-more task still waiting for the first
			// page.
			moreTimer.cancel();
			super.onDestroy();
		}
}
