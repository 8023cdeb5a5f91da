/*
 * Contract for plugins that serve files from a home directory, deciding per URI and building the
 * NanoHTTPD response.
 */
package com.torsazo.offline.lighthttpserver;

import java.io.File;
import java.util.Map;

public interface WebServerPlugin {

	public void initialize(Map<String, String> commandLineOptions);
    
    public NanoHTTPD.Response serveFile(String uri, Map<String,String> headers, File homeDir, String mimeType);

    public boolean canServeUri(String uri, File homeDir);

}
