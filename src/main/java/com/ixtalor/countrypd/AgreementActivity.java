/*
 * Shows the registration agreement by loading a bundled HTML page into a WebView, with a back
 * image in the title bar that finishes the activity.
 */
package com.ixtalor.countrypd;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

public class AgreementActivity extends Activity implements View.OnClickListener {

	private ImageView registration_agreement_back;
	private WebView registration_agreement_web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
		init();
	}

	public void init() {
		registration_agreement_back = (ImageView) findViewById(R.id.registration_agreement_back);
		registration_agreement_web = (WebView) findViewById(R.id.registration_agreement_web);

		registration_agreement_back.setOnClickListener(this);
		registration_agreement_web.setFocusable(true);
		registration_agreement_web.loadUrl("file:///android_asset/sdjjpd/userFuwu.html");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registration_agreement_back:
			finish();
			break;
		}

	}

}
