package com.privavik.pulse2.common.http.services;

import java.net.URI;

/** The server and the library id that a headless caller initializes communications with. */
public class CommunicationsInitializationContext {
    private final URI serverURI;
    private final String libraryId;

    public CommunicationsInitializationContext( URI aServerURI, String aLibraryId ) {
        serverURI = aServerURI;
        libraryId = aLibraryId;
    }

    public URI getServerURI() { return serverURI; }

    public String getLibraryId() { return libraryId; }
}
