/*
 * Checks the argument checks of both FailoverConnection constructors and the failover URL they
 * build from a plain broker URL.
 */
package com.callaria.mq.client;

import junit.framework.TestCase;

public class FailoverConnectionTest extends TestCase {

	public void testRefusals() {
		// Each row is url, then id: a null url, a url that already has the failover prefix, and a
		// null id must each throw IllegalArgumentException.
		String[][] refused = { { null, "id" }, { "failover:(tcp://localhost:9105)", "id" }, { "tcp://localhost:9105", null } };
		for (String[] args : refused) {
			try {
				new FailoverConnection(args[0], args[1]);
				fail("应拒绝：" + args[0] + ", " + args[1]);
			} catch (IllegalArgumentException e) {
			}
			try {
				new FailoverConnection(args[0], args[1], "user", "password");
				fail("应拒绝：" + args[0] + ", " + args[1]);
			} catch (IllegalArgumentException e) {
			}
		}
	}

	public void testConnectUrl() {
		FailoverConnection connection = new FailoverConnection("tcp://localhost:9105", "id");
		assertEquals("failover:(tcp://localhost:9105)?timeout=1000", connection.getConnectUrl());
		// Query options on the broker URL move after the parenthesised part, and the timeout, 1000
		// unless it is set, is added after them with &.
		connection = new FailoverConnection("tcp://localhost:9105?jms.useAsyncSend=true", "id");
		connection.setConnectTimeout(500);
		assertEquals("failover:(tcp://localhost:9105)?jms.useAsyncSend=true&timeout=500", connection.getConnectUrl());
	}
}
