/*
 * Runtime annotation on a Link field; LinkUtil parses its value as a hex RGB color.
 */
package owg.util.editor2d.linking;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Colored {
	public String value();
}
