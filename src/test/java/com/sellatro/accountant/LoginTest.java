/*
 * Robolectric tests that drive the login screens against a StubServer: signing in and picking a
 * company, auto-login, refused and unparseable replies, registering and resetting a password with
 * an SMS code, approving a company's request, and the feedback menu on the company list. Each test
 * builds its own activities and checks results through toasts, dialogs, started intents and the
 * "userInfo" shared preferences, using the Stub helpers to log in, tap views and wait for
 * conditions. The register and reset tests share submit, which differs between them only in the
 * button that opens the Register screen.
 */
package com.sellatro.accountant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellatro.accountant.login.ChooseCompany;
import com.sellatro.accountant.login.LoginActivity;
import com.sellatro.accountant.login.Register;
import com.sellatro.accountant.main.MainActivity;
import com.sellatro.accountant.messages.WorkOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Gives access to the stub backend, so a test can replace a route's reply with openPost or
	 * read back the SMS code it issued.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test reaches the server through this field.
		server = Stub.server();
	}

	@Test
	public void logInAndPickACompanyOpensTheMainScreen() throws Exception {
		// Reaches the main screen through Stub.mainActivity with row 0, then checks what login and
		// company choice left behind: the title, the current period and subject data in
		// preferences, and no stored password.
		MainActivity main = Stub.mainActivity(0);
		assertEquals("晨光商贸", ((TextView) main.findViewById(R.id.mainTitle)).getText().toString());
		assertEquals("2026-11", main.getSharedPreferences("userInfo", 0).getString("currentPeriod", null));
		assertTrue(main.getSharedPreferences("userInfo", 0).getString("subjectData", "").contains("库存现金"));
		assertNull(main.getSharedPreferences("userInfo", 0).getString("password", null));
	}

	@Test
	public void autoLoginLogsInAgainOnTheNextStart() throws Exception {
		// With the auto checkbox ticked, a normal login must lead to ChooseCompany.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_userName)).setText("13800000000");
		((EditText) login.findViewById(R.id.login_pwd)).setText("123456");
		((CheckBox) login.findViewById(R.id.login_auto)).setChecked(true);
		Stub.tap(login.findViewById(R.id.login_loginbutton));
		Stub.next(login, ChooseCompany.class);
		// A fresh LoginActivity with nothing typed must move on to ChooseCompany by itself, which
		// only works if the first login saved what auto-login needs.
		Stub.next(Robolectric.setupActivity(LoginActivity.class), ChooseCompany.class);
	}

	@Test
	public void aScreenClosedBeforeItShowsAndAReplyThatIsNotJsonLeaveTheAppUsable() throws Exception {
		// A LoginActivity that is created, started and destroyed without ever resuming must not
		// break the screen created after it.
		Robolectric.buildActivity(LoginActivity.class).create().start().destroy();
		// Makes the login route answer with HTML, so the app receives a reply it cannot parse as
		// JSON.
		server.openPost("/login/accountant", call -> "<html>busy</html>".getBytes());
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_userName)).setText("13800000000");
		((EditText) login.findViewById(R.id.login_pwd)).setText("123456");
		Stub.tap(login.findViewById(R.id.login_loginbutton));
		// Waits for any toast, then lets pending work finish before the text is checked.
		Stub.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		Stub.settle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("BOSS，操作失败了"));
	}

	@Test
	public void refusedLogins() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// With an empty user name the refusal comes before any request, so a plain performClick is
		// enough and the toast is already there.
		login.findViewById(R.id.login_loginbutton).performClick();
		assertEquals("用户名称是必填项！", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.login_userName)).setText("13800000000");
		((EditText) login.findViewById(R.id.login_pwd)).setText("wrong1");
		Stub.tap(login.findViewById(R.id.login_loginbutton));
		// A wrong password is refused by the server, and the activity must not have started any
		// other screen.
		Stub.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** Fills the register screen (in either mode) with the SMS code the server sent, and submits it. */
	private Register submit(Activity login, int button, String phone, String pwd, String wrongCode) throws Exception {
		((EditText) login.findViewById(R.id.login_userName)).setText(phone);
		// button is either login_registerbutton or retrieve_password; both start Register, and the
		// intent is captured to build a real Register activity.
		login.findViewById(button).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		Register register = Robolectric.buildActivity(Register.class, intent).setup().get();
		((EditText) register.findViewById(R.id.register_username)).setText(phone);
		register.findViewById(R.id.register_getauthcode).performClick();
		// The code is read back only after the server holds one for this phone and the success
		// toast shows, so the code entered below exists.
		Stub.waitFor(() -> server.smsCode(phone) != null && "发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) register.findViewById(R.id.register_pwd)).setText(pwd);
		((EditText) register.findViewById(R.id.register_authcode))
				.setText(wrongCode != null ? wrongCode : server.smsCode(phone));
		((EditText) register.findViewById(R.id.email)).setText("new@example.com");
		// Returns without waiting; callers wait for Register to finish or for a refusal toast.
		Stub.tap(register.findViewById(R.id.register_register));
		return register;
	}

	@Test
	public void registerThenLogIn() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		Register register = submit(login, R.id.login_registerbutton, "13900000001", "abc123", null);
		// On success Register finishes with RESULT_OK.
		Stub.waitFor(register::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		// The result is handed to the login screen with receiveResult, which must then fill the
		// user name field with the registered phone.
		shadowOf(login).receiveResult(new Intent(login, Register.class), Activity.RESULT_OK,
				shadowOf(register).getResultIntent());
		assertEquals("13900000001", ((EditText) login.findViewById(R.id.login_userName)).getText().toString());
		ChooseCompany choose = Stub.login("13900000001", "abc123");
		// The newly registered account shows companyTips on its company list.
		Stub.waitFor(() -> choose.findViewById(R.id.companyTips).getVisibility() == View.VISIBLE);
	}

	@Test
	public void wrongSmsCodeIsRefusedAndTheScreenStaysUsable() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// "0000x" is never a code the server issued, so the submission must be refused.
		Register register = submit(login, R.id.login_registerbutton, "13900000002", "abc123", "0000x");
		Stub.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal Register stays open and no dialog is left showing over it.
		assertFalse(register.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void resetPasswordThenLogInWithTheNewOne() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// Password reset reuses the Register form through retrieve_password, for a phone that
		// already has an account.
		Register reset = submit(login, R.id.retrieve_password, "13800000000", "newpw1", null);
		Stub.waitFor(reset::isFinishing);
		// The new password logs in.
		Stub.login("13800000000", "newpw1");
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		((EditText) again.findViewById(R.id.login_userName)).setText("13800000000");
		((EditText) again.findViewById(R.id.login_pwd)).setText("123456");
		Stub.tap(again.findViewById(R.id.login_loginbutton));
		// The old password is now refused.
		Stub.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void approveACompanysRequest() throws Exception {
		ChooseCompany choose = Stub.login("13800000000", "123456");
		ViewGroup companies = (ViewGroup) choose.findViewById(R.id.companyLayout);
		// The company list fills after a server reply, so the test waits for its two rows.
		Stub.waitFor(() -> companies.getChildCount() == 2);
		// A pending company request shows the message badge.
		assertEquals(View.VISIBLE, choose.findViewById(R.id.messageCount).getVisibility());
		choose.findViewById(R.id.newMessage).performClick();
		// The request opens in a popup window once its details arrive.
		Stub.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		View pop = Stub.popup();
		assertEquals("广州南风餐饮有限公司", ((TextView) pop.findViewById(R.id.name)).getText().toString());
		assertEquals("小规模纳税人", ((TextView) pop.findViewById(R.id.zzslx)).getText().toString());
		// Agreeing adds the company as a third row under its short name and hides the badge.
		pop.findViewById(R.id.agree).performClick();
		Stub.waitFor(() -> companies.getChildCount() == 3);
		assertEquals("南风餐饮", ((TextView) companies.getChildAt(2).findViewById(R.id.companyName)).getText().toString());
		assertEquals(View.GONE, choose.findViewById(R.id.messageCount).getVisibility());
	}

	@Test
	public void feedbackMenuOpensWorkOrders() throws Exception {
		ChooseCompany choose = Stub.login("13800000000", "123456");
		choose.findViewById(R.id.workOrder).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The xkhtw entry only shows a toast and starts nothing.
		menu.getContentView().findViewById(R.id.xkhtw).performClick();
		assertEquals("亲，该功能正在制作中~", ShadowToast.getTextOfLatestToast());
		// The menu is opened again, and its xxsytw entry starts WorkOrder.
		choose.findViewById(R.id.workOrder).performClick();
		Stub.popup().findViewById(R.id.xxsytw).performClick();
		assertEquals(WorkOrder.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEndedSessionAsksToLogInAgain() throws Exception {
		// Stores a session id ("GONE") that this test expects the server to treat as ended, before
		// ChooseCompany starts and uses it.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putString("sid", "GONE").commit();
		ChooseCompany choose = Robolectric.setupActivity(ChooseCompany.class);
		// ProgressDialog is also an AlertDialog, so the wait skips it until the real prompt
		// appears.
		Stub.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the prompt must lead back to LoginActivity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stub.next(choose, LoginActivity.class);
	}
}
