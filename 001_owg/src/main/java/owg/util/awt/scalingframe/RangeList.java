/*
 * Maps double keys to objects through weighted half-open ranges [min, max): get returns the
 * highest-priority object whose range contains the key, and getAll returns every such object in
 * descending priority. Adding or removing a range discards a cached, sorted list of boundary
 * nodes; index rebuilds that list on the next lookup and binary-searches it. The set of covering
 * ranges cannot change between two neighbouring boundaries, so each node's object list holds for
 * its whole interval.
 */
package owg.util.awt.scalingframe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class RangeList<T> {
	
	/**
	 * A distinct range endpoint, together with the objects covering the interval that starts at
	 * it, ordered by descending priority.
	 */
	class Node implements Comparable<Node> {
		double value;
		T[] objects;
		public Node(double value) {
			this.value = value;
		}
		public int compareTo(Node o) {
			return Double.compare(value, o.value);
		}
		public String toString() {
			return "Node("+value+","+Arrays.toString(objects)+")";
		}
	}
	class Range {
		double min, max, priority;
		T object;
		public Range(double min, double max, T object, double priority) {
			this.min = min;
			this.max = max;
			this.priority = priority;
			this.object = object;
		}
		public String toString() {
			return "["+min+"-"+max+"> "+object+"^"+priority;
		}
	}

	ArrayList<Range> ranges = new ArrayList<>(); 
	/**
	 * Null means stale; every mutation sets it to null and index rebuilds it lazily.
	 */
	ArrayList<Node> boundaries = null;
	
	public void addInclusive(double min, double max, T object, double priority) {
		// Infinite and NaN bounds are left as they are.
		if (Double.isFinite(max)) {
			if (max == Double.MAX_VALUE) {
				max = Double.POSITIVE_INFINITY;
			} else {
				// For a positive finite max, adding one to the raw bits yields the next larger
				// double, so max itself falls inside the half-open range.
				max = Double.longBitsToDouble(Double.doubleToRawLongBits(max) + 1);
			}
		}
		ranges.add(new Range(min, max, object, priority));
		boundaries = null;
	}
	
	/**
	 * Unlike addInclusive, this excludes the value max itself.
	 */
	public void add(double min, double max, T object, double priority) {
		ranges.add(new Range(min, max, object, priority));
		boundaries = null;
	}
	
	/**
	 * Removes every range holding an object equal to the argument and returns how many were
	 * removed. The argument must be non-null, since equals is called on it.
	 */
	public int remove(T object) {
		int n = 0;
		Iterator<Range> it = ranges.iterator(); 
		while(it.hasNext())
			if (object.equals(it.next().object)) {
				it.remove();
				++n;
			}
		if (n > 0)
			boundaries = null;
		return n;
	}
	
	public List<T> getAll(double value) {
		int i = index(value);
		if (i == -1) return null;
		// Null outside all boundaries; an interval that no range covers gives an empty list.
		return Collections.unmodifiableList(Arrays.asList(boundaries.get(i).objects));
	}
	public T get(double value) {
		int i = index(value);
		if (i == -1) return null;
		// Null both outside the boundaries and in a gap that no range covers.
		return boundaries.get(i).objects.length == 0 ? null : boundaries.get(i).objects[0];
	}
	
	public static void main(String[] args) {
		RangeList<String> r = new RangeList<>();
		r.add(0, 10, "abbab", 1);
		r.add(2, 5.5, "quppe", 3);
		r.add(4, 7.5, "sdafp", 2);
		r.add(7.5, 8, "kaows", 100);
		
		String s; 
		assert (s = r.get(-1)) == null : s;
		assert (s= r.get(0)).equals("abbab"): s;
		assert (s= r.get(2)).equals("quppe"): s;
		assert (s= r.get(5)).equals("quppe"): s;
		assert (s= r.get(7)).equals("sdafp"): s;
		assert (s= r.get(7.5)).equals("kaows"): s;
		assert (s= r.get(9)).equals("abbab"): s;
		assert (s= r.get(11)) == null: s;
		
		System.out.println("OK.");
	}
	
	/**
	 * Returns i such that boundaries[i].value <= value < boundaries[i+1].value, or -1. Example
	 * from main: the boundaries are 0, 2, 4, 5.5, 7.5, 8 and 10. get(5) lands in [4, 5.5), whose
	 * node holds quppe(3), sdafp(2) and abbab(1), so quppe is returned.
	 */
	protected int index(double value) {
		if (boundaries == null) {
			HashSet<Double> values = new HashSet<>();
			boundaries = new ArrayList<>();
			
			for (Range r : ranges) {
				if (values.add(r.min))
					boundaries.add(new Node(r.min));
				if (values.add(r.max))
					boundaries.add(new Node(r.max));
			}
			
			for(Node n : boundaries) {
				LinkedHashMap<T, Range> objectsWithMaxPriorities = new LinkedHashMap<>();
				for (Range r : ranges) {
					// Half-open test: a range covers the node's interval when min <= value < max.
					if (n.value < r.min || n.value >= r.max) continue;
					Range old = objectsWithMaxPriorities.get(r.object);
					// An object added through several ranges appears once, under its highest
					// priority.
					if (old == null || r.priority > old.priority)
						objectsWithMaxPriorities.put(r.object, r);
				}
				ArrayList<Range> sortedRanges = new ArrayList<>(objectsWithMaxPriorities.values());
				// highest priority first
				Collections.sort(sortedRanges, new Comparator<Range>() {
					// The sort is stable, so equal priorities keep the order in which the ranges
					// were added.
					public int compare(Range o1, Range o2) {
						return Double.compare(o2.priority, o1.priority);
					};
				});
				
				// to array
				Object[] u = new Object[sortedRanges.size()];
				for(int i=0;i<sortedRanges.size();i++)
					u[i] = sortedRanges.get(i).object;
				// set
				n.objects = (T[]) u;
			}
			
			// Sorting can come after the object lists are computed, because those depend only on
			// each node's value, not its position.
			Collections.sort(boundaries);
		}
		
		int left=0, right=boundaries.size()-2; // the last boundary has no upper neighbour, so it starts no interval
		while(left <= right) {
			int mid = (left+right)/2;
			double lValue = boundaries.get(mid).value;
			double rValue = boundaries.get(mid+1).value;
			
			if (value >= rValue) {
				left = mid+1;
			} else if (value < lValue) {
				right = mid-1;
			} else {
				return mid;
			}
		}
		return -1;
	}
}
