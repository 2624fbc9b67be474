package com.ixtalor.countrypd;

import android.app.Activity;

public class HostWeiboDetailActivity extends Activity {
}
