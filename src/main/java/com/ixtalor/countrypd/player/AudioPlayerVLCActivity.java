package com.ixtalor.countrypd.player;

import android.app.Activity;

import com.ixtalor.countrypd.pojo.AudioBean;

public class AudioPlayerVLCActivity extends Activity {

	public static AudioPlayerVLCActivity audioInstance;
	private AudioBean nowPlayBean;

	public void setNowPlayBean(AudioBean nowPlayBean) {
		this.nowPlayBean = nowPlayBean;
	}
}
