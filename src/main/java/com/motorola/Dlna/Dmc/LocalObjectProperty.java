/*
 * Extends the AV control point's resource properties with the item's local file path, which comes
 * as the last constructor argument and is read back through fileName(); every other argument goes
 * unchanged to the parent constructor.
 */
package com.motorola.Dlna.Dmc;

import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpResourceProperties;

public class LocalObjectProperty extends DlnaAvcpResourceProperties {

    private String fileName;
    public LocalObjectProperty(long size,  String protocol_info,
            String URL, String duration, String protectionChained,
            int bitrate, int bitsPerSample,
            int sampleFrequency, int NRAudioChannels, String resolution, int colorDepth, String importURI,
            String filePath){
        super( size, protocol_info, URL, duration, protectionChained, bitrate, bitsPerSample,
                 sampleFrequency, NRAudioChannels, resolution, colorDepth, importURI);
        this.fileName = filePath;
    }
    
    public String fileName() {
        return this.fileName;
    }

}
