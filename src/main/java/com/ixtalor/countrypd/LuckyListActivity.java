/*
 * Lists lottery-ticket announcements. On create it builds the adapter and posts an
 * Announcement_queryNewAnnouncementList request of type lotteryTicket through DoHttpRequest on the
 * thread pool. AnnounListCallBackListener stores the platformRecordId, then either shows the empty
 * image or fills announsList and attaches the adapter and item click listener. Tapping an item
 * opens CommonWebViewActivity with that announcement's ID. The player button is refreshed through
 * CommonDoBack.doAudioPlayerListen on both start and resume.
 */
package com.ixtalor.countrypd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.countrypd.pojo.AnnouncementBean;
import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.CommonDoBack;
import com.ixtalor.countrypd.utils.DoHttpRequest;
import com.ixtalor.countrypd.utils.NetStateRecevier;
import com.ixtalor.countrypd.utils.ParseXMLTools;
import com.ixtalor.countrypd.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 公告界面
 * 
 */
public class LuckyListActivity extends Activity implements View.OnClickListener {
	
	private String Tag = "AnnouncementListActivity";
	
	private ImageView announBack;
	private ImageView announNoList;
	
	private ListView announList;
	/**
	 * Null until a successful reply. The adapter and click listener index into it, which is why
	 * they are attached only after it is assigned.
	 */
	private List<AnnouncementBean> announsList;
	private AnnouncementListAdapter annonAdapter;

