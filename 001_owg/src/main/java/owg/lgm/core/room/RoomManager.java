/*
 * Loads every room named in the rooms directory's toc.txt files into an ordered map, then drives
 * the game as the GL event listener. init creates the EGL3 wrapper, preloads textures and enters
 * the first room. Each display call runs one game step: input, hotkeys, pairwise collision
 * dispatch, the room step and audio, then drawing the room into an offscreen framebuffer and
 * copying it, scaled, to the window. setRoom swaps rooms, can play a blocking transition from a
 * captured old frame to the new room, resizes the framebuffer and restarts the animator. When a
 * room was set, setRoom ends by throwing RoomChangeException, which unwinds the caller's step.
 */
package owg.lgm.core.room;

import audio.Audio;

import com.jogamp.nativewindow.util.Dimension;
import com.jogamp.newt.event.KeyEvent;
import com.jogamp.opengl.DebugGL3;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.util.GLBuffers;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import owg.lgm.common.LGMUtil;
import owg.lgm.core.Entity;
import owg.lgm.core.Game;
import owg.lgm.core.SimpleTexture;
import owg.lgm.core.Texture;
import owg.lgm.core.quadtree.Quadtree;
import owg.util.Calc;
import owg.util.data.IImage;
import owg.util.data.UnorderedPair;
import owg.util.euclidian.V3D;
import owg.util.opengl.AwesomeAnimator;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.util.opengl.EGL3;
import owg.util.opengl.FramebufferObject;

/**
 * The global class which describes the current room and provides the necessary
 * game runtime environment for that room.
 */
public class RoomManager implements GLEventListener {
	/**
	 * Steps a transition lasts by default; at a room speed of 40 the transition loop in setRoom
	 * paces 80 frames over about two seconds.
	 */
	public static final int DEFAULT_TRANSITION_LENGTH = 80;
	public static long profiler = 0;

	/**
	 * Values for initd. INIT_NOT lasts until the first display call starts the animator. Any other
	 * value lets setRoom start the animator itself.
	 */
	private static final byte INIT_NOT = 0, INIT_NORMAL = 1, INIT_RESTART = 2;

	/**
	 * Unchecked exception thrown by setRoom after a non-null room is entered, so the code that
	 * asked for the change does not keep running. init and display catch it.
	 */
	public static class RoomChangeException extends RuntimeException {
		private static final long serialVersionUID = -4648756539879734248L;
		private final Room room;

		public RoomChangeException(final Room room) {
			super("Room changed to " + room);
			this.room = room;
		}

		public Room getRoom() {
			return room;
		}
	}

	private EGL3 egl;

	/**
	 * Room names in the order readDir registered them, which fixes first, next and previous. A
	 * name seen again replaces the room but keeps its first position.
	 */
	private LinkedHashMap<String, Room> rooms;
	private Room room;
	public final File roomsDir;
	public final CreationCodeFactory creationCodes;

	public final Game game;

	/**
	 * The scale maps the unit square onto only the used part of the power-of-two texture. For
	 * example, a 640x480 frame in a 1024x512 texture scales by 0.625 and 0.9375. renderToScreen
	 * pushes and pops the texture matrix around this, so the scale does not accumulate.
	 */
	public final Runnable renderFBOTask = new Runnable() {
		@Override
		public void run() {
			// Easy quad rendering
			egl.textureMatrix().scalef(
					(float) currentFBOSize.getWidth() / fbo.getTextureWidth(),
					(float) currentFBOSize.getHeight() / fbo.getTextureHeight(),
					1);
			egl.enableTexture2D(0, fbo.getRenderTexture(),
					fbo.getTextureWidth(), fbo.getTextureHeight());
			egl.unitSquare.render();
		}
	};

	/**
	 * Pixel size of the room's rendered frame. fbo may be larger, because it is only reallocated
	 * when it must grow.
	 */
	private Dimension currentFBOSize;
	private FramebufferObject fbo;
	private byte initd = INIT_NOT;
	/**
	 * Counts display steps that ran to the end; a step cut short by a room change is not counted.
	 */
	private long currentStep;

	private Dimension currentCanvasSize;
	/**
	 * View being drawn, or -1 when the room has views disabled.
	 */
	private int viewIndex;

	private boolean perspectiveMode;

	private AwesomeAnimator animator;

