/*
 * Helpers shared by the decoders: a hex dump for logging, a clock-time string, a sleep that
 * tolerates interruption, and a pair of classes that write and read raw bytes and ints in a file
 * under the external storage root. The writer and reader each hold one open stream. Callers are
 * expected to open it first, then read or write, then close it; every operation before a
 * successful open does nothing, and reads return null or -1.
 */
package com.linecorp.yuki.live.android.decoder;

import android.os.Environment;

import androidx.annotation.Keep;

import com.linecorp.yuki.base.android.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

@Keep
public class DecoderUtils {

    private static final String TAG = "MultiChannelLog";

    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();
    @Keep
    public static String bytesToHex(byte[] bytes, int length) {
        int minLength = Math.min(bytes.length, length);

        char[] hexChars = new char[minLength * 3];
        for ( int j = 0; j < minLength; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 3] = hexArray[v >>> 4];
            hexChars[j * 3 + 1] = hexArray[v & 0x0F];
            hexChars[j * 3 + 2] = ' ';
        }
        return new String(hexChars);
    }

    private static final SimpleDateFormat DEFAULT_SDF = new SimpleDateFormat("HH:mm:ss.SSS");
    public static String getCurrentTime() {
        Date currentDate = new Date();
        return DEFAULT_SDF.format(currentDate);
    }

    /**
     * An interrupt is printed and ends the sleep early, after which the method returns normally.
     */
    public static void sleepFor(long msTimeToSleep) {
        if (msTimeToSleep <= 0) {
            return;
        }

        try {
            Thread.sleep(msTimeToSleep);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Keep
    public static class ByteArrayWriter {

        private FileOutputStream mFos = null;

        /**
         * ByteBuffer defaults to big-endian, so 1 becomes the bytes 00 00 00 01. readInt decodes
         * ints in the same order.
         */
        private byte[] convertIntToByteArray(int value) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.putInt(value);
            return buffer.array();
        }

        /**
         * The path is the external storage root joined with the given name, and an existing file
         * is overwritten. On failure mFos stays as it was, and false is returned.
         */
        public boolean openFile(String filename) {
            String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + filename;
            File file = new File(filepath);
            try {
                mFos = new FileOutputStream(file);
                DebugLog.logDebug(TAG, "Byte Array Writer open successfully: " + filepath);
                return true;
            } catch (IOException e) {
                e.printStackTrace();

                DebugLog.logDebug(TAG, "Failed to open Byte Array Writer: " + filepath);
                return false;
            }
        }

        public void writeByteArray(byte[] byteArray, int length) {
            if (mFos == null) {
                return;
            }
            try {
                mFos.write(byteArray, 0, length);
            } catch (IOException e) {
                e.printStackTrace();
                DebugLog.logDebug(TAG, "Write byte array filed.");
            }
        }

        /**
         * Always writes exactly four bytes.
         */
        public void writeInt(int value) {
            writeByteArray(convertIntToByteArray(value), 4);
        }

        public void close() {
            if (mFos == null) {
                return;
            }
            try {
                mFos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Keep
    public static class ByteArrayReader {

        private FileInputStream mFis;

        public void openFile(String filename) {
            String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + filename;
            File file = new File(filepath);
            try {
                mFis = new FileInputStream(file);
                DebugLog.logDebug(TAG, "File open successfully - " + filepath);
            } catch (IOException e) {
                e.printStackTrace();
                DebugLog.logDebug(TAG, "File open failed: " + filepath + ", error: " + e.getMessage());
                mFis = null;
            }
        }

        /**
         * Uses a single read call and returns null when it yields fewer than size bytes, on an
         * IOException, or when no file is open.
         */
        public byte[] readByteArray(int size) {
            if (mFis == null) {
                return null;
            }

            byte[] byteArray = new byte[size];

            int readSize = - 1;
            try {
                readSize = mFis.read(byteArray, 0, size);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            if (readSize != size) {
                return null;
            }
            return byteArray;
        }

        /**
         * Returns -1 when four bytes cannot be read, so a stored -1 cannot be told apart from a
         * failed read.
         */
        public int readInt() {
            byte[] byteArray = readByteArray(4);
            if (byteArray == null) {
                return -1;
            }
            ByteBuffer buffer = ByteBuffer.wrap(byteArray);
            return buffer.getInt();
        }

        public void closeFile() {
            if (mFis == null) {
                return;
            }
            try {
                mFis.close();
                DebugLog.logDebug(TAG, "File closed.");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
