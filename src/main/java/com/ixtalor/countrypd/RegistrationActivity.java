package com.ixtalor.countrypd;

import android.app.Activity;

public class RegistrationActivity extends Activity {
}
