/*
 * Checks that a durable subscriber receives a message that a FailoverTopicPublisher sent while the
 * subscriber's connection was closed.
 */
package com.callaria.mq.client;

import javax.jms.TextMessage;

import com.callaria.mq.server.BrokerTestCase;

public class FailoverTopicPublisherTest extends BrokerTestCase {
	/**
	 * The two connections are separate, so closing the subscriber's leaves the publisher
	 * connected; the subscriber's client id and the name durable identify its subscription across
	 * the reconnect.
	 */
	private FailoverConnection subscriberConnection = new FailoverConnection("tcp://localhost:9105", "subscriberTest");
	private FailoverConnection publisherConnection = new FailoverConnection("tcp://localhost:9105", "publisherTest");

	protected void tearDown() throws Exception {
		subscriberConnection.close();
		publisherConnection.close();
		super.tearDown();
	}

	public void testDurableSubscriberGetsWhatWasPublishedWhileAway() throws Exception {
		FailoverTopicSubscriber subscriber = new FailoverTopicSubscriber(subscriberConnection, "pt", "durable");
		assertTrue(subscriberConnection.connect());
		FailoverTopicPublisher publisher = new FailoverTopicPublisher(publisherConnection, "pt");
		assertTrue(publisherConnection.connect());

		subscriberConnection.close();
		publisher.send(publisher.getSession().createTextMessage("离线时发布"));
		assertTrue(subscriberConnection.connect());
		assertEquals("离线时发布", ((TextMessage) subscriber.receive(5000)).getText());
	}
}
