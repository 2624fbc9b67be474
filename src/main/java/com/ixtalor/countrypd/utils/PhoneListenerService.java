package com.ixtalor.countrypd.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ixtalor.countrypd.service.AudioPlayVitamioService;
import com.ixtalor.countrypd.service.LiveAudioPlayService;

/**
 * On each phone-state broadcast, registers the listener that pauses the running audio service
 * during calls and resumes it afterwards.
 */
public class PhoneListenerService extends BroadcastReceiver{
	public static SharedPreferences settings;
	// One listener for the whole app: registering the same one again replaces it.
	private static MyPhoneStateListener listener;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		settings =context.getSharedPreferences("setting", Context.MODE_PRIVATE);
         TelephonyManager telManager =
		                (TelephonyManager) context
		                        .getSystemService(Context.TELEPHONY_SERVICE);
		         // 通过调用 TelephonyManager 的 listen() 方法可以监听电话的状态
		         if (listener == null) {
		        	 listener = new MyPhoneStateListener();
		         }
		         telManager.listen(listener,
		                 PhoneStateListener.LISTEN_CALL_STATE);
	}
	private class MyPhoneStateListener extends PhoneStateListener {
		// Set when a ringing or answered call pauses playback; only then does idle resume it.
		private boolean pausedByCall;
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
            // isPause comes from the "setting" preferences and defaults to 1. When it is 0, the
            // Vitamio service is neither paused nor resumed, and the live service is not resumed.
            int  isPause = settings.getInt("isPause", 1);
			/**
			 * int CALL_STATE_IDLE = 0; // 无任何状态时
			 * int CALL_STATE_OFFHOOK = 2; //接起电话时
			 * int CALL_STATE_RINGING = 1;// 响铃时
			 */
			switch (state) {
			case TelephonyManager.CALL_STATE_OFFHOOK:
				pausedByCall = true;
				try {
					// The live service takes precedence. The Vitamio service is touched only when
					// no live instance exists.
					if (LiveAudioPlayService.jjpdAudioServie != null){
						// The live service is paused on a call whatever isPause is.
						LiveAudioPlayService.jjpdAudioServie.playServicePause();
					}else{
                        if (AudioPlayVitamioService.jjpdAudioServie != null) {
                            if (isPause != 0) {
                                AudioPlayVitamioService.jjpdAudioServie.playServicePause();
                            }
                        }
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// Idle means the call has ended or none is active. Playback resumes only after a call
				// paused it, and only when isPause is not 0.
				if (!pausedByCall) {
					break;
				}
				pausedByCall = false;
				try {
					if (LiveAudioPlayService.jjpdAudioServie != null){
						if (isPause != 0) {
						    LiveAudioPlayService.jjpdAudioServie.playServicePlay();
						}
					}else{
                        if (AudioPlayVitamioService.jjpdAudioServie != null) {
                            if (isPause != 0) {
                                if (isPause != 0) {
                                    AudioPlayVitamioService.jjpdAudioServie.playServicePlay();
                                }
                            }
                        }
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				pausedByCall = true;
				try {
					if (LiveAudioPlayService.jjpdAudioServie != null){
						LiveAudioPlayService.jjpdAudioServie.playServicePause();
					}else{
                        if (AudioPlayVitamioService.jjpdAudioServie != null) {
                            if (isPause != 0) {
                                AudioPlayVitamioService.jjpdAudioServie.playServicePause();
                            }
                        }
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}
}
