/*
 * Changes the signed-in customer's password. onClick validates the three fields, then
 * changePassword posts the customer ID with the old and new passwords on the thread pool. The new
 * password is kept in a field because the later callback needs it to overwrite the copy stored in
 * the CustomerLoginInfo preferences on success. Result codes choose the toast: success closes the
 * page, while 201 and every other outcome keep it open.
 */
package com.ixtalor.countrypd;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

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
 * 修改密码：当前密码、新密码、确认新密码
 */
public class PersonalChangePasswordActivity extends Activity implements View.OnClickListener {
	private String Tag = "PersonalChangePasswordActivity";

	private int SHOWTIME = 3000; // 显示提示时间
	private EditText codeEdit, newEdit, confirmEdit;
	/**
	 * Set in onClick just before the request and read later in the callback.
	 */
	private String newPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_change_password);
		codeEdit = (EditText) findViewById(R.id.presonal_changepsd_code_edit);
		newEdit = (EditText) findViewById(R.id.presonal_changepsd_new_edit);
		confirmEdit = (EditText) findViewById(R.id.presonal_changepsd_confirm_edit);
		findViewById(R.id.presonal_changepsd_title_back).setOnClickListener(this);
		findViewById(R.id.presonal_changepsd_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.presonal_changepsd_title_back:
			finish();
			break;
		case R.id.presonal_changepsd_send:
			// Passwords are read untrimmed, so spaces count as characters, unlike the trimmed
			// fields on the other screens.
			String oldPassword = codeEdit.getText().toString();
			newPassword = newEdit.getText().toString();
			if (oldPassword.length() == 0) {
				Toast.makeText(this, R.string.presonal_changepsd_nowcode_toast, SHOWTIME).show();
			} else if (newPassword.length() < 6 || newPassword.length() > 16) {
				Toast.makeText(this, R.string.presonal_changepsd_newcode_toast, SHOWTIME).show();
			} else if (!newPassword.equals(confirmEdit.getText().toString())) {
				Toast.makeText(this, R.string.presonal_changepsd_confirmcode_toast, SHOWTIME).show();
			} else if (!PreventContinuousClick.isFastDoubleClick()) {
				changePassword(oldPassword);
			}
			break;
		}
	}

	private void changePassword(String oldPassword) {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Customer"));
		postData.add(new BasicNameValuePair("method", "changePassword"));
		// customerID is sent as-is with no "0" fallback, so this screen expects a logged-in
		// customer.
		postData.add(new BasicNameValuePair("customerID", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID()));
		postData.add(new BasicNameValuePair("oldPassword", oldPassword));
		postData.add(new BasicNameValuePair("newPassword", newPassword));
		DoHttpRequest request = new DoHttpRequest(1, "https://mbp.radio.example/ajax/DealRequest.do", postData, new ChangePasswordCallBackListener());
		ThreadPoolUtils.execute(request);
	}

	/** 100：修改成功，保存的密码一并更新；201：当前密码错误 */
	class ChangePasswordCallBackListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String result) {
			String code = null;
			try {
				// code stays null after a "fail" result or a parse exception, which leads to the
				// generic failure toast.
				if (!result.equals("fail")) {
					code = ParseXMLTools.getResultCode(result).get("code");
				}
			} catch (Exception e) {
				CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag, "解析修改密码XML异常" + e.getMessage());
			}
			if ("100".equals(code)) {
				SharedPreferences sharedPreferences = getSharedPreferences("CustomerLoginInfo", MODE_PRIVATE);
				// commit() writes synchronously before finish(), so the stored copy already holds
				// the new password when the page closes.
				sharedPreferences.edit().putString("password", newPassword).commit();
				Toast.makeText(PersonalChangePasswordActivity.this, R.string.presonal_changepsd_change_success, SHOWTIME).show();
				finish();
			} else if ("201".equals(code)) {
				Toast.makeText(PersonalChangePasswordActivity.this, R.string.presonal_changepsd_nowcode_cuowu, SHOWTIME).show();
			} else {
				Toast.makeText(PersonalChangePasswordActivity.this, R.string.presonal_changepsd_change_fail, SHOWTIME).show();
			}
		}
	}
}
