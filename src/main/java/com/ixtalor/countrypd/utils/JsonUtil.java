/*
 * Parses JSON replies of a microblog service into the app's beans: the follow flag, lists of
 * comments and reposts, an error pair and an access token. The two list parsers also store the
 * reply's total_number in static fields, so those hold the count of whichever list was parsed
 * last. Most parsers catch their own errors, print them and return what they had built so far.
 */
package com.ixtalor.countrypd.utils;

import com.ixtalor.countrypd.pojo.ErrorCodeBean;
import com.ixtalor.countrypd.pojo.WeiComListBean;
import com.ixtalor.countrypd.pojo.WeiRepListBean;
import com.ixtalor.countrypd.pojo.WeiboToakenBean;
import com.ixtalor.countrypd.pojo.WeiboUserbean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	/**
	 * Set by getListWeibo and getListRep respectively; kept from an earlier call when a reply
	 * lacks the list key.
	 */
	public static String column_Number;
	public static String reporst_Number;
          //判断自己有没有关注该用户
	public static boolean  getFollowedBy(String JsonString)throws JSONException {
		//{"target":{"followed_by":false,"following":true}}
		boolean followedby=false;
		JSONObject json = new JSONObject(JsonString);
		// A missing or null "target" gives false; a malformed reply or a non-boolean followed_by
		// throws to the caller.
		if(json.isNull("target")){
		
		}else{
			json = json.getJSONObject("target");
			followedby= json.getBoolean("followed_by");
		}
		
	 return followedby;
	}
	//根据微博ID获取评论
               public static List<WeiComListBean> getListWeibo(String JsonString)  throws Exception {
		//{"comments":[],"total_number":9,"previous_cursor":0,"next_cursor":0}
		List<WeiComListBean> mLists =new ArrayList<WeiComListBean>();
			try{
				JSONObject json = new JSONObject(JsonString);
				// Null when "comments" is absent or null; an empty array gives an empty list.
				if(json.isNull("comments")){
					mLists=null;
				}else{
					JSONArray comments = json.getJSONArray("comments");//评论
					column_Number = json.getString("total_number");//评论的条数
					if(comments==null){
						mLists=null;
					}else{
						// Each entry needs text, created_at and user.name and
						// user.profile_image_url; a missing key ends the loop through the catch,
						// and the entries already added are returned.
						for(int i=0;i<comments.length();i++ ){
							JSONObject Jobject = comments.getJSONObject(i);
							String text = Jobject.getString("text");     //评论内容	
							String  created_at = Jobject.getString("created_at"); //评论时间
							JSONObject Jobject_one = Jobject.getJSONObject("user"); 
							String name = Jobject_one.getString("name");       //评论用户名
							String url = Jobject_one.getString("profile_image_url"); //评论用户 头像
							WeiComListBean WList=new WeiComListBean();
							WList.setText(text);
							WList.setCreated_at(created_at);
							WeiboUserbean weiboUser = new WeiboUserbean();
							weiboUser.setName(name);
							weiboUser.setProfile_image_url(url);		
							WList.setUser(weiboUser);
							mLists.add(WList);
						}
					}
				}
	
			}catch(Exception e){
				e.printStackTrace();
			}
			return mLists;
		}
               //根据微博ID获取转发微博   "reposts":[]
		public static List<WeiRepListBean> getListRep(String JsonString) throws Exception {
				//{"reposts":[],"total_number":9,"previous_cursor":0,"next_cursor":0}
			List<WeiRepListBean> mLists =new ArrayList<WeiRepListBean>();
				try{
					JSONObject json = new JSONObject(JsonString);
					if(json.isNull("reposts")){
						mLists=null;
					}else{
						JSONArray reposts = json.getJSONArray("reposts");//转发
						// Same shape as getListWeibo, but the user's screen_name is kept instead
						// of name, with no nested user bean.
						reporst_Number = json.getString("total_number");//转发的条数
						if(reposts ==  null){
							mLists=null;
						}else{
							for(int i=0;i<reposts.length();i++ ){
								JSONObject Jobject = reposts.getJSONObject(i);
								String content = Jobject.getString("text");     //转发内容	  text
								String  created_at = Jobject.getString("created_at"); //转发时间
								JSONObject Jobject_one = Jobject.getJSONObject("user"); 
								String   screen_name = Jobject_one.getString("screen_name");       //转发用户名
								String profile_image_url = Jobject_one.getString("profile_image_url"); //转发用户 头像	
								WeiRepListBean WList=new WeiRepListBean();
								WList.setContent(content);
								WList.setCreated_at(created_at);
								WList.setProfile_image_url(profile_image_url);
								WList.setScreen_name(screen_name);
								mLists.add(WList);
							}
						}
					}
		
				}catch(Exception e){
					e.printStackTrace();
				}
				return mLists;
			}
				
			
			// 保存错误提示信息  {"error":"expired_token","error_code":21327}
		public static ErrorCodeBean getError(String JsonString)throws Exception{
			// Both keys are read before either setter runs, so if one is missing the bean comes
			// back with neither set.
			ErrorCodeBean error = new ErrorCodeBean();
			try{
				JSONObject json = new JSONObject(JsonString);
				String error_code = json.getString("error_code");
				String errors = json.getString("error");
				error.setError(errors);
				error.setError_code(error_code);
				return error;
			}catch(Exception e){
				e.printStackTrace();
			}
			return error;
				
			}
		
			//提取toaken和uid    "access_token"、 "remind_in"、"expires_in"、"uid"
		public static WeiboToakenBean getToaken(String JsonString){
			// All four values are read before any is stored: one missing key returns an empty
			// bean, never a partial one.
			WeiboToakenBean toaken = new WeiboToakenBean();
			try{
			  JSONObject json = new JSONObject(JsonString);
			  String access_token = json.getString("access_token");
			  String expires_in = json.getString("expires_in");
			  String remind_in = json.getString("remind_in");
			  String uid = json.getString("uid");
			  toaken.setAccess_token(access_token);
			  toaken.setExpires_in(expires_in);
			  toaken.setRemind_in(remind_in);
			  toaken.setUid(uid);
			  return toaken;
			}catch(Exception e){
				e.printStackTrace();
			}
			return toaken;
		
		}
}
