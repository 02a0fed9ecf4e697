/*
 * Queue producer that survives reconnects and drops messages, rather than throwing, while the
 * broker is unreachable. Delivery settings are kept in fields; the setters push them to the live
 * producer, and onConnected reapplies them to each new producer. send goes through checkConnected,
 * then uses canSend and its own lastReconnectTime to limit retries after a send failure to one per
 * connection reconnect interval. A send error is logged and never thrown to the caller.
 */
package com.callaria.mq.client;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 失败重连的消息发送者
 * 
 *
 */
public class FailoverMessageProducer extends FailoverClient implements MessageProducer {
	private static final Log logger = LogFactory.getLog(FailoverMessageProducer.class);
	protected MessageProducer producer;
	private int deliveryMode = DeliveryMode.PERSISTENT;
	private boolean disableMessageID = false;
	private boolean disableMessageTimestamp = false;
	private int priority = Message.DEFAULT_PRIORITY;
	private long timeToLive = Message.DEFAULT_TIME_TO_LIVE;
	/**
	 * Set to false after a failed send; set back to true by the next successful send or by a new
	 * connection.
	 */
	private boolean canSend = true;
	/**
	 * Time of the last failed send or of the last connect, kept separately from the connection's
	 * own timer.
	 */
	private long lastReconnectTime = 0;

	protected FailoverMessageProducer() {
	}

	public FailoverMessageProducer(FailoverConnection connection, String destinationName) throws JMSException {
		init(connection, destinationName);
	}

	protected void onClose() throws JMSException {
		if (producer != null) {
			producer.close();
			producer = null;
		}
	}

	protected void onConnected() throws JMSException {
		destination = createDestination();
		producer = getSession().createProducer(getDestination());
		producer.setDeliveryMode(getDeliveryMode());
		producer.setPriority(getPriority());
		producer.setTimeToLive(getTimeToLive());
		producer.setDisableMessageID(getDisableMessageID());
		producer.setDisableMessageTimestamp(getDisableMessageTimestamp());
		// A fresh producer starts with sending allowed and the retry timer reset, regardless of
		// failures on the old one.
		canSend = true;
		resetLastReconnectTime();
	}

	/**
	 * 每次连接建立时创建发送目标，默认为队列
	 */
	protected Destination createDestination() throws JMSException {
		// Called on every connect; subclasses can override it to send to a different kind of
		// destination.
		return getSession().createQueue(getDestinationName());
	}

	private void resetLastReconnectTime() {
		lastReconnectTime = System.currentTimeMillis();
	}

	public int getDeliveryMode() throws JMSException {
		return deliveryMode;
	}

	public boolean getDisableMessageID() throws JMSException {
		return disableMessageID;
	}

	public boolean getDisableMessageTimestamp() throws JMSException {
		return disableMessageTimestamp;
	}

	public int getPriority() throws JMSException {
		return priority;
	}

	public long getTimeToLive() throws JMSException {
		return timeToLive;
	}

	public void send(Message message) throws JMSException {
		// Uses the destination created at the last connect, which is null before the first
		// connection and after close.
		send(getDestination(), message, deliveryMode, priority, timeToLive);
	}

	public void send(Destination destination, Message message) throws JMSException {
		send(destination, message, deliveryMode, priority, timeToLive);
	}

	public void send(Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
		send(getDestination(), message, deliveryMode, priority, timeToLive);
	}

	public void send(Destination destination, Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
		// When there is no connection and no attempt is due, the message is dropped without an
		// error.
		if (!checkConnected())
			return;
		if (canSend) {
			try {
				producer.send(destination, message, deliveryMode, priority, timeToLive);
			} catch (JMSException err) {
				resetLastReconnectTime();
				// Example with the default 60000 ms interval: a send fails at t=0, sends at
				// t=30000 are dropped with only a debug log, and the first send at or after
				// t=60000 is tried again.
				canSend = false;
				logger.warn(String.format("消息发送失败，%s连接中断，将在%dms后重试，且重试过程中的发送消息将被忽略。错误：%s", this,
						getFailoverConnection().getReconnectInterval(), err));
				logger.debug("堆栈：", err);
			}
		} else {
			long now = System.currentTimeMillis();
			// Once the retry window is open, one message is tried on the current producer. Success
			// lifts the block; failure restarts the window.
			if (now - lastReconnectTime >= getFailoverConnection().getReconnectInterval()) {
				try {
					producer.send(destination, message, deliveryMode, priority, timeToLive);
					canSend = true;
				} catch (JMSException err) {
					resetLastReconnectTime();
					logger.warn(String.format("消息发送失败，%s连接中断，将在%dms后重试，且重试过程中的发送消息将被忽略。错误：%s", this,
							getFailoverConnection().getReconnectInterval(), err));
					logger.debug("堆栈：", err);
				}
			} else {
				if (logger.isDebugEnabled())
					logger.debug(String.format("消息发送失败，%s连接中断", this));
			}
		}
	}

	public void setDeliveryMode(int deliveryMode) throws JMSException {
		// Kept for the next producer and applied to the current one if it exists.
		this.deliveryMode = deliveryMode;
		if (producer != null)
			producer.setDeliveryMode(deliveryMode);
	}

	public void setDisableMessageID(boolean value) throws JMSException {
		this.disableMessageID = value;
		if (producer != null)
			producer.setDisableMessageID(this.disableMessageID);
	}

	public void setDisableMessageTimestamp(boolean value) throws JMSException {
		this.disableMessageTimestamp = value;
		if (producer != null)
			producer.setDisableMessageTimestamp(this.disableMessageTimestamp);
	}

	public void setPriority(int priority) throws JMSException {
		this.priority = priority;
		if (producer != null)
			producer.setPriority(priority);
	}

	public void setTimeToLive(long timeToLive) throws JMSException {
		this.timeToLive = timeToLive;
		if (producer != null)
			producer.setTimeToLive(timeToLive);
	}
}
