package com.hs.distributed.local.cache.consts;

/**
 * 分布式本地缓存数据同步常量定义
 */
public interface DistributedLocalCacheConsts {

	/** 应用名称默认值 */
	public static final String DEFAULT_SERVICE_NAME = "distributed-local-cache-default-service";
	
	/** 应用名称环境变量名称 */
	public static final String ENV_SERVICE_NAME = "DISTRIBUTED_LOCAL_CACHE_SERVICE";
	
	/** 远程服务调用地址集合缓存在本地的map中的key名称 */
	public static final String SERVICE_HOSTS_KEY_NAME = "remote-service-hosts-map-key";
	
	/** 建立http链接，读取远程数据时的超时时间的配置key */
	public static final String HTTP_READ_TIMEOUT = "http-read-timeout";
	
	/** 建立http链接时的超时时间的配置key */
	public static final String HTTP_CONNECT_TIMEOUT = "http-connect-timeout";
	
	/** 重试次数的配置key */
	public static final String HTTP_TX_TIMES = "http-tx-times";
	
	/** 默认重试次数 */
	public static final Integer DEFAULT_TX_TIMES = 1;
	
	/** 默认建立http链接超时时间（毫秒） */
	public static final Integer DEFAULT_CONNECT_TIMEOUT = 3000;
	
	/** 默认读取远程数据超时时间（毫秒） */
	public static final Integer DEFAULT_READ_TIMEOUT = 5000;
}
