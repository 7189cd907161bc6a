package owg.lgm.core.room;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import owg.lgm.core.Entity;
import owg.lgm.core.quadtree.Quadtree;
import owg.lgm.res.LGMRoom;
import owg.util.Calc;
import owg.util.data.KryoInstance;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.TreeInstanceList;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;

/**
 * Loads one room from its metadata and data files, keeps the values read from them in prototype,
 * and builds or restores the room's entities when it is entered or left.
 */
public class Room {
	public static enum Activity {
		/**
		 * This scope is entered when we are creating a new instance of a persistent room, or when we are creating a
		 * new non-persistent room.
		 */
		CREATING_INSTANCES,
		/**
		 * This scope is entered when we are destroying the current instances of a non-persistent room while
		 * leaving it.
		 */
		DESTROYING_INSTANCES,
		/**
		 * This scope is entered when we are returning the room to its original state.
		 */
		UNPERSISTING_ROOM;
	}
	/**
	 * The quadtree's depth is chosen so its smallest cells are about this many pixels wide. For a
	 * 640x480 room: ceil(log2(640 / 16)) = ceil(5.32) = 6 levels.
	 */
	private static final int QT_CELL_SIZE = 16;
	/**
	 * Room name.
	 */
	public final String name;
	/**
	 * Room manager reference.
	 */
	public final RoomManager man;
	/**
	 * Entity list.
	 */
	public final InstanceList list;
	/**
	 * Quadtree.
	 */
	public Quadtree<Entity> quadtree;
	/**
	 * Room eg metadata.
	 */
	public LGMRoom metadata;
	
	// RUNTIME DATA (should be kept clean)
	/**
	 * Current room's info.
	 */
	public RoomInfo instance;
	
