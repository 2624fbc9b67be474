package com.ixtalor.countrypd;

import android.app.Activity;

public class FeedBackActivity extends Activity {
}
