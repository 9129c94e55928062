package com.sellatro.accountant;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sellatro.accountant.login.Post;

import java.util.function.BooleanSupplier;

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
}
