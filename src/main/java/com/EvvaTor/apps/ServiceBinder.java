package com.EvvaTor.apps;

import android.app.Service;
import android.os.Binder;

/**
 * Binder that hands a local service to the client that bound it.
 */
public class ServiceBinder extends Binder {
	
	private final Service service;
	
	public ServiceBinder(Service service) {
		this.service = service;
	}
	
	public Service getService() {
		return service;
	}
}
