/*
 * Extends Kryo's default class resolver so a caller can map a fully qualified class name to a
 * chosen class, which lets data that names one class be read as another.
 */
package owg.util.data;

import com.esotericsoftware.kryo.util.DefaultClassResolver;
import com.esotericsoftware.kryo.util.ObjectMap;

public class TranslatingClassResolver extends DefaultClassResolver {
	
	public TranslatingClassResolver() {
		// The inherited map may still be null, so it is created here before addTranslation puts
		// into it.
		if (nameToClass == null) {
			nameToClass = new ObjectMap<>();
		}
	}
	
	@SuppressWarnings("unchecked")
	public void addTranslation(final String fullyQualifiedClassName, final Class<?> type) {
		this.nameToClass.put(fullyQualifiedClassName, type);
	}
}
