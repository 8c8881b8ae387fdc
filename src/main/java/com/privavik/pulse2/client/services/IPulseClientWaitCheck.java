package com.privavik.pulse2.client.services;

/** Tells a wait callback whether what it waits for is ready. */
public interface IPulseClientWaitCheck {
	boolean isReady();
}
