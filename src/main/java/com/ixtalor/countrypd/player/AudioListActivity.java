/*
 * Shows the playlist for the audio program passed in by the launching Intent, either as months in
 * an expandable list or as a paged list with pull-down and load-more. onCreate reads the extras,
 * opens a progress dialog and posts a form request through DoHttpRequest on ThreadPoolUtils. Each
 * callback parses the XML reply with ParseXMLTools and uses it only when the header code is 100.
 * Paged results go through notMonthHandler into notMonthVideoList, LoadingDialogHandle closes the
 * dialog, and noVideoListContent shows an empty-state image when nothing usable arrives. Tapping a
 * playable item closes this screen and any open player, then starts AudioPlayerVLCActivity with
 * the chosen bean.
 */
package com.ixtalor.countrypd.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.countrypd.ErrorActivity;
import com.ixtalor.countrypd.R;
import com.ixtalor.countrypd.pojo.AudioBean;
import com.ixtalor.countrypd.pojo.MonthVideoGroup;
import com.ixtalor.countrypd.pojo.XMLHeaderBean;
import com.ixtalor.countrypd.pull.PullToRefreshListView;
import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.CommonDoBack;
import com.ixtalor.countrypd.utils.Constants;
import com.ixtalor.countrypd.utils.DoHttpRequest;
import com.ixtalor.countrypd.utils.NetStateRecevier;
import com.ixtalor.countrypd.utils.ParseXMLTools;
import com.ixtalor.countrypd.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Implements View.OnClickListener only for the close button in the title bar, which initLayout
 * registers.
 */
public class AudioListActivity extends Activity implements View.OnClickListener{
	//静态类参数
	private String 			Tag = "AudioListActivity";

	//获取动态类
	private String         customerID;              //用户ID
	private String         titleName;               //标题名称
	/**
	 * Only "audio" makes initData read curAudioBean. "liveAudio" only changes which image
	 * noVideoListContent shows.
	 */
	private String         type;                    //audio,liveAudio
	/**
	 * Compared with each paged item's audio id, so the matching row is drawn as now playing and
	 * gets no click listener.
	 */
	private String         programID;               //当前点播节目ID
	/**
	 * Holds the first seven characters of the "month" extra. MonthListCallBackListener compares it
	 * with each group's getMonth to pick the month whose children are fetched and expanded first.
	 */
	private String         curMonth;                //当前播放的节目月份
	/**
	 * Stays null unless type is "audio". When set, it supplies the columnID and audioID sent with
	 * every request.
	 */
	private AudioBean 	   curAudioBean;           //当前播放的视频 
	
