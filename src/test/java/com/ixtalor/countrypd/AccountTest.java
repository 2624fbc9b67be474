/*
 * Robolectric tests that drive the account screens end to end against StandInServer: login,
 * registration, password recovery and change, the my-account page with Weibo binding and logout,
 * and feedback. Each test types into views, clicks through the click helper, and waits for server
 * replies with waitFor. It then checks toasts, started activities, SharedPreferences, and the
 * server's own state through direct post requests. The assertions assume server data such as
 * accounts 1001 and 1002 already exist, while new accounts use fresh numbers from newPhone.
 */
package com.ixtalor.countrypd;

import static com.ixtalor.countrypd.SplashAndHomeTest.sentInClear;
import static com.ixtalor.countrypd.SplashAndHomeTest.standIn;
import static com.ixtalor.countrypd.SplashAndHomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.countrypd.pojo.Customer;
import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.NetStateRecevier;
import com.ixtalor.countrypd.utils.ParseXMLTools;
import com.ixtalor.countrypd.weibo.BindSinaWeiboActivity;
import com.ixtalor.standin.StandInServer;
import com.weibo.net.Weibo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private Application app;

	@Before
	public void setUp() {
		StandInServer.ensureStarted();
		app = RuntimeEnvironment.getApplication();
		// Screens refuse to send requests while netCanUse is false, as the offline part of the
		// prefill test shows. Each test therefore starts with it on, undoing any earlier test that
		// switched it off.
		NetStateRecevier.netCanUse = true;
	}

	/** Clicks after the double-click guard's interval, then runs what the click posted. */
	private static void click(Activity a, int id) {
		// The main looper clock moves on 1 s, past the 800 ms PreventContinuousClick window;
		// without this a second click in the same test would be dropped as a double click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		a.findViewById(id).performClick();
		// Runs work the click posted; replies from the network arrive later and need waitFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void toast(final int id) throws Exception {
		toast(app.getString(id));
	}

	private static void toast(final String text) throws Exception {
		// Polls for up to 5 s, because toasts that follow a server reply appear only after the
		// pool thread's result is posted back to the main thread.
		waitFor(5000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static int image(Activity a, int id) {
		// Returns the resource id the ImageView's drawable was created from, so it can be compared
		// with R.drawable values.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** A request sent to the stand-in directly (test set-up and checks), over TLS as the app sends credentials. */
	private static String post(String... kv) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/ajax/DealRequest.do").openConnection();
		c.setDoOutput(true);
		StringBuilder form = new StringBuilder();
		// kv alternates key and value. Only values are URL-encoded, so keys must be plain
		// form-safe names, and an odd count throws on kv[i + 1].
		for (int i = 0; i < kv.length; i += 2)
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		// The \A delimiter matches only at input start, so next() returns the whole body as one
		// token.
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	private static String newPhone() {
		// The result is 139 plus the last eight digits of the microsecond clock, zero-padded.
		// nanoTime 12345678901234 gives 12345678901 µs, which mod 100000000 is 45678901, so the
		// number is 13945678901.
		return String.format("139%08d", (System.nanoTime() / 1000) % 100000000);
	}

	/** Registers a new account on the stand-in; returns its customerID. */
	private static String newAccount(String phone, String password) throws Exception {
		// Requests a registration code first, so the server has issued one that standIn can read
		// back for the register call.
		post("cls", "Customer", "method", "registerCode", "phone", phone);
		String answer = post("cls", "Customer", "method", "register", "customer", phone, "password", password, "nickname", "测试",
				"activeCode", standIn("sms?phone=" + phone));
		return ParseXMLTools.getAppointParam(answer, "customerID").get("customerID");
	}

	private static String loginCode(String user, String password) throws Exception {
		// Returns the server's result code; the tests treat "100" as a successful login.
		return ParseXMLTools.getResultCode(post("cls", "Customer", "method", "login", "customer", user, "password", password)).get("code");
	}

	@Test
	public void loginRemembersTheUserEntersTheSessionAndFetchesTheBinding() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_username_edit_text, "13800138000");
		type(login, R.id.login_pass_edit_text, "123456");
		((CheckBox) login.findViewById(R.id.login_autosave_checkbox)).setChecked(true);
		click(login, R.id.login_button);
		// Login counts as complete only once the activity closes and the follow-up fetch has put
		// an access token on the session customer.
		waitFor(5000, () -> login.isFinishing() && ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken() != null);
		// The server maps this phone and password to account 1001.
		assertEquals("1001", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());
		assertTrue(ApplicationHelper.getApplicationHelper().isSession_enter());
		// With remember-me ticked, both credentials are stored and the logged-out flag is cleared.
		SharedPreferences info = app.getSharedPreferences("CustomerLoginInfo", 0);
		assertEquals("13800138000", info.getString("username", null));
		assertEquals("123456", info.getString("password", null));
		assertFalse(info.getBoolean("isloginout", true));
		assertFalse(sentInClear("Customer/login"));
	}

	@Test
	public void loginPrefillsChecksInputAndRejectsAWrongPassword() throws Exception {
		app.getSharedPreferences("CustomerLoginInfo", 0).edit().putString("username", "xiaoli").putString("password", "abc123").commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("xiaoli", ((EditText) login.findViewById(R.id.login_username_edit_text)).getText().toString());
		assertEquals("abc123", ((EditText) login.findViewById(R.id.login_pass_edit_text)).getText().toString());
		// Saved credentials prefill both fields and tick the remember-me box.
		assertTrue(((CheckBox) login.findViewById(R.id.login_autosave_checkbox)).isChecked());
		type(login, R.id.login_pass_edit_text, "");
		click(login, R.id.login_button);
		// These are local checks, shown at once, so no waitFor is needed.
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// Once both fields are empty the username message appears, which shows the username is
		// checked before the password.
		type(login, R.id.login_username_edit_text, "");
		click(login, R.id.login_button);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_username_edit_text, "xiaoli");
		type(login, R.id.login_pass_edit_text, "wrong1");
		click(login, R.id.login_button);
		// The server's rejection message is shown and the login page stays open.
		toast("账号或密码错误");
		assertFalse(login.isFinishing());
		// Without remember-me the saved credentials are cleared.
		type(login, R.id.login_pass_edit_text, "abc123");
		((CheckBox) login.findViewById(R.id.login_autosave_checkbox)).setChecked(false);
		click(login, R.id.login_button);
		waitFor(5000, () -> login.isFinishing());
		// Unticking remember-me overwrites the saved username with an empty string instead of
		// removing the key.
		assertEquals("", app.getSharedPreferences("CustomerLoginInfo", 0).getString("username", null));
		assertEquals("1002", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(again, R.id.login_title_register);
		// getNextStartedActivity consumes each intent, so the null at the end proves the offline
		// clicks started nothing.
		assertEquals(RegistrationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		click(again, R.id.login_resetpass_text);
		assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// With the network marked down, neither the register link nor the login button acts; only
		// the network toast appears.
		NetStateRecevier.netCanUse = false;
		click(again, R.id.login_title_register);
		click(again, R.id.login_button);
		assertEquals("网络连接不通~", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void registrationCreatesTheAccountEntersTheSessionAndClosesTheLoginPage() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_title_register);
		Activity reg = Robolectric.buildActivity(RegistrationActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// Phone checks are tried in order: empty, then malformed (12345), then a number the server
		// already has registered, whose refusal arrives asynchronously.
		click(reg, R.id.registration_getCode);
		assertEquals(app.getString(R.string.registration_phone_tishi), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.registration_phonenum, "12345");
		click(reg, R.id.registration_getCode);
		assertEquals(app.getString(R.string.registration_checkphone), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.registration_phonenum, "13800138000");
		click(reg, R.id.registration_getCode);
		toast(R.string.registration_220);

		String phone = newPhone();
		type(reg, R.id.registration_phonenum, phone);
		click(reg, R.id.registration_getCode);
		// The SMS step's views exist only after the server accepts the new number.
		waitFor(5000, () -> reg.findViewById(R.id.register_sms_code_edit) != null);
		assertEquals(phone, ((TextView) reg.findViewById(R.id.register_sms_account_edit)).getText().toString());
		click(reg, R.id.register_sms_send);
		assertEquals(app.getString(R.string.registration_sms_codeempty), ShadowToast.getTextOfLatestToast());
		String code = standIn("sms?phone=" + phone);
		// Picks a code certain to differ from the issued one. The code step accepts it, and the
		// mismatch surfaces only when registering.
		type(reg, R.id.register_sms_code_edit, code.equals("000000") ? "111111" : "000000");
		click(reg, R.id.register_sms_send);

		// Local password-step checks, each tried with the earlier fields valid: invalid password,
		// mismatched confirmation, empty nickname, unticked agreement.
		type(reg, R.id.registration_setpass_pawd_edit, "12345");
		click(reg, R.id.registration_setpass_send);
		assertEquals(app.getString(R.string.registration_setpass_pawd_checkcode), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.registration_setpass_pawd_edit, "secret1");
		type(reg, R.id.registration_setpass_confirm_edit, "secret2");
		click(reg, R.id.registration_setpass_send);
		assertEquals(app.getString(R.string.registration_setpass_inconsistent), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.registration_setpass_confirm_edit, "secret1");
		click(reg, R.id.registration_setpass_send);
		assertEquals(app.getString(R.string.registration_setpass_nickname_check_null), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.registration_setpass_nickname_edit, "新用户");
		((CheckBox) reg.findViewById(R.id.register_setpass_read)).setChecked(false);
		click(reg, R.id.registration_setpass_send);
		assertEquals(app.getString(R.string.registration_setpass_isreadme), ShadowToast.getTextOfLatestToast());
		((CheckBox) reg.findViewById(R.id.register_setpass_read)).setChecked(true);
		click(reg, R.id.registration_setpass_agreement);
		Activity agreement = Robolectric.buildActivity(AgreementActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("file:///android_asset/sdjjpd/userFuwu.html",
				shadowOf((WebView) agreement.findViewById(R.id.registration_agreement_web)).getLastLoadedUrl());
		// open throws if the bundled agreement page is missing, so this confirms the asset the
		// WebView was pointed at exists.
		app.getAssets().open("sdjjpd/userFuwu.html").close();

		// A code that does not match: the server's message, then back to the code step to mend it.
		click(reg, R.id.registration_setpass_send);
		toast("验证码错误");
		click(reg, R.id.registration_setprass_back);
		// Back on the code step, the real code replaces the wrong one, and the password step is
		// filled in again.
		type(reg, R.id.register_sms_code_edit, code);
		click(reg, R.id.register_sms_send);
		type(reg, R.id.registration_setpass_pawd_edit, "secret1");
		type(reg, R.id.registration_setpass_confirm_edit, "secret1");
		type(reg, R.id.registration_setpass_nickname_edit, "新用户");
		click(reg, R.id.registration_setpass_send);
		waitFor(5000, () -> reg.isFinishing());
		// A successful registration also closes the login page and starts a session.
		assertTrue(login.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(ApplicationHelper.getApplicationHelper().isSession_enter());
		// The server side is checked directly: the new password logs in, and the detail for the
		// session's customerID includes the nickname.
		assertEquals("100", loginCode(phone, "secret1"));
		assertFalse(sentInClear("Customer/register"));
		assertTrue(post("cls", "Customer", "method", "detail", "customerID", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID())
				.contains("新用户"));
	}

	@Test
	public void forgotPasswordSendsTheCodeAndResetsThePassword() throws Exception {
		String phone = newPhone();
		// A real account is needed before a recovery code can be sent.
		newAccount(phone, "oldpass");
		Activity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		click(forgot, R.id.forgotpassword_getCode);
		assertEquals(app.getString(R.string.forgotpassword_phone_tishi), ShadowToast.getTextOfLatestToast());
		// A number unknown to the server gets its message; a known one closes this screen and
		// passes the phone to the code screen.
		type(forgot, R.id.forgotpassword_phonenum, "19900000000");
		click(forgot, R.id.forgotpassword_getCode);
		toast("用户不存在");
		type(forgot, R.id.forgotpassword_phonenum, phone);
		click(forgot, R.id.forgotpassword_getCode);
		waitFor(5000, () -> forgot.isFinishing());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ForgotPasswordSMSCodeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(phone, next.getStringExtra("phone"));

		Activity sms = Robolectric.buildActivity(ForgotPasswordSMSCodeActivity.class, next).setup().get();
		// Text ending in s shows the resend countdown has started.
		waitFor(3000, () -> ((TextView) sms.findViewById(R.id.forgotpassword_sms_countdown)).getText().toString().endsWith("s"));
		click(sms, R.id.forgotpassword_sms_send);
		assertEquals(app.getString(R.string.registration_sms_codeempty), ShadowToast.getTextOfLatestToast());
		type(sms, R.id.forgotpassword_sms_code_edit, "000000");
		type(sms, R.id.forgotpassword_sms_new_edit, "newpass");
		type(sms, R.id.forgotpassword_sms_confirm_edit, "newpas");
		// New and confirm passwords differ here, which is caught locally before any code is
		// checked.
		click(sms, R.id.forgotpassword_sms_send);
		assertEquals(app.getString(R.string.forgotpassword_sms_code_confirm_toast), ShadowToast.getTextOfLatestToast());
		// first holds the code from before the resend; the code issued after againsend is read
		// next.
		String first = standIn("sms?phone=" + phone);
		click(sms, R.id.forgotpassword_sms_againsend);
		toast(R.string.registration_sms_againsend_tishi);
		String code = standIn("sms?phone=" + phone);
		// Uses the old code when the server issued a different one, otherwise a made-up value, so
		// this attempt must fail.
		type(sms, R.id.forgotpassword_sms_code_edit, first.equals(code) ? "000000" : first);
		type(sms, R.id.forgotpassword_sms_confirm_edit, "newpass");
		click(sms, R.id.forgotpassword_sms_send);
		toast("短信码验证失败,请重试");
		type(sms, R.id.forgotpassword_sms_code_edit, code);
		click(sms, R.id.forgotpassword_sms_send);
		waitFor(5000, () -> sms.isFinishing());
		assertEquals(app.getString(R.string.forgotpassword_sms_set_success), ShadowToast.getTextOfLatestToast());
		assertEquals("100", loginCode(phone, "newpass"));
		assertFalse(sentInClear("Customer/resetPassword"));
	}

	@Test
	public void myAccountShowsTheProfileAndOpensItsScreensAndLogsOut() throws Exception {
		// Account 1001 has a Weibo binding on the server, as the icon assertion below relies on.
		ApplicationHelper.getApplicationHelper().getCustomer().setCustomerID("1001");
		ApplicationHelper.getApplicationHelper().setSession_enter(true);
		Activity myws = Robolectric.buildActivity(MywsActivity.class).setup().get();
		final TextView name = (TextView) myws.findViewById(R.id.myws_yhnc_right);
		// Profile fields fill in only after the server replies.
		waitFor(5000, () -> name.getText().length() > 0);
		assertEquals("王大庆", name.getText().toString());
		assertEquals("2013-11-02", ((TextView) myws.findViewById(R.id.myws_zcsj_right)).getText().toString());
		assertEquals("3", ((TextView) myws.findViewById(R.id.myws_jfdj_right)).getText().toString());
		assertEquals("860", ((TextView) myws.findViewById(R.id.myws_dqjf_right)).getText().toString());
		assertEquals(R.drawable.weibo_on, image(myws, R.id.myws_bind_img));

		click(myws, R.id.wdyy_layout_id);
		// My orders is started for a result and change password as a plain start, hence the
		// different shadow lookups.
		assertEquals(MyOrderActivity.class.getName(), shadowOf(myws).getNextStartedActivityForResult().intent.getComponent().getClassName());
		click(myws, R.id.xgmm_layout_id);
		assertEquals(PersonalChangePasswordActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Weibo credentials are planted so that logout can be seen clearing them.
		Customer sina = ApplicationHelper.getApplicationHelper().getCustomer();
		sina.setAccessToken("token");
		sina.setUid("1900000001");
		sina.setWeiboShareId("7");
		click(myws, R.id.tcdl_layout_id);
		assertTrue(myws.isFinishing());
		assertTrue(sina.getAccessToken() == null && sina.getUid() == null && sina.getWeiboShareId() == null);
		assertTrue(app.getSharedPreferences("CustomerLoginInfo", 0).getBoolean("isloginout", false));
		// Logout resets the customer ID to -1 and sets the logged-out flag in preferences.
		assertEquals("-1", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());
		assertFalse(ApplicationHelper.getApplicationHelper().isSession_enter());
	}

	@Test
	public void myAccountBindsThroughSinaAndUnbindsAfterConfirming() throws Exception {
		ApplicationHelper.getApplicationHelper().getCustomer().setCustomerID("1002");
		// the bind icon tapped before the profile has come opens the binding for the session's account
		standIn("stall?seconds=3");
		Activity myws = Robolectric.buildActivity(MywsActivity.class).setup().get();
		myws.findViewById(R.id.myws_bind_img).performClick();
		// Later replies are no longer held.
		standIn("stall?seconds=0");
		assertEquals("1002", shadowOf(myws).getNextStartedActivityForResult().intent.getStringExtra("customerId"));
		waitFor(5000, () -> ((TextView) myws.findViewById(R.id.myws_yhnc_right)).getText().length() > 0);
		// Account 1002 has no binding, so the icon and its label show it as unbound.
		assertEquals(R.drawable.weibo_off, image(myws, R.id.myws_bind_img));
		assertEquals("未绑定", SplashAndHomeTest.wordOn(myws.findViewById(R.id.myws_bind_img)));
		click(myws, R.id.myws_bind_img);
		Intent bind = shadowOf(myws).getNextStartedActivityForResult().intent;
		assertEquals(BindSinaWeiboActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals("1002", bind.getStringExtra("customerId"));
		// The bind intent carries the Weibo authorize URL with client_id first, and asks to bring
		// an existing instance to the front.
		assertTrue(bind.getStringExtra("url").startsWith(Weibo.URL_OAUTH2_ACCESS_AUTHORIZE + "?client_id="));
		assertTrue((bind.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0);
		// Delivers the bind screen's success result, which turns the icon and label to bound.
		shadowOf(myws).receiveResult(bind, Activity.RESULT_OK, new Intent().putExtra("isBind", true));
		assertEquals(R.drawable.weibo_on, image(myws, R.id.myws_bind_img));
		assertEquals("已绑定", SplashAndHomeTest.wordOn(myws.findViewById(R.id.myws_bind_img)));

		// With a token on the session customer, the next tap offers unbinding through a confirm
		// dialog.
		ApplicationHelper.getApplicationHelper().getCustomer().setAccessToken("token");
		click(myws, R.id.myws_bind_img);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the positive button's posted work; the server's unbind reply then clears the token
		// and resets the icon.
		shadowOf(Looper.getMainLooper()).idle();
		toast("解除绑定成功");
		assertNull(ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken());
		assertEquals(R.drawable.weibo_off, image(myws, R.id.myws_bind_img));
	}

	@Test
	public void changePasswordChecksTheInputAndSavesTheNewPassword() throws Exception {
		String phone = newPhone();
		// A fresh account with a known current password becomes the session's customer.
		ApplicationHelper.getApplicationHelper().getCustomer().setCustomerID(newAccount(phone, "before1"));
		Activity change = Robolectric.buildActivity(PersonalChangePasswordActivity.class).setup().get();
		// Local checks run in this order: empty current password, invalid new password (after),
		// mismatched confirmation. A wrong current password is caught only by the server.
		click(change, R.id.presonal_changepsd_send);
		assertEquals(app.getString(R.string.presonal_changepsd_nowcode_toast), ShadowToast.getTextOfLatestToast());
		type(change, R.id.presonal_changepsd_code_edit, "wrong99");
		type(change, R.id.presonal_changepsd_new_edit, "after");
		click(change, R.id.presonal_changepsd_send);
		assertEquals(app.getString(R.string.presonal_changepsd_newcode_toast), ShadowToast.getTextOfLatestToast());
		type(change, R.id.presonal_changepsd_new_edit, "after12");
		type(change, R.id.presonal_changepsd_confirm_edit, "after13");
		click(change, R.id.presonal_changepsd_send);
		assertEquals(app.getString(R.string.presonal_changepsd_confirmcode_toast), ShadowToast.getTextOfLatestToast());
		type(change, R.id.presonal_changepsd_confirm_edit, "after12");
		click(change, R.id.presonal_changepsd_send);
		toast(R.string.presonal_changepsd_nowcode_cuowu);
		type(change, R.id.presonal_changepsd_code_edit, "before1");
		click(change, R.id.presonal_changepsd_send);
		waitFor(5000, () -> change.isFinishing());
		assertEquals(app.getString(R.string.presonal_changepsd_change_success), ShadowToast.getTextOfLatestToast());
		// The saved login password follows the change.
		assertEquals("after12", app.getSharedPreferences("CustomerLoginInfo", 0).getString("password", null));
		assertEquals("100", loginCode(phone, "after12"));
		assertFalse(sentInClear("Customer/changePassword"));
	}

	@Test
	public void feedbackCountsChecksAndIsRecorded() throws Exception {
		Activity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		TextView num = (TextView) feedback.findViewById(R.id.feedback_num);
		// The counter starts at the 200-character limit and counts down with each character typed.
		assertEquals("还可以输入200字", num.getText().toString());
		click(feedback, R.id.feed_back_title_click);
		assertEquals(app.getString(R.string.feedbackprompt1), ShadowToast.getTextOfLatestToast());
		// nanoTime makes the content unique, so the server's event table can be matched to this
		// submission.
		String content = "希望增加天气预报" + System.nanoTime();
		type(feedback, R.id.feedback_con, content);
		assertEquals("还可以输入" + (200 - content.length()) + "字", num.getText().toString());
		// Contact checks: a malformed phone and then a malformed email each block sending with
		// their own prompt.
		type(feedback, R.id.feedback_phone_con, "12345");
		click(feedback, R.id.feed_back_title_click);
		assertEquals(app.getString(R.string.feedbackprompt2), ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.feedback_phone_con, "13912345678");
		type(feedback, R.id.feedback_emal_con, "a@b");
		click(feedback, R.id.feed_back_title_click);
		assertEquals(app.getString(R.string.feedbackprompt3), ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.feedback_emal_con, "farmer@example.com");
		click(feedback, R.id.feed_back_title_click);
		waitFor(5000, () -> feedback.isFinishing());
		assertEquals(app.getString(R.string.feedbackprompt4), ShadowToast.getTextOfLatestToast());
		assertTrue(standIn("table?name=event").contains(content));
	}
}
