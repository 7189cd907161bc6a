/*
 * Round-trip test for ShallowSerializer. It first teaches the library to turn Complex values to
 * and from text, sets how nulls are written, and registers the AWT serializers. It then fills a
 * Test instance, writes it to a file, reads it back and checks every field. Finally it copies the
 * instance in memory and runs the same checks again. check throws AssertionError at the first
 * field that differs.
 */
package owg.shallowserializer.test;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Arrays;

import owg.shallowserializer.AWTSerializers;
import owg.shallowserializer.ShallowSerializer;
import owg.shallowserializer.ShallowSerializer.Comment;
import owg.shallowserializer.ShallowSerializer.PrintEnumConstants;
import owg.shallowserializer.TypeParser;

public class Test
{
	public static class Complex
	{
		double real = 0;
		double complex = 0;
	}

	public static class DefaultParserAndSerializerTest
	{
		String name;

		public DefaultParserAndSerializerTest(final String name)
		{
			this.name = name;

		}

		@Override
		public String toString()
		{
			return name;
		}
	}

	public enum SampleText
	{
		As, Bs
	}

	@Comment("an enum")
	@PrintEnumConstants("Use one of the following: ")
	public SampleText sample = null;

	@Comment("another enum")
	public SampleText sample2 = null;

	@Comment("our name")
	public String name = "baz";
	public String nullTest = "hello";

	protected float[] color1;
	protected float[] color2;
	private Rectangle rect1;
	private Rectangle rect2;
	private Point point;
	private Dimension dim;

	DefaultParserAndSerializerTest dpas = new DefaultParserAndSerializerTest(
			"asdf");

	Complex c = new Complex();

	@Comment("foo")
	public int bar = 3;

	public static void main(final String[] args)
	{
		// Parses text of the form "real, complex" by splitting at the first comma: "8.0, 4.5" has
		// its comma at index 3, giving real 8.0 and complex 4.5. Text without a comma gives
		// indexOf -1, so substring(0, -1) throws StringIndexOutOfBoundsException.
		TypeParser.registerParser(Complex.class,
				new TypeParser.Parser<Complex>()
		{
			@Override
			public Complex parse(final Class<Complex> type, final String str,
					final Complex def) throws IllegalArgumentException
			{
				final Complex c = new Complex();
				final int comma = str.indexOf(',');
				c.real = Double.parseDouble(str.substring(0, comma).trim());
				c.complex = Double.parseDouble(str.substring(comma + 1).trim());
				return c;
			}

		});

		ShallowSerializer.registerInternalSerializer(Complex.class,
				new ShallowSerializer.ToString<Complex>()
		{

			@Override
			public String toString(final Complex s)
			{
				// Produces exactly the format the parser above splits, so 8 and 4.5 become "8.0,
				// 4.5" and read back unchanged.
				return s.real + ", " + s.complex;
			}

		});

		final ShallowSerializer<Test> s = new ShallowSerializer<Test>(
				Test.class);
		s.setNullString("NULL");
		s.setNullBehaviour(ShallowSerializer.NullBehaviour.REPLACE_WITH_NULL);
		AWTSerializers.register();
		final Test t = new Test();
		t.name = "duk";
		// The default is "hello", so check only passes if null survives the round trip rather than
		// reverting to that default.
		t.nullTest = null;
		t.bar = 5552;
		t.c.real = 8;
		t.c.complex = 4.5;
		t.sample = SampleText.Bs;
		t.rect2 = new Rectangle(1, 2, 3, 4);
		t.point = new Point(5, 6);
		t.dim = new Dimension(7, 8);
		// Changed from the constructor's "asdf" so check can tell the written value from a freshly
		// built default.
		t.dpas.name = "qwerty";
		t.color2 = new float[] { 1, 0.5f, 0, 1 };

		s.write("test.txt", t);
		Test clone = s.read("test.txt");

		check(clone);
		// The in-memory copy must pass the same checks as the file round trip. The assert on the
		// next line runs only when assertions are enabled with -ea.
		clone = s.copy(t);
		check(clone);
		assert clone != t;
		System.out.println("Success");

	}

	/**
	 * rect1, color1 and sample2 are never assigned in main, so they must still be null after the
	 * round trip.
	 */
	private static void check(final Test clone)
	{
		assertTrue(SampleText.Bs.equals(clone.sample),
				"Sample should be Bs, but was: " + clone.sample);
		assertTrue(clone.sample2 == null,
				"Sample should be null, but was: " + clone.sample2);
		assertTrue(clone.name.equals("duk"),
				"Name should be duk, but was: " + clone.name);
		assertTrue(clone.nullTest == null,
				"nullTest should be null, but was: " + clone.nullTest);
		assertTrue(clone.bar == 5552,
				"bar should be 5552, but was: " + clone.bar);
		assertTrue(clone.c.real == 8,
				"c.real should be 8, but was: " + clone.c.real);
		assertTrue(clone.c.complex == 4.5,
				"c.complex should be 4.5, but was: " + clone.c.complex);
		assertTrue(clone.dpas.name.equals("qwerty"),
				"dpas.name should be qwerty, but was: " + clone.dpas.name);

		assertTrue(clone.rect1 == null,
				"rect1 should be null, but was: " + clone.rect1);
		assertTrue(clone.rect2.equals(new Rectangle(1, 2, 3, 4)),
				"rect2 should be (1,2,3,4), but was: " + clone.rect2);
		assertTrue(clone.point.equals(new Point(5, 6)),
				"point should be (5,6), but was: " + clone.point);
		assertTrue(clone.dim.equals(new Dimension(7, 8)),
				"dim should be (7,8), but was: " + clone.dim);

		assertTrue(clone.color1 == null,
				"color1 should be null, but was: "
						+ Arrays.toString(clone.color1));
		assertTrue(
				Arrays.equals(clone.color2, new float[] { 1, 0.5f, 0, 1 }),
				"color2 should be {1.0f, 0.5f, 0.0f, 1.0f}, but was: "
						+ Arrays.toString(clone.color2));
	}

	/**
	 * Unlike the assert keyword, this check runs whether or not -ea is set.
	 */
	private static void assertTrue(final boolean b, final String string)
	{
		if (!b)
		{
			throw new AssertionError(string);
		}
	}

}
