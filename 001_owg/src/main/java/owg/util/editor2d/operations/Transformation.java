package owg.util.editor2d.operations;

import java.util.Arrays;
import java.util.HashMap;

import owg.util.data.KryoInstance;
import owg.util.data.property.Property;
import owg.util.data.property.PropertyUtil;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;

/**
 * Can set the following:
 * <ul>
 * <li>Location</li>
 * <li>Scale (maybe)</li>
 * <li>Rotation (maybe)</li>
 * <li>Name</li>
 * <li>All custom properties/modifiers（with corresponding names and types) </li>
 * </ul>
 */
public class Transformation extends Operation {
	// ======================== Static ================================
	public static class TransformationData extends Operation {
		// ======================== Instance
		// ================================
		/**
		 * The index within the world object list
		 */
		public final int affectedIndex;
		/**
		 * Values to apply
		 */
		public final String name;
		/**
		 * A full snapshot of the object, not a change, so applying resets every captured
		 * attribute; that is how the same class serves for undo.
		 */
		public final double x, y;
		/**
		 * Null means the object could not scale or rotate when captured, and apply then leaves
		 * that attribute alone.
		 */
		public final Float xScale, yScale;
		public final Float angle;
		public final HashMap<String, Object> parameterValues;

		@KryoInstance.K private TransformationData() {
			affectedIndex = 0;
			name = null;
			x = y = 0;
			xScale = yScale = null;
			angle = null;
			parameterValues = null;
		}

		/**
		 * @param p
		 *            The object to target
		 * @param pName
		 *            The name of the property to set/change
		 * @param pVal
		 *            The value the named property will be set to
		 */
		public TransformationData(Integer affectedIndex, Placeable2D p, String pName, Object pVal) {
			// Unboxed here, so a null index throws NullPointerException.
			this.affectedIndex = affectedIndex;
			this.name = p.getName();
			this.x = p.getX();
			this.y = p.getY();
			if (p instanceof Scaleable2D) {
				this.xScale = ((Scaleable2D) p).getXScale();
				this.yScale = ((Scaleable2D) p).getYScale();
			} else {
				this.xScale = this.yScale = null;
			}
			if (p instanceof Rotateable2D) {
				this.angle = ((Rotateable2D) p).getAngle();
			} else {
				this.angle = null;
			}
			this.parameterValues = new HashMap<>();
			for (Property<?> prop : PropertyUtil.getProperties(p)){
				this.parameterValues.put(PropertyUtil.nameOf(prop, p), prop.get());
			}
			// The requested value overrides the snapshot; an unknown name only warns and the
			// snapshot stays unchanged.
			if (pName != null) {
				// attempt to set the value
				if (this.parameterValues.containsKey(pName)) {
					this.parameterValues.put(pName, pVal);
				} else {
					System.err.println("Warning: " + p + " does not have a property with name " + pName);
				}
			}
		}

		@Override
		public void apply(Editor2D w) {
			final Placeable2D p = w.worldObjectsImmutable.get(affectedIndex).a;

			if (this.name != null) {
				p.setName(this.name);
			}

			// check if the object's properties match the ones set in the
			// parameterValues
			{
				final Property<?>[] props = PropertyUtil.getProperties(p);
				// A mismatch only warns; matching names are still applied.
				if (props.length != this.parameterValues.size()) {
					System.err.println("Warning: " + p + " has " + props.length + " properties, but " + this + " has " + this.parameterValues.size());
					System.err.println("p2d=" + Arrays.toString(props));
					System.err.println("dat=" + this.parameterValues.toString());
				}
				for (Property<?> prop : props) {
					final String name = PropertyUtil.nameOf(prop, p);
					Object val = parameterValues.get(name);
					// A property whose captured value was null is treated as missing and is never
					// reset.
					if (val == null) {
						System.err.println("Warning: " + p + " has a property with name " + name + ", but " + this + " does not!");
					} else {
						try {
							set(prop, val);
						} catch (ClassCastException e) {
							// A value of the wrong type skips only this property.
							System.err.println("Warning: " + val + " cannot be cast to " + prop.getType() + " at field " + p + "." + prop);
						}
					}
				}
			}

			if (this.xScale != null) {
				assert (this.yScale != null);
				if (p instanceof Scaleable2D) {
					((Scaleable2D) p).setScale(xScale, yScale);
				} else {
					System.err.println("Warning: " + this + " has scaling data, but " + p + " is not scaleable...");
				}
			}
			if (this.angle != null) {
				if (p instanceof Rotateable2D) {
					((Rotateable2D) p).setAngle(angle);
				} else {
					System.err.println("Warning: " + this + " has rotation data, but " + p + " is not rotateable...");
				}
			}
			// Location is set last, after scale and angle.
			p.setLocation(this.x, this.y);
		}

		private <X> void set(Property<X> prop, Object val) throws ClassCastException {
			// Binding X lets the cast value be passed to set without an unchecked cast.
			prop.set(prop.cast(val));
		}
	}

	// ======================== Instance
	// ==============================
	private TransformationData[] affections;

	@KryoInstance.K private Transformation() {
	}

	public Transformation(Editor2D e, Integer[] selected) {
		this(e, selected, null, null);
	}

	/**
	 * @param selected
	 *            The indices of the objects to affect
	 * @param pName
	 *            The name of the property that should be set. (Set to
	 *            <tt>null</tt> to change other attributes only
	 * @param pVal
	 *            The Value to set the property to
	 */
	public Transformation(Editor2D e, Integer[] selected, String pName, Object pVal) {
		// Snapshots are taken now from e; apply later finds each object by index in whatever
		// editor it is given.
		affections = new TransformationData[selected.length];
		for (int i = 0; i < selected.length; i++) {
			affections[i] = new TransformationData(selected[i], e.worldObjectsImmutable.get(selected[i]).a, pName, pVal);
		}
	}

	/**
	 * atIndex is the position in the selection, not the world index.
	 */
	public TransformationData getData(int atIndex) {
		return this.affections[atIndex];
	}

	@Override
	public void apply(Editor2D w) throws OperationFailedException {
		for (TransformationData data : affections) {
			data.apply(w);
		}
	}
}
