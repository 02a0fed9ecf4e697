/*
 * Runs Command.main against the broker that BrokerTestCase starts, and checks what arrives at a
 * topic subscriber opened in setUp on port 9105.
 */
package com.callaria.mq.client;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import com.callaria.mq.server.BrokerTestCase;

public class CommandTest extends BrokerTestCase {
	private Connection connection;
	private MessageConsumer subscriber;

	protected void setUp() throws Exception {
		super.setUp();
		connection = ClientUtil.createConnection(null, null, "tcp://localhost:9105");
		connection.start();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		// The subscriber is created before main publishes, because a non-durable topic consumer
		// gets only messages sent after it subscribes.
		subscriber = session.createConsumer(session.createTopic("cmdTopic"));
	}

	protected void tearDown() throws Exception {
		connection.close();
		super.tearDown();
	}

	public void testSendsTextToTopic() throws Exception {
		Command.main(new String[] { "cmdTopic", "命令行消息" });
		assertEquals("命令行消息", ((TextMessage) subscriber.receive(5000)).getText());
	}

	public void testWrongArgumentCountPrintsUsage() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// An autoflushing stream captures the usage text, and the finally block puts System.out
		// back even if main throws.
		System.setOut(new PrintStream(buffer, true));
		try {
			Command.main(new String[] { "cmdTopic" });
		} finally {
			System.setOut(out);
		}
		assertTrue(buffer.toString().startsWith("Usage:"));
		// A short receive that returns null shows that the one-argument call published nothing.
		assertNull(subscriber.receive(500));
	}
}
