package owg.lgm.core;

import com.jogamp.nativewindow.util.Rectangle;
import com.jogamp.opengl.GL3;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

import owg.lgm.core.input.InEvent;
import owg.lgm.core.input.InListener;
import owg.lgm.core.quadtree.Quadtree;
import owg.lgm.core.room.Room;
import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.entity.AABB2D;
import owg.util.opengl.EGL3;
import owg.util.opengl.ImmediateModeWrapper;

/**
 * Something that appears as an entity in a room.
 * 
 * This serves as a superclass of all gameplay objects. It provides support for
 * creating/destroying instances in a room, stepping/animating those objects,
 * reverting movements, etc.
 * 
 * Additionally, it contains some basic rendering support and delegates numerous
 * messages to overriden callbacks, for user input/draw/collision/timed events.
 */
public class Entity extends EntityBase implements AABB2D {
	/***********************************************************************************
	 * DEFINITIONS
	 **********************************************************************************/

	public static final short mv_sw = 1 << 8, mv_s = 1 << 7, mv_se = 1 << 6,
			mv_w = 1 << 5, mv_c = 1 << 4, mv_e = 1 << 3, mv_nw = 1 << 2,
			mv_n = 1 << 1, mv_ne = 1 << 0;

	/**
	 * A map of class to active instance list. For each type, we know the
	 * individuals of that type that are currently active in the room. This is
	 * lighter than searching the Quadtree.
	 */
	private static final HashMap<Class<? extends Entity>, LinkedList<Entity>> individuals = new HashMap<Class<? extends Entity>, LinkedList<Entity>>();

	/**
	 * Constructs a new instance of the given class through its (double, double)
	 * constructor.
	 * 
	 * @param x
	 *            the starting x
	 * @param y
	 *            the starting y
	 * @param type
	 *            the class to instantiate
	 * 
	 * @return the new instance.
	 */
	public static <T extends Entity> T instance_create(double x, double y,
			Class<T> type) {
		try {
			// Only a public (double, double) constructor is found. Any failure, including an
			// exception thrown by the constructor itself, is rethrown wrapped.
			return type.getConstructor(double.class, double.class)
					.newInstance(x, y);
		} catch (Exception e) {
			throw new RuntimeException("Failed to create instance of " + type
					+ " with arguments " + x + ", " + y, e);
		}
	}

	/**
	 * @return any single active instance of the given type, or null if no
	 *         instance is active.
	 */
	public static <T extends Entity> T instance(Class<T> type) {
		// Returns the most recently installed instance of the type or a subtype.
		LinkedList<Entity> s = individuals.get(type);
		if (s != null && !s.isEmpty())
			return type.cast(s.getLast());
		else
			return null;
	}

	/**
	 * @return an array of all active instances of the given type, which may be
	 *         empty if no such instance is active.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Entity> T[] instances(Class<T> type) {
		LinkedList<Entity> s = individuals.get(type);
		if (s != null && !s.isEmpty()) {
			// The array is created with the runtime component type T, so the unchecked cast to T[]
			// holds. Because it is sized exactly, toArray fills it in place.
			Entity[] r = (Entity[]) Array.newInstance(type, s.size());
			s.toArray(r);
			return (T[]) r;
		} else {
			return (T[]) Array.newInstance(type, 0);
		}
	}

	/**
	 * @return the number of active instances of the given type.
	 */
	public static int instance_number(Class<? extends Entity> type) {
		LinkedList<Entity> s = individuals.get(type);
		return (s == null) ? 0 : s.size();
	}

	/**
	 * @return true iff there is an active instance of the given type.
	 */
	public static boolean instance_exists(Class<?> type) {
		// Accepts any class. One that is not an Entity is never a key, so the result is false.
		LinkedList<Entity> s = individuals.get(type);
		return (s == null) ? false : !s.isEmpty();
	}

	/**
	 * A predicate returning true only on instances that are type-compatible with
	 * the given object.
	 */
	public static final Quadtree.QTPredicate<Entity> predicateIsType(
			final Class<? extends Entity> type) {
		return new Quadtree.QTPredicate<Entity>() {
			@Override
			public boolean test(Entity e) {
				// isInstance also accepts subclasses of type.
				return type.isInstance(e);
			}
		};
	}

	/**
	 * Predicate returning true if the instance is solid
	 */
	public static final Quadtree.QTPredicate<Entity> predicateIsSolid = new Quadtree.QTPredicate<Entity>() {
		@Override
		public boolean test(Entity e) {
			return e.solid;
		}
	};

	/**
	 * The x position of the origin of the instance.
	 */
	public double x;
	/**
	 * The y position of the origin of the instance.
	 */
	public double y;

	/**
	 * The x location where this instance was created.
	 */
	public double xstart;

	/**
	 * The y location where this instance was created.
	 */
	public double ystart;

	/**
	 * The x location of this instance during the previous step.
	 */
	public double xprevious;

	/**
	 * The y location of this instance during the previous step.
	 */
	public double yprevious;

	/**
	 * The horizontal speed of this instance.
	 */
	public double hspeed = 0;

	/**
	 * The vertical speed of this instance.
	 */
	public double vspeed = 0;

	/**
	 * The horizontal scale of the sprite used to represent this instance.
	 */
	public double image_xscale = 1;

	/**
	 * The vertical scale of the sprite used to represent this instance.
	 */
	public double image_yscale = 1;

