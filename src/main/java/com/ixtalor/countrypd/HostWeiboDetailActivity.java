/*
 * Shows one weibo post with its comments and reposts in a single ListView. onCreate reads the post
 * ID, builds a header that holds the post, the tabs and an empty-state label, then requests the
 * post from the app server. Only after that callback succeeds does it fetch comments and reposts
 * from the Sina API with the stored access token, fill the two shared lists and call showList. The
 * two adapters read those lists directly. showComments remembers the selected tab across
 * refreshes, and weiboLoaded gates the refresh done in onRestart.
 */
package com.ixtalor.countrypd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.countrypd.pojo.WeiComListBean;
import com.ixtalor.countrypd.pojo.WeiRepListBean;
import com.ixtalor.countrypd.pojo.WeiboDetailBean;
import com.ixtalor.countrypd.pojo.XMLHeaderBean;
import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.CommonDoBack;
import com.ixtalor.countrypd.utils.Constants;
import com.ixtalor.countrypd.utils.DoHttpRequest;
import com.ixtalor.countrypd.utils.JsonUtil;
import com.ixtalor.countrypd.utils.NetStateRecevier;
import com.ixtalor.countrypd.utils.ParseXMLTools;
import com.ixtalor.countrypd.utils.SynDoHttpRequest;
import com.ixtalor.countrypd.utils.ThreadPoolUtils;
import com.ixtalor.countrypd.weibo.BindSinaWeiboActivity;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboParameters;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 微博正文：博文来自后台（Weibo/detail），评论和转发来自新浪微博接口，两个列表可切换
 * 
 * @filename HostWeiboDetailActivity
 */
public class HostWeiboDetailActivity extends Activity implements View.OnClickListener {

	private String weiboID;// 上个页面传递过来的微博ID
	/**
	 * Set only once the post has been shown, so onRestart never fetches comments for a post that
	 * failed or never loaded.
	 */
	private boolean weiboLoaded;
	/**
	 * The selected tab. It starts on comments and is updated by showList, so a refresh reopens the
	 * same tab.
	 */
	private boolean showComments = true;

	ImageView mainToAudioPlayer;// 进入电台图标
	private ListView listView;
	private ImageView hostPhoto;
	private ImageView weiboPic;
	private ImageView zhuanfaLine;
	private ImageView pinglunLine;
	private TextView hostName;
	private TextView weiboContent;
	private TextView updateTime;
	private TextView zhuanfaTab;
	private TextView pinglunTab;
	private TextView noData;

