package owg.util.editor2d;

import java.util.LinkedList;
import java.util.Queue;

import javax.swing.AbstractListModel;

public class FilteredListModel<T> extends AbstractListModel<T>{
	
	private static final long serialVersionUID = 6603484768554563140L;
	
	T[] objects;
	
	int[] indices;
	
	
	/**
	 * @param objects Array of objects to be rendered in the list.
	 * @param pred Predicate which filters out objects that shouldn't be rendered in the list. If null, all objects will be included.
	 */
	public FilteredListModel(T[] objects, Filter<T> pred){
		// Set the objects
		this.objects = objects;
		
		// Apply the initial filter
		setFilter(pred);
	}
	
	
	public void setFilter(Filter<T> predicate){
		// If no filter, include all indices
		if (predicate == null){
			indices = new int[objects.length];
			for (int i=0; i<indices.length; i++)
				indices[i] = i;
			fireContentsChanged(this, 0, objects.length - 1);
			return;
		}
		
		// Filter
		Queue<Integer> acceptQ = new LinkedList<Integer>();
		for (int i=0; i<objects.length; i++){
			// If the filter accepted, add this index to the array
			if (predicate.accept(objects[i]))
				acceptQ.offer(Integer.valueOf(i));
		}
		
		indices = new int[acceptQ.size()];
		for (int i=0; i<indices.length; i++)
			indices[i] = acceptQ.poll();
		fireContentsChanged(this, 0, objects.length - 1);
	}
	

	/**
	 * Returns the filtered object for the specified index
	 */
	@Override
	public T getElementAt(int index){
		return objects[indices[index]];
	}
	
	
	/**
	 * Returns the number of objects accepted by the current filter
	 */
	@Override
	public int getSize(){
		return indices.length;
	}
	
	
	public Integer getOriginalIndexFor(int listIndex){
		return Integer.valueOf(indices[listIndex]);
	}
	
	
	public static interface Filter<T>{
		public boolean accept(T t);
	}
}
