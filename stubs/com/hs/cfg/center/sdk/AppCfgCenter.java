package com.hs.cfg.center.sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * 配置中心SDK的替身（stand-in）：以properties文件代替配置中心，每次调用都重新读取。
 * 文件取系统属性 cfg.center.file，默认 cfg-center.properties
 */
public class AppCfgCenter {

	/**
	 * 配置文件
	 * @return
	 */
	private static File file() {
		return new File(System.getProperty("cfg.center.file", "cfg-center.properties"));
	}

	/**
	 * 读取配置文件
	 * @return
	 */
	private static synchronized Properties load() {
		Properties properties = new Properties();
		File file = file();
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			}
			catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return properties;
	}

	/**
	 * 将本节点地址登记到应用的地址集合
	 * @param service
	 */
	public static synchronized void registerService(String service) {
		Properties properties = load();
		String host = InetAddress.getLoopbackAddress().getHostAddress();
		String hosts = properties.getProperty(service + ".hosts", "");
		if (Arrays.asList(hosts.split(",")).contains(host)) {
			return;
		}
		properties.setProperty(service + ".hosts", hosts.isEmpty() ? host : hosts + "," + host);
		try (OutputStream out = new FileOutputStream(file())) {
			properties.store(out, null);
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * 获取应用的地址集合，未知时返回null
	 * @param service
	 * @return
	 */
	public static List<String> getServiceHosts(String service) {
		String hosts = load().getProperty(service + ".hosts");
		return hosts == null ? null : Arrays.asList(hosts.split(","));
	}

	/**
	 * 获取应用的配置值，未配置时返回默认值
	 * @param service
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static Integer getKey(String service, String key, Integer defaultValue) {
		String value = load().getProperty(service + "." + key);
		return value == null ? defaultValue : Integer.valueOf(value.trim());
	}
}
