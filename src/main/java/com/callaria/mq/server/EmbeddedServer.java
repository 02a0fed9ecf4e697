/*
 * Wraps an ActiveMQ broker that is built from the server directory's conf/activemq.xml and started
 * or stopped on demand. The constructor checks that the directory exists. Startup sets
 * activemq.base, creates the broker from an xbean URI and starts it. Whether it is running depends
 * only on the broker field being non-null, so startup and shutdown must alternate.
 */
package com.callaria.mq.server;

import java.io.File;
import java.net.URI;

import org.apache.activemq.broker.BrokerFactory;
import org.apache.activemq.broker.BrokerService;

/**
 * 内置的MQ服务器<br>
 * 使用MQ服务目录下的conf/activemq.xml文件作为配置
 */
public class EmbeddedServer {
    private File serverDir;
    private BrokerService broker;

    public EmbeddedServer() {
        setServerDir(System.getProperty("user.dir"));
    }

    public EmbeddedServer(String serverDir) {
        setServerDir(serverDir);
    }

    public String getServerDir() {
        // Backslashes become forward slashes so the path forms a valid URI, e.g. E:\mq becomes
        // E:/mq.
        return serverDir.toString().replaceAll("\\\\", "/");
    }

    private void setServerDir(String serverDir) {
        this.serverDir = new File(serverDir);
        if (!this.serverDir.exists())
            throw new IllegalArgumentException(String.format("MQ服务构建失败，目录[%s]不存在", serverDir));
    }

    public void startup() {
        if (isRunning())
            throw new IllegalStateException("MQ服务启动失败：已处于启动状态，无法再次启动");
        try {
            System.setProperty("activemq.base", getServerDir());
            broker = BrokerFactory.createBroker(new URI("xbean:" + getServerDir() + "/conf/activemq.xml"));
            broker.start();
        } catch (Exception e) {
            // Clearing the broker keeps isRunning false after a failed start, so startup can be
            // retried.
            broker = null;
            throw new IllegalStateException("MQ服务启动失败：原因未知", e);
        }
    }

    public void shutdown() {
        if (!isRunning())
            throw new IllegalStateException("MQ服务关闭失败：已处于关闭状态，无法再次关闭");
        try {
            broker.stop();
            broker = null;
        } catch (Exception e) {
            throw new IllegalStateException("MQ服务关闭失败：原因未知", e);
        }
    }

    public boolean isRunning() {
        return broker != null;
    }
}
