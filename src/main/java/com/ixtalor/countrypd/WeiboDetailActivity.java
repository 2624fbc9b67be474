/*
 * Shows the post list of one Weibo account, whose id comes in the launching intent, under a header
 * with the account's name, follower count, avatar and follow button. Pages are requested on the
 * thread pool with the fields from makeWeiboDetailList. Each callback parses the XML reply into
 * HostWeiboAccountBean rows and posts them to weiboDetailHandler, which appends rows to the shared
 * weiboList, advances currPgae and turns the list footer and auto-fetch on or off. The first-page
 * callback must create weiboList before the handler runs, because the adapter and the load-more
 * path read that list. The follow button calls the Weibo friendships API directly once the
 * customer is logged in and has an access token; otherwise it opens the login or account-binding
 * screen.
 */
package com.ixtalor.countrypd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.countrypd.pojo.ErrorCodeBean;
import com.ixtalor.countrypd.pojo.HostWeiboAccountBean;
import com.ixtalor.countrypd.pojo.XMLHeaderBean;
import com.ixtalor.countrypd.pull.PullToRefreshListView;
import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.CommonDoBack;
import com.ixtalor.countrypd.utils.Constants;
import com.ixtalor.countrypd.utils.DoHttpRequest;
import com.ixtalor.countrypd.utils.JsonUtil;
import com.ixtalor.countrypd.utils.NetStateRecevier;
import com.ixtalor.countrypd.utils.ParseXMLTools;
import com.ixtalor.countrypd.utils.RemoteImageHelper;
import com.ixtalor.countrypd.utils.SynDoHttpRequest;
import com.ixtalor.countrypd.utils.ThreadPoolUtils;
import com.ixtalor.countrypd.weibo.BindSinaWeiboActivity;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboParameters;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 微博详情
 * 
 * @filename WeiboDetailActivity
 */
