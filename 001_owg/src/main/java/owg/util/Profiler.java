package owg.util;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a class that can be used to profile a small section of code
 * to see which keys take all the time in a given process.
 * <br>
 * The timing results are printed by {@link #print()}, showing how long in
 * microseconds was accumulated for each key.
 * This makes it easier to determine what actually takes all the time.
 * <br><p>
 * Create an instance, then run through your operation. After each section
 * call {@link #accumulate(Object)} with a key identifying it, which adds
 * the time since the previous call to that key. Once done call {@link #print()}.
 * 
 * <T> The type of object that is accumulated for sorting in one profile.
 */
public class Profiler<T> {
	/** A pure function type that returns the string representation of the given object. */
	public static interface StringFunction<U> {
		public String toString(U val);
	}
	/** The default {@link StringFunction} implementation that just calls {@link String#valueOf(Object)}. */
	public static StringFunction<Object> defaultToString = new StringFunction<Object>() {
		public String toString(Object val) {return String.valueOf(val);
	}};
	/** A {@link StringFunction} implementation that just calls {@link Class#getSimpleName()}. */
	public static StringFunction<Class<?>> classToString = new StringFunction<Class<?>>() {
		// Null-tolerant, because null is a valid HashMap key in the profile.
		public String toString(Class<?> val) {return val == null? "null" : val.getSimpleName(); }
	};
	
	/** The storage where the object and the accumulated total time is encoded. */
	final HashMap<T, Integer> profile;
	/** The creation time of this profiler. */
	final long firstTime;
	/** The time of the last accumulate call. */
	long lastTime;
	/** A string description for this profiling to separate this instance's output from other instances. */
	final String description;
	/** The function used to map the keys to the string to be printed. */
	private StringFunction<? super T> toString;
	
	/**
	 * The constructor that stores the description of this Profiler object's 
	 * accumulations.
	 * 
	 * @param description The description printed on the first output line.
	 * @param toString The function to map instances of <code>T</code> into 
	 * 		strings to display in the output.
	 */
	public Profiler(String description, StringFunction<? super T> toString) {
		super();
		this.description = description;
		this.toString = toString;
		this.profile = new HashMap<>();
		this.firstTime = System.nanoTime();
		// The first accumulate call measures from construction.
		this.lastTime = this.firstTime;
	}
	
	/**
	 * Adds the time since the last call to the total of the given key.
	 * 
	 * @param type The key that the time will be accumulated into.
	 */
	public void accumulate(T type) {
		long time = System.nanoTime();
		Integer def = this.profile.get(type);
		if (def == null) def = 0;
		// Each interval is truncated to whole microseconds before adding, for example 2,500 ns
		// adds 2 us. The remainder is dropped because lastTime advances by the full amount.
		this.profile.put(type, (int) (def + ((time - this.lastTime) / 1000L))); // us
		this.lastTime = time;
	}
	
	/**
	 * Prints the profiling accumulations. It sorts them in descending order and prints
	 * the 20 most expensive ones.
	 */
	public void print() {
		System.out.println(this.description + " completed in "+((System.nanoTime() - this.firstTime)/1000000L)+" ms");
		if (this.profile != null) {
			// Array.newInstance is used because a generic Map.Entry array cannot be created with
			// new.
			Map.Entry<T, Integer>[] array = this.profile.entrySet().toArray((Map.Entry<T, Integer>[]) Array.newInstance(Map.Entry.class, this.profile.size()) );
			// Sorting the Arrays.asList view sorts the backing array in place.
			Collections.sort(Arrays.asList(array), new Comparator<Map.Entry<T, Integer>>() {
				@Override public int compare(Map.Entry<T, Integer> o1, Map.Entry<T, Integer> o2) {
					// Reversed operands give descending order, largest total first.
					return o2.getValue() - o1.getValue();
				}
			});
			
			// At most the 20 largest totals are printed. The rest are omitted.
			for (int i = 0; i < Math.min(20, array.length); i++) {
				System.out.println(this.toString.toString( array[i].getKey() )+": " + array[i].getValue() +" us");
			}
		}
	}

}
