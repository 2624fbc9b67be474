/*
 * Runs a three-step sign-up inside one activity by swapping content views: phone entry, then SMS
 * code entry with a 60-second resend countdown, then password, nickname and agreement. phone and
 * smsCode survive the swaps, so stepping back refills the fields, while each show method rebinds
 * the view fields. SMSCodeCallBackListener decides whether to advance or show the resend panel.
 * RegisterCallBackListener stores the new customer ID and closes both this screen and the login
 * screen. A Timer posts one message per second to mHandler, which updates the countdown until it
 * runs out.
 */
package com.ixtalor.countrypd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.countrypd.pojo.RegisterBean;
import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.CommonDoBack;
import com.ixtalor.countrypd.utils.DoHttpRequest;
import com.ixtalor.countrypd.utils.ParseXMLTools;
import com.ixtalor.countrypd.utils.PreventContinuousClick;
import com.ixtalor.countrypd.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

/**
 * 注册：手机号 → 短信验证码 → 密码、昵称、用户协议
 */
public class RegistrationActivity extends Activity implements View.OnClickListener {
	private String Tag = "RegistrationActivity";

	private static final String URL = "https://api.example/ajax/DealRequest.do";

	private int SHOWTIME = 3000; // 显示提示时间
	/**
	 * Seconds left. startCountdown resets it to 60, and mHandler decrements it once per tick.
	 */
	private int countdown = 60; // 等待时间
	/**
	 * Non-null only while a countdown runs. mHandler ignores ticks when it is null.
	 */
	private Timer timer; // 计时器

	private String phone;
	/**
	 * Starts empty so showSMSCode can put it into the field before any code is typed.
	 */
	private String smsCode = "";

