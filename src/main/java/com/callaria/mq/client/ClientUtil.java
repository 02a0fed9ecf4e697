/*
 * Opens plain ActiveMQ JMS connections. The no-argument form fills in the library's default
 * credentials and a local failover URL; the other form builds a new connection factory from the
 * given values on every call.
 */
package com.callaria.mq.client;

import javax.jms.Connection;
import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ClientUtil {
	private static final Log logger = LogFactory.getLog(ClientUtil.class);

	/**
	 * 根据默认位置服务器连接
	 * 
	 * @return
	 * @throws JMSException
	 */
	public static Connection createConnection() throws JMSException {
		return createConnection(ActiveMQConnection.DEFAULT_USER, ActiveMQConnection.DEFAULT_PASSWORD, "failover://tcp://localhost:61616");
	}

	/**
	 * 根据指定位置服务器连接
	 * 
	 * @param user
	 * @param password
	 * @param url
	 * @return
	 * @throws JMSException
	 */
	public static Connection createConnection(String user, String password, String url) throws JMSException {
		if (logger.isDebugEnabled())
			logger.debug(String.format("JMS连接尝试[user: %s, url: %s]", user, url));
		// A new factory is built per call, so nothing is pooled. The caller owns the returned
		// connection and must close it.
		ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(user, password, url);
		return connectionFactory.createConnection();
	}
}
