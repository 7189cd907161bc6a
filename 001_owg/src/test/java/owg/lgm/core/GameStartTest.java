/*
 * Starts the game through GameTestSupport and checks two things: the first room it enters is Intro
 * with its menu instances, and a Sprite reads both frames of a tiny animated PNG built in memory.
 * twoFrameApng assembles that file chunk by chunk, pixels supplies each frame's compressed
 * scanline, and chunk frames each piece with its length and CRC as PNG requires. Reads of game
 * state go through onGLThread, so they happen between steps of the running game.
 */
package owg.lgm.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.junit.jupiter.api.Test;

import owg.lgm.res.LGMSprite;
import owg.lgm.supersawman.Bigsawman;
import owg.lgm.supersawman.Menuchoices;
import owg.lgm.supersawman.Object128_always;

/** The start job: from Game.start to the first room, and the sprites it reads. */
public class GameStartTest {
	@Test
	public void startEntersTheTitleRoomWithItsInstances() throws Exception {
		Game game = GameTestSupport.start();
		assertEquals("Intro", GameTestSupport.onGLThread(() -> game.roomManager.getRoom().name));
		// The room entered after start must be the very object reported as the first room, not
		// just one with the same name.
		assertSame(game.roomManager.getFirstRoom(), game.roomManager.getRoom());
		assertTrue(GameTestSupport.onGLThread(() -> Entity.instance_exists(Bigsawman.class)
				&& Entity.instance_exists(Menuchoices.class) && Entity.instance_exists(Object128_always.class)));
	}

	@Test
	public void spriteReadsEachFrameOfAnAnimatedPng() throws Exception {
		GameTestSupport.start();
		File file = File.createTempFile("twoframes", ".apng");
		file.deleteOnExit();
		Files.write(file.toPath(), twoFrameApng());
		Sprite sprite = new Sprite("twoframes");
		sprite.srcFile = file;
		LGMSprite metadata = new LGMSprite();
		// PRECISE is set so the mask bits come from the pixels; BB_RIGHT is set to 1, the last
		// column of the 2-pixel-wide image.
		metadata.SHAPE = LGMSprite.MaskShape.PRECISE;
		metadata.BB_RIGHT = 1;
		sprite.setMetadata(metadata);
		// Two frames: the one drawn from IDAT and the one drawn from fdAT.
		assertEquals(2, sprite.length());
		boolean[] bits = GameTestSupport.onGLThread(() -> {
			// The entity only gives ObjectTransform something to read; it is destroyed once the
			// transform exists, and the transform is still used for the reads below.
			Entity e = new Entity(0, 0, 0, false, false, false, null, null) {
			};
			e.sprite = sprite;
			ObjectTransform t = new ObjectTransform(e);
			e.destroy();
			// The expectation treats the fourth argument as the frame and the fifth as the column:
			// frame 0 is solid only at column 0, frame 1 only at column 1.
			return new boolean[] { sprite.getBit(t, 0, 0, 0, 0, 0), sprite.getBit(t, 0, 0, 0, 1, 0),
					sprite.getBit(t, 0, 0, 1, 0, 0), sprite.getBit(t, 0, 0, 1, 1, 0) };
		});
		assertArrayEquals(new boolean[] { true, false, false, true }, bits);
	}

	/** A 2x1 APNG: frame 0 (the IDAT) has its left pixel opaque, frame 1 (an fdAT) its right one. */
	private static byte[] twoFrameApng() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		// The fixed eight-byte PNG signature.
		d.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		// IHDR: width 2, height 1, then one int packing the bit depth, colour type, compression
		// and filter bytes, and the interlace byte.
		chunk(d, "IHDR", 2, 1, 0x08060000, (byte) 0);
		// acTL: 2 frames and 0 plays.
		chunk(d, "acTL", 2, 0);
		// fcTL per APNG: sequence number, width, height, x and y offset, packed delay numerator
		// and denominator, dispose op, blend op. APNG numbers fcTL and fdAT chunks in one
		// sequence, hence 0 here, 1 for the second fcTL and 2 for the fdAT.
		chunk(d, "fcTL", 0, 2, 1, 0, 0, 0x00010001, (byte) 0, (byte) 0);
		chunk(d, "IDAT", pixels(0xFF, 0));
		chunk(d, "fcTL", 1, 2, 1, 0, 0, 0x00010001, (byte) 0, (byte) 0);
		// An fdAT body is an IDAT body preceded by its sequence number.
		chunk(d, "fdAT", 2, pixels(0, 0xFF));
		chunk(d, "IEND");
		return out.toByteArray();
	}

	/** The deflated scanline of two RGBA pixels with the given alphas. */
	private static byte[] pixels(int left, int right) {
		// One scanline: filter byte 0, then R, G, B, A for each pixel; only the two alphas differ.
		byte[] raw = { 0, 1, 2, 3, (byte) left, 4, 5, 6, (byte) right };
		// Deflater's default output is the zlib stream that PNG image data expects.
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		// 64 bytes is ample for nine input bytes, so one deflate call returns the whole stream.
		byte[] buf = new byte[64];
		int n = deflater.deflate(buf);
		byte[] result = new byte[n];
		System.arraycopy(buf, 0, result, 0, n);
		return result;
	}

	/**
	 * Writes one PNG chunk as length, type, data, CRC; fields go out in order as 4-byte big-endian
	 * ints, single bytes or raw byte arrays.
	 */
	private static void chunk(DataOutputStream d, String type, Object... fields) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream b = new DataOutputStream(body);
		b.writeBytes(type);
		for (Object f : fields) {
			if (f instanceof Integer)
				b.writeInt((Integer) f);
			else if (f instanceof Byte)
				b.writeByte((Byte) f);
			else
				b.write((byte[]) f);
		}
		byte[] bytes = body.toByteArray();
		CRC32 crc = new CRC32();
		crc.update(bytes);
		// The length excludes the 4 type bytes, while the CRC computed above covers type and data,
		// as PNG specifies.
		d.writeInt(bytes.length - 4);
		d.write(bytes);
		d.writeInt((int) crc.getValue());
	}
}
