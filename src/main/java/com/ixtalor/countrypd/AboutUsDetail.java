/*
 * Shows the introduce layout as a plain page whose title-bar back image closes it with finish(),
 * returning to whichever activity started it.
 */
package com.ixtalor.countrypd;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class AboutUsDetail extends Activity {
	ImageView about_us_title_back;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.introduce);
		
		about_us_title_back = (ImageView) findViewById(R.id.about_us_title_back);
		about_us_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
