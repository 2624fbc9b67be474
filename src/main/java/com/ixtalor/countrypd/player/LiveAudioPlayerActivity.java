package com.ixtalor.countrypd.player;

import android.app.Activity;

public class LiveAudioPlayerActivity extends Activity {

	public static LiveAudioPlayerActivity liveAudioInstance;
	private String nowPlayChannel;
	private String nowPlayChannelName;

	public String getNowPlayChannel() {
		return nowPlayChannel;
	}

	public String getNowPlayChannelName() {
		return nowPlayChannelName;
	}
}
