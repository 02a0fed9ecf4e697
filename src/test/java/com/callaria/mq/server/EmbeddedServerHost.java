/*
 * Starts an EmbeddedServer on the directory named by the first argument, or on its default one,
 * waits for one byte from standard input and then shuts it down.
 */
package com.callaria.mq.server;

/**
 * 宿主平台的替身：EmbeddedServer由宿主平台内置运行，宿主不在本项目中，此例只做宿主的那部分。
 * 在参数给出的目录（默认为工作目录）上启动MQ服务，回车后关闭。
 */
public class EmbeddedServerHost {
	public static void main(String[] args) throws Exception {
		EmbeddedServer server = args.length > 0 ? new EmbeddedServer(args[0]) : new EmbeddedServer();
		server.startup();
		System.out.println("MQ服务已启动，目录：" + server.getServerDir() + "，回车后关闭...");
		System.in.read();
		server.shutdown();
		System.out.println("MQ服务已关闭");
	}
}
