package owg.shallowserializer;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * This class registers a few serializers and parsers that are for objects in the AWT package and will be needed frequently in game programs.
 * 
 * Also contains the convenience method {@link #register()} to call so that the 
 * class doesn't have to be imported to have the parsers be registered. It increases readability.
 * 
 */
public class AWTSerializers {
	
	static {
		
		//Rectangle
		ShallowSerializer.registerInternalSerializer(Rectangle.class, new ShallowSerializer.ToString<Rectangle>() {
			@Override
			public String toString(Rectangle r) {
				// Written as "x,y,width,height", for example "1,2,30,40". The parser below reads
				// the values back in this order.
				return new StringBuilder().append(r.x).append(',').append(r.y).append(',').append(r.width).append(',').append(r.height).toString();
			}
		});
		TypeParser.registerParser(Rectangle.class, new TypeParser.Parser<Rectangle>() {
			
			// At least four values are required. Any extra values are accepted but ignored, and
			// the brackets are optional.
			GenericArrayParser<Integer> iArrayParser = new GenericArrayParser<Integer>(Integer.class, TypeParser.intParser, 4);
			
			@Override
			public Rectangle parse(Class<Rectangle> type, String str, Rectangle defaultValue) throws IllegalArgumentException {
				Integer[] values = iArrayParser.parse(Integer[].class, str, null);
				// The parser returns null only for the text "null". It never uses defaultValue.
				if (values==null)
					return null;
				else
					return new Rectangle(values[0],values[1],values[2],values[3]);
			}
		});
		
		//Point
		ShallowSerializer.registerInternalSerializer(Point.class, new ShallowSerializer.ToString<Point>() {
			@Override
			public String toString(Point r) {
				// Written as "x,y". The Point parser reads exactly this order.
				return new StringBuilder().append(r.x).append(',').append(r.y).toString();
			}
		});
		TypeParser.registerParser(Point.class, new TypeParser.Parser<Point>() {
			
			GenericArrayParser<Integer> iArrayParser = new GenericArrayParser<Integer>(Integer.class, TypeParser.intParser, 2);
			
			@Override
			public Point parse(Class<Point> type, String str, Point defaultValue) throws IllegalArgumentException {
				Integer[] values = iArrayParser.parse(Integer[].class, str, null);
				if (values==null)
					return null;
				else
					return new Point(values[0],values[1]);
			}
		});
	
		//Dimension
		ShallowSerializer.registerInternalSerializer(Dimension.class, new ShallowSerializer.ToString<Dimension>() {
			@Override
			public String toString(Dimension r) {
				// Written as "width,height", for example "800,600".
				return new StringBuilder().append(r.width).append(',').append(r.height).toString();
			}
		});
		TypeParser.registerParser(Dimension.class, new TypeParser.Parser<Dimension>() {
			
			// Requires at least two values. Any further values are dropped.
			GenericArrayParser<Integer> iArrayParser = new GenericArrayParser<Integer>(Integer.class, TypeParser.intParser, 2);
			
			@Override
			public Dimension parse(Class<Dimension> type, String str, Dimension defaultValue) throws IllegalArgumentException {
				Integer[] values = iArrayParser.parse(Integer[].class, str, null);
				if (values==null)
					return null;
				else
					return new Dimension(values[0],values[1]);
			}
		});
	
	}
	
	/**
	 * Literally calls nothing.<br>
	 * Use to more clearly show that you are loading these serializers and parsers
	 */
	public static void register() {}

}
