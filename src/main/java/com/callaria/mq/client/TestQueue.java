/*
 * Two JUnit tests on the default ClientUtil connection. One sends 1000 non-persistent text
 * messages to testQueue. The other receives 1000 messages from that queue and prints each text.
 * They use separate connections, so the consumer finishes only once 1000 messages have been
 * queued, either before it runs or while it waits.
 */
package com.callaria.mq.client;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;

import junit.framework.TestCase;

public class TestQueue extends TestCase {

	public void testQueueProcedure() throws JMSException {
		System.out.println("Start testQueueProcedure...");
		Connection connection = ClientUtil.createConnection();
		connection.start();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		Queue queue = session.createQueue("testQueue");
		MessageProducer producer = session.createProducer(queue);
		// Non-persistent messages are not kept across a broker restart, so anything queued then is
		// gone before the consumer test runs.
		producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
		for (int i = 0; i < 1000; i++) {
			TextMessage message = session.createTextMessage(String.format("Hello, world! %d", i));
			producer.send(message);
		}
		connection.close();
	}

	public void testQueueConsumer() throws JMSException {
		System.out.println("Start testQueueConsumer...");
		Connection connection = ClientUtil.createConnection();
		connection.start();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		Queue queue = session.createQueue("testQueue");
		MessageConsumer consumer = session.createConsumer(queue);
		for (int i = 0; i < 1000; i++) {
			// receive() blocks with no timeout, and the cast throws ClassCastException for any
			// message that is not a TextMessage.
			TextMessage message = (TextMessage) consumer.receive();
			System.out.println("Receive message: " + message.getText());
		}
		connection.close();
	}

}
