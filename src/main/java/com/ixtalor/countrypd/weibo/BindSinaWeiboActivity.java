package com.ixtalor.countrypd.weibo;

import android.app.Activity;

public class BindSinaWeiboActivity extends Activity {
}
