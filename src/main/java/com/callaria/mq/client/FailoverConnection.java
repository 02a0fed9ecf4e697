/*
 * Holds one ActiveMQ connection and session, opened on the given URL wrapped in failover transport
 * under a fixed client ID. checkConnected and the getters that use it connect on demand, but make
 * at most one attempt per reconnect interval. A failed connect hands this object to
 * FailoverReconnect, whose thread keeps calling checkConnected until it succeeds. connect and
 * close are synchronized and notify the registered listeners, such as FailoverClient instances, so
 * they can build or tear down their producers and consumers on the shared session.
 */
package com.callaria.mq.client;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnection;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 连接失败重连
 * 
 *
 */
public class FailoverConnection {
	private static final Log logger = LogFactory.getLog(FailoverConnection.class);
	private static final int EVENT_CONNECTED = 0;
	private static final int EVENT_CLOSED = 1;

	/**
	 * 默认重连间隔（毫秒）
	 */
	public static final int DEFAULT_RECONNECT_INTERVAL = 60000;
	/**
	 * 默认连接超时时间
	 */
	public static final int DEFAULT_CONNECT_TIMEOUT = 1000;

	private int reconnectInterval = DEFAULT_RECONNECT_INTERVAL;
	private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
	/**
	 * Start time of the last connect attempt. The initial 0 lets the first checkConnected try
	 * immediately.
	 */
	private long lastReconnectTime = 0;
	private Connection connection;
	private Session session;
	private String user;
	private String password;
	private String url;
	private String clientId;
	/**
	 * A set, so adding the same listener twice keeps one entry; notification order is not defined.
	 */
	private Set<FailoverConnectionListener> listeners = new HashSet<FailoverConnectionListener>();

	/**
	 * 创建指定服务器url连接
	 * 
	 * @param url
	 * @param clientId
	 */
	public FailoverConnection(String url, String clientId) {
		if (url == null)
			throw new IllegalArgumentException("参数url不能为空");
		// getConnectUrl adds the failover wrapper itself, so the given URL must be a bare
		// transport URL.
		if (url.contains("failover"))
			throw new IllegalArgumentException("参数url不需要协带failover");
		if (clientId == null)
			throw new IllegalArgumentException("参数clientId不能为空");
		this.user = ActiveMQConnection.DEFAULT_USER;
		this.password = ActiveMQConnection.DEFAULT_PASSWORD;
		this.url = url;
		this.clientId = clientId;
	}

	/**
	 * 根据指定服务器连接
	 * 
	 * @param url
	 * @param clientId
	 * @param user
	 * @param password
	 */
	public FailoverConnection(String url, String clientId, String user, String password) {
		super();
		if (url == null)
			throw new IllegalArgumentException("参数url不能为空");
		if (url.contains("failover"))
			throw new IllegalArgumentException("参数url不需要协带failover");
		if (clientId == null)
			throw new IllegalArgumentException("参数clientId不能为空");
		this.user = user;
		this.password = password;
		this.url = url;
		this.clientId = clientId;
	}

