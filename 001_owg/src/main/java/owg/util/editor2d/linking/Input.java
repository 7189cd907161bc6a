package owg.util.editor2d.linking;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Represents a Link which may receive input from other {@link Link Links}
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Input {

	/**
	 * @return The mask associated with this input. A value of -1 indicates this input is compatible with any {@link Output}.
	 */
	public long value() default -1;
}
