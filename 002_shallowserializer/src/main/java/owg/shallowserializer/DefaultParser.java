package owg.shallowserializer;

import java.lang.reflect.Constructor;

/**
 * Uses the one-String-constructor to generate objects from strings.
 * 
 *
 * @param <T> The type to parse strings into
 */
public class DefaultParser<T> implements TypeParser.Parser<T> {
	
	/**
	 * getConstructor finds public constructors only, so the String constructor must be public.
	 */
	private Constructor<T> cons;

	/**
	 * Finds a one-String-constructor for the given type.<br>
	 * If no String constructor is available, an exception is thrown
	 * @param type The type to parse strings into
	 * @throws IllegalArgumentException If there is no String constructor
	 */
	public DefaultParser(Class<T> type) throws IllegalArgumentException {
		try {
			cons = type.getConstructor(String.class);
		} catch (Exception e) {
			// A missing constructor and a security failure are both reported as
			// IllegalArgumentException.
			throw new IllegalArgumentException("No parser was registered for the given type: "+type+" and a String constructor could not be located.", e);
		}
	}
	
	@Override
	public T parse(Class<T> type, String str, T defaultValue) throws IllegalArgumentException {
		try {
			// defaultValue is ignored. Any exception thrown by the constructor is wrapped below.
			return cons.newInstance(str);
		} catch (Exception e) {
			throw new IllegalArgumentException("Could not create an instance of "+type+" with the string argument "+str, e);
		}
	}

}
