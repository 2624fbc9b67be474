/*
 * Lets a user who forgot the password type the SMS code sent to the phone number passed in the
 * launching intent, choose a new password and ask the server to reset it, or ask for the code to
 * be sent again. A Timer posts a tick every second to mHandler, which counts down on screen and,
 * once the count runs out, stops the timer and swaps the sending layout for the failed layout with
 * its resend link. Both network calls build form fields, run a DoHttpRequest on ThreadPoolUtils
 * and get the reply in a listener class that parses a numeric result code. Most outcomes reach the
 * screen as handler messages: 1 is a tick, 2 means the code was resent, 3 means resending failed
 * and 4 means the reset failed. The countdown and timer fields are shared by the click handler and
 * mHandler.
 */
package com.ixtalor.countrypd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.DoHttpRequest;
import com.ixtalor.countrypd.utils.ParseXMLTools;
import com.ixtalor.countrypd.utils.PreventContinuousClick;
import com.ixtalor.countrypd.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

/**
 * 忘记密码 输入验证码和密码页面 Activity
 */
public class ForgotPasswordSMSCodeActivity extends Activity implements View.OnClickListener
{
    
    private EditText forgotpassword_sms_code_edit;
    private EditText forgotpassword_sms_new_edit;
    private EditText forgotpassword_sms_confirm_edit;
    private LinearLayout forgotpassword_sms_sending;
    private LinearLayout forgotpassword_sms_fail;
    private TextView forgotpassword_sms_countdown;
    private ImageView forgotpassword_sms_send;
    private TextView forgotpassword_sms_againsend;
    /**
     * Seconds left before the wait ends. Each tick shows the value and then decrements it, so the
     * screen runs from 60s down to 0s and the tick after that, seeing -1, ends the wait.
     */
    private int countdown = 60; // 等待时间
    private Timer timer; // 计时器
    /**
     * Passed as the duration argument of every Toast on this screen.
     */
    private int SHOWTIME = 3000; // 显示提示时间
    private String phone;
    private ImageView forgotpassword_sms_title_back;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // 设置布局文件
        setContentView(R.layout.forgot_password_smscode);
        
        // 接受上一个页面传过来的手机号
        Intent intent = this.getIntent();
        // Sent as the username field in both the resend request and the reset request;
        // getStringExtra gives null if the extra is absent.
        phone = intent.getStringExtra("phone");
        
        // 初始化
        init();
        
