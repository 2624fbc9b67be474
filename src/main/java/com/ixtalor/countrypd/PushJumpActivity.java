/*
 * Acts as an invisible relay. It reads the push link and either passes it to the live home screen
 * or restarts the app through the splash, then always finishes itself at once.
 */
package com.ixtalor.countrypd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by the push notification with the extra "pushInfor": a running home screen follows the
 * link itself, otherwise the app starts from the splash, which hands the link on to the home screen.
 */
public class PushJumpActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String pushInfor = getIntent().getStringExtra("pushInfor");
		// sdjjMainInstance is a static reference; it is non-null while a home screen instance is
		// set.
		if (MainActivity.sdjjMainInstance != null) {
			MainActivity.sdjjMainInstance.dealPushJump(pushInfor);
		} else {
			Intent intent = new Intent(this, SplashActivity.class);
			intent.putExtra("pushInfor", pushInfor);
			startActivity(intent);
		}
		finish();
	}
}