	private EditText phoneEdit; // 手机号
	private EditText codeEdit; // 短信验证码
	private LinearLayout smsSending, smsFail;
	private TextView smsCountdown;
	private EditText passEdit, confirmEdit, nicknameEdit;
	private CheckBox readCheck; // 是否同意用户协议

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPhone();
	}

	/** 第一步：输入手机号 */
	private void showPhone() {
		setContentView(R.layout.registration);
		phoneEdit = (EditText) findViewById(R.id.registration_phonenum);
		// phone is null on the first display. After coming back from step two it holds the last
		// number entered.
		if (phone != null) {
			phoneEdit.setText(phone);
		}
		findViewById(R.id.registration_title_back).setOnClickListener(this);
		findViewById(R.id.registration_getCode).setOnClickListener(this);
	}

	/** 第二步：输入短信验证码，60秒后可重新发送 */
	private void showSMSCode(boolean sent) {
		// Replacing the content view detaches the previous step's views, so every view used on
		// this step is looked up again here.
		setContentView(R.layout.register_sms_code);
		((TextView) findViewById(R.id.register_sms_account_edit)).setText(phone);
		codeEdit = (EditText) findViewById(R.id.register_sms_code_edit);
		codeEdit.setText(smsCode);
		smsSending = (LinearLayout) findViewById(R.id.register_sms_sending);
		smsFail = (LinearLayout) findViewById(R.id.register_sms_fail);
		smsCountdown = (TextView) findViewById(R.id.register_sms_countdown);
		findViewById(R.id.registration_sms_back).setOnClickListener(this);
		findViewById(R.id.register_sms_send).setOnClickListener(this);
		findViewById(R.id.register_sms_againsend).setOnClickListener(this);
		// sent is false when returning from step three. That shows the resend panel instead of
		// restarting the countdown.
		if (sent) {
			startCountdown();
		} else {
			smsSending.setVisibility(View.GONE);
			smsFail.setVisibility(View.VISIBLE);
		}
	}

	/** 第三步：密码、确认密码、昵称 */
	private void showSetPass() {
		setContentView(R.layout.register_set_pass);
		passEdit = (EditText) findViewById(R.id.registration_setpass_pawd_edit);
		confirmEdit = (EditText) findViewById(R.id.registration_setpass_confirm_edit);
		nicknameEdit = (EditText) findViewById(R.id.registration_setpass_nickname_edit);
		readCheck = (CheckBox) findViewById(R.id.register_setpass_read);
		findViewById(R.id.registration_setprass_back).setOnClickListener(this);
		findViewById(R.id.registration_setpass_send).setOnClickListener(this);
		findViewById(R.id.registration_setpass_agreement).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registration_title_back:
			finish();
			break;
		case R.id.registration_getCode:
			phone = phoneEdit.getText().toString().trim();
			if (phone.length() == 0) {
				Toast.makeText(this, R.string.registration_phone_tishi, SHOWTIME).show();
			} else if (!phone.matches("1\\d{10}")) {
				Toast.makeText(this, R.string.registration_checkphone, SHOWTIME).show();
			} else if (!PreventContinuousClick.isFastDoubleClick()) {
				// The SMS screen opens only from the callback, after the server confirms the send.
				sendSMSCode(true);
			}
			break;
		case R.id.registration_sms_back:
			// The timer is stopped before leaving, so later ticks do not update views of a screen
			// that is gone.
			stopCountdown();
			showPhone();
			break;
		case R.id.register_sms_againsend:
			if (!PreventContinuousClick.isFastDoubleClick()) {
				sendSMSCode(false);
				// The countdown restarts immediately rather than waiting for the reply. A failed
				// reply stops it again in the callback.
				startCountdown();
			}
			break;
		case R.id.register_sms_send:
			if (codeEdit.getText().toString().trim().length() == 0) {
				Toast.makeText(this, R.string.registration_sms_codeempty, SHOWTIME).show();
			} else {
				// The code is only stored here. The server checks it later, sent as activeCode in
				// register.
				smsCode = codeEdit.getText().toString().trim();
				stopCountdown();
				showSetPass();
			}
			break;
		case R.id.registration_setprass_back:
			showSMSCode(false);
			break;
		case R.id.registration_setpass_agreement:
			startActivity(new Intent(this, AgreementActivity.class));
			break;
		case R.id.registration_setpass_send:
			String password = passEdit.getText().toString();
			String nickname = nicknameEdit.getText().toString().trim();
			// The password must be 6 to 16 characters, untrimmed. The nickname is trimmed and must
			// be 1 to 10 characters.
			if (password.length() < 6 || password.length() > 16) {
				Toast.makeText(this, R.string.registration_setpass_pawd_checkcode, SHOWTIME).show();
			} else if (!password.equals(confirmEdit.getText().toString())) {
				Toast.makeText(this, R.string.registration_setpass_inconsistent, SHOWTIME).show();
			} else if (nickname.length() == 0) {
				Toast.makeText(this, R.string.registration_setpass_nickname_check_null, SHOWTIME).show();
			} else if (nickname.length() > 10) {
				Toast.makeText(this, R.string.registration_setpass_nickname_check, SHOWTIME).show();
			} else if (!readCheck.isChecked()) {
				Toast.makeText(this, R.string.registration_setpass_isreadme, SHOWTIME).show();
			} else if (!PreventContinuousClick.isFastDoubleClick()) {
				register(password, nickname);
			}
			break;
		}
	}

	/**
	 * A null virtual ID is sent as "0" in both requests.
	 */
	private String getVirtualID() {
		String virtualID = ApplicationHelper.getApplicationHelper().getVirtualID();
		return virtualID == null ? "0" : virtualID;
	}

	/**
	 * 发送短信验证码
	 * @param first 第一次发送成功后进入输入验证码页
	 */
	private void sendSMSCode(boolean first) {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Customer"));
		postData.add(new BasicNameValuePair("method", "registerCode"));
		postData.add(new BasicNameValuePair("phone", phone));
		postData.add(new BasicNameValuePair("virtualID", getVirtualID()));
		DoHttpRequest request = new DoHttpRequest(1, URL, postData, new SMSCodeCallBackListener(first));
		ThreadPoolUtils.execute(request);
	}

	/** 注册 */
	private void register(String password, String nickname) {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Customer"));
		postData.add(new BasicNameValuePair("method", "register"));
		postData.add(new BasicNameValuePair("customer", phone));
		postData.add(new BasicNameValuePair("password", password));
		postData.add(new BasicNameValuePair("nickname", nickname));
		postData.add(new BasicNameValuePair("activeCode", smsCode));
		postData.add(new BasicNameValuePair("virtualID", getVirtualID()));
		DoHttpRequest request = new DoHttpRequest(1, URL, postData, new RegisterCallBackListener());
		ThreadPoolUtils.execute(request);
	}

	/** 服务器返回的提示信息，没有时用默认提示 */
	private String getMessage(String result, int defaultId) {
		// Falls back to defaultId when the reply has no message, has an empty one, or fails to
		// parse.
		try {
			RegisterBean registerBean = ParseXMLTools.getMessage(result);
			if (registerBean != null && registerBean.getMessage() != null && registerBean.getMessage().length() > 0) {
				return registerBean.getMessage();
			}
		} catch (Exception e) {
			CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag, "解析提示信息异常" + e.getMessage());
		}
		return getString(defaultId);
	}

	/** 发送验证码的回调：100 已发送，220 手机号已注册 */
	private class SMSCodeCallBackListener implements DoHttpRequest.CallbackListener {
		private boolean first;

		SMSCodeCallBackListener(boolean first) {
			this.first = first;
		}

		public void callBack(String result) {
			String code = null;
			try {
				if (!result.equals("fail")) {
					code = ParseXMLTools.getResultCode(result).get("code");
				}
			} catch (Exception e) {
				CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag, "解析验证码XML异常" + e.getMessage());
			}
			// first separates the initial send, which advances to step two, from a resend on step
			// two, which only confirms with a toast.
			if ("100".equals(code)) {
				if (first) {
					// A new first send clears any code kept from an earlier pass through step two.
					smsCode = "";
					showSMSCode(true);
				} else {
					Toast.makeText(RegistrationActivity.this, R.string.registration_sms_againsend_tishi, SHOWTIME).show();
				}
			} else {
				// 220 gets a fixed string. Other server codes use the server's message when
				// present. No code at all means the request or the parsing failed.
				if ("220".equals(code)) {
					Toast.makeText(RegistrationActivity.this, R.string.registration_220, SHOWTIME).show();
				} else if (code != null) {
					Toast.makeText(RegistrationActivity.this, getMessage(result, R.string.registration_other), SHOWTIME).show();
				} else {
					Toast.makeText(RegistrationActivity.this, R.string.registration_other, SHOWTIME).show();
				}
				// Only a resend happens with the SMS screen showing and a countdown running. On a
				// first send, smsSending may never have been looked up.
				if (!first) {
					stopCountdown();
					smsSending.setVisibility(View.GONE);
					smsFail.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/** 注册的回调：100 时带 customerID，用户入场并关闭登录页 */
	private class RegisterCallBackListener implements DoHttpRequest.CallbackListener {
		public void callBack(String result) {
			String code = null;
			String customerID = null;
			try {
				if (!result.equals("fail")) {
					code = ParseXMLTools.getResultCode(result).get("code");
					customerID = ParseXMLTools.getAppointParam(result, "customerID").get("customerID");
				}
			} catch (Exception e) {
				CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag, "解析注册XML异常" + e.getMessage());
			}
			// Both a 100 code and a customer ID are required. A 100 reply without an ID falls to
			// the server-message branch.
			if ("100".equals(code) && customerID != null) {
				ApplicationHelper.getApplicationHelper().getCustomer().setCustomerID(customerID);
				ApplicationHelper.getApplicationHelper().setSession_enter(true);
				Toast toast = Toast.makeText(RegistrationActivity.this, "注册成功", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
				finish();
				// LoginInstance is a static reference. When it is set, the login screen behind
				// this one is closed too.
				if (LoginActivity.LoginInstance != null) {
					LoginActivity.LoginInstance.finish();
				}
			} else if (code != null) {
				Toast.makeText(RegistrationActivity.this, getMessage(result, R.string.registration_setpass_failure), SHOWTIME).show();
			} else {
				Toast.makeText(RegistrationActivity.this, R.string.registration_setpass_failure, SHOWTIME).show();
			}
		}
	}

	private void startCountdown() {
		// Any previous timer is cancelled first, so two timers never tick the same counter.
		stopCountdown();
		countdown = 60;
		smsSending.setVisibility(View.VISIBLE);
		smsFail.setVisibility(View.GONE);
		timer = new Timer();
		// The first tick fires at once, then every 1000 ms. The task runs on the timer's thread,
		// so it only posts a message; mHandler was created during construction on the main thread
		// and does the view changes there.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(1);
			}
		}, 0, 1000);
	}

	private void stopCountdown() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	// 主线程（更新倒计时）
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Ticks already queued when stopCountdown ran are dropped here, because timer is then
			// null.
			if (timer == null) {
				return;
			}
			// Worked count: the ticks show 60s down to 0s over 61 ticks. The next tick finds -1,
			// stops the timer and shows the resend panel, about 61 seconds after the start.
			if (countdown < 0) {
				stopCountdown();
				smsSending.setVisibility(View.GONE);
				smsFail.setVisibility(View.VISIBLE);
			} else {
				// The post-decrement shows the current value, then lowers it for the next tick.
				smsCountdown.setText(String.valueOf(countdown--) + "s");
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Stops the timer thread so it does not keep posting to a destroyed activity.
		stopCountdown();
		super.onDestroy();
	}
}
