package com.callaria.mq.client;

import javax.jms.JMSException;

/**
 * JMS客户端连接侦听器
 * 
 *
 */
public interface FailoverConnectionListener {
	/**
	 * 客户端连接已通过。当客户端连接中断后，当再次连接成功时，会再次收到此通知。此时通知回调中可选择重新创建所有的producer、consumer等客户端
	 * 
	 * @throws JMSException
	 */
	void onConnected() throws JMSException;
	
	/**
	 * 当JMS客户端连接关闭时的通知回调。
	 * 
	 * @throws JMSException
	 */
	void onClosed() throws JMSException;
}
