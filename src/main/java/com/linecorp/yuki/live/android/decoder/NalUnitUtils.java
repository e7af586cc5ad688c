/*
 * Classifies one H.264 NAL unit from its header byte. Any null input or input shorter than five
 * bytes is classified as neither non-key nor IDR.
 */
package com.linecorp.yuki.live.android.decoder;

// This class is used for AVC(H.264) decoding.
public final class NalUnitUtils {

    public static boolean isNonKeyFrameNal(byte[] nalUnit, int length) {
        if (nalUnit == null || length < 5) {
            return false;
        }

        // Byte 4 is read because the unit is expected after a four-byte prefix. The low five bits
        // are the H.264 nal_unit_type, and type 5 is an IDR slice.
        byte type = (byte) (nalUnit[4] & 0x1f);
        switch (type) {
            case 7: // SPS
            case 8: // PPS
            case 5: // IDR
            case 6: // SEI
            case 9: // AUD
                return false;
            default:
                return true;
        }
    }

    public static boolean isIdrNal(byte[] nalUnit, int length) {
        if (nalUnit == null || length < 5) {
            return false;
        }

        byte type = (byte) (nalUnit[4] & 0x1f);

        return type == 5;
    }
}
