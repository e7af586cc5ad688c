package com.linecorp.trackingservice.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

public final class Compressor {
	public static byte[] compress(byte[] data) throws IOException {
		// Compressor with the default compression level
		Deflater deflater = new Deflater();
		deflater.setInput(data);

		// Create an expandable byte array to hold the compressed data.
		// You cannot use an array that's the same size as the orginal because
		// there is no guarantee that the compressed data will be smaller than
		// the uncompressed data.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);

		// Compress the data
		deflater.finish();
		byte[] buf = new byte[1024 * 4];
		while (!deflater.finished()) {
			int count = deflater.deflate(buf);
			bos.write(buf, 0, count);
		}
		bos.close();

		// Get the compressed data
		deflater.end();

		return bos.toByteArray();
	}
}
