/*
 * Sends a byte array as the body of an HTTP POST and returns the raw response, reusing one Apache
 * client per instance. Connect and socket timeouts are looked up from AppCfgCenter under the given
 * service on every call, falling back to the constant defaults.
 */
package com.hs.distributed.local.cache.service.util;

import com.hs.cfg.center.sdk.AppCfgCenter;
import com.hs.distributed.local.cache.consts.DistributedLocalCacheConsts;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * http数据推送客户端
 */
public class HttpClient {

	/** 复用的http客户端，关闭响应内容即归还连接 */
	private CloseableHttpClient client = HttpClients.createDefault();

	/**
	 * 以POST方式向远程服务推送数据，超时时间每次从配置中心读取
	 * @param service
	 * @param host
	 * @param port
	 * @param url
	 * @param content
	 * @return
	 * @throws IOException
	 */
	public HttpResponse post(String service, String host, Integer port, String url, byte[] content) throws IOException {
		HttpPost post = new HttpPost("http://" + host + ":" + port + url);
		// Reading the timeouts per request lets a changed setting apply to the next post without
		// rebuilding the client.
		post.setConfig(RequestConfig.custom()
				.setConnectTimeout(AppCfgCenter.getKey(service, DistributedLocalCacheConsts.HTTP_CONNECT_TIMEOUT, DistributedLocalCacheConsts.DEFAULT_CONNECT_TIMEOUT))
				.setSocketTimeout(AppCfgCenter.getKey(service, DistributedLocalCacheConsts.HTTP_READ_TIMEOUT, DistributedLocalCacheConsts.DEFAULT_READ_TIMEOUT))
				.build());
		post.setEntity(new ByteArrayEntity(content));
		// Error statuses come back as ordinary responses; only transport failures such as a
		// refused connection or a read timeout raise IOException.
		return client.execute(post);
	}
}
