/*
 * Stores axis-aligned boxes in a fixed-depth region tree and answers rectangle queries. Each
 * element gets a short id from one ConstantIndexList shared by every node. Inner nodes only route,
 * and ids are stored in the leaves at maxDepth. A box that straddles a center line is stored in
 * every quadrant it touches, and a query removes duplicates with a visited array indexed by id.
 * Children are created on first insert, and render draws the outline of each node that exists.
 */
package owg.lgm.core.quadtree;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL3;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import owg.util.data.ConstantIndexList;
import owg.util.editor2d.entity.AABB2D;
import owg.util.opengl.EGL3;
import owg.util.opengl.ImmediateModeWrapper;

public class Quadtree<T extends AABB2D> {
	static final int TOP_LEFT_INDEX = 0;
	static final int TOP_RIGHT_INDEX = 1;
	static final int BOTTOM_LEFT_INDEX = 2;
	static final int BOTTOM_RIGHT_INDEX = 3;
	public interface QTPredicate<E extends AABB2D> {
		boolean test(E e);
	}
	/**
	 * b is evaluated only when a passes.
	 */
	public static <E extends AABB2D> QTPredicate<E> and(final QTPredicate<E> a, final QTPredicate<E> b) {
		return new QTPredicate<E>() {
			@Override
			public boolean test(E e) {
				if(a.test(e) && b.test(e)){
					return true;
				}
				return false;
			}
		};
	}
	
	/**
	 * Child center offsets in units of the parent's radii, in the order of the index constants.
	 * With center (0, 0) and radii (10, 10), child 0 gets center (-5, -5) and radii 5.
	 */
	static final float[] dx = new float[]{-.5f,.5f,-.5f, .5f};
	static final float[] dy = new float[]{-.5f,-.5f,.5f, .5f};

	private double centerX;
	private double centerY;
	private double xRadius;
	private double yRadius;
	ConstantIndexList<T> globalList;
	/**
	 * Present only on inner nodes. Each entry stays null until add first routes an element into
	 * that quadrant.
	 */
	Quadtree<T>[] children;
	/**
	 * Present only on leaves. Holds ids into globalList, and the same id can appear in several
	 * leaves when one box spans them.
	 */
	ArrayList<Short> localInstances;
	final int depth, maxDepth;

	public Quadtree(double centerX, double centerY, double xRadius, double yRadius, int maxDepth) {
		this(centerX, centerY, xRadius, yRadius, 0, maxDepth, new ConstantIndexList<T>());
	}

