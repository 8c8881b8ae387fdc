package com.privavik.pulse2.client.services;

/** Waits on a lock whose monitor the caller holds, for at most the given milliseconds. */
public interface IPulseClientWaitCallback {
	void wait(Object lock, IPulseClientWaitCheck stateCheck, int time) throws InterruptedException;
}