        // 启动定时器
        timer = new Timer();
        // The first tick comes after 200 ms and then one every 1000 ms. A tick only posts message
        // 1, so the countdown itself changes only inside mHandler.
        timer.schedule(new myTimerTask(), 200, 1000);
    }
    
    // 初始化
    public void init()
    {
        // 验证码输入框
        forgotpassword_sms_code_edit = (EditText)findViewById(R.id.forgotpassword_sms_code_edit);
        
        // 新密码输入框 ， 确认密码输入框
        forgotpassword_sms_new_edit = (EditText)findViewById(R.id.forgotpassword_sms_new_edit);
        forgotpassword_sms_confirm_edit = (EditText)findViewById(R.id.forgotpassword_sms_confirm_edit);
        
        // 布局 （发送中 ， 发送失败）
        forgotpassword_sms_sending = (LinearLayout)findViewById(R.id.forgotpassword_sms_sending);
        forgotpassword_sms_fail = (LinearLayout)findViewById(R.id.forgotpassword_sms_fail);
        
        // 提交按钮
        forgotpassword_sms_send = (ImageView)findViewById(R.id.forgotpassword_sms_send);
        
        // 倒计时
        forgotpassword_sms_countdown = (TextView)findViewById(R.id.forgotpassword_sms_countdown);
        
        // 重新发送
        forgotpassword_sms_againsend = (TextView)findViewById(R.id.forgotpassword_sms_againsend);
        forgotpassword_sms_againsend.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 把textView上加上下划线
                                                                                     
        // 返回按钮
        forgotpassword_sms_title_back = (ImageView)findViewById(R.id.forgotpassword_sms_title_back);
        
        // 设置按钮点击监听
        forgotpassword_sms_send.setOnClickListener(this);
        forgotpassword_sms_againsend.setOnClickListener(this);
        forgotpassword_sms_title_back.setOnClickListener(this);
    }
    
    // 按钮点击监听函数
    @Override
    public void onClick(View v)
    {
        // Only the back arrow, the resend link and the submit button are registered with this
        // listener in init.
        switch (v.getId())
        {
            // 返回按钮
            case R.id.forgotpassword_sms_title_back:
                finish();
                break;
            
            // 重新发送
            case R.id.forgotpassword_sms_againsend:
                // A resend restarts the count at 60, sends the request, and starts a new timer
                // with no initial delay. It also shows the sending layout again so the countdown
                // is visible.
                if (!PreventContinuousClick.isFastDoubleClick()) // 防止连续点击
                {
                    countdown = 60;
                    sendForgotPasswordSMSCodeAgain(); // 发送验证码
                    timer = new Timer();
                    timer.schedule(new myTimerTask(), 0, 1000);
                    forgotpassword_sms_sending.setVisibility(View.VISIBLE);
                    forgotpassword_sms_fail.setVisibility(View.GONE);
                }
                break;
            
            // 提交按钮
            case R.id.forgotpassword_sms_send:
                if (!PreventContinuousClick.isFastDoubleClick()) // 防止连续点击
                {
                    // The checks run in order: empty code, empty new password, a new password
                    // shorter than 6 or longer than 16 characters, then a confirmation that
                    // differs. The first check that fails shows its toast and nothing is sent. For
                    // example, a 5-character password gets the same toast as an empty one, and a
                    // 16-character password that matches its confirmation passes on to the server
                    // check.
                    if (forgotpassword_sms_code_edit.getText().toString().length() == 0)
                    {
                        Toast.makeText(this,
                            R.string.registration_sms_codeempty, SHOWTIME)
                            .show();
                    } else if (forgotpassword_sms_new_edit.getText().length() == 0)
                    {
                        Toast.makeText(this,
                            R.string.forgotpassword_sms_code_new_toast,
                            SHOWTIME).show();
                    } else if (forgotpassword_sms_new_edit.getText().length() < 6
                        || forgotpassword_sms_new_edit.getText().length() > 16)
                    {
                        Toast.makeText(this,
                            R.string.forgotpassword_sms_code_new_toast,
                            SHOWTIME).show();
                    } else if (!forgotpassword_sms_confirm_edit.getText().toString()
                        .equals(forgotpassword_sms_new_edit.getText().toString()))
                    {
                        Toast.makeText(this,
                            R.string.forgotpassword_sms_code_confirm_toast,
                            SHOWTIME).show();
                    } else
                    {
                        // 验证短信码
                        checkForgotPasswordSMSCode();
                    }
                }
                break;
        }
    }
    
    /**
     * 发送验证码
     * 
     */
    public void sendForgotPasswordSMSCodeAgain()
    {
        // 获取post参数
        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        // The cls and method fields pick the server action; findPassword asks for a new code for
        // the phone number.
        postData.add(new BasicNameValuePair("cls", "Customer"));
        postData.add(new BasicNameValuePair("method", "findPassword"));
        postData.add(new BasicNameValuePair("username", phone));
        // When the helper has no virtual ID, the string "0" is sent in its place.
        if (ApplicationHelper.getApplicationHelper().getVirtualID() != null)
        {
            postData.add(new BasicNameValuePair("virtualID",
                ApplicationHelper.getApplicationHelper().getVirtualID()));
        } else
        {
            postData.add(new BasicNameValuePair("virtualID", "0"));
        }
        DoHttpRequest Request = new DoHttpRequest(1,
            "http://api.example/ajax/DealRequest.do", postData,
            new sendSMSCodeAgainListener());
        // The request runs on the pool, and its reply string is passed to
        // sendSMSCodeAgainListener.callBack.
        ThreadPoolUtils.execute(Request);
    }
    
    class sendSMSCodeAgainListener implements DoHttpRequest.CallbackListener
    {
        @Override
        public void callBack(String result)
        {
            if (result != "fail")
            {
                // A missing code entry or a non-numeric code throws inside this block. The
                // exception is printed and no message is posted, so the countdown keeps running.
                try
                {
                    Map<String, String> resms = ParseXMLTools.getResultCode(result);
                    String code = resms.get("code").toString();
                    if (code != null)
                    {
                        int codeInt = Integer.parseInt(code);
                        
                        // 成功——提示验证码已经发送至您的手机
                        if (codeInt == 100)
                        {
                            Message msg = new Message();
                            msg.what = 2;
                            mHandler.sendMessage(msg);
                        }
                        // 失败——提示验证码未发送成功，请重试
                        else
                        {
                            Message msg = new Message();
                            msg.what = 3;
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * 验证短信码
     * 
     */
    public void checkForgotPasswordSMSCode()
    {
        // 获取post参数
        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        postData.add(new BasicNameValuePair("cls", "Customer"));
        // resetPassword carries the new password and the typed SMS code as activeCode. Only this
        // request adds is_plus_pv.
        postData.add(new BasicNameValuePair("method", "resetPassword"));
        postData.add(new BasicNameValuePair("username", phone));
        postData.add(new BasicNameValuePair("password",
            forgotpassword_sms_new_edit.getText().toString()));
        postData.add(new BasicNameValuePair("activeCode",
            forgotpassword_sms_code_edit.getText().toString()));
        if (ApplicationHelper.getApplicationHelper().getVirtualID() != null)
        {
            postData.add(new BasicNameValuePair("virtualID",
                ApplicationHelper.getApplicationHelper().getVirtualID()));
        } else
        {
            postData.add(new BasicNameValuePair("virtualID", "0"));
        }
        postData.add(new BasicNameValuePair("is_plus_pv", "true"));
        DoHttpRequest Request = new DoHttpRequest(1,
            "https://api.example/ajax/DealRequest.do", postData,
            new checkForgotPasswordSMSCodeListener());
        ThreadPoolUtils.execute(Request);
    }
    
    class checkForgotPasswordSMSCodeListener implements DoHttpRequest.CallbackListener
    {
        @Override
        public void callBack(String result)
        {
            if (result != "fail")
            {
                try
                {
                    // Parsing errors here are handled the same way as in the resend listener:
                    // printed, and nothing is shown.
                    Map<String, String> resms = ParseXMLTools.getResultCode(result);
                    String code = resms.get("code").toString();
                    if (code != null)
                    {
                        int codeInt = Integer.parseInt(code);
                        
                        // 成功——设置新密码成功
                        if (codeInt == 100)
                        {
                            Toast.makeText(ForgotPasswordSMSCodeActivity.this,
                                R.string.forgotpassword_sms_set_success, SHOWTIME).show();
                            finish();
                        }
                        // 失败——验证短信码失败
                        else
                        {
                            Message msg = new Message();
                            msg.what = 4;
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    // 定时器
    class myTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            // A fresh Message is built for each tick because a Message can't be reused once it has
            // been sent.
            Message message = new Message();
            message.what = 1;
            mHandler.sendMessage(message);
        }
        
    }
    
    // 主线程（更新UI）
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    // The count only goes below zero on the tick after 0s is shown. It is then
                    // reset to 60 for a later resend.
                    if (countdown < 0)
                    {
                        timer.cancel();
                        countdown = 60;
                        forgotpassword_sms_sending.setVisibility(View.GONE);
                        forgotpassword_sms_fail.setVisibility(View.VISIBLE);
                    } else
                    {
                        // The post-decrement shows the current value first. For example, 60 is
                        // shown as "60s" and the field becomes 59.
                        forgotpassword_sms_countdown.setText(String.valueOf(countdown--) + "s");
                    }
                    break;
                case 2:
                    Toast.makeText(ForgotPasswordSMSCodeActivity.this,
                        R.string.registration_sms_againsend_tishi, SHOWTIME).show();
                    break;
                case 3:
                    // Cases 3 and 4 end the wait at once: the timer in the field is cancelled and
                    // the failed layout with the resend link is shown. The countdown is set to 0;
                    // a resend click sets it back to 60 before the next timer starts.
                    Toast.makeText(ForgotPasswordSMSCodeActivity.this,
                        "\u77ed\u4fe1\u672a\u53d1\u9001\u6210\u529f\uff0c\u8bf7\u91cd\u8bd5", SHOWTIME).show();
                    timer.cancel();
                    countdown = 0;
                    forgotpassword_sms_sending.setVisibility(View.GONE);
                    forgotpassword_sms_fail.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    Toast.makeText(ForgotPasswordSMSCodeActivity.this,
                        "\u77ed\u4fe1\u7801\u9a8c\u8bc1\u5931\u8d25,\u8bf7\u91cd\u8bd5", SHOWTIME).show();
                    timer.cancel();
                    countdown = 0;
                    forgotpassword_sms_sending.setVisibility(View.GONE);
                    forgotpassword_sms_fail.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
}