	/**
	 * The transform of this instance, cached for collision performance.
	 */
	protected ObjectTransform cachedTransform = null;

	/**
	 * A real number between 0 and the number of frames in the current sprite, indicating the position of the subimage.
	 * Drawing this value (or a modulo thereof) will place the corresponding subimage on-screen.
	 */
	public double image_index = 0;
	
	/**
	 * The speed of the animation of the current sprite. 1.0 means that the
	 * subimages change once every step. Lower values change more slowly,
	 * higher values change more quickly.
	 */
	public double image_speed = 1;
	
	/**
	 * The acceleration added to the motion every step, in the direction
	 * gravity_direction. default: 0.
	 */
	public double gravity = 0;
	
	/**
	 * Direction of gravity, essentially, downward. 0 is to the right, 90 is up.
	 * If changed, the instance gets appropriate hspeed/vspeed components
	 * added.
	 */
	public double gravity_direction = 0;

	/**
	 * Slows the instance's motion. If speed (as opposed to hspeed/vspeed) is
	 * greater than friction, its speed will decrease by friction every step.
	 * default: 0.
	 */
	public double friction = 0;

	/**
	 * Whether or not other objects interact physically with this one. They have
	 * their own non-solid value.
	 */
	public final boolean solid;

	/**
	 * The sprite currently used for this object.
	 */
	public Sprite sprite;

	/**
	 * The sprite used to determine this object's bbox and for collision
	 * detection.
	 */
	public Sprite mask;

	/**
	 * The drawing angle of the sprite used to represent this instance.
	 */
	public double image_angle = 0;

	/**
	 * The blend color of the sprite used to represent this instance.
	 */
	public int image_blend = 0xffffff;

	/**
	 * The transparency of the sprite used to represent this instance.
	 */
	public double image_alpha = 1;

	/**
	 * This instance's alarm countdowns. -1 indicates inactive.
	 */
	public short[] alarm;

	/**
	 * True iff this instance currently has the mouse on it.
	 */
	private boolean mouseHover = false;

	/***********************************************************************************
	 * CONSTRUCTORS
	 **********************************************************************************/

	/**
	 * Creates a new Entity.
	 * 
	 * @param x
	 *            the starting x
	 * @param y
	 *            the starting y
	 * @param depth
	 *            the starting depth
	 * @param persistent
	 *            true if the Entity persists across rooms
	 * @param solid
	 *            true if the Entity is solid
	 * @param visible
	 *            true if the Entity is visible in game and in draw events
	 * @param sprite
	 *            the name of the sprite the Entity uses or null if none
	 * @param mask
	 *            the name of the sprite the Entity uses for bounding box detection; null means use sprite
	 */
	public Entity(double x, double y, int depth, boolean persistent,
			boolean solid, boolean visible, String sprite, String mask) {
		super(Game.game.roomManager.getRoom().list, depth);
		this.x = x;
		this.y = y;
		this.xstart = x;
		this.ystart = y;
		this.xprevious = x;
		this.yprevious = y;

		this.alarm = new short[16];
		// careful to initialize alarm before calling createImpl()

		this.permanent = persistent;
		this.solid = solid;
		this.setVisible(visible);
		if (sprite != null)
			this.sprite = Monster.sprite_get(sprite);
		if (mask != null)
			this.mask = Monster.sprite_get(mask);

		// initialize the cached transform
		this.cachedTransform = new ObjectTransform(this);
		Game.game.roomManager.getRoom().qtAdd(this);
		this.install();

		// Outside room creation, createImpl runs here, after the alarms, quadtree entry and type
		// registration are all in place.
		if (Game.game.roomManager.getRoom().getCurrentActivity() != Room.Activity.CREATING_INSTANCES) {
			// while the room is creating its instances, createImpl() is not
			// called here
			this.createImpl();
		}
	}

	public void install() {
		if (this instanceof InListener)
			Game.game.in.addInputEventListener((InListener) this);
		// Registers the instance under its own class and every Entity superclass up to and
		// including Entity. This is why instances(Base.class), instance_number and
		// place_meeting(Class) also see subclasses. The assert guards against double registration
		// only when assertions are enabled, so install and uninstall must be paired.
		Class<? extends Entity> c = this.getClass();
		while (true) {
			LinkedList<Entity> s = individuals.get(c);
			if (s == null) {
				s = new LinkedList<Entity>();
				individuals.put(c, s);
			}
			assert !s.contains(this);
			s.add(this);
			Class<?> nc = c.getSuperclass();
			if (!Entity.class.isAssignableFrom(nc))
				break;
			c = nc.asSubclass(Entity.class);
		}
	}

	public void uninstall() {
		if (this instanceof InListener)
			Game.game.in.removeInputEventListener((InListener) this);
		// Assumes install() ran for this instance. Every list up the hierarchy must already exist,
		// because s is dereferenced without a null check.
		Class<? extends Entity> c = this.getClass();
		while (true) {
			LinkedList<Entity> s = individuals.get(c);
			boolean b = s.remove(this);
			assert b : "Failed to remove individual " + this
					+ "! (instances=" + s + ")";
			Class<?> nc = c.getSuperclass();
			if (!Entity.class.isAssignableFrom(nc))
				break;
			c = nc.asSubclass(Entity.class);
		}
	}

	/**
	 * Hook for initialization. Called immediately after being added to the
	 * room.
	 */
	public void createImpl() {
	}

