/*
 * Pushes a byte payload to every peer host of this application by HTTP POST and retries the whole
 * broadcast a configured number of times. Its single instance registers the application name with
 * the config center on first creation and starts the host-list updater, so sync reads the hosts
 * that updater keeps current. A failed round forces an immediate host refresh before the next try.
 */
package com.hs.distributed.local.cache;

import com.google.common.base.Strings;
import com.hs.cfg.center.sdk.AppCfgCenter;
import com.hs.distributed.local.cache.consts.DistributedLocalCacheConsts;
import com.hs.distributed.local.cache.service.register.DistributedLocalCacheServiceUpdator;
import com.hs.distributed.local.cache.service.util.HttpClient;
import com.hs.distributed.local.exception.DistributedSyncException;

import java.util.List;

/**
 * 分布式本地缓存数据同步操纵器
 */
public class DistributedLocalCache {

	/** 单例缓存器操作对象 */
	private static DistributedLocalCache instance;
	
	/** 建立http链接，发送数据 */
	private HttpClient httpClient = new HttpClient();
	
	/**
	 * 获取该同步操作器对象
	 * @return
	 */
	public static DistributedLocalCache getInstance() {
		// The instance is created on the first call under the class lock, and that creation runs
		// the registration and updater start in the constructor.
		if (instance == null) {
			synchronized (DistributedLocalCache.class) {
				if (instance == null) {
					instance = new DistributedLocalCache();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 获取该应用名称
	 * @return
	 */
	private String getService() {
		String service = System.getenv(DistributedLocalCacheConsts.ENV_SERVICE_NAME);
		if (Strings.isNullOrEmpty(service)) {
			return DistributedLocalCacheConsts.DEFAULT_SERVICE_NAME;
		}
		return service;
	}
	
	/**
	 * 禁止外部操作创建该对象
	 */
	private DistributedLocalCache() {
		AppCfgCenter.registerService(getService());
		DistributedLocalCacheServiceUpdator.getInstance().initialize(getService());
	}
	
	/**
	 * 数据同步
	 * @param port
	 * @param url
	 * @param content
	 * @throws DistributedSyncException
	 */
	public void sync(Integer port, String url, byte[] content) throws DistributedSyncException {
		// If the configured count is 0 or less, the loop never runs and the throw below carries a
		// null cause.
		int times = AppCfgCenter.getKey(getService(), DistributedLocalCacheConsts.HTTP_TX_TIMES, DistributedLocalCacheConsts.DEFAULT_TX_TIMES);
		DistributedSyncException exception = null;
		for (int i = 0; i < times; i ++) {
			try {
				transmit(port, url, content);
				return;
			}
			catch(DistributedSyncException e) {
				// The hosts are refreshed before the next try so that a changed peer list is used,
				// and each try re-posts to all hosts, including those that already succeeded.
				DistributedLocalCacheServiceUpdator.getInstance().refreash(getService());
				exception = e;
			}
		}
		throw new DistributedSyncException("重试" + times + "次后，数据同步异常", exception);
	}
	
	/**
	 * 数据推送
	 * @param port
	 * @param url
	 * @param content
	 * @throws DistributedSyncException 
	 */
	private void transmit(Integer port, String url, byte[] content) throws DistributedSyncException {
		List<String> hosts = DistributedLocalCacheServiceUpdator.getInstance().getServices();
		DistributedSyncException exception = null;
		// Every host is tried even after a failure, only the last failure is kept and thrown, and
		// an empty host list sends nothing and succeeds.
		for (String host : hosts) {
			try {
				// The response body is only closed, never read.
				httpClient.post(getService(), host, port, url, content).getEntity().getContent().close();
			} 
			catch (Exception e) {
				exception = new DistributedSyncException(e);
			}
		}
		if (exception != null) {
			throw exception;
		}
	}
}
