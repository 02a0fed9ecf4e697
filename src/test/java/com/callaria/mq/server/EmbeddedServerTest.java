/*
 * Checks that the embedded broker accepts connections on its default client URL and on port 9105,
 * keeps persistent queue messages in its data directory across a restart, and refuses a missing
 * directory and a second startup or shutdown.
 */
package com.callaria.mq.server;

import java.io.File;

import javax.jms.Connection;
import javax.jms.Session;
import javax.jms.TextMessage;

import com.callaria.mq.client.ClientUtil;

public class EmbeddedServerTest extends BrokerTestCase {

	/**
	 * 两个端口都可连接，持久消息在服务目录下保存，重启后仍可接收
	 */
	public void testServesBothPortsAndKeepsPersistentMessages() throws Exception {
		// This connection only sends, so it is never started; start affects only delivery to
		// consumers.
		Connection connection = ClientUtil.createConnection();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		session.createProducer(session.createQueue("keep")).send(session.createTextMessage("持久消息"));
		connection.close();
		server.shutdown();
		assertFalse(server.isRunning());
		assertTrue(new File(server.getServerDir(), "data").isDirectory());

		server.startup();
		connection = ClientUtil.createConnection(null, null, "tcp://localhost:9105");
		// Started here because this connection receives.
		connection.start();
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		TextMessage message = (TextMessage) session.createConsumer(session.createQueue("keep")).receive(5000);
		connection.close();
		assertEquals("持久消息", message.getText());
	}

	public void testRefusals() throws Exception {
		try {
			new EmbeddedServer(new File(server.getServerDir(), "missing").getPath());
			fail("目录不存在时应拒绝");
		} catch (IllegalArgumentException e) {
		}
		// The server from setUp is already running, so this second startup must be refused.
		try {
			server.startup();
			fail("已启动时应拒绝再次启动");
		} catch (IllegalStateException e) {
		}
		server.shutdown();
		try {
			server.shutdown();
			fail("已关闭时应拒绝再次关闭");
		} catch (IllegalStateException e) {
		}
	}
}
