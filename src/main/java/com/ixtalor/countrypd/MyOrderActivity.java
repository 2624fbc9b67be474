/*
 * Lists today's listening reservations that are still ahead, read from the "CustomerOrderInfo"
 * preferences, where each key is a broadcast ID and each value is a name, an HH:mm time and a
 * month-day joined by underscores. onCreate binds the views first, then initData filters and sorts
 * the entries into orderList, which OrderListAdapter reads directly. An empty or unparsable result
 * switches the page to the no-order view through doNoOrderWork. The header button toggles the
 * delete icon on every visible row. A row's delete icon asks for confirmation, blanks the stored
 * value, cancels the reminder through MessageService and drops the row.
 */
package com.ixtalor.countrypd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.countrypd.pojo.OrderBean;
import com.ixtalor.countrypd.utils.MessageService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
 * @Description: 收听预约页面
 * @File: MyOrderActivity.java 
 * @Package com.ixtalor.countrypd 
 */
public class MyOrderActivity extends Activity implements View.OnClickListener {
	private ImageView myorderBack,myorderCancel,myorderNoList;
	private TextView myorderCancelText;
	private ListView myorderList;
	private OrderListAdapter olAdapter;
	private List<OrderBean> orderList;
	/**
	 * True while the rows' delete icons are shown; onClick recomputes it from the visible rows
	 * before it toggles them.
	 */
	private boolean isAllOpen = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder_list_page);
		// initLayout must run first, because initData may call doNoOrderWork, which touches the
		// views that initLayout looks up.
		initLayout();
		initData();
	}

	private void initLayout(){
		myorderBack = (ImageView)findViewById(R.id.myorder_title_back);
		myorderList = (ListView)findViewById(R.id.myorder_list);
		myorderNoList = (ImageView)findViewById(R.id.myorder_no_list);
		myorderCancel = (ImageView)findViewById(R.id.myorder_cancel);
		myorderCancel.setBackgroundResource(R.drawable.editor);
		myorderCancelText = (TextView)findViewById(R.id.myorder_cancel_text);
		myorderBack.setOnClickListener(this);
		myorderCancel.setOnClickListener(this);
	}
	
	private void initData() {
		try {
			orderList = new ArrayList<OrderBean>();
			SharedPreferences orderPreferences = getSharedPreferences("CustomerOrderInfo", MODE_PRIVATE);
			SharedPreferences.Editor editor = orderPreferences.edit();
			// getAll returns every stored key, and each value is read as a String.
			HashMap<String, String> orderMap = (HashMap<String, String>) orderPreferences.getAll();
			Iterator<Map.Entry<String, String>> it = orderMap.entrySet().iterator();
			while (it.hasNext()) {
				OrderBean orderBean = new OrderBean();
				Map.Entry<String, String> entry = it.next();
				String key = entry.getKey();
				String value = entry.getValue();
				// Empty values are skipped, so entries that the row dialog cancelled, which are
				// stored as "", drop out here.
				if (key!=null && key.length()>0 && value!=null && value.length()>0) {
					// The value layout is name_time_date, for example "News_08:30_4-12", giving
					// time "08:30" and date "4-12".
					String time = value.split("_")[1];
					String date = value.split("_")[2];
					Calendar cal = Calendar.getInstance();
					// Calendar.MONTH is zero-based, so the twelfth day of May gives "4-12", and
					// stored dates must use the same form to match.
					String calDate=cal.get(Calendar.MONTH)+"-"+cal.get(Calendar.DAY_OF_MONTH);
					if(!calDate.equals(date)){
						// An entry of another day is removed from storage and not listed.
						editor.remove(key).commit();
					} else if (calcuTime(formatTime(time))>0) {
						orderBean.setBroadcastID(key);
						orderBean.setBroadcastName(value.split("_")[0]);
						orderBean.setBroadcastTime(value.split("_")[1]);
						orderList.add(orderBean);
					}
				}
			}
			// Sorts the rows by time of day, earliest first.
			TimeComparator timeComparator = new TimeComparator();
			Collections.sort(orderList, timeComparator);
			if(orderList.size()==0){
				doNoOrderWork();
			}else{
				olAdapter = new OrderListAdapter(this);
				myorderList.setAdapter(olAdapter);
			}
		} catch (ParseException e) {
			doNoOrderWork();
			e.printStackTrace(); 
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myorder_title_back:
			finish();
			break;
		// Edit toggle. The first pass sets isAllOpen to true only if every on-screen close_order
		// icon is shown; with no rows on screen it keeps its previous value.
		case R.id.myorder_cancel:
			int i;
			// getChildCount covers only the rows currently laid out on screen, so rows scrolled
			// out of view are never inspected or changed.
			ListView lv = (ListView) findViewById(R.id.myorder_list);
			rows: for(i=0;i<lv.getChildCount();i++){
				View v1 = lv.getChildAt(i);  
				if( v1 instanceof RelativeLayout){  
					RelativeLayout rlayout = (RelativeLayout)lv.getChildAt(i);  
					for(int j=0;j<rlayout.getChildCount();j++){  
						View vv = rlayout.getChildAt(j); 
						if(vv instanceof ImageView){
							ImageView myImageView = (ImageView)rlayout.getChildAt(j);
							if(myImageView.getId()==R.id.close_order){
								if(!myImageView.isShown()){
									// One hidden icon makes the toggle reveal them all.
									isAllOpen = false;
									break rows;
								}else{
									isAllOpen = true;
								}
							}
						}
					}
				}
			}
			//如果所有都是删除状态
			if(isAllOpen){
				// Hide mode: each shown icon fades from alpha 1 to 0 over 300 ms, then the icon
				// and its label become GONE.
				for(i=0;i<lv.getChildCount();i++){
					View v1 = lv.getChildAt(i);  
					if( v1 instanceof RelativeLayout){  
						RelativeLayout rlayout = (RelativeLayout)lv.getChildAt(i);  
						for(int j=0;j<rlayout.getChildCount();j++){  
							View vv = rlayout.getChildAt(j); 
							if(vv instanceof ImageView){
								ImageView myImageView = (ImageView)rlayout.getChildAt(j);
								if(myImageView.getId()==R.id.close_order){
									if(myImageView.isShown()){
										AlphaAnimation anim = new AlphaAnimation(1,0);  //初始化渐变透明度
										anim.setDuration(300);  //设置动画所持续的时间
										myImageView.startAnimation(anim); //执行动画
										myImageView.setVisibility(View.GONE);
										rlayout.findViewById(R.id.close_order_text).setVisibility(View.GONE);
									}
								}
							}
						}
					} 
				}
				// The button goes back to the edit look and label, and the flag is reset for the
				// next press.
				myorderCancel.setBackgroundResource(R.drawable.editor);
				myorderCancelText.setText("编辑");
				isAllOpen=false;
			}else{ //如果非全删除状态
				// Reveal mode: each hidden icon fades in, its label is shown, and the button then
				// reads "done".
				for(i=0;i<lv.getChildCount();i++){
					View v1 = lv.getChildAt(i);  
					if( v1 instanceof RelativeLayout){  
						RelativeLayout rlayout = (RelativeLayout)lv.getChildAt(i);  
						for(int j=0;j<rlayout.getChildCount();j++){  
							View vv = rlayout.getChildAt(j); 
							if(vv instanceof ImageView){
								ImageView myImageView = (ImageView)rlayout.getChildAt(j);
								if(myImageView.getId()==R.id.close_order){
									if(!myImageView.isShown()){
										AlphaAnimation anim = new AlphaAnimation(0,1);  //初始化渐变透明度
										anim.setDuration(300);  //设置动画所持续的时间
										myImageView.startAnimation(anim); //执行动画
										myImageView.setVisibility(View.VISIBLE);
										rlayout.findViewById(R.id.close_order_text).setVisibility(View.VISIBLE);
									}
								}
							}
						}
					} 
				}
				myorderCancel.setBackgroundResource(R.drawable.right_click_button);
				myorderCancelText.setText("完成");
				isAllOpen=true;
			}
			break;
		}
	}
	
	/**
	 * 计算时间
	 * 当前时间
	 * 时间转换成毫秒
	 */
	private long calcuTime(String time) throws ParseException{
		// Returns the milliseconds until the given time minus a 15-minute margin. A broadcast 20
		// minutes ahead gives 300000, and one 10 minutes ahead gives -300000.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
		Date now = new Date();//获得当前时间
		Date date = df.parse(time);
		return date.getTime()-now.getTime()-15*60000;//进行毫秒计算
	}
	
	private String formatTime(String time){
		Date utilDate = new Date();//util类型
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
		// Prefixes today's date and appends seconds, so "08:30" becomes "<today> 08:30:00",
		// matching calcuTime's pattern.
		return formatter.format(utilDate)+" "+time+":00";
	}
	
	private void doNoOrderWork() {
		// Shows the empty-state image and hides both the list and the edit toggle, so editing
		// can't start when nothing is listed.
		myorderNoList.setVisibility(View.VISIBLE);
		myorderList.setVisibility(View.GONE);
		myorderCancel.setVisibility(View.GONE);
		myorderCancelText.setVisibility(View.GONE);
	}
	
	/**
	 * Reads orderList from the activity, so removing an item and calling notifyDataSetChanged is
	 * enough to redraw the list.
	 */
	class OrderListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		private OrderListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			OrderBean orderBean = orderList.get(position);
			OrderHolder holder;
			// A recycled row reuses the holder kept in its tag. The delete listener is bound again
			// on every call, so it captures this row's current position.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.myorder_list_item, null);
				holder = new OrderHolder();
				holder.orderTitle = (TextView) convertView.findViewById(R.id.myorder_list_title);
				holder.orderTime = (TextView) convertView.findViewById(R.id.myorder_list_time);
				holder.orderDel = (ImageView) convertView.findViewById(R.id.close_order);
				convertView.setTag(holder);
			} else {
				holder = (OrderHolder) convertView.getTag();
			}
			holder.orderTitle.setText(orderBean.getBroadcastName());
			holder.orderTime.setText(orderBean.getBroadcastTime());
			
			holder.orderDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(MyOrderActivity.this)
								   .setTitle("取消预约")
								   .setMessage("是否取消预约")
								   .setPositiveButton("是", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												SharedPreferences sp = getSharedPreferences("CustomerOrderInfo", MODE_PRIVATE);
												SharedPreferences.Editor editor = sp.edit();
												// The key is overwritten with "" instead of being
												// removed; initData's empty-value check then skips
												// it.
												editor.putString(orderList.get(position).getBroadcastID(), "");
												editor.commit();
												// Cancels the scheduled reminder for this broadcast
												// ID.
												MessageService.cancelService(MyOrderActivity.this, orderList.get(position).getBroadcastID());
												dialog.dismiss();
												// Removes the item by the position the row was bound
												// with, then redraws; the last removal switches the
												// page to the empty view.
												orderList.remove(position);
												olAdapter.notifyDataSetChanged();
												if(orderList.size()==0){
													doNoOrderWork();
												}
											}
								   })
								   .setNegativeButton("否", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
								   }).show();
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Caches a row's views so getView doesn't look them up again when the row is reused.
	 */
	class OrderHolder {
		ImageView orderDel;
		TextView orderTitle, orderTime;
	}
	
	/**
	 * Orders by HH:mm. Equal times, or an unparsable time on either side, compare as 0.
	 */
	private class TimeComparator implements Comparator<OrderBean> {
		@Override
		public int compare(OrderBean left, OrderBean right) {
			int leftOrd = 0;
			int rightOrd = 0;
			// A new formatter is made for each comparison, and only the time of day is compared.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	        try {
				Date date1 = sdf.parse(left.getBroadcastTime());
				Date date2 = sdf.parse(right.getBroadcastTime());
				if(date1.after(date2)){
					leftOrd=1;
				}else if(date1.before(date2)){
					leftOrd=-1;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// rightOrd stays 0, so the result is leftOrd: -1, 0 or 1.
			return leftOrd - rightOrd;
		}
	}
	
	/**
	 * onResume and onStart only call through to the superclass.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	
}
