/*
 * Ties the live-audio player screen to AudioPlayVitamioService by answering each hook of
 * LiveAudioPlayerActivity from that service's static fields and static instance. Every call that
 * reaches the service first checks that its instance is set, so when the service is not running
 * these calls do nothing and the status checks return false.
 */
package com.ixtalor.countrypd.player;

import android.content.Intent;

import com.ixtalor.countrypd.service.AudioPlayVitamioService;
import com.ixtalor.countrypd.service.LiveAudioPlayService;

/**
 * 直播播放页面（Vitamio）：与LiveAudioPlayerActivity相同的页面，由AudioPlayVitamioService播放
 */
public class LiveAudioPlayerVitamioActivity extends LiveAudioPlayerActivity {

	public static LiveAudioPlayerVitamioActivity liveAudioInstance;

	@Override
	protected void keepInstance(boolean keep) {
		if (keep) {
			liveAudioInstance = this;
		} else if (liveAudioInstance == this) {
			liveAudioInstance = null;
		}
	}

	@Override
	protected Class<?> playService() {
		return AudioPlayVitamioService.class;
	}

	@Override
	protected boolean isServiceLive() {
		// The constant goes first, so a null playStyle yields false rather than an exception.
		return AudioPlayVitamioService.jjpdAudioServie != null && "liveAudio".equals(AudioPlayVitamioService.playStyle);
	}

	@Override
	protected boolean isServicePlaying() {
		return AudioPlayVitamioService.isPlaying;
	}

	@Override
	protected boolean isServicePreparing() {
		return AudioPlayVitamioService.isPreparing;
	}

	@Override
	protected void serviceEndTime() {
		if (AudioPlayVitamioService.jjpdAudioServie != null) {
			AudioPlayVitamioService.jjpdAudioServie.setEndTime();
		}
	}

	@Override
	protected void serviceNotification(String channelName) {
		if (AudioPlayVitamioService.jjpdAudioServie != null) {
			AudioPlayVitamioService.jjpdAudioServie.creatNotification(channelName);
		}
	}

	@Override
	protected void stopOtherService() {
		// Stops the other live service only when its static instance is set.
		if (LiveAudioPlayService.jjpdAudioServie != null) {
			stopService(new Intent(this, LiveAudioPlayService.class));
		}
	}
}
