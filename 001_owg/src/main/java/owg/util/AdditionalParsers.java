/*
 * Registers with ShallowSerializer a text serializer and parser for Rectangle and for Property,
 * which take effect once register() has run. A Rectangle is written as "x,y,width,height" and read
 * back through an integer array parser. A Property is written as "<class name>:<value>", with the
 * value serialized for its own type. It is parsed by splitting at the first colon, loading the
 * named class and handing the remainder to TypeParser for that class.
 */
package owg.util;

import java.awt.Rectangle;

import owg.shallowserializer.GenericArrayParser;
import owg.shallowserializer.TypeParser.Parser;
import owg.shallowserializer.ShallowSerializer;
import owg.shallowserializer.TypeParser;
import owg.util.data.property.Property;

/**
 * Parsers for some additional common and useful types.
 * @see TypeParser
 */
public class AdditionalParsers {
	private static boolean isRegistered = false;
	
	/**
	 * Register the parsers with the shallow serializer.
	 */
	public static void register() {
		if (!isRegistered) {
			isRegistered = true;
		}
		
		// ------------------------- rectangle ------------------------
		ShallowSerializer.registerInternalSerializer(Rectangle.class, 
				r -> new StringBuilder().append(r.x).append(',').append(r.y).append(',').append(r.width).append(',').append(r.height).toString());
		ShallowSerializer.registerInternalParser(Rectangle.class, new Parser<Rectangle>() {
            // Built with Integer element parsing and the size 4, which matches the four fields the
            // serializer above writes.
            GenericArrayParser<Integer> iArrayParser = new GenericArrayParser(Integer.class, TypeParser.intParser, 4);
            
            @Override
            public Rectangle parse(Class<Rectangle> type, String text, Rectangle def) throws IllegalArgumentException {
                // The literal text "null", ignoring surrounding whitespace, gives a null rectangle
                // instead of going to the array parser.
                if (text.trim().equals("null")) return null;
                
                Integer[] parts = iArrayParser.parse(Integer[].class, text, null);
                // Order matches the serializer, so "1,2,30,40" becomes x=1, y=2, width=30,
                // height=40.
                return new Rectangle(parts[0], parts[1], parts[2], parts[3]);
            }
        });
		
		// ------------------------- property ---------------------------
		//   serialization for the property
		ShallowSerializer.ToString<Property> propertySerializer = new ShallowSerializer.ToString<Property>() {
            @Override
            public String toString(Property p) {
                // '<type name>:<serialized value>'
                return p.getType().getName() + ":" + ShallowSerializer.toString(p.getType(), p.get());
            }
        };
        ShallowSerializer.registerInternalSerializer(Property.class, propertySerializer);
        
        //   parser for the property
        Parser<Property> propertyParser = new Parser<Property>() {
            @Override
            public Property parse(Class<Property> type, String text, Property def) throws IllegalArgumentException {
            	// Split off the class name (loaded with Class.forName);
            	// the type parser handles the rest.
                int colonPos = text.indexOf(':');
                // Only the first colon splits, so a value that contains colons stays whole:
                // "java.lang.String:a:b" gives the class java.lang.String and the value "a:b".
                if (colonPos == -1) {
                    throw new IllegalArgumentException(text + " is not a property because it has no colon...");
                }
                // Get the info.
                String className = text.substring(0, colonPos).trim();
                Class<?> internalType;
                try {
	                internalType = Class.forName(className);
                } catch(ClassNotFoundException e) {
                	throw new IllegalArgumentException(className + " is not a class!");
                }
                
                // Sanity check if a default value was passed
                if (def != null && def.getType() != internalType) {
                    // Class objects are compared by identity, so a default whose type is Integer
                    // rejects text that names java.lang.String.
                    throw new IllegalArgumentException("Class name in serialized file was: " + internalType + " but default class name is: " + def.getType());
                }
                
                String valueStr = text.substring(colonPos+1).trim();
                // The trimmed remainder is parsed as the loaded class, which keeps nested types
                // symmetric with ShallowSerializer.toString above.
                Object internalValue = TypeParser.parse(internalType, valueStr);
                
                return new Property(internalType, internalValue);                
            }
        };
        ShallowSerializer.registerInternalParser(Property.class, propertyParser);
	}
}
