/*
 * Benchmarks JMS through plain failover connections from ClientUtil. The queue test sends and then
 * receives 3000 messages on testQueue, once non-persistent and once persistent. The topic test
 * registers durable subscriptions, publishes 3000 persistent messages to each of two topics, and
 * reads them all back through one shared listener. Each helper opens its own connection, times its
 * loop with a CounterManager, logs the rate and closes the connection. subscribe counts
 * asynchronous deliveries and polls that total once a second until every expected message has
 * arrived.
 */
package com.callaria.mq.client;

import com.callaria.common.util.CounterManager;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

import junit.framework.TestCase;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestPerformance extends TestCase {
	private static final Log logger = LogFactory.getLog(TestPerformance.class);
	private static final int TEST_MSG_COUNT = 3000;

	public void testQueuePerformance() throws JMSException {
		product("非持久", DeliveryMode.NON_PERSISTENT);
		consume("非持久");
        product("持久", DeliveryMode.PERSISTENT);
        consume("持久");
	}

	/**
	 * Both topics are published to before subscribing. JMS keeps a message for a durable
	 * subscription only if that subscription (client ID test-receive, names
	 * receive-topic1/receive-topic2) already existed when it was published, so they are made first.
	 */
	public void testTopic() throws JMSException {
		Connection connection = ClientUtil.createConnection(null, null, "failover://tcp://localhost:9105?jms.useAsyncSend=true");
		// A durable subscription is identified by client ID plus name, so this ID must match the
		// one subscribe sets.
		connection.setClientID("test-receive");
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		for (String name : new String[]{"topic1", "topic2"})
			session.createDurableSubscriber(session.createTopic(name), "receive-" + name).close();
		// Closing frees the client ID, so the new connection in subscribe can claim the same one.
		connection.close();
		publish("topic1", DeliveryMode.PERSISTENT);
        publish("topic2", DeliveryMode.PERSISTENT);
        subscribe(new String[]{"topic1", "topic2"});
	}

	/**
	 * One instance serves every subscriber on the session. JMS delivers a session's messages one
	 * at a time, so calls to step do not overlap.
	 */
	private class MySubscriber implements MessageListener {
		private CounterManager.Counter counter;

		private MySubscriber(CounterManager.Counter counter) {
			this.counter = counter;
		}

		public void onMessage(Message msg) {
			counter.step();
		}
	}

	private void subscribe(String[] names) throws JMSException {
		CounterManager cm = new CounterManager("主题订阅接收消息计数");
		CounterManager.Counter counter = cm.createCounter("主题订阅");
		MySubscriber mySubscriber = new MySubscriber(counter);

		Connection connection = ClientUtil.createConnection(null, null, "failover://tcp://localhost:9105?jms.useAsyncSend=true");
		connection.setClientID("test-receive");
		// The connection is started before the listeners are attached, so each subscription's
		// stored backlog starts flowing as soon as its listener is set.
		connection.start();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		Topic[] topics = new Topic[names.length];
		// Timing starts before the subscribers exist, so it covers draining the whole stored
		// backlog.
		cm.start(0);
		for (int i = 0; i < topics.length; i++) {
			topics[i] = session.createTopic(names[i]);
			TopicSubscriber subscriber = session.createDurableSubscriber(topics[i], "receive-" + names[i]);
			subscriber.setMessageListener(mySubscriber);
		}
		// For two topics the loop waits for 3000 * 2 = 6000 counted messages and checks the count
		// only once per sleep.
		while(cm.getValue() < TEST_MSG_COUNT * names.length){
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			logger.info(String.format("当前进度：%d/%d", cm.getValue(), TEST_MSG_COUNT * names.length));
			System.out.println(cm.toStringFull());
		}
		cm.stop();
		logger.info("队列接收消息性能：" + cm.toString());
		connection.close();
	}

	private void publish(String name, int deliveryMode) throws JMSException {
		CounterManager cm = new CounterManager("主题发送消息计数");
		CounterManager.Counter counter = cm.createCounter("主题发送");
		Connection connection = ClientUtil.createConnection(null, null, "failover://tcp://localhost:9105?jms.useAsyncSend=true");
		// Starting the connection matters only for receiving, so this publisher would send the
		// same without it.
		connection.start();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		Topic topic = session.createTopic(name);
		MessageProducer producer = session.createProducer(topic);
		producer.setDeliveryMode(deliveryMode);
		cm.start(0);
		for (int i = 0; i < TEST_MSG_COUNT; i++) {
			TextMessage message = session.createTextMessage(String.format("Hello, world! %d", i));
			producer.send(message);
			counter.step();
		}
		cm.stop();
		logger.info(name + "主题发送消息性能：" + cm.toString());
		connection.close();
	}

	/**
	 * Works like publish but sends to the queue testQueue; msg only labels the log line.
	 */
	private void product(String msg, int deliveryMode) throws JMSException {
		CounterManager cm = new CounterManager("队列发送消息计数");
		CounterManager.Counter counter = cm.createCounter("队列发送");
		Connection connection = ClientUtil.createConnection(null, null, "failover://tcp://localhost:9105?jms.useAsyncSend=true");
		connection.start();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		Queue queue = session.createQueue("testQueue");
		MessageProducer producer = session.createProducer(queue);
		producer.setDeliveryMode(deliveryMode);
		cm.start(0);
		for (int i = 0; i < TEST_MSG_COUNT; i++) {
			TextMessage message = session.createTextMessage(String.format("Hello, world! %d", i));
			producer.send(message);
			counter.step();
		}
		cm.stop();
		logger.info(msg + "队列发送消息性能：" + cm.toString());
		connection.close();
	}

	private void consume(String msg) throws JMSException {
		CounterManager cm = new CounterManager("队列接收消息计数");
		CounterManager.Counter counter = cm.createCounter("队列接收");

		Connection connection = ClientUtil.createConnection(null, null, "failover://tcp://localhost:9105?jms.useAsyncSend=true");
		connection.start();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		Queue queue = session.createQueue("testQueue");
		MessageConsumer consumer = session.createConsumer(queue);
		cm.start(0);
		for (int i = 0; i < TEST_MSG_COUNT; i++) {
			// This blocks until a message is available, so the loop ends only after 3000 receipts.
			consumer.receive();
			counter.step();
		}
		cm.stop();
		logger.info("队列接收消息性能：" + cm.toString());
		connection.close();
	}

}
