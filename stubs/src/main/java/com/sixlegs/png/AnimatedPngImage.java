package com.sixlegs.png;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

/**
 * Stand-in for javapng's AnimatedPngImage: reads the acTL/fcTL/fdAT chunks of an animated PNG and decodes each frame
 * on its own (not composited) by rebuilding it as a plain PNG for ImageIO. A plain PNG is one frame, whose
 * FrameControl is null.
 */
public class AnimatedPngImage {
	private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};
	private final List<FrameControl> frames = new ArrayList<>();
	private byte[] ihdr;
	/** The complete chunks between IHDR and the first IDAT (PLTE, tRNS, ...), apart from acTL and fcTL. */
	private final ByteArrayOutputStream headerChunks = new ByteArrayOutputStream();

	/** Reads the chunks of the file and returns its default image. */
	public BufferedImage read(File file) throws IOException {
		byte[] bytes = Files.readAllBytes(file.toPath());
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
		in.skipBytes(SIGNATURE.length);
		frames.clear();
		headerChunks.reset();
		FrameControl frame = null;
		boolean idat = false;
		while (in.available() > 0) {
			int length = in.readInt();
			byte[] type = new byte[4];
			in.readFully(type);
			byte[] data = new byte[length];
			in.readFully(data);
			int crc = in.readInt();
			switch (new String(type, StandardCharsets.ISO_8859_1)) {
				case "IHDR" -> ihdr = data;
				case "IDAT" -> {
					idat = true;
					if (frame != null)
						frame.data.write(data);
				}
				case "fcTL" -> frames.add(frame = new FrameControl(ByteBuffer.wrap(data).getInt(4), ByteBuffer.wrap(data).getInt(8)));
				case "fdAT" -> frame.data.write(data, 4, length-4);
				case "acTL" -> {}
				default -> {
					if (!idat) {
						DataOutputStream out = new DataOutputStream(headerChunks);
						out.writeInt(length);
						out.write(type);
						out.write(data);
						out.writeInt(crc);
					}
				}
			}
		}
		return ImageIO.read(new ByteArrayInputStream(bytes));
	}

	public int getNumFrames() {
		return frames.isEmpty() ? 1 : frames.size();
	}

	/** @return the frame's control, or null for the single frame of a plain PNG. */
	public FrameControl getFrame(int index) {
		return frames.isEmpty() ? null : frames.get(index);
	}

	/** Decodes one frame read by {@link #read(File)}; a null frame decodes the file as a plain PNG. */
	public BufferedImage readFrame(File file, FrameControl frame) throws IOException {
		if (frame == null)
			return ImageIO.read(file);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(SIGNATURE);
		byte[] header = ihdr.clone();
		ByteBuffer.wrap(header).putInt(0, frame.width).putInt(4, frame.height);
		writeChunk(out, "IHDR", header);
		headerChunks.writeTo(out);
		writeChunk(out, "IDAT", frame.data.toByteArray());
		writeChunk(out, "IEND", new byte[0]);
		return ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
	}

	private static void writeChunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt(data.length);
		out.write(t);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
