/*
 * Checks that a listener set on a FailoverMessageConsumer still receives messages after its
 * FailoverConnection is closed and then connected again.
 */
package com.callaria.mq.client;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import com.callaria.mq.server.BrokerTestCase;

public class FailoverMessageConsumerTest extends BrokerTestCase {
	/**
	 * JUnit 3 makes one instance for each test method, so each test gets its own connection, and
	 * tearDown closes it.
	 */
	private FailoverConnection connection = new FailoverConnection("tcp://localhost:9105", "listenerTest");

	protected void tearDown() throws Exception {
		connection.close();
		super.tearDown();
	}

	public void testListenerKeptAcrossReconnect() throws Exception {
		final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
		// With a 100 ms interval, the 200 ms sleep after close lasts longer than one interval, and
		// checkConnected is then expected to return true.
		connection.setReconnectInterval(100);
		FailoverMessageConsumer consumer = new FailoverMessageConsumer(connection, "lq");
		consumer.setMessageListener(new MessageListener() {
			public void onMessage(Message message) {
				received.add(message);
			}
		});
		FailoverMessageProducer producer = new FailoverMessageProducer(connection, "lq");
		producer.send(producer.getSession().createTextMessage("第一条"));
		assertEquals("第一条", ((TextMessage) received.poll(5, TimeUnit.SECONDS)).getText());

		// Closing drops the underlying consumer, so the second message arriving shows that the
		// same listener was attached again after the reconnect.
		connection.close();
		Thread.sleep(200);
		assertTrue(connection.checkConnected());
		producer.send(producer.getSession().createTextMessage("第二条"));
		assertEquals("第二条", ((TextMessage) received.poll(5, TimeUnit.SECONDS)).getText());
	}
}
