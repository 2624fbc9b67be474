/*
 * Loads remote images into ImageViews. loadImage shows a cached Drawable at once when caching is
 * allowed, then always queues a download on a thread pool. The worker caches a successful result
 * and hands it to a Handler, which sets it on the view on the thread that called loadImage.
 * download opens an HTTP GET and decodes the response into a Drawable, returning null on any
 * failure.
 */
package com.ixtalor.countrypd.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 
 *Description：加载远程图片  功能类
 */
public class RemoteImageHelper {
	private String Tag = "RemoteImageHelper";
	private Map<String, Drawable> cache = null;
	private BlockingQueue<Runnable> queue = null;
	private ThreadPoolExecutor executor = null;
	public RemoteImageHelper(){
		// Written by the download threads while the UI thread reads it.
		cache = new ConcurrentHashMap<String, Drawable>();
		queue = new LinkedBlockingQueue<Runnable>();
		// The work queue is unbounded, so the pool never grows past its five core threads; any
		// further downloads wait in the queue.
		executor = new ThreadPoolExecutor(5, 15, 180L, TimeUnit.SECONDS, queue);
	}
	/**
	 *Description：加载图片 
	 */
	public void loadImage(final ImageView imageView,final String urlString,
		boolean useCache){
		// A cache hit is shown immediately but does not return, so the image is downloaded again
		// and the view is set a second time.
		if(useCache && cache.containsKey(urlString)){
			imageView.setImageDrawable(cache.get(urlString));
		}
		CommonDoBack.print(CommonDoBack.LOG_TYPE_DEBUG, Tag, "Image url:"+urlString);
		/**
		 *1.获取图片图文件
		 *2.保存到缓存中
		 *3.发送再生消息 
		 */		
		//图片异步加载图片
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message message){
				imageView.setImageDrawable((Drawable)message.obj);
			}
			
		};
		
		//图片多线程
		Runnable runnable = new Runnable(){
			public void run(){
				Drawable drawable = null;
				try {
					drawable = download(urlString);
					// Only successful downloads are cached, so a failed URL is tried again on the
					// next call.
					if (drawable != null) {
						cache.put(urlString, drawable);
					}
				} catch (Exception e) {
					CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag, "Image download failed"+e.getMessage());
				}
				// The message is sent even when drawable is null, which leaves the view with no
				// image after a failed download.
				Message message = handler.obtainMessage(1,drawable);
				handler.sendMessage(message);
			}
		};
		executor.execute(runnable);
	}
	
	/**
	 *Description：下载远程图片
	 */
	private Drawable download(String urlString) throws Exception{
		Drawable drawable = null;
		InputStream inputStream = null;
		HttpURLConnection connection = null;
		try{
			URL url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			// The connection may take up to 30 s to open, and each read may wait up to 10 s.
			connection.setConnectTimeout(30*1000);
			connection.setReadTimeout(10*1000);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Accept", "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, image/png , */*");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Referer", url.toString());
			connection.setRequestProperty("Charset", "UTF-8");	
			connection.connect();
			inputStream = connection.getInputStream();
		}catch(Exception e){
			CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag, e.getMessage());
		}finally{
			// Decoding happens in finally once a stream exists. Connection errors are only logged,
			// so callers get null instead of an exception.
			if(inputStream!=null){
				drawable = Drawable.createFromStream(inputStream, "src");
				inputStream.close();
			}
			if(connection!=null){
				connection.disconnect();
			}
		}
		return drawable;
	}
	
	/**
	 *获取缓存 
	 */
	public Map<String, Drawable> getCache(){
		// Returns the live map, so changes made by the caller affect later lookups.
		return this.cache;
	}

}
