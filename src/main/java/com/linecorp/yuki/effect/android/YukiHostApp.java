/*
 * Enumerates host apps, each with a display name and the numeric serviceCode that
 * YukiStickerService.setContentCMS sends to native code. Nested enums give fixed integer codes for
 * content types and server zones.
 */
package com.linecorp.yuki.effect.android;

public enum YukiHostApp {
    LIVE(0, "LIVE"),
    LINE(1, "LINE"),
    B612(2, "B612"),
    LIVE_DE(3, "LIVE_DE"),
    CLOVA(4, "CLOVA"),
    FACEPLAY(5, "FACEPLAY"),
    B612CHINA(6, "B612_CHINA"),
    SNOW(7, "SNOW"),
    SWAY(8, "SWAY");

    public final int serviceCode;
    public final String serviceName;

    YukiHostApp(int code, String name) {
        serviceCode = code;
        serviceName = name;
    }

    public enum ContentType2 {
        STICKER(0),
        PACKAGE(1),
        MAKEUP(2);

        final int typeCode;

        ContentType2(int code) {
            typeCode = code;
        }
    }

    public enum ServerZone {
        kServerZoneAlpha(0),
        kServerZoneBeta(1),
        kServerZoneRC(2),
        kServerZoneReal(3);

        public final int zoneCode;

        ServerZone(int code) {
            zoneCode = code;
        }
    }
}
