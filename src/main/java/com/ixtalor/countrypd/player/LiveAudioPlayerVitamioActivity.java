package com.ixtalor.countrypd.player;

import android.app.Activity;

public class LiveAudioPlayerVitamioActivity extends Activity {

	public static LiveAudioPlayerVitamioActivity liveAudioInstance;
	private String nowPlayChannel;
	private String nowPlayChannelName;

	public String getNowPlayChannel() {
		return nowPlayChannel;
	}

	public String getNowPlayChannelName() {
		return nowPlayChannelName;
	}
}
