package owg.waark;

import com.jogamp.opengl.GL;

import java.util.ArrayList;

import owg.util.euclidian.Compass;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.util.opengl.GLFont;
import owg.util.opengl.ImmediateModeWrapper;
import owg.util.opengl.TextureLib;
import owg.waark.cursors.WCursor;
import owg.waark.dataevent.WActionEvent;
import owg.waark.dataevent.WActionListener;
import owg.waark.dataevent.WActionListenerList;
import owg.waark.dataevent.WResizeEvent;
import owg.waark.dataevent.WResizeListener;
import owg.waark.geom.WCoordinate;
import owg.waark.geom.WRectangle;
import owg.waark.inputevent.WMouseEvent;
import owg.waark.layouts.WAxisLayout;
import owg.waark.layouts.WHorizontalLayout;
import owg.waark.layouts.WVerticalLayout;
import owg.waark.widgets.WButton;
import owg.waark.widgets.WLabel;
import owg.waark.widgets.WPanel;

public class WFrame extends WContainerImpl implements WActionListener {
	/** Since the corners are so small, the resize-triangles at the corners of the WFrame's
	 * border stick out away from the frame's corner by this many pixels. This border is included even
	 * if there is no border set in the layout.
	 * If you include this border, not only do the trinagles have a nice amount of area to actually drag, but
	 * both the edges of each triangle will be on a different edge of the frame's rectangle - i.e. the horizontal
	 * edge will be 10px away from the top/bottom border (rather than halfway to the middle if exactly in a
	 * corner). It's especially important for the nondiagonal edge to be clearly away from the other region for
	 * precision resizing along the nondiagonal axes (e.g. for moving the top edge w/o moving the left edge) */
	protected static final int CORNER_RESIZE_ADDITIONAL_MARGIN = 10;
	/** Default window border width, in pixels */
	public static final int DEFAULT_WINDOW_BORDER = 6;
	/** Default title bar height, in pixels */
	public static final int DEFAULT_TITLE_BAR_HEIGHT = 18;
	
	protected boolean isVisible = false, isFullscreen = false, isIconified = false;
	protected WRectangle restoreBounds;
	/** The smallest size this frame can be resized to, including the border width and title bar height */
	protected WCoordinate minimumSize;
	
	protected boolean scrollable = true, closeable = true, resizable = true;
	/** Actual outside-border width. Will equal 0 for undecorated frames. Defaults to {@link #DEFAULT_WINDOW_BORDER} */
	protected int windowedBorder;
	/** Actual title bar height, in pixels. Will equal 0 for undecorated frames. Defaults to {@link #DEFAULT_TITLE_BAR_HEIGHT} */
	protected int barHeight = DEFAULT_TITLE_BAR_HEIGHT;
	/** The caption of this frame */
	protected String title = "WFrame";
	protected WCursor cursor = WCursor.DEFAULT_CURSOR;
	protected DragAction currentAction = null;
	
	protected final WPanel titlePanel, contentPanel;
	protected boolean useContentPanelPassthrough = false;
	protected boolean autoPack = true;
	protected WLabel titleLabel;
	protected WButton closeButton;
	
	/** This event will be fired when the user presses the X button. If a windowClosingAction is set, it is run
	 * instead of the default action (remove the frame). To remove the frame from inside that action, call {@link #close()} */
	public static final WUID ACTION_WINDOW_CLOSING = new WUID();
	public final WActionListenerList windowClosingListeners = new WActionListenerList();
	protected Runnable windowClosingAction = null;
	/** This event will be fired immediately after the frame is removed from the workspace */
	public static final WUID ACTION_WINDOW_CLOSED = new WUID();
	public final WActionListenerList windowClosedListeners = new WActionListenerList();
	protected Runnable windowClosedAction = null;
	