	private Transition transition;
	private int transitionLength;

	private LinkedHashSet<ResizeListener> resizeListeners;

	/**
	 * Loads the creation-code factory by a class name built from the game name, failing hard if it
	 * is absent, and then reads the whole rooms tree.
	 */
	public RoomManager(final Game game) {
		this.game = game;
		transitionLength = DEFAULT_TRANSITION_LENGTH;
		perspectiveMode = false;
		resizeListeners = new LinkedHashSet<>();

		rooms = new LinkedHashMap<>();
		roomsDir = new File(game.resDir, "Rooms");
		final String creationCodesPackage = "owg.lgm." + LGMUtil.convertToPackageName(game.gameName) + "."
				+ "accessories";
		final String creationCodesClassName = LGMUtil.convertToClassName(null, game.gameName)
				+ "CreationCodes";
		try {
			creationCodes = (CreationCodeFactory) Class.forName(
					creationCodesPackage + "." + creationCodesClassName).newInstance();
		} catch (final Exception e) {
			throw new RuntimeException("The game cannot be started without a creation code factory!",
					e);
		}
		readDir(roomsDir);
	}

	/**
	 * Each toc.txt entry names either a subdirectory, read recursively, or a room. Rooms are
	 * registered depth-first in toc order.
	 */
	private void readDir(final File dir) {
		final String[] toc = Calc.lineByLine(new File(dir, "toc.txt"));
		for (final String f : toc) {
			final File df = new File(dir, f);
			if (df.isDirectory()) {
				readDir(df);
			} else {
				readRoom(dir, f);
			}
		}
	}

	/**
	 * A room named f is built from f.ey and f.rmg in the same directory; all subdirectories share
	 * one name space.
	 */
	private void readRoom(final File dir, final String f) {
		final File rmg = new File(dir, f + ".rmg");
		final File ey = new File(dir, f + ".ey");
		final Room room = new Room(this, f);
		room.readEY(ey);
		room.readRMG(rmg);

		rooms.put(f, room);
	}

