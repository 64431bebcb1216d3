package com.eltetec.ecdict;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

/** Shared steps of the tests: the app's own start, and waiting for its background work. */
public class TestApp {

	/** Runs what is posted to the main thread until the condition holds (background work included). */
	public static void waitUntil(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** MainActivity copies the dict asset on a first launch; this waits until it has stored dbpath. */
	public static void waitForDictionary(Activity activity) {
		waitUntil(() -> activity.getSharedPreferences("config", 0).contains("dbpath"));
	}
}
