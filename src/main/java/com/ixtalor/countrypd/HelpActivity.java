/*
 * Shows a help page with four collapsible sections, a back arrow and an audio-player button. Each
 * section's title row toggles its content between visible and gone and swaps its icon between the
 * open and close images. The section state is kept in isOpen1 to isOpen4. The player button and
 * the onStart and onResume callbacks hand the player view or this activity to CommonDoBack.
 */
package com.ixtalor.countrypd;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtalor.countrypd.utils.CommonDoBack;

/**
 * 帮助页面Activity
 */
public class HelpActivity extends Activity implements View.OnClickListener
{
    private ImageView help_title_back; // 返回按钮
    private LinearLayout help_title1, help_title2, help_title3, help_title4; // 控制伸缩的开关
    private LinearLayout help_con1, help_con2, help_con3, help_con4; // 内容
    private ImageView help_isopen1, help_isopen2, help_isopen3, help_isopen4; // 开关按钮
    private ImageView help_player;// 音频播放按钮
    Handler mHandler;
    /**
     * Each flag starts true, so the first click on a title collapses its section and shows the
     * close icon.
     */
    private boolean isOpen1 = true;
    private boolean isOpen2 = true;
    private boolean isOpen3 = true;
    private boolean isOpen4 = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        mHandler = new Handler();
        init();
    }
    
    /**
     * Looks up each section as a trio of views (title row, content and icon) that share a number.
     * onClick relies on the title's id to pick the matching content, icon and flag.
     */
    public void init()
    {
        // 开关控制
        help_title1 = (LinearLayout)findViewById(R.id.help_title1);
        help_con1 = (LinearLayout)findViewById(R.id.help_con1);
        help_isopen1 = (ImageView)findViewById(R.id.help_isopen1);
        
        help_title_back = (ImageView)findViewById(R.id.help_title_back);// 返回按钮
        
        help_title2 = (LinearLayout)findViewById(R.id.help_title2);
        help_con2 = (LinearLayout)findViewById(R.id.help_con2);
        help_isopen2 = (ImageView)findViewById(R.id.help_isopen2);
        
        help_title3 = (LinearLayout)findViewById(R.id.help_title3);
        help_con3 = (LinearLayout)findViewById(R.id.help_con3);
        help_isopen3 = (ImageView)findViewById(R.id.help_isopen3);
        
        help_title4 = (LinearLayout)findViewById(R.id.help_title4);
        help_con4 = (LinearLayout)findViewById(R.id.help_con4);
        help_isopen4 = (ImageView)findViewById(R.id.help_isopen4);
        
        help_player = (ImageView)findViewById(R.id.help_player);

        
        // The four title rows and the back arrow share this activity's onClick. The player button
        // gets its own listener below.
        help_title1.setOnClickListener(this);
        help_title2.setOnClickListener(this);
        help_title3.setOnClickListener(this);
        help_title4.setOnClickListener(this);
        help_title_back.setOnClickListener(this);
        
        // The player click only passes this activity to CommonDoBack.JumpToAudioPlayer; nothing
        // else on the page changes.
        help_player.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonDoBack.JumpToAudioPlayer(HelpActivity.this);
			}
		});
    }
    
    @Override
    public void onClick(View v)
    {
        // All four section cases follow the same pattern: the icon, the flag and the content
        // visibility change together, so the flag always matches what is on screen.
        switch (v.getId())
        {
            case R.id.help_title_back:
                finish();
                break;
            // 以下为开关控制
            case R.id.help_title1:
                // Collapsing shows the close icon and hides the content. The else branch reverses
                // both and sets the flag back to true.
                if (isOpen1)
                {
                    help_isopen1.setImageResource(R.drawable.close);
                    isOpen1 = false;
                    help_con1.setVisibility(View.GONE);
                } else
                {
                    help_isopen1.setImageResource(R.drawable.open);
                    isOpen1 = true;
                    help_con1.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.help_title2:
                if (isOpen2)
                {
                    help_isopen2.setImageResource(R.drawable.close);
                    isOpen2 = false;
                    help_con2.setVisibility(View.GONE);
                } else
                {
                    help_isopen2.setImageResource(R.drawable.open);
                    isOpen2 = true;
                    help_con2.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.help_title3:
                if (isOpen3)
                {
                    help_isopen3.setImageResource(R.drawable.close);
                    isOpen3 = false;
                    help_con3.setVisibility(View.GONE);
                } else
                {
                    help_isopen3.setImageResource(R.drawable.open);
                    isOpen3 = true;
                    help_con3.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.help_title4:
                if (isOpen4)
                {
                    help_isopen4.setImageResource(R.drawable.close);
                    isOpen4 = false;
                    help_con4.setVisibility(View.GONE);
                } else
                {
                    help_isopen4.setImageResource(R.drawable.open);
                    isOpen4 = true;
	                  help_con4.setVisibility(View.VISIBLE);
	              }
	              break;
	      }
	  }
	  
    @Override
    protected void onResume() {
    	
        // The player view is passed to CommonDoBack here as well as in onStart. Coming back from a
        // stopped state runs onStart and then onResume, while coming back from a paused state runs
        // only onResume.
        CommonDoBack.doAudioPlayerListen(help_player);
    	super.onResume();
    }
    @Override
    protected void onStart() {
    	super.onStart();
        // On a fresh start, this call comes before the one in onResume, so doAudioPlayerListen
        // receives the same player view twice.
        CommonDoBack.doAudioPlayerListen(help_player);

    }
}