	/**
	 * Causes a RoomChangeException - be careful when calling!
	 */
	public void setRoom(final Room r) {
		// Stops the animator first, so no display step runs while the rooms are swapped.
		if (animator != null) {
			animator.stop();
			animator.remove(game.frame);
			animator = null;
		}

		final Room oldRoom = room;
		if (oldRoom != null) {
			// leave is told whether the game is switching to no room at all, as reset does.
			oldRoom.leave(r == null);
		}
		room = r;

		if (room != null) {
			final boolean renderTransition;
			// enter receives true only when no room was active before, that is, at start or after
			// reset.
			room.enter(oldRoom == null);
			// Save the old room, if we might need it
			renderTransition = oldRoom != null && transition != null && transitionLength > 1;
			final Texture oldTex;
			if (renderTransition) {
				// Reads the old frame at the old framebuffer size, before it may be resized below.
				// Pack alignment 1 keeps rows tight, so w*h*4 bytes are enough; 640x480 needs
				// 1,228,800.
				final int w = currentFBOSize.getWidth(), h = currentFBOSize.getHeight();
				final byte[] data = new byte[w * h * 4];
				final GL gl = Game.game.roomManager.getEGL().getGL();
				gl.glPixelStorei(GL.GL_PACK_ALIGNMENT, 1);
				gl.glReadPixels(0, 0, w, h, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE,
						ByteBuffer.wrap(data));
				final IImage im = new IImage(IImage.Type.RGBA, data, w, h, "Old room image");
				oldTex = new SimpleTexture(im.createTexture(gl, true, false, false, false, false),
						GLBuffers.getNextPowerOf2(w), GLBuffers.getNextPowerOf2(h), w, h);
			} else {
				oldTex = null;
			}

			// Audio timing follows the new room's speed.
			Audio.setConstants(room.instance.roomSpeed, 1f, game.musicDir);

			// Textures are rounded up to powers of two; 800x600 becomes 1024x1024. A 5000-pixel
			// width rounds to 8192 and is rejected. The existing framebuffer is reused whenever it
			// is already big enough.
			final Dimension prefSize = computeFBOSize();
			if (!prefSize.equals(currentFBOSize)) {
				currentFBOSize = prefSize;
				final int texW = GLBuffers.getNextPowerOf2(prefSize.getWidth()), texH = GLBuffers.getNextPowerOf2(prefSize
						.getHeight());
				if (texW > 4096 || texH > 4096) {
					throw new RuntimeException("Viewport is too large! " + prefSize);
				}

				if (fbo == null || fbo.getTextureWidth() < texW || fbo.getTextureHeight() < texH) {
					if (fbo != null) {
						fbo.dispose(egl);
					}
					fbo = new FramebufferObject(egl, texW, texH, false, true);
					egl.enableFramebuffer(fbo);
				}
			}

			// Blocking loop that draws straight to the screen with interp 0, 1/L, 2/L and so on.
			// Float rounding can add one extra frame. Frame n is due at n*1000/roomSpeed ms; at
			// speed 30, frame 3 is due at 100 ms. The loop only sleeps when ahead and never skips
			// frames.
			if (renderTransition) {
				// pre-render the framebuffer
				renderToFBO();
				// render the transition
				final Texture newTex = new SimpleTexture(fbo.getRenderTexture(),
						fbo.getTextureWidth(), fbo.getTextureHeight(), prefSize.getWidth(),
						prefSize.getHeight());
				float interp = 0;
				int stepNo = 0;
				final long startTime = System.currentTimeMillis();
				while (interp < 1) {
					final float currentInterp = interp;
					renderToScreen(new Runnable() {
						@Override
						public void run() {
							transition.render(egl, currentInterp, oldTex, newTex);
						}
					}, true);
					interp += 1f / transitionLength;
					stepNo += 1;
					final long targetTime = startTime + stepNo * 1000 / room.instance.roomSpeed;
					final long currentTime = System.currentTimeMillis();
					if (currentTime < targetTime) {
						Calc.forceSleep(targetTime - currentTime);
					}
				}
				System.out.println("TRANS " + (System.currentTimeMillis() - startTime) + " / "
						+ ((float) transitionLength) / room.instance.roomSpeed);
				// Only the captured old frame is deleted. newTex wraps the framebuffer's own
				// texture, which the framebuffer keeps.
				egl.deleteTextures(1, new int[] { oldTex.getTexture(0) }, 0);
			}

			// For the first room, entered from init, initd is still INIT_NOT, so the first display
			// call starts the animator instead.
			if (initd != INIT_NOT) {
				initAnimator();
			}
			viewIndex = room.instance.enableViews ? 0 : -1;

			// Reached every time a non-null room is set, after any transition has finished.
			throw new RoomChangeException(room);
		}
	}

	private void initAnimator() {
		// start the animator
		animator = new AwesomeAnimator(game.frame, false, room.instance.roomSpeed);
		animator.setUncaughtExceptionHandler(game.errorManager);
		animator.start();
	}

	@Override
	public void init(final GLAutoDrawable drawable) {
		GL3 gl3 = drawable.getGL().getGL3();
		// Wraps GL in DebugGL3 only when assertions are enabled for this class.
		if (this.getClass().desiredAssertionStatus()) {
			gl3 = new DebugGL3(gl3);
		}

		StringBuilder sinfo = new StringBuilder();
		final int[] iinfo = new int[2];
		gl3.glGetIntegerv(GL3.GL_MAJOR_VERSION, iinfo, 0);
		gl3.glGetIntegerv(GL3.GL_MINOR_VERSION, iinfo, 1);
		sinfo.append("GL Version " + iinfo[0] + "." + iinfo[1]);
		sinfo.append('\n');
		sinfo.append("GPU Vendor: " + gl3.glGetString(GL3.GL_VENDOR));
		sinfo.append('\n');
		sinfo.append("GPU Name: " + gl3.glGetString(GL3.GL_RENDERER));
		sinfo.append('\n');
		sinfo.append("GLSL version: " + gl3.glGetString(GL3.GL_SHADING_LANGUAGE_VERSION));

		Game.gpuInfo = sinfo.toString();
		sinfo = null;

		// All GL-dependent setup below needs egl, so it must be created first.
		egl = new EGL3(gl3, true, game.gameSettings.USE_SYNCHRONIZATION);

		egl.setBlendMode(BlendMode.NORMAL_PRE);

		game.sprites.preloadTextures(egl);
		game.backgrounds.preloadTextures(egl);
		System.gc();
		// setRoom always throws here, since getFirstRoom never returns null. No transition plays,
		// because there is no old room.
		try {
			setRoom(getFirstRoom());
		} catch (final RoomChangeException e) {
			System.out.println("Initial room set: " + e.getRoom());
		}
	}

