/* Stand-in for SVGAPlayer's SVGAVideoEntity (not served here): the loaded .svga file, kept as bytes (its frames are not decoded here). */
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    private final byte[] data;

    public SVGAVideoEntity(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
