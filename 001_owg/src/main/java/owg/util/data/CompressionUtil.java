/*
 * Compresses float and byte arrays with Deflate in zlib format and restores them, all in memory.
 * Each call writes the whole input through a deflater or inflater stream into a byte array stream.
 * It then closes that stream, which finishes the output before the bytes are taken. IO failures
 * are rethrown as RuntimeException.
 */
package owg.util.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

public class CompressionUtil {

	public static byte[] compressFloat(float[] data) {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DeflaterOutputStream compressorStream = new DeflaterOutputStream(byteOut);
		try {
			// Floats are laid out big-endian, ByteBuffer's default, at 4 bytes each: 3 floats
			// become 12 bytes before compression.
			ByteBuffer buf = ByteBuffer.allocate(data.length * Float.BYTES);
			buf.asFloatBuffer().put(data);
			compressorStream.write(buf.array());
			compressorStream.close();
		} catch (IOException e) {
			throw new RuntimeException("Compression Failed!");
		}
		return byteOut.toByteArray();
	}

	public static float[] decompressFloat(byte[] data) {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		InflaterOutputStream decompressorStream = new InflaterOutputStream(byteOut);
		try {
			decompressorStream.write(data);
			decompressorStream.close();
		} catch (IOException e) {
			throw new RuntimeException("Decompression Failed!");
		}
		// Reads back in the same big-endian order; capacity is the inflated byte count divided by
		// 4, so 12 bytes give 3 floats and a trailing partial float is dropped.
		FloatBuffer floats = ByteBuffer.wrap(byteOut.toByteArray()).asFloatBuffer();
		float[] result = new float[floats.capacity()];
		floats.get(result);
		return result;
	}

	public static byte[] compressByte(byte[] data) {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DeflaterOutputStream compressorStream = new DeflaterOutputStream(byteOut);
		try {
			compressorStream.write(data);
			compressorStream.close();
		} catch (IOException e) {
			throw new RuntimeException("Compression Failed!");
		}
		return byteOut.toByteArray();
	}

	public static byte[] decompressByte(byte[] data) {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		InflaterOutputStream decompressorStream = new InflaterOutputStream(byteOut);
		try {
			decompressorStream.write(data);
			decompressorStream.close();
		} catch (IOException e) {
			throw new RuntimeException("Decompression Failed!");
		}
		return byteOut.toByteArray();
	}
}
