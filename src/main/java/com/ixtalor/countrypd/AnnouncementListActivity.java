/*
 * Fetches the announcement list from the server and shows each title with its start time in a
 * ListView, opening CommonWebViewActivity for a tapped item. onCreate wires the views, then
 * initData sends a request through ThreadPoolUtils. AnnounListCallBackListener parses the XML
 * reply into announsList, which the adapter and the item listener both read by position. An empty
 * list or an "empty" reply shows the no-list image instead. The title-bar player button opens the
 * audio player only when NetStateRecevier reports a usable network.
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
 * 
 * 新闻公告列表页面
 *
 */
public class AnnouncementListActivity extends Activity implements View.OnClickListener{
	private String Tag = "AnnouncementListActivity";
	private ImageView announBack;
	private ListView announList;
	private ImageView announNoList;
	ImageView mainToAudioPlayer;
	
	private AnnouncementListAdapter annonAdapter;
	/**
	 * Assigned only by the list callback and still null until a code 100 reply parses, so nothing
	 * may read it before then.
	 */
	private List<AnnouncementBean> announsList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ApplicationHelper.getApplicationHelper().addActivity(this);
		setContentView(R.layout.announcement_list_page);
		
		initLayout();	//初始化布局
		initData();		//初始化数据
	}
	
	//初始化布局
	private void initLayout(){
		mainToAudioPlayer = (ImageView)findViewById(R.id.main_home_button_player);
		mainToAudioPlayer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// netCanUse is a static flag read at click time; when it is false the user gets
				// ErrorActivity instead of the player.
				if(!NetStateRecevier.netCanUse){
					Intent intent = new Intent();
					intent.setClass(AnnouncementListActivity.this,
							ErrorActivity.class);
					startActivity(intent);
				}else{
					CommonDoBack.JumpToAudioPlayer(AnnouncementListActivity.this);
				}
			}
		});
		
		announBack 		= (ImageView)findViewById(R.id.announcement_title_back);
		announList		= (ListView)findViewById(R.id.announcement_list);
		announNoList	= (ImageView)findViewById(R.id.announcement_no_list);
		
		announBack.setOnClickListener(this);
	}
	
	//监听事件处理
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.announcement_title_back:
				announPageBack();
				break;
		}
	}
	
	//回退到上个页面
	private void announPageBack(){
		finish();	//finish掉当前页面
	}
	
	//初始化数据
	private void initData(){
		// The adapter is built here but set on the ListView only after announsList is filled,
		// because getCount reads the list with no null check.
		annonAdapter = new AnnouncementListAdapter(this);
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Announcement_queryNewAnnouncementList"));
		postData.add(new BasicNameValuePair("type", "announcement"));
		// The request is sent as type 1 with the cls and type pairs as its parameters; the reply
		// comes back through AnnounListCallBackListener.callBack once the pool runs it.
		DoHttpRequest doAdsRequest = new DoHttpRequest(1, "http://api.example/ajax/DealRequest.do", postData, new AnnounListCallBackListener());
		ThreadPoolUtils.execute(doAdsRequest);
	}
	
	//没有列表展示
	private void doNoAnnounWork(){
		announNoList.setVisibility(View.VISIBLE);
		announList.setVisibility(View.GONE);
	}
	
	/**
	 * 公告列表回调
	 *
	 */
	class AnnounListCallBackListener implements DoHttpRequest.CallbackListener{
		@Override
		public void callBack(String result) {
			// A "fail" reply is ignored, which leaves the page as it was laid out.
			if(result != "fail"){
				CommonDoBack.print(CommonDoBack.LOG_TYPE_INFOR, Tag, result);
				try{
					// Each header value is read through getResultCode and get(...).toString(); any
					// exception raised while parsing lands in the catch below, which only logs it.
					String resultCode = ParseXMLTools.getResultCode(result).get("code").toString();
					String platformRecordId = ParseXMLTools.getResultCode(result).get("platformRecordId").toString();
					// The record id is stored on the ApplicationHelper singleton before the code
					// is checked, so it is saved even when no list follows.
					ApplicationHelper.getApplicationHelper().setPlatformRecordId(platformRecordId);
					// A reply that contains the text "empty" anywhere counts as no announcements
					// and shows the placeholder image.
					if(resultCode !=null && result.length()!=0 && !result.contains("empty")){
						// Only code 100 yields a list; any other code leaves the views untouched.
						if(Integer.parseInt(resultCode)==100){
							announsList = ParseXMLTools.getAnnounLists(result);
							if(announsList.size() == 0){
								doNoAnnounWork();
							}else{
								announList.setAdapter(annonAdapter);
								announList.setOnItemClickListener(new AnnounItemClickListener());
							}
						}
					}else{
						doNoAnnounWork();
					}
				}catch(Exception e){
					CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag, "解析公告XML异常"+e.getMessage());
				}
			}
		}
	}
	
	/**
	 * 公告item点击事件处理
	 *
	 */
	class AnnounItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//跳转到公告详情页面
			AnnouncementBean annouonBean = announsList.get(position);
			Intent intent = new Intent(AnnouncementListActivity.this,CommonWebViewActivity.class);
			intent.putExtra("fromPage", "Announcement");
			intent.putExtra("annouonID", annouonBean.getAnnouncementID());
			startActivity(intent);
		}
	}
	
	class AnnouncementListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private AnnouncementListAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return announsList.size();
		}
		@Override
		public Object getItem(int i) {
			return announsList.get(i);
		}
		@Override
		public long getItemId(int i) {
			return i;
		}
		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			AnnouncementBean annonBean = announsList.get(i);
			AnnouncementHolder holder = null;
			// Rows are recycled: a new row is inflated and its two TextViews are cached in an
			// AnnouncementHolder tag, while a reused row gets its holder back from that tag.
			if(view == null){
				view = mInflater.inflate(R.layout.announcement_list_item, null);
				holder = new AnnouncementHolder();
				holder.annoTitle = (TextView)view.findViewById(R.id.announcement_list_title);
				holder.annoTime = (TextView)view.findViewById(R.id.announcement_list_time);
				view.setTag(holder);
			}else{
				holder = (AnnouncementHolder)view.getTag();
			}
			
			holder.annoTitle.setText(annonBean.getTitle());
			holder.annoTime.setText(annonBean.getBeginTime());
			return view;
		}
		
	}
	
	class AnnouncementHolder{
		TextView annoTitle;
		TextView annoTime;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//音频按钮监听，若播放按钮亮起，则该按钮可点击跳转，否则不可点击
		CommonDoBack.doAudioPlayerListen(mainToAudioPlayer);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		//音频按钮监听，若播放按钮亮起，则该按钮可点击跳转，否则不可点击
		CommonDoBack.doAudioPlayerListen(mainToAudioPlayer);
	}
}
