/*
 * Shows a splash screen while three network steps run as tasks handed to ThreadPoolUtils. The
 * steps are recording a launch, loading carousel ads and, once the launch record has answered, an
 * optional automatic login from saved credentials. Each finished step appends one letter to the
 * shared isOver buffer, and a timer task polls that buffer every 100 ms. With three letters it
 * opens MainActivity carrying the parsed installation and ads lists and an autologin flag, or
 * ErrorActivity when no network is active. A request failure jumps straight to ErrorActivity; if
 * the buffer never fills, the timer gives up and shows a tappable retry text.
 */
package com.ixtalor.countrypd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.countrypd.pojo.AdsBean;
import com.ixtalor.countrypd.pojo.InstallationBean;
import com.ixtalor.countrypd.pojo.MainObjBean;
import com.ixtalor.countrypd.pojo.XMLHeaderBean;
import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.CheckLocalImage;
import com.ixtalor.countrypd.utils.CommonDoBack;
import com.ixtalor.countrypd.utils.DoHttpRequest;
import com.ixtalor.countrypd.utils.ParseXMLTools;
import com.ixtalor.countrypd.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

public class SplashActivity extends Activity{
		/**
		 * Holds one letter per finished step: t for the launch record, u for ads, and one of w, r,
		 * a, f or b for the login step, so length 3 means all three are done. StringBuffer appends
		 * are synchronized, so callbacks and the timer can share it.
		 */
		private StringBuffer isOver;
		private mTimerTask timerTask;
		/**
		 * Counts timer runs; once it passes 115 the splash stops waiting.
		 */
		private int num;
		private ProgressBar splash_progress;
		private TextView splash_text;
		/*获取数据*/
		private List<AdsBean> adsLists;
		private List<InstallationBean> installationList;

		/**
		 * Push payload from the launching intent, passed on to MainActivity when present.
		 */
		private String pushInfor;

