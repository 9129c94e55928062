package com.sellatro.accountant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sellatro.accountant.login.ChooseCompany;
import com.sellatro.accountant.login.LoginActivity;
import com.sellatro.accountant.login.Post;
import com.sellatro.accountant.main.MainActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The in-process replacement server that the app reaches through Post.ip, and waiting for its answers. */
public final class Stub {

	private static StubServer server;

	private Stub() {
	}

	/** The server, its data read anew; started once per test JVM before Post.ip is first read. */
	public static synchronized StubServer server() throws Exception {
		if (server == null) {
			server = StubServer.start();
			System.setProperty("accountant.server", server.url());
		} else {
			server.reset();
		}
		Post.flag = true;
		return server;
	}

	/** Runs the main looper until the condition holds (the app's requests answer on background threads). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Taps a view as a person would: after the 2 s in which the app ignores a repeated tap. */
	public static void tap(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		view.performClick();
	}

	/** The screen that `from` started last, created and resumed as the host would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName());
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Logs in on the login screen; returns the company list it opens. */
	public static ChooseCompany login(String name, String password) throws InterruptedException {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_userName)).setText(name);
		((EditText) login.findViewById(R.id.login_pwd)).setText(password);
		tap(login.findViewById(R.id.login_loginbutton));
		return next(login, ChooseCompany.class);
	}

	/** Logs in as the seeded accountant and picks the company at that row of the list. */
	public static MainActivity mainActivity(int row) throws InterruptedException {
		ChooseCompany choose = login("13800000000", "123456");
		final ViewGroup companies = (ViewGroup) choose.findViewById(R.id.companyLayout);
		waitFor(() -> companies.getChildCount() > row);
		companies.getChildAt(row).performClick();
		return next(choose, MainActivity.class);
	}

	/** Every visible text under a view. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	/** The content of the pop-up shown last. */
	public static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The alert dialog shown last, once one other than a progress dialog is there. */
	public static AlertDialog dialog() throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Posts a call of the app with the session that `screen` holds; answers the reply's result. */
	public static String post(StubServer server, Activity screen, String path, JSONObject body) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(server.url() + path).openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		http.setRequestProperty("Cookie", "JSESSIONID=" + screen.getSharedPreferences("userInfo", 0).getString("sid", ""));
		try (OutputStream out = http.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = http.getInputStream()) {
			JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			assertEquals(reply.getString("msg"), 1000, reply.getInt("code"));
			return reply.getString("result");
		}
	}

	/** Saves a voucher of the company's current period as the voucher screen posts it; rows "code debit credit [item [quantity]]". */
	public static void saveVoucher(StubServer server, Activity screen, JSONObject company, String pzlx, String... rows) throws Exception {
		JSONArray entrys = new JSONArray();
		for (String row : rows) {
			String[] f = Arrays.copyOf(row.split(" "), 5);
			f[3] = f[3] == null ? "-" : f[3];
			f[4] = f[4] == null ? "0" : f[4];
			String id = server.find(company.getJSONArray("subjects"), "code", f[0]).getString("id");
			JSONObject entry = new JSONObject().put("brief", "业务").put("jfje", f[1]).put("dfje", f[2])
					.put("subject", new JSONObject().put("id", id).put("code", f[0]))
					.put("amount", f[4]).put("unitPrice", f[4].equals("0") ? "0" : "" + Double.parseDouble(f[1]) / Double.parseDouble(f[4]));
			if (!f[3].equals("-")) {
				entry.put("xjllOpt", new JSONObject().put("id", f[3]));
			}
			entrys.put(entry);
		}
		post(server, screen, "/accountant/saveVoucher", new JSONObject().put("pzlx", pzlx).put("tzrq", company.getString("curPeriod") + "-15")
				.put("entrys", entrys));
	}

	/** Whether no dialog shows (the screen's requests answered). */
	public static boolean idle() {
		return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
	}

	/** Waits for the screen's last request, so that its answer does not land in the next test. */
	public static void settle() throws InterruptedException {
		waitFor(Stub::idle);
	}

	/** Waits for a toast with that text. */
	public static void toast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
