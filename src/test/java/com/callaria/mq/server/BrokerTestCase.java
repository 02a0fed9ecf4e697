/*
 * Gives each test its own broker directory under target, with a copy of conf/activemq.xml; setUp
 * starts the broker, and tearDown shuts it down if it is still running.
 */
package com.callaria.mq.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import junit.framework.TestCase;

/**
 * 每个测试在自己的临时服务目录上启动内置MQ服务，服务目录含conf/activemq.xml的副本
 */
public abstract class BrokerTestCase extends TestCase {
	protected EmbeddedServer server;

	protected void setUp() throws Exception {
		server = newServer();
		server.startup();
	}

	protected void tearDown() throws Exception {
		// Some tests shut the server down themselves, and a second shutdown throws
		// IllegalStateException, as EmbeddedServerTest shows.
		if (server.isRunning())
			server.shutdown();
	}

	/**
	 * 在target下新建临时服务目录，返回其上未启动的MQ服务
	 */
	public static EmbeddedServer newServer() throws IOException {
		// Needs an existing target directory and conf/activemq.xml under the working directory;
		// either call throws an IOException if its path is missing.
		Path dir = Files.createTempDirectory(new File("target").toPath(), "mq");
		Files.createDirectory(dir.resolve("conf"));
		Files.copy(Paths.get("conf", "activemq.xml"), dir.resolve("conf/activemq.xml"));
		return new EmbeddedServer(dir.toString());
	}
}
