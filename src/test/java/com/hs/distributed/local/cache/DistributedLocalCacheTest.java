/*
 * Tests DistributedLocalCache.sync against a temporary properties file read through AppCfgCenter,
 * with JDK HttpServer nodes on 127.0.0.x addresses that record what they receive. createInstance
 * runs once before all tests so that the singleton registers into a known file. Each test then
 * rewrites the file and checks either what each node received or the exception that sync throws.
 */
package com.hs.distributed.local.cache;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.google.common.base.Throwables;
import com.google.common.io.ByteStreams;
import com.hs.distributed.local.cache.consts.DistributedLocalCacheConsts;
import com.hs.distributed.local.cache.service.register.DistributedLocalCacheServiceUpdator;
import com.hs.distributed.local.exception.DistributedSyncException;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 数据同步测试：配置中心为临时文件，各节点为回环地址上的HttpServer
 */
public class DistributedLocalCacheTest {

	private static final String SERVICE = DistributedLocalCacheConsts.DEFAULT_SERVICE_NAME;

	private static File cfg;

	/** 单例创建后配置文件的内容 */
	private static String registered;

	/** 单例创建后的地址集合 */
	private static String hosts;

	/** 各节点收到的数据：节点地址 -> 内容 */
	private final Map<String, byte[]> received = new ConcurrentHashMap<>();

	@BeforeClass
	public static void createInstance() throws IOException {
		cfg = File.createTempFile("cfg-center", ".properties");
		cfg.deleteOnExit();
		System.setProperty("cfg.center.file", cfg.getPath());
		write("hosts=127.0.0.2");
		DistributedLocalCache.getInstance();
		registered = new String(Files.readAllBytes(cfg.toPath()), UTF_8);
		hosts = DistributedLocalCacheServiceUpdator.getInstance().getServices().toString();
	}

	/** 写入该应用的配置 */
	private static void write(String... settings) throws IOException {
		String text = "";
		for (String setting : settings) {
			text += SERVICE + "." + setting + "\n";
		}
		// Each call replaces the whole file, so any host or setting left out is gone.
		Files.write(cfg.toPath(), text.getBytes(UTF_8));
	}

	/** 写入配置并立即刷新地址集合 */
	private static void configure(String... settings) throws IOException {
		write(settings);
		// Refreshing right away makes the host set match the file before the next sync.
		DistributedLocalCacheServiceUpdator.getInstance().refreash(SERVICE);
	}

	/** 在host上启动节点，返回端口 */
	private int serve(String host, int port) throws IOException {
		// Binding a specific 127.0.0.x address lets two nodes share the single port that sync
		// takes. The handler keys received by that address.
		HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/cache/sync", exchange -> {
			// JUnit 4 creates a test instance per method, so received starts empty in each test.
			received.put(host, ByteStreams.toByteArray(exchange.getRequestBody()));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		// Port 0 picks a free port; the bound one is returned so that a second node can reuse it.
		return server.getAddress().getPort();
	}

	@Test
	public void getInstanceRegistersNode() {
		assertTrue(registered.contains(SERVICE + ".hosts=127.0.0.2,127.0.0.1"));
		assertEquals("[127.0.0.2, 127.0.0.1]", hosts);
	}

	@Test
	public void syncDeliversToEveryHost() throws Exception {
		int port = serve("127.0.0.1", 0);
		serve("127.0.0.2", port);
		configure("hosts=127.0.0.1,127.0.0.2");
		byte[] content = "缓存数据".getBytes(UTF_8);
		DistributedLocalCache.getInstance().sync(port, "/cache/sync", content);
		assertArrayEquals(content, received.get("127.0.0.1"));
		assertArrayEquals(content, received.get("127.0.0.2"));
	}

	@Test
	public void syncFailsOnReadTimeout() throws Exception {
		// With nothing calling accept, the OS still queues the connection in the backlog but no
		// reply ever comes, so only the 200 ms read timeout ends the request.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			configure("hosts=127.0.0.1", "http-read-timeout=200");
			DistributedLocalCache.getInstance().sync(silent.getLocalPort(), "/cache/sync", new byte[] {1});
			fail();
		}
		catch (DistributedSyncException e) {
			assertTrue(Throwables.getRootCause(e) instanceof SocketTimeoutException);
		}
	}

	@Test
	public void syncRefreshesStaleHostsAndRetries() throws Exception {
		int port = serve("127.0.0.1", 0);
		configure("hosts=127.0.0.2");
		write("hosts=127.0.0.1", "http-tx-times=2");
		DistributedLocalCache.getInstance().sync(port, "/cache/sync", new byte[] {1});
		assertArrayEquals(new byte[] {1}, received.get("127.0.0.1"));
	}

	@Test
	public void syncFailsAfterEveryTry() throws Exception {
		int port = serve("127.0.0.1", 0);
		configure("hosts=127.0.0.2,127.0.0.1", "http-tx-times=2");
		try {
			DistributedLocalCache.getInstance().sync(port, "/cache/sync", new byte[] {1});
			fail();
		}
		catch (DistributedSyncException e) {
			assertEquals("重试2次后，数据同步异常", e.getMessage());
			assertTrue(e.getCause().getCause() instanceof ConnectException);
			assertArrayEquals(new byte[] {1}, received.get("127.0.0.1"));
		}
	}
}