		public SplashActivity() {
			isOver = new StringBuffer();
			num=0;
		}
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ApplicationHelper.getApplicationHelper().addActivity(this);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.splash);

			// Only a non-empty extra is kept, so pushInfor stays null otherwise and nothing is
			// forwarded.
			if(getIntent()!=null && getIntent().getStringExtra("pushInfor")!=null && getIntent().getStringExtra("pushInfor").length()>0)
				this.pushInfor = getIntent().getStringExtra("pushInfor");
			/*加载本地启动图片*/
			Bitmap bitmap=new CheckLocalImage().checkLocalImage();
			this.changeImageView(bitmap);
			// Requests start before the timer is scheduled, so they are already running when the
			// first poll happens.
			this.init();
			Timer mTimer = new Timer();
			timerTask = new mTimerTask();
			// With a local splash image the first poll waits 3000 ms so the image stays visible,
			// otherwise 500 ms; after that the task runs every 100 ms. Example with an image: the
			// 116th run comes at 3000 + 115 × 100 = 14500 ms and pushes num past 115.
			if (bitmap!=null) {
				mTimer.schedule(timerTask, 3000, 100);
			}else{
				mTimer.schedule(timerTask, 500, 100);
			}
			
        }
		public void init() {
			// Both views are looked up here because mHandler swaps their visibility on timeout.
			splash_progress = (ProgressBar) findViewById(R.id.splash_progress);
			splash_text = (TextView) findViewById(R.id.splash_text);
			//统计启动次数
			this.startAddAndroidWork();
			/*获取广告*/
			this.startDoAdsWork();
		}
		/*--------------------------统计开始--------------------------------------*/
		/*启动一次，加+1*/
		private void startAddAndroidWork(){
			SharedPreferences preferences = getSharedPreferences("CustomerLoginCount", MODE_PRIVATE); 
			String loginCount = preferences.getString("loginCount", "1");
			// The default "1" makes the first launch report 1. The stored value is always one more
			// than the value sent, so the second launch sends 2.
			int count = Integer.valueOf(loginCount);
			List<BasicNameValuePair> loginCountData = new ArrayList<BasicNameValuePair>();
			loginCountData.add(new BasicNameValuePair("cls","InstallRecords_addAndroid02"));
			loginCountData.add(new BasicNameValuePair("channelName","sdxcgb"));
			loginCountData.add(new BasicNameValuePair("platformVersion","android-v1.1"));
			loginCountData.add(new BasicNameValuePair("loginCount",String.valueOf(count)));
			loginCountData.add(new BasicNameValuePair("systemName","Android"));
			loginCountData.add(new BasicNameValuePair("systemVersion","android-v1.1"));
			loginCountData.add(new BasicNameValuePair("model","Phone"));
			DoHttpRequest getLiveRequest = new DoHttpRequest(1, "http://api.example/ajax/DealRequest.do", loginCountData, new LoginCountDataCallBackListener());
			ThreadPoolUtils.execute(getLiveRequest);
			
			// The counter is bumped right after the request is queued, whatever the request's
			// outcome.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("loginCount", String.valueOf(count+1));
			editor.commit();

		}
		class LoginCountDataCallBackListener implements DoHttpRequest.CallbackListener {
			@Override
			public void callBack(String result) {

				XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
				 installationList = (List<InstallationBean>) ParseXMLTools
						.TNTResolveXML(xmlHeaderBean, InstallationBean.class, result);
				// resultSet is read from ParseXMLTools after parsing. "no_code" only shows a
				// toast; the step still completes below.
				if (ParseXMLTools.resultSet.equals("no_code")) {

						Toast.makeText(SplashActivity.this,"服务器连接超时，请稍后再试",Toast.LENGTH_SHORT).show();
				
				}
				String code = xmlHeaderBean.getCode();
				/*查看是否需要自动登陆*/
				autoLoginCheck();
				if (code != null)
					Integer.parseInt(code);
				// Appended after autoLoginCheck, whose skip branch may already have added "w" to
				// the buffer.
				isOver.append("t");
				
			}
		}
		/*--------------------------统计结束--------------------------------------*/
		/*--------------------------自动登陆开始--------------------------------------*/
		/*判断是否需要登陆*/
		private void autoLoginCheck() {
			SharedPreferences preferences = getSharedPreferences("CustomerLoginInfo", MODE_PRIVATE); 
			// 参数： 第一个参数是存入时候的key，第二个参数是如果取不到，返回的默认值
			String username = preferences.getString("username", "");
			String password = preferences.getString("password", "");
			boolean isloginout = preferences.getBoolean("isloginout", false);
			// Auto login runs only with a saved username and password and no recorded logout; any
			// other case counts as done at once.
			if(username.length()!=0&&password.length()!=0&&!isloginout){
					List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
					postData.add(new BasicNameValuePair("cls","Customer"));
					postData.add(new BasicNameValuePair("method","login"));
					postData.add(new BasicNameValuePair("customer",username));
					postData.add(new BasicNameValuePair("password",password));
					// A missing virtualID is sent as "0".
					if (ApplicationHelper.getApplicationHelper().getVirtualID() != null) {
						postData.add(new BasicNameValuePair("virtualID",ApplicationHelper.getApplicationHelper().getVirtualID()));
					} else {
						postData.add(new BasicNameValuePair("virtualID","0"));
					}
					DoHttpRequest loginRequest = new DoHttpRequest(1, "https://api.example/ajax/DealRequest.do", postData, new AutoLoginCallBackListener());
					ThreadPoolUtils.execute(loginRequest);
					
			}else{
				// "w" marks the login step finished without a request, so the timer does not wait
				// for it.
				isOver.append("w");
			}
		}
		private class AutoLoginCallBackListener implements DoHttpRequest.CallbackListener {
			@Override
			public void callBack(String result) {
				// 判断请求是否失败
				if (!result.equals("fail")) {
					try {
						// If the code entry is absent, toString throws, and the catch below
						// records "b" so the step still counts as finished.
						String code = ParseXMLTools.getResultCode(result).get("code").toString();
						String customerID;
						// Optional fields become null when the response lacks them;
						// getAppointParam is called again to read the value.
						if (ParseXMLTools.getAppointParam(result, "customerID").size() == 0) {
							customerID = null;
						} else {
							customerID = ParseXMLTools.getAppointParam(result, "customerID").get("customerID").toString();
						}
						String accessToken;
						if (ParseXMLTools.getAppointParam(result, "accessToken").size() == 0) {
							accessToken = null;
						} else {
							accessToken = ParseXMLTools.getAppointParam(result, "accessToken").get("accessToken").toString();
						}

						String weiboShareId;
						if (ParseXMLTools.getAppointParam(result, "weiboShareId").size() == 0) {
							weiboShareId = null;
						} else {
							weiboShareId = ParseXMLTools.getAppointParam(result, "weiboShareId").get("weiboShareId").toString();
						}

						String uid;
						if (ParseXMLTools.getAppointParam(result, "uid").size() == 0) {
							uid = null;
						} else {
							uid = ParseXMLTools.getAppointParam(result, "uid").get("uid").toString();
						}

						
						// platformRecordId is required (absence throws into the catch) and is
						// stored globally before the code is checked.
						String platformRecordId = ParseXMLTools.getResultCode(result).get("platformRecordId").toString();
						// 设置全局平台记录id
						ApplicationHelper.getApplicationHelper().setPlatformRecordId(platformRecordId);
						if (code == null) {
							isOver.append("f");
						} else {
							// Only code 100 together with a customerID fills the shared customer
							// and marks the session entered. "r" later turns into autologin=true.
							if (Integer.parseInt(code) == 100
									&& customerID != null) {
								// 把登陆注册保存一份缓存
								ApplicationHelper.getApplicationHelper().getCustomer().setCustomerID(customerID);
								ApplicationHelper.getApplicationHelper().setSession_enter(true);
								ApplicationHelper.getApplicationHelper().getCustomer().setWeiboShareId(weiboShareId);
								ApplicationHelper.getApplicationHelper().getCustomer().setAccessToken(accessToken);
								ApplicationHelper.getApplicationHelper().getCustomer().setUid(uid);
								isOver.append("r");
							} else {
								isOver.append("a");
							}
						}
					} catch (Exception e) {
						CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR,"SplashActivity", e.getMessage());
						isOver.append("b");
					}
				} else {
					// No letter is appended here; cancelling the timer keeps it from navigating as
					// well.
					goToErrorActivity();
					timerTask.cancel();
				}
			}
		}
		/*--------------------------自动登陆结束--------------------------------------*/
		/*--------------------------广告开始--------------------------------------*/
		// 首页广告轮播
		private void startDoAdsWork() {
			DoHttpRequest doAdsRequest = new DoHttpRequest(1, "http://api.example/ajax/DealRequest.do", makeMainHomeAdsPostData(), new AdsCallBackListener());
			ThreadPoolUtils.execute(doAdsRequest);
		}
		private class AdsCallBackListener implements DoHttpRequest.CallbackListener {
			public void callBack(String result) {
				// Replaced at once by the parse result on the next line.
				adsLists=new LinkedList<AdsBean>();
				XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
				adsLists=(List<AdsBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean, AdsBean.class, result);
				if (ParseXMLTools.resultSet.equals("no_code")) {
					Toast.makeText(SplashActivity.this,"服务器连接超时，请稍后再试",Toast.LENGTH_SHORT).show();
				}
				// A null list is treated as a failed request and sends the user to the error
				// screen.
				if(adsLists == null){
					goToErrorActivity();
					timerTask.cancel();
				}else{
					String code = xmlHeaderBean.getCode();
					if(code!=null && !result.contains("empty")){
						Integer.parseInt(code);
					}
				}
				// "u" is appended even on the error path, but the timer is already cancelled then,
				// so it has no effect.
				isOver.append("u");
				
			}
		}
		private List<BasicNameValuePair> makeMainHomeAdsPostData(){
			List<BasicNameValuePair> postData=new ArrayList<BasicNameValuePair>();
			postData.add(new BasicNameValuePair("cls", "Advertisement_list42"));
			postData.add(new BasicNameValuePair("position","index-carousel"));
			postData.add(new BasicNameValuePair("is_plus_pv","true"));
			return postData;
		}
     //--------------------------广告结束--------------------------------------  
        /* 将图片的背景替换成次图片 */
        public void changeImageView(Bitmap bitmap) {
        	// A null bitmap leaves the background defined in the layout.
        	if (bitmap!=null) {
          	  /* 将Bitmap转变成Drawable */
                  BitmapDrawable drawable = new BitmapDrawable(bitmap);
                  drawable.setDither(true);
                  /* 将Drawable设置为ImageView的背景 */
                  ImageView imageview = (ImageView) this.findViewById(R.id.splash_image);
                  imageview.setBackgroundDrawable(drawable);
			}
        	
        }
        /**
    	 * 检查网络是否处于连接状态
    	 */
		public boolean isNetworkConnected(Context context) {
    		// Returns false for a null context or when there is no active network; otherwise it
    		// reports that network's availability.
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
        
		/**
		 * Runs on the Timer's own thread, polling isOver until all three steps have reported.
		 */
		class mTimerTask extends TimerTask {
			@Override
			public void run() {
				// Proceeds only at exactly three letters, one per step.
				if(isOver!=null&&isOver.length()==3){
					if (isNetworkConnected(SplashActivity.this)) {
						Intent intent = new Intent(SplashActivity.this,MainActivity.class);
						//定义传递内容的类
						MainObjBean mObje=new MainObjBean();
						mObje.setInstallationList(installationList);
						mObje.setAdsLists(adsLists);
						intent.putExtra("mObje", mObje);
						// "r" is appended only by a successful auto login.
						if (isOver.indexOf("r")>=0) {
							intent.putExtra("autologin","true");
						} else {
							intent.putExtra("autologin","false");
						}
						//带个推的信息
						if(pushInfor!=null && pushInfor.length()>0)
							intent.putExtra("pushInfor",pushInfor);
						
						startActivity(intent);
					} else {
						// 如果没有链接，则跳转到错误页面
						goToErrorActivity();
					}
				
					// Both branches finish this screen and cancel the task, so navigation happens
					// once.
					finish();
					timerTask.cancel();
				}
				num++;
				// After the 116th run without completion the task stops itself. It passes the UI
				// change to mHandler because this code is not on the UI thread.
				if (num>115) {
					timerTask.cancel();
					Message message = new Message();
					message.what = 1;
					mHandler.sendMessage(message);
				}
				
			};
		};
		/**
		 * Built while the activity is constructed, so it handles messages on that thread's looper,
		 * where the views can be changed.
		 */
		private Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					splash_progress.setVisibility(View.GONE);
					splash_text.setVisibility(View.VISIBLE);
					// Tapping the text starts a fresh SplashActivity and closes this one,
					// rerunning every request.
					splash_text.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(SplashActivity.this,
									SplashActivity.class);
							startActivity(intent);
							finish();
						}
					});
					break;

				default:
					break;
				}
			}
		};
		
		
		/**
		 * finish() removes the splash so the back key does not return to it.
		 */
		private void goToErrorActivity(){
			startActivity(new Intent(this, ErrorActivity.class));
			finish();
		}



	}
