/*
 * Checked exception for a failed cache sync: each failed post is wrapped in one, and after all
 * tries the last is rethrown as the cause.
 */
package com.hs.distributed.local.exception;

/**
 * 缓存同步异常
 */
public class DistributedSyncException extends Exception {

	private static final long serialVersionUID = 1L;

	public DistributedSyncException() {
		super();
	}

	public DistributedSyncException(String message) {
		super(message);
	}

	public DistributedSyncException(String message, Throwable cause) {
		super(message, cause);
	}

	public DistributedSyncException(Throwable cause) {
		super(cause);
	}
	
}
