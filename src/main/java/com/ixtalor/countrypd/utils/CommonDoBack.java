/*
 * Static helpers shared across the app: tagged logging, StrictMode setup, and a set of
 * fire-and-forget reporting calls. Each reporting call builds a list of name/value pairs naming a
 * server-side class ("cls") and method, then hands a DoHttpRequest for the same endpoint to
 * ThreadPoolUtils, so the caller never waits for or sees the response. Most of them read the
 * customer ID through ApplicationHelper at call time. Other helpers read static fields of the two
 * audio services to decide whether audio is active and which player screen to open. The rest
 * format elapsed times, fetch an emotion list into SharedPreferences on a new thread, and convert
 * dp to pixels.
 */
package com.ixtalor.countrypd.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ixtalor.countrypd.R;
import com.ixtalor.countrypd.player.AudioPlayerVLCActivity;
import com.ixtalor.countrypd.player.LiveAudioPlayerActivity;
import com.ixtalor.countrypd.player.LiveAudioPlayerVitamioActivity;
import com.ixtalor.countrypd.service.AudioPlayVitamioService;
import com.ixtalor.countrypd.service.LiveAudioPlayService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公共方法
 */
@SuppressLint("NewApi")
@TargetApi(9)
public class CommonDoBack {

	/**
	 * Log levels accepted by print; any other value passed as type makes print log nothing.
	 */
	public static final int LOG_TYPE_DEBUG = 1;
	public static final int LOG_TYPE_INFOR = 2;
	public static final int LOG_TYPE_ERROR = 3;
	/**
	 * Default tag for this class's own error logging; print's Tag parameter shadows it inside
	 * print.
	 */
	private static String Tag="CommonDoBack";

	/**
	 * Every message gets the same fixed prefix before being sent to the Log level chosen by type.
	 */
	public static void print(int type,String Tag,String s){
		switch(type){
			case LOG_TYPE_DEBUG:
				Log.d(Tag, "经济频道"+s);
				break;
			case LOG_TYPE_INFOR:
				Log.i(Tag, "经济频道"+s);
				break;
			case LOG_TYPE_ERROR:
				Log.e(Tag, "经济频道"+s);
				break;
			default:
				break;
		}
	}

	/* 判断是否有登录 */
	@TargetApi(9)
	public static boolean checkNowIsLogin() {
		// Reads the session flag kept by ApplicationHelper; nothing is checked here.
		return ApplicationHelper.getApplicationHelper().isSession_enter();
	}

