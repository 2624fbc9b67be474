package com.ixtalor.countrypd;

import android.app.Activity;

public class ForgotPasswordActivity extends Activity {
}