	// STATIC DATA
	/**
	 * Room's initial info.
	 */
	protected RoomInfo prototype;
	/**
	 * Current room activity.
	 */
	protected Activity currentActivity = null;
	/**
	 * Constructs the room.
	 * @param man the room manager
	 * @param name room name
	 */
	public Room(RoomManager man, final String name) {
		super();
		this.man = man;
		this.name = name;
		this.list = new TreeInstanceList();
		this.prototype = new RoomInfo(name);
	}
	/**
	 * Enters the room.
	 * @param gameStart is the game just started too?
	 */
	public void enter(boolean gameStart) {
		boolean runCreationCode = false;
		// Set up entities.
		if (instance == null) {
			// First time, prepare kryo serializer
			instance = KryoInstance.kryo(KryoInstance.Version.VERSION_000).copy(prototype);// Copy static room def to instance.
			// Entities created below can check getCurrentActivity to tell that they are being
			// created during room setup.
			currentActivity = Activity.CREATING_INSTANCES;
			// Create tile layers, grouping tiles by depth.
			LinkedHashMap<Integer, ArrayList<TileInfo>> tilesByLayer = new LinkedHashMap<>();
			for (TileInfo tile : instance.tiles) {
				ArrayList<TileInfo> layerTiles = tilesByLayer.get(tile.depth);
				if (layerTiles == null) {
					tilesByLayer.put(tile.depth, layerTiles = new ArrayList<>());
				}
				layerTiles.add(tile);
			}
			for (Map.Entry<Integer, ArrayList<TileInfo>> e : tilesByLayer.entrySet()) {
				new TileLayer(e.getKey(), e.getValue());
			}
			// Create objects.
			for (InstanceInfo inst : instance.instances) {
				inst.invoke(man.game);
			}
			// createImpl runs only after every instance exists, so each one can see the others. It
			// iterates over a snapshot, so entities added or removed inside createImpl do not
			// disturb the loop.
			currentActivity = null;
			runCreationCode = true;
			// call createImpl()
			for (EntityBase e : list.toArray()) {
				if (e instanceof Entity) {
					Entity o = (Entity) e;
					o.createImpl();
				}
			}
		} else {
			// Installs existing entities.
			for (EntityBase e : list) {
				if (e instanceof Entity) {
					Entity o = (Entity) e;
					o.install();
				}
			}
		}
		// Call gameStart() method if necessary.
		if (gameStart) {
			for (EntityBase e : list) {
				if (e instanceof Entity) {
					Entity o = (Entity) e;
					o.gameStart();
				}
			}
		}
		// Call room creation code.
		if (runCreationCode) {
			Runnable code = man.creationCodes.getCreationCode(name);
			if (code != null) {
				code.run();
			}
		}
		// Call roomStart() method.
		for (EntityBase e : list) {
			if (e instanceof Entity) {
				Entity o = (Entity) e;
				o.roomStart();
			}
		}
	}
	/**
	 * Calls roomEnd, then gameEnd, then either uninstalls the entities (persistent room) or
	 * destroys them. readEY must have run first, because metadata is read here.
	 */
	public void leave(boolean gameEnd) {
		// Call roomEnd().
		for (EntityBase e : list) {
			if (e instanceof Entity) {
				Entity o = (Entity) e;
				o.roomEnd();
			}
		}
		// Call gameEnd().
		if (gameEnd) {
			for (EntityBase e : list) {
				if (e instanceof Entity) {
					Entity o = (Entity) e;
					o.gameEnd();
				}
			}
		}
		// Destroy entities.
		if (metadata.PERSISTENT) {
			// Entities are kept.
			for (EntityBase e : list) {
				if (e instanceof Entity) {
					Entity o = (Entity) e;
					o.uninstall();
				}
			}
		} else {
			// Entites are removed.
			reset(true);
		}
	}
	/**
	 * This is null except while reset or the first entry is creating or destroying instances.
	 */
	public Activity getCurrentActivity() {
		return currentActivity;
	}
	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "(" + name + ")";
	}
	// METADATA READING AND DRAWING METHODS
	/**
	 * Read room metadata, i.e. sizes, preferences, etc.
	 * @param ey
	 */
	public void readEY(File ey) {
		// This must run before leave or any quadtree call, since those use metadata and quadtree.
		metadata = LGMRoom.serializer.read(ey);
		prototype.enableViews = metadata.VIEWS_ENABLED;
		prototype.caption = metadata.CAPTION;
		prototype.persistent = metadata.PERSISTENT;
		prototype.roomSpeed = metadata.SPEED;
		prototype.drawBackgroundColor = metadata.DRAW_BACKGROUND_COLOR;
		prototype.backgroundColor = metadata.BACKGROUND_COLOR;
		// Quadtree creation.
		final double size = Math.max(metadata.WIDTH, metadata.HEIGHT);
		// The tree is a square centred on the room, with half-extent size/2, so it covers the
		// longer side.
		this.quadtree = new Quadtree<Entity>(metadata.WIDTH / 2.0, metadata.HEIGHT / 2.0, size / 2, size / 2, (int) Math.ceil(Math.log(size / QT_CELL_SIZE) / Math.log(2)));
	}
	/**
	 * Loads the room data from an RMG file. Tile layers are created later so we need to keep
	 * all these data.
	 * @param rmg
	 */
	public void readRMG(File rmg) {
		// The file holds a series of sections, each a little-endian count followed by that many
		// records. A read failure is printed, not thrown, and the arrays already filled stay on
		// prototype.
		try (FileInputStream fis = new FileInputStream(rmg);) {
			Charset iso = Charset.forName("ISO-8859-1");
			Charset utf = Charset.forName("UTF-8");
			// Eight bytes holds the largest field, which is a double.
			ByteBuffer readBuf = ByteBuffer.allocate(8);
			readBuf.order(ByteOrder.LITTLE_ENDIAN);
			// SETTINGS SECTION
			final int creationCodeSize = readInt4(fis, readBuf);
			// The room's creation code is skipped. At entry it comes from man.creationCodes
			// instead.
			Calc.skipFully(fis, creationCodeSize); // Skip the room creation code.
			// BACKGROUNDS
			final int backgroundDefsSize = readInt4(fis, readBuf);
			prototype.backgrounds = new BackgroundInfo[backgroundDefsSize];
			for (int i = 0; i < prototype.backgrounds.length; ++i) {
				BackgroundInfo background = new BackgroundInfo();
				background.visible = readBoolean4(fis, readBuf);
				background.foreground = readBoolean4(fis, readBuf);
				background.background = readString(fis, readBuf, iso);
				background.x = readInt4(fis, readBuf);
				background.y = readInt4(fis, readBuf);
				background.tileX = readBoolean4(fis, readBuf);
				background.tileY = readBoolean4(fis, readBuf);
				background.hspeed = readInt4(fis, readBuf);
				background.vspeed = readInt4(fis, readBuf);
				background.stretch = readBoolean4(fis, readBuf);
				prototype.backgrounds[i] = background;
			}
			// VIEWS
			final int viewsSize = readInt4(fis, readBuf);
			prototype.views = new ViewInfo[viewsSize];
			for (int i = 0; i < prototype.views.length; ++i) {
				ViewInfo view = new ViewInfo();
				view.visible = readBoolean4(fis, readBuf);
				view.xview = readInt4(fis, readBuf);
				view.yview = readInt4(fis, readBuf);
				view.wview = readInt4(fis, readBuf);
				view.hview = readInt4(fis, readBuf);
				view.xport = readInt4(fis, readBuf);
				view.yport = readInt4(fis, readBuf);
				view.wport = readInt4(fis, readBuf);
				view.hport = readInt4(fis, readBuf);
				view.hborder = readInt4(fis, readBuf);
				view.vborder = readInt4(fis, readBuf);
				view.hspeed = readInt4(fis, readBuf);
				view.vspeed = readInt4(fis, readBuf);
				view.object = readString(fis, readBuf, iso);
				// An empty name means the view follows no object. stepRoom checks for this null.
				if (view.object.isEmpty()) {
					view.object = null;
				}
				prototype.views[i] = view;
			}
			// INSTANCES
			final int instancesSize = readInt4(fis, readBuf);
			prototype.instances = new InstanceInfo[instancesSize];
			for (int i = 0; i < prototype.instances.length; ++i) {
				InstanceInfo instance = new InstanceInfo();
				instance.x = readInt4(fis, readBuf);
				instance.y = readInt4(fis, readBuf);
				instance.xscale = readDouble8(fis, readBuf);
				instance.yscale = readDouble8(fis, readBuf);
				instance.color = readInt4(fis, readBuf);
				instance.angle = readDouble8(fis, readBuf);
				instance.object = readString(fis, readBuf, iso);
				instance.id = readInt4(fis, readBuf);
				String creationCode = readString(fis, readBuf, utf);
				// Instance creation code is never run. It only triggers a warning when the
				// object's class lacks InstanceCreationCodeHandled.
				if (!creationCode.isEmpty()) {
					// Check if creation code handled or not.
					Class<?> instanceClass = instance.getInstanceClass(this.man.game);
					if (instanceClass.getAnnotation(InstanceCreationCodeHandled.class) == null) {
						System.err.println("Warning: Unhandled creation code for " + instance.object + " at " + instance.x + ", " + instance.y + " in room " + name);
						System.err.println(creationCode);
					}
				}
				instance.locked = readBoolean4(fis, readBuf);
				prototype.instances[i] = instance;
			}
			// TILES
			final int tilesSize = readInt4(fis, readBuf);
			prototype.tiles = new TileInfo[tilesSize];
			for (int i = 0; i < prototype.tiles.length; ++i) {
				TileInfo tile = new TileInfo();
				tile.x = readInt4(fis, readBuf);
				tile.y = readInt4(fis, readBuf);
				tile.background = readString(fis, readBuf, iso);
				tile.backgroundX = readInt4(fis, readBuf);
				tile.backgroundY = readInt4(fis, readBuf);
				tile.backgroundW = readInt4(fis, readBuf);
				tile.backgroundH = readInt4(fis, readBuf);
				tile.depth = readInt4(fis, readBuf);
				tile.id = readInt4(fis, readBuf);
				tile.locked = readBoolean4(fis, readBuf);
				prototype.tiles[i] = tile;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads a 4-byte length and then that many bytes. A length of 0 gives an empty string, and a
	 * negative length throws.
	 */
	private String readString(FileInputStream fis, ByteBuffer readBuf, Charset charSet) throws IOException {
		final int strLen = readInt4(fis, readBuf);
		byte[] data = new byte[strLen];
		Calc.readFully(fis, data, 0, strLen);
		return new String(data, charSet);
	}
	private int readInt4(FileInputStream fis, ByteBuffer readBuf) throws IOException {
		// The bytes are written straight into the backing array. rewind puts the position back to
		// 0 so the next read decodes from the start again.
		Calc.readFully(fis, readBuf.array(), 0, 4);
		final int result = readBuf.getInt();
		readBuf.rewind();
		return result;
	}
	private double readDouble8(FileInputStream fis, ByteBuffer readBuf) throws IOException {
		Calc.readFully(fis, readBuf.array(), 0, 8);
		final double result = readBuf.getDouble();
		readBuf.rewind();
		return result;
	}
	private boolean readBoolean4(FileInputStream fis, ByteBuffer readBuf) throws IOException {
		Calc.readFully(fis, readBuf.array(), 0, 4);
		final int result = readBuf.getInt();
		readBuf.rewind();
		// Any non-zero value counts as true.
		return result != 0;
	}
	/**
	 * Clears to the background colour first, then draws the non-foreground backgrounds in array
	 * order. The room must have been entered, so that instance is set.
	 */
	public void drawBackgrounds(EGL<?> egl) {
		if (instance.drawBackgroundColor) {
			egl.clearColor(new ColorF(instance.backgroundColor, false));
		}
		for (int i = 0; i < instance.backgrounds.length; ++i) {
			BackgroundInfo background = instance.backgrounds[i];
			if (background.visible && !background.foreground) {
				background.render(this, egl);
			}
		}
	}
	public void drawForegrounds(EGL<?> egl) {
		for (int i = 0; i < instance.backgrounds.length; ++i) {
			BackgroundInfo background = instance.backgrounds[i];
			if (background.visible && background.foreground) {
				background.render(this, egl);
			}
		}
	}
	public void stepRoom() {
		// BACKGROUNDS
		for (int i = 0; i < instance.backgrounds.length; ++i) {
			instance.backgrounds[i].x += instance.backgrounds[i].hspeed;
			instance.backgrounds[i].y += instance.backgrounds[i].vspeed;
		}
		// VIEWING
		if (instance.enableViews) {
			for (int i = 0; i < instance.views.length; ++i) {
				ViewInfo view = instance.views[i];
				if (view.visible && view.object != null) {
					Class<? extends Entity> objectClass = view.getObjectClass(man.game);
					Entity entity = Entity.instance(objectClass);
					// Scroll the view to keep the followed object within its borders.
					double xshift;
					if ((xshift = entity.bbox_right() - (view.xview + view.wview - view.hborder)) > 0) {
						if (view.hspeed >= 0) {
							xshift = Math.min(xshift, view.hspeed);
						}
						view.xview += xshift;
					} else if ((xshift = entity.bbox_left() - (view.xview + view.hborder)) < 0) {
						if (view.hspeed >= 0) {
							xshift = Math.max(xshift, -view.hspeed);
						}
						view.xview += xshift;
					}
					double yshift;
					if ((yshift = entity.bbox_bottom() - (view.yview + view.hview - view.vborder)) > 0) {
						if (view.vspeed >= 0) {
							yshift = Math.min(yshift, view.vspeed);
						}
						view.yview += yshift;
					} else if ((yshift = entity.bbox_top() - (view.yview + view.vborder)) < 0) {
						if (view.vspeed >= 0) {
							yshift = Math.max(yshift, -view.vspeed);
						}
						view.yview += yshift;
					}
				}
			}
		}
	}
	/**
	 * Removes an instance from the quadtree.
	 * @param entity the instance to unregister
	 */
	public void qtRemove(Entity entity) {
		quadtree.remove(entity);
	}
	/**
	 * Adds an instance to the quadtree.
	 * 
	 * @param entity the instance to register
	 */
	public void qtAdd(Entity entity) {
		quadtree.add(entity);
	}
	/**
	 * Updates the transforms of matching instances, then returns the stored instances within the given bbox.
	 *
	 * @return the instances found.
	 */
	public LinkedList<Entity> qtGet(double x0, double y0, double x1, double y1, Quadtree.QTPredicate<Entity> predicate) {
		// The transforms of matching entities are refreshed first, so the quadtree query sees
		// their current positions. A null predicate matches every entity.
		for (EntityBase e : list) {
			if (e instanceof Entity) {
				Entity o = (Entity) e;
				if (predicate == null || predicate.test(o)) {
					o.transformUpdate();
				}
			}
		}
		// The corners are converted to width and height, so x0 10 and x1 50 give a width of 40.
		return quadtree.getInstancesInRectangle(x0, y0, x1 - x0, y1 - y0, predicate);
	}
	public void reset(boolean roomIsCurrent) {
		if (instance != null) {
			// instance is cleared first so that the next enter rebuilds the room from prototype.
			// When instance is already null, nothing happens.
			instance = null;
			currentActivity = roomIsCurrent ? Activity.DESTROYING_INSTANCES : Activity.UNPERSISTING_ROOM;
			list.destroyAll();
			currentActivity = null;
		}
	}
}
