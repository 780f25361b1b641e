package com.EvvaTor.apps;

/**
 * Broadcasts the status changes of the service's cache.
 */
final class ServiceCacheListener implements CacheListener {

	private final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String key, ItemStatus status) {
		service.broadcastStatusChange(key, status);
	}
}
