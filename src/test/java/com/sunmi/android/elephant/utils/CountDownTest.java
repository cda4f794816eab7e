/*
 * Awaiting a fresh CountDown must return; the timeout turns a hang into a failure.
 */
package com.sunmi.android.elephant.utils;

import org.junit.Test;

public class CountDownTest {

	@Test(timeout = 10000)
	public void awaitReturnsWhenNoTaskIsLeft() {
		new CountDown().await();
	}
}
