/*
 * Runs testTopic of TestPerformance on a new broker in a daemon thread and waits at most 60 s, so
 * a hang fails this test and the stuck thread does not keep the JVM alive.
 */
package com.callaria.mq.client;

import junit.framework.TestResult;

import com.callaria.mq.server.BrokerTestCase;

public class TestPerformanceTest extends BrokerTestCase {
	/**
	 * 新服务上还没有持久订阅：先发布后订阅的主题测试也要收到全部消息并结束
	 */
	public void testTopicOnNewBroker() throws Exception {
		final TestPerformance test = new TestPerformance();
		test.setName("testTopic");
		final TestResult result = new TestResult();
		Thread runner = new Thread() {
			public void run() {
				test.run(result);
			}
		};
		runner.setDaemon(true);
		runner.start();
		runner.join(60000);
		assertFalse("主题测试没有结束", runner.isAlive());
		assertTrue(result.wasSuccessful());
	}
}
