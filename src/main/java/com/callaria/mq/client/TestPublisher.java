/*
 * Publishes 30 persistent messages to TestTopic, one per second, and prints the running count
 * after each, so that a separate subscriber can be watched receiving them.
 */
package com.callaria.mq.client;

import com.callaria.common.util.CounterManager;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;

public class TestPublisher {
	public static final String TOPIC_NAME = "TestTopic";
	public static final int TEST_MSG_COUNT = 30;

	public static void main(String[] args) throws JMSException, InterruptedException {
		CounterManager cm = new CounterManager("主题发送消息计数");
		CounterManager.Counter counter = cm.createCounter("主题发送");
		Connection connection = ClientUtil.createConnection(null, null,
				"failover://tcp://localhost:9105?jms.useAsyncSend=true");
		connection.start();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		Topic topic = session.createTopic(TOPIC_NAME);
		MessageProducer producer = session.createProducer(topic);
		producer.setDeliveryMode(DeliveryMode.PERSISTENT);
		cm.start(0);
		for (int i = 0; i < TEST_MSG_COUNT; i++) {
			TextMessage message = session.createTextMessage(String.format("Hello, world! %d", i));
			producer.send(message);
			// The one-second pause means the 30 sends take at least 30 seconds, so the timed rate
			// is set mostly by the pause and not by the send.
			Thread.sleep(1000);
			// The step comes after the send and the pause, so the printed count includes the
			// message just sent.
			counter.step();
			System.out.println("主题发送消息计数：" + cm.toString());
		}
		cm.stop();
		connection.close();
	}

}
