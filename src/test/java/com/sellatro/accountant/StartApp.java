package com.sellatro.accountant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.sellatro.accountant.main.OpenInterfaceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: runs the app from its launcher as a phone would, against the server that
 * -Daccountant.server names, and prints the screens it passes through. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.setupActivity(OpenInterfaceActivity.class);
		System.out.println("screen: " + screen.getClass().getSimpleName());
		TextView tips = (TextView) screen.findViewById(R.id.tips);
		for (int page = 1; page <= 3; page++) {
			System.out.println("  guide page " + page + ", button \"" + tips.getText() + "\"");
			tips.performClick();
		}
		screen = next(screen);
	}

	private static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(type, intent).setup().get();
		System.out.println("screen: " + type.getSimpleName());
		return screen;
	}
}
