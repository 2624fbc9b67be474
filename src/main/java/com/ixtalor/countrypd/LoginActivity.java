/*
 * Handles sign-in. The screen first fills its fields from the "CustomerLoginInfo" preferences,
 * checks that a name and password were entered, and posts them as a Customer/login request through
 * DoHttpRequest on the ThreadPoolUtils pool. LoginCallBackListener reads the returned code. On 100
 * with a customerID, it saves or clears the stored credentials according to the checkbox, marks
 * the session as entered in ApplicationHelper, starts a Weibo queryBindInfor request and closes
 * the screen. LoginDoneGetBindInforCallBackListener later copies the bind details into the shared
 * Customer, even after the screen has finished.
 */
package com.ixtalor.countrypd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.countrypd.pojo.Customer;
import com.ixtalor.countrypd.pojo.XMLHeaderBean;
import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.CommonDoBack;
import com.ixtalor.countrypd.utils.DoHttpRequest;
import com.ixtalor.countrypd.utils.NetStateRecevier;
import com.ixtalor.countrypd.utils.ParseXMLTools;
import com.ixtalor.countrypd.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

/**
 * 登录类
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Log tag passed to CommonDoBack.print from the callbacks.
	 */
	private String Tag = "LoginActivity";
	
	/**
	 * Assigned in onCreate after init has run, so it always points at the most recently created
	 * login screen; nothing here clears it.
	 */
	public static LoginActivity LoginInstance;//登录页的对象实例
	
	private ImageView titleBackButton;    //后退按钮
	private ImageView titleRegisterButton;//注册按钮
	private EditText usernameText;      //用户名输入框
	private EditText passText;          //密码输入框
	private CheckBox isAutoSave;       //是否记住
	private ImageView loginButton;        //登录按钮
	private TextView resetPassButton;    //重置密码
	
	/**用户以及密码变量*/
	String username = null;
	/**
	 * login sets these from the text boxes. doSaveCustomerInfor later reads them, so the values
	 * stored are the ones actually submitted, not whatever the boxes hold when the reply arrives.
	 */
	String password = null;
	
	/**
	 * Replaced on every bind-info reply; only its first element is ever read.
	 */
	private List<Customer> customerList;    //解析用户帐号信息属性集合
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before init, because init looks up every control with
		// findViewById.
		setContentView(R.layout.login_page); 
		init();
		LoginInstance = this;
	}
	
	/**
	 * 初始化登录页
	 */
	private void init(){
		/****************************获取控件的句柄****************************/
		titleBackButton = (ImageView) findViewById(R.id.login_title_back);
		titleRegisterButton = (ImageView) findViewById(R.id.login_title_register);
		usernameText    = (EditText) findViewById(R.id.login_username_edit_text);
		passText    = (EditText) findViewById(R.id.login_pass_edit_text);
		isAutoSave = (CheckBox) findViewById(R.id.login_autosave_checkbox);
		loginButton = (ImageView) findViewById(R.id.login_button);	
		resetPassButton   = (TextView) findViewById(R.id.login_resetpass_text);
		/****************************设置登录页所有的监听**********************/
		//设置重置密码下划线
		resetPassButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		titleBackButton.setOnClickListener(this);
		titleRegisterButton.setOnClickListener(this);
		usernameText.setOnClickListener(this);
		passText.setOnClickListener(this);
		isAutoSave.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		resetPassButton.setOnClickListener(this);
		//获得焦点
		usernameText.requestFocus();		
		// 设置用户名输入框自动获得焦点，弹出输入法
		Timer timer = new Timer();
		// Runs once on the Timer's own thread after 300 ms. It shows the keyboard for the username
		// box and then toggles forced input on.
		timer.schedule(new TimerTask() { //设置延时
					public void run() {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.showSoftInput(usernameText, InputMethodManager.SHOW_FORCED);
			            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);  
					}
		},  300);

		//判断是否保存用户名密码
		SharedPreferences sharedPreferences = getSharedPreferences("CustomerLoginInfo", MODE_PRIVATE);
		String username = sharedPreferences.getString("username", "");
		String password = sharedPreferences.getString("password", "");
		//若保存用户名不为空
		if (username.length() >0 ) {
			// A saved username restores both fields and ticks the checkbox, so the next successful
			// login saves the credentials again unless the user unticks it.
			usernameText.setText(username);
			passText.setText(password);
			isAutoSave.setChecked(true);
		}
	}

	public void onClick(View view) {
		// Fetched once for every branch, although the login branch does not use it.
		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// 获取Btn的ID
		switch (view.getId()) {
		case R.id.login_title_back:      // 退出按钮
			imm.hideSoftInputFromWindow(passText.getWindowToken(), 0); // 强制隐藏输入法
			//退出登录页
			loginPageExit();
			break;
		case R.id.login_button:   // 登录按钮
			// Login is gated twice: first by the NetStateRecevier.netCanUse flag, then by
			// isNetworkConnected asking ConnectivityManager at click time. Each check shows its
			// own message and stops before login.
			if(NetStateRecevier.netCanUse == false){
				Toast.makeText(this, "网络连接不通~", 3000).show();
				break;
			}
			//软键盘总是显示时改为隐藏
			if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE) {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);}
			//判断网络是否可以连接
			if(isNetworkConnected(this)){
				login();		
			}else{
				Toast toast = Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
			}
			break;
		case R.id.login_title_register:      //注册按钮
			if (NetStateRecevier.netCanUse == false) {
				Toast.makeText(this, "网络连接不通~", 3000).show();
				break;
			}
			imm.hideSoftInputFromWindow(passText.getWindowToken(), 0); // 强制隐藏输入法
			//跳转到注册界面
			loginToRegister();
			break;
		case R.id.login_resetpass_text:      //忘记密码
			if (NetStateRecevier.netCanUse == false) {
				Toast.makeText(this, "网络连接不通~", 3000).show();
				break;
			}
			imm.hideSoftInputFromWindow(passText.getWindowToken(), 0); // 强制隐藏输入法
			//跳转到重置密码界面
			loginToResetpass();	
			break;	
		}
	}
	
	/** * 登录处理函数 */
	private void login() {
		username = usernameText.getText().toString(); 
		password = passText.getText().toString();
		// 0 means both values are present and the request is sent; 1 and 2 only show a prompt, so
		// nothing reaches the network.
		switch (checkLoginInfor(username, password)) {
		case 0:		
			//创建list变量把用户名密码以访问参数的形式保存
			List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();	
			//添加访问参数到List里
			postData.add(new BasicNameValuePair("cls", "Customer"));
			postData.add(new BasicNameValuePair("method", "login"));
			postData.add(new BasicNameValuePair("customer",username));		
			postData.add(new BasicNameValuePair("password", password));			
			//创建请求登陆接口异步线程类
			DoHttpRequest loginRequest = new DoHttpRequest(1, "https://mbp.service.example/ajax/DealRequest.do", postData, new LoginCallBackListener());
			//向线程池添加 "请求登陆接口异步线程"
			ThreadPoolUtils.execute(loginRequest);	
			break;
		case 1:
			Toast toast1 = Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT);
			toast1.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast1.show();
			break;
		case 2:
			Toast toast2 = Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT);
			toast2.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast2.show();
			break;
		default:
			break;	
		}	
	}
	
	/**
	 * 检查用户输入用户名密码
	 * @param username 用户名
	 * @param password 密码
	 * @return 返回校验结果
	 */
	private int checkLoginInfor(String username, String password){		
		// The username is checked first, so ("", "") returns 1, ("a", "") returns 2 and ("a", "b")
		// returns 0. Whitespace counts as input.
		int result = 0 ;//结果     		
		if(username==null||username.length()==0){				
			result = 1 ;
		}else if(password==null||password.length()==0){
			result = 2 ;
		}
		return result;
	}
	
	/** * 保存用户登录信息  */
	private void doSaveCustomerInfor() {
		SharedPreferences sharedPreferences = getSharedPreferences("CustomerLoginInfo", MODE_PRIVATE);
		SharedPreferences.Editor	editor = sharedPreferences.edit();
		editor.putString("username", username);
		editor.putString("password", password);
		// Each successful saved login resets isloginout to false.
		editor.putBoolean("isloginout", false);
		editor.commit();
	}
	
	/** * 清除用户登录信息 */
	private void clearCustomerInfor(){
		// Blanks both values but leaves isloginout untouched. The empty username makes init skip
		// restoring the form next time.
		SharedPreferences sharedPreferences = getSharedPreferences("CustomerLoginInfo", MODE_PRIVATE);
		SharedPreferences.Editor  editor = sharedPreferences.edit();
		editor.putString("username", "");
		editor.putString("password", "");
		editor.commit();
	}

	/** * 退出登录页 */
	private void loginPageExit(){
		finish();
	}
	
	/** * 跳转到注册 */
	private void loginToRegister(){
		Intent intent = new Intent(this,RegistrationActivity.class);
		startActivity(intent);
	}
	
	/** * 跳转到重置密码页  */
	private void loginToResetpass(){
		
		Intent intent = new Intent(this,ForgotPasswordActivity.class);
		startActivity(intent);
	}
	
	/** *获得用户在新浪微博的绑定状态  */
	private void loginGetCustomerQueryBindInfor(){
		//访问参数写到list中
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		// The customer ID read below must already be set in ApplicationHelper. The login callback
		// sets it immediately before calling this method.
		postData.add(new BasicNameValuePair("cls", "Weibo"));
		postData.add(new BasicNameValuePair("method", "queryBindInfor"));
		postData.add(new BasicNameValuePair("customerID", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID()));
		postData.add(new BasicNameValuePair("weiboType", "sina"));	
						
		DoHttpRequest getLiveRequest = new DoHttpRequest(1, "http://mbp.service.example/ajax/DealRequest.do", postData, new LoginDoneGetBindInforCallBackListener());
		ThreadPoolUtils.execute(getLiveRequest);
	}
	
	/** * 判断是否有网络连接 * @param context  * @return */
	public boolean isNetworkConnected(Context context) {
		// Returns false for a null context or when there is no active network; otherwise it
		// returns the active network's availability.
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
	 * 请求登录接口异步线程接口回调函数
	 * 返回码 100 表示登陆成功
	 */
	private class LoginCallBackListener implements DoHttpRequest.CallbackListener{
		public void callBack(String result) {
			// A "fail" reply is dropped without any message to the user.
			if(!result.equals("fail")){ 
				try{
					// If the code or platformRecordId key is absent, toString throws. The catch
					// below then reports it as a wrong account or password.
					String code= ParseXMLTools.getResultCode(result).get("code").toString();
					String platformRecordId = ParseXMLTools.getResultCode(result).get("platformRecordId").toString();
					//保存的Application
					ApplicationHelper ah = ApplicationHelper.getApplicationHelper();
					// Stored before the code is checked, so a rejected login still updates the
					// record ID.
					ah.setPlatformRecordId(platformRecordId);
					
					String customerID = null;
					// customerID is optional in the reply; when it is absent, the login is treated
					// as failed below.
					if(ParseXMLTools.getAppointParam(result, "customerID").get("customerID")!=null)
					    customerID= ParseXMLTools.getAppointParam(result, "customerID").get("customerID").toString();
					if(code!=null){				
						// Both conditions are required. For example, code 100 without a
						// customerID, or code 101, shows the error toast. A non-numeric code
						// throws NumberFormatException and ends in the catch.
						if(Integer.parseInt(code)==100&&customerID!=null){
							//如果是保持密码
							if(isAutoSave.isChecked()){
								//保存用户密码到本地
								doSaveCustomerInfor();
							}else{
								//清楚密码
								clearCustomerInfor();
							}	
							//设置用户为入场状态某些功能需要用户入场了才行
							ApplicationHelper.getApplicationHelper().getCustomer().setCustomerID(customerID);
							ApplicationHelper.getApplicationHelper().setSession_enter(true);
							//获得登陆这的三方微博绑定信息							
							loginGetCustomerQueryBindInfor();						

							//强制隐藏输入法键盘
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(passText.getWindowToken(), 0);
							// Closes the screen after queuing the bind query. Its callback does
							// not depend on this screen's views except for toasts.
							LoginActivity.this.finish();

						}else{
							Toast toast = Toast.makeText(LoginActivity.this, "账号或密码错误", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
							toast.show();		
						}
					}
					
				}catch(Exception e){
					CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag, "解析登陆XML异常"+e.getMessage());
					Toast toast = Toast.makeText(LoginActivity.this, "账号或密码错误", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();	
				}				
			}
		}		
	}
	
	/**
	 * 用户登陆成功，查询用户绑定第三方微博信息
	 *
	 */
	class LoginDoneGetBindInforCallBackListener implements DoHttpRequest.CallbackListener{
		public void callBack(String result) {
	
			customerList   = new ArrayList<Customer>();
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			customerList = (List<Customer>)ParseXMLTools.TNTResolveXML(xmlHeaderBean, Customer.class,result);
			// resultSet is checked after parsing and set as a side effect of TNTResolveXML.
			// "no_code" only adds a timeout toast; the list checks still run.
			if(ParseXMLTools.resultSet.equals("no_code")){
				Toast.makeText(LoginActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			//只有当返回码为100时，获得bean的数据
			if(customerList!=null && customerList.size()>0){
				String code = xmlHeaderBean.getCode();
				if(code != null && Integer.parseInt(code)==100){
					Customer customerBean =customerList.get(0);					
					//三项都不为空时，将绑定微博信息保存到共同数据区
					if(customerBean.getWeiboShareId()!=null && customerBean.getAccessToken()!=null&&customerBean.getUid()!=null){
                        ApplicationHelper.getApplicationHelper().getCustomer().setWeiboShareId(customerBean.getWeiboShareId());
                		ApplicationHelper.getApplicationHelper().getCustomer().setAccessToken(customerBean.getAccessToken());
                		ApplicationHelper.getApplicationHelper().getCustomer().setUid(customerBean.getUid());
                					
					}
				}
						
			}
		}
		
   }
}
