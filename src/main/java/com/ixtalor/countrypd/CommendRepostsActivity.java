/*
 * Lets the user either comment on or repost one post. The "selected" extra picks the mode and also
 * serves as the title. A text watcher keeps the text within 140 weighted units and shows how many
 * are left. Confirm opens a progress dialog and posts a form with the stored access token, the
 * post id and the text. PLListener or ZFListener then reads the JSON reply, cancels the dialog,
 * toasts the outcome and closes the screen on success.
 */
package com.ixtalor.countrypd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.countrypd.pojo.ErrorCodeBean;
import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.CommonDoBack;
import com.ixtalor.countrypd.utils.DoHttpRequest;
import com.ixtalor.countrypd.utils.JsonUtil;
import com.ixtalor.countrypd.utils.NetStateRecevier;
import com.ixtalor.countrypd.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

//评论转发页面
public class CommendRepostsActivity extends Activity implements View.OnClickListener{

	/**
	 * Player shortcut; it opens ErrorActivity when NetStateRecevier reports no usable network and
	 * the audio player otherwise.
	 */
	ImageView mainToAudioPlayer;
	private ImageButton back;
	private ImageButton sure;
	private ImageButton select;
	private EditText    medit;
	private TextView    mtext;
	private TextView    TitleName;
	private String      Toaken;
	private String      id;
	private String      title;
	private String      SelectDate;
	private String      comment;
	/**
	 * Repost option telling the server to also comment; it starts true, the select button toggles
	 * it, and it is sent as is_comment "1" or "0".
	 */
	private boolean     selected;
	private ProgressDialog   progressDialog;
	private LinearLayout     comments_text;
	private ErrorCodeBean    plerror;
	private ErrorCodeBean    zferror;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationHelper.getApplicationHelper().addActivity(this);
		setContentView(R.layout.commentrepost);
		Intent intent = this.getIntent();
		id = intent.getStringExtra("ID");
		title = intent.getStringExtra("selected");
		// The access token is read once at creation and reused for every submit from this screen.
		Toaken = ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken();
		selected = true;
		SelectDate = title;
		mainToAudioPlayer = (ImageView) findViewById(R.id.main_home_button_player);
		mainToAudioPlayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetStateRecevier.netCanUse == false) {
					Intent intent = new Intent();
					intent.setClass(CommendRepostsActivity.this,
							ErrorActivity.class);
					CommendRepostsActivity.this.startActivity(intent);
				} else {
					CommonDoBack.JumpToAudioPlayer(CommendRepostsActivity.this);
				}
			}
		});
		
		back       =(ImageButton)findViewById(R.id.commendRepost_back);
		sure       =(ImageButton)findViewById(R.id.commendRepost_sure);
		select     =(ImageButton)findViewById(R.id.commendRepost_select);
		medit      =(EditText)findViewById(R.id.commendRepost_edit);
		mtext      =(TextView)findViewById(R.id.commendRepost_zishu);
		TitleName  =(TextView)findViewById(R.id.commendRepost_title);
		comments_text  =(LinearLayout)findViewById(R.id.commendRepost_layout);
		
		medit.addTextChangedListener(mTextWatcher);
        medit.setSelection(medit.length());
        TitleName.setText(title);
        // In comment mode the repost option layout is hidden, since is_comment applies only to
        // reposts.
        if(SelectDate.equals("评论")){
            comments_text.setVisibility(View.INVISIBLE);
        }
		back.setOnClickListener(this);
		sure.setOnClickListener(this);
		select.setOnClickListener(this);
	}
	
	private TextWatcher mTextWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;
        
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void afterTextChanged(Editable s) {
            editStart = medit.getSelectionStart();
            editEnd = medit.getSelectionEnd();

            // The watcher is removed while characters are deleted so the deletions do not call
            // afterTextChanged again; it is added back afterwards.
            medit.removeTextChangedListener(mTextWatcher);

            // Each pass deletes the character just before the cursor until the weighted length is
            // 140 or less, then the cursor is put where the trimmed text ends.
            while (calculateLength(s.toString())> 140) {
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }

            medit.setSelection(editStart);
            medit.addTextChangedListener(mTextWatcher);
            // Shows how many weighted units are left, for example "90" after 100 ASCII letters
            // (counted as 50).
            mtext.setText(String.valueOf(140
                    - calculateLength(medit.getText().toString())));
        }
    };

    /**
     * Counts each character from 1 to 126 as half a unit and any other as one, then rounds. For
     * example "ab中" gives 0.5+0.5+1 = 2.
     */
    private long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        // Math.round rounds halves up, so a single ASCII letter counts as 1 and "abc" (1.5) counts
        // as 2.
        return Math.round(len);
    }
    
    private void submitPL(){
        comment = medit.getText().toString();
        // Empty comments are rejected here, and the dialog that onClick opened is cancelled.
        // submitZH has no such check and sends an empty status.
        if(comment.length()==0){
            Toast.makeText(CommendRepostsActivity.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
            progressDialog.cancel();
        }
        else{
        	List<BasicNameValuePair> postData=new ArrayList<BasicNameValuePair>();
        	postData.add(new BasicNameValuePair("access_token",Toaken));
        	postData.add(new BasicNameValuePair("comment",comment));
        	postData.add(new BasicNameValuePair("id",id));
        	DoHttpRequest do_pl=new DoHttpRequest(1, "https://api.weibo.com/2/comments/create.json", postData,new PLListener());
        	ThreadPoolUtils.execute(do_pl);
        }
    }
	
    private void submitZH(){
        comment = medit.getText().toString();
        List<BasicNameValuePair> postData=new ArrayList<BasicNameValuePair>();
    	postData.add(new BasicNameValuePair("access_token",Toaken));
    	postData.add(new BasicNameValuePair("id",id));
    	postData.add(new BasicNameValuePair("status",comment));
    	// Mirrors the select toggle at the time of submit, not when the screen was opened.
    	if(selected){
    		postData.add(new BasicNameValuePair("is_comment","1"));
    	}
    	else{
    	   postData.add(new BasicNameValuePair("is_comment","0"));
    	}
    	DoHttpRequest do_zf=new DoHttpRequest(1,"https://api.weibo.com/2/statuses/repost.json", postData,new ZFListener());
    	ThreadPoolUtils.execute(do_zf);
    }
    
	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
	        case R.id.commendRepost_back:
	        	finish(); 
	        	break;
	        case R.id.commendRepost_sure: 
	        	// The mode is picked by comparing the title text to "评论"; any other value is
	        	// handled as a repost.
	        	if(SelectDate.equals("评论")){
	        		// A new dialog is created on every press and stored in the same field that the
	        		// reply listeners cancel.
	        		progressDialog = new ProgressDialog(this);
	    			progressDialog.setMessage("提交评论中...");
	    			progressDialog.show();
	    			progressDialog.setCancelable(true);
	    			progressDialog.setCanceledOnTouchOutside(false);
	                submitPL();
	        	}
	        	else{
	        		progressDialog = new ProgressDialog(this);
	    			progressDialog.setMessage("提交转发中...");
	    			progressDialog.show();
	    			progressDialog.setCancelable(true);
	    			progressDialog.setCanceledOnTouchOutside(false);
	        		submitZH();
	        	}
	        	break;
	        case R.id.commendRepost_select:
	        	if(selected){
	        		// The button image switches along with the flag, so what it shows matches what
	        		// will be sent.
	        		select.setBackgroundResource(R.drawable.icon_zhuanfaweibo_check1);
	        		selected = false;
	        	}
	        	else{
	        		select.setBackgroundResource(R.drawable.icon_zhuanfaweibo_check2);
	        		selected = true;
	        	}
	        	break;
	        default:
	            break;
		 }
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// The player button state is refreshed both here and in onStart.
		CommonDoBack.doAudioPlayerListen(mainToAudioPlayer);
	}
	@Override
	protected void onStart() 
	{
		super.onStart();
		CommonDoBack.doAudioPlayerListen(mainToAudioPlayer);
	}
	
	private class PLListener implements DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String result) {
			
			// The text "fail" marks a request that got no reply; any other text is parsed as JSON.
			if(!result.equals("fail"))
	        {
	        	plerror = new ErrorCodeBean();  
	            try
	            {
	            	// A reply that cannot be parsed leaves plerror null and is reported as a
	            	// failed comment.
	            	plerror =JsonUtil.getError(result);
	            }
	            catch(Exception e)
	            {
	            	plerror = null;
	            }
	    		progressDialog.cancel();
		        if(plerror != null)
		        {
		        	String error_code = plerror.getError_code();
	    			// The absence of an error code in the reply is taken as success.
	    			if(error_code == null)
	    			{
	    				Toast.makeText(CommendRepostsActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
	    				// Success notifies CommonDoBack before closing, then finish returns to the
	    				// previous screen.
	    				CommonDoBack.commitWeibo();
	    			    finish();
	    			}
	    			else
	    			{
	    				Toast.makeText(CommendRepostsActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
	    			}
		        }
		        else
		        {
		        	Toast.makeText(CommendRepostsActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
		        }
	        }
			else
			{
				Toast.makeText(CommendRepostsActivity.this, "获取评论数据失败", Toast.LENGTH_SHORT).show();
				progressDialog.cancel();
			}
		}
	}
	
	/**
	 * Handles the repost reply with the same steps as PLListener, using its own texts and
	 * CommonDoBack.transmitWeibo on success.
	 */
	private class ZFListener implements DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String result) {
			
			if(!result.equals("fail"))
	        {
				zferror = new ErrorCodeBean();  
	            try
	            {
	            	zferror = JsonUtil.getError(result);
	            }
	            catch(Exception e)
	            {
	            	zferror = null;
	            }
	    		progressDialog.cancel();
		        if(zferror != null)
		        {
		        	String error_code = zferror.getError_code();
	    			if(error_code == null)
	    			{
	    				Toast.makeText(CommendRepostsActivity.this, "转发成功", Toast.LENGTH_SHORT).show();
	    				CommonDoBack.transmitWeibo();
	    			    finish();
	    			}
	    			else
	    			{
	    				Toast.makeText(CommendRepostsActivity.this, "转发失败", Toast.LENGTH_SHORT).show();
	    			}
		        }
		        else
		        {
		        	Toast.makeText(CommendRepostsActivity.this, "转发失败", Toast.LENGTH_SHORT).show();
		        }
	        }
			else
			{
				Toast.makeText(CommendRepostsActivity.this, "获取转发数据失败", Toast.LENGTH_SHORT).show();
				progressDialog.cancel();
			}
			
		}
	
	}
	
}