	@Override
	public void dispose(final GLAutoDrawable drawable) {
		if (fbo != null) {
			fbo.dispose(egl);
		}
		egl.dispose();
	}

	@Override
	public void display(final GLAutoDrawable drawable) {
		// The first call only starts the animator. Later calls each run one full step.
		if (initd != INIT_NOT) {
			try {
				room.list.beginStep();

				game.in.processEvents();

				if (game.gameSettings.LET_ESC_END_GAME && game.in.checkKeyPressed(KeyEvent.VK_ESCAPE)) {
					game.exit();
				}
				if (game.gameSettings.LET_F4_SWITCH_FULLSCREEN
						&& game.in.checkKeyPressed(KeyEvent.VK_F4)) {
					game.frame.setFullscreen(!Game.game.frame.isFullscreen());
				}
				if (game.gameSettings.LET_F9_SCREENSHOT && game.in.checkKeyPressed(KeyEvent.VK_F9)) {
					saveScreenshot(new File(game.rootDir, "screenshot.png"));
				}

				// Holds every entity pair tested this step across all class pairs. A pair listed
				// under two class pairs, or in both orders, is tested once.
				final Set<UnorderedPair<Entity>> coverage = new HashSet<>();

				room.list.middleStep();

				for (final UnorderedPair<Class<? extends Entity>> p : game.collisions) {
					final Class<? extends Entity> c1, c2;
					final int na = Entity.instance_number(p.a);
					final int nb = Entity.instance_number(p.b);
					// When both classes have at most 16 instances, nested loops do at most 256
					// tests. For a class paired with itself, j starts at i+1 to skip self-pairs
					// and mirrored pairs.
					if (na <= 16 && nb <= 16) {
						// do it naive-like ;D
						final Entity[] listA = Entity.instances(p.a);
						final boolean skipI = p.b == p.a;
						final Entity[] listB = skipI ? listA : Entity.instances(p.b);
						for (int i = 0; i < listA.length; i++) {
							final Entity a = listA[i];
							for (int j = (skipI ? (i + 1) : 0); j < listB.length; j++) {
								final Entity b = listB[j];
								final UnorderedPair<Entity> cover = new UnorderedPair<>(a, b);
								if (coverage.add(cover)) {
									if (a.place_meeting(a.x, a.y, b)) {
										a.collide(b);
										b.collide(a);
									}
								} else {
									System.err.println("DUP NL " + a + " -- " + b);
								}
							}
						}
					} else {
						// Otherwise each instance of the smaller class queries the quadtree over
						// its bounding box for untested instances of the other class. For example,
						// 5 bullets against 200 walls make 5 queries.
						if (na <= nb) {
							c1 = p.a;
							c2 = p.b;
						} else {
							c1 = p.b;
							c2 = p.a;
						}

						final Quadtree.QTPredicate<Entity> basePredicate = Entity
								.predicateIsType(c2);
						for (final Entity e1 : Entity.instances(c1)) {
							final Quadtree.QTPredicate<Entity> predicate = Quadtree.and(basePredicate,
									new Quadtree.QTPredicate<Entity>() {
										@Override
										public boolean test(final Entity e2) {
											return !coverage.contains(new UnorderedPair<>(e1, e2));
										}
									});

							final double x0 = e1.bbox_left(), y0 = e1.bbox_top(), x1 = e1
									.bbox_right(), y1 = e1.bbox_bottom();
							for (final Entity e2 : room.qtGet(x0, y0, x1, y1, predicate)) {
								if (coverage.add(new UnorderedPair<Entity>(e1, e2))) {
									// place_meeting gives the exact test, and each side of a hit
									// gets its own collide call.
									if (e1.place_meeting(e1.x, e1.y, e2)) {
										e1.collide(e2);
										e2.collide(e1);
									}
								} else {
									System.err.println("DUP QT " + e1 + " -- " + e2);
								}
							}
						}
					}
				}

				room.stepRoom();
				Audio.step();

				room.list.endStep();

				// A room change thrown earlier in the step skips drawing and the step count.
				renderToFBO();
				refreshScreen();
				profiler = 0;

				// egl.step runs once per finished step, after the frame is shown.
				egl.step();

				currentStep += 1;
			} catch (final RoomChangeException e) {
				System.out.println("Room changed during display: " + e.getRoom());
			}
		} else {
			initAnimator();

			initd = INIT_NORMAL;
		}
	}