	/**
	 * 设置StrictMode检测策略
	 */
	@SuppressLint("NewApi")
	@TargetApi(9)
	public static void solveHighSDKNetworkWork() {
		// On the calling thread, disk reads, disk writes and network access are only logged, not
		// blocked.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		// The VM policy is process-wide: a leaked SQLite object is logged and then the process is
		// killed by penaltyDeath.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
				.build());
	}
	
	/**
	 * *广告点击统计
	 */
	public static void innerAdsAddClick(String position,String adID) {
		// Unlike the other reporting calls, this one sends no customer ID, and count is always
		// "1", so each call records one click.
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Advertisement"));
		postData.add(new BasicNameValuePair("method", "innerAdsAddClick"));
		postData.add(new BasicNameValuePair("position",position));
		postData.add(new BasicNameValuePair("advertisementId",adID));
		postData.add(new BasicNameValuePair("count", "1"));
		// The request is only queued on the pool, so this method returns before it runs and no
		// result or failure reaches the caller.
		DoHttpRequest doAdsADDRequest = new DoHttpRequest(1,
				"http://api.example/ajax/DealRequest.do", postData, null);
		ThreadPoolUtils.execute(doAdsADDRequest);
	}
	
	/**
	 * 打赏
	 */
	public static void addTip(String programID) {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Tip"));
		postData.add(new BasicNameValuePair("method", "add"));
		// The customer ID is read when the call is made; there is no try/catch here, so an
		// exception while building the list reaches the caller.
		postData.add(new BasicNameValuePair("customerID", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID()));
		// The program type is fixed, so every tip is recorded against a live video.
		postData.add(new BasicNameValuePair("programType", "liveVideo"));
		postData.add(new BasicNameValuePair("programId", programID));
		DoHttpRequest doTipADDRequest = new DoHttpRequest(1,
				"http://api.example/ajax/DealRequest.do", postData, null);
		ThreadPoolUtils.execute(doTipADDRequest);
	}

	/**
	 * 用户播放视频传递参数
	 */
	public static void startVisitVideo(String visitType,String programID,String ColumnId) {
		// The try covers only building and queuing the request; failures of the request itself
		// happen later on a pool thread, outside this catch.
		try {
			List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
			postData.add(new BasicNameValuePair("cls", "CustomerVisit"));
			postData.add(new BasicNameValuePair("method", "visitVideo"));
			postData.add(new BasicNameValuePair("customerID", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID()));
			postData.add(new BasicNameValuePair("visitType",visitType));
			postData.add(new BasicNameValuePair("visitValue",  programID));
			// The version label is hard-coded rather than read from the installed package.
			postData.add(new BasicNameValuePair("version",  "android-v1.1"));
			postData.add(new BasicNameValuePair("tvColumnId",  ColumnId));
			// Comma-separated device summary in the order release, brand, model, widthxheight,
			// display, CPU ABI, for example "9,Brand,Model,1080x1920,<display>,arm64-v8a".
			postData.add(new BasicNameValuePair("description",
					new StringBuilder(String.valueOf(Build.VERSION.RELEASE))
					.append(",").append(Build.BRAND)
					.append(",").append(Build.MODEL).append(",")
					.append(ApplicationHelper.getApplicationHelper().getScreenWidth())
					.append("x")
					.append(ApplicationHelper.getApplicationHelper().getScreenHeight())
					.append(",").append(Build.DISPLAY).append(",")
					.append(Build.CPU_ABI).toString()));
			DoHttpRequest doVisitADDRequest = new DoHttpRequest(1,
					"http://api.example/ajax/DealRequest.do", postData, null);
			ThreadPoolUtils.execute(doVisitADDRequest);
		} catch (Exception e) {
			CommonDoBack.print(LOG_TYPE_ERROR, Tag, e.getMessage());
		}
	}
	
	/**
	 * 用户视频访问结束传递的参数
	 */
	public static void endVisitVideo(String programID,String programType,String productType,String viewLong) {
		try{
			List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
			postData.add(new BasicNameValuePair("cls", "CustomerVisit"));
			postData.add(new BasicNameValuePair("method", "endVisitVideo"));
			postData.add(new BasicNameValuePair("customerID", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID()));
			postData.add(new BasicNameValuePair("programType",programType));
			postData.add(new BasicNameValuePair("programID", programID));
			postData.add(new BasicNameValuePair("productType", productType));
			// The viewing length is forwarded as the caller's string, unparsed.
			postData.add(new BasicNameValuePair("viewLong",viewLong));
			DoHttpRequest doVisitADDRequest = new DoHttpRequest(1,
					"http://api.example/ajax/DealRequest.do", postData, null);
			ThreadPoolUtils.execute(doVisitADDRequest);
		} catch (Exception e) {
			CommonDoBack.print(LOG_TYPE_ERROR, Tag, e.getMessage());
		}
	}

	/**
	 * 微博关注
	 */
	public static void attentionWeibo(String UID) {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "WeiboOperate"));
		postData.add(new BasicNameValuePair("method", "attention"));
		postData.add(new BasicNameValuePair("customerID", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID()));
		postData.add(new BasicNameValuePair("UID", UID));
		// The virtualID from ApplicationHelper is sent alongside the customer ID, as in
		// transmitWeibo, commitWeibo and tipLaunch.
		postData.add(new BasicNameValuePair("virtualID", ApplicationHelper.getApplicationHelper().getVirtualID()));
		DoHttpRequest doVisitADDRequest = new DoHttpRequest(1,
				"http://api.example/ajax/DealRequest.do", postData, null);
		ThreadPoolUtils.execute(doVisitADDRequest);
	}

	/**
	 * 微博转载
	 */
	public static void transmitWeibo() {
		// Takes no arguments: the request identifies only the user, not which post was
		// transmitted.
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "WeiboOperate"));
		postData.add(new BasicNameValuePair("method", "transmit"));
		postData.add(new BasicNameValuePair("customerID", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID()));
		postData.add(new BasicNameValuePair("virtualID", ApplicationHelper.getApplicationHelper().getVirtualID()));
		DoHttpRequest doVisitADDRequest = new DoHttpRequest(1,
				"http://api.example/ajax/DealRequest.do", postData, null);
		ThreadPoolUtils.execute(doVisitADDRequest);
	}

	/**
	 * 微博评论
	 */
	public static void commitWeibo() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "WeiboOperate"));
		postData.add(new BasicNameValuePair("method", "commit"));
		postData.add(new BasicNameValuePair("customerID", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID()));
		postData.add(new BasicNameValuePair("virtualID", ApplicationHelper.getApplicationHelper().getVirtualID()));
		DoHttpRequest doVisitADDRequest = new DoHttpRequest(1,
				"http://api.example/ajax/DealRequest.do", postData, null);
		ThreadPoolUtils.execute(doVisitADDRequest);
	}

	/**
	 * 分享
	 */
	public static void customerShare(String type,String cotent,String pID,String pType) {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Customer"));
		postData.add(new BasicNameValuePair("method", "share"));
		// The share type goes out as weiboType and the text as comment.
		postData.add(new BasicNameValuePair("weiboType", type));
		postData.add(new BasicNameValuePair("comment", cotent));
		postData.add(new BasicNameValuePair("programId", pID));
		postData.add(new BasicNameValuePair("programType", pType));
		postData.add(new BasicNameValuePair("customerID", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID()));
		DoHttpRequest doCustomerShareRequest = new DoHttpRequest(1,
				"http://api.example/ajax/DealRequest.do", postData, null);
		ThreadPoolUtils.execute(doCustomerShareRequest);
	}


	/**
	 * 客户端启动记录
	 */
	public static void tipLaunch() {
		try{
			// This request sends both virtualID and customerID, and failures while building it are
			// only logged.
			List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
			postData.add(new BasicNameValuePair("cls", "Tip"));
			postData.add(new BasicNameValuePair("method", "tigLaunchIntegral"));
			postData.add(new BasicNameValuePair("virtualID", ApplicationHelper.getApplicationHelper().getVirtualID()));
			postData.add(new BasicNameValuePair("customerID", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID()));
			DoHttpRequest doTipRequest = new DoHttpRequest(1,
					"http://api.example/ajax/DealRequest.do",
					postData, null);
			ThreadPoolUtils.execute(doTipRequest);
		} catch (Exception e) {
		          CommonDoBack.print(LOG_TYPE_ERROR, Tag, e.getMessage());
		}
	}

	/**
	 * 跳转到音频播放器
	 */
	public static void JumpToAudioPlayer(Context cx){
		// The whole jump is skipped when PreventContinuousClick reports a rapid repeat tap.
		if(!PreventContinuousClick.isFastDoubleClick()){
			Intent playerIntent = new Intent();
			// A non-null static service reference is taken to mean that service is active. A
			// playStyle of "liveAudio" opens the live player with no extras; any other value, null
			// included, opens the VLC player with the current audio attached.
			if(LiveAudioPlayService.jjpdAudioServie != null){
				if(LiveAudioPlayService.playStyle!=null && LiveAudioPlayService.playStyle.equals("liveAudio")){
					playerIntent.setClass(cx, LiveAudioPlayerActivity.class);
					cx.startActivity(playerIntent);
				}else{
					playerIntent.setClass(cx,AudioPlayerVLCActivity.class);
					playerIntent.putExtra("audio",LiveAudioPlayService.jjpdAudioServie.getNowPlayAudio());
					playerIntent.putExtra("fromNotification","true");
					cx.startActivity(playerIntent);
				}
			}
			// This check is independent of the one above, so if both services are non-null two
			// activities start, and the second reuses the same Intent with any extras already put
			// on it.
			if(AudioPlayVitamioService.jjpdAudioServie!=null){
				playerIntent.setClass(cx, LiveAudioPlayerVitamioActivity.class);
				cx.startActivity(playerIntent);
			}
		}
	}
	
	/**
	 * 判断音频是否在播放中
	 */
	public static boolean isAudioPlaying(){
		// "Playing" here means only that one of the two static service references is non-null; the
		// actual playback state is not consulted.
		boolean result=false;
		if(LiveAudioPlayService.jjpdAudioServie != null || AudioPlayVitamioService.jjpdAudioServie != null){
			result=true;
		}
		return result;
	}
	
	/**
	 * 格式化时间
	 * */
	public static String changeWeiboTime(String beforeTime){
		// Seconds elapsed since the input time drive the label: under two minutes in seconds (90
		// gives "90秒前"), under 23 hours (82800 s) in minutes (3 hours gives "180分钟前"), under
		// 365 days as MM-dd HH:mm. A gap under 1 second, a future time (negative gap) or a gap of a
		// year or more falls through every branch and returns the input unchanged. An unparseable
		// string is logged and also returned unchanged.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Fresh formatters on each call keep this usable from any thread, since SimpleDateFormat
		// instances are not thread-safe.
		SimpleDateFormat outOneDayFormat = new SimpleDateFormat("MM-dd HH:mm");
		Date nowDate=new Date();
		try {
			Date beforeDate = dateFormat.parse(beforeTime);
			// Integer division truncates to whole seconds, so a 1.9 s gap counts as 1.
			long cha=(nowDate.getTime()-beforeDate.getTime())/1000;
			if(cha>=1 && cha<120){
				beforeTime=cha+"秒前";
			}else if(cha>=120 && cha<82800){
				// Minutes also truncate: 179 seconds gives "2分钟前", not 3.
				beforeTime=cha/60+"分钟前";
			}else if(cha>=82800 && cha<31536000){
				beforeTime=outOneDayFormat.format(beforeDate).toString();
			}
		} catch (Exception e) {
			CommonDoBack.print(LOG_TYPE_ERROR, "FormatDate", e.getMessage());
		}
		return beforeTime;
	}

	/**
	 * *根据音频播放和网络状态显示或隐藏播放器入口
	 */
	public static void doAudioPlayerListen(ImageView mainToAudioPlayer){
		// The entry is shown only when audio is active and NetStateRecevier reports the network
		// usable; either failing hides it with GONE.
		if(CommonDoBack.isAudioPlaying() && NetStateRecevier.netCanUse){
			mainToAudioPlayer.setVisibility(View.VISIBLE);
		}else{
			mainToAudioPlayer.setVisibility(View.GONE);
		}
		// 入口上的文字与入口同显同隐
		((View) mainToAudioPlayer.getParent()).findViewById(R.id.main_home_button_player_text).setVisibility(mainToAudioPlayer.getVisibility());
	}
	/**
	 * 获取新浪表情
	 */
	public static void getSinaFace(){
		// Runs on a raw Thread rather than ThreadPoolUtils, so this method returns at once and
		// callers get no completion signal.
		new Thread(new Runnable() {
			@Override
			public void run() { //run()在新线程里运行
				try {
					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpGet httpget = new HttpGet("http://static.example/paike/emotion");
					HttpResponse response = httpclient.execute(httpget);
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream instream;
						instream = entity.getContent();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						// The whole response body is buffered in memory in 4096-byte chunks before
						// parsing.
						byte[] b = new byte[4096];
						int len;
						//读数据
						try {
							while ((len = instream.read(b)) != -1) {
								out.write(b, 0, len);
							}
						} finally {
							// The stream is closed even if a read throws; the exception then goes
							// on to the outer catch.
							instream.close();
						}

						// The body is decoded as UTF-8 regardless of any charset the server
						// declares.
						String back = new String(out.toByteArray(),"UTF-8");
					/* 把表情数据存入SharedPreferences */
						SharedPreferences sina = ApplicationHelper.getApplicationHelper().getSharedPreferences("sinaFace", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor =sina.edit();
						// Expects a JSON array of objects each having phrase and url. Each phrase
						// becomes a preference key mapped to its url, and a repeated phrase keeps
						// the last url.
						JSONArray jsonArray = new JSONArray(back);
						int iSize = jsonArray.length();
						JSONObject jsonObj;
						for (int i = 0; i < iSize; i++) {
							jsonObj = jsonArray.getJSONObject(i);
							// A missing key or non-object element throws out of the loop before
							// commit, so nothing from this response is saved.
							editor.putString(jsonObj.get("phrase").toString(), jsonObj.get("url").toString());
						}
						// commit writes synchronously, which is acceptable here because this runs
						// off the main thread.
						editor.commit();
					}
				} catch (Exception e1) {
					// Network, parse and storage failures all end here and are only logged.
					CommonDoBack.print(LOG_TYPE_ERROR, "CommonDoBack", e1.getMessage());
				}

			}
		}).start();
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// The conversion uses the display density from the context's resources.
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
		// density 1.5 gives 15.5, cast to 15, while 3 dp gives 5.0, cast to 5.
		return (int) (dpValue * scale + 0.5f);
	}


}
