package com.evvivik;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.evvivik.util.Constant;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import newsserver.NewsServer;

/**
 * Shared by the tests and Start: the replacement server, and waiting for the app's background work.
 */
class App {
	private static NewsServer server;

	/** Points the app at the replacement server on 127.0.0.1. */
	static void serve() throws Exception {
		if (server == null) {
			server = new NewsServer();
		}
		Constant.API = server.api;
		Constant.URL = server.feed;
	}

	/** Lets the AsyncTasks queued so far end, and the main looper deliver what they post. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 4; i++) {
			CountDownLatch latch = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
			latch.await(10, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