	/**
	 * Flips data and saves as PNG
	 */
	public void saveScreenshot(final File file) {
		// Reads at framebuffer size; GL rows start at the bottom, hence the flip. Any failure is
		// only printed.
		try {
			final int w = currentFBOSize.getWidth(), h = currentFBOSize.getHeight();
			byte[] data = new byte[w * h * 4];
			final GL gl = Game.game.roomManager.getEGL().getGL();
			gl.glPixelStorei(GL.GL_PACK_ALIGNMENT, 1);
			gl.glReadPixels(0, 0, w, h, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data));
			LGMUtil.flipImage(data, w, h);
			final BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_4BYTE_ABGR);
			bi.getRaster().setDataElements(0, 0, w, h, data);
			data = null;
			ImageIO.write(bi, "PNG", file);
			bi.flush();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private void renderToFBO() {
		egl.enableFramebuffer(fbo);
		egl.clearDepth(1f);
		egl.setBlendMode(BlendMode.NORMAL_PRE);
		// Views are drawn from last to first, so view 0 is painted last and lies on top where
		// viewports overlap.
		if (room.instance.enableViews) {
			for (int i = room.instance.views.length - 1; i >= 0; i--) {
				final ViewInfo v = room.instance.views[i];
				if (v.visible) {
					renderView(i, v.xport, v.yport, v.wport, v.hport, v.xview, v.yview, v.wview,
							v.hview);
				}
			}
			this.viewIndex = 0;
		} else {
			// Without views, the room is drawn one to one into the frame's top-left.
			renderView(-1, 0, 0, room.metadata.WIDTH, room.metadata.HEIGHT, 0, 0,
					room.metadata.WIDTH, room.metadata.HEIGHT);
		}
	}

	private void renderView(final int index, int xport, int yport, final int wport,
			final int hport, final int xview, final int yview, final int wview, final int hview) {
		// Room ports count y from the top and GL from the bottom. With height 480, yport 0 and
		// hport 240, the GL y is 240.
		yport = currentFBOSize.getHeight() - (yport + hport);
		this.viewIndex = index;

		// using scissoring makes sure we don't accidently
		// render outside of our viewport
		egl.setScissorEnabled(true);
		egl.setScissor(xport, yport, wport, hport);
		egl.setViewport(xport, yport, wport, hport);

		egl.projectionMatrix().identity();
		egl.modelviewMatrix().identity();
		if (perspectiveMode) {
			// The camera sits wview units above the view's centre and looks straight down at z=0.
			egl.projectionMatrix().perspective((float) Math.PI / 4, (float) wview / hview, 1, 65536);
			egl.modelviewMatrix().lookAt(
					new V3D(xview + wview / 2.0, yview + hview / 2.0, wview),
					new V3D(xview + wview / 2.0, yview + hview / 2.0, 0), V3D.Y);
		} else {
			// Bottom and top are swapped so y grows downward, as in room coordinates.
			egl.projectionMatrix().ortho(xview, xview + wview, yview + hview, yview, -32768, 32767);
		}
		// Draws backgrounds, then instances, then foregrounds, so the later layers cover the
		// earlier ones.
		room.drawBackgrounds(egl);
		room.list.render();
		room.drawForegrounds(egl);

		egl.setScissorEnabled(false);
	}

	public void refreshScreen() {
		renderToScreen(renderFBOTask, true);
	}

	/**
	 * Saves all attributes and the three matrices, clears to the outside-room colour, runs r in
	 * the window viewport, then restores everything. Transition frames and the normal frame copy
	 * both go through here.
	 */
	public void renderToScreen(final Runnable r, final boolean swapBuffers) {
		egl.pushAttribs(EGL.EGL_ALL_ATTRIB_BITS);
		egl.resetAttribs(EGL.EGL_ALL_ATTRIB_BITS);
		egl.setBlendMode(BlendMode.REPLACE);

		egl.projectionMatrix().push();
		egl.projectionMatrix().identity();
		egl.modelviewMatrix().push();
		egl.modelviewMatrix().identity();
		egl.textureMatrix().push();
		egl.textureMatrix().identity();

		egl.clearScreen(ColorF.bgr(game.gameSettings.COLOR_OUTSIDE_ROOM));
		egl.setColor(ColorF.WHITE);

		egl.setViewport(getWindowViewport());

		r.run();

		egl.textureMatrix().pop();
		egl.projectionMatrix().pop();
		egl.modelviewMatrix().pop();
		egl.popAttribs();
		if (swapBuffers) {
			game.frame.swapBuffers();
		}
	}

