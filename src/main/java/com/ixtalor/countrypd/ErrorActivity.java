/*
 * Registers itself through ApplicationHelper.addActivity and then inflates a fixed layout. It has
 * no handlers, no state and no requests of its own.
 */
package com.ixtalor.countrypd;

import android.app.Activity;
import android.os.Bundle;

import com.ixtalor.countrypd.utils.ApplicationHelper;

/**
 * Network or data error page: shows R.layout.error_activity; Back leaves it.
 */
public class ErrorActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationHelper.getApplicationHelper().addActivity(this);
		setContentView(R.layout.error_activity);
	}
}
