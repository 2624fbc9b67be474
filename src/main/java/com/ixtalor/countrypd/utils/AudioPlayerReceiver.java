/*
 * Pauses playback when a call is dialled, rings or is answered, and resumes it when the phone goes
 * idle. Outgoing calls are recognised by the broadcast action, and any other broadcast is sorted
 * by the current TelephonyManager call state. The pause and resume helpers only print to standard
 * output.
 */
package com.ixtalor.countrypd.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class AudioPlayerReceiver extends BroadcastReceiver{

	private static final String Tag = "AudioPlayerReceiver";

	/**
	 * Static so the incoming flag and number set while ringing are still seen by later broadcasts,
	 * which may be handled by another receiver instance.
	 */
	private static boolean incomingFlag = false;

	private static String incoming_number = null;

	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")){
			//播放器广播拨打电话
			pauseAudioPlayerService();
			// A dialled call is not incoming, so the answer and hang-up logs stay silent for it.
			incomingFlag = false;
			String phoneNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
			CommonDoBack.print(CommonDoBack.LOG_TYPE_INFOR, "AudioPlayerReceiver", "播放器广播拨打电话"+phoneNumber);
		}else{

			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			switch(tm.getCallState()){
			case TelephonyManager.CALL_STATE_RINGING:
				//播放器来电
				incomingFlag = true;
				incoming_number = intent.getStringExtra("incoming_number");
				CommonDoBack.print(CommonDoBack.LOG_TYPE_INFOR, "AudioPlayerReceiver", "播放器广播来电"+incoming_number);
				pauseAudioPlayerService();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				//播放器接听
				if(incomingFlag){
					CommonDoBack.print(CommonDoBack.LOG_TYPE_INFOR, "AudioPlayerReceiver", "播放器广播接听"+incoming_number);
				}
				pauseAudioPlayerService();
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				playAudioPlayerService();
				//播放器挂断
				if(incomingFlag){
					CommonDoBack.print(CommonDoBack.LOG_TYPE_INFOR, "AudioPlayerReceiver", "播放器广播未打开电话页面");
				}
				break;
			}
		}
	}

	private void pauseAudioPlayerService(){
		System.out.println("pauseAudioPlayerService1");
	}

	private void playAudioPlayerService(){
		System.out.println("playAudioPlayerService2");
	}
}