	public WFrame(WFrameManager w, String title) { this(w, title, false); }
	public WFrame(WFrameManager w, String title, boolean undecorated) {
		this(w, title, null, undecorated? 0 : DEFAULT_TITLE_BAR_HEIGHT, undecorated? 0 : DEFAULT_WINDOW_BORDER);
	}
	public WFrame(WFrameManager w, String title, GLFont titleBarFont, int titleBarHeight, int windowBorder) {
		super(w);
		// Defaults give a minimum of 56 x (2*6 + 18 + 4) = 56 x 34.
		minimumSize = new WCoordinate(56, 2*windowBorder + titleBarHeight + 4);
		children = new ArrayList<WComponent>();
		// Calls the superclass directly because this class's setSize would clear autoPack.
		super.setSize(minimumSize);
		w.resizeListeners.add(new WResizeListener() {
			public void resized(WResizeEvent e) {
				// On a workspace resize the size is kept. A windowed frame is only moved so that
				// at least 2*border of it stays inside the right and bottom edges.
				if (isFullscreen) setBounds(new WRectangle(0, 0, workspace.getWidth(), workspace.getHeight()));
				else {
					WRectangle bds = getBounds();
					bds.x = Math.min(bds.x, workspace.getWidth()-getLayout().border*2);
					bds.y = Math.min(bds.y, workspace.getHeight()-getLayout().border*2);
					setBounds(bds);
				}
			}
		});
		
		barHeight = titleBarHeight;
		windowedBorder = windowBorder;
		// The layout takes the stretch values set before each add, so the order of the cStretch
		// writes and add calls below matters.
		WAxisLayout l = new WVerticalLayout(this);
		l.onlyShrinkNonZeroWeights = true;
		l.border = windowedBorder;
		l.axisPadding = 0;
		l.cStretch[0] = 1;
		l.cStretch[1] = 0;
		
		titlePanel = new WPanel(w);
		titlePanel.setPreferredSize(new WCoordinate(1, barHeight));
		WHorizontalLayout titleLayout = new WHorizontalLayout(titlePanel);
		titleLayout.border = 0;
		titleLayout.axisPadding = 0;
		titleLayout.cStretch[0] = 1;
		titleLayout.cStretch[1] = 1;
		titleLabel = new WLabel(w, titleBarFont, title) {
			public void mouse(WMouseEvent e) { WFrame.this.mouse(e, true); }
		};
		titleLabel.alignment.set(Compass.WEST);
		titlePanel.add(titleLabel);
		titleLayout.cStretch[0] = 0;
		closeButton = new WButton(w, TextureLib.tex("btnCross"));
		closeButton.setFocusable(false);
		closeButton.actionListeners.add(this);
		titlePanel.add(closeButton);
		add(titlePanel);
		
		l.cStretch[1] = 1;
		contentPanel = new WPanel(w);
		WVerticalLayout defaultContentLayout = new WVerticalLayout(contentPanel);
		defaultContentLayout.axisPadding = 0; defaultContentLayout.border = 0;
		defaultContentLayout.cStretch[0] = 1; defaultContentLayout.cStretch[1] = 1;
		add(contentPanel);
		// Enabled only after titlePanel and contentPanel are added to the frame itself; turning it
		// on earlier would add contentPanel into itself.
		useContentPanelPassthrough = true;
	}
	
	public WContainer getContentPanel() { return contentPanel; }
	
	public void add(WComponent p) {
		if( useContentPanelPassthrough ) contentPanel.add(p);
		else super.add(p);
	}
	
	/** Changes whether or not this window acquires the full screen */
	public void setFullScreen(boolean b) { setFullScreen(b, true); }
	/**
	 * Fullscreen sets the layout border to 0 and stores the windowed bounds; leaving restores
	 * windowedBorder and those bounds. Calls with b equal to the current state do nothing except
	 * end the drag.
	 */
	private void setFullScreen(boolean b, boolean terminateDragging) {
		if( terminateDragging ) endDragAction();
		if( b && !isFullscreen ) {
			restoreBounds = getBounds();
			isFullscreen = true;
			getLayout().border = 0;
			layout.setDirty(true);
			setBounds(new WRectangle(new WCoordinate(), workspace.getSize()));
		}
		else if( isFullscreen && !b ) {
			isFullscreen = false;
			getLayout().border = windowedBorder;
			layout.setDirty(true);
			setBounds(restoreBounds);
			restoreBounds = null;
		}
	}
	
