/*
 * Keeps one splash-ad image cached in the sdxcgbLoad folder on external storage, working on a
 * background thread. doInBackground takes an ad id and an image path, and it clears the folder
 * when either is unusable. Otherwise it compares the id in the cached file name with the requested
 * one and downloads when they differ or nothing is cached. A download is decoded to a Bitmap and
 * saved as a JPEG named by timestamp plus id, and every other file in the folder is then deleted.
 * adID is kept in a field because saveFile reads it to build the name.
 */
package com.ixtalor.countrypd.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 比对从服务器获取启动广告id与本地的id是否一致
 *
 */
public class CheckSynchronizationImg extends AsyncTask<String, Void, Void> {
	private static final String Tag = "CheckSynchronizationImg";
	//服务器广告图片ID
	String adID = null;
	//广告图片url 地址.
	String adUrl = null;

	@Override
	protected Void doInBackground(String... params) {
		// 取得参数.
		adID = params[0];
		adUrl = params[1];
		// 如果参数不正确,则删除以前存在的图片,然后结束.
		if(!checkParams(adID,adUrl)||!checkSDCardExist()){
			print("adID 和 adUrl 不正确,删除以前图片");
			deleteRemoteSplashAd();
			return null;
		}

		//sd卡存在则检查本地是否存在文件, 如果不存在文件,则开始下载图片.
		String cadID = checkFileExist();
		// Saved names are a 14-character yyyyMMddHHmmss stamp followed by the id, so substring(14)
		// recovers the id. A file named with the stamp and then "42" matches an adID of "42" and
		// skips the download.
		if(cadID.equals("FILE_NOT_EXISTS") || !cadID.substring(14).equals(adID)){
			//开始下载图片
			startLoadImg(adUrl);
			print("开始下载图片");
		}else{
			print("广告已是最新");
		}
		return null;
	}

	/**
	 * 开始下载图片.
	 * @param imgUrl 网络地址
	 */
	public void startLoadImg(final String imgUrl){
		print("广告图片开始下载");
			try{
				// The path parameter is appended to a fixed host, so params[1] must be relative.
				URL url = new URL("http://ad.example/" + imgUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5*1000);
				conn.setRequestProperty("Accept","image/png , */*");
				conn.setRequestProperty("Connection", "Keep-Alive");
				// Any status other than 200 leaves the cache untouched.
				if(conn.getResponseCode()==200){
					InputStream input = conn.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(input);
					Bitmap bitmap =  BitmapFactory.decodeStream(bis);
					// The input stream is closed only after a successful save.
					if(saveFile(bitmap)){
						input.close();
					}
				}else{
					print("下载图片网络资源不存在");
				}
			}catch(Exception e){
				e.printStackTrace();
				print("下载图片网络连不上");
			}
	}

	/**
	 * 检查sd卡存在
	 * @return 是否存在
	 */
	public boolean checkSDCardExist(){
			File dir = Environment.getExternalStorageDirectory();
			if(dir.exists()){
				return true;
			}
		return false;
	}

	/**
	 * 检查本地图片是否存在,返回最新图片的文件名
	 */
	public String checkFileExist(){
			//在本地图片 /sdcard/sdxcgbLoad/ 下面查看是否存在文件
			File dir = new File(Environment.getExternalStorageDirectory().toString()+"/sdxcgbLoad");
			if(dir.exists()){
				String fname = "FILE_NOT_EXISTS";
				File[] children = dir.listFiles();
				long time = 0l;
				if(children.length!=0){
					time= children[0].lastModified();
				}
				for(File file: children){
					if(time <= file.lastModified()){
						// Takes the last path segment, which is the bare file name.
						int fwenan = file.toString().split("/").length-1;
						fname = file.toString().split("/")[fwenan];
					}
				}
				return fname;
			}else{
				dir.mkdir();
			}
		return "FILE_NOT_EXISTS";
	}

	/**
	 * 保存图片,  保存后,查询文件夹下文件,是否大于一个,如果大于一个删除其它文件.(一个文件才合理)
	 * @param bitmap
	 */
	public boolean saveFile(Bitmap bitmap) throws IOException {
		boolean is = false;
		File fileDir = new File(Environment.getExternalStorageDirectory().toString()+"/sdxcgbLoad");
		if(!fileDir.exists()){
			fileDir.mkdir();
		}
		Date uDate = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		File nfile = new File(fileDir.toString()+"/"+df.format(uDate)+adID);
		// Writes nothing when the built name resolves outside the folder, as it would for an adID
		// containing "../".
		if(!fileDir.getCanonicalFile().equals(nfile.getCanonicalFile().getParentFile())){
			return is;
		}
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(nfile));
		try {
			is = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		} finally {
			// A failed or thrown compress closes the file here; a good one is closed below.
			if(!is){
				bos.close();
			}
		}
		//检查其余图片文件,删除其余文件.
		if(is){
		// Keeps only the file just written, so the next id check reads the new ad.
		File[] files = fileDir.listFiles();
		for(File file : files){
			if(!file.equals(nfile)){
				file.delete();
			}
		}
		bos.flush();
		bos.close();
		return is;
		}else{
		return is;
		}
	}

	/**
	 * 删除广告图片
	 */
	private void deleteRemoteSplashAd(){
		File file = new File(Environment.getExternalStorageDirectory().toString()+"/sdxcgbLoad");
		if(file.exists()){
		File[] files = file.listFiles();
		for(File f : files){
			f.delete();
		}
		}else{
			return ;
		}
	}

	/**
	 * 检验参数是否非空
	 * @param params 任何参数
	 * @return
	 */
	private boolean checkParams(String... params){
		//当第一个参数为null 或者第一个参数长度为0,或者(第二参数为null 或者 长度小于0) 则说明,参数错误,返回 false.
		if(params[0]==null||params[0].toString().trim().length()<=0||(params[1]==null||params[1].toString().trim().length()<0)){
				return false;
			}
		return true;
	}

	/**
	 * Discards every message, so the log calls in this class produce no output.
	 */
	private static void print(String msg){
	}
}