	/**
	 * Needs reshape to have set the canvas size. SCALING -1 letterboxes while keeping the frame's
	 * aspect ratio; every other value fills the whole canvas.
	 */
	public Rectangle getWindowViewport() {
		if (game.gameSettings.SCALING == 0) {
			// no scaling
			return new Rectangle(0, 0, currentCanvasSize.getWidth(), currentCanvasSize.getHeight());
		} else if (game.gameSettings.SCALING == -1) {
			// full scaling
			// Avoid fraction jockeying.
			final float goodAspect = (float) currentFBOSize.getWidth()
					/ currentFBOSize.getHeight();
			final float winAspect = (float) currentCanvasSize.getWidth()
					/ currentCanvasSize.getHeight();
			final int goodWidth, goodHeight;
			final int xOff, yOff;
			// A 640x480 frame (1.33) in a 1920x1080 window (1.78) takes the else branch: 1440x1080
			// at x offset 240.
			if (goodAspect > winAspect) {
				// We are too wide; we must scale by width
				goodWidth = currentCanvasSize.getWidth();
				goodHeight = (int) (goodWidth / goodAspect);
				xOff = 0;
				yOff = (currentCanvasSize.getHeight() - goodHeight) / 2;
			} else {
				// We are too tall; we must scale by height
				goodHeight = currentCanvasSize.getHeight();
				goodWidth = (int) (goodHeight * goodAspect);
				yOff = 0;
				xOff = (currentCanvasSize.getWidth() - goodWidth) / 2;
			}
			return new Rectangle(xOff, yOff, goodWidth, goodHeight);
		} else {
			return new Rectangle(0, 0, currentCanvasSize.getWidth(), currentCanvasSize.getHeight());
		}
	}

	@Override
	public void reshape(final GLAutoDrawable drawable, final int x, final int y, final int width,
			final int height) {
		// Listeners are told only of real size changes, in the order they registered.
		if (currentCanvasSize == null || currentCanvasSize.getWidth() != width
				|| currentCanvasSize.getHeight() != height) {
			currentCanvasSize = new Dimension(width, height);

			for (final ResizeListener l : resizeListeners) {
				l.resized(width, height);
			}
		}
	}

	/**
	 * Returns the current view index. Portals and surfaces should use this
	 * value to determine which view should be used for rendering.
	 * 
	 * @return the index of the view which we are draing to the screen, or -1 if
	 *         we have views disabled.
	 */
	public int getViewIndex() {
		return viewIndex;
	}

	/**
	 * Returns the x of the current view's top-left, or 0 if not using views.
	 */
	public int getXView(final int index) {
		// An index of -1 means views are off; any other index reads that view's fields directly.
		if (index == -1) {
			return 0;
		}
		return room.instance.views[index].xview;
	}

	/**
	 * Returns the y of the current view's top-left, or 0 if not using views.
	 */
	public int getYView(final int index) {
		if (index == -1) {
			return 0;
		}
		return room.instance.views[index].yview;
	}

	/**
	 * Returns the width of the current view, or room width if not using views.
	 */
	public int getWView(final int index) {
		if (index == -1) {
			return room.metadata.WIDTH;
		}
		return room.instance.views[index].wview;
	}

	/**
	 * Returns the height of the current view, or room height if not using views.
	 */
	public int getHView(final int index) {
		if (index == -1) {
			return room.metadata.HEIGHT;
		}
		return room.instance.views[index].hview;
	}

	/**
	 * Returns the current room.
	 */
	public Room getRoom() {
		return room;
	}

	/**
	 * Returns the first room in the list.
	 */
	public Room getFirstRoom() {
		// The first room is the first one readDir registered.
		final Iterator<Room> it = rooms.values().iterator();
		if (!it.hasNext()) {
			throw new RuntimeException("Cannot run the game with no rooms!");
		}
		return it.next();
	}

