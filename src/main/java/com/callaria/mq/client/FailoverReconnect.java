/*
 * Process-wide registry of FailoverConnections whose connect attempt failed, with one background
 * thread that retries them. add puts a connection in the list and starts the thread if none is
 * running. The thread wakes every second, calls checkConnected on each entry, drops those that
 * connect, and ends once the list is empty.
 */
package com.callaria.mq.client;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JMS客户端自动重连管理
 * 
 *
 */
public class FailoverReconnect {
	private static final Log logger = LogFactory.getLog(FailoverReconnect.class);
	private static FailoverReconnect instance;
	private List<FailoverConnection> connections = new ArrayList<FailoverConnection>();
	private ReconnectCheckThread checkThread;

	public static FailoverReconnect getDefault() {
		if (instance == null) {
			synchronized (FailoverReconnect.class) {
				if (instance == null)
					instance = new FailoverReconnect();
			}
		}
		return instance;
	}

	public void add(FailoverConnection connection) {
		synchronized (connections) {
			// Duplicates are ignored. This also makes the call a no-op when connect() fails inside
			// the thread's own loop: the re-entrant lock is already held there, so the list is not
			// changed during iteration.
			if (connections.contains(connection))
				return;
			if (logger.isDebugEnabled())
				logger.debug("增加一个需要重试的连接：" + connection);
			connections.add(connection);
			if (checkThread == null) {
				checkThread = new ReconnectCheckThread();
				checkThread.start();
			}
		}
	}

	public void remove(FailoverConnection connection) {
		synchronized (connections) {
			if (!connections.contains(connection))
				return;
			if (logger.isDebugEnabled())
				logger.debug("移除一个需要重试的连接：" + connection);
			connections.remove(connection);
		}
	}

	private class ReconnectCheckThread extends Thread {
		public ReconnectCheckThread() {
			super("FailoverReconnect");
		}

		@Override
		public void run() {
			logger.debug("连接重试线程已启动");
			List<FailoverConnection> successConnections = new ArrayList<FailoverConnection>();
			while (true) {
				synchronized (connections) {
					// Checked and cleared under add()'s lock, so a connection added after this finds no
					// thread and starts a new one.
					if (connections.isEmpty()) {
						checkThread = null;
						break;
					}
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					logger.warn("连接重试线程被中断");
					checkThread = null;
					break;
				}
				successConnections.clear();
				synchronized (connections) {
					// checkConnected still enforces each connection's reconnect interval, so with
					// the default 60000 ms most one-second passes make no attempt.
					for (FailoverConnection connection : connections)
						if (connection.checkConnected())
							successConnections.add(connection);
					connections.removeAll(successConnections);
				}
			}
			logger.debug("已经没有需要重试的连接，连接重试线程关闭");
		}
	}
}