	/**
	 * Stores the previous position, calls beginStepImpl(), then counts down
	 * the alarms.
	 */
	@Override
	public final void beginStep() {
		this.xprevious = this.x;
		this.yprevious = this.y;

		// user code
		this.beginStepImpl();

		// timed events
		for (int i = 0; i < this.alarm.length; ++i) {
			if (this.alarm[i] >= 0) {
				if (this.alarm[i] > 0) {
					--this.alarm[i];
					if (this.alarm[i] == 0) {
						this.alarm[i] = -1;
						this.alarmTriggered(i);
					}
				} else
					this.alarm[i] = -1;
			}
		}
	}

	/**
	 * Hook for beginning-of-step code. Called before the alarms are processed.
	 */
	public void beginStepImpl() {
	}

	/**
	 * Performs the step event as well as physics and movement.
	 */
	@Override
	public final void step() {
		// step
		this.stepImpl();

		// friction
		if (this.friction != 0) {
			// Friction lowers the speed magnitude by exactly friction and keeps the direction. For
			// example, speed 5 and friction 1 scale both components by 0.8, giving speed 4. The sp
			// > 0 test avoids dividing by zero at rest when friction is negative (sp < friction is
			// then never true).
			double sp = this.speed();
			if (sp < this.friction) {
				this.hspeed = 0;
				this.vspeed = 0;
			} else if (sp > 0) {
				this.hspeed *= (1 - this.friction / sp);
				this.vspeed *= (1 - this.friction / sp);
			}
		}

		// gravity
		if (this.gravity != 0)
			this.motion_add(this.gravity_direction, this.gravity);

		// motion
		this.x += this.hspeed;
		this.y += this.vspeed;

		Room room = Game.game.roomManager.getRoom();

		// bbox related stuff
		this.transformUpdate();
		if (this.bbox_left() > room.metadata.WIDTH
				|| this.bbox_top() > room.metadata.HEIGHT
				|| this.bbox_right() < 0 || this.bbox_bottom() < 0)
			this.outsideRoom();
		if (this.bbox_right() > room.metadata.WIDTH
				|| this.bbox_bottom() > room.metadata.HEIGHT
				|| this.bbox_left() < 0 || this.bbox_top() < 0) {
			this.intersectBoundary();
		}
	}

	/**
	 * Input processing hook.
	 */
	public void processInput() {
		// Currently does not do anything
		if (this instanceof MouseIntersector) {
		}
	}

	/**
	 * @return true iff the mouse is over this object
	 */
	protected boolean getMouseHover() {
		return mouseHover;
	}

	/**
	 * @return the number of subimages in the sprite, or 1 if there is no sprite.
	 */
	public int image_number() {
		if (this.sprite != null)
			return this.sprite.length();
		else
			return 1;
	}

	/**
	 * Alarm event handler for i'th alarm countdown.
	 * 
	 * @param alarmIndex
	 *            the index of the alarm to handle (0-indexed)
	 */
	public void alarmTriggered(int alarmIndex) {
	}

	/**
	 * Collision event handler.
	 * 
	 * @param other the instance collided with
	 */
	public void collide(Entity other) {
	}

	/**
	 * User-defined event.
	 */
	public void event_user(int eventIndex) {
	}

	/**
	 * Whenever the image index is outside of the valid range. i.e. whenever the
	 * image index is less than 0 or at least the number of subimages
	 */
	public void animationEnd() {
	}

	/**
	 * Hook for game-specific code.
	 */
	public void stepImpl() {
	}

	/**
	 * Updates the object's loop and animation counters.
	 */
	@Override
	public final void endStep() {
		// end step
		this.endStepImpl();

		// animation
		this.image_index += this.image_speed;
		// animationEnd runs before the wrap, so the handler sees the out-of-range index. If it
		// changes the sprite, image_number() is re-read for the wrap.
		if (this.image_index < 0 || this.image_index >= this.image_number()) {
			this.animationEnd();
			this.image_index = Calc.cyclic(this.image_index, 0,
					this.image_number());
		}
	}
	
	/**
	 * Hook for end-of-step code. Called before the animation is advanced.
	 */
	public void endStepImpl() {}

	/**
	 * Destroys this instance and removes it from the room.
	 */
	@Override
	public void destroy() {
		if (this.isDestroyed()) {
			new Throwable("Warning: duplicate destruction of " + this).printStackTrace();
			return;
		}
		// super.destroy() runs first, so isDestroyed() is true from here on and transformUpdate()
		// will not re-file the instance in the quadtree.
		super.destroy();
		
		// While the room is unpersisting, neither destroyImpl nor uninstall runs, and the instance
		// stays listed in individuals. While destroying instances, it is uninstalled but
		// destroyImpl is skipped. Quadtree removal always happens.
		if (Game.game.roomManager.getRoom().getCurrentActivity() != Room.Activity.UNPERSISTING_ROOM) {
			if (Game.game.roomManager.getRoom().getCurrentActivity() != Room.Activity.DESTROYING_INSTANCES) 
				this.destroyImpl();
			this.uninstall();
		}
		Game.game.roomManager.getRoom().qtRemove(this);
	}
	
	/**
	 * Cleanup hook. Implementations should release program resources here.
	 */
	public void destroyImpl() {}