	/**
	 * Returns the next room in the list.
	 * 
	 * @return null if this is the last room
	 */
	public Room getNextRoom() {
		// Linear scan. It also returns null when the current room is null or not in the map.
		final Iterator<Room> it = rooms.values().iterator();
		boolean found = false;
		while (it.hasNext()) {
			final Room r = it.next();
			if (found) {
				return r;
			} else if (r == room) {
				found = true;
			}
		}
		return null;
	}

	/**
	 * Returns the previous room in the list.
	 * 
	 * @return null if this is the first room
	 */
	public Room getPreviousRoom() {
		// Linear scan. It returns null for the first room, a null room, or a room not in the map.
		final Iterator<Room> it = rooms.values().iterator();
		Room previous = null;
		while (it.hasNext()) {
			final Room r = it.next();
			if (r == room) {
				return previous;
			}
			previous = r;
		}
		return null;
	}

	/**
	 * An unknown name returns null after a printed stack trace, not an exception.
	 */
	public Room getRoom(final String name) {
		final Room r = rooms.get(name);
		if (r == null) {
			new Throwable("Warning: Attempting to use non-existing room " + name + "(rooms="
					+ rooms.keySet() + ")").printStackTrace();
		}
		return r;
	}

	/**
	 * Returns the OpenGL infrastructure controller for this game's container.
	 */
	public EGL3 getEGL() {
		return egl;
	}

	/**
	 * Gets the current step number of the engine
	 */
	public long getCurrentStep() {
		return currentStep;
	}

	/**
	 * Returns the largest resolution that is guaranteed to render without
	 * clipping
	 */
	private Dimension computeFBOSize() {
		final Room r;
		final RoomInfo d;
		// Before any room is active, the size comes from the first room's prototype; after that,
		// from the live instance.
		if (room == null) {
			r = getFirstRoom();
			d = r.prototype;
		} else {
			r = room;
			d = r.instance;
		}
		final Dimension result;
		if (d.enableViews) {
			result = d.getViewportSize();
		} else {
			result = new Dimension(r.metadata.WIDTH, r.metadata.HEIGHT);
		}
		// Zero sizes become 1x1 so texture sizes and aspect ratios stay positive.
		if (result.getWidth() == 0 || result.getHeight() == 0) {
			return new Dimension(1, 1);
		} else {
			return result;
		}
	}

	/**
	 * Falls back to computing the size when no room has set one yet.
	 */
	public int getPreferredWidth() {
		if (currentFBOSize == null) {
			// we need to be able to safely check this before a room change
			return computeFBOSize().getWidth();
		} else {
			return currentFBOSize.getWidth();
		}
	}

	public int getPreferredHeight() {
		if (currentFBOSize == null) {
			// we need to be able to safely check this before a room change
			return computeFBOSize().getHeight();
		} else {
			return currentFBOSize.getHeight();
		}
	}

	public void setPerspectiveMode(final boolean enable) {
		perspectiveMode = enable;
	}

	/**
	 * Sets the room transition. Changing the transition will not affect
	 * previous room changes!
	 */
	public void setTransition(final Transition t) {
		// The transition is read only when setRoom runs.
		transition = t;
	}

	/**
	 * Values of 1 or less turn transition rendering off.
	 */
	public void setTransitionTime(final int steps) {
		transitionLength = steps;
	}

	public void resetAnimatorTimings() {
		if (animator != null) {
			animator.resetFPSCounter();
		}
	}

	public double getFPS() {
		return animator == null ? 0 : animator.getLastFPS();
	}

	/**
	 * setRoom(null) leaves and stops without throwing, and every room is reset. INIT_RESTART then
	 * lets the next setRoom start the animator itself.
	 */
	public void reset() {
		setRoom(null);
		perspectiveMode = false;
		transitionLength = DEFAULT_TRANSITION_LENGTH;
		for (final Room r : rooms.values()) {
			r.reset(false);
		}

		initd = INIT_RESTART;
	}

	public void addResizeListener(final ResizeListener l) {
		resizeListeners.add(l);
	}

	public void removeResizeListener(final ResizeListener l) {
		resizeListeners.remove(l);
	}
}
