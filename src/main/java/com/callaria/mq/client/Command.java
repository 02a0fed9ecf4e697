/*
 * Command-line tool that publishes one persistent text message to a JMS topic and then exits. The
 * broker user, password and URL come from system properties, and the topic and text come from the
 * two arguments. It connects through ClientUtil directly, not through the failover classes, so any
 * JMSException propagates out of main.
 */
package com.callaria.mq.client;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;

/**
 * 消息发送命令行工具
 * 
 *
 */
public class Command {
	public static void main( String args[] ) throws JMSException {
		// Anything other than exactly a topic and a message prints the usage text and returns
		// without connecting.
		if (args.length != 2) {
			printUsage(); 
			return;
		}

		// mq.user and mq.password have no default and stay null when unset; only mq.url falls back
		// to a default.
		String user = System.getProperty("mq.user");
		String password = System.getProperty("mq.password");
        String url = System.getProperty("mq.url", "tcp://localhost:9105");
    	String topicName = args[0];
    	String messageText = args[1];
            
        System.out.println("JMS连接中...");
        Connection connection = ClientUtil.createConnection(user, password, url);
        try {
            connection.start();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            Topic topic = session.createTopic(topicName);
            MessageProducer producer = session.createProducer(topic);
            // Persistent delivery asks the broker to store the message, so it is not lost if the
            // broker restarts.
            producer.setDeliveryMode(DeliveryMode.PERSISTENT);
            System.out.println("JMS消息发送中...");
            TextMessage message = session.createTextMessage(messageText);
            producer.send(message);
            System.out.println("JMS断开连接");
        } finally {
            // Closing the connection also closes the session and producer created from it. It is
            // closed when a step above fails too, or its transport thread keeps the tool running.
            connection.close();
        }
	}
	
	private static void printUsage() {
		System.out.println("Usage: ");
		System.out.println("  java com.callaria.mq.client.Command topic message");
		System.out.println("Parameters: ");
		System.out.println("  topic");
		System.out.println("  message          Text message");
		System.out.println("System properties: ");
		System.out.println("  mq.user");
		System.out.println("  mq.password");
		System.out.println("  mq.url           Default is 'tcp://localhost:9105'");
	}
}
