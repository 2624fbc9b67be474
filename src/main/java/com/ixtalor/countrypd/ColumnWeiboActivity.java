/*
 * Shows the posts of one Weibo account in a pull-down list, asking the server for one page at a
 * time. Init builds the views, shows a progress dialog and sends the first request, and onMore
 * sends each later one. Both share PAGE, CHOICE_DATA and FIRST with WeiboListener, which reads
 * them when the XML reply arrives. The first usable reply also fills the header with the photo,
 * column name and follower count, and every usable reply is appended to list, which backs both
 * ColumnWeiboAdapter and the item click handler.
 */
package com.ixtalor.countrypd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.countrypd.pojo.HostWeiboAccountBean;
import com.ixtalor.countrypd.pojo.XMLHeaderBean;
import com.ixtalor.countrypd.pull.PullDownView;
import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.DoHttpRequest;
import com.ixtalor.countrypd.utils.ParseXMLTools;
import com.ixtalor.countrypd.utils.RemoteImageHelper;
import com.ixtalor.countrypd.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * ColumnWeiboActivity.java
 * 类栏目
 */
public class ColumnWeiboActivity extends Activity implements PullDownView.OnPullDownListener,
AdapterView.OnItemClickListener,View.OnClickListener{

	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_MORE = 1;
	
	private RemoteImageHelper   ImageHelper= new RemoteImageHelper(); 
	private PullDownView mPullDownView;
	private ListView mListView;
	
	/**
	 * PAGE and CHOICE_DATA are static, so they outlive this instance and are shared by every
	 * ColumnWeiboActivity; Init resets them each time the screen is created.
	 */
	private static int PAGE ;
	private static int CHOICE_DATA;
	private ImageButton Weibo_back;
	private String Column_ID;
	private ImageView WeiboPhoto;
	private TextView  weibo_fensi;
	private TextView  lanmu_name;
	private int       fensi;
	private String    titleName;
	/**
	 * Rows shown on screen; the adapter reads it for counts and views, and onItemClick indexes it
	 * by list position.
	 */
	private List<HostWeiboAccountBean> list;
	private List<HostWeiboAccountBean> listadd;
	/**
	 * Stays true until the first reply that survives the checks in WeiboListener, so the header is
	 * filled once from that reply's first row.
	 */
	private boolean FIRST;
	private ColumnWeiboAdapter adapter;
	private ProgressDialog     progressDialog;//请求数据时使用
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationHelper.getApplicationHelper().addActivity(this);
		setContentView(R.layout.column_weibo);
		
		
		// Account id taken from the launching intent; it is sent as the weiboAccount parameter on
		// every page request.
		Column_ID = this.getIntent().getStringExtra("WeiboAccount");
		
		Init();
	}
	
	private void Init(){
		
		 PAGE        =  1;
		 FIRST       =  true;
		 CHOICE_DATA =  0;
		 list        =  new ArrayList<HostWeiboAccountBean>();
		
		Weibo_back  =  (ImageButton) findViewById(R.id.Column_Weibo_back);
		WeiboPhoto  =  (ImageView) findViewById(R.id.Column_Weibo_photo);
		weibo_fensi =  (TextView) findViewById(R.id.Column_Weibo_fensi);
		lanmu_name  =  (TextView) findViewById(R.id.Column_Weibo_column);
		
		mPullDownView = (PullDownView) findViewById(R.id.Column_Weibo_lv);
		mPullDownView.setOnPullDownListener(this);

		mListView =mPullDownView.getListView();
		mListView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.divider)));
		mListView.setDividerHeight(1);

		list = new ArrayList<HostWeiboAccountBean>();
		
		adapter = new ColumnWeiboAdapter(this);
		mListView.setAdapter(adapter);

		
		// Fetch-more stays on until a reply's last row carries the end flag; pull-to-refresh is
		// off, and onRefresh does nothing.
		mPullDownView.enableAutoFetchMore(true, 1);

		mPullDownView.enableAutoRefresh(false);

		
		mPullDownView.enableFetchMore(true);


		mListView.setOnItemClickListener(this);
		Weibo_back.setOnClickListener(this);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载请稍候");
		// The dialog is cancelled only when a reply passes every check, so a failed first load
		// leaves it up until the user cancels it.
		progressDialog.show();
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		
		getColumnWeibo();
	}
	
	private void getColumnWeibo(){
		List<BasicNameValuePair> postData=new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls","PresenterWeibo"));
		postData.add(new BasicNameValuePair("method","list"));
		postData.add(new BasicNameValuePair("weiboAccount",Column_ID));		
		postData.add(new BasicNameValuePair("page",PAGE+""));
		// The page number goes up as soon as the request is built; a load-more that brings nothing
		// gives it back, so the next call asks for that page again.
		PAGE++;
		DoHttpRequest do_getWeibo=new DoHttpRequest(1, "http://api.example/ajax/DealRequest.do", postData,new WeiboListener());
		ThreadPoolUtils.execute(do_getWeibo);
	}
	
	//返回按钮
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Column_Weibo_back:
			finish();
			break;

		default:
			break;
		}
		
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
		Intent intent = new Intent();
		// The clicked position maps straight onto list, which the adapter also uses, so rows and
		// clicks stay aligned.
		String weiboID= list.get(position).getWeiboID();
		intent.putExtra("weiboID", weiboID);
		intent.setClass(this, HostWeiboDetailActivity.class);
		startActivity(intent);
		
	}
	
	@Override
	public void onRefresh() {
	}

	@Override
	public void onMore() {

		// From here on, every reply is handled as a load-more, which also signals notifyDidMore;
		// nothing sets it back to 0 except Init.
		CHOICE_DATA = 1;
		getColumnWeibo();
	}

	private class WeiboListener implements DoHttpRequest.CallbackListener{

		@Override
		public void callBack(String result) {
			listadd = new ArrayList<HostWeiboAccountBean>();
			XMLHeaderBean xmlHeaderBean  = new XMLHeaderBean();
			listadd  = (List<HostWeiboAccountBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean, HostWeiboAccountBean.class,result);

			// A header result of "no_code" only adds a timeout toast; the checks below still
			// decide whether the rows are used.
			if(ParseXMLTools.resultSet.equals("no_code")){Toast.makeText(ColumnWeiboActivity.this, "服务器连接超时，请稍后再试",Toast.LENGTH_SHORT ).show();};
			// A null or empty parse opens ErrorActivity and, like a parse with no header code, is
			// dropped, so the "无数据更新" toast below also shows.
			if(listadd!=null&&listadd.size()>0)
			{
				
				// Rows are thrown away when the header carries no code, even if the parse returned
				// some.
				String resultCode = xmlHeaderBean.getCode();
				if(resultCode == null)
				{	
					
					try{
						Toast.makeText(ColumnWeiboActivity.this,"服务器连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
						listadd = null;
					}
					catch(Exception e)
					{
						listadd = null;
					}
				}
				
			}
			else
			{
				startActivity(new Intent(ColumnWeiboActivity.this,ErrorActivity.class));
				listadd = null;
			}
			
			
			if(listadd!=null)
			{
				if(FIRST)
				{
					fensi = 0;
					// The header photo, column name and follower count all come from the first row
					// of the first accepted page.
					if(listadd.get(0).getProfileImageURL()!=null)
					{
						ImageHelper.loadImage(WeiboPhoto, listadd.get(0).getProfileImageURL(),true);
					}
					titleName = listadd.get(0).getBelongName();
					lanmu_name.setText(titleName);
					if(!listadd.get(0).getFollowersCount().equals(""))
					{
						// An empty follower count leaves fensi at 0; any other value must parse as
						// an int.
						fensi = Integer.parseInt(listadd.get(0).getFollowersCount());
					}
					
					String fensiCount;
					// Counts above 10000 are shown in units of ten thousand with one decimal, cut
					// off and not rounded: 123456 becomes 123, then s=12 and t=3, giving "12.3万".
					if(fensi>10000)
					{
						fensi = fensi/1000;
						int t = fensi%10;
						int s = fensi/10;
						fensiCount = s + "." + t + "万";
					}
					else
					{
						fensiCount = String.valueOf(fensi);
					}
					// Only reached with fensi 0 when the count was 0 or empty, because a count
					// above 10000 divided by 1000 is at least 10.
					if(fensi==0){
					
					weibo_fensi.setVisibility(View.INVISIBLE);
					}
					else{
					weibo_fensi.setText("粉丝数目："+fensiCount);
					}
					
					FIRST = false;
				}

				//判断是否还有数据
				if(listadd.get(listadd.size()-1).getEnd().equals("true"))
				{
					// The last row of the final page is dropped before display, and both kinds of
					// fetch-more are turned off.
					listadd.remove(listadd.size()-1);
					mPullDownView.enableAutoFetchMore(false, 1);
					mPullDownView.enableFetchMore(false);
				}
				progressDialog.cancel();
				
				// Both modes append the new rows; load-more also tells PullDownView that the fetch
				// ended.
				if(CHOICE_DATA==0){
					list.addAll(listadd);
					adapter.notifyDataSetChanged();
				}
				else if(CHOICE_DATA==1)
				{
					list.addAll(listadd);
					adapter.notifyDataSetChanged();
					mPullDownView.notifyDidMore();
				}

			}
			else{
				Toast.makeText(ColumnWeiboActivity.this,"无数据更新", Toast.LENGTH_SHORT).show();
				// A load-more that brought nothing ends, and the next one asks for the same page.
				if(CHOICE_DATA==1){
					PAGE--;
					mPullDownView.notifyDidMore();
				}
			}
		}
		
	}
	
	/**
	 * Builds rows from the outer list and titleName, so it shows whatever the listener has
	 * appended so far.
	 */
	class ColumnWeiboAdapter extends  BaseAdapter {

		private LayoutInflater mInflater;

		public ColumnWeiboAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			HostWeiboAccountBean obj = list.get(position);
			if (convertView != null&&convertView.getId()==R.layout.recommend_item) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.star_presenter_detail_item, parent,false);
				holder = new ViewHolder();
				holder.presenter_name = (TextView) convertView.findViewById(R.id.weibo_presenter_name);
				holder.creatTime      = (TextView) convertView.findViewById(R.id.weibo_createdTime);
				holder.content        = (TextView) convertView.findViewById(R.id.weibo_content);
				holder.pic            = (ImageView) convertView.findViewById(R.id.weibo_pic);
				holder.comefrom       = (TextView) convertView.findViewById(R.id.weibo_comefrom);
				convertView.setTag(holder);
			}

			// Every row shows the column name taken from the header, not a per-post name.
			holder.presenter_name.setText(titleName);
			holder.creatTime.setText(obj.getCreatedTime());
			holder.content.setText(obj.getWeiboText());
			holder.comefrom.setText("来自："+obj.getA());

			// A thumbnail value of the text "null" means the post has no picture. Otherwise a
			// placeholder is set before the remote image loads over it.
			if (!obj.getThumbnailPic().equals("null")) {
				holder.pic.setImageResource(R.drawable.avatar_weiboliebiao72);
				ImageHelper.loadImage(holder.pic, obj.getThumbnailPic(),true);
			} else{
				holder.pic.setVisibility(View.GONE);
			}
			
			
			return convertView;
		}

	}

	/**
	 * Caches a row's child views in the row view's tag so they are not looked up again.
	 */
	class ViewHolder {
		TextView presenter_name;
		TextView creatTime;
		TextView content;
		ImageView pic;
		TextView  comefrom;
	}

}
