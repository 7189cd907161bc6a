package owg.util.data;

import java.util.Arrays;

/**
 * Basically an {@link ArrayList} of {@code float}.
 * ArrayIndexOutOfBounds exceptions are not caught, they may appear if this
 * class is misused.
 */
public class FloatList {

	public float[] data;
	public int length = 0;

	public FloatList(int initialLength){
		data = new float[initialLength];
	}
	
	/**
	 * Remove the given range of data. Throws {@link ArrayIndexOutOfBoundsException} (not caught!) if the range is outside the data.
	 */
	public void remove(int index, int length){
		try {
			// Shifts the tail left over the removed range. A range ending past length gives a
			// negative count, so arraycopy throws.
			System.arraycopy(data, index+length, data, index, this.length - (index+length));
		} catch (ArrayIndexOutOfBoundsException e){
			throw new ArrayIndexOutOfBoundsException("Cannot remove range "+index+" to "+(index+length)+" because it is outside the legal range: "+0+" to "+this.length);
		}
		// Length changes only after the copy succeeded, so a failed remove leaves the list as it
		// was.
		this.length -= length;
	}
	
	/**
	 * Append a single element
	 */
	public boolean add(float v){
		boolean expand = length >= data.length;
		if (expand)
			data = Arrays.copyOf(data, Math.max(1, data.length * 2));
		
		data[length] = v;
		length += 1;
		
		// True means data now points to a new array, so any reference to the old array no longer
		// sees later writes.
		return expand;
	}
	
	/**
	 * Appends elements from the given position in the array and with the given length, to the internal data
	 */
	public boolean add(float[] add, int index, int length){
		boolean expand = this.length + length > data.length;
		if (expand)
			data = Arrays.copyOf(data, data.length + Math.max(data.length, length));
		
		System.arraycopy(add, index, data, this.length, length);
		this.length += length;
		
		return expand;
	}
	
	/**
	 * Appends the entire given float list to the internal data
	 */
	public boolean add(FloatList list){
		return add(list.data, 0, list.length);
	}
	
	/**
	 * Sets or appends a single element. Throws {@link ArrayIndexOutOfBoundsException} (not caught!) if the index is > {@link #length}
	 */
	public boolean set(int index, float v){
		if (index < length){
			data[index] = v;
			return false;
		} else if (index == length) {
			return add(v);
		} else {
			throw new ArrayIndexOutOfBoundsException("Cannot set or append element out of bounds: "+index+"/"+length);
		}
	}
	
	/**
	 * Sets elements from the given position in the array and with the given length, to the internal data, growing it if necessary.
	 */
	public boolean set(int index, float[] set, int setIndex, int setLength){
		boolean expand = index + setLength > data.length;
		if (expand)
			data = Arrays.copyOf(data, data.length + Math.max(data.length, index + setLength - data.length));
				
		System.arraycopy(set, setIndex, data, index, setLength);
		// Unlike set(int, float), index may exceed length here. Elements between the old length
		// and index keep whatever the array held.
		length = Math.max(length, index + setLength);
		
		return expand;
	}
	
	/**
	 * Sets the entire given float list to the internal data at the given position.
	 */
	public boolean set(int index, FloatList list){
		return set(index, list.data, 0, list.length);
	}
	
	public float[] toArray(){
		return Arrays.copyOf(data, length);
	}
	
}
