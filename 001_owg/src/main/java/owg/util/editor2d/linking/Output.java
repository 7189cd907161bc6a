package owg.util.editor2d.linking;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Represents a {@linkplain Link} which may provide output to {@linkplain Input} Links whose mask matches.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Output {
	/**
	 * Only the highest bit, Long.MIN_VALUE. It matches the default Input mask of -1 and any Input
	 * mask with the sign bit set.
	 */
	final long DEFAULT_MASK = 1L << Long.SIZE-1;

	/**
	 * @return The mask associated with this output; it matches an {@linkplain Input} if they share any bit.
	 */
	public long value() default DEFAULT_MASK;
}
