package com.EvvaTor.apps;

/**
 * Records in the service the outcome of deleting a cached file.
 */
final class DeleteCallback {

	private final AudioCacheService service;
	private final String key;
	private final String path;

	DeleteCallback(AudioCacheService service, String key, String path) {
		this.service = service;
		this.key = key;
		this.path = path;
	}

	/**
	 * A deleted file leaves its item READY and not cached, and is broadcast as DELETED; a
	 * failure is broadcast as an ERROR for the path.
	 */
	void onDeleted(boolean deleted) {
		if (deleted) {
			service.setItemFlag(key, false);
			service.setItemStatus(key, ItemStatus.READY);
			service.broadcastDeleted(key, path);
		} else {
			service.broadcastErrorFile(path);
		}
	}
}
