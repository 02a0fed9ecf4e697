/*
 * Keeps a list of named counters that any thread may step, plus a start and a stop time, and
 * formats the total, the elapsed milliseconds and the rate per second for the whole set and for
 * each counter. Counters come from createCounter, which adds them to a copy-on-write list. start
 * sets every existing counter to one value and then records the start time, and stop fixes the end
 * time. Before start is called the elapsed time is 0.
 */
package com.callaria.common.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 计数器管理，统计一组命名计数器的总数、耗时和速率
 * 
 *
 */
public class CounterManager {
	private String name;
	/**
	 * Copy-on-write, so the loops in start, getValue and toStringFull iterate over a snapshot and
	 * do not throw ConcurrentModificationException while createCounter adds to the list.
	 */
	private List<Counter> counters = new CopyOnWriteArrayList<Counter>();
	/**
	 * 0 means start was never called, and getElapsedTime then returns 0.
	 */
	private long startTime = 0;
	private long stopTime = 0;
	private boolean running = false;

	public CounterManager(String name) {
		this.name = name;
	}

	public Counter createCounter(String name) {
		Counter counter = new Counter(name);
		counters.add(counter);
		return counter;
	}

	/**
	 * 开始计时，所有计数器从指定值开始计数
	 * 
	 * @param value
	 */
	public void start(int value) {
		// Only counters that exist now are set; a counter created after this call starts at 0, not
		// at value.
		for (Counter counter : counters)
			counter.value.set(value);
		startTime = System.currentTimeMillis();
		running = true;
	}

	public void stop() {
		stopTime = System.currentTimeMillis();
		running = false;
	}

	/**
	 * 所有计数器的总数
	 */
	public long getValue() {
		long value = 0;
		for (Counter counter : counters)
			value += counter.value.get();
		return value;
	}

	/**
	 * 耗时（毫秒），计时中则到当前时间为止
	 */
	private long getElapsedTime() {
		if (startTime == 0)
			return 0;
		// While running, the time runs up to now; after stop it is fixed, e.g. a start at 1000 and
		// a stop at 1250 give 250 on every later call.
		return (running ? System.currentTimeMillis() : stopTime) - startTime;
	}

	/**
	 * Rate is value per millisecond times 1000, e.g. 500 counts over 250 ms gives 2000.00/秒.
	 */
	private static String format(String name, long value, long elapsedTime) {
		// Under 1 ms counts as 1 ms, so the rate stays finite.
		return String.format("%s：总数%d，耗时%dms，速率%.2f/秒", name, value, elapsedTime, value * 1000.0 / Math.max(elapsedTime, 1));
	}

	public String toString() {
		return format(name, getValue(), getElapsedTime());
	}

	/**
	 * 总计一行，之后每个计数器一行
	 */
	public String toStringFull() {
		// One elapsed time is taken for the total line and every counter line, so their rates
		// share a base.
		long elapsedTime = getElapsedTime();
		StringBuilder sb = new StringBuilder(format(name, getValue(), elapsedTime));
		for (Counter counter : counters)
			sb.append(String.format("%n  ")).append(format(counter.name, counter.value.get(), elapsedTime));
		return sb.toString();
	}

	/**
	 * 计数器，可由多个线程同时计数
	 */
	public static class Counter {
		private String name;
		private AtomicLong value = new AtomicLong();

		private Counter(String name) {
			this.name = name;
		}

		public void step() {
			value.incrementAndGet();
		}
	}
}
