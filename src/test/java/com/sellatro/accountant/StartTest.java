/*
 * Checks the two launch paths that the int "code" in the "userInfo" preferences chooses between.
 * With nothing stored, the guide pager shows and its button turns the pages before opening login.
 * With code 1, a single splash view shows and starts login later, by itself.
 */
package com.sellatro.accountant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sellatro.accountant.login.LoginActivity;
import com.sellatro.accountant.main.OpenInterfaceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		// Only the side effects are needed here: the stub's address set as a property and
		// Post.flag set, before the app first reads them.
		Stub.server();
	}

	@Test
	public void firstLaunchShowsTheGuideThenLogin() throws Exception {
		OpenInterfaceActivity open = Robolectric.setupActivity(OpenInterfaceActivity.class);
		// No "code" is stored yet, so the multi-page guide shows.
		assertEquals(View.VISIBLE, open.findViewById(R.id.multiple).getVisibility());
		TextView tips = (TextView) open.findViewById(R.id.tips);
		ViewPager pager = (ViewPager) open.findViewById(R.id.welcomePager);
		tips.performClick();
		tips.performClick();
		// Two clicks move the pager from item 0 to item 2, the last page, whose button then reads
		// 立即体验.
		assertEquals(2, pager.getCurrentItem());
		assertEquals("立即体验", tips.getText().toString());
		tips.performClick();
		// The third click starts login instead of turning a page.
		Intent next = shadowOf(open).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void laterLaunchShowsTheSplashThenLogin() throws Exception {
		// commit writes the value synchronously, so the screen set up next sees code 1.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putInt("code", 1).commit();
		final OpenInterfaceActivity open = Robolectric.setupActivity(OpenInterfaceActivity.class);
		assertEquals(View.VISIBLE, open.findViewById(R.id.single).getVisibility());
		assertEquals(View.GONE, open.findViewById(R.id.multiple).getVisibility());
		// Nothing has started yet, which shows that login follows only after a delay.
		assertNull(shadowOf(open).peekNextStartedActivity());
		// waitFor keeps idling the main looper until the delayed start has happened.
		Stub.waitFor(() -> shadowOf(open).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(open).getNextStartedActivity().getComponent().getClassName());
	}
}