	public void setTitleBarHeight(int barHeight) {
		this.barHeight = barHeight;
		titlePanel.setPreferredSize(new WCoordinate(1, barHeight));
	}
	public int getTitleBarHeight() { return barHeight; }
	public void setWindowedBorder(int border) {
		windowedBorder = border;
		// While fullscreen the new width is only stored; it is applied when fullscreen ends.
		if( !isFullscreen ) {
			getLayout().border = windowedBorder;
			layout.setDirty(true);
		}
	}
	public int getWindowedBorder() { return windowedBorder; }
	public boolean isCloseable() { return closeable; }
	public void setCloseable(boolean b) {
		// The checks against the current state prevent adding the close button twice or removing
		// it when absent.
		if( !closeable && b ) {
			titlePanel.add(closeButton);
			closeable = true;
		}
		else if( closeable && !b ) {
			titlePanel.remove(closeButton);
			closeable = false;
		}
	}
	public boolean isResizable() { return resizable; }
	/** If set to false, disables 
	 * <ul>
	 * 	<li>Resizing it by dragging the sides</li>
	 * 	<li>Maximizing it by doubleclicking the title bar</li>
	 * </ul> */
	public void setResizable(boolean resizable) { this.resizable = resizable; }
	
	public void renderComponent(EGL<?> egl) {
		int w = getWidth(), h = getHeight();
		egl.disableTexture();
		egl.setBlendMode(BlendMode.REPLACE);
		egl.setColor(ColorF.BLACK);
		ColorF windowColor = getSkin().control, windowDkColor = getSkin().controlShadow, windowBkColor = getSkin().controlDkShadow,
				windowLtColor = getSkin().controlHighlight, windowWtColor = getSkin().controlLtHighlight;
		
		ImmediateModeWrapper<?> im = egl.immediateMode();
		egl.setColor(windowColor);
		im.glBegin(false, GL.GL_TRIANGLE_STRIP, 3, false, 0, 0);
		im.glVertex2f(0.0f, 0.0f); im.glVertex2f(w, 0.0f);
		im.glVertex2f(0.0f, h); im.glVertex2f(w, h);
		im.glEnd();
		
		// Lines sit on half-pixel coordinates so each one covers a single row or column of pixels;
		// the outer bevel and the inner bevel at the border width use opposite light and dark
		// sides.
		if( !isFullscreen && windowedBorder > 0 ) {
			im.glBegin(false, GL.GL_LINES, 3, false, 3, 0);
			im.glColor(windowWtColor);
			im.glVertex2f(.5f, h-1.5f); im.glVertex2f(.5f, .5f); im.glVertex2f(.5f, .5f); im.glVertex2f(w-1.5f, .5f);
			im.glVertex2f(w-windowedBorder+.5f, windowedBorder-.5f); im.glVertex2f(w-windowedBorder+.5f, h-windowedBorder+.5f);
			im.glVertex2f(w-windowedBorder+.5f, h-windowedBorder+.5f); im.glVertex2f(windowedBorder-.5f, h-windowedBorder+.5f);
			im.glColor(windowLtColor);
			im.glVertex2f(1.5f, h-2.5f); im.glVertex2f(1.5f, 1.5f); im.glVertex2f(1.5f, 1.5f); im.glVertex2f(w-2.5f, 1.5f);
			im.glColor(windowDkColor);
			im.glVertex2f(1.5f, h-1.5f); im.glVertex2f(w-1.5f, h-1.5f); im.glVertex2f(w-1.5f, h-1.5f); im.glVertex2f(w-1.5f, 1.5f);
			im.glColor(windowBkColor);
			im.glVertex2f(.5f, h-.5f); im.glVertex2f(w-.5f, h-.5f); im.glVertex2f(w-.5f, h-.5f); im.glVertex2f(w-.5f, .5f);
			im.glVertex2f(windowedBorder-.5f, h-windowedBorder+.5f); im.glVertex2f(windowedBorder-.5f, windowedBorder-.5f);
			im.glVertex2f(windowedBorder-.5f, windowedBorder-.5f); im.glVertex2f(w-windowedBorder+.5f, windowedBorder-.5f);
			im.glEnd();
		}
	}
	
	public void setContentSize(WCoordinate d) {
		// Leaves fullscreen first so the border added below matches the border actually in use.
		// With defaults, content 200x100 gives a frame of 212x130.
		setFullScreen(false);
		setSize(new WCoordinate(d.x+2*windowedBorder, d.y+2*windowedBorder+barHeight));
	}
	/** {@inheritDoc}
	 * Also disables {@link #autoPack} */
	public void setSize(WCoordinate d) {
		// Any explicit size, including one from pack(), turns autoPack off, so show() packs only
		// until the frame has been sized once.
		super.setSize(d);
		autoPack = false;
	}
	
