/*
 * Holds the current peer host list for one application name, fetched from the config center at
 * once on initialize and then by a timer 1 s later and every 3 s after that. All lists live under
 * one fixed map key, so the latest refresh wins whatever service name was passed.
 */
package com.hs.distributed.local.cache.service.register;

import com.hs.cfg.center.sdk.AppCfgCenter;
import com.hs.distributed.local.cache.consts.DistributedLocalCacheConsts;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 远程服务地址管理器
 */
public class DistributedLocalCacheServiceUpdator {

	/** updator单例对象 */
	private static DistributedLocalCacheServiceUpdator instance;
	
	/** 缓存远程服务集合的map */
	private Map<String, List<String>> services = new ConcurrentHashMap<>();
	
	/** 定时调度延迟 */ 
	private static final Integer INITIAL_DELAY = 1000; // 延迟1秒执行
	
	/** 定时调度固定间隔 */
	private static final Integer FIXED_INTERVAL = 3000; // 定时调度间隔 3 秒
	
	/**
	 * 获取该updator对象
	 * @return
	 */
	public static DistributedLocalCacheServiceUpdator getInstance() {
		if (instance == null) {
			synchronized (DistributedLocalCacheServiceUpdator.class) {
				if (instance == null) {
					instance = new DistributedLocalCacheServiceUpdator();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 立即调用更新地址
	 * @param service
	 */
	public void refreash(String service) {
		List<String> hosts = AppCfgCenter.getServiceHosts(service);
		// A null answer keeps the previous list rather than clearing it.
		if (hosts != null) {
			services.put(DistributedLocalCacheConsts.SERVICE_HOSTS_KEY_NAME, hosts);
		}
	}
	
	/**
	 * 初始化：立即更新一次，并启动定时调度更新远程服务地址集合
	 */
	public void initialize(final String service) {
		refreash(service);
		// Each call starts a new Timer thread that keeps refreshing on its schedule.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				refreash(service);
			}
		}, INITIAL_DELAY, FIXED_INTERVAL);
	}
	
	/**
	 * 获取远程服务地址集合
	 * @return
	 */
	public List<String> getServices() {
		List<String> hosts = services.get(DistributedLocalCacheConsts.SERVICE_HOSTS_KEY_NAME);
		// Callers get an empty list until the first refresh stores a non-null list.
		if (hosts == null) {
			return Collections.emptyList();
		}
		return hosts;
	}
}
