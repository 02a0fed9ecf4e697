/*
 * Base class for producers and consumers that rebuild themselves each time a shared
 * FailoverConnection comes up. init registers an inner listener on the connection. On each connect
 * event, that listener calls the subclass's onConnected, which creates the destination and JMS
 * objects on the connection's session. On each close event, it calls close, which runs onClose and
 * drops the destination.
 */
package com.callaria.mq.client;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JMS客户端连接失败重连
 * 
 *
 */
public abstract class FailoverClient {
	private static final Log logger = LogFactory.getLog(FailoverClient.class);
	private FailoverConnection connection;
	private String destinationName;
	private Listener listener = new Listener();

	protected Destination destination;

	protected void init(FailoverConnection connection, String destinationName) throws JMSException {
		this.connection = connection;
		this.destinationName = destinationName;
		// If the connection is already up, addListener runs onConnected at once, so subclass
		// fields must be initialised before init is called.
		this.connection.addListener(listener);
	}

	protected FailoverConnection getFailoverConnection() {
		return connection;
	}

	public Connection getConnection() {
		return connection.getConnection();
	}

	public Session getSession() {
		return connection.getSession();
	}

	protected abstract void onConnected() throws JMSException;

	protected abstract void onClose() throws JMSException;

	public String getDestinationName() {
		return destinationName;
	}

	public Destination getDestination() {
		return destination;
	}

	/**
	 * 检查连接状态，如果未建立，则尝试建立连接
	 * 
	 * @return
	 */
	public boolean checkConnected() {
		return connection.checkConnected();
	}

	/**
	 * Runs for the connection's close event as well as for direct calls. The listener stays
	 * registered, so a later reconnect runs onConnected again.
	 */
	public void close() throws JMSException {
		onClose();
		destination = null;
		if (logger.isDebugEnabled())
			logger.debug("连接已关闭，" + toString());
	}

	/**
	 * 连接已建立
	 */
	private void connect() throws JMSException {
		onConnected();
		if (logger.isDebugEnabled())
			logger.debug("连接已建立，" + toString());
	}

	public String toString() {
		return String.format("%s[%s]", getClass().getSimpleName(), connection);
	}

	private class Listener implements FailoverConnectionListener {
		@Override
		public void onConnected() {
			// Errors are logged and not rethrown, so the connection's fireListener never sees them
			// and does not roll back other listeners because this client failed.
			try {
				FailoverClient.this.connect();
			} catch (Exception e) {
				logger.warn(String.format("连接JMS客户端失败。%s。错误：%s", FailoverClient.this.toString(), e));
				logger.debug("堆栈：", e);
			}
		}

		@Override
		public void onClosed() {
			try {
				FailoverClient.this.close();
			} catch (Exception e) {
				logger.warn(String.format("关闭JMS客户端失败。%s。错误：%s", FailoverClient.this.toString(), e));
				logger.debug("堆栈：", e);
			}
		}

	}
}
