/*
 * Stand-in for the qtfaststart library (net.ypresto.qtfaststart), which no registry here serves.
 * fastStart rewrites an MP4/QuickTime file so that its moov atom comes before the media data:
 * ftyp first, then moov with its chunk offsets (stco/co64) moved by the size of moov, then the
 * other top-level atoms in their order.
 */
package net.ypresto.qtfaststart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class QtFastStart {

    private QtFastStart() {
    }

    /**
     * Writes a fast-start copy of in to out. Returns false, writing nothing, when the file already
     * has moov ahead of mdat.
     */
    public static boolean fastStart(File in, File out) throws IOException {
        try (FileInputStream inStream = new FileInputStream(in)) {
            FileChannel input = inStream.getChannel();
            long fileSize = input.size();

            long ftypStart = -1, ftypSize = 0, moovStart = -1, moovSize = 0;
            boolean mdatSeen = false, moovAfterMdat = false;
            long position = 0;
            while (position + 8 <= fileSize) {
                ByteBuffer header = read(input, position, 8);
                long size = header.getInt() & 0xffffffffL;
                String type = type(header.getInt());
                int headerSize = 8;
                if (size == 1) {
                    size = read(input, position + 8, 8).getLong();
                    headerSize = 16;
                } else if (size == 0) {
                    size = fileSize - position;
                }
                if (size < headerSize || position + size > fileSize) {
                    // This stub reports a malformed atom as a plain IOException, whereas the
                    // qtfaststart library throws its own MalformedFileException here.
                    throw new IOException("Malformed atom " + type + " at " + position);
                }
                if (type.equals("ftyp")) {
                    ftypStart = position;
                    ftypSize = size;
                } else if (type.equals("moov")) {
                    moovStart = position;
                    moovSize = size;
                    moovAfterMdat = mdatSeen;
                } else if (type.equals("mdat")) {
                    mdatSeen = true;
                }
                position += size;
            }
            if (moovStart < 0) {
                throw new IOException("No moov atom in " + in);
            }
            if (!moovAfterMdat) {
                return false;
            }
            if (moovSize > Integer.MAX_VALUE) {
                throw new IOException("moov atom too large: " + moovSize);
            }

            ByteBuffer moov = read(input, moovStart, (int) moovSize);
            shiftChunkOffsets(moov, moovSize);

            try (FileOutputStream outStream = new FileOutputStream(out)) {
                FileChannel output = outStream.getChannel();
                if (ftypStart >= 0) {
                    copy(input, ftypStart, ftypSize, output);
                }
                moov.rewind();
                while (moov.hasRemaining()) {
                    output.write(moov);
                }
                // Every other top-level atom keeps its order; only ftyp and moov moved ahead.
                position = 0;
                while (position < fileSize) {
                    long size = atomSize(input, position, fileSize);
                    if (position != ftypStart && position != moovStart) {
                        copy(input, position, size, output);
                    }
                    position += size;
                }
            }
        }
        return true;
    }

    private static long atomSize(FileChannel input, long position, long fileSize) throws IOException {
        long size = read(input, position, 8).getInt() & 0xffffffffL;
        if (size == 1) {
            return read(input, position + 8, 8).getLong();
        }
        return size == 0 ? fileSize - position : size;
    }

    /**
     * Adds delta to every entry of the stco and co64 atoms found inside moov.
     */
    private static void shiftChunkOffsets(ByteBuffer moov, long delta) throws IOException {
        int limit = moov.limit();
        for (int i = 8; i + 16 <= limit; i++) {
            String type = type(moov.getInt(i + 4));
            if (type.equals("cmov")) {
                // This stub reports a compressed moov as a plain IOException, whereas the
                // qtfaststart library throws its own UnsupportedFileException for it.
                throw new IOException("Compressed moov atom is not supported");
            }
            if (!type.equals("stco") && !type.equals("co64")) {
                continue;
            }
            long atomSize = moov.getInt(i) & 0xffffffffL;
            if (atomSize < 16 || i + atomSize > limit) {
                continue;
            }
            long count = moov.getInt(i + 12) & 0xffffffffL;
            int entrySize = type.equals("stco") ? 4 : 8;
            if (16 + count * entrySize > atomSize) {
                continue;
            }
            for (int e = 0; e < count; e++) {
                int at = i + 16 + e * entrySize;
                if (entrySize == 4) {
                    long offset = (moov.getInt(at) & 0xffffffffL) + delta;
                    if (offset > 0xffffffffL) {
                        throw new IOException("Chunk offset exceeds 32 bits; co64 is needed");
                    }
                    moov.putInt(at, (int) offset);
                } else {
                    moov.putLong(at, moov.getLong(at) + delta);
                }
            }
            i += (int) atomSize - 1;
        }
    }

    private static ByteBuffer read(FileChannel input, long position, int length) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(length);
        while (buffer.hasRemaining()) {
            if (input.read(buffer, position + buffer.position()) < 0) {
                throw new IOException("Unexpected end of file");
            }
        }
        buffer.flip();
        return buffer;
    }

    private static void copy(FileChannel input, long position, long length, FileChannel output) throws IOException {
        long done = 0;
        while (done < length) {
            done += input.transferTo(position + done, length - done, output);
        }
    }

    private static String type(int value) {
        return new String(new char[]{(char) ((value >>> 24) & 0xff), (char) ((value >>> 16) & 0xff),
                (char) ((value >>> 8) & 0xff), (char) (value & 0xff)});
    }
}
