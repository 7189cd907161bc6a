/*
 * Round-trips a Sample through ShallowSerializer by writing it to a byte stream and reading it
 * into a fresh Sample. The fresh Sample's field initialisers supply the defaults, so a field that
 * keeps its default was either written that way or never set by the read. Each test builds its own
 * serializer and changes one setting: the warning policy, the null behaviour or the separator.
 */
package owg.shallowserializer;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

public class ShallowSerializerTest {
	public enum Kind {
		A, B
	}

	public static class Sample {
		int count = 1;
		double ratio = 0.5;
		boolean flag;
		String name = "default";
		Kind kind = Kind.A;
		int[] numbers;
		Point point;
		Rectangle rect;
		boolean[] switches;
		String[] words;
	}

	@Test
	public void writesAndReadsBackEveryKindOfField() throws Exception {
		// Only this test sets point and rect, and it calls AWTSerializers.register before writing
		// them; the other tests leave those fields null.
		AWTSerializers.register();
		ShallowSerializer<Sample> s = new ShallowSerializer<>(Sample.class);
		Sample in = new Sample();
		in.count = -42;
		in.ratio = 2.25;
		in.flag = true;
		// The trailing space checks that reading does not trim the value.
		in.name = "with spaces ";
		in.kind = Kind.B;
		in.numbers = new int[] { 3, 1, 4 };
		in.point = new Point(5, 6);
		in.rect = new Rectangle(1, 2, 3, 4);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		s.write(out, in);

		Sample back = new Sample();
		s.read(new ByteArrayInputStream(out.toByteArray()), back);
		assertEquals(-42, back.count);
		assertEquals(2.25, back.ratio);
		assertTrue(back.flag);
		assertEquals("with spaces ", back.name);
		assertEquals(Kind.B, back.kind);
		assertArrayEquals(new int[] { 3, 1, 4 }, back.numbers);
		assertEquals(new Point(5, 6), back.point);
		assertEquals(new Rectangle(1, 2, 3, 4), back.rect);
	}

	@Test
	public void malformedLineKeepsTheDefaultAndTheRestIsRead() throws Exception {
		ShallowSerializer<Sample> s = new ShallowSerializer<>(Sample.class);
		s.setWarningPolicy(ShallowSerializer.WP_IGNORE_ALL_ERRORS);
		// count's text is not an integer, so with errors ignored count keeps its initialiser 1.
		// ratio and kind on later lines are still applied, and the comment line sets nothing.
		String text = "count = not a number\nratio = 3.5\n# a comment line\nkind = B\n";
		Sample back = new Sample();
		s.read(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), back);
		assertEquals(1, back.count);
		assertEquals(3.5, back.ratio);
		assertEquals(Kind.B, back.kind);
	}

	@Test
	public void arraysAndANullStringReadBackAsWritten() throws Exception {
		ShallowSerializer<Sample> s = new ShallowSerializer<>(Sample.class);
		// With REPLACE_WITH_NULL the null name reads back as null instead of keeping its "default"
		// initialiser.
		s.setNullBehaviour(ShallowSerializer.NullBehaviour.REPLACE_WITH_NULL);
		Sample in = new Sample();
		in.name = null;
		// Zero length checks that an empty array reads back as an empty array, not as null.
		in.numbers = new int[0];
		in.switches = new boolean[] { true, true };
		in.words = new String[] { "a", "b" };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		s.write(out, in);

		Sample back = new Sample();
		s.read(new ByteArrayInputStream(out.toByteArray()), back);
		assertNull(back.name);
		assertArrayEquals(new int[0], back.numbers);
		assertArrayEquals(new boolean[] { true, true }, back.switches);
		assertArrayEquals(new String[] { "a", "b" }, back.words);
	}

	@Test
	public void aLongerSeparatorReadsBackWhatItWrote() throws Exception {
		ShallowSerializer<Sample> s = new ShallowSerializer<>(Sample.class);
		// Write and read use the same serializer, so the two-character separator applies to both.
		s.setSeparator("->");
		Sample in = new Sample();
		in.name = "Sawman";
		in.count = 7;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		s.write(out, in);

		Sample back = new Sample();
		s.read(new ByteArrayInputStream(out.toByteArray()), back);
		assertEquals("Sawman", back.name);
		assertEquals(7, back.count);
	}
}
