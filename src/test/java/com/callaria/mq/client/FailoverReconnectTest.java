/*
 * Checks that a FailoverConnection whose broker is down at connect keeps trying in the background,
 * and rebuilds its producer and consumer once the broker starts.
 */
package com.callaria.mq.client;

import javax.jms.TextMessage;

import com.callaria.mq.server.BrokerTestCase;

public class FailoverReconnectTest extends BrokerTestCase {
	private FailoverConnection connection = new FailoverConnection("tcp://localhost:9105", "reconnectTest");

	protected void setUp() throws Exception {
		// Creates the broker without starting it, so connect fails first; tearDown in
		// BrokerTestCase shuts it down only if it is running.
		server = newServer();
	}

	protected void tearDown() throws Exception {
		connection.close();
		super.tearDown();
	}

	public void testConnectsInBackgroundOnceBrokerIsUp() throws Exception {
		connection.setReconnectInterval(100);
		FailoverMessageProducer producer = new FailoverMessageProducer(connection, "rq");
		FailoverMessageConsumer consumer = new FailoverMessageConsumer(connection, "rq");
		assertFalse(connection.connect());

		// The broker starts only after connect has failed, and the loop below waits up to 100
		// polls of 100 ms, about 10 s, for both underlying objects.
		server.startup();
		// Only onConnected, run by FailoverReconnect's connect, builds them again.
		for (int i = 0; i < 100 && (producer.producer == null || consumer.consumer == null); i++)
			Thread.sleep(100);
		assertTrue(connection.isConnected());
		producer.send(producer.getSession().createTextMessage("重连消息"));
		assertEquals("重连消息", ((TextMessage) consumer.receive(5000)).getText());
	}
}