	/**
	 * Default render method.
	 */
	@Override
	public void render() {
		// A null sprite prints the warning on every render call and draws nothing.
		if (sprite == null)
			System.err
					.println("Warning: Visible object with default render method and null sprite: "
							+ this);
		else
			Monster.draw_sprite_ext(this.sprite, this.image_index, this.x,
					this.y, this.image_xscale, this.image_yscale,
					this.image_angle, this.image_blend, this.image_alpha);
	}

	/**
	 * Draws the entity's bounding box and each set pixel of its mask.
	 */
	protected void drawMask() {
		Sprite m = this.getMask();
		if (m != null) {
			this.transformUpdate();

			// Boundary
			EGL3 egl = Game.game.roomManager.getEGL();
			egl.disableTexture(); // draw in color, unlit
			ImmediateModeWrapper<GL3> im = egl.immediateMode();

			im.glBegin(false, GL3.GL_LINE_LOOP, 2, false, 0, 0);
			im.glVertex2d(this.bbox_right() + 0.5, this.bbox_top() - 0.5);
			im.glVertex2d(this.bbox_left() + 0.5, this.bbox_top() - 0.5);
			im.glVertex2d(this.bbox_left() + 0.5, this.bbox_bottom() - 0.5);
			im.glVertex2d(this.bbox_right() + 0.5, this.bbox_bottom() - 0.5);
			im.glEnd();

			// Each pixel of the mask
			im.glBegin(false, GL3.GL_POINTS, 2, false, 0, 0);
			// Covers every whole pixel from the truncated top-left corner to the bottom-right edge
			// inclusive, plotting one point per set mask bit.
			for (int y = (int) this.bbox_top(); y <= this.bbox_bottom(); ++y)
				for (int x = (int) this.bbox_left(); x <= this.bbox_right(); ++x) {
					if (m.getBit(this.cachedTransform, 0, 0,
							this.getMaskIndex(), x, y))
						im.glVertex2d(x + 0.5, y - 0.5);
				}
			im.glEnd();
		}
	}

	/**
	 * Called when the bounding box lies entirely outside the room.
	 */
	public void outsideRoom() {
	}

	/**
	 * Called when the bounding box extends beyond the room boundary.
	 */
	public void intersectBoundary() {
	}

	/**
	 * Called when a room starts.
	 */
	public void roomStart() {
	}

	/**
	 * Called when a room ends.
	 */
	public void roomEnd() {
	}

	/**
	 * Called when the game starts.
	 */
	public void gameStart() {
	}

	/**
	 * Called when the game ends.
	 */
	public void gameEnd() {
	}
	
	/**
	 * Handles the given input event.
	 */
	public void handle(InEvent inEvent) {
	}

	/**
	 * Whenever the mouse enters this instance.
	 */
	public void mouseEntered() {
	}

	/**
	 * Whenever the cursor is within bbox
	 */
	public void mouseHovering() {
	}

	/**
	 * Whenever the cursor no longer overlaps with the bbox
	 */
	public void mouseExited() {
	}

	/**
	 * @return the index in the mask that should be used
	 */
	public int getMaskIndex() {
		if (this.mask != null)
			return 0;

		// A separate mask always uses subimage 0. Otherwise the current frame is wrapped into the
		// sprite length, so a negative or oversized image_index still selects a valid subimage.
		return (this.sprite == null) ? 0 : Calc.cyclic((int) this.image_index,
				this.sprite.length());
	}

	/**
	 * @return the sprite to use to determine this instance's bounding box and
	 *         collision data
	 */
	public Sprite getMask() {
		if (this.mask != null)
			return this.mask;

		return this.sprite;
	}

	/**
	 * @return current width of the sprite, or 0 if there is no sprite
	 */
	public int sprite_width() {
		if (this.sprite == null)
			return 0;
		return this.sprite.getWidth();
	}

	/**
	 * @return current height of the sprite, or 0 if there is no sprite
	 */
	public int sprite_height() {
		if (this.sprite == null)
			return 0;
		return this.sprite.getHeight();
	}

	/**
	 * @return x-origin of sprite in pixels.
	 */
	public int sprite_xoffset() {
		if (this.sprite == null)
			return 0;
		return this.sprite.metadata.ORIGIN_X;
	}

	/**
	 * @return y-origin of sprite in pixels.
	 */
	public int sprite_yoffset() {
		if (this.sprite == null)
			return 0;
		return this.sprite.metadata.ORIGIN_Y;
	}

	/**
	 * Returns whether a real entity intersects the collision entity at (x,y)
	 * optionally filtering predicate-satisfying instances.
	 * 
	 * @return true iff the collision engine indicates that there is no collision
	 *         with an entity satisfying predicate
	 */
	public boolean place_free(double x, double y,
			Quadtree.QTPredicate<Entity> predicate) {
		Sprite m = this.getMask();
		if (m == null)
			return true;
		// Shifts this box by the offset to the hypothetical position before querying. A null
		// predicate considers every instance, and instances without a mask never block.
		double xoff = (x - this.x), yoff = (y - this.y);
		for (Entity e : Game.game.roomManager.getRoom().qtGet(
				xoff + this.bbox_left(), yoff + this.bbox_top(),
				xoff + this.bbox_right(), yoff + this.bbox_bottom(), predicate)) {
			if (e == this)
				continue;
			Sprite m2 = e.getMask();
			if (m2 == null)
				continue;

			if (this.placeMeetingImpl(x, y, e))
				return false;
		}
		return true;
	}
	
