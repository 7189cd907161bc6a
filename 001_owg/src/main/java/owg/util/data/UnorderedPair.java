package owg.util.data;

import java.util.Objects;

/**
 * An immutable pair of two values of the same type, where the order does not matter: (a, b) equals (b, a), and both
 * have the same hash code.
 */
public class UnorderedPair<T> {
	public final T a, b;

	public UnorderedPair(final T a, final T b) {
		this.a = a;
		this.b = b;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof UnorderedPair)) {
			return false;
		}
		final UnorderedPair<?> o = (UnorderedPair<?>) obj;
		// Objects.equals lets either value be null.
		return (Objects.equals(this.a, o.a) && Objects.equals(this.b, o.b))
				|| (Objects.equals(this.a, o.b) && Objects.equals(this.b, o.a));
	}

	@Override
	public int hashCode() {
		// Addition is symmetric, so (a, b) and (b, a) hash alike, as equals requires. Overflow
		// simply wraps.
		return Objects.hashCode(this.a) + Objects.hashCode(this.b);
	}
}
