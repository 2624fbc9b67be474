/*
 * Collects feedback text, with an optional phone number and email, checks them locally and posts
 * them to the server as a thread-pool request. A TextWatcher refreshes the remaining-character
 * label after every edit. The submit button runs validation, then a double-tap guard, then
 * sendFeedBack. FeedBackCallBackListener reads the reply code: on success it closes the page,
 * otherwise it keeps the page open and shows a failure toast.
 */
package com.ixtalor.countrypd;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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
 * 意见反馈：内容（带字数）、手机、邮箱
 */
public class FeedBackActivity extends Activity implements View.OnClickListener {
	private String Tag = "FeedBackActivity";

	/**
	 * Used only to compute the remaining-count label shown by showNum.
	 */
	private static final int MAXNUM = 200; // 内容最多字数
	private int SHOWTIME = 3000; // 显示提示时间
	private EditText feedbackCon, feedbackPhone, feedbackEmal;
	private TextView feedbackNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back);
		feedbackCon = (EditText) findViewById(R.id.feedback_con);
		feedbackNum = (TextView) findViewById(R.id.feedback_num);
		feedbackPhone = (EditText) findViewById(R.id.feedback_phone_con);
		feedbackEmal = (EditText) findViewById(R.id.feedback_emal_con);
		findViewById(R.id.feed_back_title_back).setOnClickListener(this);
		findViewById(R.id.feed_back_title_click).setOnClickListener(this);
		// Called once before the watcher is attached, so the label is right for the empty field
		// (200 remaining).
		showNum();
		feedbackCon.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				showNum();
			}
		});
	}

	/** 还可以输入的字数 */
	private void showNum() {
		// The remaining count is MAXNUM minus the current untrimmed length, placed between two
		// string resources. With 150 characters typed it shows 50.
		feedbackNum.setText(getString(R.string.feedbacktext1) + (MAXNUM - feedbackCon.getText().length()) + getString(R.string.feedbacktext2));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feed_back_title_back:
			finish();
			break;
		case R.id.feed_back_title_click:
			// Fields are trimmed, so content made only of spaces counts as empty and is rejected.
			String content = feedbackCon.getText().toString().trim();
			String phone = feedbackPhone.getText().toString().trim();
			String email = feedbackEmal.getText().toString().trim();
			// Checks run in order and stop at the first failure. Phone and email are optional, so
			// each is matched only when it is non-empty.
			if (content.length() == 0) {
				Toast.makeText(this, R.string.feedbackprompt1, SHOWTIME).show();
			} else if (phone.length() > 0 && !phone.matches("1\\d{10}")) {
				// Reached when the phone is not '1' followed by exactly ten digits. For example,
				// the ten-digit 1234567890 fails.
				Toast.makeText(this, R.string.feedbackprompt2, SHOWTIME).show();
			} else if (email.length() > 0 && !email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
				Toast.makeText(this, R.string.feedbackprompt3, SHOWTIME).show();
			} else if (!PreventContinuousClick.isFastDoubleClick()) {
				// Reached only when every check passes and PreventContinuousClick reports no rapid
				// repeat tap, so one tap sends one request.
				sendFeedBack(content, phone, email);
			}
			break;
		}
	}

	private void sendFeedBack(String content, String phone, String email) {
		ApplicationHelper ah = ApplicationHelper.getApplicationHelper();
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "FeedBack"));
		postData.add(new BasicNameValuePair("method", "add"));
		postData.add(new BasicNameValuePair("content", content));
		postData.add(new BasicNameValuePair("phone", phone));
		postData.add(new BasicNameValuePair("email", email));
		// Missing IDs are sent as the string "0" rather than left out, so the server always
		// receives all eight fields.
		postData.add(new BasicNameValuePair("customerID", ah.getCustomer().getCustomerID() == null ? "0" : ah.getCustomer().getCustomerID()));
		postData.add(new BasicNameValuePair("virtualID", ah.getVirtualID() == null ? "0" : ah.getVirtualID()));
		postData.add(new BasicNameValuePair("platformRecordId", ah.getPlatformRecordId() == null ? "0" : ah.getPlatformRecordId()));
		// Request type 1 and the listener go to DoHttpRequest. The thread pool runs it, so onClick
		// returns at once.
		DoHttpRequest request = new DoHttpRequest(1, "http://api.example/ajax/DealRequest.do", postData, new FeedBackCallBackListener());
		ThreadPoolUtils.execute(request);
	}

	/** 100：提交成功 */
	class FeedBackCallBackListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String result) {
			// code stays null when the request reported "fail" or the XML could not be parsed.
			// Both cases fall through to the failure toast.
			String code = null;
			try {
				if (!result.equals("fail")) {
					code = ParseXMLTools.getResultCode(result).get("code");
				}
			} catch (Exception e) {
				CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag, "解析意见反馈XML异常" + e.getMessage());
			}
			if ("100".equals(code)) {
				Toast.makeText(FeedBackActivity.this, R.string.feedbackprompt4, SHOWTIME).show();
				// Only a "100" reply closes the page. Any other outcome leaves the typed text in
				// place so the user can retry.
				finish();
			} else {
				Toast.makeText(FeedBackActivity.this, R.string.feedbackprompt5, SHOWTIME).show();
			}
		}
	}
}
