/*
 * Times sending and then receiving 3000 messages on testQueue, first non-persistent and then
 * persistent, and logs each rate from a CounterManager. The producer and the consumer share one
 * FailoverConnection. That connection is an instance field, so each test instance has its own, and
 * tearDown closes it after each test.
 */
package com.callaria.mq.client;

import com.callaria.common.util.CounterManager;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TextMessage;

import junit.framework.TestCase;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestFailoverPerformance extends TestCase {
	private static final Log logger = LogFactory.getLog(TestFailoverPerformance.class);
	private static final int TEST_MSG_COUNT = 3000;
	private FailoverConnection connection = new FailoverConnection("tcp://localhost:9105?jms.useAsyncSend=true", "test");
    private FailoverMessageProducer producer;
    private FailoverMessageConsumer consumer;

    protected void setUp() throws Exception {
        producer = new FailoverMessageProducer(connection, "testQueue");
        consumer = new FailoverMessageConsumer(connection, "testQueue");
		super.setUp();
	}

	protected void tearDown() throws Exception {
		connection.close();
		super.tearDown();
	}

	public void testQueuePerformance() throws JMSException {
		// Each consume comes right after its produce, so the receive loop finds that batch waiting
		// on the queue.
		product("非持久", DeliveryMode.NON_PERSISTENT);
		consume("非持久");
        product("持久", DeliveryMode.PERSISTENT);
        consume("持久");
	}

	private void product(String msg, int deliveryMode) throws JMSException {
		CounterManager cm = new CounterManager("队列发送消息计数");
		CounterManager.Counter counter = cm.createCounter("队列发送");
        producer.setDeliveryMode(deliveryMode);
		cm.start(0);
		for (int i = 0; i < TEST_MSG_COUNT; i++) {
            Session session = producer.getSession();
            // A null session skips this index without sending or counting it, so a run can send
            // fewer than TEST_MSG_COUNT messages.
            if(session == null) continue;
			TextMessage message = session.createTextMessage(String.format("Hello, world! %d", i));
			producer.send(message);
			counter.step();
		}
		cm.stop();
		logger.info(msg + "队列发送消息性能：" + cm.toString());
	}

	private void consume(String msg) throws JMSException {
		CounterManager cm = new CounterManager("队列接收消息计数");
		CounterManager.Counter counter = cm.createCounter("队列接收");
		cm.start(0);
		for (int i = 0; i < TEST_MSG_COUNT; i++) {
			// receive() has no timeout, so each call waits until a message arrives.
			consumer.receive();
			counter.step();
		}
		cm.stop();
		logger.info("队列接收消息性能：" + cm.toString());
	}

}
