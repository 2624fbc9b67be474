/*
 * Shows today's schedule for the channel passed in the launching intent under "channel", and lets
 * the user book or cancel reminders for coming items. onCreate builds the layout and then posts a
 * request through the thread pool. The callback parses the XML reply into liveAudioList and has
 * checkNowPlay mark each entry as playing, next or neither and as bookable, booked or not. Only
 * then does it attach LiveAudioAdapter, which reads liveAudioList directly. Bookings live in the
 * "CustomerOrderInfo" preferences keyed by each entry's relation id, and both checkNowPlay and the
 * row click handler read and write them.
 */
package com.ixtalor.countrypd.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.countrypd.R;
import com.ixtalor.countrypd.pojo.LiveAudioBean;
import com.ixtalor.countrypd.pojo.XMLHeaderBean;
import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.CommonDoBack;
import com.ixtalor.countrypd.utils.DoHttpRequest;
import com.ixtalor.countrypd.utils.MessageService;
import com.ixtalor.countrypd.utils.ParseXMLTools;
import com.ixtalor.countrypd.utils.ThreadPoolUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 直播列表页面展示
 *
 */
public class LiveAudioListActivity extends Activity implements View.OnClickListener {
	
	private TextView liveAudioListTitle;
	private ImageButton liveAudioListCloseButton;
	private ListView liveListView;
	private RelativeLayout noLiveList;
	private String nowPlayChannel;//当前播出
	private String nowPlayChannelName;//当前播出
	private String type;
	private String Tag = "LiveAudioListActivity";
	/**
	 * Replaced wholesale by the request callback; the adapter keeps no copy, so trimming and
	 * status changes here show on the next redraw.
	 */
	List<LiveAudioBean> liveAudioList = new ArrayList<LiveAudioBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationHelper.getApplicationHelper().addActivity(this);
		
