package com.ixtalor.countrypd;

import android.app.Activity;

public class PersonalChangePasswordActivity extends Activity {
}
