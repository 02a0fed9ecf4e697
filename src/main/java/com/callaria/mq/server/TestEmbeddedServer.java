/*
 * Starts and then stops an embedded broker from a fixed directory, printing and rethrowing any
 * failure so the test fails.
 */
package com.callaria.mq.server;

import junit.framework.TestCase;

public class TestEmbeddedServer extends TestCase {

    public void testServer() throws Exception {
        try {
            EmbeddedServer server = new EmbeddedServer("E:/example/platform.module.mq");
            server.startup();
            server.shutdown();
        } catch (Exception err) {
            err.printStackTrace();
            throw err;
        }
    }
}