 	/**
 	 * Page number for load-more. It starts at 0, which the first request uses, and is raised
 	 * before each load-more request. A failed reply lowers it again, so the next attempt asks for
 	 * the same page.
 	 */
 	private int 			notMonthCurPage = 0;      //非栏包页数
	/**
	 * Page number for pull-down. It counts down from 0, so the first pull asks for page -1 and the
	 * next for -2. It is raised back only when the reply is not code 100.
	 */
	private int				preNotMonthCurPage  = 0;
	//私有控件
	private TextView        videoListTitle;
	private ImageButton     videoListButton;
	private ExpandableListView elv;
	private ProgressDialog  progressDialog;           //进度Dialog
	/**
	 * Replaced by every reply that GetGroupChildCallBackListener handles.
	 */
	private List<AudioBean> childList;
	private MonthVideoAdapter monthVideoAdapter;
	private NotMonthVideoAdapter notMonthVideoAdapter;
	//容器
	private ListView		lv;
	/**
	 * Filled by MonthListCallBackListener. MonthVideoAdapter keeps this same list, so
	 * setGroupChild on an entry shows up once notifyDataSetChanged runs.
	 */
	private List<MonthVideoGroup> monthVideoGroup;
	/**
	 * Created again on each good first page and backs NotMonthVideoAdapter. Pull-down results go
	 * in at the head with addAll(0, ...) and load-more results go at the tail.
	 */
	private LinkedList<AudioBean> notMonthVideoList;           //非栏包视频List

	
	//接受数据容器
	private PullToRefreshListView notMonthListPullDownView;
	//非栏包列表更新容器
	private Handler notMonthHandler = new Handler()
    {
    	 // what selects the step: 0 is the first page, 1 is pull-down and 2 is load-more. obj
    	 // holds the parsed AudioBean list, or null when the callback found nothing usable.
    	 public void handleMessage(Message msg)
    	 {
    		  @SuppressWarnings("unchecked")
 			List<AudioBean> tempNotMonthFirstList;
 			  @SuppressWarnings("unchecked")
 		  List<AudioBean> tempNotMonthPreList;
 			  @SuppressWarnings("unchecked")
 		  List<AudioBean> tempNotMonthMoreList;

    		 switch(msg.what)
    		   {
    		    case 0:
    		    	//首次加载非栏包数据
    		    	tempNotMonthFirstList = (List<AudioBean>)msg.obj;
    		    	// A null or empty first page turns auto fetch off and hides both header and
    		    	// footer, so neither pull gesture can start. The dialog is still closed. No
    		    	// adapter is set on lv in this case.
    		    	if(tempNotMonthFirstList==null || tempNotMonthFirstList.size()<=0)
    		    	 {
    		    		//第一次并且没得数据,隐藏上下拉
    		    		notMonthListPullDownView.enableAutoFetchMore(false,0);
    					notMonthListPullDownView.setHideHeader();
    					notMonthListPullDownView.setHideFooter();
    					notMonthListPullDownView.notifyDidMore();
    					LoadingDialogHandle.sendEmptyMessage(0);
    		    	   	break;
    		    	 }
    		    	else{
    		    	   // Items whose getEnd is "true" are the server's end marker and are skipped
    		    	   // at any position. For example, a reply of A, B and a marker leaves A and
    		    	   // B, and auto fetch is enabled with a count of 2.
    		    	   for(int i =0;i<tempNotMonthFirstList.size();i++)
    		    	    {
    				     if(tempNotMonthFirstList.get(i).getEnd().equals("true"))
    				      {
    				    	//最后一条数据跳过，表示最后数据
    				      }
    				     else
    				      {
    				       notMonthVideoList.add(tempNotMonthFirstList.get(i));
    				      }
    			      }
    		          // The adapter is made only here. Cases 1 and 2 call notifyDataSetChanged on
    		          // it, and they can only run after NotMonthListCallBackListener has set the
    		          // pull listener, which it does only on the path that sends this case with a
    		          // non-empty list.
    		          notMonthVideoAdapter = new NotMonthVideoAdapter(AudioListActivity.this);
    		          lv.setAdapter(notMonthVideoAdapter);	
    		          notMonthListPullDownView.enableAutoFetchMore(true, notMonthVideoList.size());
    		          notMonthListPullDownView.setShowHeader();
    		          notMonthListPullDownView.setShowFooter();
    		          notMonthListPullDownView.notifyDidMore();
    		          LoadingDialogHandle.sendEmptyMessage(0);
    		    	}
    		    	break;
    		    case 1:
    		    	//下拉更新
    		    	tempNotMonthPreList = (List<AudioBean>)msg.obj;
    		    	// An empty pull-down reply shows a "no new data" toast and closes the refresh.
    		    	// preNotMonthCurPage is not raised here, so the next pull asks for the page
    		    	// before it.
    		    	if(tempNotMonthPreList==null || tempNotMonthPreList.size()<=0)
    		    	 {
    		    		Toast.makeText(AudioListActivity.this, "没有最新数据",Toast.LENGTH_LONG).show();
    		 		    notMonthVideoAdapter.notifyDataSetChanged();
						notMonthListPullDownView.RefreshComplete();
    		    	   	break;
    		    	 }
    		    	else{
    		    		//删除表示最后一条的数据
    		    	  if(tempNotMonthPreList.get(tempNotMonthPreList.size()-1).getEnd().equals("true"))
    		    	   {
    		    		tempNotMonthPreList.remove(tempNotMonthPreList.size()-1);
 		                notMonthVideoList.addAll(0, tempNotMonthPreList);
    		    	   }
    		    	  else
    		    	   {
    		    		 notMonthVideoList.addAll(0, tempNotMonthPreList);
    		    	   }
    		    	  notMonthVideoAdapter.notifyDataSetChanged();
					  notMonthListPullDownView.RefreshComplete();
					  // The cache colour hint and selector are set again after each refresh, with
					  // the same values NotMonthListCallBackListener applied first.
					  lv.setCacheColorHint(0);
		              lv.setSelector(R.color.videoListBackCommon);
    		    	}
    		    	break;
    		    case 2:
    		    	//List更新
    		    	tempNotMonthMoreList = (List<AudioBean>)msg.obj;
    		        // An empty load-more page is read as the end of the list: auto fetch turns off
    		        // and the footer hides. notMonthCurPage stays at the page that came back
    		        // empty.
    		        if(tempNotMonthMoreList==null || tempNotMonthMoreList.size()<=0)
   		             {
    		    	   notMonthListPullDownView.notifyDidMore();
    		    	   notMonthListPullDownView.enableAutoFetchMore(false, notMonthVideoList.size());
    		    	   notMonthListPullDownView.setHideFooter();
   		    	       break;
   		    	     }
    		        else{
    		    	  //添加更新的数据
    		    	  for(int i=0;i<tempNotMonthMoreList.size();i++)
    		    	   {
    		    	   // Unlike the pull-down step, end markers are filtered at any position and
    		    	   // every other item is appended in order.
    		    	   if(!tempNotMonthMoreList.get(i).getEnd().equals("true"))//不是结束标志放进去
    		    	      notMonthVideoList.add(tempNotMonthMoreList.get(i));
    		    	   }
    		        notMonthVideoAdapter.notifyDataSetChanged();
 				    notMonthListPullDownView.notifyDidMore();
    		       }
    		       break;
    			default:break;
    		   }
     	
    	 super.handleMessage(msg);
    	}
    };
    //加载进度框隐藏控制器
    private Handler LoadingDialogHandle = new Handler()
    {
    	 // Only what 0 is used. It closes whatever dialog progressDialog holds at that moment, and
    	 // a group click may have replaced it with a new one.
    	 public void handleMessage(Message msg)
    	 {
    		switch(msg.what)
    		 {
    		   case 0:
    			   progressDialog.dismiss();
    		   break;
    		   default:break;
    		 }
    		super.handleMessage(msg);
        }
    };
    
    
	 protected void onCreate(Bundle savedInstanceState) 
	  {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.audio_list_page);
	    // Runs before initData and before any request is sent.
	    if(Constants.version>10)
	    { 
		   CommonDoBack.solveHighSDKNetworkWork();
		}
		
