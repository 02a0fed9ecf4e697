/*
 * Checks that counters stepped from two threads add up exactly, and that both report formats show
 * the totals.
 */
package com.callaria.common.util;

import junit.framework.TestCase;

public class CounterManagerTest extends TestCase {

	public void testTotalOfCountersSteppedFromTwoThreads() throws Exception {
		CounterManager cm = new CounterManager("计数");
		final CounterManager.Counter a = cm.createCounter("a");
		CounterManager.Counter b = cm.createCounter("b");
		cm.start(0);
		Thread thread = new Thread() {
			public void run() {
				for (int i = 0; i < 100000; i++)
					a.step();
			}
		};
		thread.start();
		for (int i = 0; i < 100000; i++)
			a.step();
		// Counter a gets two loops of 100000 steps and b gets one step, so the total is 200001;
		// the atomic counter loses no step.
		b.step();
		thread.join();
		cm.stop();
		assertEquals(200001, cm.getValue());
		// Elapsed time and rate vary between runs, so the pattern matches only their digits.
		assertTrue(cm.toString(), cm.toString().matches("计数：总数200001，耗时\\d+ms，速率[\\d.]+/秒"));
		assertTrue(cm.toStringFull(), cm.toStringFull().contains("b：总数1，"));
	}
}
