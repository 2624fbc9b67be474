/*
 * Asks for a phone number and sends a findPassword request so a verification code is texted to it;
 * on success it moves to the code-entry screen. The number is kept in the phone field between the
 * click and the asynchronous callback, which forwards it as the "phone" extra. For error toasts
 * the callback uses a server-supplied message when there is one, and otherwise a generic string.
 */
package com.ixtalor.countrypd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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

import org.apache.http.message.BasicNameValuePair;

/**
 * 忘记密码 输入手机号页面，验证码发送后进入 ForgotPasswordSMSCodeActivity
 */
public class ForgotPasswordActivity extends Activity implements View.OnClickListener {
	private String Tag = "ForgotPasswordActivity";

	private int SHOWTIME = 3000; // 显示提示时间
	private EditText forgotpassword_phonenum;
	/**
	 * Written in onClick before the request is queued and read back in SendSMSCodeListener, so it
	 * must be set first.
	 */
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		forgotpassword_phonenum = (EditText) findViewById(R.id.forgotpassword_phonenum);
		findViewById(R.id.forgotpassword_title_back).setOnClickListener(this);
		findViewById(R.id.forgotpassword_getCode).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgotpassword_title_back:
			finish();
			break;
		case R.id.forgotpassword_getCode:
			phone = forgotpassword_phonenum.getText().toString().trim();
			// Only emptiness is checked here. Unlike registration, no format check is applied
			// before sending.
			if (phone.length() == 0) {
				Toast.makeText(this, R.string.forgotpassword_phone_tishi, SHOWTIME).show();
			} else if (!PreventContinuousClick.isFastDoubleClick()) {
				sendForgotPasswordSMSCode();
			}
			break;
		}
	}

	/** 发送验证码 */
	private void sendForgotPasswordSMSCode() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Customer"));
		postData.add(new BasicNameValuePair("method", "findPassword"));
		postData.add(new BasicNameValuePair("username", phone));
		// A missing virtual ID is sent as "0".
		if (ApplicationHelper.getApplicationHelper().getVirtualID() != null) {
			postData.add(new BasicNameValuePair("virtualID", ApplicationHelper.getApplicationHelper().getVirtualID()));
		} else {
			postData.add(new BasicNameValuePair("virtualID", "0"));
		}
		DoHttpRequest request = new DoHttpRequest(1, "http://api.example/ajax/DealRequest.do", postData, new SendSMSCodeListener());
		ThreadPoolUtils.execute(request);
	}

	/** 100：验证码已发送，进入输入验证码和新密码页 */
	class SendSMSCodeListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String result) {
			// code and message both stay null after a "fail" result or a parse exception.
			String code = null;
			String message = null;
			try {
				if (!result.equals("fail")) {
					code = ParseXMLTools.getResultCode(result).get("code");
					RegisterBean registerBean = ParseXMLTools.getMessage(result);
					message = registerBean == null ? null : registerBean.getMessage();
				}
			} catch (Exception e) {
				CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag, "解析验证码XML异常" + e.getMessage());
			}
			if ("100".equals(code)) {
				Toast.makeText(ForgotPasswordActivity.this, R.string.forgotpassword_code_send, SHOWTIME).show();
				Intent intent = new Intent(ForgotPasswordActivity.this, ForgotPasswordSMSCodeActivity.class);
				intent.putExtra("phone", phone);
				startActivity(intent);
				// finish() removes this screen, so Back from the code page does not return to
				// phone entry.
				finish();
			} else if (code != null && message != null && message.length() > 0) {
				// Used only when the server returned a code together with a non-empty message, so
				// the server's own wording is shown. A "fail" result or a parse error gets the
				// generic string below.
				Toast.makeText(ForgotPasswordActivity.this, message, SHOWTIME).show();
			} else {
				Toast.makeText(ForgotPasswordActivity.this, R.string.forgotpassword_code_sendfail, SHOWTIME).show();
			}
		}
	}
}
