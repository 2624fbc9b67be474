/*
 * Loads the most recently modified file in the sdxcgbLoad folder on external storage as a Bitmap.
 * It returns null when storage is not mounted, the folder is missing or empty, or the file cannot
 * be opened, and it creates a missing folder for later calls.
 */
package com.ixtalor.countrypd.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class CheckLocalImage {
	/**
	 * 查看本地图片路径
	 */
	public Bitmap checkLocalImage(){
		Bitmap bm = null;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File dir = new File(Environment.getExternalStorageDirectory().toString()+"/sdxcgbLoad");
			if(dir.exists()){
				File[] children = dir.listFiles();
				long time = 0l;
				File Recent = null;
				if(children.length>0){
					time= children[0].lastModified();
					Recent=children[0];
				}
				if(children.length!=0){
					for(File file: children){
						// The <= test lets a later-listed file win ties: times 5, 9, 9 select the
						// third file.
						if(time <= file.lastModified()){
							time = file.lastModified();
							Recent=file;
						}
					}
				}

				if(Recent!=null){
					try {
						FileInputStream fis =  new FileInputStream(Recent);
						BufferedInputStream bis = new BufferedInputStream(fis);
						bm =BitmapFactory.decodeStream(bis);
					} catch (FileNotFoundException e) {
					}
				}else{
					bm = null;
				}

			}else{
				dir.mkdir();
			}
		}
		return bm;
	}
}
