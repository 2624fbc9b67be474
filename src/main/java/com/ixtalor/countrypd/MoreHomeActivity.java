/*
 * Builds the "more" screen: menu rows that open other activities, a cache-size label with a clear
 * action, and a list of recommended apps. onCreate sets the cache file path first, because
 * initLayout reads that file to draw the last saved list before getList asks the server for a
 * fresh one on a pooled thread. The server reply is drawn by createAppList and then written back
 * to the same file, so the next launch starts from it. Tapping an app entry either queues an APK
 * download with the system DownloadManager or opens its link in a browser. The audio-player button
 * and the login marker are refreshed in onStart and onResume.
 */
package com.ixtalor.countrypd;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.countrypd.adapter.ProgramListViewAdapter;
import com.ixtalor.countrypd.pojo.PersonalAppListBean;
import com.ixtalor.countrypd.pojo.XMLHeaderBean;
import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.BigListView;
import com.ixtalor.countrypd.utils.CommonDoBack;
import com.ixtalor.countrypd.utils.DoHttpRequest;
import com.ixtalor.countrypd.utils.Dom4jResolveXML;
import com.ixtalor.countrypd.utils.DownLoadingUrl;
import com.ixtalor.countrypd.utils.GetCache;
import com.ixtalor.countrypd.utils.NetStateRecevier;
import com.ixtalor.countrypd.utils.ParseXMLTools;
import com.ixtalor.countrypd.utils.ThreadPoolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * “更多”页面：个人设置入口、缓存清理及应用推荐列表
 */
@SuppressLint("NewApi")
@TargetApi(9)
public class MoreHomeActivity extends Activity implements View.OnClickListener {

	/**
	 * Replaced on every createAppList call; the item click listener reads this field by position,
	 * so it must hold the list last given to the adapter.
	 */
	private List<PersonalAppListBean> palList;
	private ImageView personalSettingBack, isLoginImage,
			morePageRecommendImage, mainToAudioPlayer;
	private RelativeLayout moreWdwsRelativeLayout, moreXtggRelativeLayout,
			moreBzzxRelativeLayout, moreYhfkRelativeLayout,
			moreGywoRelativeLayout, moreQchcRelativeLayout;
	private TextView notLoginText, cachesize;

	/**
	 *  系统下载进程
	 */
	private DownloadManager downloadManager;

	/**
	 * 下载进程id
	 */
	private long id;

	private ListView list;

