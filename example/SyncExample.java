/*
 * Starts an HTTP server on the port in the first argument that prints the local address and UTF-8
 * body of each request to the path in the second argument. It then passes the third argument's
 * bytes to DistributedLocalCache sync with that same port and path.
 */
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.common.io.ByteStreams;
import com.hs.distributed.local.cache.DistributedLocalCache;
import com.hs.distributed.local.exception.DistributedSyncException;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

/**
 * 示例：一个节点打印收到的数据，并把文本同步到所有节点。参数：端口 url 文本
 */
public class SyncExample {

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext(args[1], exchange -> {
			System.out.println(exchange.getLocalAddress().getAddress().getHostAddress() + " 收到: " + new String(ByteStreams.toByteArray(exchange.getRequestBody()), UTF_8));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			DistributedLocalCache.getInstance().sync(port, args[1], args[2].getBytes(UTF_8));
			System.out.println("同步完成");
		}
		catch (DistributedSyncException e) {
			System.err.println(e.getMessage() + ": " + e.getCause());
			System.exit(1);
		}
		// The started server is never stopped and its dispatcher thread would keep the process
		// alive, so both outcomes end with an explicit exit.
		System.exit(0);
	}
}
