package owg.util.data;

/**
 * Wraps a range of a {@code float} array without copying it. The array is
 * shared by reference, so changes to it are visible through this view. Use
 * {@link #clone()} to get a view on a copy of the data.
 */
public class FloatArrayView {

	/**
	 * Constructs a wrapper for a float array and the given indices.
	 * 
	 * @param rawData
	 *            The float array
	 * @param index
	 *            Start index for reading
	 * @param length
	 *            Length of the array range
	 */
	public FloatArrayView(float[] rawData, int index, int length) {
		this.data = rawData;
		this.index = index;
		this.length = length;
	}

	/**
	 * Constructs a wrapper for a float array.
	 * 
	 * @param rawData
	 *            The float array
	 */
	public FloatArrayView(float[] rawData) {
		this.data = rawData;
		this.index = 0;
		this.length = rawData.length;
	}

	/**
	 * Only the reference is final; the array contents can still change and are shared with whoever
	 * passed them in.
	 */
	public final float[] data;
	public final int index;
	public final int length;

	@Override
	public FloatArrayView clone() {
		// Copies the whole backing array, not only the range, so index and length stay valid
		// against the new array.
		return new FloatArrayView(data.clone(), index, length);
	}

}