	ImageView mainToAudioPlayer;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.luckyticket_list_page);
		
		initLayout();
		initData();
	}
	
	/** * 初始化页面 */
	private void initLayout() {	
		//播放器按钮：无网络时跳到错误页，否则进入播放器
		mainToAudioPlayer = (ImageView) findViewById(R.id.main_home_button_player);
		// With netCanUse false the button opens ErrorActivity instead of the player.
		mainToAudioPlayer.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				if (NetStateRecevier.netCanUse == false) {
					Intent intent = new Intent();
					intent.setClass(LuckyListActivity.this, ErrorActivity.class);
					startActivity(intent);
				}else{
					CommonDoBack.JumpToAudioPlayer(LuckyListActivity.this);
				}
			}
		});
		
		TextView titleText = (TextView)findViewById(R.id.title);
		titleText.setText("彩票公告");
		
		//公告返回按钮
		announBack = (ImageView) findViewById(R.id.announcement_title_back);
		//公告列表
		announList = (ListView) findViewById(R.id.announcement_list);
		//没有公告显示
		announNoList = (ImageView) findViewById(R.id.announcement_no_list);

		//公告返回按钮添加监事件
		announBack.setOnClickListener(this);	
	}
	
	/** * 设置监听 */
	public void onClick(View view) {
		// 获取Btn的ID
		switch (view.getId()) {		
		case R.id.announcement_title_back:  //公告返回按钮
			announPageBack();
			break;
		default:
			break;
		}
	}	
	
	/** * 关闭当前页面 */
	private void announPageBack(){
		finish();
	}
	
	/**
	 * 初始化公告页面数据
	 */	
	private void initData(){
		//创建公告列表适配器
		annonAdapter = new AnnouncementListAdapter(this);
		
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();		
		postData.add(new BasicNameValuePair("cls", "Announcement_queryNewAnnouncementList"));
		postData.add(new BasicNameValuePair("type","lotteryTicket"));
		
		DoHttpRequest doAdsRequest = new DoHttpRequest(1, "http://mbp.service.example/ajax/DealRequest.do", postData, new AnnounListCallBackListener());
		ThreadPoolUtils.execute(doAdsRequest);	
	}
	
	/**
	 * 没有公告的时候处理页面
	 */
	private void doNoAnnounWork(){
		// Empty state: shows the no-ticket image in place of the list.
		announNoList.setImageResource(R.drawable.icon_no_luckyticket);
		announNoList.setVisibility(View.VISIBLE);
		announList.setVisibility(View.GONE);
	}
	
	/** * 列表适配器 */
	class AnnouncementListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;  //用于加载列表项布局
		private AnnouncementListAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}
		/**初始化Layout和Holder*/
	    @Override 
	    public View getView(int position, View convertView, ViewGroup parent) { 
	    	// A recycled row reuses the holder stored in its tag, so findViewById runs only when a
	    	// row is first inflated.
	    	AnnouncementBean annonBean = announsList.get(position);
	    	AnnouncementHolder holder = null;
	    	if(convertView == null){
	    		//实例化布局文件
	    		convertView = mInflater.inflate(R.layout.announcement_list_item, null); 
	    		holder = new AnnouncementHolder();
	    		//实例化布局文件的对象
	    		holder.annoTitle=(TextView)convertView.findViewById(R.id.announcement_list_title);
	    		holder.annoTime=(TextView)convertView.findViewById(R.id.announcement_list_time);
	    		convertView.setTag(holder);
	    	}else{
	    		holder = (AnnouncementHolder)convertView.getTag();
	    	}

	    	holder.annoTitle.setText(annonBean.getTitle());
	    	holder.annoTime.setText(annonBean.getBeginTime());
	    	return convertView;
	    }   
	    
	    @Override 
	    public Object getItem(int position) {
	        //获取数据集中与指定索引对应的数据项
	    	return announsList.get(position);
	    }   
	    
	    @Override
	    public long getItemId(int position) {
	      //获取指定行对应的ID
	    	return position;
	    }   
	    
	    /** *获取数据集中加载的数据条数 */
	    @Override 
	    public int getCount() {
	      //获取数据集中加载的数据条数
	    	return announsList.size();
	    }
	}
	
	/**
	 * 公告列表点击监听类
	 */
	class AnnounItemClickListener implements ListView.OnItemClickListener{
		public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
			// 当在列表中选择一项时，弹出此项相应的相关信息
			AnnouncementBean annouonBean = announsList.get(position);
			//通过打开活动界面打开新的web页，并且获得每个公告所对应的公告ＩＤ					
				Intent activityIntent = new Intent(LuckyListActivity.this,CommonWebViewActivity.class);
				activityIntent.putExtra("fromPage", "LuckyListActivity");
				activityIntent.putExtra("annouonID", annouonBean.getAnnouncementID());
				startActivity(activityIntent);

			}
	}
	
	/**
	 * 辅助ViewHolder 
	 */
	class AnnouncementHolder{
		/** 公告名字*/
		TextView annoTitle;
		/** 公告时间*/
		TextView annoTime;
	}
	
	/**
	 * 请求公告异步线程回调
	 * 返回码 100 表示获取数据成功
	 */
	class AnnounListCallBackListener implements DoHttpRequest.CallbackListener{
		public void callBack(String result) {
			// A "fail" reply only leaves the screen unchanged; the empty image is not shown.
			if(!"fail".equals(result)){
				CommonDoBack.print(CommonDoBack.LOG_TYPE_INFOR, Tag,  result);
				String code;
				try {
					code= ParseXMLTools.getResultCode(result).get("code").toString();
					String platformRecordId = ParseXMLTools.getResultCode(result).get("platformRecordId").toString();
					//保存的Application
					ApplicationHelper ah = ApplicationHelper.getApplicationHelper();
					ah.setPlatformRecordId(platformRecordId);
					
					// A null code, an empty body, or any body containing "empty" shows the empty
					// state. A code other than 100 that is not caught here leaves the screen as it
					// is.
					if(code==null || result.length()==0 || result.contains("empty")){
						doNoAnnounWork();
					}else{
						if(Integer.parseInt(code)==100){
							// A code of 100 with zero parsed items still shows the empty state;
							// otherwise the adapter is attached.
							announsList = ParseXMLTools.getAnnounLists(result);
							if(announsList.size()==0){
								doNoAnnounWork();
							}else{
								announList.setAdapter(annonAdapter);
								announList.setOnItemClickListener(new AnnounItemClickListener());	
							}
						}
					}		
				} catch (Exception e) {
					// Parse failures are only logged, so the list stays without an adapter and the
					// empty image stays hidden.
					CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag, "解析公告XML异常"+e.getMessage());					
				}
							
				
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Called on both start and resume, so the player button is refreshed whenever the screen
		// returns to the foreground.
		CommonDoBack.doAudioPlayerListen(mainToAudioPlayer);
	}

	@Override
	protected void onStart() {
		super.onStart();
		CommonDoBack.doAudioPlayerListen(mainToAudioPlayer);
	}
}