		// initData must run first, because initLayout puts titleName in the title. The dialog that
		// initLayout opens stays up until a later callback or the branch below closes it.
		initData();
		initLayout();
		// Only a bean with isMonth "1" gets the month list. Any other bean takes the paged list;
		// without a bean (type other than "audio") the empty-content view shows.
		if(curAudioBean !=null && curAudioBean.getIsMonth().equals("1"))
	    getMonthList();
	    else if(curAudioBean !=null)
	    getNotMonthList();
	    else{
	     // No bean means no request will be made, so the dialog opened in initLayout is closed
	     // here.
	     LoadingDialogHandle.sendEmptyMessage(0);
	     noVideoListContent();
	    }
	  }
	 public void onClick(View v)
	  {
		switch(v.getId())
		 {
		  case R.id.audio_player_list_title_close://关闭Button
			  quitVideoListPage();
		  break;
		 }
	  }

	 
	 /*初始化类 */
	 /*传递参数 */
	 private void initData()
	  { 
		// Expects the Intent to carry extras. "month" must hold at least seven characters, or
		// substring throws StringIndexOutOfBoundsException before the screen is built.
		titleName = getIntent().getExtras().getString("name");
		programID = getIntent().getExtras().getString("programId");
	    customerID = getIntent().getExtras().getString("customerId");
	    type = getIntent().getExtras().getString("type");
	    curMonth = getIntent().getExtras().getString("month").substring(0,7);
	    if(type.equals("audio"))
	    {
	    // Read under the key "com.ixtalor.AudioBean" only for type "audio". Any other type leaves
	    // curAudioBean null.
	    curAudioBean = (AudioBean)getIntent().getSerializableExtra("com.ixtalor.AudioBean");
	    }
	  }
	 
	 
	 /*初始化内部控件 */
	 private void initLayout()
	  {
		videoListTitle = (TextView)findViewById(R.id.title);
		videoListButton = (ImageButton)findViewById(R.id.audio_player_list_title_close);
		videoListTitle.setText(titleName);
		videoListButton.setOnClickListener(this);
		// Indeterminate and not cancelable, so the user cannot close it. It stays until
		// LoadingDialogHandle receives what 0.
		progressDialog = ProgressDialog.show(this, "加载中",
				"列表努力加载中...", true, false);
	 }
	 
	 
	 /*月份点播 */
	 private void getMonthList()
	  {
		 // Sends cls and the bean's columnID. The reply is a list of month groups with no children
		 // yet, handled by MonthListCallBackListener.
		 List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();		
		 postData.add(new BasicNameValuePair("cls","Audio_getMonthList42"));	
		 postData.add(new BasicNameValuePair("columnID",curAudioBean.getColumnID()));
		 DoHttpRequest loginRequest = new DoHttpRequest(1,"http://media-portal.example/ajax/DealRequest.do", postData, new MonthListCallBackListener());
		 ThreadPoolUtils.execute(loginRequest);
	 }
	  
	 
	 /*月份列表处理类 */
	 class MonthListCallBackListener implements DoHttpRequest.CallbackListener
	  {
		/**
		 * Parses the month groups. If the code is 100, it requests the children of the group whose
		 * month equals curMonth. An empty list, or no matching month, leads to the empty-content
		 * view.
		 */
		public void callBack(String result) 
		 {
		  monthVideoGroup = new ArrayList<MonthVideoGroup>();
		  XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
		  // TNTResolveXML fills xmlHeaderBean with the header and returns the parsed list.
		  monthVideoGroup = (List<MonthVideoGroup>) ParseXMLTools.TNTResolveXML(xmlHeaderBean, MonthVideoGroup.class, result);
		  // resultSet is read from ParseXMLTools right after parsing. "no_code" only shows a
		  // timeout toast and does not stop the checks that follow.
		  if(ParseXMLTools.resultSet.equals("no_code"))
		    Toast.makeText(AudioListActivity.this, "服务器连接超时，请稍后再试",Toast.LENGTH_SHORT).show();
		  // A missing or empty month list stops here with the empty-content view, and no child
		  // request is sent.
		  if(monthVideoGroup==null || monthVideoGroup.size()<=0)
		   {
		    LoadingDialogHandle.sendEmptyMessage(0);
		    noVideoListContent();
			return;
		   }
		  // Only code 100 goes on. A code that is not a number throws NumberFormatException, which
		  // the catch below logs.
		  String resultCode = xmlHeaderBean.getCode();
		  if(resultCode!=null)
	       {
		  try
		 {
		    if(Integer.parseInt(resultCode)==100)
			{
			  if(monthVideoGroup.size()==0)
			   {
			 	//空栏目显示
				  noVideoListContent();
			   }
			  else
	 		   {   
		 		// Looks for the first group whose month equals curMonth and passes its index to
		 		// the callback, so the reply fills that group. The return stops the loop after one
		 		// request.
		 		for(int i=0;i<monthVideoGroup.size();i++)//拉取当前月份的子列表
		 		{
				 if(curMonth.equals(monthVideoGroup.get(i).getMonth()))
				  {
					 List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();		
					 postData.add(new BasicNameValuePair("cls","Audio_getVideoListByMonth42"));	
					 postData.add(new BasicNameValuePair("columnID",curAudioBean.getColumnID()));
					 postData.add(new BasicNameValuePair("sort","playTime"));
					 postData.add(new BasicNameValuePair("month",curMonth));
					 DoHttpRequest loginRequest = new DoHttpRequest(1,"http://media-portal.example/ajax/DealRequest.do", postData, new GetGroupChildCallBackListener(i));
					 ThreadPoolUtils.execute(loginRequest);
					 return;
				  }				
			    }
		 		// No month is the current one: nothing is loaded.
		 		LoadingDialogHandle.sendEmptyMessage(0);
		 		noVideoListContent();
		      }
			}
	     }
	     catch(Exception e)
		 {
		 	CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR,Tag,"解析月份点播列表XML异常"+e.getMessage());
	     }
	      }
	  }
   }
	 
	 /*Group子项获取处理类 */
	 class GetGroupChildCallBackListener implements DoHttpRequest.CallbackListener
	  {
		/**
		 * Position in monthVideoGroup of the group this reply belongs to.
		 */
		private int index;
		public  GetGroupChildCallBackListener(int i){
	      this.index = i;	
		}
		/**
		 * With a non-empty list and code 100, it stores the children in the group, closes the
		 * dialog, and shows the expandable list with that group open. A null or empty list,
		 * another code or an exception shows the empty-content view.
		 */
		public void callBack(String result) 
		 {
		  childList = new ArrayList<AudioBean>();
		  XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
		  childList = (List<AudioBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean, AudioBean.class, result);
		  if(ParseXMLTools.resultSet.equals("no_code"))
		    Toast.makeText(AudioListActivity.this, "服务器连接超时，请稍后再试",Toast.LENGTH_SHORT).show();
		  if(childList!=null && childList.size()>0)
		  {
		   String resultCode =  xmlHeaderBean.getCode();
		   try
		 {
		  if(resultCode!=null && Integer.parseInt(resultCode)==100)
		   {
		    monthVideoGroup.get(index).setGroupChild(childList);
		    LoadingDialogHandle.sendEmptyMessage(0);
		    // For requests made by MonthListCallBackListener this holds, because index was chosen
		    // by the same month match.
		    if(curMonth.equals(monthVideoGroup.get(index).getMonth()))
			{
		 	 //显示视频List内容
		 	 elv = (ExpandableListView)findViewById(R.id.audio_list_expandablelist);   
	 	     elv.setVisibility(View.VISIBLE);
		   	 // Built over the same monthVideoGroup list, so later setGroupChild calls from a group
		   	 // click reach the adapter.
		   	 monthVideoAdapter = new MonthVideoAdapter(AudioListActivity.this,monthVideoGroup);  
			 elv.setAdapter(monthVideoAdapter);
			
			 //点播列表点击监听
			 elv.setOnGroupClickListener(new IsMonthGroupClickListener());
			 elv.setOnChildClickListener(new IsMonthChildClickListener());
			
			 // Opens the current month. The group indicator is removed because getGroupView draws
			 // its own open and closed icon.
			 elv.expandGroup(index);
			 elv.setGroupIndicator(null);
			 elv.setDivider(null);
			 return;
			} 
		     return;
		 	}
		    else{
		    //点播没数据显示空栏目
		    LoadingDialogHandle.sendEmptyMessage(0);
		    noVideoListContent();
		    return;
		    }
		  }
		  catch(Exception e)
		  {
		   LoadingDialogHandle.sendEmptyMessage(0);
		   noVideoListContent();
		  }
		}
		  else
		  {
		   LoadingDialogHandle.sendEmptyMessage(0);
		   noVideoListContent();
		  }
	  }
    }
	
	 /*拉取非栏包Body List */
	 private void getNotMonthList()
	  {
		 // Asks for page notMonthCurPage, which is 0 on first load, for the current column and
		 // audio id. The reply goes to NotMonthListCallBackListener.
		 List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();		
		 postData.add(new BasicNameValuePair("cls","Audio_getColumnMediaList42"));
		 postData.add(new BasicNameValuePair("columnID",curAudioBean.getColumnID()));
		 postData.add(new BasicNameValuePair("audioID",curAudioBean.getAudioId()));
		 postData.add(new BasicNameValuePair("page",String.valueOf(notMonthCurPage)));
		 postData.add(new BasicNameValuePair("type","audio"));
		 DoHttpRequest loginRequest = new DoHttpRequest(1,"http://media-portal.example/ajax/DealRequest.do", postData, new NotMonthListCallBackListener());
		 ThreadPoolUtils.execute(loginRequest);
	  }
    
    /*处理类 */
    class NotMonthListCallBackListener implements DoHttpRequest.CallbackListener
     {
	   /**
	    * A non-empty list with code 100 sets up the pull view and lv, then sends the list as what
	    * 0. Every other outcome reaches the empty-page message at the end.
	    */
	   public void callBack(String result) 
		{
		 List<AudioBean> notMonthFirstList = new ArrayList<AudioBean>();
		 XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
		 notMonthFirstList = (List<AudioBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean, AudioBean.class, result);
		 if(ParseXMLTools.resultSet.equals("no_code"))
		  {
		   Toast.makeText(AudioListActivity.this, "服务器连接超时，请稍后再试",Toast.LENGTH_SHORT).show();
		  }
		 // Found before any check, as the handler's empty-page step uses it too.
		 notMonthListPullDownView = (PullToRefreshListView)findViewById(R.id.audio_list_listview);
		 //处理数据（监听pullDown组件的变化）
		 if(notMonthFirstList!=null && notMonthFirstList.size()>0)
		  {
		 String resultCode =  xmlHeaderBean.getCode();
		 if(resultCode!=null)
	       {
		    try
		    {
		     if(Integer.parseInt(resultCode)==100)
		      {
		       //处理数据
		       notMonthVideoList = new LinkedList<AudioBean>();
		       notMonthListPullDownView.setVisibility(View.VISIBLE);
		       // The pull listener is set only on this path, so a failed or empty first page
		       // leaves no pull-down or load-more handling.
		       notMonthListPullDownView.setOnPullDownListener(new NotMonthPullDownListener());
	           // lv comes from the pull view. noVideoListContent can hide lv only after it has
	           // been set here.
	           lv = notMonthListPullDownView.getListView();
	           lv.setDivider(getResources().getDrawable(R.color.login_input_divide_line_color));
	           lv.setDividerHeight(1);
	           lv.setCacheColorHint(0);
	           lv.setSelector(R.color.videoListBackCommon);
	           
	           // The list is handed to notMonthHandler, which merges it and creates the adapter.
	           Message msg = new Message();
		       msg.what = 0;
		       msg.obj = notMonthFirstList;
		       notMonthHandler.sendMessage(msg);
		       return;
		      }
		    }
		     catch(Exception e)
			  {
			  	CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR,Tag,"解析非月份点播XML异常"+e.getMessage());
		      }
	       }
		 }
		 // A failure, an empty page, a missing or other code and a parse failure are all sent as
		 // an empty first page (what 0 with a null obj), so the handler hides the pull controls and
		 // dismisses the dialog.
		 Message msg = new Message();
		 msg.what = 0;
		 msg.obj =  null;
		 notMonthHandler.sendMessage(msg);
		}
	 }
    
    
    /*拉取下拉List */
    private void getPreNotMonthList()
	  {
    	// Lowered before the request is built. For example, the first pull sends page -1.
    	preNotMonthCurPage--;
		 List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();		
		 postData.add(new BasicNameValuePair("cls","Audio_getColumnMediaList42"));
		 postData.add(new BasicNameValuePair("columnID",curAudioBean.getColumnID()));
		 postData.add(new BasicNameValuePair("audioID",curAudioBean.getAudioId()));
		 postData.add(new BasicNameValuePair("page",String.valueOf(preNotMonthCurPage)));
		 postData.add(new BasicNameValuePair("type","audio"));
		 DoHttpRequest loginRequest = new DoHttpRequest(1,"http://media-portal.example/ajax/DealRequest.do", postData, new PreNotMonthListCallBackListener());
		 ThreadPoolUtils.execute(loginRequest);
	  }
    
    /*处理类 */
    class PreNotMonthListCallBackListener implements DoHttpRequest.CallbackListener
     {
	   /**
	    * Unlike the first page, the list is not checked here. A code-100 reply with no items still
	    * goes as what 1, and the handler then shows the "no new data" toast.
	    */
	   public void callBack(String result) 
		{
		 List<AudioBean> notMonthPreList = new ArrayList<AudioBean>();
		 XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
		 notMonthPreList = (List<AudioBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean, AudioBean.class, result);
		 if(ParseXMLTools.resultSet.equals("no_code"))
		  {
		   Toast.makeText(AudioListActivity.this, "服务器连接超时，请稍后再试",Toast.LENGTH_SHORT).show();
		  }
		 //处理数据（监听pullDown组件的变化）
		 String resultCode =  xmlHeaderBean.getCode();
		 if(resultCode!=null)
	       {
		    try
		    {
		     if(Integer.parseInt(resultCode)==100)
		      {
		       Message msg = new Message();
		       msg.what = 1;
		       msg.obj = notMonthPreList;
		       notMonthHandler.sendMessage(msg);
		       return;
		      }
		    }
		     catch(Exception e)
			  {
			  	CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR,Tag,"解析非月份点播XML异常"+e.getMessage());
			  }
	       }
		 // Otherwise the pull-down closes with nothing new, and the same page is asked again.
		 preNotMonthCurPage++;
		 Message msg = new Message();
		 msg.what = 1;
		 msg.obj = null;
		 notMonthHandler.sendMessage(msg);
		 }
	  }
    
    
    //上拉拉取更多数据集合
    private void gerMoreNotMonthList()
	  {
	   // Raised before the request is built. For example, the first load-more after the initial
	   // page 0 sends page 1.
	   notMonthCurPage = notMonthCurPage+1;
	 
	   List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();		
	   postData.add(new BasicNameValuePair("cls","Audio_getColumnMediaList42"));
	   postData.add(new BasicNameValuePair("columnID",curAudioBean.getColumnID()));
	   postData.add(new BasicNameValuePair("audioID",curAudioBean.getAudioId()));
	   postData.add(new BasicNameValuePair("page",String.valueOf(notMonthCurPage)));
	   postData.add(new BasicNameValuePair("type","audio"));
	   DoHttpRequest loginRequest = new DoHttpRequest(1,"http://media-portal.example/ajax/DealRequest.do", postData, new MoreNotMonthListCallBackListener());
	   ThreadPoolUtils.execute(loginRequest);
	  }
    	
    /*处理类 */
    class MoreNotMonthListCallBackListener implements DoHttpRequest.CallbackListener
     {
	   /**
	    * On code 100 the list goes to the handler as what 2, where an empty list ends load-more.
	    * Any other outcome lowers the page again and only closes the footer's loading state.
	    */
	   public void callBack(String result) 
		{
		 List<AudioBean> notMonthMoreList = new ArrayList<AudioBean>();
		 XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
		 notMonthMoreList = (List<AudioBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean, AudioBean.class, result);
		 if(ParseXMLTools.resultSet.equals("no_code"))
		  {
		   Toast.makeText(AudioListActivity.this, "服务器连接超时，请稍后再试",Toast.LENGTH_SHORT).show();
		  }
		 //处理数据（监听pullDown组件的变化）
		 String resultCode =  xmlHeaderBean.getCode();
		 if(resultCode!=null)
	       {
		    try
		    {
		     if(Integer.parseInt(resultCode)==100)
		      {
		       Message msg = new Message();
		       msg.what = 2;
		       msg.obj = notMonthMoreList;
		       notMonthHandler.sendMessage(msg);
		       return;
		      }
		    }
		     catch(Exception e)
			  {
		      CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR,Tag,"解析非月份点播XML异常"+e.getMessage());
			  }
	       }
		 // Otherwise the load-more ends, and the same page is asked again.
		 notMonthCurPage--;
		 notMonthListPullDownView.notifyDidMore();
		 }
	    }
    
    
	 /*主界面关闭处理  */
	 private void quitVideoListPage()
	  {
		// Closing is a plain finish, so the launching screen reappears from the back stack.
		finish();
	  }
	 
	 
	 //无视频List内容处理
	 private void noVideoListContent()
	  {
		//隐藏控件
		if(lv!=null)
		{
	 	   lv.setVisibility(View.GONE);
	 	}
	 	if(elv!=null)
	 	{
	 	   elv.setVisibility(View.GONE);
	 	}
	 	RelativeLayout rl = (RelativeLayout)findViewById(R.id.audio_nocontent_img);
	 	ImageView iv = (ImageView)findViewById(R.id.audio_list_nolist);
		if(type.equals("liveAudio")){
			iv.setImageResource(R.drawable.nojmd);
		}
		rl.setVisibility(View.VISIBLE);
		iv.setVisibility(View.VISIBLE);
	  }
	 
	 
	 
	 //非月份视频List请求pullDown监听
 	 class NotMonthPullDownListener implements PullToRefreshListView.OnPullDownListener
	  {
		/**
		 * Called on pull-down and requests the earlier page.
		 */
		public void onRefresh() 
		 {
		  //下拉处理方法
		  getPreNotMonthList();
		}
		/**
		 * Called on load-more and requests the next page.
		 */
		public void onMore() 
		 {
		  //上拉处理更多
		  gerMoreNotMonthList();
		}
        }
	 
	 
	 
 	//月份视频点击响应
	 class IsMonthChildClickListener implements ExpandableListView.OnChildClickListener
	  {
 		/**
 		 * Marks the tapped child with isMonth "1" and copies the column id and name from
 		 * curAudioBean before passing it to the next screen. Returning false leaves the list's own
 		 * click handling in place.
 		 */
 		public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) 
		    {
	         AudioBean videoBean = monthVideoGroup.get(groupPosition).getAudioBean(childPosition);
	         videoBean.setIsMonth("1");
	         videoBean.setColumnID(curAudioBean.getColumnID());
	         videoBean.setColumnName(curAudioBean.getColumnName());
			 Intent intent = new Intent();  
			 intent.putExtra("customerID",ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());
		     intent.putExtra("audio",videoBean);
		     intent.putExtra("audiolistresult","1");
		     // FLAG_ACTIVITY_CLEAR_TOP clears activities above the target if it is already in the
		     // task.
		     intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		     
		 	 // When the network flag says it is down, the same Intent goes to ErrorActivity and
		 	 // this screen stays open.
		 	 if(!NetStateRecevier.netCanUse)
			   {
			    intent.setClass(AudioListActivity.this,ErrorActivity.class);
			    AudioListActivity.this.startActivity(intent);
			   }
			 else{
				intent.setClass(AudioListActivity.this,AudioPlayerVLCActivity.class);
		        // A null or blank URL shows a "cannot play" toast. A usable URL closes this list
		        // and any running player through the static audioInstance, so only the newly
		        // started player remains.
		        if(videoBean.getAudioUrl()!=null && videoBean.getAudioUrl().trim().length()>0)
			    {
		     	finish();
		     	if(AudioPlayerVLCActivity.audioInstance != null)
		     	 AudioPlayerVLCActivity.audioInstance.finish();
		        AudioListActivity.this.startActivityForResult(intent, 1);
			    } 
			    else{
			    Toast.makeText(AudioListActivity.this, "该视频暂时不能播放",Toast.LENGTH_SHORT).show();
			    }
			   }
		    return false;
		    }
	    }
	 
	 
	 class IsMonthGroupClickListener implements ExpandableListView.OnGroupClickListener
	  {
		/**
		 * Children are fetched only for a month with none loaded. The callback stores them on the
		 * tapped group and refreshes the shared adapter, or shows a "no programs in this column"
		 * toast.
		 */
		public boolean onGroupClick(ExpandableListView parent, View v,final int groupPosition, long id) 
		   {
		      // Children are requested only for a month with none loaded. A loaded month just
		      // expands or collapses. The request runs off the main thread, and the children are
		      // set when its answer comes.
		      if(monthVideoGroup.get(groupPosition).getGroupChild()==null || monthVideoGroup.get(groupPosition).getGroupChild().size()==0)
		       {
		    	// Opens a new dialog in progressDialog, which the callback closes through
		    	// LoadingDialogHandle.
		    	progressDialog = ProgressDialog.show(AudioListActivity.this, "加载中",
							   "列表努力加载中...", true, false);
		        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();		
		 		postData.add(new BasicNameValuePair("cls","Audio_getVideoListByMonth42"));	
		 		postData.add(new BasicNameValuePair("columnID",curAudioBean.getColumnID()));
		 		postData.add(new BasicNameValuePair("sort","playTime"));
		 		postData.add(new BasicNameValuePair("month",monthVideoGroup.get(groupPosition).getMonth()));
		 		
		 		DoHttpRequest childRequest = new DoHttpRequest(1,"http://media-portal.example/ajax/DealRequest.do", postData, new DoHttpRequest.CallbackListener() {
				public void callBack(String result) {
			   try {
					// The code is read from getResultCode's map before the full parse. A missing
					// "code" entry throws, and the catch closes the dialog and shows the toast.
					String resultCode = ParseXMLTools.getResultCode(result).get("code").toString();
					if(resultCode!=null && Integer.parseInt(resultCode)==100)
					 {
					  List<AudioBean> childList = new ArrayList<AudioBean>();
					  XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
					  childList = (List<AudioBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean, AudioBean.class, result);
					  if(ParseXMLTools.resultSet.equals("no_code"))
					    Toast.makeText(AudioListActivity.this, "服务器连接超时，请稍后再试",Toast.LENGTH_SHORT).show();
			          monthVideoGroup.get(groupPosition).setGroupChild(childList);
			          monthVideoAdapter.notifyDataSetChanged();
			          LoadingDialogHandle.sendEmptyMessage(0); 
					 }
					else{
					 LoadingDialogHandle.sendEmptyMessage(0);
			         Toast.makeText(AudioListActivity.this, "该栏下暂无节目单",Toast.LENGTH_SHORT).show();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					LoadingDialogHandle.sendEmptyMessage(0);
			        Toast.makeText(AudioListActivity.this, "该栏下暂无节目单",Toast.LENGTH_SHORT).show();
				}
				}
				});
		 		ThreadPoolUtils.execute(childRequest);
	          }
		      // Returning false lets ExpandableListView expand or collapse the group itself. An
		      // unloaded month opens empty, because getChildrenCount is 0, and fills in once
		      // notifyDataSetChanged runs.
		      return false;
		    }
	  }
	 
	 
	 
	 class NotMonthVideoAdapter extends BaseAdapter
	  {
	   private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
	   
	   /**
	    * Keeps only the inflater. All rows are read straight from the activity's notMonthVideoList
	    * field.
	    */
	   private NotMonthVideoAdapter(Context context)
	    {
		 this.mInflater = LayoutInflater.from(context);
	    }
	   /**
	    * Reads the live list, so items the handler adds or inserts appear after
	    * notifyDataSetChanged.
	    */
	   public int getCount() 
		{
		 return notMonthVideoList.size();
		}

	   public Object getItem(int position) 
		{
		 return notMonthVideoList.get(position);
		}

	   public long getItemId(int position) 
	    {
		 return position;
	    }

	   public View getView(final int position, View convertView, ViewGroup parent) 
	   {
		NotMonthListViewHolder holder;
		// A new row inflates the cell and keeps its two TextViews in a holder. A recycled row
		// reuses the holder stored in its tag.
		if (convertView == null) 
		  {
		   convertView = mInflater.inflate(R.layout.not_month_list_cell, null);
		   holder = new NotMonthListViewHolder();
		   holder.playTime = (TextView) convertView.findViewById(R.id.not_month_video_header);
		   holder.title = (TextView) convertView.findViewById(R.id.not_month_video_body);
		   convertView.setTag(holder); 
		  } 
		else
		  {
		   holder = (NotMonthListViewHolder) convertView.getTag();
		  }
		// Shows characters 5 to 9 of the play time, so getPlayTime must hold at least ten
		// characters.
		holder.playTime.setText(notMonthVideoList.get(position).getPlayTime().subSequence(5,10));
		holder.title.setText(notMonthVideoList.get(position).getAudioName());
		// Every row except the current program gets the common colours and a click listener. The
		// current program's row gets the now-playing colours instead.
		if(!notMonthVideoList.get(position).getAudioId().equals(programID))
		 {
		 //非当前播放视频列表显示，并显示点击事件
		 convertView.setBackgroundResource(R.color.video_player_common_bg);
		 holder.playTime.setTextColor(getResources().getColor(R.color.video_list_header));
		 holder.title.setTextColor(getResources().getColor(R.color.video_list_body));
		 convertView.setOnClickListener(new View.OnClickListener()
          {
           public void onClick(View v)
             {
           	  //非月份拉包列表跳转播放
           	  AudioBean videoBean = notMonthVideoList.get(position);
           	  // "0" marks the bean as coming from the paged list, where the month list sets "1".
           	  videoBean.setIsMonth("0");
           	  videoBean.setColumnID(curAudioBean.getColumnID());
           	  videoBean.setColumnName(curAudioBean.getColumnName());
		 	  
		 	  Intent intent = new Intent();  
			  intent.putExtra("customerID",ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());
		      intent.putExtra("audio",videoBean);
		      intent.putExtra("audiolistresult","1");
		      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		          
		      if(!NetStateRecevier.netCanUse)
			   {
			    intent.setClass(AudioListActivity.this,ErrorActivity.class);
			    AudioListActivity.this.startActivity(intent);
			   }
			  else{
						   intent.setClass(AudioListActivity.this,AudioPlayerVLCActivity.class);
				           if(videoBean.getAudioUrl()!=null && videoBean.getAudioUrl().trim().length()>0)
				     	   {
				     	       finish();
				     	       if(AudioPlayerVLCActivity.audioInstance != null)
				     	        AudioPlayerVLCActivity.audioInstance.finish();
				                AudioListActivity.this.startActivityForResult(intent, 1);
				     	   }
				           else
				           {
				            Toast.makeText(AudioListActivity.this, "该视频暂时不能播放",Toast.LENGTH_SHORT).show();     
				           }
			         }
           	 }
	       });
		  }
		  else{
		   convertView.setBackgroundResource(R.color.video_player_nowplay_bg);
		   holder.playTime.setTextColor(getResources().getColor(R.color.video_player_nowplay_text));
		   holder.title.setTextColor(getResources().getColor(R.color.video_player_nowplay_text));
		  }
	     return convertView;
	   }
	   
	 
	  }
	 
	 /**
	  * Holder for one paged row, stored in the row's tag by NotMonthVideoAdapter.
	  */
	 public final class NotMonthListViewHolder
	  {
       public TextView playTime;
       public TextView title;
      }
	 
	 /**
	  * Holds a reference to the month groups, not a copy, so changes to monthVideoGroup show after
	  * notifyDataSetChanged.
	  */
	 private class MonthVideoAdapter extends BaseExpandableListAdapter
	   {
	     Context context;
	     private List<MonthVideoGroup> group;
	     public MonthVideoAdapter(Context context, List<MonthVideoGroup> groups)
	       {
	    	this.context = context;
	    	this.group = groups;
	       }
	     /**
	      * Sets the month text and chooses the open or closed icon from isExpanded. Any exception
	      * is printed and null is returned.
	      */
	     public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) 
	      {
	    	try
	    	{
	       if (convertView == null) 
	        {
		     convertView = LayoutInflater.from(context).inflate(R.layout.is_month_list_expand, null);
	        }
	      TextView title = (TextView) convertView.findViewById(R.id.month);
	      title.setText(group.get(groupPosition).getMonth());
	      ImageView image = (ImageView) convertView.findViewById(R.id.expandicon);
	      RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.monthexpand);
	      if (isExpanded)
	       {
			 image.setImageResource(R.drawable.icon_jiemuxiangqing_open);
		   }
	      else
	       {
				image.setImageResource(R.drawable.icon_jiemuxiangqing_close);
		   }
	      return convertView;
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
	return null;
 }
	     public long getGroupId(int groupPosition) 
	      {
		    return groupPosition;
	       }
	     /**
	      * Returns the month string, not the MonthVideoGroup.
	      */
	     public Object getGroup(int groupPosition) 
	      {
		   return group.get(groupPosition).getMonth();
	     }
	     public int getGroupCount() 
	      {
		  return group.size();
	     }
	     public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) 
	      {
		  try
		{
		  RelativeLayout background = null;
	      // i is never changed, so the background cell is always looked up before the colours are
	      // applied.
	      int i = 0;
	      if (group.get(groupPosition) == null)
	      return convertView;
	     AudioBean _videodata = group.get(groupPosition).getAudioBean(childPosition);
	     View layout = null;
	     MonthListViewHolder holder;
	     if (convertView == null) 
	        {
	  		layout = LayoutInflater.from(context).inflate(R.layout.is_month_list_cell, null); 
	  		holder = new MonthListViewHolder();
	  		holder.playTime = (TextView) layout.findViewById(R.id.playtime);
	   		holder.title = (TextView) layout.findViewById(R.id.videoname);
	   		convertView = layout;
	   		convertView.setTag(holder); 
		   } 
	    else
	     {
		  holder = (MonthListViewHolder) convertView.getTag();
	     }
	   if (i == 0)
	    {
		  background = (RelativeLayout) convertView.findViewById(R.id.contentcell);
		}
	// The now-playing row is chosen by curAudioBean's audio id here, while the paged adapter
	// compares with programID.
	if(_videodata.getAudioId().equals(curAudioBean.getAudioId()))
	   {
		 //渲染正在播放视频区块
		 background.setBackgroundResource(R.color.video_player_nowplay_bg);
		 //修正文字字体颜色
		 holder.playTime.setTextColor(getResources().getColor(R.color.video_player_nowplay_text));
		 holder.title.setTextColor(getResources().getColor(R.color.video_player_nowplay_text));
	   }
	else
	   {
		//渲染视频区块
		 background.setBackgroundResource(R.color.video_player_common_bg);
		//修正文字字体颜色
	   	 holder.playTime.setTextColor(getResources().getColor(R.color.video_list_header));
		 holder.title.setTextColor(getResources().getColor(R.color.video_list_body));
	   }
	// Like the paged list, it shows characters 5 to 9 of the play time.
	holder.playTime.setText(_videodata.getPlayTime().subSequence(5,10));
	holder.title.setText(_videodata.getAudioName());
	holder.title.setGravity(Gravity.LEFT);
	return convertView;
	}
	catch(Exception e)
	{ 	
	e.printStackTrace();
	}
	return null;
   }
      public Object getChild(int groupPosition, int childPosition) 
       {
			return group.get(groupPosition).getAudioBean(childPosition);
       }
      public long getChildId(int groupPosition, int childPosition)
       {
		return childPosition;
       }
      /**
       * Gives 0 while a month's children are still null, so the group opens empty until they
       * arrive.
       */
      public int getChildrenCount(int groupPosition) 
      {
    	int ccount=0;
    	if(group.get(groupPosition).getGroupChild()!=null)
    	 {
		  ccount = group.get(groupPosition).getChildSize();
		 }
		return ccount;
	  }
	public void onGroupCollapsed(int groupPosition) 
	  {
		super.onGroupCollapsed(groupPosition);
	  }
    public void onGroupExpanded(int groupPosition) 
	  {
		super.onGroupExpanded(groupPosition);
	  }

    /**
     * Ids are positions, which change when data changes, so they are reported as not stable.
     */
    public boolean hasStableIds() 
	  {
		return false;
	  }

    /**
     * Children must be selectable for IsMonthChildClickListener to receive taps.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) 
    {
		return true;
    }
     }
    
    /**
     * Holder for one month-list child row, stored in the row's tag by MonthVideoAdapter.
     */
    public final class MonthListViewHolder
    {
       public TextView playTime;
       public TextView title;
    }
	 
}
