/*
 * Queue consumer that survives reconnects. The message listener is kept in a field and set again
 * on each new JMS consumer that onConnected creates. Every MessageConsumer call first goes through
 * checkConnected, which may try to connect, and returns null or does nothing when no connection is
 * available.
 */
package com.callaria.mq.client;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;

/**
 * 失败重连的消息接收者
 * 
 *
 */
public class FailoverMessageConsumer extends FailoverClient implements MessageConsumer {
	protected MessageListener listener;
	protected MessageConsumer consumer;
	
	protected FailoverMessageConsumer() {
	}
	
	public FailoverMessageConsumer(FailoverConnection connection, String destinationName) throws JMSException {
		init(connection, destinationName);
	}

	public MessageListener getMessageListener() throws JMSException {
		return listener;
	}

	public String getMessageSelector() throws JMSException {
		if(checkConnected())
			return consumer.getMessageSelector();
		else
			return null;
	}

	/**
	 * A null result means either that there is no connection or, as in JMS, that the consumer was
	 * closed during the receive.
	 */
	public Message receive() throws JMSException {
		if(checkConnected())
			return consumer.receive();
		else
			return null;
	}

	public Message receive(long timeout) throws JMSException {
		if(checkConnected())
			return consumer.receive(timeout);
		else
			return null;
	}

	public Message receiveNoWait() throws JMSException {
		if(checkConnected())
			return consumer.receiveNoWait();
		else
			return null;
	}

	public void setMessageListener(MessageListener listener) throws JMSException {
		// Stored first, so a listener set while disconnected is applied when onConnected runs.
		this.listener = listener;
		if(checkConnected())
			consumer.setMessageListener(listener);
	}
	
	protected void onConnected() throws JMSException {
		// Always a queue named by the destination name. A new destination and consumer are created
		// for each connection.
		destination = getSession().createQueue(getDestinationName());
		consumer = getSession().createConsumer(getDestination());
		if (listener != null) {
			consumer.setMessageListener(listener);
		}
	}

	@Override
	protected void onClose() throws JMSException {
		if (consumer != null) {
			consumer.close();
			consumer = null;
		}
	}
}
