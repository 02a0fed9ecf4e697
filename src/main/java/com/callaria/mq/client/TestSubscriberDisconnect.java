/*
 * Runs a durable subscriber to TestTopic under client ID TestTopic-subscriber and subscription
 * name subscriber. It counts and prints each delivered message until q or the end of input is read
 * from the console, then logs the rate and closes. Because the subscription is durable, messages
 * published while this program is stopped are delivered on its next run with the same two IDs.
 */
package com.callaria.mq.client;

import com.callaria.common.util.CounterManager;

import java.io.IOException;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

public class TestSubscriberDisconnect {

	public static void main(String[] args) throws JMSException, IOException {
		CounterManager cm = new CounterManager("主题订阅接收消息计数");
		CounterManager.Counter counter = cm.createCounter("主题订阅");
		MyMsgListener listener = new MyMsgListener(cm, counter);

		Connection connection = ClientUtil.createConnection(null, null, "failover://tcp://localhost:9105?jms.useAsyncSend=true");
		// JMS requires the client ID to be set before the connection is used for anything else,
		// and a durable subscription needs it.
		connection.setClientID("TestTopic-subscriber");
		connection.start();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		Topic topic = session.createTopic("TestTopic");
		TopicSubscriber subscriber = session.createDurableSubscriber(topic, "subscriber");
		subscriber.setMessageListener(listener);
		cm.start(0);
		// read() returns one byte per call, so each typed character, newline included, prints the
		// prompt again. The end of input (-1) stops it as q does.
		int key;
		do {
			System.out.println("输入q后退出：");
		} while ((key = System.in.read()) != 'q' && key != -1);
		cm.stop();
		System.out.println("队列接收消息性能：" + cm.toString());
		connection.close();
	}
	
	/**
	 * onMessage runs on the session's delivery thread while main blocks on console input, so
	 * counting goes on during the wait.
	 */
	private static class MyMsgListener implements MessageListener {
		private CounterManager cm;
		private CounterManager.Counter counter; 
		
		private MyMsgListener(CounterManager cm, CounterManager.Counter counter){
			this.cm = cm;
			this.counter = counter;
		}
		
		public void onMessage(Message msg) {
			counter.step();
			// Prints the manager's summary after each delivery, so the count is shown per message.
			System.out.println("主题订阅消息计数：" + cm.toString());
		} 
	}

}
