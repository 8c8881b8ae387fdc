package com.privavik.pulse2.common.http.services;

import java.net.URI;

/** The server and the library id that a headless caller initializes communications with. */
public record CommunicationsInitializationContext( URI serverURI, String libraryId ) {
}