		//隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The requestWindowFeature call above has to come before setContentView, since Android
		// throws once content is set.
		setContentView(R.layout.live_audio_list_page);
		initData();//初始化数据
		initLayout();//初始化布局
		// Runs last because the callback writes to the list view and the empty-state panel that
		// initLayout looks up.
		getLiveList();
	}
	
	private void initData(){
		// getExtras() is used without a check, so the launching intent must carry extras.
		nowPlayChannel = getIntent().getExtras().getString("channel");
		nowPlayChannelName = getIntent().getExtras().getString("channelName");
	}
	
	/**
	 * 初始化布局
	 */
	private void initLayout(){
		liveAudioListTitle = (TextView) findViewById(R.id.liveaudio_title);
		liveAudioListCloseButton= (ImageButton) findViewById(R.id.liveaudio_player_list_title_close);
		noLiveList = (RelativeLayout) findViewById(R.id.liveaudio_nocontent_img);
		liveListView = (ListView) findViewById(R.id.liveaudio_list);
		liveAudioListTitle.setText("山东乡村广播");
		liveAudioListCloseButton.setOnClickListener(this);
	}
	
	private void getLiveList() {
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// Asks for today's schedule by local date in yyyy-MM-dd form, sent as BroadcastDate next
		// to the channel.
		String liveDate = formatter.format(date);
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Broadcast_fullList42"));
		postData.add(new BasicNameValuePair("channelName", nowPlayChannel));
		postData.add(new BasicNameValuePair("BroadcastDate", liveDate));
		DoHttpRequest lvRequest = new DoHttpRequest(1, "http://service.example/ajax/DealRequest.do", postData, new LiveVideoListCallBackListener());
		ThreadPoolUtils.execute(lvRequest);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.liveaudio_player_list_title_close:
			finish();
			break;
		}
	}
	
	/**
	 * 数据请求回调
	 */
	class LiveVideoListCallBackListener implements DoHttpRequest.CallbackListener{

		@Override
		public void callBack(String result) {
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			liveAudioList = (List<LiveAudioBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean, LiveAudioBean.class, result);
			// resultSet is a static field of ParseXMLTools checked right after the parse;
			// "no_code" only adds a toast, and the checks below still decide what is shown.
			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(LiveAudioListActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			if (liveAudioList != null) {
				String resultCode = xmlHeaderBean.getCode();
				try {
					// A missing header code shows the empty panel. A code other than 100 leaves
					// the screen unchanged. A non-numeric code makes parseInt throw into the catch
					// below, which also shows the empty panel.
					if (resultCode == null) {
						noLiveList();
					}else {
						int code = Integer.parseInt(resultCode);
						if (code == 100) {
							if (liveAudioList != null&&liveAudioList.size()>0) {
								// Statuses and trimming must be done before the adapter is built,
								// since the adapter reads this same list.
								checkNowPlay();
								LiveAudioAdapter adapter = new LiveAudioAdapter(LiveAudioListActivity.this);
								liveListView.setAdapter(adapter);
							}else {
								noLiveList();
							}
						}
					}
				} catch (Exception e) {
					noLiveList();
					CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR,Tag,"解析音频直播XML异常" + e.getMessage());
				}
			}
		}
	}
	
	private void noLiveList(){
		// Swaps the list for the no-content panel; nothing in this class switches them back.
		noLiveList.setVisibility(View.VISIBLE);
		liveListView.setVisibility(View.GONE);
	}
	
	/**
	 * 校验现在播出状态。
	 */
	private void checkNowPlay(){
		// str is now and orderStr is 15 minutes ahead, both as HH:mm. At 23:50 orderStr would be
		// 00:05, which sorts before every start time, so a cut-off past midnight is taken as 24:00
		// and holds back every booking of the day.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date curDate   =new   Date(System.currentTimeMillis());//获取当前时间
		cal.setTime(curDate);//设置日历时间
        cal.add(Calendar.MINUTE, 15);//在日历的分钟上加十五分钟
		String str = formatter.format(curDate);
		String orderStr = formatter.format(cal.getTime());
		if(orderStr.compareTo(str)<0){
			orderStr = "24:00";
		}
		// HH:mm is zero-padded 24-hour text, so compareTo gives time order within one day. The
		// tests below treat the start of entry i+1 as the end of entry i.
		SharedPreferences sharedPreferences= getSharedPreferences("CustomerOrderInfo", Activity.MODE_PRIVATE); 
		for(int i=0;i<liveAudioList.size();i++){
			// A stored string under the relation id marks the entry as booked; the empty default
			// means not booked.
			String order = sharedPreferences.getString(liveAudioList.get(i).getBroadcastProgramRealationId(),"");
			if(i<liveAudioList.size()-1){
				// Playing means strictly after this start and strictly before the next. At now
				// 10:20, a 10:00 entry followed by 11:00 is playing. At exactly 10:00 neither that
				// entry nor the one before it counts as playing.
				if(str.compareTo(liveAudioList.get(i).getLiveTime())>0&&str.compareTo(liveAudioList.get(i+1).getLiveTime())<0){
					liveAudioList.get(i).setIsNowPlay("true");
					liveAudioList.get(i).setOrderStatus("cannot");
				}else {
					liveAudioList.get(i).setIsNowPlay("false");
					// Bookable only if the start is later than the cut-off. At 10:20 the cut-off
					// is 10:35, so a 10:30 entry becomes cannot, and an 11:00 entry becomes can,
					// or order if a booking is stored.
					if(orderStr.compareTo(liveAudioList.get(i).getLiveTime())<0){
						if(order.length()>0){
							liveAudioList.get(i).setOrderStatus("order");
						}else {
							liveAudioList.get(i).setOrderStatus("can");
						}
					}else {
						liveAudioList.get(i).setOrderStatus("cannot");
					}
				}
			}else {
				// The last entry has no following start, so it is playing once it has started.
				liveAudioList.get(i).setIsNowPlay(str.compareTo(liveAudioList.get(i).getLiveTime())>0?"true":"false");
				if(liveAudioList.get(i).getIsNowPlay().equals("false")&&orderStr.compareTo(liveAudioList.get(i).getLiveTime())<0){
					if(order.length()>0){
						liveAudioList.get(i).setOrderStatus("order");
					}else {
						liveAudioList.get(i).setOrderStatus("can");
					}
				}else {
					liveAudioList.get(i).setOrderStatus("cannot");
				}
			}
		}
		// Drops leading entries that have started but are not playing. The list is non-empty here
		// and cannot become empty, because the last entry is marked playing as soon as now passes
		// its start, so the loop stops on it at the latest.
		while(str.compareTo(liveAudioList.get(0).getLiveTime())>0&&!liveAudioList.get(0).getIsNowPlay().equals("true")){
			liveAudioList.remove(0);
		}
		if(liveAudioList.size()>1){
			// After trimming, the second entry follows the head. If it starts within the cut-off
			// it is labelled next and cannot be booked: at 10:20, a 10:30 entry becomes next,
			// while an 11:00 entry stays bookable. In that second case a stored booking is kept as
			// order.
			if(orderStr.compareTo(liveAudioList.get(1).getLiveTime())<0){
				liveAudioList .get(1).setIsNowPlay("false");
				if(!liveAudioList.get(1).getOrderStatus().equals("order")){
					liveAudioList.get(1).setOrderStatus("can");
				}
			}else {
				liveAudioList .get(1).setIsNowPlay("next");
				liveAudioList.get(1).setOrderStatus("cannot");
			}
		}
	}
	
	private class LiveAudioAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		
		private LiveAudioAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return liveAudioList.size();
		}

		@Override
		public Object getItem(int position) {
			return liveAudioList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.live_audio_list_item, null);
				holder = new ViewHolder();
				holder.playTime = (TextView) convertView.findViewById(R.id.live_audio_time);
				holder.title = (TextView) convertView.findViewById(R.id.live_audio_body);
				holder.status = (TextView) convertView.findViewById(R.id.live_audio_status);
				holder.order = (ImageView) convertView.findViewById(R.id.live_audio_order);
				holder.orderText = (TextView) convertView.findViewById(R.id.live_audio_order_text);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			// Hidden first so a recycled row never keeps the button of its previous entry; the
			// status block below shows it again when needed.
			holder.order.setVisibility(View.GONE);
			holder.playTime.setText(liveAudioList.get(position).getLiveTime().toString());
			holder.title.setText(liveAudioList.get(position).getProgramName().toString());
				//当前播放与其它的样式差异
				if(liveAudioList.get(position).getIsNowPlay().equals("true")){
					convertView.setBackgroundResource(R.color.video_player_nowplay_bg);
					holder.playTime.setTextColor(getResources().getColor(R.color.videoNowPlay));
					holder.title.setTextColor(getResources().getColor(R.color.videoNowPlay));
					holder.status.setTextColor(getResources().getColor(R.color.videoNowPlay));
					holder.status.setText("正在播出");
				}else if(liveAudioList.get(position).getIsNowPlay().equals("next")){
					convertView.setBackgroundResource(R.color.videoListBackNow);
					holder.playTime.setTextColor(getResources().getColor(R.color.videoHeader));
					holder.title.setTextColor(getResources().getColor(R.color.videoBody));
					holder.status.setTextColor(getResources().getColor(R.color.videoNextPlay));
					holder.status.setText("即将播出");
				}
				else {
					convertView.setBackgroundResource(R.color.videoListBackNow);
					holder.playTime.setTextColor(getResources().getColor(R.color.videoHeader));
					holder.title.setTextColor(getResources().getColor(R.color.videoBody));
					holder.status.setText(null);
				}
				//预约任务监听
				final ViewHolder holder1 = holder;
				// A new listener is set on each bind, so a recycled row acts on its current
				// position.
				holder.order.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Toggles a booking: can becomes order and order becomes can. The row's
						// own views are updated in place, since the list is not redrawn.
						if(liveAudioList.get(position).getOrderStatus().equals("can")){
							LiveAudioBean livePlayBean = liveAudioList.get(position) ;
							Intent intent = new Intent();
							SharedPreferences sharedPreferences= getSharedPreferences("CustomerOrderInfo", Activity.MODE_PRIVATE); 
							SharedPreferences.Editor editor=sharedPreferences.edit();
							Calendar cal=Calendar.getInstance();
							String order = liveAudioList.get(position).getBroadcastProgramRealationId();
							// Calendar.MONTH is zero-based, so a booking made in March writes 2
							// before the day. The key's presence is what checkNowPlay reads on the
							// next load to restore the booked state.
							editor.putString(liveAudioList.get(position).getBroadcastProgramRealationId(), liveAudioList.get(position).getProgramName() + "_" + liveAudioList.get(position).getLiveTime()+"_" + cal.get(Calendar.MONTH)+"-"+cal.get(Calendar.DAY_OF_MONTH));
							editor.commit();
							CommonDoBack.addTip(liveAudioList.get(position).getBroadcastProgramRealationId());
							intent.setClass(LiveAudioListActivity.this, MessageService.class);
							// Started after the preference and CommonDoBack.addTip record the
							// booking; cancelling goes through MessageService.cancelService
							// instead.
							startService(intent);
							holder1.order.setImageDrawable(getResources().getDrawable(R.drawable.live_order));
							holder1.orderText.setText("已预约");
							liveAudioList.get(position).setOrderStatus("order");
							Toast.makeText(LiveAudioListActivity.this, "预约成功，系统将在节目播出前15分钟提醒您", Toast.LENGTH_SHORT).show();
						}
						else if(liveAudioList.get(position).getOrderStatus().equals("order")) {
							MessageService.cancelService(LiveAudioListActivity.this,liveAudioList.get(position).getBroadcastProgramRealationId());
							holder1.order.setImageDrawable(getResources().getDrawable(R.drawable.yuyue_normal));
							holder1.orderText.setText("预约");
							liveAudioList.get(position).setOrderStatus("can");
							SharedPreferences sharedPreferences= getSharedPreferences("CustomerOrderInfo", Activity.MODE_PRIVATE); 
							SharedPreferences.Editor editor=sharedPreferences.edit();
							editor.remove(liveAudioList.get(position).getBroadcastProgramRealationId());
							editor.commit();
							Toast.makeText(LiveAudioListActivity.this, "预约已取消", Toast.LENGTH_SHORT).show();
						}
					}
				});
				
				//预约状态
				if(liveAudioList.get(position).getOrderStatus().equals("can")){
					holder.status.setVisibility(View.GONE);
					holder.order.setVisibility(View.VISIBLE);
					holder.order.setImageDrawable(getResources().getDrawable(R.drawable.yuyue_normal));
					holder.orderText.setText("预约");
				}else if(liveAudioList.get(position).getOrderStatus().equals("order")){
					holder.status.setVisibility(View.GONE);
					holder.order.setVisibility(View.VISIBLE);
					holder.order.setImageDrawable(getResources().getDrawable(R.drawable.live_order));
					holder.orderText.setText("已预约");
				}else{
					holder.status.setVisibility(View.VISIBLE);
					holder.order.setVisibility(View.GONE);
				}
				// The button and its label are always shown or hidden together.
				holder.orderText.setVisibility(holder.order.getVisibility());
				
				convertView.setClickable(false);
				
			return convertView;
		}
		
	}
	
	/**
	 * Holds a row's views on its tag so findViewById runs only when a row is inflated.
	 */
	public final class ViewHolder {
		public TextView playTime;
		public TextView title;
		public TextView status;
		public ImageView order;
		public TextView orderText;
	}

}
