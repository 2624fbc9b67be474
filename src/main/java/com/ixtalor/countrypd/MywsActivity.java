/*
 * Shows the logged-in user's profile. initData posts a Customer detail request on a thread pool,
 * and MywsCallBackListener fills in the name, registration date, level, score and grade image and
 * sets the Sina Weibo binding state. isBind decides what dealBindSina does: when bound, it
 * confirms and posts an unbind request that UnbindSinaWeiboCallBackListener handles. When not
 * bound, it starts BindSinaWeiboActivity for OAuth, and that result arrives in onActivityResult.
 * The other rows open the reservation list or password change, or log out by clearing the session
 * in ApplicationHelper and setting "isloginout" in the login preferences.
 */
package com.ixtalor.countrypd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.countrypd.pojo.Customer;
import com.ixtalor.countrypd.pojo.XMLHeaderBean;
import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.CommonDoBack;
import com.ixtalor.countrypd.utils.DoHttpRequest;
import com.ixtalor.countrypd.utils.NetStateRecevier;
import com.ixtalor.countrypd.utils.ParseXMLTools;
import com.ixtalor.countrypd.utils.RemoteImageHelper;
import com.ixtalor.countrypd.utils.ThreadPoolUtils;
import com.ixtalor.countrypd.weibo.BindSinaWeiboActivity;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboParameters;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MywsActivity extends Activity implements View.OnClickListener {
	private ImageView mywsBack, mainToAudioPlayer;
	private ImageView dqjfImage,bindImage;
	private TextView mywsYhncText, mywsZcsjText, mywsJfdjText, mywsDqjfText;
	private TextView bindText;
	private RelativeLayout myOrderButton, resetPassButton, loginOutButton;
	private String Tag = "MywsActivity";
	private List<Customer> customerList;
	Customer customer;
	/**
	 * Matches the binding shown by the icon. It is set from the profile's weibo count, a bind
	 * result, or a successful unbind.
	 */
	boolean isBind=false;
	/**
	 * Loads the grade image from its URL into dqjfImage.
	 */
	RemoteImageHelper lazyImageHelper = new RemoteImageHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myws_page);
		initLayout();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myws_title_back:
			mywsBack();
			break;
		case R.id.wdyy_layout_id:
			Intent wdyyIntent = new Intent(this, MyOrderActivity.class);
			// Request code 2; onActivityResult switches on resultCode alone and never checks this
			// code.
			startActivityForResult(wdyyIntent, 2);
			break;
		case R.id.myws_bind_img:
			dealBindSina();
			break;
		case R.id.xgmm_layout_id:
			Intent intent = new Intent(this, PersonalChangePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.tcdl_layout_id:
			logitOut();
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK is handled, and the returned intent must then carry extras. Any screen
		// that returns OK with "isBind" set to true marks the account as bound.
		switch (resultCode) {
		case RESULT_OK:
			if(intent.getExtras().getBoolean("isBind")){
				changeBindImg(true);
				isBind = true;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void initLayout() {
		mainToAudioPlayer = (ImageView) findViewById(R.id.main_home_button_player);
		mainToAudioPlayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// netCanUse is a static flag on NetStateRecevier; when it is false, the error
				// screen opens instead of the player.
				if (!NetStateRecevier.netCanUse) {
					Intent intent = new Intent();
					intent.setClass(MywsActivity.this, ErrorActivity.class);
					MywsActivity.this.startActivity(intent);
				} else {
					CommonDoBack.JumpToAudioPlayer(MywsActivity.this);
				}
			}
		});
		myOrderButton = (RelativeLayout) findViewById(R.id.wdyy_layout_id);
		resetPassButton = (RelativeLayout) findViewById(R.id.xgmm_layout_id);
		loginOutButton = (RelativeLayout) findViewById(R.id.tcdl_layout_id);

		mywsYhncText = (TextView) findViewById(R.id.myws_yhnc_right);
		mywsZcsjText = (TextView) findViewById(R.id.myws_zcsj_right);
		mywsJfdjText = (TextView) findViewById(R.id.myws_jfdj_right);
		mywsDqjfText = (TextView) findViewById(R.id.myws_dqjf_right);

		dqjfImage = (ImageView) findViewById(R.id.myws_jfdj_img);
		bindImage= (ImageView) findViewById(R.id.myws_bind_img);
		bindText = (TextView) findViewById(R.id.myws_bind_img_text);

		mywsBack = (ImageView) findViewById(R.id.myws_title_back);

		myOrderButton.setOnClickListener(this);
		resetPassButton.setOnClickListener(this);
		loginOutButton.setOnClickListener(this);
		bindImage.setOnClickListener(this);
		mywsBack.setOnClickListener(this);
	}

	private void logitOut() {
		// A customer ID of "-1" marks that no user is logged in; the token, uid and share ID are
		// also cleared on the shared customer object.
		ApplicationHelper.getApplicationHelper().getCustomer().setCustomerID("-1");
		ApplicationHelper.getApplicationHelper().setSession_enter(false);
		ApplicationHelper.getApplicationHelper().getCustomer().setAccessToken(null);
		ApplicationHelper.getApplicationHelper().getCustomer().setUid(null);
		ApplicationHelper.getApplicationHelper().getCustomer().setWeiboShareId(null);
		Toast.makeText(this, "已退出登录", Toast.LENGTH_LONG).show();
		SharedPreferences sp = getSharedPreferences("CustomerLoginInfo", MODE_PRIVATE);
		// Stores the logout in the CustomerLoginInfo preferences; commit writes before finish
		// runs.
		sp.edit().putBoolean("isloginout", true).commit();
		finish();
	}

	/**
	 * The profile loads asynchronously. customer stays null until MywsCallBackListener gets code
	 * 100; the binding actions read the session's ID instead.
	 */
	private void initData() {
		final String customerID = ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID();
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Customer"));
		postData.add(new BasicNameValuePair("method", "detail"));
		postData.add(new BasicNameValuePair("customerID", customerID));
		DoHttpRequest loginRequest = new DoHttpRequest(1, "http://mbp.radio.example/ajax/DealRequest.do", postData, new MywsCallBackListener());
		// Runs the request on the pool, so onCreate returns before the profile arrives and the
		// views stay empty until then.
		ThreadPoolUtils.execute(loginRequest);
	}

	/**
	 * Returns false for a null context or when there is no active network; otherwise it returns
	 * the active network's isAvailable.
	 */
	public boolean isNetworkConnected(Context context) {
        if (context != null) {
          ConnectivityManager mConnectivityManager = (ConnectivityManager) context
              .getSystemService(Context.CONNECTIVITY_SERVICE);
          NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
          if (mNetworkInfo != null) {
              return mNetworkInfo.isAvailable();
          }
      }
      return false;
    }
	
	private void dealBindSina(){
        // With no network, only a toast is shown. When bound, the user confirms and an unbind
        // request is posted; when not bound, the OAuth screen opens with request code 1.
        if (isNetworkConnected(this)) {
			if(isBind){
				new AlertDialog.Builder(this)
				   .setTitle("确认")
				   .setMessage("是否取消绑定")
				   .setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
								postData.add(new BasicNameValuePair("cls", "Weibo"));
								postData.add(new BasicNameValuePair("method", "unbindAccount"));
								// The session's ID, which the detail callback also copies into customer.
								postData.add(new BasicNameValuePair("customerID", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID()));
								postData.add(new BasicNameValuePair("weiboType", "sina"));
							    postData.add(new BasicNameValuePair("weiboKey", "sdxcpd"));
								DoHttpRequest bindSinaWeiboRequest = new DoHttpRequest(1, "http://mbp.radio.example/ajax/DealRequest.do", postData, new UnbindSinaWeiboCallBackListener());
								ThreadPoolUtils.execute(bindSinaWeiboRequest);
							}
				   })
				   .setNegativeButton("否", new DialogInterface.OnClickListener() {
					    // AlertDialog dismisses itself after a button press, so this empty handler
					    // just closes it.
					    @Override
						public void onClick(DialogInterface dialog, int which) {
						}
				   }).show();
			}else{
			    WeiboParameters weiboParameters = new WeiboParameters();
			    weiboParameters.add("client_id", "YOUR_WEIBO_CLIENT_ID");
			    weiboParameters.add("redirect_uri", "http://s.radio.example/sdxcpd/liveAudio.jsp");
			    weiboParameters.add("display", "mobile");
			    weiboParameters.add("forcelogin", "true");
			    // The parameters are URL-encoded as a query string and appended to the SDK's
			    // OAuth2 authorize URL, which BindSinaWeiboActivity receives as "url".
			    String signURL = Weibo.URL_OAUTH2_ACCESS_AUTHORIZE+"?"+Utility.encodeUrl(weiboParameters);
				Intent oauthIntent = new Intent(MywsActivity.this, BindSinaWeiboActivity.class);
				oauthIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				oauthIntent.putExtra("customerId", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());
				oauthIntent.putExtra("url", signURL);
				// The result comes back through onActivityResult, where an "isBind" extra set to
				// true turns the icon on.
				startActivityForResult(oauthIntent,1);
			}
        }else{
        	Toast toast = Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT);
			toast.show();
        }
	}
	
	/**
	 * Only swaps the icon and the label; callers keep isBind in step themselves.
	 */
	private void changeBindImg(boolean isBind){
		if(isBind){
			bindImage.setImageResource(R.drawable.weibo_on);
			bindText.setText("已绑定");
		}else{
			bindImage.setImageResource(R.drawable.weibo_off);
			bindText.setText("未绑定");
		}
	}
	
	private class MywsCallBackListener implements DoHttpRequest.CallbackListener {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void callBack(String result) {
			customerList = new ArrayList<Customer>();
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			// The parse fills xmlHeaderBean, whose code is read below, and returns the Customer
			// rows from the response.
			customerList = (List) ParseXMLTools.TNTResolveXML(xmlHeaderBean, Customer.class, result);
			// resultSet is static state on ParseXMLTools. "no_code" shows a timeout toast, and the
			// list check below still runs.
			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(MywsActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			if (customerList != null && customerList.size() > 0) {
				String resultCode = xmlHeaderBean.getCode();
				if (resultCode != null) {
					// Only code 100 fills in the page; any other code leaves the views as they
					// were laid out.
					if (Integer.parseInt(resultCode) == 100) {
						customer = customerList.get(0);
						// The parsed record's ID is replaced with the session's ID, so later reads
						// of customer refer to the logged-in user.
						customer.setCustomerID(ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());
						mywsYhncText.setText(customer.getCustomerName());
						mywsZcsjText.setText(customer.getRegisterDate());
						mywsJfdjText.setText(customer.getLevel());
						mywsDqjfText.setText(customer.getScore());
						// The weibo count is parsed as an integer. Any count above 0 means bound,
						// and 0 leaves isBind as it was.
						if(Integer.valueOf(customer.getSinaWeiboNum())>0){
							isBind=true;
							changeBindImg(isBind);
						}
						// The grade image path is appended to a fixed host prefix.
						lazyImageHelper.loadImage(dqjfImage, "http://s.radio.example/" + customer.getGradeImg(), true);
					}
				}
			}
		}
	}
	
	class UnbindSinaWeiboCallBackListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String result) {
			// A "fail" response is ignored without any message to the user.
			if (!result.equals("fail")) {
				try {
					// The response is parsed once for each key; a missing key throws into the
					// catch, which only logs the error.
					String resultCode = ParseXMLTools.getResultCode(result).get("code").toString();
					String platformRecordId = ParseXMLTools.getResultCode(result).get("platformRecordId").toString();
					// platformRecordId is stored before the code is checked, so it is saved even
					// when the code isn't 100.
					ApplicationHelper.getApplicationHelper().setPlatformRecordId(platformRecordId);
					if (resultCode != null) {
						if (Integer.parseInt(resultCode) == 100) {
							Toast.makeText(MywsActivity.this, "解除绑定成功", Toast.LENGTH_SHORT).show();
							// The local token and uid are cleared only once the server has unbound.
							ApplicationHelper.getApplicationHelper().getCustomer().setAccessToken(null);
							ApplicationHelper.getApplicationHelper().getCustomer().setUid(null);
							isBind=false;
							changeBindImg(isBind);
						}
					}
				}catch (Exception e) {
					CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag, "解析绑定微博XML异常"+e.getMessage());
				}
			}
		}
	}

	private void mywsBack() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the player button each time the page comes back to the foreground; onStart
		// does the same.
		CommonDoBack.doAudioPlayerListen(mainToAudioPlayer);
	}

	@Override
	protected void onStart() {
		super.onStart();
		CommonDoBack.doAudioPlayerListen(mainToAudioPlayer);
	}

}
