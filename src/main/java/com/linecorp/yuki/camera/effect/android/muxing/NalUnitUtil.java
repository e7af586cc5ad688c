/*
 * Splits an Annex B style byte stream into NAL units and tests whether its first unit's header
 * byte equals spsNalType or ppsNalType. splitNalUnits repeatedly calls findStartCode to locate
 * each unit and the next one. It copies the header byte and the body between them, then rebuilds
 * each unit behind a four-byte start code in its own heap buffer. All three public methods read by
 * absolute index or put the position back, so the caller's buffer position is unchanged
 * afterwards.
 */
package com.linecorp.yuki.camera.effect.android.muxing;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class NalUnitUtil {

    private static int forbiddenBitMask = 0x80;
    private static byte[] shortStartCode = {0, 0, 1};
    private static byte[] longStartCode = {0, 0, 0, 1};
    private static byte spsNalType = 0x67;
    private static byte ppsNalType = 0x68;

    /**
     * Start code plus the one header byte: 4 for the short code and 5 for the long one.
     */
    private static int shortPrefixLength = shortStartCode.length + 1;
    private static int longPrefixLength = longStartCode.length + 1;


    public static List<ByteBuffer> splitNalUnits(ByteBuffer nalBuffer) {
        int currentIndex = nalBuffer.position() + 0;
        final List<ByteBuffer> result = new ArrayList<>();
        final int startPosition = nalBuffer.position();

        while (currentIndex < nalBuffer.limit()) {
            int currentNalStartCodeIndex = findStartCode(nalBuffer, currentIndex);
            if (currentNalStartCodeIndex == -1) {
                break;
            }
            final byte nalUnitType = nalBuffer.get(currentNalStartCodeIndex + shortStartCode.length);
            // Searching from past this unit's three code bytes and header byte keeps the same
            // start code from being found again.
            int nextNalStartCodeIndex = findStartCode(nalBuffer, currentNalStartCodeIndex + shortPrefixLength);

            // Copy only the body of this NAL unit
            // "currentNalStartCodeIndex + shortStartCode.length + 1" to
            // "nextNalStartCodeIndex - 1 (OR nalBuffer.limit() if there's no next NALU)"
            byte[] currentNalBody;
            // With no later start code, the body runs up to the buffer's limit.
            if (nextNalStartCodeIndex == -1) {
                // This is the last NALU
                currentNalBody = new byte[nalBuffer.limit() - (currentNalStartCodeIndex + shortStartCode.length + 1)];
            } else {
                // There is next NALU
                currentNalBody = new byte[nextNalStartCodeIndex - (currentNalStartCodeIndex + shortStartCode.length + 1)];
                // Set one before the next start code because the increment at the end of the loop
                // moves it onto that code for the next search.
                currentIndex = nextNalStartCodeIndex - 1;
            }
            nalBuffer.position(currentNalStartCodeIndex + shortStartCode.length + 1);
            nalBuffer.get(currentNalBody);

            // Rebuild the unit with the long start code, the header byte and the body
            ByteBuffer currentNalUnitBuf = ByteBuffer.allocate(longPrefixLength + currentNalBody.length);
            currentNalUnitBuf.put(longStartCode);
            currentNalUnitBuf.put(nalUnitType);
            currentNalUnitBuf.put(currentNalBody);
            currentNalUnitBuf.flip();

            result.add(currentNalUnitBuf);
            currentIndex++;
        }

        nalBuffer.position(startPosition);
        return result;
    }

    public static boolean isSps(ByteBuffer buffer) {
        final int currentNalStartCodeIndex = findStartCode(buffer, buffer.position());
        if (currentNalStartCodeIndex == -1) {
            return false;
        }
        // A four-byte code 00 00 00 01 matches at its second zero, so the header byte sits three
        // bytes after the returned index for either code length.
        final byte nalUnitType = buffer.get(currentNalStartCodeIndex + shortStartCode.length);
        return nalUnitType == spsNalType;
    }

    public static boolean isPps(ByteBuffer buffer) {
        final int currentNalStartCodeIndex = findStartCode(buffer, buffer.position());
        if (currentNalStartCodeIndex == -1) {
            return false;
        }
        final byte nalUnitType = buffer.get(currentNalStartCodeIndex + shortStartCode.length);
        return nalUnitType == ppsNalType;
    }

    private static int findStartCode(ByteBuffer nalBuffer, int currentPosition) {
        // Also catches the start passed from splitNalUnits when a header byte is the buffer's last
        // byte.
        if (currentPosition < 0 || currentPosition >= nalBuffer.limit()) {
            return -1;
        }
        int validNalStartCodeIndex = -1;
        int currentIndex = currentPosition;
        final int backupPosition = nalBuffer.position();
        // Last index where three code bytes plus a header byte still fit; with limit 10 the scan
        // stops at index 6.
        final int lastStartcodeIndex = nalBuffer.limit() - shortPrefixLength;

        while (currentIndex <= lastStartcodeIndex) {
            if (nalBuffer.get(currentIndex) == 0x0) {
                nalBuffer.position(currentIndex);
                // The relative bulk get moves the position, which is why it is saved above and
                // restored before returning.
                final byte[] start = new byte[shortPrefixLength];
                nalBuffer.get(start);
                boolean isStartOfNalUnit = true;
                for (int i = 0; i < shortStartCode.length; i++) {
                    if (start[i] != shortStartCode[i]) {
                        isStartOfNalUnit = false;
                        break;
                    }
                }
                if (isStartOfNalUnit) {
                    final byte lastStartcodeByte = start[shortPrefixLength - 1];
                    // A candidate whose header byte has the top bit set is rejected, and the scan
                    // goes on to the next index.
                    if ((lastStartcodeByte & forbiddenBitMask) == 0) {
                        validNalStartCodeIndex = currentIndex;
                        break;
                    }
                }
            }
            currentIndex++;
        }
        nalBuffer.position(backupPosition);
        return validNalStartCodeIndex;
    }
}
