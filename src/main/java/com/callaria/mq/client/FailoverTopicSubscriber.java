/*
 * Keeps a durable topic subscription on top of the failover consumer base. The subscription name
 * is stored before init runs, because onConnected needs it. onConnected builds the topic and the
 * durable subscriber on the current session and reattaches any listener.
 */
package com.callaria.mq.client;

import javax.jms.JMSException;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

public class FailoverTopicSubscriber extends FailoverMessageConsumer implements TopicSubscriber {
	private String subscriberName;

	public FailoverTopicSubscriber(FailoverConnection connection, String destinationName, String subscriberName) throws JMSException {
		this.subscriberName = subscriberName;
		init(connection, destinationName);
	}

	protected void onConnected() throws JMSException {
		// The topic goes into the inherited destination field first, because getTopic on the next
		// line returns null until it is set.
		destination = getSession().createTopic(getDestinationName());
		consumer = getSession().createDurableSubscriber(getTopic(), subscriberName);
		if (listener != null)
			consumer.setMessageListener(listener);
	}

	public boolean getNoLocal() throws JMSException {
		// Before any connection has produced a consumer, this reports false instead of failing.
		if (consumer == null)
			return false;
		else
			return ((TopicSubscriber) consumer).getNoLocal();
	}

	public Topic getTopic() throws JMSException {
		if (destination == null)
			return null;
		else
			return (Topic) destination;
	}

}