	private boolean placeMeetingImpl(double x, double y, Entity e) {
		double xoff = (x - this.x), yoff = (y - this.y);
		com.jogamp.nativewindow.util.Rectangle r = this.intersection(xoff,
				yoff, e);
		// The cheap bounding-box overlap is tested first. The per-pixel touches() check runs only
		// when the boxes overlap.
		if (r != null)
			if (this.getMask().touches(r, this.cachedTransform, xoff, yoff,
					this.getMaskIndex(), e.getMask(), e.cachedTransform,
					e.getMaskIndex()))
				return true;
		return false;
	}

	/**
	 * Returns whether a real entity intersects the collision entity at (x,y)
	 * filtering solid instances.
	 * 
	 */
	public boolean place_free(double x, double y) {
		return this.place_free(x, y, predicateIsSolid);
	}

	/**
	 * Returns whether a real entity intersects the collision entity at (x,y).
	 */
	public boolean place_empty(double x, double y) {
		return this.place_free(x, y, null);
	}

	/**
	 * Returns whether a real entity colliding at (x,y) would
	 * be intersecting with any instances of the given type.
	 */
	public boolean place_meeting(double x, double y, Class<? extends Entity> obj) {
		this.transformUpdate();
		// Uses the type registry instead of the quadtree, including subclasses. Each transform is
		// refreshed first because the other instance may have moved since it was last cached.
		for (Entity e : instances(obj)) {
			if (e != this) {
				e.transformUpdate();
				if (this.placeMeetingImpl(x, y, e))
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns whether a real entity colliding at (x,y) would
	 * be intersecting with e.
	 */
	public boolean place_meeting(double x, double y, Entity e) {
		if (e == this)
			return false;
		this.transformUpdate();
		e.transformUpdate();
		return this.placeMeetingImpl(x, y, e);
	}

	/**
	 * Returns whether the given position intersects the collision entity of a real entity at (x,y)
	 * optionally filtering predicate-satisfying instances.
	 * 
	 */
	public boolean position_free(double x, double y,
			Quadtree.QTPredicate<Entity> predicate) {
		// Queries a 2x2 box around the point, then confirms each candidate per pixel.
		for (Entity e : Game.game.roomManager.getRoom().qtGet(x - 1,
				y - 1, x + 1, y + 1, predicate)) {
			if (e == this)
				continue;
			Sprite m2 = e.getMask();
			if (m2 == null)
				continue;

			if (positionMeetingImpl(x, y, e))
				return false;
		}
		return true;
	}

	/**
	 * Returns whether the given position intersects the collision entity of a real entity at (x,y)
	 * filtering solid instances.
	 * 
	 */
	public boolean position_free(double x, double y) {
		return this.position_free(x, y, predicateIsSolid);
	}

	/**
	 * Returns whether the given position intersects the collision entity of a real entity at (x,y).
	 */
	public boolean position_empty(double x, double y) {
		return this.position_free(x, y, null);
	}

	/**
	 * Returns whether point (x,y) intersects with the collision entity of any instances of obj
	 */
	public boolean position_meeting(double x, double y,
			Class<? extends Entity> obj) {
		for (Entity e : instances(obj)) {
			if (e != this) {
				e.transformUpdate();
				if (this.position_meeting(x, y, e))
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns whether point (x,y) intersects with the collision entity of e
	 */
	public boolean position_meeting(double x, double y, Entity e) {
		if (e == this)
			return false;
		e.transformUpdate();
		return positionMeetingImpl(x, y, e);
	}	

	private static boolean positionMeetingImpl(double x, double y, Entity e) {
		Sprite m2 = e.getMask();
		if (m2 == null)
			return false;
		// A zero scale gives a degenerate transform, so it counts as no hit and getBit is never
		// asked.
		if (e.cachedTransform.xscale == 0)
			return false;
		if (e.cachedTransform.yscale == 0)
			return false;
		return m2.getBit(e.cachedTransform, 0, 0, e.getMaskIndex(), x, y);
	}

	/**
	 * Destroys all entities whose collision entities contain the point (x, y)
	 */
	public static void position_destroy(double x, double y) {
		for (Entity e : Game.game.roomManager.getRoom().qtGet(x - 1, y - 1,
				x + 1, y + 1, null)) {
			Sprite m2 = e.getMask();
			if (m2 == null)
				continue;

			if (positionMeetingImpl(x, y, e))
				e.destroy();
		}
	}

	/**
	 * Sets the motion towards (x,y) with the given speed. If (x,y) is closer
	 * than one step, the instance is placed there and stops.
	 */
	public void move_towards_point(double x, double y, double speed) {
		// set speed and direction parameters
		double dx = x - this.x;
		double dy = y - this.y;
		double len = Calc.dist(dx, dy);
		// Within one step of the target the instance snaps there and stops. Otherwise the velocity
		// points at it with the given magnitude. For example, dx 3, dy 4 and speed 2 give hspeed
		// 1.2 and vspeed 1.6.
		if (len < speed) {
			this.hspeed = 0;
			this.vspeed = 0;
			this.x = x;
			this.y = y;
		} else {
			this.hspeed = dx * speed / len;
			this.vspeed = dy * speed / len;
		}
	}

	/**
	 * Takes a step towards (x,y) while avoiding collisions. The current
	 * direction of motion is turned towards the target by at most 30 degrees;
	 * if that path is blocked, other directions are tried in 10 degree steps.
	 * 
	 * @param x
	 *            the x position to target
	 * @param y
	 *            the y position to target
	 * @param stepsize
	 *            the size of a single step
	 * @param includeNonSolid
	 *            whether non-solid instances should be considered
	 */
	public void mp_potential_step(double x, double y, double stepsize,
			boolean includeNonSolid) {
		Quadtree.QTPredicate<Entity> predicate = includeNonSolid ? null
				: predicateIsSolid;

		// default parameters
		int stepsAhead = 3; // number of steps to look ahead
		double rotstep = Calc.toRad(10);
		double maxrot = Calc.toRad(30);

		// If we're close to the destination, head there directly and stop
		double tdist = Calc.dist(this.x, this.y, x, y);
		if (tdist < 1) {
			this.x = x;
			this.y = y;
			this.hspeed = 0;
			this.vspeed = 0;
			return;
		}
		double tdir = Calc.dir(this.x, this.y, x, y);

		double sdist = this.speed();
		double sdir = (sdist == 0) ? tdir : Calc.dir(0, 0, this.hspeed,
				this.vspeed);
		float tsDiff = (float) Calc.dirDiff(sdir, tdir);

		// Similarly, if we're close to the destination, including a possible
		// sharp turn, head there directly and stop
		if (tdist < stepsize && Math.abs(tsDiff) <= maxrot) {
			this.x = x;
			this.y = y;
			this.hspeed = 0;
			this.vspeed = 0;
			return;
		}

		// Turn towards the target, by at most maxrot
		tsDiff = Calc.signedMin(tsDiff, (float) maxrot);

		// Angles here are in radians. dy is negated because directions run counterclockwise while
		// y grows downward.
		double dx = stepsize * Math.cos(sdir + tsDiff);
		double dy = -stepsize * Math.sin(sdir + tsDiff);

		// 2: the next three steps are free, 1: the first step is free,
		// 0: the first step is blocked
		int win = 2;
		for (int j = 1; j <= 3; ++j) {
			if (!this.place_free(this.x + dx * j, this.y + dy * j, predicate)) {
				if (j == 1) {
					win = 0;
					break;
				}
				win = 1;
			}
		}
		if (win > 0) {
			this.hspeed = dx;
			this.vspeed = dy;
			if (win == 2)
				return;
		}

		// we don't have a perfect step yet: look for a better one,
		// alternating sides starting with the side of the target
		// if sdist == 0, any direction may be used
		if (sdist == 0)
			maxrot = Math.PI;
		byte bias = (byte) ((tsDiff < 0) ? -1 : 1);
		for (double rot = rotstep; rot <= maxrot; rot += rotstep) {
			byte bd = bias;
			for (int i = 0; i < 2; ++i, bd = (byte) -bd) {
				dx = stepsize * Math.cos(sdir + bd * rot);
				dy = -stepsize * Math.sin(sdir + bd * rot);

				// Sample this step as a potential choice
				int ok = 2;
				for (int j = 1; j <= 3; ++j) {
					if (!this.place_free(this.x + dx * j, this.y + dy * j,
							predicate)) {
						if (j == 1) {
							ok = 0;
							break;
						}
						ok = 1;
					}
				}
				// A fully free candidate returns at once. A partly free one overwrites the speed,
				// so the last partly free candidate found is kept. If nothing in the search is
				// free, the direction chosen before the search stands.
				if (ok > 0) {
					// A good choice
					this.hspeed = dx;
					this.vspeed = dy;
					if (ok == 2)
						return; // perfect; crash out
					else
						win = 1;
				}
			}
		}
		// no free step was found: stop
		if (win == 0) {
			this.hspeed = 0;
			this.vspeed = 0;
		}
	}

	/**
	 * Makes the instance bounce against solid instances. <br>
	 * Pass <b>true</b> for smooth deflection
	 */
	public void move_bounce_solid(boolean adv) {
		if (adv) {
			if (!this.place_free(this.x + this.hspeed, this.y + this.vspeed)) {
				// probe the eight directions around the blocked position to
				// find the free ones
				double[] ddx = new double[8], ddy = new double[8];
				// Unit vectors for the eight neighbours at 45 degree steps, counterclockwise from
				// east. y grows downward, so index 1 (0.7071, -0.7071) is up-right.
				ddx[0] = 1.0000;
				ddy[0] = 0.0000;
				ddx[1] = 0.7071;
				ddy[1] = -0.7071;
				ddx[2] = 0.0000;
				ddy[2] = -1.0000;
				ddx[3] = -0.7071;
				ddy[3] = -0.7071;
				ddx[4] = -1.0000;
				ddy[4] = 0.0000;
				ddx[5] = -0.7071;
				ddy[5] = 0.7071;
				ddx[6] = 0.0000;
				ddy[6] = 1.0000;
				ddx[7] = 0.7071;
				ddy[7] = 0.7071;

				double dx[] = new double[8], dy[] = new double[8];
				Arrays.fill(dx, this.x + this.hspeed);
				Arrays.fill(dy, this.y + this.vspeed);

				double sp = Calc.dist(this.hspeed, this.vspeed);
				// Probes march outward from the blocked position one pixel per pass in all eight
				// directions, for at most speed + 1 passes. The first pass that finds any free
				// direction decides the bounce. If none is found, the velocity is simply reversed
				// below.
				for (int i = 0; i < sp + 1; ++i) {
					int free = 0;
					for (int j = 0; j < 8; ++j) {
						dx[j] += ddx[j];
						dy[j] += ddy[j];
						if (this.place_free(dx[j], dy[j]))
							free |= 1 << j;
					}
					if (free != 0) {
						// The free direction vectors are summed and normalized into an approximate
						// surface normal, and the velocity is reflected across it as v - 2(v·n)n.
						// For example, with hspeed 4 and vspeed 0 against a wall whose free side
						// points to (-1, 0): speedDotA is -4 and hspeed becomes 4 - 2*(-4)*(-1) =
						// -4. If the free directions cancel out (ax and ay both 0), the velocity
						// is left unchanged but the method still returns.
						double ax = 0, ay = 0;
						int j = 0;
						while (free != 0) {
							if ((free & 1) != 0) {
								ax += ddx[j];
								ay += ddy[j];
							}
							free >>>= 1;
							++j;
						}
						if (ax != 0 || ay != 0) {
							double ad = Calc.dist(ax, ay);
							ax /= ad;
							ay /= ad;
							// (ax,ay) is now a normalized sum of free
							// direction vectors

							// speedDotA is the component of the velocity
							// along (ax,ay)
							double speedDotA = ax * this.hspeed + ay
									* this.vspeed;

							// reflect the velocity along (ax,ay)
							this.hspeed -= 2 * speedDotA * ax;
							this.vspeed -= 2 * speedDotA * ay;
						}
						return;
					}
				}
				this.hspeed = -this.hspeed;
				this.vspeed = -this.vspeed;
			}
		} else {
			if (!this.place_free(this.x + this.hspeed, this.y + this.vspeed)) {
				// step back along each axis until a free position is found,
				// then reverse the speed component(s) that freed it
				byte sx = (byte) Math.signum(this.hspeed);
				byte sy = (byte) Math.signum(this.vspeed);

				// Pass i backs off i pixels along each axis separately. Pass 0 tests the blocked
				// position itself, so it never frees anything. Bit 1 means backing off in x frees
				// the path and bit 0 means backing off in y does; every component whose back-off
				// helped is reversed, possibly both.
				for (int i = 0; i < Math.max(Math.abs(this.hspeed),
						Math.abs(this.vspeed)) + 1; ++i) {
					byte free = 0;
					if (sx != 0
							&& this.place_free(this.x + this.hspeed - i * sx,
									this.y + this.vspeed)) {
						free |= 1 << 1;
					}
					if (sy != 0
							&& this.place_free(this.x + this.hspeed, this.y
									+ this.vspeed - i * sy)) {
						free |= 1;
					}
					if (free != 0) {
						if ((free & (1 << 1)) != 0)
							this.hspeed = -this.hspeed;
						if ((free & 1) != 0)
							this.vspeed = -this.vspeed;
						return;
					}
				}
				this.hspeed = -this.hspeed;
				this.vspeed = -this.vspeed;
			}
		}
	}

	/**
	 * Resets the instance's position to its value in the previous step
	 */
	public void revertPosition() {
		this.x = this.xprevious;
		this.y = this.yprevious;
	}

	/**
	 * @return the direction of motion in degrees counterclockwise from East
	 */
	public double direction() {
		return Calc.toDeg(Calc.dir(0, 0, this.hspeed, this.vspeed));
	}

	/**
	 * @return the scalar speed
	 */
	public double speed() {
		return Calc.dist(this.hspeed, this.vspeed);
	}

	/**
	 * Sets the object's motion to a randomly chosen direction from the given
	 * direction mask.
	 * 
	 * @param dirMask
	 *            a bitfield of mv_* flags
	 * @param speed
	 *            the speed of movement
	 */
	public void move(int dirMask, double speed) {
		assert dirMask < 512 : "dirMask out of range: "
				+ Integer.toBinaryString(dirMask);

		final double invsq2 = 1 / Math.sqrt(2);
		// SW S SE W C E NW N NE
		double dx[] = { -invsq2, 0, invsq2, -invsq2, 0, invsq2, -invsq2, 0,
				invsq2 };
		double dy[] = { invsq2, invsq2, invsq2, 0, 0, 0, -invsq2, -invsq2,
				-invsq2 };

		// Picks one set bit uniformly at random. Bit j (mv_ne is bit 0, mv_sw is bit 8) maps to
		// array index 8 - j, because the arrays run SW..NE. For example, mv_n | mv_e = 10 chooses
		// index 7 or 5 with equal odds. With mv_c the speed becomes 0, and with a mask of 0 the
		// speed is left unchanged.
		int bits = Integer.bitCount(dirMask);
		int n = (int) Math.floor(Math.random() * bits);
		int i = 0;
		for (int j = 0; dirMask != 0; j++, dirMask >>>= 1) {
			if ((dirMask & 1) != 0) {
				if (i == n) {
					this.hspeed = speed * dx[8 - j];
					this.vspeed = speed * dy[8 - j];
				}
				i++;
			}
		}
	}

	/**
	 * Sets the object's motion.
	 * 
	 * @param dir
	 *            the direction of motion
	 * @param sp
	 *            the speed of motion
	 */
	public void motion_set(double dir, double sp) {
		this.hspeed = Monster.lengthdir_x(sp, dir);
		this.vspeed = Monster.lengthdir_y(sp, dir);
	}

	/**
	 * Alters the object's motion.
	 * 
	 * @param dir
	 *            the direction of motion
	 * @param sp
	 *            the speed of motion
	 */
	public void motion_add(double dir, double sp) {
		this.hspeed += Monster.lengthdir_x(sp, dir);
		this.vspeed += Monster.lengthdir_y(sp, dir);
	}

	/**
	 * Sets the motion values based on a new direction as opposed to
	 * hspeed/vspeed components.
	 * 
	 * @param newDirection
	 *            the new motion direction
	 */
	public void setDirection(double newDirection) {
		// Keeps the current magnitude, so a resting instance stays at rest.
		double sp = this.speed();
		this.hspeed = Monster.lengthdir_x(sp, newDirection);
		this.vspeed = Monster.lengthdir_y(sp, newDirection);
	}

	/**
	 * Sets the motion values based on a new speed as opposed to hspeed/vspeed
	 * components. If the instance is not moving, the new motion is to the
	 * right.
	 * 
	 * @param newSpeed
	 *            the new motion speed
	 */
	public void setSpeed(double newSpeed) {
		double speed = this.speed();
		// At rest the new motion is along +x only. Otherwise both components scale, so speed 5 (3,
		// 4) set to 10 becomes (6, 8), and a negative value reverses the direction.
		if (speed == 0)
			this.hspeed = newSpeed;
		else {
			this.hspeed *= newSpeed / speed;
			this.vspeed *= newSpeed / speed;
		}
	}

	/**
	 * Toggles the object's visibility in the game and on the Draw event.
	 */
	public void toggleVisible() {
		this.setVisible(!this.isVisible());
	}

	/**
	 * Caches the object's current placement. Should be called if outside code
	 * alters position/scale/angle.
	 */
	public void transformUpdate() {
		// This returns without allocating when nothing changed. A destroyed instance is never
		// re-added to the quadtree.
		if (this.cachedTransform.matches(this))
			return;
		if (this.isDestroyed())
			return;
		ObjectTransform newTransform = new ObjectTransform(this);
		boolean ch = newTransform.x0 != cachedTransform.x0
				|| newTransform.x1 != cachedTransform.x1
				|| newTransform.y0 != cachedTransform.y0
				|| newTransform.y1 != cachedTransform.y1;
		// qtRemove runs while the old box is still cached and qtAdd after the new one is stored.
		// The quadtree is only touched when the box edges actually moved.
		if (ch)
			Game.game.roomManager.getRoom().qtRemove(this);
		this.cachedTransform = newTransform;
		// if the bbox changed, the instance must be relocated in the Quadtree
		if (ch)
			Game.game.roomManager.getRoom().qtAdd(this);
	}

	/**
	 * Translates the two entities in to a common frame of reference and
	 * performs an intersection of their axis-aligned bounding boxes.
	 * 
	 * @param xoff
	 *            the x offset applied to this instance's bounding box
	 * @param yoff
	 *            the y offset applied to this instance's bounding box
	 * @return null if this, at the frame of reference of the offset collision
	 *         entity, can't intersect with other. And otherwise, the
	 *         intersection of those two collision entities' bounding boxes.
	 */
	public com.jogamp.nativewindow.util.Rectangle intersection(double xoff,
			double yoff, Entity other) {
		double x0 = Math.max(xoff + this.bbox_left(), other.bbox_left()), x1 = Math
				.min(xoff + this.bbox_right(), other.bbox_right());
		if (x1 < x0)
			return null;
		double y0 = Math.max(yoff + this.bbox_top(), other.bbox_top()), y1 = Math
				.min(yoff + this.bbox_bottom(), other.bbox_bottom());
		if (y1 < y0)
			return null;
		// Origin is floored and extent ceiled. For example, x0 2.5 and x1 5.2 give x 2 and width
		// 3. Boxes that only touch (x1 == x0) still yield a zero-width rectangle rather than null.
		return new com.jogamp.nativewindow.util.Rectangle((int) Math.floor(x0),
				(int) Math.floor(y0), (int) Math.ceil(x1 - x0), (int) Math
						.ceil(y1 - y0));
	}

	/**
	 * @return the left edge of the bounding box
	 */
	public double bbox_left() {
		this.transformUpdate();
		return this.cachedTransform.x0;
	}

	/**
	 * Unlike bbox_left(), this reads the cache without refreshing, so it can lag behind
	 * x/y/scale/angle changes made since the last transformUpdate().
	 */
	@Override
	@Deprecated
	public double getMinX() {
		return this.cachedTransform.x0;
	}

	/**
	 * @return the top edge of the bounding box
	 */
	public double bbox_top() {
		this.transformUpdate();
		return this.cachedTransform.y0;
	}

	@Override
	@Deprecated
	public double getMinY() {
		return this.cachedTransform.y0;
	}

	/**
	 * @return the right edge of the bounding box
	 */
	public double bbox_right() {
		this.transformUpdate();
		return this.cachedTransform.x1;
	}

	@Override
	@Deprecated
	public double getMaxX() {
		return this.cachedTransform.x1;
	}

	/**
	 * @return the bottom edge of the bounding box
	 */
	public double bbox_bottom() {
		this.transformUpdate();
		return this.cachedTransform.y1;
	}

	@Override
	@Deprecated
	public double getMaxY() {
		return this.cachedTransform.y1;
	}

}
