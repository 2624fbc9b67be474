/*
 * Shows the channel's program columns as an image grid, each cell with an optional update-count
 * badge, and opens ColumnIDActivity for a tapped column. onCreate first draws any column XML
 * cached in a file, then requests the list from the server if NetStateRecevier reports a network.
 * CalBackListener hands the reply to createChoiceColumn and writes it to the cache when it yields
 * columns. createChoiceColumn fills the shared list field that ChoiceAdapter reads, then sets a
 * new adapter, shows a toast or moves to ErrorActivity. Badge counts come from the update_info
 * preferences and are cleared on tap.
 */
package com.ixtalor.countrypd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.countrypd.pojo.ChoiceCulumnBean;
import com.ixtalor.countrypd.pojo.XMLHeaderBean;
import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.CommonDoBack;
import com.ixtalor.countrypd.utils.Constants;
import com.ixtalor.countrypd.utils.DoHttpRequest;
import com.ixtalor.countrypd.utils.Dom4jResolveXML;
import com.ixtalor.countrypd.utils.NetStateRecevier;
import com.ixtalor.countrypd.utils.ParseXMLTools;
import com.ixtalor.countrypd.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ChoiceColumnActivity extends Activity {

	private GridView Choice_gv;

	// 存放栏目数据
	private List<ChoiceCulumnBean> list;

	private ImageButton ChoiceCulumn_back;

	private ProgressDialog progressDialog;

	private int width;
	/**
	 * Cache file holding the last server reply that parsed to a non-empty list; it lives in
	 * external cache when that is available, otherwise in internal cache.
	 */
	private String fileURL = null;
	/**
	 * Set once the cached copy has been drawn; after that a failed load only shows a toast instead
	 * of leaving for ErrorActivity.
	 */
	private boolean isshowlocal = false;
	ImageView mainToAudioPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ApplicationHelper.getApplicationHelper().addActivity(this);
		setContentView(R.layout.choice_culumn);
		if (getExternalCacheDir() != null) {
			fileURL = getExternalCacheDir().toString() + "/"
					+ "sdxcgbchoicecolumn";
		} else {
			fileURL = getCacheDir().toString() + "/"
					+ "sdxcgbchoicecolumn";
		}
		DisplayMetrics dm = new DisplayMetrics();
		// 获取屏幕信息
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The screen width in pixels sets every grid cell size in ChoiceAdapter.getView.
		width = dm.widthPixels;
		Choice_gv = (GridView) findViewById(R.id.gv_choice_culumn);
		ChoiceCulumn_back = (ImageButton) findViewById(R.id.Choice_Culumn_back);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载，请稍后");
		// The dialog stays up until createChoiceColumn sets an adapter or onPause dismisses it;
		// back can cancel it, but a touch outside cannot.
		progressDialog.show();
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);

		mainToAudioPlayer = (ImageView) findViewById(R.id.main_home_button_player);
		mainToAudioPlayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetStateRecevier.netCanUse) {
					Intent intent = new Intent();
					intent.setClass(ChoiceColumnActivity.this,
							ErrorActivity.class);
					startActivity(intent);
				} else {
					CommonDoBack.JumpToAudioPlayer(ChoiceColumnActivity.this);
				}
			}
		});

		ChoiceCulumn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChoiceColumnActivity.this.finish();
			}
		});

		Dom4jResolveXML d4jXML = new Dom4jResolveXML();
		// Any non-empty cache is drawn before the network check, yet the offline branch below
		// still starts ErrorActivity and finishes this page.
		if (d4jXML.readFileByChars(fileURL).length() > 0) {
			createChoiceColumn(d4jXML.readFileByChars(fileURL), true);
			isshowlocal = true;
		}

		if (!NetStateRecevier.netCanUse) {
			Intent intent = new Intent();
			intent.setClass(this, ErrorActivity.class);
			startActivity(intent);
			this.finish();
		} else {
			LoadData();
		}
	}

	// 加载
	private void LoadData() {
		DoHttpRequest do_getColumnList = new DoHttpRequest(
				1, "http://api.example/ajax/DealRequest.do",
				doDemandList(), new CalBackListener());
		ThreadPoolUtils.execute(do_getColumnList);

	}

	// 请求的参数封装
	private List<BasicNameValuePair> doDemandList() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls",
				"Column"));
		postData.add(new BasicNameValuePair("method",
				"list"));
		postData.add(new BasicNameValuePair("channelName",
				"sdxcgb"));
		return postData;
	}

	private class CalBackListener implements DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String result) {

			// The answer is drawn; only one that gave columns is written over the cache file and
			// becomes the local copy next time.
			createChoiceColumn(result, false);

			if (list != null && !list.isEmpty()) {
				Dom4jResolveXML d4jXML = new Dom4jResolveXML();
				d4jXML.createXML(fileURL, result);
			}
		}

	}

	// 创建精彩栏目
	private void createChoiceColumn(String result, boolean islocal) {
		// list is reassigned on each call, and the adapter reads this field every time, which is
		// why getCount and getItem allow null.
		list = new ArrayList<ChoiceCulumnBean>();
		XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();

		// Cached text is parsed without a header; a live reply goes through TNTResolveXML, and its
		// header code is read from xmlHeaderBean below.
		if (islocal) {
			list = (List<ChoiceCulumnBean>) ParseXMLTools.TNTOBJResolveXML(ChoiceCulumnBean.class,
					result);
		} else {
			list = (List<ChoiceCulumnBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean,
					ChoiceCulumnBean.class, result);
			// If ParseXMLTools.resultSet reads "no_code" after the parse, a timeout toast appears,
			// but the parsed list is still handled below.
			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT)
						.show();
			}
		}

		// 用户某些操作异常返回的结果
		if (list != null && list.size() > 0) {
			String resultCode;

			// A cached reply is given code "100"; for a live reply only the header code is
			// checked, and only for null.
			if (islocal) {
				resultCode = "100";
			} else {
				resultCode = xmlHeaderBean.getCode();
			}

			// A null code throws away the parsed columns, so the grid is not rebuilt and the
			// callback does not overwrite the cache.
			if (resultCode == null) {
				try {

					Toast.makeText(this, "服务器连接超时，请稍后再试",
							Toast.LENGTH_SHORT).show();
					list = null;
				} catch (Exception e) {
					list = null;
				}
			}
		} else {

			// With no columns and no cached grid on screen the page gives way to ErrorActivity;
			// with a cached grid, that grid stays and only a toast appears.
			if (!isshowlocal) {
				startActivity(new Intent(this, ErrorActivity.class));
				this.finish();
			} else {

				Toast.makeText(this, "网络异常，请稍后再试", Toast.LENGTH_SHORT)
						.show();
			}

		}

		if (list != null && !list.isEmpty()) {
			// A null first entry closes the page with a timeout toast; otherwise the dialog is
			// cancelled and a new adapter redraws the grid.
			if (list.get(0) != null) {

				progressDialog.cancel();
				ChoiceAdapter adapter = new ChoiceAdapter(
						ChoiceColumnActivity.this);
				Choice_gv.setAdapter(adapter);
			} else {
				this.finish();
				Toast.makeText(this, "服务器连接超时，请稍后再试",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	// 自定义适配器
	public class ChoiceAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ChoiceAdapter(Context context) {

			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int i) {
			return list != null ? list.get(i) : null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ChoiceCulumnBean obj = list.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.choice_culumn_item,
						parent, false);
				holder = new ViewHolder();

			        // Cells are width/3.3 wide and that divided by 1.8 high, and the badge square
			        // is half of width/3.3/1.6. On a 1080-pixel screen that gives 327 by 181 for
			        // the image and 102 by 102 for the badge. Sizes are set only when a cell is
			        // inflated.
			        RelativeLayout.LayoutParams paramsrl = new RelativeLayout.LayoutParams(
			                (int) (width / 3.3), (int) (width / 3.3 / 1.8));
				RelativeLayout.LayoutParams paramsiv = new RelativeLayout.LayoutParams(
						(int) (width / 3.3 / 1.6) / 2,
						(int) (width / 3.3 / 1.6) / 2);

				paramsiv.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				holder.iv = (ImageView) convertView
						.findViewById(R.id.choice_culume_item_icon);
				holder.ivmumber = (ImageView) convertView
						.findViewById(R.id.vedionumberiv);
				holder.iv.setLayoutParams(paramsrl);
				holder.ivmumber.setLayoutParams(paramsiv);
				holder.tv = (TextView) convertView
						.findViewById(R.id.choice_culume_item_name);
				holder.tvnumber = (TextView) convertView
						.findViewById(R.id.vedionumbertv);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// A "lanmunumber" above zero turns badges on; a column shows one only when its ID is a
			// key in these preferences, and that key's string value becomes the badge text.
			SharedPreferences updatecount = getSharedPreferences(
					"update_info", Context.MODE_PRIVATE);

			if (updatecount
					.getInt("lanmunumber", 0) > 0) {

				if (updatecount.getAll().containsKey(obj.getColumnID())) {
					holder.tvnumber.setText(updatecount.getString(
							obj.getColumnID(), ""));
					holder.tvnumber.setVisibility(View.VISIBLE);
					holder.ivmumber.setVisibility(View.VISIBLE);
				} else {
					holder.tvnumber.setVisibility(View.INVISIBLE);
					holder.ivmumber.setVisibility(View.INVISIBLE);
				}

			} else {
				holder.tvnumber.setVisibility(View.INVISIBLE);
				holder.ivmumber.setVisibility(View.INVISIBLE);
			}

			// The name and click listener are set only when the column has an image URL; a
			// recycled cell of a column without one loses its earlier listener.
			if (obj.getImgURL() != null) {
				holder.iv.setTag("http://static.example/" + obj.getImgURL());

				ApplicationHelper.imageLoader.displayImage(
						"http://static.example/" + obj.getImgURL(),
						holder.iv, Constants.DiOptionsTypeTwo,
						Constants.animateFirstListener);

				holder.tv.setText(obj.getColumnName());

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						Intent intent = new Intent();

						SharedPreferences updatecount = getSharedPreferences(
								"update_info",
								Context.MODE_PRIVATE);

						// To clear a badge, lanmunumber drops by one and allcount by this column's
						// count, each with its own commit. The key is removed last because the
						// allcount update reads its value. For example, lanmunumber 3, allcount 10
						// and a column value of "4" become 2 and 6.
						if (updatecount.getAll().containsKey(obj.getColumnID())) {

							int lanmunumber = updatecount.getInt(
									"lanmunumber", 0);
							int allcount = updatecount.getInt(
									"allcount",
									0);

							updatecount
									.edit()
									.putInt("lanmunumber",
											lanmunumber - 1).commit();
							updatecount
									.edit()
									.putInt("allcount",
											allcount
													- Integer.parseInt(updatecount
															.getString(
																	obj.getColumnID(),
																	"")))
									.commit();

							updatecount.edit().remove(obj.getColumnID())
									.commit();

						}

						TextView tvnumber = (TextView) view
								.findViewById(R.id.vedionumbertv);
						tvnumber.setVisibility(View.INVISIBLE);

						ImageView ivnumber = (ImageView) view
								.findViewById(R.id.vedionumberiv);
						ivnumber.setVisibility(View.INVISIBLE);
						// list.get(position) reads the field at click time, not the obj captured
						// when the row was bound.
						intent.putExtra("columnID",
								list.get(position).getColumnID());

						intent.setClass(ChoiceColumnActivity.this,
								ColumnIDActivity.class);
						startActivity(intent);
					}
				});
			} else {
				convertView.setOnClickListener(null);
			}

			return convertView;
		}
	}

	class ViewHolder {
		ImageView iv;
		TextView tv;
		ImageView ivmumber;
		TextView tvnumber;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The loading dialog is dismissed whenever the activity leaves the foreground, whether or
		// not the data has arrived.
		progressDialog.dismiss();

	}

	/**
	 * 获取系统时间
	 */
	public String getTime() {
		// Formats the current date in GMT+8 as year年month月day; Time.month runs from 0 to 11 and is
		// written as it is.
		Time time = new Time("GMT+8");
		time.setToNow();
		int year = time.year;
		int month = time.month;
		int day = time.monthDay;
		String timeStr = year + "年" + month + "月" + day;
		return timeStr;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 音频按钮监听，若播放按钮亮起，则该按钮可点击跳转，否则不可点击
		CommonDoBack.doAudioPlayerListen(mainToAudioPlayer);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 音频按钮监听，若播放按钮亮起，则该按钮可点击跳转，否则不可点击
		CommonDoBack.doAudioPlayerListen(mainToAudioPlayer);
	}
}
