/*
 * Shows one WebView screen whose content depends on the "fromPage" string extra. onCreate turns
 * that extra into a code with checkFromPage, sets the title, and chooses the page to load and the
 * WebViewClient/WebChromeClient pair that handles it. All the inner clients share the
 * progressDialog field: onPageStarted stores a new dialog and onPageFinished dismisses it. Several
 * clients also watch started URLs for a result page, then store a customer id or password and
 * close this screen, and sometimes the login screen too. For the announcement and lucky-ticket
 * screens, a finished page starts a background POST, and its callback writes the parsed XML reply
 * into the page through javascript: URLs.
 */
package com.ixtalor.countrypd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.countrypd.pojo.AnnouncementBean;
import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.CommonDoBack;
import com.ixtalor.countrypd.utils.DoHttpRequest;
import com.ixtalor.countrypd.utils.NetStateRecevier;
import com.ixtalor.countrypd.utils.ParseXMLTools;
import com.ixtalor.countrypd.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

/**
 * Needs a launching Intent with extras that hold "fromPage", plus "url" for external links or
 * "annouonID" for announcements.
 */
public class CommonWebViewActivity extends Activity {
	//声明
	private ImageView commonExitButton;
	private TextView showTitle;
	private WebView commonWebview;
	/**
	 * Every inner client writes this field on page start, so onPageFinished dismisses whichever
	 * dialog was stored last.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Read once in onCreate; checkFromPage is run again on it in initLayout, onStart, onResume and
	 * onPageFinished rather than caching the code.
	 */
	String fromPage;
	private String Tag = "CommonWebViewActivity";
	/**
	 * Gets a click listener and player-state updates only when the screen is not feedback (code
	 * 3).
	 */
	ImageView mainToAudioPlayer;  //播放
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.common_webview_page);
		
		// Precondition: the launching Intent must carry extras, because getExtras() returns null
		// when there are none and this call would then throw.
		fromPage = getIntent().getExtras().getString("fromPage");
		
		// 定义界面控件	
		initLayout();
		
		// checkFromPage returns -1 for a null extra and 0 for an unknown string; neither matches a
		// case, so only the empty layout is shown.
		switch (checkFromPage(fromPage)) {
		case 1:
			// 注册
			showTitle.setText(getResources().getText(R.string.common_title_register));
			commonWebview.setFocusable(true);
			commonWebview.requestFocus();
			// The registration page gets virtualID and platformRecordId from ApplicationHelper as
			// query parameters.
			final String webUrl = "http://static.radio.example/sdJingJiRadio/jsp/login/registerImgCode.jsp?virtualID=" + ApplicationHelper.getApplicationHelper().getVirtualID() + "&platformRecordId=" + ApplicationHelper.getApplicationHelper().getPlatformRecordId();
			commonWebview.loadUrl(webUrl);
			commonWebview.setWebViewClient(new RegisterWebViewClient());
			commonWebview.setWebChromeClient(new RegisterWebViewChromeClient());
			break;
		case 2:
			// 帮助中心
			showTitle.setText(getResources().getText(R.string.common_title_helpcenter));
			commonWebview.loadUrl("file:///android_asset/sdjjpd/help.html");
			commonWebview.setWebChromeClient(new CommonWebViewChromeClient());
			break;
		case 3:
			// 意见反馈
			final ImageView feendBackButton = (ImageView) findViewById(R.id.common_webview_title_click);
			feendBackButton.setVisibility(View.VISIBLE);
			findViewById(R.id.common_webview_title_click_text).setVisibility(View.VISIBLE);
			showTitle.setText(getResources().getText(R.string.common_title_feedback));
			final String feedBackUrl = "file:///android_asset/sdjjpd/feedback.html";
			commonWebview.loadUrl(feedBackUrl);
			commonWebview.setWebViewClient(new FeedBackWebViewClient());
			commonWebview.setWebChromeClient(new FeedBackWebViewChromeClient());
			// The page's JavaScript can reach this object as "FeedBack" and call finishBack() to
			// close the activity; without @JavascriptInterface the method is not callable from the
			// page on newer Android versions.
			Object obj = new Object(){  
		          
		        @JavascriptInterface
		        public void finishBack(){  
		        	finish();
		        }      
		    };  
		    commonWebview.addJavascriptInterface(obj,"FeedBack");  
			feendBackButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button leaves back handling to the page's more_backBk function, which
					// may in turn call FeedBack.finishBack().
					commonWebview.loadUrl("javascript:more_backBk()");
				}
			});
			break;
		case 4:
			// 重置密码
			showTitle.setText(getResources().getText(R.string.common_title_resetpass));
			String resetPassUrl = "https://static.radio.example/sdJingJiRadio/jsp/login/resetPass.jsp";
			// With a known customer ID, the ID and the platform parameters are added; otherwise
			// the bare reset page loads with no query string.
			if(ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID() != null) {
				resetPassUrl = resetPassUrl + "?CustomerID=" + ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID() + "&virtualID=" + ApplicationHelper.getApplicationHelper().getVirtualID() + "&platformRecordId=" + ApplicationHelper.getApplicationHelper().getPlatformRecordId();
			} 
			commonWebview.loadUrl(resetPassUrl);
			commonWebview.setWebViewClient(new ResetPassWebViewClient());
			commonWebview.setWebChromeClient(new CommonWebViewChromeClient());
			break;
		case 5:
			// 忘记密码
			showTitle.setText(getResources().getText(R.string.common_title_getpass));
			String getPassUrl = "http://static.radio.example/sdJingJiRadio/jsp/login/getPass.jsp" + "?virtualID=" + ApplicationHelper.getApplicationHelper().getVirtualID() + "&platformRecordId=" + ApplicationHelper.getApplicationHelper().getPlatformRecordId(); 
			commonWebview.loadUrl(getPassUrl);
			commonWebview.setWebViewClient(new GetPassWebViewClient());
			commonWebview.setWebChromeClient(new GetPassWebViewChromeClient());
			break;
		case 6:
			// 公告
			showTitle.setText(getResources().getText(R.string.common_title_announ));
			String announUrl = "file:///android_asset/sdjjpd/annDetail.html";
			commonWebview.loadUrl(announUrl);
			commonWebview.setWebViewClient(new CommonWebViewClient());
			commonWebview.setWebChromeClient(new CommonWebViewChromeClient());
			break;
		case 7:
			// 外跳链接
			showTitle.setText(getResources().getText(R.string.common_title_outlink));
			String outUrl = getIntent().getExtras().getString("url");
			// Only http or https URLs are loaded; any other scheme, or a missing "url" extra,
			// closes the screen at once, and break skips the client setup.
			if (!isWebUrl(outUrl)) {
				finish();
				break;
			}
			commonWebview.loadUrl(outUrl);
			commonWebview.setWebViewClient(new CommonWebViewClient());
			commonWebview.setWebChromeClient(new CommonWebViewChromeClient());
			break;
			
		case 8:
			// 开奖公告
			showTitle.setText("开奖公告");
			String luckyUrl = "file:///android_asset/sdjjpd/luckyTicket.html";
			commonWebview.loadUrl(luckyUrl);
			commonWebview.setWebViewClient(new CommonWebViewClient());
			commonWebview.setWebChromeClient(new CommonWebViewChromeClient());
			break;
			
		case 9:
			// 关于我们
			showTitle.setText(getResources().getText(R.string.common_title_about));
			commonWebview.loadUrl("file:///android_asset/sdjjpd/about.html");
			commonWebview.setWebViewClient(new CommonWebViewClient());
			commonWebview.setWebChromeClient(new CommonWebViewChromeClient());
			break;
		}
	}
	private boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
	/**
	 * 初始化界面
	 * */
	private void initLayout(){
		mainToAudioPlayer = (ImageView)findViewById(R.id.main_home_button_player);
		// This brace-less if guards only the setOnClickListener statement; every line after it
		// runs for every screen.
		if(checkFromPage(fromPage) != 3)
		mainToAudioPlayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// With no usable network this opens ErrorActivity instead of the audio player.
            	if(!NetStateRecevier.netCanUse){
    				Intent intent = new Intent();
    				intent.setClass(CommonWebViewActivity.this, ErrorActivity.class);
    				startActivity(intent);
    			}else{
    				CommonDoBack.JumpToAudioPlayer(CommonWebViewActivity.this);
    			}
            }
        });
		
		showTitle = (TextView)findViewById(R.id.common_webview_title_text);
		commonWebview = (WebView)findViewById(R.id.common_webview);
		commonExitButton = (ImageView)findViewById(R.id.common_webview_title_back);
		// Database storage is enabled with its path in the app's private "database" directory, and
		// DOM storage is enabled for the loaded pages.
		commonWebview.getSettings().setDatabaseEnabled(true);
		String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();  
		commonWebview.getSettings().setDatabasePath(dir);
		commonWebview.getSettings().setDomStorageEnabled(true);
		//设置字符集
		commonWebview.getSettings().setDefaultTextEncodingName("UTF-8");
		//设置cache缓存
		commonWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		commonWebview.getSettings().setSupportZoom(true);
		// JavaScript is needed for the javascript: URL injections, the jQuery calls and the
		// FeedBack bridge.
		commonWebview.getSettings().setJavaScriptEnabled(true);
		commonExitButton.setOnClickListener(new CommonWebViewExitOnclickListener());
	}
	/**
	 * 判断页面来源
	 * 1—注册页面，2-帮助中心，3-意见反馈，4-重置密码，5-忘记密码，6-公告，7-外跳链接，8-开奖公告，9-关于我们
	 * */
	private int checkFromPage(String fromPage){
		// Mapping is exact and case-sensitive through equals: for example "GetpassPage" gives 5,
		// "getpasspage" gives 0, and null gives -1.
		int checkCode = 0;
		if(fromPage == null){
			checkCode = -1;
		} else if("RegisterPage".equals(fromPage)) {
			checkCode = 1;
		} else if("MoreHelpcenter".equals(fromPage)) {
			checkCode = 2;
		} else if("MoreFeedback".equals(fromPage)) {
			checkCode = 3;
		} else if("ResetPass".equals(fromPage)) {
			checkCode = 4;
		} else if("GetpassPage".equals(fromPage)) {
			checkCode = 5;
		} else if("Announcement".equals(fromPage)) {
			checkCode = 6;
		} else if("OutJumpUrl".equals(fromPage)) {
			checkCode = 7;
		}	else if("LuckyListActivity".equals(fromPage)) {
			checkCode = 8;
		} else if("aboutUs".equals(fromPage)) {
			checkCode = 9;
		}
		return checkCode;
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch(keyCode){
	        case KeyEvent.KEYCODE_BACK:
	            // The back key moves back in the WebView only when "userFuwu.jsp" appears in the
	            // current URL (indexOf greater than 0); otherwise the default back handling runs.
	            if (commonWebview.getUrl().indexOf("userFuwu.jsp") > 0) {
	                commonWebview.goBack();
	            } else {
	                return super.onKeyDown(keyCode, event);
	            }
	            break;
	    }
	    // The goBack path and all non-back keys end here and report the key as not handled.
	    return false;
    }
    
    /**
     * webPage WebViewClient
     * */
     class CommonWebViewClient extends WebViewClient {
    	/**
    	 * Every navigation stays inside this WebView, and returning true stops the system from
    	 * passing the URL to another app.
    	 */
    	@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
    	@Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		// The dialog is indeterminate and created non-cancelable, and setCancelable(true) then
    		// lets the back key dismiss it.
    		progressDialog = ProgressDialog.show(CommonWebViewActivity.this, "加载", "页面加载中，请稍后", true, false);
        	progressDialog.setCancelable(true);
    		super.onPageStarted(view, url, favicon);
    	}
    	@Override
    	public void onPageFinished(WebView view, String url) {
    		// The catch logs the case where no dialog is stored, for example a finish callback
    		// with no matching start.
    		try{
    			progressDialog.dismiss();
    		} catch(Exception e){ CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag, "加载控件 null"); }
    		// Announcement and lucky-ticket data are requested only once the asset page has
    		// loaded, because their callbacks fill its #title, #time and #ann_content_id elements.
    		// Each later finished page on those screens requests the data again.
    		if(checkFromPage(fromPage) == 6){
				startDoAnnounWork();
			}
    		if(checkFromPage(fromPage) == 8){
				startluckyTicket();
			}
    		super.onPageFinished(view, url);
    	}
    }
    /**
     * About webpage onClickListener
     * */
    class CommonWebViewExitOnclickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
        	// Follows the same userFuwu.jsp rule as the back key; otherwise the activity finishes.
        	if (commonWebview.getUrl().indexOf("userFuwu.jsp") > 0) {
                commonWebview.goBack();
            } else {
            	finish();
            }
		}
    }
    
    /**
     * About webChromeClient
     * */
     class CommonWebViewChromeClient extends WebChromeClient {
    	@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Shows the page's alert as a short toast and confirms it right away so the script
				// continues; returning true means WebView shows no dialog of its own.
				Toast.makeText(CommonWebViewActivity.this, message, Toast.LENGTH_SHORT).show();
				result.confirm();
				return true;
			}
    }
    /**
     * 注册页面 RegisterWebViewClient
     * */
     private class RegisterWebViewClient extends WebViewClient {
	    	@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
	    	@Override
	    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    		super.onPageStarted(view, url, favicon);
	    		progressDialog = ProgressDialog.show(CommonWebViewActivity.this, "加载", "页面加载中，请稍后", true, false);
	        	progressDialog.setCancelable(true);
	    		CommonDoBack.print(CommonDoBack.LOG_TYPE_INFOR, Tag, url);
	    		// A started URL with this prefix marks a successful registration. The regex takes
	    		// the text between "customerID=" and the next "&":
	    		// "register.jsp?customerID=123&k=1" gives "123". The while loop keeps the last
	    		// match, and with no "&" after the id nothing matches and customerID stays "".
	    		String webUrl = "http://static.radio.example/sdJingJiRadio/jsp/login/register.jsp?customerID=";
	    		if(url.startsWith(webUrl)){
		            String customerID = "";
		            Pattern p  =  Pattern.compile("customerID\\=(.+?)\\&");
		            Matcher m  =  p.matcher(url);
		            while(m.find()){
		            	customerID = m.group(1);
		            }
		            // Stores the id, marks the session as entered, then closes this screen and the
		            // login screen if it still exists.
		            ApplicationHelper.getApplicationHelper().getCustomer().setCustomerID(customerID);
		            ApplicationHelper.getApplicationHelper().setSession_enter(true);
		            Toast toast = Toast.makeText(CommonWebViewActivity.this, "注册成功", Toast.LENGTH_SHORT);
		    	    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		    	    toast.show();
		            CommonWebViewActivity.this.finish();
		            if(LoginActivity.LoginInstance != null){
			            LoginActivity.LoginInstance.finish();
		            }
		            return;
	    		}
	    	}
	    	@Override
	    	public void onPageFinished(WebView view, String url) {
	    		// The dialog is dismissed after the base callback, with a missing dialog only
	    		// logged.
	    		super.onPageFinished(view, url);
	    		try{
	    			progressDialog.dismiss();
	    		}  catch(Exception e){ CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag, "加载控件 null"); }
	    	}
    }
     /**
      * 注册页面挂载控件
      * */
      class RegisterWebViewChromeClient extends WebChromeClient {
  		@Override
  		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Same handling as CommonWebViewChromeClient, but the toast is centered vertically.
			Toast toast = Toast.makeText(CommonWebViewActivity.this, message, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
			result.confirm();
			return true;
		}
  	  }
      /**
       * 意见反馈 WebViewClient
       * */
       private class FeedBackWebViewClient extends WebViewClient {
  	    	@Override
  	    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
  	    		super.onPageStarted(view, url, favicon);
  	    		progressDialog = ProgressDialog.show(CommonWebViewActivity.this, "加载", "页面加载中，请稍后", true, false);
  	        	progressDialog.setCancelable(true);
  	    		CommonDoBack.print(CommonDoBack.LOG_TYPE_INFOR, Tag, url);
  	    	}
  	    	@Override
  			public boolean shouldOverrideUrlLoading(WebView view, String url) {
  				view.loadUrl(url);
  				return true;
  			}
  	    	@Override
  	    	public void onPageFinished(WebView view, String url) {
  	    		try{
  	    			progressDialog.dismiss();
  	    		} catch(Exception e){ CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag, "加载控件 null"); }
  	    		// Only the feedback page itself receives the user data, as three double-quoted
  	    		// string arguments to its get_userInfo function; a null customer id is
  	    		// concatenated as the text "null".
  	    		if(url.equals("file:///android_asset/sdjjpd/feedback.html")){
  	    			commonWebview.loadUrl("javascript: get_userInfo(\""+ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID() + "\",\""+ApplicationHelper.getApplicationHelper().getVirtualID()
  	    					+ "\",\""+ApplicationHelper.getApplicationHelper().getPlatformRecordId()+"\")");
  	    		}
  	    		super.onPageFinished(view, url);
  	    	}
      }
       /**
        * 意见反馈 CommonWebViewChromeClient
        * */
        class FeedBackWebViewChromeClient extends WebChromeClient {
    		@Override
    		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
    			Toast toast = Toast.makeText(CommonWebViewActivity.this, message, Toast.LENGTH_SHORT);
    			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
    			toast.show();
    			result.confirm();
    			return true;
    		}
    	  }
        /**
         * 重置密码 WebViewClient
         * */
         class ResetPassWebViewClient extends WebViewClient {
    	    	@Override
    			public boolean shouldOverrideUrlLoading(WebView view, String url) {
    				view.loadUrl(url);
    				return true;
    			}
    	    	@Override
    	    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    	    		progressDialog = ProgressDialog.show(CommonWebViewActivity.this, "加载", "页面加载中，请稍后", true, false);
    	        	progressDialog.setCancelable(true);
    	    		// A started URL with this prefix means the reset succeeded. Everything after
    	    		// the first "password=" is URL-decoded and saved as "password" in the private
    	    		// "CustomerLoginInfo" preferences: "?password=a%20b" stores "a b". commit
    	    		// writes synchronously before finish.
    	    		String resetUrl = "https://static.radio.example/sdJingJiRadio/jsp/login/resetPass.jsp?password=";
    	    		if(url.startsWith(resetUrl)){
        	    			String newPass = Uri.decode(url.split("password\\=")[1]);
        					SharedPreferences sharedPreferences = getSharedPreferences("CustomerLoginInfo", MODE_PRIVATE);
        					SharedPreferences.Editor editor = sharedPreferences.edit();
        					editor.putString("password", newPass);
        					editor.commit();
        					finish();
    	    		}
    	    		super.onPageStarted(view, url, favicon);
    	    	}
    	    	@Override
    	    	public void onPageFinished(WebView view, String url) {
    	    		super.onPageFinished(view, url);
    	    		try{
    	    			progressDialog.dismiss();
    	    		} catch(Exception e){ CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag, "加载控件 null"); }
    	    	}
         }
         /**
          * 获取密码 WebViewClient
          * */
          private class GetPassWebViewClient extends WebViewClient {
      	    	@Override
      	    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
      	    		super.onPageStarted(view, url, favicon);
      	    		progressDialog = ProgressDialog.show(CommonWebViewActivity.this, "加载", "页面加载中，请稍后", true, false);
      	        	progressDialog.setCancelable(true);
      	    		CommonDoBack.print(CommonDoBack.LOG_TYPE_INFOR, Tag, url);
			// The forgot-password flow ends when a started URL contains "finish=true"; this screen
			// closes, and so does the login screen if it still exists.
			if(url.contains("finish=true")){
    				finish();
    				if(LoginActivity.LoginInstance != null){
    					LoginActivity.LoginInstance.finish();
    				}
    			}
      	    	}
      	    	@Override
      			public boolean shouldOverrideUrlLoading(WebView view, String url) {
      				view.loadUrl(url);
      				return true;
      			}
      	    	@Override
      	    	public void onPageFinished(WebView view, String url) {
      	    		super.onPageFinished(view, url);
      	    		try{
      	    			progressDialog.dismiss();
      	    		} catch(Exception e){ CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag, "加载控件 null"); }
      	    	}
          }
          /**
           * 获取密码 CommonWebViewChromeClient
           * */
           class GetPassWebViewChromeClient extends WebChromeClient {
       		@Override
       		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
       			Toast toast = Toast.makeText(CommonWebViewActivity.this, message, Toast.LENGTH_SHORT);
       			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
       			toast.show();
       			result.confirm();
       			return true;
       		}
       	  }
       private void startDoAnnounWork(){
			// The extra key is "annouonID" as spelled here, so the launching screen must use the
			// same key. The POST runs on ThreadPoolUtils, and its reply goes to
			// AnnounDetailCallBackListener.
			String announID = getIntent().getExtras().getString("annouonID");
			List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
			postData.add(new BasicNameValuePair("cls", "Announcement_view"));
			postData.add(new BasicNameValuePair("announcementID", announID));
			DoHttpRequest doAdsRequest = new DoHttpRequest(
					1, "http://api.radio.example/ajax/DealRequest.do",
					postData, new AnnounDetailCallBackListener());
			ThreadPoolUtils.execute(doAdsRequest);
	}
	class AnnounDetailCallBackListener implements DoHttpRequest.CallbackListener{
		@Override
		public void callBack(String result) {
			// The string "fail" means the request failed, and nothing is updated.
			if(!"fail".equals(result)){
				try {
					// The reply is parsed for "code" and "platformRecordId"; a missing key throws,
					// which the catch below logs.
					String resultCode = ParseXMLTools.getResultCode(result).get("code").toString();
					String platformRecordId = ParseXMLTools.getResultCode(result).get("platformRecordId").toString();
					// The new platformRecordId is stored globally before the code is checked, so
					// URLs built later use it.
					ApplicationHelper.getApplicationHelper().setPlatformRecordId(platformRecordId);
					// Content is applied only when the reply has no "empty" anywhere and the code
					// is 100.
					if(resultCode != null && !result.contains("empty")){
						if(Integer.parseInt(resultCode) == 100){
							List<AnnouncementBean> announsList = ParseXMLTools.getAnnounLists(result);
							if(announsList.size() > 0){
								// Only the first announcement in the list is shown.
								AnnouncementBean newAnnounBean = announsList.get(0);
								// Entities are unescaped in this order, so "&amp;lt;" is not
								// matched by the "&lt;" step and becomes "&lt;" at the "&amp;"
								// step.
								newAnnounBean.setContent(newAnnounBean.getContent().replace("&lt;", "<"));
								newAnnounBean.setContent(newAnnounBean.getContent().replace("&quot;", "\""));
								newAnnounBean.setContent(newAnnounBean.getContent().replace("&amp;", "&"));
								newAnnounBean.setContent(newAnnounBean.getContent().replace("&gt;", ">"));
								newAnnounBean.setContent(newAnnounBean.getContent().trim());
								newAnnounBean.setContent(newAnnounBean.getContent().replace("\r", ""));
								// The content goes inside a double-quoted JavaScript string in a
								// javascript: URL, so line breaks are removed and double quotes
								// become single quotes: <a href="x"> becomes <a href='x'>.
								newAnnounBean.setContent(newAnnounBean.getContent().replace("\n", ""));
								newAnnounBean.setContent(newAnnounBean.getContent().replace("&nbsp;", " "));
								newAnnounBean.setContent(newAnnounBean.getContent().replaceAll("\"", "'"));
								// Relative upload paths are made absolute so images resolve from
								// the local asset page; the pattern has no regex special
								// characters.
								newAnnounBean.setContent(newAnnounBean.getContent().replaceAll("/uploadFile/attached", "http://static.radio.example/uploadFile/attached"));
								// The title, publish time and content are written into the page
								// with jQuery html() calls, one javascript: load each.
								commonWebview.loadUrl("javascript:$(\"#title\").html(\""+newAnnounBean.getTitle()+"\")");
								commonWebview.loadUrl("javascript:$(\"#time\").html(\"发布时间："+newAnnounBean.getBeginTime()+"\")");
						    	commonWebview.loadUrl("javascript:$(\"#ann_content_id\").html(\""+newAnnounBean.getContent()+"\")");
							}
						}
					}
				} catch (Exception e) {
					CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag, "解析公告详情异常" + e.getMessage());
				}
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The player button state is refreshed on both start and resume, except on the feedback
		// screen, whose button has no listener.
		if(checkFromPage(fromPage) != 3){
			CommonDoBack.doAudioPlayerListen(mainToAudioPlayer);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		if(checkFromPage(fromPage) != 3){
			CommonDoBack.doAudioPlayerListen(mainToAudioPlayer);
		}
	}
	
	private void startluckyTicket(){
		// Sends the same request as startDoAnnounWork, with the reply going to
		// luckyTicketCallBackListener.
		String announID = getIntent().getExtras().getString("annouonID");
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Announcement_view"));
		postData.add(new BasicNameValuePair("announcementID", announID));
		DoHttpRequest doAdsRequest = new DoHttpRequest(
				1, "http://api.radio.example/ajax/DealRequest.do",
				postData, new luckyTicketCallBackListener());
		ThreadPoolUtils.execute(doAdsRequest);
	}
	
	class luckyTicketCallBackListener implements DoHttpRequest.CallbackListener{
		@Override
		public void callBack(String result) {
			// Parses the reply like AnnounDetailCallBackListener, including updating
			// platformRecordId, but fills only #ann_content_id, with no title or time.
			if(!"fail".equals(result)){
				try {
					String resultCode = ParseXMLTools.getResultCode(result).get("code").toString();
					String platformRecordId = ParseXMLTools.getResultCode(result).get("platformRecordId").toString();
					ApplicationHelper.getApplicationHelper().setPlatformRecordId(platformRecordId);
					if(resultCode != null && !result.contains("empty")){
						if(Integer.parseInt(resultCode) == 100){
							List<AnnouncementBean> announsList = ParseXMLTools.getAnnounLists(result);
							if(announsList.size() > 0){
								AnnouncementBean newAnnounBean = announsList.get(0);
								newAnnounBean.setContent(newAnnounBean.getContent().replace("&lt;", "<"));
								newAnnounBean.setContent(newAnnounBean.getContent().replace("&quot;", "\""));
								newAnnounBean.setContent(newAnnounBean.getContent().replace("&amp;", "&"));
								newAnnounBean.setContent(newAnnounBean.getContent().replace("&gt;", ">"));
								newAnnounBean.setContent(newAnnounBean.getContent().trim());
								newAnnounBean.setContent(newAnnounBean.getContent().replace("\r", ""));
								newAnnounBean.setContent(newAnnounBean.getContent().replace("\n", ""));
								newAnnounBean.setContent(newAnnounBean.getContent().replace("&nbsp;", " "));
								newAnnounBean.setContent(newAnnounBean.getContent().replaceAll("\"", "'"));
								newAnnounBean.setContent(newAnnounBean.getContent().replaceAll("/uploadFile/attached", "http://static.radio.example/uploadFile/attached"));
						    	commonWebview.loadUrl("javascript:$(\"#ann_content_id\").html(\""+newAnnounBean.getContent()+"\")");
							}
						}
					}
				} catch (Exception e) {
					CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag, "解析公告详情异常" + e.getMessage());
				}
			}
		}
	}
}