	/**
	 * Stores frame-level minimums derived from content size. Content 100x50 with defaults gives
	 * 112x80; a smaller windowed frame is grown to fit, and a fullscreen frame is left as is.
	 */
	public void setMinimumContentSize(WCoordinate d) {
		minimumSize.x = 2*windowedBorder + d.x;
		minimumSize.y = 2*windowedBorder + barHeight + d.y;
		if( !isFullscreen ) {
			if( getWidth() < minimumSize.x || getHeight() < minimumSize.y ) setSize(new WCoordinate(
					Math.max(getWidth(), minimumSize.x), Math.max(getHeight(), minimumSize.y) ));
		}
	}
	/** @return A copy of the minimum size of this frame, including border width and title bar height */
	public WCoordinate getMinimumContentSize() { return new WCoordinate(minimumSize.x, minimumSize.y); }
	/** @return null (root component has no parent) */
	public WContainer getParent() { return null; }
	
	public void show() {
		if( autoPack ) pack(false);
		focus();
	}
	/** Sizes the frame to the preferred size of its content.
	 * @param setMinimumSize if true sets the minimum content size to the preferred size instead */
	public void pack(boolean setMinimumSize) {
		WCoordinate size = contentPanel.getLayout().getPreferredSize();
		if( setMinimumSize ) setMinimumContentSize(size);
		else setContentSize(size);
	}
	public boolean canFocus() { return false; }
	
	protected interface DragAction {
		public void mouse(WCoordinate wp);
		public void end();
	}
	
	public void mouse(WMouseEvent e) { mouse(e, false); }

