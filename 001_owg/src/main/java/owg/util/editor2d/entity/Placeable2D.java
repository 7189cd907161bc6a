package owg.util.editor2d.entity;

import owg.util.data.property.Property;
import owg.util.data.property.PropertyUtil;

/**
 * Implemented for an Object which can be placed at a 2D location.
 */
public interface Placeable2D{
	/**
	 * Same as setLocation(x, y, false).
	 */
	default void setLocation(double x, double y){
		setLocation(x, y, false);
	}

	public void setLocation(double x, double y, boolean forced);

	public double getX();
	public double getY();

	/**
	 * @return This Object's display name, plus any {@linkplain Property Properties} if they exist
	 */
	public default String getNameWithProperties(){
		// No properties gives the bare name; one property gives name{value}; several give each
		// toStringSimple() joined by ", " inside the braces.
		String s = "";
		Property[] p = PropertyUtil.getProperties(this);
		if(p.length > 0){
			if(p.length > 1){
				for(int i = 0; i < p.length; i++){
					if(i > 0){
						s += ", ";
					}
					s += p[i].toStringSimple();
				}
			}else{
				s += String.valueOf(p[0].get());
			}
			s = '{' + s + '}';
		}
		return getName() + s;
	}

	public String getDefaultName();

	public String getName();

	/**
	 * Sets this Object's name identifier.
	 * 
	 * @param name
	 */
	public void setName(String name);

	/**
	 * @return This Object's unique ID
	 */
	public long getID();

	/**
	 * Renders this Object.
	 */
	public void render();

	/**
	 * Destroys this Object.
	 */
	public void destroy();

	/**
	 * Revives this Object if it was previously destroyed.
	 */
	public void revive();

	/**
	 * @return {@code true} if {@link #destroy()} was called on this Object, {@code false} otherwise.
	 */
	public boolean isDestroyed();
}
