/*
 * Specializes the failover producer so that it publishes to a topic, named by destinationName,
 * instead of another destination type.
 */
package com.callaria.mq.client;

import javax.jms.Destination;
import javax.jms.JMSException;

/**
 * 失败重连的主题消息发布者，每次连接建立时向主题创建发送者
 * 
 *
 */
public class FailoverTopicPublisher extends FailoverMessageProducer {

	public FailoverTopicPublisher(FailoverConnection connection, String destinationName) throws JMSException {
		super(connection, destinationName);
	}

	/**
	 * Makes the topic from the stored name on whichever session getSession returns when this is
	 * called.
	 */
	protected Destination createDestination() throws JMSException {
		return getSession().createTopic(getDestinationName());
	}
}