	public void mouse(WMouseEvent e, boolean mouseOnTitleBar) {
		final WRectangle startBounds = getBounds();
		WRectangle innerRect = getInnerBounds();
		innerRect.x += startBounds.x;
		innerRect.y += startBounds.y;
		WRectangle resizeCmpRect = innerRect.clone();
		final int CORNER_MARGIN = windowedBorder + CORNER_RESIZE_ADDITIONAL_MARGIN;
		// Shrinking by CORNER_MARGIN on every side makes a border press within that distance of a
		// corner set two bits. With the default border of 6 the margin is 16, so pressing at (3,
		// 10) from the top-left corner resizes left and top together.
		resizeCmpRect.translate(CORNER_MARGIN, CORNER_MARGIN); resizeCmpRect.w -= 2*CORNER_MARGIN; resizeCmpRect.h -= 2*CORNER_MARGIN;
		final WCoordinate startWCoordinate = e.getLocation(), startWCoordinateInWorkspace = e.getLocationInWorkspace();
		
		// Outcode is 0 (no resize) when fullscreen, not resizable, or when the press is inside the
		// inner rectangle; only presses on the border band get edge bits, so title-bar and content
		// clicks never resize.
		final int outCode = isFullscreen || !resizable? 0 : (innerRect.contains(startWCoordinateInWorkspace)? 0 : resizeCmpRect.outcode(startWCoordinateInWorkspace));
		
		// A double press on the title bar toggles fullscreen. The press branch below needs
		// clickCount < 2, so the double press starts no drag.
		if( resizable && mouseOnTitleBar && e.type == WMouseEvent.Type.PRESS && e.clickCount == 2 )
			setFullScreen(!isFullscreen);
		if( e.type == WMouseEvent.Type.DRAG && currentAction != null ) currentAction.mouse(e.getLocationInWorkspace());
		if( e.type == WMouseEvent.Type.RELEASE && e.button == WMouseEvent.Button.LEFT && currentAction != null ) {
			// The release position is applied before the action ends, so the final bounds match
			// where the button was let go.
			currentAction.mouse(e.getLocationInWorkspace());
			endDragAction();
		}
		else if( e.type == WMouseEvent.Type.PRESS && e.clickCount < 2 && e.button == WMouseEvent.Button.LEFT ) {
			if( outCode != 0 ) currentAction = new DragAction() {
				public void mouse(WCoordinate wp) {
					WRectangle bds = getBounds();
					// Outcode bits: 1 = left, 2 = top, 4 = right, 8 = bottom
					boolean l = (outCode & 1) != 0, r = (outCode & 4) != 0,
							t = (outCode & 2) != 0, b = (outCode & 8) != 0;
					if( r ) bds.w = Math.max(minimumSize.x, startBounds.w+wp.x - startWCoordinateInWorkspace.x);
					// Keeps the right edge at least 2*border right of the workspace's left edge (x
					// + w >= 2*border), so the frame cannot be shrunk out of reach.
					if( r ) bds.w = Math.max(bds.w, 2*getLayout().border-startBounds.x);
					if( b ) bds.h = Math.max(minimumSize.y, startBounds.h+wp.y - startWCoordinateInWorkspace.y);
					if( l ) {
						bds.w = Math.max(minimumSize.x, startBounds.w+startWCoordinateInWorkspace.x - wp.x);
						// Mirror of the right-edge rule: the new x (start right edge minus w) may
						// not exceed workspace width minus 2*border.
						bds.w = Math.max(bds.w, startBounds.x+startBounds.w+2*getLayout().border-workspace.getWidth());
						// The left and top drags keep the opposite edge fixed at its position from
						// the start of the drag.
						bds.x = startBounds.x+startBounds.w-bds.w;
					}
					if( t ) {
						bds.h = Math.max(minimumSize.y, startBounds.h+startWCoordinateInWorkspace.y - wp.y);
						bds.h = Math.max(bds.h, startBounds.y+startBounds.h+2*getLayout().border-workspace.getHeight());
						// Caps the height so the new y never goes above getMinimumY(), keeping the
						// title bar grabbable.
						bds.h = Math.min(bds.h, startBounds.y+startBounds.h - getMinimumY());
						bds.y = startBounds.y+startBounds.h-bds.h;
					}
					setBounds(bds);
				}
				public void end() {}
			};
			else if( mouseOnTitleBar ) {
				currentAction = new DragAction() {
					public void mouse(WCoordinate wp) {
						WRectangle bds = getBounds();
						WCoordinate newLocation = new WCoordinate();
						// The pointer is clamped to one pixel inside the workspace before the grab
						// offset is applied, so a move drag cannot carry the grab point out of the
						// workspace.
						newLocation.x = Math.max(getMinimumX(), Math.min(wp.x, getMaximumX())) - startWCoordinateInWorkspace.x + startBounds.x;
						newLocation.y = Math.max(getMinimumY(), Math.min(wp.y, getMaximumY())) - startWCoordinateInWorkspace.y + startBounds.y;
						if( !newLocation.equals(bds.getLocation()) ) {
							if( resizable && isFullscreen ) {
								// Passing false keeps this drag action alive; endDragAction would
								// clear currentAction while its own mouse() is running.
								setFullScreen(false, false);
								WCoordinate newSize = getSize();
								// Re-anchors the restored, smaller frame under the pointer. A
								// press near the right end aligns its right side, a press past
								// half the restored width centres it on the pointer, otherwise the
								// left side is used. The windowedBorder terms allow for the border
								// that comes back on restore.
								int xOffset = -windowedBorder;
								if( startWCoordinate.x > bds.w-newSize.x/2 ) xOffset = bds.w-newSize.x+windowedBorder;
								else if( startWCoordinate.x > newSize.x/2 ) xOffset = startWCoordinate.x-newSize.x/2;
								int yOffset = -windowedBorder;
								// The start points are changed in place, so later drag events in
								// this action measure from the re-anchored grab point.
								startWCoordinateInWorkspace.x -= xOffset;
								startWCoordinateInWorkspace.y -= yOffset;
								startWCoordinate.x -= xOffset; startWCoordinate.y -= yOffset;
								newLocation.x += xOffset; newLocation.y += yOffset;
							}
							setLocation(newLocation);
						}
					}
					public void end() {
						if( resizable ) {
							// Releasing a title drag with the top edge at or above getMinimumY()
							// maximizes. This runs from end() inside endDragAction, so
							// terminateDragging must be false or end() would be re-entered.
							if( getY() <= getMinimumY() ) setFullScreen(true, false);
						}
					}
				};
			}
		}
		
		// The cursor is only recomputed when no drag is running, so a resize cursor stays for the
		// whole drag. Bits 1/2/4/8 are left/top/right/bottom; combinations of opposite edges get
		// INVALID_CURSOR.
		if( currentAction == null ) {
			final WCursor[] outCodeCursors = {
					WCursor.DEFAULT_CURSOR,		//00||
					WCursor.CURSOR_SCALE[4],	//01|L|
					WCursor.CURSOR_SCALE[2],	//02|T|
					WCursor.CURSOR_SCALE[3],	//03|LT|
					WCursor.CURSOR_SCALE[0],	//04|R|
					WCursor.INVALID_CURSOR,		//05|LR|
					WCursor.CURSOR_SCALE[1],	//06|TR|
					WCursor.INVALID_CURSOR,		//07|LTR|
					WCursor.CURSOR_SCALE[6],	//08|B|
					WCursor.CURSOR_SCALE[5],	//09|LB|
					WCursor.INVALID_CURSOR,		//10|TB|
					WCursor.INVALID_CURSOR,		//11|LTB|
					WCursor.CURSOR_SCALE[7],	//12|RB|
					WCursor.INVALID_CURSOR,		//13|LRB|
					WCursor.INVALID_CURSOR,		//14|TRB|
					WCursor.INVALID_CURSOR,		//15|LTRB|
					WCursor.INVALID_CURSOR,
			};
			cursor = outCodeCursors[outCode];
		}
	}
	private int getMinimumX() { return 1; }
	private int getMaximumX() { return workspace.getWidth()-1; }
	private int getMinimumY() { return 1; }
	private int getMaximumY() { return workspace.getHeight()-1; }
	private void endDragAction() {
		if( currentAction != null ) currentAction.end();
		currentAction = null;
	}
	public WCursor getCursor() { return cursor; }

