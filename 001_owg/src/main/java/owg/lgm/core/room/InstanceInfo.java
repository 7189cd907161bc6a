/*
 * Describes one instance placed in a room: its position, scale, angle, blend color and object
 * name. getInstanceClass() turns the object name into a class name through the game's name map. It
 * then finds that class in the game's package and caches it. invoke() builds an Entity with the
 * class's (double, double) constructor and copies the image settings onto it.
 */
package owg.lgm.core.room;

import java.lang.reflect.Constructor;

import owg.lgm.common.LGMUtil;
import owg.lgm.core.Entity;
import owg.lgm.core.Game;
import owg.util.ClassFinder;

public class InstanceInfo {
	public int x, y;
	public double xscale, yscale;
	public int color;
	public double angle;
	public String object;
	public int id;
	public boolean locked;

	/**
	 * Transient, so this cache is not serialized; it is filled on the first call to
	 * getInstanceClass().
	 */
	private transient Class<? extends Entity> instanceClass;

	public Class<? extends Entity> getInstanceClass(Game game) {
		if (instanceClass == null) {
			String className = LGMUtil.convertToClassName(game.nameTranslationMap, object);
			Class<?> t = ClassFinder.findClass(game.srcDir, game.resDir, game.gamePackageFQN, true, className);
			if (t == null)
				throw new RuntimeException("No such class: " + className + " in package " + game.gamePackageFQN);
			// asSubclass throws if the class found does not extend Entity.
			instanceClass = t.asSubclass(Entity.class);
		}
		return instanceClass;
	}

	public Entity invoke(Game game) {
		try {
			Constructor<? extends Entity> constructor = getInstanceClass(game).getConstructor(double.class,
					double.class);
			Entity e = constructor.newInstance((double) x, (double) y);
			e.image_xscale = xscale;
			e.image_yscale = yscale;
			e.image_angle = angle;
			// The full color, alpha byte included, goes into image_blend.
			e.image_blend = color;
			// The alpha is stored in the high byte of the color
			e.image_alpha = ((color >>> 24) & 0xff) / 255d;
			return e;
		} catch (Exception e) {
			// Any failure while finding the class, finding the constructor or building the
			// instance is wrapped with the object name.
			throw new RuntimeException("Failed to create instance of " + object, e);
		}
	}
}
