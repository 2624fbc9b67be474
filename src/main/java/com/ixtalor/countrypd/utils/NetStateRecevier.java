/*
 * Tracks connectivity changes. Each broadcast first shows a toast if the mobile network is
 * connected. For connectivity broadcasts it then updates the static netCanUse flag. While either
 * audio service has a live static instance, it also re-broadcasts the state under the NetPlayTip
 * action, with a "netStatus" extra of "netNOUse" or "netCanUse".
 */
package com.ixtalor.countrypd.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.ixtalor.countrypd.service.AudioPlayVitamioService;
import com.ixtalor.countrypd.service.LiveAudioPlayService;

public class NetStateRecevier extends BroadcastReceiver{

	/**
	 * Static, so the whole process shares one value; it starts true, so anything that reads it
	 * before the first broadcast assumes a network is available.
	 */
	public static boolean netCanUse = true;
	String Tag = "NetStateRecevier";
	public SharedPreferences settings;
	/**
	 * Action string of the relayed broadcast; a listener has to register for exactly this action
	 * to get the "netStatus" extra.
	 */
	public static String NetPlayTip = "com.sdwygb.NetPlayTip";

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectManager = (ConnectivityManager) context    
                .getSystemService(Context.CONNECTIVITY_SERVICE);    
        NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();   
        NetworkInfo mobNetInfo =connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // 没有移动网络的设备上 mobNetInfo 为 null
        if(mobNetInfo != null && mobNetInfo.isConnected()){
        	// The toast runs before the action check, so it appears for any broadcast this
        	// receiver gets while mobile data is connected.
        	Toast.makeText(context, "亲，您正在用2G/3G网络奥", Toast.LENGTH_LONG).show();
        }
        String action = intent.getAction(); 
        settings = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
        	Log.d(Tag, "网络状态已经改变");
            // A null active network means nothing is connected; a network that is not available is
            // treated the same way.
            if (networkInfo == null || !networkInfo.isAvailable()) {
            	Log.d(Tag, "没有可用网络");
                netCanUse = false;
                //有音频服务开启的时候才发广播
                if(LiveAudioPlayService.jjpdAudioServie != null || AudioPlayVitamioService.jjpdAudioServie != null){
                	// Sent only when a player service exists, so nobody is told about network loss
                	// while nothing is playing.
                	Intent netIntent = new Intent(NetPlayTip);
                	netIntent.putExtra("netStatus", "netNOUse");
                	context.sendBroadcast(netIntent);
                }
            }else{
            	// The type name, for example "WIFI" or "MOBILE", is used only for the log.
            	String name = networkInfo.getTypeName();    
            	Log.d(Tag, "当前网络名称："+name);    
	            netCanUse = true;
	            //有音频服务开启的时候才发广播
	            if(LiveAudioPlayService.jjpdAudioServie != null || AudioPlayVitamioService.jjpdAudioServie != null){
	            	Intent netIntent = new Intent(NetPlayTip);
	            	netIntent.putExtra("netStatus", "netCanUse");
	            	context.sendBroadcast(netIntent);
	            }
            }
        }
	}

}
