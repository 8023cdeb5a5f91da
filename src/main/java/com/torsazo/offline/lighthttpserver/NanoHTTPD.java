package com.torsazo.offline.lighthttpserver;

/**
 * The served NanoHTTPD (fi.iki.elonen, nanohttpd 2.1.0) under the name this package uses; its
 * Response and the other nested types are inherited.
 */
public abstract class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {

    public NanoHTTPD(String hostname, int port) {
        super(hostname, port);
    }
}
