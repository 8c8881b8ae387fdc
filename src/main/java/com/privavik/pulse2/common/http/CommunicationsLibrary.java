package com.privavik.pulse2.common.http;

/** A pluggable communications library. */
public interface CommunicationsLibrary {
	String getId();
}
