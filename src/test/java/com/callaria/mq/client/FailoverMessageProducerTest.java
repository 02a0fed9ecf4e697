/*
 * Checks that FailoverMessageProducer applies a delivery mode set before connecting, and that
 * after a failed send later sends are dropped until the reconnect interval has passed.
 */
package com.callaria.mq.client;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.TextMessage;

import com.callaria.mq.server.BrokerTestCase;

public class FailoverMessageProducerTest extends BrokerTestCase {
	private FailoverConnection connection = new FailoverConnection("tcp://localhost:9105", "producerTest");
	private FailoverMessageProducer producer;
	private FailoverMessageConsumer consumer;

	protected void setUp() throws Exception {
		super.setUp();
		// Producer and consumer are both registered on the connection before connect, which must
		// return true.
		producer = new FailoverMessageProducer(connection, "pq");
		// Made before connecting, so onConnected has to apply it to the new producer.
		producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
		consumer = new FailoverMessageConsumer(connection, "pq");
		assertTrue(connection.connect());
	}

	protected void tearDown() throws Exception {
		connection.close();
		super.tearDown();
	}

	private void send(String text) throws Exception {
		producer.send(producer.getSession().createTextMessage(text));
	}

	public void testRoundTripKeepsSettingMadeBeforeConnect() throws Exception {
		send("队列消息");
		Message message = consumer.receive(5000);
		assertEquals("队列消息", ((TextMessage) message).getText());
		assertEquals(DeliveryMode.NON_PERSISTENT, message.getJMSDeliveryMode());
		// producer.producer is the underlying JMS producer, reached from the same package; its
		// mode shows that the setting was applied to it, not only to the message.
		assertEquals(DeliveryMode.NON_PERSISTENT, producer.producer.getDeliveryMode());
	}

	public void testSendsAfterFailureDroppedUntilReconnectInterval() throws Exception {
		connection.setReconnectInterval(1000);
		// A null destination makes the underlying send fail while the connection stays up.
		producer.send((Destination) null, producer.getSession().createTextMessage("失败"));
		// Sent within the 1000 ms interval after the failure and dropped; the 1100 ms sleep then
		// lets 重试 through, and the null from receiveNoWait proves 丢弃 never arrived.
		send("丢弃");
		Thread.sleep(1100);
		send("重试");
		assertEquals("重试", ((TextMessage) consumer.receive(5000)).getText());
		assertNull(consumer.receiveNoWait());
	}
}