public class WeiboDetailActivity extends Activity implements
		PullToRefreshListView.OnPullDownListener {

	/**
	 * Log tag passed to CommonDoBack.print by onMore and both reply callbacks.
	 */
	private String Tag = "WeiboDetailActivity";

	// =================节目主持人微博列表===========
	private LinkedList<HostWeiboAccountBean> weiboList;// 微博列表
	private ListView wdlListView;
	private WeiboDetailListAdapter weiboDetailListAdapter;

	/**
	 * Holds the last parsed first page; each first-load callback replaces it rather than appending
	 * to it.
	 */
	private List<HostWeiboAccountBean> firstMicroList;// 首次刷新数据
	/**
	 * Holds the last parsed load-more page; each load-more callback replaces it.
	 */
	private List<HostWeiboAccountBean> moreWeiboList;// 更多的数据
	/**
	 * Account id read from the WeiboID extra and sent as weiboAccount on every page request.
	 */
	private String weiboID;// 上个页面传递过来的id
	private String weiboName;
	private TextView weiboNameText;
	private TextView weiboFollowerText;
	private ImageView weiboHeaderImage;
	private ImageView weiboAttentionImage;
	private TextView weiboAttentionText;
	ImageView mainToAudioPlayer;// 进入电台图标
	// 上加载
	private PullToRefreshListView wdPullDownView;

	/**
	 * Next page number to request, starting at 1. makeWeiboDetailList reads it at call time, and
	 * the handler raises it by one only when the last row of a page has end "false".
	 */
	private int currPgae = 1;

	/**
	 * Message codes for weiboDetailHandler; WHAT_DID_LOAD_DATA carries the first page and
	 * WHAT_DID_MORE a later page, each as a List<HostWeiboAccountBean> in msg.obj.
	 */
	private final static int WHAT_DID_LOAD_DATA = 0;
	private final static int WHAT_DID_REFRESH = 1;
	private final static int WHAT_DID_MORE = 2;

	/**
	 * Loads the account avatar into weiboHeaderImage; row thumbnails go through
	 * ApplicationHelper.imageLoader instead.
	 */
	private RemoteImageHelper lazyWeiboImageHelper = new RemoteImageHelper();

	/**
	 * Shown in initLayout while the first page loads; the first-page callback cancels it once the
	 * reply code is 100.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Target account id, taken from the first shown row's getOffcialID; sent as uid for follow and
	 * unfollow and as target_id in the follow-state query.
	 */
	private String UID;
	private String FollowURL;
	/**
	 * Whether the customer follows UID. It chooses between unfollow and follow on the button, and
	 * it is updated by the follow-state query in the handler and by each successful call.
	 */
	private boolean Followed;
	/**
	 * Parsed reply of the last follow or unfollow call; null means the request or the parse threw.
	 */
	private ErrorCodeBean error;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationHelper.getApplicationHelper().addActivity(this);
		setContentView(R.layout.weibo_detail_page);
		// The launching intent must carry extras holding a WeiboID string, because getExtras() is
		// used directly. initLayout runs before initData so the views and the progress dialog
		// exist before any reply arrives.
		weiboID = getIntent().getExtras().getString("WeiboID");
		initLayout();
		initData();
	}

	/**
	 * 初始化 布局
	 * 
	 * @name initLayout
	 */
	private void initLayout() {
		// =====进入电台
		mainToAudioPlayer = (ImageView) findViewById(R.id.main_home_button_player);

		mainToAudioPlayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Static network flag: with no network the error screen opens instead of the
				// player.
				if (!NetStateRecevier.netCanUse) {
					Intent intent = new Intent();
					intent.setClass(WeiboDetailActivity.this,
							ErrorActivity.class);
					startActivity(intent);
				} else {
					CommonDoBack
							.JumpToAudioPlayer(WeiboDetailActivity.this);
				}
			}
		});
		
		weiboNameText = (TextView) WeiboDetailActivity.this.findViewById(R.id.weibo_detail_page_detail_name);
		weiboFollowerText = (TextView) WeiboDetailActivity.this.findViewById(R.id.weibo_detail_page_detail_fensi);
		weiboHeaderImage = (ImageView) WeiboDetailActivity.this.findViewById(R.id.weibo_detail_page_detail_photo);
		weiboAttentionImage = (ImageView) WeiboDetailActivity.this.findViewById(R.id.weibo_detail_page_detail_attention);
		weiboAttentionText = (TextView) WeiboDetailActivity.this.findViewById(R.id.weibo_detail_page_detail_attention_text);
		
		wdPullDownView = (PullToRefreshListView) findViewById(R.id.weibo_detail_list);
		// This activity receives the wrapper's onRefresh and onMore callbacks.
		wdPullDownView.setOnPullDownListener(this);
		wdlListView = wdPullDownView.getListView();
		wdlListView.setDivider(new ColorDrawable(0xFFCECECE));
		wdlListView.setDividerHeight(1);
		// WeiboDetailListItemClick subtracts one from the click position before it indexes
		// weiboList.
		wdlListView.setOnItemClickListener(new WeiboDetailListItemClick());

		wdPullDownView.setHideHeader();
		progressDialog = new ProgressDialog(this);
		progressDialog.show();
		
		ImageButton back = (ImageButton) WeiboDetailActivity.this.findViewById(R.id.weibo_detail_page_title_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WeiboDetailActivity.this.finish();
			}
		});
		
		weiboAttentionImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// There are three outcomes. Without a login, LoginActivity opens. With a login but
				// no access token, Weibo OAuth2 binding starts. With a token, the follow state is
				// toggled by a direct API call.
				if(CommonDoBack.checkNowIsLogin()){
					// 在线
					if (ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken() == null) {// 未授权access_token的时候
						// Builds the authorize URL from the library's OAuth2 endpoint plus the
						// URL-encoded parameters; display=mobile asks for the mobile page and
						// forcelogin=true forces the login form.
						WeiboParameters parameters = new WeiboParameters();

						parameters.add("client_id", "YOUR_WEIBO_APP_KEY");
						parameters.add("redirect_uri",
								"http://s.radio.example/app/liveAudio.jsp");
						// WAP页面
						parameters.add("display", "mobile");
						parameters.add("forcelogin", "true");

						String url = Weibo.URL_OAUTH2_ACCESS_AUTHORIZE
								+ "?"
								+ Utility.encodeUrl(parameters);

						intent.setClass(WeiboDetailActivity.this, BindSinaWeiboActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						intent.putExtra("customerId", ApplicationHelper
								.getApplicationHelper().getCustomer()
								.getCustomerID());
						intent.putExtra("programName", "示例电台");
						intent.putExtra("fxType", "liveVideo");
						intent.putExtra("url", url);
						// Request code 1 marks the binding result; the customer id, program name,
						// share type and authorize URL travel as extras.
						startActivityForResult(intent, 1);
					} else {

							// Followed picks the call: true posts to friendships/destroy and false
							// to friendships/create, each with access_token and uid form fields.
							if (Followed) {
								// 为取消关注
								// 参数
								List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
								BasicNameValuePair keyValue1 = new BasicNameValuePair(
										"access_token",ApplicationHelper.getApplicationHelper()
												.getCustomer().getAccessToken());
								postData.add(keyValue1);
								BasicNameValuePair keyValue2 = new BasicNameValuePair(
										"uid", UID);
								postData.add(keyValue2);
								// 取消关注
								String result;
								// If the POST throws, the service-error toast appears and error
								// stays null, so the failure toast below also shows; a reply that
								// JsonUtil cannot parse also leaves error null.
								try {
									result = SynDoHttpRequest
											.doPost("https://api.weibo.com/2/friendships/destroy.json",
													postData);
									// JSON解析
									error = new ErrorCodeBean();
									try {
										error = JsonUtil.getError(result);
									} catch (Exception e) {
										error = null;
									}
								} catch (Exception e) {
									error = null;
									Toast.makeText(
											WeiboDetailActivity.this,
											"新浪服务错误",
											Toast.LENGTH_SHORT).show();
								}
								// 添加结束
								// 界面绘制
								if (error == null) {
									Toast.makeText(WeiboDetailActivity.this, "取消关注失败",
											Toast.LENGTH_SHORT).show();
								} else if (error.getError_code() == null) {
									// A parsed reply with no error_code counts as success. The
									// next branch treats code 20506 the same way; both set
									// Followed to false and restore the 关注 look, and any other
									// code shows the failure toast.
									Followed = false;
									weiboAttentionImage.setBackgroundResource(R.drawable.weibo_attention);
									weiboAttentionText.setText("关注");
									Toast.makeText(WeiboDetailActivity.this, "取消关注成功",
											Toast.LENGTH_SHORT).show();
								} else if (error.getError_code().equals(
										"20506")) {
									Followed = false;
									weiboAttentionImage.setBackgroundResource(R.drawable.weibo_attention);
									weiboAttentionText.setText("关注");
									Toast.makeText(WeiboDetailActivity.this, "取消关注成功",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(WeiboDetailActivity.this, "取消关注失败",
											Toast.LENGTH_SHORT).show();
								}
								// 界面结束
							} else {
								// 参数
								List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
								BasicNameValuePair keyValue1 = new BasicNameValuePair(
										"access_token",ApplicationHelper.getApplicationHelper()
												.getCustomer().getAccessToken());
								postData.add(keyValue1);
								BasicNameValuePair keyValue2 = new BasicNameValuePair(
										"uid", UID);
								postData.add(keyValue2);
								// 关注
								String result;
								// Same request shape and outcome handling as the unfollow branch,
								// sent to friendships/create.
								try {
									result = SynDoHttpRequest
											.doPost("https://api.weibo.com/2/friendships/create.json",
													postData);
									// JSON解析
									error = new ErrorCodeBean();
									try {
										error = JsonUtil.getError(result);
									} catch (Exception e) {
										error = null;
									}
								} catch (Exception e) {
									error = null;
									Toast.makeText(
											WeiboDetailActivity.this,
											"新浪服务错误",
											Toast.LENGTH_SHORT).show();
								}
								// 添加结束
								// 界面绘制
								if (error == null) {
									Toast.makeText(WeiboDetailActivity.this, "关注失败",
											Toast.LENGTH_SHORT).show();
								} else if (error.getError_code() == null) {
									// Besides switching the button to 已关注, success passes the
									// customer's uid to CommonDoBack.attentionWeibo; the 20506
									// branch does the same.
									Followed = true;
									weiboAttentionImage.setBackgroundResource(R.drawable.weibo_attentioned);
									weiboAttentionText.setText("已关注");
									Toast.makeText(WeiboDetailActivity.this, "关注成功",
											Toast.LENGTH_SHORT).show();
									CommonDoBack.attentionWeibo(ApplicationHelper.getApplicationHelper()
											.getCustomer().getUid());
								} else if (error.getError_code().equals(
										"20506")) {
									Followed = true;
									weiboAttentionImage.setBackgroundResource(R.drawable.weibo_attentioned);
									weiboAttentionText.setText("已关注");
									Toast.makeText(WeiboDetailActivity.this, "关注成功",
											Toast.LENGTH_SHORT).show();
									CommonDoBack.attentionWeibo(ApplicationHelper.getApplicationHelper()
											.getCustomer().getUid());
								} else {
									Toast.makeText(WeiboDetailActivity.this, "关注失败",
											Toast.LENGTH_SHORT).show();
								}
								// 界面结束
							}
					}
				}else{
					// Without a login the login screen opens and no request is sent.
					intent.setClass(WeiboDetailActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 初始化数据
	 * 
	 * @name initData
	 */
	private void initData() {
		// Loads the first page: the parameters carry page=currPgae, which is still 1 here, and the
		// reply is handed to WeiboDetailListCallBackListener.
		DoHttpRequest getWeiboList = new DoHttpRequest(1,
				"http://mbp.radio.example/ajax/DealRequest.do", makeWeiboDetailList(),
				new WeiboDetailListCallBackListener());
		ThreadPoolUtils.execute(getWeiboList);
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onMore() {
		// 更多数据
		CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag, "更多数据");
		// Same request as initData, but with the page number currPgae now holds. The handler
		// raised it after the last page whose final row had end "false". Replies go to
		// GetMoreWeiboListCallBackListener.
		DoHttpRequest microMoreRequest = new DoHttpRequest(
				1, "http://mbp.radio.example/ajax/DealRequest.do",
				makeWeiboDetailList(), new GetMoreWeiboListCallBackListener());
		ThreadPoolUtils.execute(microMoreRequest);
	}

	// ===================== 请求的相关参数====================//
	private List<BasicNameValuePair> makeWeiboDetailList() {
		// A fresh list is built on each call, so the page field always reflects the current value
		// of currPgae.
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		BasicNameValuePair keyValue1 = new BasicNameValuePair("cls",
				"PresenterWeibo");
		postData.add(keyValue1);
		BasicNameValuePair keyValue2 = new BasicNameValuePair("method", "list");
		postData.add(keyValue2);
		BasicNameValuePair keyValue3 = new BasicNameValuePair("weiboAccount", weiboID);
		postData.add(keyValue3);
		BasicNameValuePair keyValue4 = new BasicNameValuePair("page",
				String.valueOf(currPgae));
		postData.add(keyValue4);
		return postData;
	}

	// =====================End=======================//

	@Override
	protected void onResume() {
		super.onResume();
		// The same call runs in both onStart and onResume, so it repeats each time the screen
		// comes back.
		CommonDoBack.doAudioPlayerListen(mainToAudioPlayer);
	}

	@Override
	protected void onStart() {
		super.onStart();
		CommonDoBack.doAudioPlayerListen(mainToAudioPlayer);
	}

	/**
	 * 第一次获取列表
	 */
	class WeiboDetailListCallBackListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String result) {
			// The parse fills xmlHeaderBean with the reply header, and the code check below reads
			// it.
			firstMicroList = new ArrayList<HostWeiboAccountBean>();
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			firstMicroList = (List<HostWeiboAccountBean>) ParseXMLTools
					.TNTResolveXML(xmlHeaderBean,
							HostWeiboAccountBean.class, result);

			// ParseXMLTools.resultSet is static state left by the parse; "no_code" shows a timeout
			// toast, and the row checks below still run.
			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(
						WeiboDetailActivity.this,
						"服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
			}

			// A null or empty page opens ErrorActivity. A header code that is null, not 100, or
			// not numeric (the parse exception is logged) sends nothing to the handler.
			if (firstMicroList != null && firstMicroList.size() > 0) {
				String resultCode = xmlHeaderBean.getCode();
				if (resultCode != null) {
					try {
						if (Integer.parseInt(resultCode) == 100) {
							// weiboList must exist before the handler appends to it, so it is
							// created here, replacing any earlier list.
							weiboList = new LinkedList<HostWeiboAccountBean>();
							Message msg = weiboDetailHandler
									.obtainMessage(WHAT_DID_LOAD_DATA);
							msg.obj = firstMicroList;
							msg.sendToTarget();
							progressDialog.cancel();
						}
					} catch (Exception e) {
						CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag, "解析微博详情列表XML异常"
								+ e.getMessage());
					}
				}
			} else {
				startActivity(new Intent(WeiboDetailActivity.this, ErrorActivity.class));
			}
		}
	}

	/**
	 * 微博更多
	 */
	class GetMoreWeiboListCallBackListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String result) {
			moreWeiboList = new ArrayList<HostWeiboAccountBean>();
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			moreWeiboList = (List<HostWeiboAccountBean>) ParseXMLTools
					.TNTResolveXML(xmlHeaderBean,
							HostWeiboAccountBean.class, result);

			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(
						WeiboDetailActivity.this,
						"服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			// An empty or failed page sends nothing to the handler; it ends the load-more, and the
			// next one asks for the same page.
			if (moreWeiboList != null && moreWeiboList.size() > 0) {
				String resultCode = xmlHeaderBean.getCode();
				if (resultCode != null) {
					try {
						if (Integer.parseInt(resultCode) == 100) {
							Message msg = weiboDetailHandler
									.obtainMessage(WHAT_DID_MORE);
							msg.obj = moreWeiboList;
							msg.sendToTarget();
							// Returning skips the notifyDidMore below; the handler decides whether
							// to end the load-more and show the footer.
							return;
						}
					} catch (Exception e) {
						CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag, "解析微博详情更多列表XML异常"
								+ e.getMessage());
					}
				}
			}
			wdPullDownView.notifyDidMore();
		}
	}

	/**
	 * 列表点击监听
	 */
	class WeiboDetailListItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions are shifted by one, so position 1 maps to weiboList index 0; that row's
			// getWeiboID opens HostWeiboDetailActivity.
			HostWeiboAccountBean weiboContent = weiboList.get(position - 1);
			Intent intent = new Intent(WeiboDetailActivity.this,
					HostWeiboDetailActivity.class);
			intent.putExtra("weiboID", weiboContent.getWeiboID());
			startActivity(intent);
		}
	}

	/**
	 * 微博详情列表适配器
	 */
	class WeiboDetailListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		private WeiboDetailListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Count and rows come straight from weiboList, so it must be non-null while the
			// adapter is attached; the handler changes it and then calls notifyDataSetChanged.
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
			WeiboDetailListViewHolder holder;
			HostWeiboAccountBean obj = weiboList
					.get(position);
			// A new row is inflated once and its child views are cached in a
			// WeiboDetailListViewHolder on the view's tag; recycled rows reuse the cached views.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.weibo_detail_list_item,
						null);
				holder = new WeiboDetailListViewHolder();
				holder.presenterName = (TextView) convertView
						.findViewById(R.id.weibo_detail_list_person_name);
				holder.creatTime = (TextView) convertView
						.findViewById(R.id.weibo_detail_list_create_time);
				holder.content = (TextView) convertView
						.findViewById(R.id.weibo_detail_list_weibo_content);
				holder.weiboPic = (ImageView) convertView
						.findViewById(R.id.weibo_detail_list_weibo_pic);
				holder.comefrom = (TextView) convertView
						.findViewById(R.id.weibo_detail_list_comefrom);
				convertView.setTag(holder);
			} else {
				holder = (WeiboDetailListViewHolder) convertView.getTag();
			}

			holder.presenterName.setText(obj.getBelongName());
			holder.creatTime.setText(obj.getCreatedTime());
			holder.content.setText(obj.getWeiboText());
			// The source line is the prefix 来自： followed by getA().
			holder.comefrom.setText("来自："+obj.getA());
			
			
			// A thumbnail shows only when the value is non-null and not the text "null". Otherwise
			// the view is set to GONE, which also hides an image left over in a recycled row.
			if (obj.getThumbnailPic() != null
					&& !obj.getThumbnailPic().equals("null")) {
				holder.weiboPic.setVisibility(View.VISIBLE);
				ApplicationHelper.imageLoader.displayImage(
						obj.getThumbnailPic(), holder.weiboPic,
						Constants.DiOptionsTypeFour,
						Constants.animateFirstListener);
			} else {
				holder.weiboPic.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	/**
	 * 
	 * 微博详情试图容器
	 */
	class WeiboDetailListViewHolder {
		TextView presenterName;
		TextView creatTime;
		TextView content;
		TextView comefrom;
		ImageView weiboPic;

	}

	/**
	 * Bound to the looper of the thread that constructs the activity, so messages from the network
	 * callbacks are handled on that thread.
	 */
	private Handler weiboDetailHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				if (msg.obj != null) {
					List<HostWeiboAccountBean> tempMicroList = (List<HostWeiboAccountBean>) msg.obj;
					// The account name comes from the first row, even when that row is an end
					// marker.
					if (tempMicroList.get(0) != null) {
						// 详情绘制
						weiboName = tempMicroList.get(0).getBelongName();
						weiboNameText.setText(weiboName);
						// 微博信息
						for (int i = 0; i < tempMicroList.size(); i++) {

							// Only rows with end "false" are shown, and the last row's flag says
							// whether another page follows. Example: 10 rows ending in "false"
							// adds all 10 and moves currPgae from 1 to 2. Four "false" rows plus a
							// final "true" row adds 4, hides the footer and turns auto-fetch off.
							if (tempMicroList.get(i).getEnd()
									.equals("false")) {
								weiboList.add(tempMicroList.get(i));
							}

							// 第一次判断是否有下一页
							if (tempMicroList.get(i).getEnd()
									.equals("false")
									&& i == tempMicroList.size() - 1) {
								currPgae++;
							}

							// 没有下一页时去掉加载更多
							if (i == tempMicroList.size() - 1
									&& tempMicroList.get(i).getEnd()
											.equals("true")) {

								wdPullDownView.setHideFooter();
								wdPullDownView.enableAutoFetchMore(false,
										weiboList.size());
							}

						}

						// 初始化适配器
						weiboDetailListAdapter = new WeiboDetailListAdapter(
								WeiboDetailActivity.this);
						wdlListView.setAdapter(weiboDetailListAdapter);
						// Auto-fetch and the footer are turned on only when the last row's end is
						// "false", matching the currPgae increment above.
						if (tempMicroList.get(tempMicroList.size() - 1).getEnd().equals("false")) {
							wdPullDownView.enableAutoFetchMore(true, 1);
							wdPullDownView.setShowFooter();
						}
						weiboDetailListAdapter.notifyDataSetChanged();
						// An empty weiboList here means the first page held only end-marker rows.
						// In that case the list, the fan label and the follow controls are hidden
						// and the empty-state text is shown.
						if(weiboList!=null && weiboList.size()>0){
							HostWeiboAccountBean tempBena = weiboList.get(0);
							// 总粉丝数
							String fensiCount = "";
							int fen = 0;
							int t = 0;
							int s = 0;
							// The follower count stays 0 when the value is null or empty.
							if(tempBena.getFollowersCount()!=null && !tempBena.getFollowersCount().equals("")  &&  tempBena.getFollowersCount()!=null)
								fen = Integer.parseInt(tempBena.getFollowersCount());
							
							// Above 10000 the count is cut to thousands and shown in units of 万
							// with one truncated decimal. For example, 123456 becomes 123, t=3,
							// s=12, so 12.3万; 19999 gives 1.9万; exactly 10000 stays 10000.
							if(fen>10000){
								fen = fen/1000;
								t = fen%10;
								s = (fen-t)/10;
								fensiCount = s+"."+t+"万";
							}else
								fensiCount = fen+"";
							weiboFollowerText.setText(fensiCount);
							// 微博头像绘制
							lazyWeiboImageHelper.loadImage(
									weiboHeaderImage, tempBena.getProfileImageURL(), true);
							// UID comes from the first shown row and feeds the follow-state query
							// and the follow button.
							UID = tempBena.getOffcialID();
							if(CommonDoBack.checkNowIsLogin()){
								if (ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken() != null){
									// The query runs only for a logged-in customer with an access
									// token, with the customer's uid as source_id and UID as
									// target_id. JsonUtil.getFollowedBy sets Followed and the
									// button look; an exception only prints a stack trace and
									// leaves Followed unchanged.
									FollowURL = "https://api.weibo.com/2/friendships/show.json?access_token="
											+ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken()
											+"&&source_id="
											+ApplicationHelper.getApplicationHelper().getCustomer().getUid()
											+"&&target_id="+UID;
									try {
										String results = SynDoHttpRequest.doGet(FollowURL);
										Followed = JsonUtil.getFollowedBy(results);
										if(Followed){
											weiboAttentionImage.setBackgroundResource(R.drawable.weibo_attentioned);
										}else
											weiboAttentionImage.setBackgroundResource(R.drawable.weibo_attention);
										weiboAttentionText.setText(Followed ? "已关注" : "关注");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						} else {
							wdPullDownView.setVisibility(View.GONE);
							TextView gefensi = (TextView) findViewById(R.id.weibo_detail_page_detail_gefensi);
							gefensi.setVisibility(View.INVISIBLE);
							TextView none = (TextView) findViewById(R.id.weibo_detail_list_none);
							none.setVisibility(View.VISIBLE);
							weiboAttentionImage.setVisibility(View.GONE);
							weiboAttentionText.setVisibility(View.GONE);
						}
					} else {
						// A null first row turns auto-fetch off without building the adapter.
						wdPullDownView.enableAutoFetchMore(false,
								weiboList.size());
					}
				}
				break;
			case WHAT_DID_REFRESH:

				break;
			case WHAT_DID_MORE:

				if (msg.obj != null) {
					List<HostWeiboAccountBean> tempWeiboMoreList = (List<HostWeiboAccountBean>) msg.obj;
					// Same end-flag rules as the first page, except that a next page also calls
					// notifyDidMore and shows the footer, while a final "true" row hides the
					// footer and turns auto-fetch off.
					if (tempWeiboMoreList.size() > 0) {
						for (int i = 0; i < tempWeiboMoreList.size(); i++) {

							if (tempWeiboMoreList.get(i).getEnd()
									.equals("false")) {
								weiboList.add(tempWeiboMoreList.get(i));
							}

							// 判断是否有下一页
							if (tempWeiboMoreList.get(i).getEnd()
									.equals("false")
									&& i == tempWeiboMoreList.size() - 1) {
								currPgae++;
								wdPullDownView.notifyDidMore();
								wdPullDownView.setShowFooter();
							}

							/* 没有下一页时去掉加载更多 */
							if (i == tempWeiboMoreList.size() - 1
									&& tempWeiboMoreList.get(i).getEnd()
											.equals("true")) {
								wdPullDownView.setHideFooter();
								wdPullDownView.enableAutoFetchMore(false,
										weiboList.size());
							}
						}
						weiboDetailListAdapter.notifyDataSetChanged();
					} else {
						// An empty list turns auto-fetch off, passing the current row count.
						wdPullDownView.enableAutoFetchMore(false,
								weiboList.size());
					}
				} else {
					wdPullDownView.enableAutoFetchMore(false, weiboList.size());
				}

				break;
			}
		};
	};

}