	/**
	 * Returns null rather than throwing when no connection exists and either no attempt is due or
	 * the attempt fails.
	 */
	public Session getSession() {
		if (checkConnected())
			return session;
		else
			return null;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getUrl() {
		return url;
	}

	public Connection getConnection() {
		if (checkConnected())
			return connection;
		else
			return null;
	}

	/**
	 * 设置连接失败的重试间隔（毫秒）
	 * 
	 * @param reconnectInterval
	 */
	public void setReconnectInterval(int reconnectInterval) {
		this.reconnectInterval = reconnectInterval;
	}

	/**
	 * 设置连接超时时间（毫秒）
	 * 
	 * @param connectTimeout
	 */
	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public String getConnectUrl() {
		String param = String.format("timeout=%d", getConnectTimeout());
		int paramPos = url.indexOf('?');
		String baseUrl;
		if (paramPos >= 0) {
			param = url.substring(paramPos) + "&" + param;
			baseUrl = url.substring(0, paramPos);
		} else {
			param = "?" + param;
			baseUrl = url;
		}
		return String.format("failover:(%s)%s", baseUrl, param);
	}

	public int getReconnectInterval() {
		return reconnectInterval;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	/**
	 * 检查当前连接状态，如果未建立连接，则尝试连接
	 * 
	 * @return
	 */
	public boolean checkConnected() {
		if (isConnected())
			return true;
		long now = System.currentTimeMillis();
		// With the default 60000 ms interval, after a failed attempt at t=0, calls before t=60000
		// return false without trying again.
		if (now - lastReconnectTime >= getReconnectInterval()) {
			if (connect())
				return true;
			// Restarts the wait from the end of the failed attempt, not from its start.
			lastReconnectTime = System.currentTimeMillis();
			return false;
		} else {
			if (logger.isDebugEnabled())
				logger.debug(String.format("操作失败，%s未连接", this));
			return false;
		}
	}

	/**
	 * True whenever a connection object is held; the broker link itself is not checked here.
	 */
	public boolean isConnected() {
		if (this.connection != null)
			return true;
		else
			return false;
	}

	/**
	 * 连接JMS服务器。
	 * 
	 * @return
	 */
	public synchronized boolean connect() {
		// Re-checked under the lock so that concurrent callers connect only once.
		if (isConnected())
			return true;
		try {
			if (logger.isDebugEnabled())
				logger.debug(String.format("%s准备连接...", this));
			try {
				// Set before trying, so a slow or failing attempt still counts toward the
				// interval.
				resetLastReconnectTime();
				connection = ClientUtil.createConnection(getUser(), getPassword(), getConnectUrl());
				connection.setClientID(getClientId());
				connection.start();
				// The session must be assigned before the event fires. Clients create their
				// destinations, producers and consumers through getSession, which returns the
				// session only once the connection is non-null.
				session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
				// If a listener fails here, the catch below closes whatever was opened and nulls
				// both fields, so isConnected becomes false again.
				fireListener(EVENT_CONNECTED);
				logger.info(String.format("%s连接成功", this));
				return true;
			} catch (JMSException err) {
				try {
					if (session != null) {
						session.close();
						session = null;
					}
					if (connection != null) {
						connection.close();
						connection = null;
					}
				} catch (Exception e) {
					logger.warn(String.format("%s连接失败后清理关闭也失败。消息：%s", this, e));
					logger.debug("堆栈：", e);
					// Nulled even when closing failed, so the next check retries instead of
					// treating the broken connection as live. When the session failed to close, the
					// connection is not closed yet and is closed here.
					if (session != null)
						try {
							connection.close();
						} catch (JMSException closeErr) {
							logger.debug("堆栈：", closeErr);
						}
					session = null;
					connection = null;
				}
				throw err;
			}
		} catch (JMSException e) {
			// Queued for the background retry thread; the caller just gets false.
			FailoverReconnect.getDefault().add(this);
			logger.warn(String.format("连接建立失败，将会在%dms后再次尝试，重试过程中的发送消息将被忽略。错误：%s", getReconnectInterval(), e));
			logger.debug("堆栈：", e);
			return false;
		}
	}

	public synchronized void close() throws JMSException {
		if (!isConnected())
			return;
		if (logger.isDebugEnabled())
			logger.debug(String.format("%s准备关闭...", this));
		FailoverReconnect.getDefault().remove(this);
		// Listeners are told before the session closes, so they can close their producers and
		// consumers while it still works.
		fireListener(EVENT_CLOSED);
		// The connection is closed and both are cleared even when closing the session fails.
		try {
			session.close();
		} finally {
			session = null;
			Connection closing = connection;
			connection = null;
			closing.close();
		}
		logger.info(String.format("%s关闭完成", this));
	}

	public String getClientId() {
		return clientId;
	}

	private void resetLastReconnectTime() {
		lastReconnectTime = System.currentTimeMillis();
	}

	/**
	 * When called while connected, the new listener is notified at once; if that notification
	 * throws, the listener is not added.
	 */
	public void addListener(FailoverConnectionListener listener) throws JMSException {
		if (isConnected())
			listener.onConnected();
		listeners.add(listener);

	}

	public void removeListener(FailoverConnectionListener listener) {
		listeners.remove(listener);
	}

	private void fireListener(int event) throws JMSException {
		List<FailoverConnectionListener> successListeners = new ArrayList<FailoverConnectionListener>();
		switch (event) {
		case EVENT_CONNECTED:
			// If a listener fails, the listeners already notified are sent onClosed, and the error
			// is rethrown to connect.
			try {
				for (FailoverConnectionListener listener : listeners) {
					listener.onConnected();
					successListeners.add(listener);
				}
			} catch (JMSException err) {
				for (FailoverConnectionListener listener : successListeners) {
					try {
						listener.onClosed();
					} catch (Exception e) {
						logger.warn(String.format("通知连接关闭失败，%s。错误：%s", listener, e));
						logger.debug("堆栈：", e);
					}
				}
				throw err;
			}
			break;
		case EVENT_CLOSED:
			// Close errors are logged per listener, so one failure stops neither the other
			// listeners nor the close.
			for (FailoverConnectionListener listener : listeners)
				try {
					listener.onClosed();
				} catch (Exception e) {
					logger.warn(String.format("通知连接关闭失败，%s。错误：%s", listener, e));
					logger.debug("堆栈：", e);
				}
			break;
		default:
			throw new IllegalArgumentException(String.format("未知的event类型[%d]", event));
		}
	}

	public String toString() {
		return String.format("%s[url: %s clientId: %s]", getClass().getSimpleName(), getConnectUrl(), getClientId());
	}
}
