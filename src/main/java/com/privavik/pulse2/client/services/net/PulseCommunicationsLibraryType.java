package com.privavik.pulse2.client.services.net;

/** The communications libraries, by the id that CommunicationsLibrary.getId() gives. */
public enum PulseCommunicationsLibraryType {
    JAVA( "java", true, false ),
    HTTPCLIENT( "httpclient", false, true );

    private final String id;
    private final boolean urlConnection;
    private final boolean httpClient;

    PulseCommunicationsLibraryType( String anId, boolean canUseURLConnection, boolean canUseHttpClient ) {
        id = anId;
        urlConnection = canUseURLConnection;
        httpClient = canUseHttpClient;
    }

    public boolean canUseURLConnection() { return urlConnection; }

    public boolean canUseHttpClient() { return httpClient; }

    public static PulseCommunicationsLibraryType fromId( String id ) {
        for (PulseCommunicationsLibraryType type : values()) {
            if (type.id.equals( id )) {
                return type;
            }
        }
        throw new IllegalArgumentException( "unknown communications library: " + id ); //$NON-NLS-1$
    }
}
