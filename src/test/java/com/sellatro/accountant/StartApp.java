/*
 * Walks the app from its launcher through the guide, login and company list to the main screen,
 * printing each screen it reaches. It never calls Stub.server, so every request goes wherever the
 * accountant.server property points. Each step waits for the started screen through Stub.next and
 * builds it, so the walk only moves forward once the app itself has started that screen.
 */
package com.sellatro.accountant;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sellatro.accountant.login.ChooseCompany;
import com.sellatro.accountant.login.LoginActivity;
import com.sellatro.accountant.main.MainActivity;
import com.sellatro.accountant.main.OpenInterfaceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: runs the app from its launcher as a phone would, against the server that
 * -Daccountant.server names (logging in as -Dname / -Dpassword), and prints the screens it passes through. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// setupActivity creates, starts and resumes the launcher screen, as the host would.
		Activity screen = Robolectric.setupActivity(OpenInterfaceActivity.class);
		System.out.println("screen: " + screen.getClass().getSimpleName());
		TextView tips = (TextView) screen.findViewById(R.id.tips);
		// The guide has three pages: the first two clicks turn pages, and the third starts the
		// login screen.
		for (int page = 1; page <= 3; page++) {
			System.out.println("  guide page " + page + ", button \"" + tips.getText() + "\"");
			tips.performClick();
		}
		LoginActivity login = Stub.next(screen, LoginActivity.class);
		System.out.println("screen: LoginActivity");
		((EditText) login.findViewById(R.id.login_userName)).setText(System.getProperty("name", "13800000000"));
		((EditText) login.findViewById(R.id.login_pwd)).setText(System.getProperty("password", "123456"));
		// Stub.tap advances the looper 2 s first, so the login click is not ignored as a repeat.
		Stub.tap(login.findViewById(R.id.login_loginbutton));
		ChooseCompany choose = Stub.next(login, ChooseCompany.class);
		final ViewGroup companies = (ViewGroup) choose.findViewById(R.id.companyLayout);
		// The company rows are filled from the server's reply, so the test waits until at least
		// one row exists.
		Stub.waitFor(() -> companies.getChildCount() > 0);
		System.out.println("screen: ChooseCompany");
		for (int i = 0; i < companies.getChildCount(); i++) {
			System.out.println("  " + ((TextView) companies.getChildAt(i).findViewById(R.id.companyName)).getText());
		}
		// Clicking the first company row opens the main screen.
		companies.getChildAt(0).performClick();
		MainActivity main = Stub.next(choose, MainActivity.class);
		System.out.println("screen: MainActivity, title \"" + ((TextView) main.findViewById(R.id.mainTitle)).getText() + "\"");
	}
}