	@SuppressWarnings("unchecked")
	public Quadtree(double centerX, double centerY, double xRadius, double yRadius, int currentDepth, int maxDepth, ConstantIndexList<T> global) {

		this.centerX = centerX;
		this.centerY =  centerY;
		this.xRadius = xRadius;
		this.yRadius = yRadius;
		this.depth = currentDepth;
		this.maxDepth = maxDepth;

		this.globalList = global;

		// A maxDepth of 0 makes the root itself a leaf, holding every id in one list.
		if(depth >= maxDepth) {
			this.localInstances = new ArrayList<>();
			children = null;
		} else {
			this.localInstances = null;
			children = (Quadtree<T>[]) Array.newInstance(Quadtree.class, 4);

		}

	}
	public void add(T e) {
		assert(!globalList.contains(e));
		// The shared list assigns the id once here, and the recursive add only passes it down.
		add(e, globalList.add(e));
	}
	private void add(T e, short id) {
		if(depth >= maxDepth) {
			localInstances.add(id);
		} else {
			// Smaller y counts as top. Each test is half-open: a box with maxX equal to centerX
			// still counts as right, and one with minX equal to centerX is right only.
			boolean left = e.getMinX() < centerX;
			boolean right = e.getMaxX() >= centerX;
			boolean top = e.getMinY() < centerY;
			boolean bottom = e.getMaxY() >= centerY;
			if(left && top) {
				add(TOP_LEFT_INDEX,e, id);
			}
			if(left && bottom) {
				add(BOTTOM_LEFT_INDEX,e, id);
			}
			if(right && top) {
				add(TOP_RIGHT_INDEX,e, id);
			}
			if(right && bottom) {
				add(BOTTOM_RIGHT_INDEX,e, id);
			}
		}
	}
	public LinkedList<T> getInstancesInRectangle(double x, double y, double w, double h, QTPredicate<T> predicate) {
		LinkedList<T> buf = new LinkedList<>();
		// Sized from the list so ids can index it. Each id is marked on first sight, so a box
		// stored in several leaves is tested and returned at most once.
		boolean[] visited = new boolean[this.globalList.size()];
			put(buf,visited, x, y, x + w, y+h, predicate);
		return buf;
	}
	private void put(Collection<T> buf, boolean[] visited, double minX, double minY, double maxX, double maxY, QTPredicate<T> predicate) {
		if(depth >= maxDepth) {

			//Look through local instances
			for(Short id : localInstances) {
				if(!visited[id]) {
					T t = globalList.get(id);
					// A null predicate accepts every element. Rejected elements stay marked, so
					// later leaves skip them.
					if(predicate == null || predicate.test(t)) {
						buf.add(t);
					}
					visited[id] = true;
				}
			}
		} else { 
			//Check which quadrants the rectangle hits
			boolean left = minX < centerX;
			boolean right = maxX >= centerX;
			boolean top = minY < centerY;
			boolean bottom = maxY >= centerY;

			// A missing child holds nothing, so the query skips it rather than creating it.
			if(left && top && children[TOP_LEFT_INDEX] != null) {
				children[TOP_LEFT_INDEX].put(buf, visited,minX,minY,maxX,maxY, predicate);
			}
			if(left && bottom && children[BOTTOM_LEFT_INDEX] != null) {
				children[BOTTOM_LEFT_INDEX].put(buf,visited,minX,minY,maxX,maxY, predicate);
			}
			if(right && top && children[TOP_RIGHT_INDEX] != null) {
				children[TOP_RIGHT_INDEX].put(buf,visited,minX,minY,maxX,maxY, predicate);
			}
			if(right && bottom && children[BOTTOM_RIGHT_INDEX] != null) {
				children[BOTTOM_RIGHT_INDEX].put(buf,visited,minX,minY,maxX,maxY, predicate);
			}
		}
	}
	public void remove(T e) {
		short id = globalList.remove(e);
		// An id of -1 means the element was not in the list.
		assert(id != -1);
		remove(e,id);
	}
	/**
	 * Walks the same quadrants as add, using the element's current bounds. It reaches the leaves
	 * the id was stored in only if the bounds are unchanged since add.
	 */
	private void remove(T e, short id) {
		if(depth >= maxDepth) {
			// The Short cast selects List.remove(Object), which removes the first matching id
			// rather than the entry at position id.
			localInstances.remove((Short)id);
		} else {
			boolean left = e.getMinX() < centerX;
			boolean right = e.getMaxX() >= centerX;
			boolean top = e.getMinY() < centerY;
			boolean bottom = e.getMaxY() >= centerY;
			if(left && top) {
				remove(TOP_LEFT_INDEX,e, id);
			}
			if(left && bottom) {
				remove(BOTTOM_LEFT_INDEX,e, id);
			}
			if(right && top) {
				remove(TOP_RIGHT_INDEX,e, id);
			}
			if(right && bottom) {
				remove(BOTTOM_RIGHT_INDEX,e, id);
			}
		}
	}
	private void remove(int index, T e, short id) {
		if(children[index] == null) {
			// Reports the mismatch with a stack trace and carries on instead of throwing.
			new Throwable("Warning: "+e+" should be at "+index+" but it is not because that subtree is null").printStackTrace();
		} else {
			children[index].remove(e, id);
		}
	}
	private void add(int index, T e, short id) {
		if(children[index] == null) {
			// The child's radii are half the parent's, and its center is moved by half the
			// parent's radii through dx and dy.
			children[index] = new Quadtree<>(centerX + xRadius * dx[index], centerY + yRadius * dy[index], xRadius/2, yRadius/2, depth + 1, maxDepth, globalList);
		}
		children[index].add(e, id);
	}
	/**
	 * Draws this node's box in white with 2-pixel lines, then recurses into each existing child so
	 * the whole tree is shown.
	 */
	public void render(GL2 gl) {
		gl.glColor4f(1, 1, 1, 1);
		gl.glLineWidth(2f);
		gl.glBegin(GL3.GL_LINE_LOOP);
		gl.glVertex2d(centerX - xRadius, centerY - yRadius);
		gl.glVertex2d(centerX + xRadius, centerY - yRadius);
		gl.glVertex2d(centerX + xRadius, centerY + yRadius);
		gl.glVertex2d(centerX - xRadius, centerY + yRadius);
		gl.glEnd();
		if(children != null) {
			for(int i = 0; i < children.length; i++) {
				if(children[i] != null) {
					children[i].render(gl);
				}
			}
		}
	}
	public void render(EGL3 egl) {
		// Texturing is turned off so the outline is drawn in plain colour.
		egl.disableTexture();
		ImmediateModeWrapper<GL3> im = egl.immediateMode();
		im.glColor4f(1, 1, 1, 1);
		im.glBegin(false, GL3.GL_LINE_LOOP, 2,false, 0, 0);
		im.glVertex2d(centerX - xRadius, centerY - yRadius);
		im.glVertex2d(centerX + xRadius, centerY - yRadius);
		im.glVertex2d(centerX + xRadius, centerY + yRadius);
		im.glVertex2d(centerX - xRadius, centerY + yRadius);
		im.glEnd();
		
		if(children != null) {
			for(int i = 0; i < children.length; i++) {
				if(children[i] != null) {
					children[i].render(egl);
				}
			}
		}
	}
}
