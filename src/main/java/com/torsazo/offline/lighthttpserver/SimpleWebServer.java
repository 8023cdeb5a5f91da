package com.torsazo.offline.lighthttpserver;

import java.io.File;

/**
 * The served file server (fi.iki.elonen.SimpleWebServer, nanohttpd-webserver 2.1.0): serves the
 * files under wwwroot, with ranges, on host:port.
 */
public class SimpleWebServer extends fi.iki.elonen.SimpleWebServer {

    public SimpleWebServer(String host, int port, File wwwroot, boolean quiet) {
        super(host, port, wwwroot, quiet);
    }
}