	private String Tag = "MoreHomeActivity";
	/**
	 * Path of the file holding the last server reply for the app list; set before initLayout,
	 * which reads it, while the network callback writes it.
	 */
	private String fileURL = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationHelper.getApplicationHelper().addActivity(this);
		setContentView(R.layout.more_page);
		// getExternalCacheDir returns null when shared storage is unavailable, so the internal
		// cache dir is the fallback; count and deleteCache make the same choice, so the saved list
		// file is counted and cleared with the rest.
		if(getExternalCacheDir() != null){
			fileURL = getExternalCacheDir().toString() + "/" + "sdxcgbapplicationabbr";	
		}else{
			fileURL = getCacheDir().toString() + "/" + "sdxcgbapplicationabbr";
		}
		initLayout();
		// Must run after initLayout, which assigns cachesize.
		count();
		moreWdwsRelativeLayout.setFocusable(true);
		moreWdwsRelativeLayout.setFocusableInTouchMode(true);
		moreWdwsRelativeLayout.requestFocus();
	}
  
	/**
	 * Sums the lengths of the top-level entries of the chosen cache dir; listFiles does not
	 * recurse, so files inside subdirectories are not added. For example, two files of 1024 and
	 * 2048 bytes give 3072, which GetCache.formatFileSize turns into the label text.
	 */
	private void count() {
		  File f[]; 
          if(getExternalCacheDir() != null){
  			f = new File(getExternalCacheDir().toString()).listFiles();
          }else{
        	  f = new File(getCacheDir().toString()).listFiles();
          }
	      long allcount = 0;
		  for(int i=0;i<f.length;i++){
			  allcount+=f[i].length();
		  }
		  cachesize.setText(GetCache.formatFileSize(allcount));
	}

	/**
	 * One listener serves every menu row and the back button, chosen by view id.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.more_title_back:
			personalSettingBack();
			break;
		case R.id.more_wdws_layout_id:
			// The settings row opens MywsActivity only when logged in; otherwise it opens
			// LoginActivity.
			if(CommonDoBack.checkNowIsLogin()){
				intent.setClass(this, MywsActivity.class);
			}else{
				intent.setClass(this, LoginActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.more_xtgg_layout_id:
			intent.setClass(this, AnnouncementListActivity.class);
			intent.putExtra("fromPage", "MoreAnnouncement");
			startActivity(intent);
			break;
		case R.id.more_bzzx_layout_id:
			intent.setClass(this, HelpActivity.class);
			startActivity(intent);
			break;
		case R.id.more_yhfk_layout_id:
			intent.setClass(this, FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.more_gywm_layout_id:
			intent.setClass(this, AboutUsDetail.class);
			startActivity(intent);
			break;
		case R.id.more_qchc_layout_id:
			deleteCache();
			// Recounts after deleting, so the label shows whatever is left.
			count();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Runs each time the screen returns to the front, since the login state can change while
		// another activity is shown.
		CommonDoBack.doAudioPlayerListen(mainToAudioPlayer);
		changeLoginImage();
		super.onResume();
	}
	
	/**
	 *  对页面会用到的资源初始化
	 */
	private void initLayout() {
		mainToAudioPlayer=(ImageView)findViewById(R.id.main_home_button_player);
		mainToAudioPlayer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With the shared network flag false, ErrorActivity opens instead of the player.
				if(!NetStateRecevier.netCanUse){
					Intent intent=new Intent();
					intent.setClass(MoreHomeActivity.this, ErrorActivity.class);
					startActivity(intent);
				}else{
					CommonDoBack.JumpToAudioPlayer(MoreHomeActivity.this);
				}
			}
		});
		list = (ListView) findViewById(R.id.programslist);
		moreWdwsRelativeLayout = (RelativeLayout) findViewById(R.id.more_wdws_layout_id);
		moreXtggRelativeLayout = (RelativeLayout) findViewById(R.id.more_xtgg_layout_id);
		moreBzzxRelativeLayout = (RelativeLayout) findViewById(R.id.more_bzzx_layout_id);
		moreYhfkRelativeLayout = (RelativeLayout) findViewById(R.id.more_yhfk_layout_id);
		moreGywoRelativeLayout = (RelativeLayout) findViewById(R.id.more_gywm_layout_id);
		moreQchcRelativeLayout = (RelativeLayout) findViewById(R.id.more_qchc_layout_id);
		personalSettingBack = (ImageView) findViewById(R.id.more_title_back);
		notLoginText = (TextView) findViewById(R.id.notLogin);
		cachesize = (TextView) findViewById(R.id.cachesize);
		isLoginImage = (ImageView) findViewById(R.id.isLogin);
		morePageRecommendImage=(ImageView)findViewById(R.id.more_page_recommend_image);
		moreWdwsRelativeLayout.setOnClickListener(this);
		moreXtggRelativeLayout.setOnClickListener(this);
		moreBzzxRelativeLayout.setOnClickListener(this);
		moreYhfkRelativeLayout.setOnClickListener(this);
		moreGywoRelativeLayout.setOnClickListener(this);
		moreQchcRelativeLayout.setOnClickListener(this);
		personalSettingBack.setOnClickListener(this);
		changeLoginImage();
		//获取到本地存在数据
		Dom4jResolveXML d4jXML = new Dom4jResolveXML();
		// Only a non-empty saved reply is drawn, parsed as local data, so the list appears before
		// the network reply; getList runs either way.
		if(d4jXML.readFileByChars(fileURL).length()>0){
			createAppList(d4jXML.readFileByChars(fileURL), true);
		}
		
		getList();
	}


	private void personalSettingBack() {
		finish();
	}

	private void deleteCache() {
		try {
			// Clears the default-app choices recorded for this package before the cache files are
			// removed.
			getPackageManager().clearPackagePreferredActivities("com.ixtalor.countrypd");
			File[] files ;
			if(getExternalCacheDir() != null){
				files = new File(getExternalCacheDir().toString())
						.listFiles();
			}else{
				files = new File(getCacheDir().toString())
						.listFiles();
			}
			// Only top-level entries are deleted, including the saved list file, so the next
			// launch shows no list until the server replies; File.delete leaves a non-empty
			// directory in place.
			for (File file : files) {
				file.delete();
			}
		} catch (Exception e) {
			CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag, "清除缓存异常"+e.getMessage());
		}
		Toast.makeText(this, "缓存数据清除成功", Toast.LENGTH_LONG).show();
	}


	/**
	 *  开启APK下载
	 * @param loadUrl 要下载的APK的集成地址
	 */
	@SuppressLint("NewApi")
	private void startLoadAPK(String loadUrl) {
		// Every download uses key 0 in DownLoadingUrl.downloadingmap, so while that key is
		// present, taps on downloadable entries do nothing.
		int caseid=0;
		if(!DownLoadingUrl.downloadingmap.containsKey(caseid))//说明文件还未下载
		{
			if (loadUrl == null || loadUrl.length() == 0)
			{
				Toast.makeText(this, "该应用暂时无法下载!",
						Toast.LENGTH_LONG).show();
			} else {
				// A null path means external storage is not mounted.
				if (getSDPath() == null) {
					Toast.makeText(this, "未找到SD卡，无法下载该文件！",
							Toast.LENGTH_LONG).show();
				} else {
					downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
					Uri con_url = Uri.parse(loadUrl);
					DownloadManager.Request request = new DownloadManager.Request(
							con_url);
					// The file name is the text between the last slash and the first ".apk"; a URL
					// ending in /files/news.apk gives news, saved as news.apk in the public
					// Downloads folder.
					String pathfile = loadUrl.substring(loadUrl.lastIndexOf("/") + 1, loadUrl.indexOf(".apk"));
					request.setDestinationInExternalPublicDir(
							Environment.DIRECTORY_DOWNLOADS, pathfile+".apk");
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
							| DownloadManager.Request.NETWORK_MOBILE);
					request.setShowRunningNotification(true);
					
					request.setVisibleInDownloadsUi(true);
					// The id returned by enqueue is stored under key 0, which blocks later
					// downloads from this screen.
					id=downloadManager.enqueue(request);
					DownLoadingUrl.downloadingmap.put(caseid, id);
					Toast.makeText(this, "正在下载中，请稍后！", Toast.LENGTH_LONG).show();
				}
			}
		}

	}
	/**
	 * @return 这个方法返回的是sd卡的路径
	 */
	public String getSDPath() {
		// 判断是否存在SD卡
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		// Only MEDIA_MOUNTED counts; a read-only mount is treated like a missing card.
		if (sdCardExist) {
			File sdDir = Environment.getExternalStorageDirectory();
			return sdDir.toString();
		}
		return null;
	}

	/**
	 *  获取应用软件列表
	 */
	private void getList() {

		// The request sends the cls and itemCode pairs; DoHttpRequest runs on the shared thread
		// pool and hands the reply to CallBackListener.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("cls", "WapMenu_list"));
		params.add(new BasicNameValuePair("itemCode", "appRecommend"));
		DoHttpRequest Request = new DoHttpRequest(1, "https://api.example/ajax/DealRequest.do",
				params, new CallBackListener());
		ThreadPoolUtils.execute(Request);
	}

	/**
	 * Draws the reply, then stores the same raw text at fileURL, so the next initLayout reads
	 * exactly this response.
	 */
	class CallBackListener implements DoHttpRequest.CallbackListener {

		public void callBack(String result) {
			createAppList(result, false);
			//缓存列表内容
			Dom4jResolveXML d4jXML=new Dom4jResolveXML();
			d4jXML.createXML(fileURL,result);
		}

	}

	/**
	 *  绘制定制列表
	 * @param result 待解析的XML内容
	 * @param islocal 是否为第一次加载使用本地缓存 false为使用网络加载
	 */
	private void createAppList(String result,boolean islocal) {
		
		// The parser result may be null, in which case no view is changed.
		palList = new ArrayList<PersonalAppListBean>();
		XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
		
		// Local text is parsed without a header; the network path fills xmlHeaderBean and sets
		// ParseXMLTools.resultSet, where "no_code" triggers the timeout toast.
		if(islocal){
			//本地解析
			palList = (List<PersonalAppListBean>) ParseXMLTools.TNTOBJResolveXML(
					PersonalAppListBean.class, result);
		}else{
			palList = (List<PersonalAppListBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean,
					PersonalAppListBean.class, result);
			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
		if (palList != null) {
			String resultCode;
			if(islocal){
				// Saved data is taken as success code 100 without reading a header.
				resultCode = "100";
			}else{
				resultCode = xmlHeaderBean.getCode();
			}
			if (resultCode != null) {
				// 100 is the success code; any other code hides the recommend image but leaves the
				// list as it was, and parseInt throws on a non-numeric code.
				if (Integer.parseInt(resultCode) == 100) {
					if (palList.size() == 0) {
						 // INVISIBLE keeps the list's space in the layout, while the image is
						 // removed with GONE.
						 list.setVisibility(View.INVISIBLE);
						morePageRecommendImage.setVisibility(View.GONE);
					} else {
						 morePageRecommendImage.setVisibility(View.VISIBLE);
						list.setAdapter(new ProgramListViewAdapter(this, palList));
						BigListView.setListViewHeightBasedOnChildren(list);
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								String url = palList.get(position).getAndroidUrl();
								if (url == null || url.length() == 0 || url.endsWith(".apk")) {
									startLoadAPK(palList.get(position).getAndroidUrl());
								}else if(url.contains("http://") || url.contains("https://")){
									Uri content_url = Uri.parse(url);
									Intent intent = new Intent(Intent.ACTION_VIEW,content_url);
									startActivity(intent);
								}else{
									Uri content_url = Uri.parse("http://"+url);
									Intent intent = new Intent(Intent.ACTION_VIEW,content_url);
									startActivity(intent);
								}
							}
							
						});
					}
				} else {
					morePageRecommendImage.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Shows either the not-logged-in text or the logged-in image, never both.
	 */
	private void changeLoginImage(){
		if(CommonDoBack.checkNowIsLogin()){
			notLoginText.setVisibility(View.GONE);
			isLoginImage.setVisibility(View.VISIBLE);
		}else{
			notLoginText.setVisibility(View.VISIBLE);
			isLoginImage.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Also called from onResume, so the player button is refreshed on every return to this
		// screen.
		CommonDoBack.doAudioPlayerListen(mainToAudioPlayer);
	}

}
