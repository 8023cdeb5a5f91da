package com.torsazo.offline.lighthttpserver;

/**
 * Maps MIME types to their index file names and serving plugin.
 */
public interface WebServerPluginInfo {

    public String[] getMimeTypes();
    
    public String[] getIndexFilesForMimeType(String mime);
    
    public WebServerPlugin getWebServerPlugin(String mimeType);

}
