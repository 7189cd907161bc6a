package owg.util.data;

/**
 * A mutable pair of two values of possibly different types.
 */
public class Pair<A, B> {
	/**
	 * Fields are public and mutable, and there is no equals or hashCode, so pairs compare by
	 * identity.
	 */
	public A a;
	public B b;

	public Pair(final A a, final B b) {
		this.a = a;
		this.b = b;
	}
}
