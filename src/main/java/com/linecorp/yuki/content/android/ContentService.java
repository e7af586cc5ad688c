/*
 * Maps each content service to the integer code handed to the native layer (setContentCMS sends
 * code) and a display label. The nested enums carry numeric codes for content types and server
 * zones in the same way.
 */
package com.linecorp.yuki.content.android;

public enum ContentService {
    LIVE(0, "LIVE"),
    LINE(1, "LINE"),
    B612(2, "B612"),
    LIVE_DE(3, "LIVE_DE"),
    CLOVA(4, "CLOVA"),
    FACEPLAY(5, "FACEPLAY"),
    B612CHINA(6, "B612_CHINA"),
    SNOW(7, "SNOW"),
    SWAY(8, "SWAY"),
    MODELFILE(9, "MODELFILE"),
    /**
     * Codes are not contiguous: RED uses 12 while the others run 0 to 9, so code cannot be derived
     * from ordinal().
     */
    RED(12, "RED");

    public final int code;
    public final String label;

    ContentService(int i, String str) {
        this.code = i;
        this.label = str;
    }

    public enum ContentType2 {
        STICKER(0),
        PACKAGE(1),
        MAKEUP(2),
        MODELFILE(3);

        final int typeCode;

        ContentType2(int i) {
            this.typeCode = i;
        }
    }

    public enum ServerZone {
        kServerZoneAlpha(0),
        kServerZoneBeta(1),
        kServerZoneRC(2),
        kServerZoneReal(3);

        public final int zoneCode;

        ServerZone(int i) {
            this.zoneCode = i;
        }
    }
}
