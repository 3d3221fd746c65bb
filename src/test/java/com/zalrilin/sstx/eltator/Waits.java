/*
 * Polls a condition while draining the Robolectric main looper, for app code that works on other
 * threads and posts its results back. until idles the main looper, checks the condition, then
 * sleeps 20 ms, for up to 10 seconds. It fails with the given description if the condition never
 * holds. settle idles the same way for a fixed 500 ms without any condition.
 */
package com.zalrilin.sstx.eltator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Lets the app's background threads and main-thread posts run until a condition holds. */
public final class Waits {

	private Waits() {
	}

	public static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// A last check after the deadline lets a condition that became true during the final sleep
		// still pass.
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** Lets pending work settle when nothing visible is expected to change. */
	public static void settle() {
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
