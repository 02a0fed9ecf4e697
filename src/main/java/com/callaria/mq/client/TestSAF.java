/*
 * A console-driven test of sending while the broker is stopped and restarted. Each variant sends 3
 * messages and waits for Enter while the broker is stopped. It then times 1000 sends, waits for
 * Enter again while the broker is restarted, and times 1000 more sends. main runs only
 * testStandard, which uses a failover: transport URL. The other two variants go through
 * FailoverConnection, with a topic publisher or a message producer.
 */
package com.callaria.mq.client;

import com.callaria.common.util.CounterManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;

public class TestSAF {
	public static void main(String[] args) throws Exception {
		testStandard();
	}
	
	public static void testFailoverMessagePublish() throws Exception {
		System.out.println("建立Failover测试\n建立连接...");
		FailoverConnection connection = new FailoverConnection("tcp://localhost:61616?jms.useAsyncSend=true", "testPublisher");
		connection.setReconnectInterval(500);
		connection.connect();
		FailoverTopicPublisher producer = new FailoverTopicPublisher(connection, "testQueue");
		producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
		System.out.println("开始测试...");
		for (int i = 0; i < 3; i++) {
			// The session is fetched from the producer for every message instead of being held in
			// a local variable.
			TextMessage message = producer.getSession().createTextMessage(String.format("Hello, world! %d", i));
			producer.send(message);
		}
		System.out.println("可以关闭MQ服务了...");
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		br.readLine();
		
		CounterManager cm = new CounterManager("发送计数");
		CounterManager.Counter counter = cm.createCounter("发送");
		cm.start(0);
		// Unlike the later timed loops, this one has no try/catch, so the first send that throws
		// ends the whole method.
		for (int i = 0; i < 1000; i++) {
			// The step comes before the send, so each attempt is counted whether or not it
			// succeeds, and the rate measures attempts.
			counter.step();
			TextMessage message = producer.getSession().createTextMessage(String.format("Hello, world! %d", i));
			producer.send(message);
		}
		cm.stop();
		System.out.println("失败性能情况：" + cm.toString());
		System.out.println("可以启动MQ服务了...");
		br.readLine();
		
		cm = new CounterManager("发送计数");
		counter = cm.createCounter("发送");
		cm.start(0);
		for (int i = 0; i < 1000; i++) {
			counter.step();
			// Each send is caught on its own, so one failure prints its message and the loop moves
			// on to the next index.
			try {
			TextMessage message = producer.getSession().createTextMessage(String.format("Hello, world! %d", i));
			producer.send(message);
			} catch(Exception err){
				System.out.println("发送此消息失败：" + err.getMessage());
			}
		}
		cm.stop();
		System.out.println("成功性能情况：" + cm.toString());
		producer.close();
		System.out.println("测试程序结束");
	}

	public static void testFailoverMessage() throws Exception {
		System.out.println("建立Failover测试\n建立连接...");
		FailoverConnection connection = new FailoverConnection("tcp://localhost:61616?jms.useAsyncSend=true", "test");
		connection.setReconnectInterval(500);
		connection.connect();
		FailoverMessageProducer producer = new FailoverMessageProducer(connection, "testQueue");
		producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
		System.out.println("开始测试...");
		for (int i = 0; i < 3; i++) {
			TextMessage message = producer.getSession().createTextMessage(String.format("Hello, world! %d", i));
			producer.send(message);
		}
		System.out.println("可以关闭MQ服务了...");
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		br.readLine();
		
		CounterManager cm = new CounterManager("发送计数");
		CounterManager.Counter counter = cm.createCounter("发送");
		cm.start(0);
		for (int i = 0; i < 1000; i++) {
			counter.step();
			TextMessage message = producer.getSession().createTextMessage(String.format("Hello, world! %d", i));
			producer.send(message);
		}
		cm.stop();
		System.out.println("失败性能情况：" + cm.toString());
		System.out.println("可以启动MQ服务了...");
		br.readLine();
		
		cm = new CounterManager("发送计数");
		counter = cm.createCounter("发送");
		cm.start(0);
		for (int i = 0; i < 1000; i++) {
			counter.step();
			try {
			TextMessage message = producer.getSession().createTextMessage(String.format("Hello, world! %d", i));
			producer.send(message);
			} catch(Exception err){
				System.out.println("发送此消息失败：" + err.getMessage());
			}
		}
		cm.stop();
		System.out.println("成功性能情况：" + cm.toString());
		producer.close();
		System.out.println("测试程序结束");
	}

	public static void testStandard() throws Exception {
		System.out.println("建立标准测试\n建立连接...");
		Connection connection = ClientUtil
				.createConnection(
						null,
						null,
						"failover:(tcp://localhost:61616)?jms.useAsyncSend=true&timeout=1&maxReconnectDelay=1000&maxReconnectAttempts=-1&trackMessages=true&initialReconnectDelay=30000&maxReconnectDelay=30000");
		// The acknowledge mode governs only consumption, and this session only produces.
		Session session = connection.createSession(false, Session.DUPS_OK_ACKNOWLEDGE);
		Queue queue = session.createQueue("testQueue");
		MessageProducer producer = session.createProducer(queue);
		producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
		// Prints the producer's default settings for message IDs and timestamps before the test
		// begins.
		System.out.println("DisableMessageID: " + producer.getDisableMessageID());
		System.out.println("DisableMessageTimestamp: " + producer.getDisableMessageTimestamp());
		System.out.println("开始测试...");
		for (int i = 0; i < 3; i++) {
			TextMessage message = session.createTextMessage(String.format("Hello, world! %d", i));
			producer.send(message);
		}
		System.out.println("可以关闭MQ服务了...");
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		br.readLine();
		
		CounterManager cm = new CounterManager("发送计数");
		CounterManager.Counter counter = cm.createCounter("发送");
		cm.start(0);
		// While the broker is down, every send is attempted and counted; a failure prints its
		// message instead of ending the run.
		for (int i = 0; i < 1000; i++) {
			counter.step();
			try {
				TextMessage message = session.createTextMessage(String.format("Hello, world! %d", i));
				producer.send(message);
			} catch (Exception err) {
				System.out.println("发送此消息失败：" + err.getMessage());
			}
		}
		cm.stop();
		System.out.println("失败性能情况：" + cm.toString());
		System.out.println("可以启动MQ服务了...");
		br.readLine();

		cm = new CounterManager("发送计数");
		counter = cm.createCounter("发送");
		cm.start(0);
		for (int i = 0; i < 1000; i++) {
			counter.step();
			try {
				TextMessage message = session.createTextMessage(String.format("Hello, world! %d", i));
				producer.send(message);
			} catch (Exception err) {
				System.out.println("发送此消息失败：" + err.getMessage());
			}
		}
		cm.stop();
		System.out.println("成功性能情况：" + cm.toString());
		connection.close();
		System.out.println("测试程序结束");
	}

}