	public WRectangle getInnerBounds() {
		WRectangle r = getContentBounds();
		r.translate(getLayout().border, getLayout().border);
		r.w -= 2*getLayout().border; r.h -= 2*getLayout().border;
		return r;
	}
	
	public void parentChanged() {
		throw new WorkspaceException("WFrame cannot be a child of another Workspace component ("+parent+")...");
	}
	protected void added() {
		assert !isVisible : this + " removed while already visible";
		treeAdd();
		isVisible = true;
	}
	public boolean isVisible() { return isVisible; }
	public WVerticalLayout getLayout() { return (WVerticalLayout)layout; }
	public void setLayout(WLayout layout) {
		if( layout instanceof WVerticalLayout ) this.layout = (WVerticalLayout)layout;
		else throw new WorkspaceException("WFrame's layout must be WVerticalLayout!");
	}
	public void setPreferredSize(WCoordinate d) { throw new WorkspaceException("WFrame cannot have a custom preferred size."); }
	public WCoordinate getPreferredSize() { return null; }
	public String toString() {
		return getClass().getSimpleName()+": \""+title+"\"";
	}
	public void deactivated() {
		titleLabel.backgroundColor.set(getSkin().inactiveCaption);
		titleLabel.textColor.set(getSkin().inactiveCaptionText);
	}
	public void activated() {
		titleLabel.backgroundColor.set(getSkin().activeCaption);
		titleLabel.textColor.set(getSkin().activeCaptionText);
	}
	protected void skinChangedImpl() {
		if( isActive() ) {
			titleLabel.backgroundColor.set(getSkin().activeCaption);
			titleLabel.textColor.set(getSkin().activeCaptionText);
		}
		else {
			titleLabel.backgroundColor.set(getSkin().inactiveCaption);
			titleLabel.textColor.set(getSkin().inactiveCaptionText);
		}
	}
	public void actionPerformed(WActionEvent evt) {
		if( evt.source == closeButton ) {
			// Listeners hear the closing event first. A windowClosingAction replaces the default
			// close, and the frame stays open unless it calls close().
			windowClosingListeners.fireActionEvent(this, ACTION_WINDOW_CLOSING);
			if( windowClosingAction != null ) windowClosingAction.run();
			else close();
		}
	}
	public void close() { workspace.remove(this); }
	protected void removed() {
		assert isVisible : this + " removed while invisible";
		treeRemove();
		isVisible = false;
		// Closed listeners run after the frame is detached and marked invisible.
		windowClosedListeners.fireActionEvent(this, ACTION_WINDOW_CLOSED);
		if( windowClosedAction != null ) windowClosedAction.run();
	}
	public void setWindowClosingAction(Runnable action) {
		windowClosingAction = action;
	}
	public void setWindowClosedAction(Runnable action) {
		windowClosedAction = action;
	}
	public void center() {
		// Integer halves. The result is negative when the frame is larger than the workspace.
		setLocation(new WCoordinate(
				(workspace.getWidth()-getWidth())/2,
				(workspace.getHeight()-getHeight())/2));
	}
}