	/**
	 * Backing data for the adapters. The lists are cleared and refilled in place, so the adapters
	 * always hold the same list references.
	 */
	private List<WeiComListBean> commentList = new ArrayList<WeiComListBean>();// 评论
	private List<WeiRepListBean> repostList = new ArrayList<WeiRepListBean>();// 转发
	private CommentAdapter commentAdapter;
	private RepostAdapter repostAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationHelper.getApplicationHelper().addActivity(this);
		setContentView(R.layout.host_weibo_detail);
		weiboID = getIntent().getStringExtra("weiboID");
		initLayout();
		getWeiboDetail();
	}

	/**
	 * 初始化布局
	 */
	private void initLayout() {
		mainToAudioPlayer = (ImageView) findViewById(R.id.main_home_button_player);
		mainToAudioPlayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// netCanUse is a static flag. When it is false, the error screen opens instead of
				// the player.
				if (!NetStateRecevier.netCanUse) {
					startActivity(new Intent(HostWeiboDetailActivity.this, ErrorActivity.class));
				} else {
					CommonDoBack.JumpToAudioPlayer(HostWeiboDetailActivity.this);
				}
			}
		});
		ImageButton back = (ImageButton) findViewById(R.id.host_weibo_detail_back);
		back.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.host_weibodetail_pinglun_lv);
		// Inflated with the ListView as parent but not attached, so its layout params suit the
		// list. addHeaderView attaches it below.
		View header = getLayoutInflater().inflate(R.layout.host_weibo_detail_lay1, listView, false);
		hostPhoto = (ImageView) header.findViewById(R.id.host_weibo_detail_lay1_host_photo);
		hostName = (TextView) header.findViewById(R.id.host_weibo_detail_lay1_host_name);
		weiboContent = (TextView) header.findViewById(R.id.host_weibo_detail_lay1_weibo_content);
		weiboPic = (ImageView) header.findViewById(R.id.host_weibo_detail_lay1_weibo_pic);
		updateTime = (TextView) header.findViewById(R.id.host_weibo_detail_lay2_weibo_updatetime);
		zhuanfaTab = (TextView) header.findViewById(R.id.host_weibo_detail_lay2_weibo_zhuanfa);
		pinglunTab = (TextView) header.findViewById(R.id.host_weibo_detail_lay2_weibo_pinglun);
		zhuanfaLine = (ImageView) header.findViewById(R.id.host_weibo_detail_lay2_weibo_zhuanfa_img);
		pinglunLine = (ImageView) header.findViewById(R.id.host_weibo_detail_lay2_weibo_pinglun_img);
		// The empty-state label lives inside the header, so it stays visible above an empty list.
		noData = (TextView) header.findViewById(R.id.host_weibodetail_NoData);
		header.findViewById(R.id.host_weibo_detail_lay1_host_pinglun).setOnClickListener(this);
		header.findViewById(R.id.host_weibo_detail_lay1_host_zhuanfa).setOnClickListener(this);
		zhuanfaTab.setOnClickListener(this);
		pinglunTab.setOnClickListener(this);
		// Added before any setAdapter call, which older platform versions require. Passing false
		// for isSelectable keeps the header from acting as a selectable row.
		listView.addHeaderView(header, null, false);

		commentAdapter = new CommentAdapter(this);
		repostAdapter = new RepostAdapter(this);
		// Comments are the initial tab. showList later swaps adapters without touching the header.
		listView.setAdapter(commentAdapter);
	}

	/**
	 * 获取微博正文
	 */
	private void getWeiboDetail() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Weibo"));
		postData.add(new BasicNameValuePair("method", "detail"));
		postData.add(new BasicNameValuePair("weiboID", weiboID));
		DoHttpRequest detailRequest = new DoHttpRequest(1, "http://api.example/ajax/DealRequest.do", postData,
				new WeiboDetailCallBackListener());
		ThreadPoolUtils.execute(detailRequest);
	}

	class WeiboDetailCallBackListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String result) {
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			List<WeiboDetailBean> list = (List<WeiboDetailBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean,
					WeiboDetailBean.class, result);
			// resultSet is a static status left by the parse call. "no_code" only adds a timeout
			// toast; the check below still decides whether this page closes.
			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(HostWeiboDetailActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			// An empty or missing list, or any code other than "100", opens the error page and
			// closes this one.
			if (list == null || list.size() == 0 || !"100".equals(xmlHeaderBean.getCode())) {
				startActivity(new Intent(HostWeiboDetailActivity.this, ErrorActivity.class));
				finish();
			} else if (list.get(0) == null) {
				Toast.makeText(HostWeiboDetailActivity.this, "该微博不存在或已删除", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				showWeibo(list.get(0));
				// The flag is set before the Sina fetch, so a later onRestart can still refresh
				// even if those calls fail.
				weiboLoaded = true;
				getCommentsAndReposts();
			}
		}
	}

	private void showWeibo(WeiboDetailBean weibo) {
		hostName.setText(weibo.getBelongName());
		weiboContent.setText(weibo.getWeiboText());
		updateTime.setText(weibo.getCreatedTime() + "  来自：" + weibo.getA());
		ApplicationHelper.imageLoader.displayImage(weibo.getProfileImageURL(), hostPhoto,
				Constants.DiOptionsTypeFour, Constants.animateFirstListener);
		// The thumbnail is hidden when the field is null or holds the literal text "null".
		if (weibo.getThumbnailPic() != null && !weibo.getThumbnailPic().equals("null")) {
			weiboPic.setVisibility(View.VISIBLE);
			ApplicationHelper.imageLoader.displayImage(weibo.getThumbnailPic(), weiboPic,
					Constants.DiOptionsTypeFour, Constants.animateFirstListener);
		} else {
			weiboPic.setVisibility(View.GONE);
		}
	}

	/**
	 * 从新浪微博获取评论和转发及其条数，需要已绑定的access_token
	 */
	private void getCommentsAndReposts() {
		// With no token, no Sina request is made, both counts stay "0", and showList shows the
		// bind prompt.
		String token = ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken();
		String commentCount = "0";
		String repostCount = "0";
		// The lists are cleared before refetching, so repeated refreshes from onRestart do not
		// append duplicates.
		commentList.clear();
		repostList.clear();
		if (token != null) {
			try {
				List<WeiComListBean> comments = JsonUtil.getListWeibo(SynDoHttpRequest
						.doGet("https://api.weibo.com/2/comments/show.json?id=" + weiboID + "&access_token=" + token));
				if (comments != null) {
					commentList.addAll(comments);
					// column_Number is a static JsonUtil field. It is read right after
					// getListWeibo, and only when that call returned a list.
					commentCount = JsonUtil.column_Number;
				}
				List<WeiRepListBean> reposts = JsonUtil.getListRep(SynDoHttpRequest.doGet(
						"https://api.weibo.com/2/statuses/repost_timeline.json?id=" + weiboID + "&access_token=" + token));
				if (reposts != null) {
					repostList.addAll(reposts);
					// reporst_Number is likewise read right after getListRep, and only when a list
					// came back.
					repostCount = JsonUtil.reporst_Number;
				}
			} catch (Exception e) {
				// An exception keeps whatever was already added. For example, comments may be
				// listed while reposts stay empty and their count stays "0".
				Toast.makeText(HostWeiboDetailActivity.this, "新浪服务错误", Toast.LENGTH_SHORT).show();
			}
		}
		pinglunTab.setText("评论 " + commentCount);
		zhuanfaTab.setText("转发 " + repostCount);
		// Re-applies the remembered tab so the adapter, underlines and empty label match the new
		// data.
		showList(showComments);
	}

	/**
	 * 切换评论列表和转发列表
	 */
	private void showList(boolean comments) {
		showComments = comments;
		listView.setAdapter(comments ? commentAdapter : repostAdapter);
		pinglunLine.setVisibility(comments ? View.VISIBLE : View.INVISIBLE);
		zhuanfaLine.setVisibility(comments ? View.INVISIBLE : View.VISIBLE);
		pinglunTab.setTextColor(getResources().getColor(comments ? R.color.darkpurple : R.color.main_text_color));
		zhuanfaTab.setTextColor(getResources().getColor(comments ? R.color.main_text_color : R.color.darkpurple));
		// The bind prompt takes priority over the empty-list text whenever no token is stored.
		if (ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken() == null) {
			noData.setText("绑定新浪微博后可查看评论和转发");
			noData.setVisibility(View.VISIBLE);
		} else if (comments ? commentList.isEmpty() : repostList.isEmpty()) {
			noData.setText(comments ? "暂无评论" : "暂无转发");
			noData.setVisibility(View.VISIBLE);
		} else {
			noData.setVisibility(View.GONE);
		}
	}

	/**
	 * 评论、转发：未登录先登录，未绑定新浪微博先绑定
	 */
	private void commentOrRepost(String selected) {
		Intent intent = new Intent();
		// Three-way choice: a user who is not logged in goes to login. A logged-in user without a
		// token goes to Sina binding. Otherwise the comment/repost screen opens with the post ID.
		if (!CommonDoBack.checkNowIsLogin()) {
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		} else if (ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken() == null) {
			WeiboParameters parameters = new WeiboParameters();
			// These parameters are URL-encoded by Utility.encodeUrl and appended to the authorize
			// URL, which is passed to BindSinaWeiboActivity as the "url" extra.
			parameters.add("client_id", "YOUR_WEIBO_APP_KEY");
			parameters.add("redirect_uri", "http://s.radio.example/app/liveAudio.jsp");
			parameters.add("display", "mobile");
			parameters.add("forcelogin", "true");
			intent.setClass(this, BindSinaWeiboActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtra("customerId", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());
			intent.putExtra("programName", "示例电台");
			intent.putExtra("fxType", "liveVideo");
			intent.putExtra("url", Weibo.URL_OAUTH2_ACCESS_AUTHORIZE + "?" + Utility.encodeUrl(parameters));
			// Request code 1. Coming back from this screen goes through onRestart, which refetches
			// with whatever token is now stored.
			startActivityForResult(intent, 1);
		} else {
			intent.setClass(this, CommendRepostsActivity.class);
			intent.putExtra("ID", weiboID);
			// selected carries the label of the tapped button, either "评论" or "转发".
			intent.putExtra("selected", selected);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.host_weibo_detail_back:
			finish();
			break;
		case R.id.host_weibo_detail_lay1_host_pinglun:
			commentOrRepost("评论");
			break;
		case R.id.host_weibo_detail_lay1_host_zhuanfa:
			commentOrRepost("转发");
			break;
		case R.id.host_weibo_detail_lay2_weibo_pinglun:
			showList(true);
			break;
		case R.id.host_weibo_detail_lay2_weibo_zhuanfa:
			showList(false);
			break;
		default:
			break;
		}
	}

	/**
	 * 从评论、转发或绑定页面返回时刷新评论和转发
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Skipped until the first load has succeeded. Before that, the detail callback is what
		// triggers the first fetch.
		if (weiboLoaded) {
			getCommentsAndReposts();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommonDoBack.doAudioPlayerListen(mainToAudioPlayer);
	}

	@Override
	protected void onStart() {
		super.onStart();
		CommonDoBack.doAudioPlayerListen(mainToAudioPlayer);
	}

	/**
	 * 评论列表适配器
	 */
	class CommentAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		private CommentAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Counts are read live from the shared list, so clearing it in getCommentsAndReposts
			// empties the rows until it is refilled.
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			// Rows are recycled. A row is inflated, and its views cached in an ItemViewHolder tag,
			// only when convertView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.host_weibo_detail_plitem, parent, false);
				holder = new ItemViewHolder();
				holder.photo = (ImageView) convertView.findViewById(R.id.host_weibo_detail_plitem_img);
				holder.name = (TextView) convertView.findViewById(R.id.host_weibo_detail_plitem_name);
				holder.content = (TextView) convertView.findViewById(R.id.host_weibo_detail_plitem_content);
				holder.creatTime = (TextView) convertView.findViewById(R.id.host_weibo_detail_plitem_creattime);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			// ListView wraps this adapter to add the header, so position is already relative to
			// commentList and no header offset is subtracted.
			WeiComListBean obj = commentList.get(position);
			// The name and photo come from the nested user object of each comment.
			holder.name.setText(obj.getUser().getName());
			holder.content.setText(obj.getText());
			holder.creatTime.setText(obj.getCreated_at());
			ApplicationHelper.imageLoader.displayImage(obj.getUser().getProfile_image_url(), holder.photo,
					Constants.DiOptionsTypeFour, Constants.animateFirstListener);
			return convertView;
		}
	}

	/**
	 * 转发列表适配器
	 */
	class RepostAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		private RepostAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return repostList.size();
		}

		@Override
		public Object getItem(int position) {
			return repostList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.host_weibo_detail_zfitem, parent, false);
				holder = new ItemViewHolder();
				holder.photo = (ImageView) convertView.findViewById(R.id.host_weibo_detail_zfitem_img);
				holder.name = (TextView) convertView.findViewById(R.id.host_weibo_detail_zfitem_name);
				holder.content = (TextView) convertView.findViewById(R.id.host_weibo_detail_zfitem_content);
				holder.creatTime = (TextView) convertView.findViewById(R.id.host_weibo_detail_zfitem_creattime);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			WeiRepListBean obj = repostList.get(position);
			// Repost rows take the name and photo from flat fields rather than a nested user.
			holder.name.setText(obj.getScreen_name());
			holder.content.setText(obj.getContent());
			holder.creatTime.setText(obj.getCreated_at());
			ApplicationHelper.imageLoader.displayImage(obj.getProfile_image_url(), holder.photo,
					Constants.DiOptionsTypeFour, Constants.animateFirstListener);
			return convertView;
		}
	}

	/**
	 * 评论、转发条目视图容器
	 */
	class ItemViewHolder {
		/**
		 * Shared by both adapters. The fields are looked up once per inflated row and reused when
		 * the row is recycled.
		 */
		ImageView photo;
		TextView name;
		TextView content;
		TextView creatTime;
	}
}
