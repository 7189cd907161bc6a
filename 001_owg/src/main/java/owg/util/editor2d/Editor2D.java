/*
 * Runs a 2D map editor as an entity in the instance list: it keeps the placed objects in index
 * order, each paired with the constructor parameters that built it, plus a selection held as
 * indices into that list and a fixed-size undo history. AWT input is queued by enqueue on any
 * thread and drained in step, which feeds it to the active Mode or handles camera zoom and pan,
 * selection clicks and keyboard shortcuts. Undoable edits pass through execute, which stores each
 * operation with its inverse and the selection before it. Maps are saved as a version header
 * followed by Kryo data: an optional room settings object, then an array of operations that
 * rebuild objects, transforms, links and selection when open replays it. Switching between edit
 * and play mode reloads or clears the map and reports each stage to listeners through Flag values.
 */
package owg.util.editor2d;

import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.util.GLBuffers;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;
import java.util.WeakHashMap;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import owg.util.Asserter;
import owg.util.Calc;
import owg.util.DecimalFormat;
import owg.util.awt.ActionSource;
import owg.util.awt.VerticalLayout;
import owg.util.awt.scalingframe.UpscalingJFrame;
import owg.util.data.KryoInstance;
import owg.util.data.Pair;
import owg.util.data.TranslatingClassResolver;
import owg.util.data.UnorderedPair;
import owg.util.data.property.Property;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.entity.Touchable2D;
import owg.util.editor2d.linking.Link;
import owg.util.editor2d.linking.LinkUtil;
import owg.util.editor2d.modes.BoxSelect;
import owg.util.editor2d.modes.Linking;
import owg.util.editor2d.modes.Mode;
import owg.util.editor2d.modes.MultiScale;
import owg.util.editor2d.modes.Paint;
import owg.util.editor2d.modes.Rotate;
import owg.util.editor2d.modes.Scale;
import owg.util.editor2d.modes.Translate;
import owg.util.editor2d.operations.ConstructorInvoker;
import owg.util.editor2d.operations.Destroyer;
import owg.util.editor2d.operations.LinkOperation;
import owg.util.editor2d.operations.Nop;
import owg.util.editor2d.operations.Operation;
import owg.util.editor2d.operations.OperationFailedException;
import owg.util.editor2d.operations.Reviver;
import owg.util.editor2d.operations.Transformation;
import owg.util.editor2d.operations.Unconstructor;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.util.opengl.EGL3;
import owg.util.opengl.LineBuffer;
import owg.util.opengl.TTFFontRenderer;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Editor2D extends EntityBase {

    /**
     * Axis constraint handed to the Translate and Scale modes; the shortcuts in step only pass
     * VIEW.
     */
    public static enum Axes {
        VIEW, X, Y, LOCAL_X, LOCAL_Y
    }

    /**
     * Called synchronously on the thread that runs the editor method raising the flag. Listeners
     * are held in a LinkedHashSet, so they are notified in the order they were added and each one
     * only once.
     */
    public static interface EditorListener {
        public void stateChanged(Editor2D target, Flag flag);
    }

    /**
     * Typical sequence for gotoMap: DESTROYING_CURRENT_MAP_STATE, then OPENING_MAP followed by
     * MAP_LOADED or MAP_RELOADED from open (or EMPTY_MAP_LOADED from clearMap), then MAP_STARTED
     * once every Startable2D has been started.
     */
    public static enum Flag {
        DESTROYING_CURRENT_MAP_STATE, EDIT_MODE_STARTED, PLAY_MODE_STARTED, MAP_STARTED, EMPTY_MAP_LOADED, MAP_LOADED, MAP_RELOADED, MAP_SAVED, OPENING_MAP
    }

    /**
     * Chooses how getPivotPos centres the selection. MEDIAN is the midpoint of the bounding box,
     * not a statistical median: selected x values 0, 2 and 10 give 4 for MEAN and 5 for MEDIAN.
     */
    public static enum Pivot {
        MEAN, MEDIAN, FIRST_SELECTED, LAST_SELECTED
    }

    /**
     * Indexed by the highlight/selection bits computed in render: 1 means highlighted, 2 selected,
     * 3 both. Index 3 is also the default link colour.
     */
    public final static ColorF[] bColors = new ColorF[] {
            new ColorF(0x6C6C6C, false),
            new ColorF(0x72ABD8, false),
            new ColorF(0xE46011, false),
            new ColorF(0x14FF00, false) };
    /**
     * Bits combined for reset; for example MASK_LOCATION | MASK_ROTATION (0x5) resets both and
     * records the undo message "Reset location, rotation".
     */
    public final static byte MASK_LOCATION = 0x1, MASK_SCALE = 0x2, MASK_ROTATION = 0x4;
    static {
        Alternatives.add(InstanceList.class, TreeInstanceList.class);
    }

    private TTFFontRenderer font = null;
    /**
     * Conditions for instanceList.setStepCondition. The constructor's condition is installed when
     * edit mode starts and null is installed when play mode starts, so STEP_EVERYTHING_ALWAYS is
     * the same value used in play.
     */
    public static InstanceCondition STEP_ONLY_EDITOR = o -> o instanceof Editor2D,
            STEP_EVERYTHING_ALWAYS = null,
            STEP_NOT_PLACEABLE2D = o -> !(o instanceof Placeable2D);
    /**
     * Number of rotated copies that backup keeps, named <map>.bak1 through <map>.bak16.
     */
    public static final int NUM_BACKUPS = 16;
    /**
     * Range for settings.viewportScale, so the camera can show between one eighth and eight times
     * its base size.
     */
    private static final double MIN_VIEWPORT_SCALE = 0.125, MAX_VIEWPORT_SCALE = 8.0;
    /**
     * Bit in warningPolicy that silences the warning printed when open or clearMap finds an old
     * object already destroyed.
     */
    public static final int IGNORE_OBJECT_DESTRUCTION = 0x1;

    /**
     * Highlight radius, in the same coordinates as the mouse position used by
     * chooseHighlightedObject; it is also the margin passed to camera.isOnScreen there, so objects
     * just off screen can still be picked.
     */
    public double SELECT_DISTANCE = 16;
    /**
     * Only touched through the synchronized enqueue and dequeue, so AWT threads can add events
     * while step drains them.
     */
    private Queue<Object> eventQueue;
    /**
     * Weak keys let destroyed objects drop out of the cache; a cached index is only trusted after
     * indexOf checks that the list still holds the same object at that slot.
     */
    protected WeakHashMap<Placeable2D, Integer> indexCache = new WeakHashMap<>();
    protected LinkedHashSet<EditorListener> editorListeners = new LinkedHashSet<>();
    /**
     * List order is the identity used by selectedIndices, undo operations and saved files.
     * Inserting or removing shifts later indices, which is why objectCreated and objectsDestroyed
     * renumber the selection.
     */
    private final ArrayList<Pair<Placeable2D, ConstructorParams>> worldObjects;
    public final List<Pair<Placeable2D, ConstructorParams>> worldObjectsImmutable;
    /**
     * Insertion order matters: the first and last elements are the FIRST_SELECTED and
     * LAST_SELECTED pivots.
     */
    public final LinkedHashSet<Integer> selectedIndices = new LinkedHashSet<>();
    private Mode mode = null;
    public final ActionSource modeListeners = new ActionSource() {};
    /**
     * Slot arrays of 512 entries; position is the next free slot, and the StateInfo at position
     * must be stored before execute records an operation there.
     */
    private UndoList undoList;
    private Placeable2D highlightedObject;
    public final InstanceList instanceList;
    public final Camera2D camera;
    public final V2D baseCamSize;
    public final InstanceCondition stepCondition;
    private File currentFile;
    public final boolean canEdit;
    private boolean isEditingEnabled;
    private boolean initialized = false;
    /**
     * Volatile because the AWT listener thread sets it while step reads and clears it on the
     * editor thread.
     */
    private volatile boolean toggleEditMode = false;
    /**
     * World position grabbed when the middle button went down; null when no middle-button drag is
     * active.
     */
    private V2D mmbDrag = null;
    /**
     * GL texture name of the snap grid (0 means none), plus the snap width and height it was built
     * for, so render rebuilds it only when the snap size changes.
     */
    private int gridTexture = 0, gridTextureWidth = 0, gridTextureHeight = 0;

    // 0x01 = deleting entities which have already been destroyed
    private int warningPolicy = 0;
    public final File workingDir;
    public final Editor2DSettings settings;
    public final String[] packages;
    private AdditionalSettings currentRoomSettings;
    public String originTexture = "selectableCircle", mouseTexture = "editorCursor", cornerTexture = "editorCorner";
    public final Component mainPanel;
    private Editor2DUI editorUI;
    private Editor2DEventHandler eventHandler;
    public final LineBuffer lineBuffer;
    /**
     * Advanced once per step and kept within a cycle of 60 by Calc.cyclic.
     */
    public byte sixtystage;
    /**
     * Reentry guard for gotoMap; a call made while one is running only records its target in
     * nextGoto, and the last such target wins.
     */
    private boolean isGotoExecuting = false;
    private File nextGoto = null;

    /**
     * Translations from old class names to current classes, added to the Kryo class resolver on
     * both save and open so files naming moved classes can still be read.
     */
    private static final ArrayList<Pair<String, Class<?>>> refactoredClassNames = new ArrayList<>();

    public static void addRefactoredClassName(String oldName, Class<?> theClass) {
        refactoredClassNames.add(new Pair<>(oldName, theClass));
    }

    static {
        addRefactoredClassName("owg.util.InstanceList", TreeInstanceList.class);
    }

    /**
     * Order matters: the working directory is checked before the settings file under it is read,
     * the base camera size is copied before any zoom changes the camera, and room settings exist
     * before openInitialFile so open can register their serializer. setEditingEnabled runs while
     * initialized is still false, so it neither reloads the map nor asks to save.
     */
    public Editor2D(InstanceList list,
            Component canvas,
            File workingDir,
            File startFile,
            boolean startImmediately,
            Collection<EditorListener> initialListeners,
            InstanceCondition stepCondition,
            Class<? extends AdditionalSettings> roomSettingsClass,
            Camera2D cam,
            boolean canEdit,
            String... packages) {
        super(list, Integer.MIN_VALUE);
        if (initialListeners != null)
            this.editorListeners.addAll(initialListeners);
        this.canEdit = canEdit;
        if (workingDir == null)
            throw new IllegalArgumentException("workingDir cannot be null.");
        this.workingDir = workingDir;
        verifyWorkingDir();
        this.stepCondition = stepCondition;
        // Falls back to the path stored in editorSettings/defaultMap.txt; this can still be null,
        // and then open throws FileNotFoundException, which openInitialFile reports before the
        // editor starts with an empty map.
        if (startFile == null)
            startFile = getDefaultMapName();
        mainPanel = canvas;
        undoList = new UndoList();
        lineBuffer = new LineBuffer();
        settings = Editor2DSettings.open(new File(workingDir, "editorSettings/settings.txt").getAbsolutePath());
        eventQueue = new LinkedList<>();
        instanceList = list;
        camera = cam;
        // Copied because zooming multiplies camera.size in place; gotoMap and play mode restore
        // the camera from this copy.
        baseCamSize = camera.size.clone();
        this.packages = packages;
        this.worldObjects = new ArrayList<>();
        this.worldObjectsImmutable = Collections.unmodifiableList(worldObjects);
        isEditingEnabled = false;
        setVisible(false);
        if (roomSettingsClass != null)
            newRoomSettings(roomSettingsClass);
        openInitialFile(startFile);
        // startImmediately true enters play mode directly; otherwise the editor starts in edit
        // mode.
        setEditingEnabled(!startImmediately);
        initialized = true;
        // A global key listener, so Tab toggles modes wherever focus is. It only sets
        // toggleEditMode; the switch happens in the next step on the editor thread.
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
            @Override
            public void eventDispatched(AWTEvent e) {
                // Ignores key events from components other than windows or the main panel that
                // still use focus traversal keys, so Tab in a text field keeps moving focus
                // instead of toggling mode.
                if (!(e.getSource() instanceof Window) &&
                        e.getSource() != mainPanel &&
                        (e.getSource() instanceof Component) &&
                        ((Component) e.getSource()).getFocusTraversalKeysEnabled())
                    return;
                if (e instanceof KeyEvent && e.getID() == KeyEvent.KEY_PRESSED && ((KeyEvent) e).getKeyCode() == KeyEvent.VK_TAB)
                    toggleEditMode = true;
            }
        }, AWTEvent.KEY_EVENT_MASK);
    }

    /**
     * Replaces the whole mask; currently only the IGNORE_OBJECT_DESTRUCTION bit is tested.
     */
    public void setWarningPolicy(int mask) {
        this.warningPolicy = mask;
    }

    /**
     * currentFile is cleared first so open treats the file as newly loaded (MAP_LOADED, not
     * MAP_RELOADED). A missing file and any other failure are only printed; the result tells
     * whether the map opened.
     */
    private boolean openInitialFile(File startFile) {
        currentFile = null;
        try {
            open(startFile);
            return true;
        } catch (FileNotFoundException e) {
            System.out.println("The file \"" + startFile + "\"" + " does not exist in the working directory " + workingDir);
        } catch (Exception e) {
            System.err.println("An error occurred in opening the file " + startFile + " in " + workingDir + ": ");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reloads the file that is current now, or an empty map if there is none; the same
     * play-mode-only rules as gotoMap apply.
     */
    public void restartMap() {
        gotoMap(currentFile);
    }

    /**
     * Only valid after construction and in play mode; otherwise a warning stack trace is printed
     * and nothing happens. A null file gives an empty map. The camera returns to its base size at
     * the origin before objects are started.
     */
    public void gotoMap(File f) {
        if (!isGotoExecuting) {
            isGotoExecuting = true;
            if (!initialized) {
                (new Throwable("Warning: Cannot call this method before Editor2D is initialised!")).printStackTrace();
                isGotoExecuting = false;
                return;
            }
            if (isEditingEnabled) {
                (new Throwable("Warning: Cannot call this method while Editor2D is in edit mode!")).printStackTrace();
                isGotoExecuting = false;
                return;
            }
            for (EditorListener l : this.editorListeners)
                l.stateChanged(this, Flag.DESTROYING_CURRENT_MAP_STATE);
            if (f == null) {
                clearMap();
            } else {
                try {
                    open(f);
                } catch (IOException e) {
                    // The guard is released before rethrowing so later calls are not turned into
                    // deferred targets forever; the camera is not reset and no objects are started
                    // in this case.
                    isGotoExecuting = false;
                    throw new IllegalArgumentException("Cannot load the map " + f + "!", e);
                }
            }
            camera.size.set(baseCamSize);
            camera.pos.set(0, 0);
            dispatchMapStarted();
            isGotoExecuting = false;
            // Runs a target requested during this call (for example from a listener or a
            // Startable2D.start), after the current map has fully started.
            if (nextGoto != null) {
                File tmp = nextGoto;
                nextGoto = null;
                gotoMap(tmp);
            }
        } else {
            nextGoto = f;
        }
    }

    /**
     * Starts each Startable2D in list order, and only then tells listeners MAP_STARTED, so
     * listeners see objects that have already started.
     */
    private void dispatchMapStarted() {
        for (Pair<Placeable2D, ConstructorParams> p : worldObjects)
            if (p.a instanceof Startable2D)
                ((Startable2D) p.a).start();
        for (EditorListener l : this.editorListeners)
            l.stateChanged(this, Flag.MAP_STARTED);
    }

    /**
     * Acts only when the requested state differs from the current one, or during construction.
     * Entering edit mode reloads the map from disk, dropping changes made while playing, and
     * restores the saved camera; leaving edit mode first asks the UI to save and stays in edit
     * mode if it was not saved.
     */
    public void setEditingEnabled(boolean b) {
        if (b ^ isEditingEnabled || !initialized) {
            if (b) {
                isEditingEnabled = true;
                if (initialized) {
                    for (EditorListener l : this.editorListeners)
                        l.stateChanged(this, Flag.DESTROYING_CURRENT_MAP_STATE);
                    // With no file, play-mode state cannot be reloaded, so the map is cleared
                    // instead; a failed reload also ends in an empty map after the error dialog.
                    if (currentFile == null) {
                        clearMap();
                    } else {
                        try {
                            open(currentFile);
                        } catch (IOException e) {
                            doWithoutGLContext(() -> {
                                JOptionPane.showMessageDialog(
                                        null,
                                        "Could not reopen the map file!\n" + e.getMessage(),
                                        "Failed to open map!",
                                        JOptionPane.ERROR_MESSAGE);
                            });
                            e.printStackTrace();
                            clearMap();
                        }
                    }
                }
                // Clamped because the value comes from the settings file and may lie outside the
                // zoom range; a stored 20 becomes 8.
                settings.viewportScale = Calc.limit(settings.viewportScale, MIN_VIEWPORT_SCALE, MAX_VIEWPORT_SCALE);
                camera.size.set(baseCamSize).multiply(settings.viewportScale);
                camera.pos.set(settings.cameraX, settings.cameraY);
                // The event handler and UI are created lazily on the first entry into edit mode;
                // later entries reuse the UI and re-create only the handler, which is destroyed on
                // leaving.
                if (eventHandler == null)
                    eventHandler = new Editor2DEventHandler(this);
                if (editorUI == null)
                    editorUI = new Editor2DUI(this);
                doWithoutGLContext(() -> editorUI.setEnabled(true));
                instanceList.setStepCondition(stepCondition);
                setVisible(true);
                for (EditorListener l : this.editorListeners)
                    l.stateChanged(this, Flag.EDIT_MODE_STARTED);
            } else {
                // editorUI exists here whenever initialized is true, because leaving edit mode
                // requires having entered it, which created the UI.
                final boolean r;
                if (initialized)
                    r = editorUI.save(false);
                else
                    r = true;
                if (r) {
                    if (initialized) {
                        instanceList.setStepCondition(null);
                        editorUI.setEnabled(false);
                        eventHandler.destroy();
                        eventHandler = null;
                    }
                    isEditingEnabled = false;
                    camera.size.set(baseCamSize);
                    camera.pos.set(0, 0);
                    setVisible(false);
                    for (EditorListener l : this.editorListeners)
                        l.stateChanged(this, Flag.PLAY_MODE_STARTED);
                    dispatchMapStarted();
                } else {
                    // Refusal path: edit mode stays active and the UI is told that its window
                    // close was cancelled.
                    doWithoutGLContext(() -> {
                        JOptionPane.showMessageDialog(
                                null,
                                "Cannot start the game until the file has been saved.",
                                "File was not saved",
                                JOptionPane.INFORMATION_MESSAGE);
                    });
                    editorUI.windowCloseCancelled();
                }
            }
        }
    }

    public boolean isEditingEnabled() {
        return isEditingEnabled;
    }

    public Editor2DEventHandler eventHandler() {
        return eventHandler;
    }

    public File currentFile() {
        return currentFile;
    }

    /**
     * Creates the directory with any missing parents; an existing path that is not a directory, or
     * a failed create, aborts construction with a RuntimeException.
     */
    private void verifyWorkingDir() {
        if (!workingDir.exists()) {
            if (!workingDir.mkdirs())
                throw new RuntimeException("The editor was unable to create the working directory " + workingDir);
        } else if (!workingDir.isDirectory()) {
            throw new RuntimeException("The working directory " + workingDir + " exists, but it is not a directory!");
        }
    }

    /**
     * Persists the editor settings, including camera values taken from this editor by
     * settings.save, and releases the event handler.
     */
    @Override
    public void destroy() {
        settings.save(this);
        if (eventHandler != null)
            eventHandler.destroy();
        eventHandler = null;
    }

    @Override
    public void beginStep() {}

    /**
     * Order in each step: update the mouse, pick the highlighted object unless the mode forbids
     * it, drain all queued events, then apply a pending edit/play toggle. The queue is drained
     * only in edit mode; in play mode events stay queued.
     */
    @Override
    public void step() {
        sixtystage = (byte) Calc.cyclic(sixtystage + 1, 60);
        if (isEditingEnabled) {
            eventHandler.updateMouse();
            if (mode == null || mode.shouldUpdateHighlight())
                chooseHighlightedObject();
            Object next;
            // Handles every event queued so far in one step, so several clicks or keys between
            // frames are processed in arrival order.
            while ((next = dequeue()) != null) {
                if (next instanceof MouseWheelEvent) { // ZOOM
                    MouseWheelEvent e = (MouseWheelEvent) next;
                    boolean zoom;
                    if (mode == null) {
                        zoom = true;
                    } else {
                        zoom = !mode.wheel(e);
                    }
                    if (zoom)
                    {
                        // Each wheel notch doubles or halves the view. The clamp makes the factor
                        // relative to the current scale: at scale 8 a step out gives limit(16) / 8
                        // = 1, so nothing changes.
                        double multiplier = Math.pow(2, e.getWheelRotation());
                        multiplier = Calc.limit(settings.viewportScale * multiplier, MIN_VIEWPORT_SCALE, MAX_VIEWPORT_SCALE) / settings.viewportScale;
                        // Keeps the world point under the cursor fixed: pos' = center - (center -
                        // pos) * m. With the cursor at (100, 0), the camera at (0, 0) and m = 2,
                        // the camera moves to (-100, 0) while its size doubles.
                        V2D center = camera.winToWorld(e.getX(), e.getY());
                        V2D offset = center.clone().sub(camera.pos);
                        offset.multiply(multiplier);
                        camera.pos.set(center).sub(offset);
                        camera.size.multiply(multiplier);
                        settings.viewportScale *= multiplier;
                    }
                } else if (next instanceof MouseEvent) {
                    MouseEvent e = (MouseEvent) next;
                    // A double middle click returns to scale 1 around the cursor; dividing the
                    // offset by the current scale undoes the accumulated zoom factor.
                    if (e.getID() == MouseEvent.MOUSE_CLICKED && e.getButton() == MouseEvent.BUTTON2 && e.getClickCount() == 2) {
                        V2D center = camera.winToWorld(e.getX(), e.getY());
                        V2D offset = center.clone().sub(camera.pos);
                        offset.multiply(1 / settings.viewportScale);
                        camera.pos.set(center).sub(offset);
                        camera.size.set(baseCamSize);
                        settings.viewportScale = 1;
                    } else if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getButton() == MouseEvent.BUTTON2) {
                        // The grabbed point is in world coordinates. During the drag the camera
                        // moves by the mouse offset and mmbDrag is set to pos - (pos - mmbDrag),
                        // its old value, so the grabbed point stays the anchor under the cursor.
                        mmbDrag = eventHandler.getMousePosition(true);
                    } else if (e.getID() == MouseEvent.MOUSE_RELEASED && e.getButton() == MouseEvent.BUTTON2) {
                        mmbDrag = null;
                    } else if (e.getID() == MouseEvent.MOUSE_DRAGGED && mmbDrag != null) {
                        V2D pos = eventHandler.getMousePosition(true);
                        V2D offset = pos.clone().sub(mmbDrag);
                        camera.pos.sub(offset);
                        mmbDrag.set(pos).sub(offset);
                    }

                    // With no active mode, a left press starts Paint and a right press edits the
                    // selection. Because the mode is set before the check below, the new mode also
                    // receives the press that started it.
                    if (mode == null) {
                        if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getButton() == MouseEvent.BUTTON1) {
                            setMode(new Paint(this));
                        } else if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getButton() == MouseEvent.BUTTON3) {
                            if (highlightedObject != null) {
                                // Shift plus right click toggles the highlighted object; a plain
                                // right click replaces the selection, but adds no undo entry when
                                // the object is already the only one selected.
                                if (e.isShiftDown()) {
                                    storeState();
                                    boolean remove = isSelected(highlightedObject);
                                    if (remove) {
                                        Asserter.check(selectedIndices.remove(new Integer(indexOf(highlightedObject))));
                                    } else
                                        selectedIndices.add(indexOf(highlightedObject));
                                    execute(Operation.NO_OPERATION, Operation.NO_OPERATION, true, (remove ? "Removed " : "Added ") + highlightedObject + " to selection", false, false);
                                } else if (selectedIndices.size() != 1 || !isSelected(highlightedObject)) {
                                    // The selection is stored before it changes, so the undo entry
                                    // written by execute (with autoStoreState false) restores the
                                    // selection as it was before the click.
                                    storeState();
                                    selectedIndices.clear();
                                    selectedIndices.add(indexOf(highlightedObject));
                                    execute(Operation.NO_OPERATION, Operation.NO_OPERATION, true, "Selected " + highlightedObject, false, false);
                                }
                            } else if (!e.isShiftDown() && !selectedIndices.isEmpty()) {
                                // Right click on empty space without Shift clears the selection as
                                // an undoable step.
                                storeState();
                                selectedIndices.clear();
                                execute(Operation.NO_OPERATION, Operation.NO_OPERATION, true, "Cleared selection", false, false);
                            }
                        }
                    }
                    if (mode != null)
                        mode.mouse(e);
                } else if (next instanceof KeyEvent) {
                    KeyEvent e = (KeyEvent) next;
                    if (mode != null) {
                        mode.key(e);
                    } else if (e.getID() == KeyEvent.KEY_PRESSED) {
                        // The order of these tests decides which key combination wins: Ctrl+S is
                        // checked before plain S, Shift+Alt+S (MultiScale) before Shift+S, and
                        // Alt+G before the G branch that accepts any other modifiers when
                        // something is selected.
                        if (e.getKeyCode() == KeyEvent.VK_S && e.isControlDown() && !e.isShiftDown()) {
                            editorUI.save(e.isAltDown());
                        } else if (e.getKeyCode() == KeyEvent.VK_O && e.getModifiers() == KeyEvent.CTRL_MASK) {
                            editorUI.open();
                        } else if (e.getKeyCode() == KeyEvent.VK_N && e.getModifiers() == KeyEvent.CTRL_MASK) { // New
                            editorUI.clearMap();
                        } else if (e.getKeyCode() == KeyEvent.VK_F && e.getModifiers() == KeyEvent.CTRL_MASK) {
                            findObjectDialog();
                        } else if (e.getKeyCode() == KeyEvent.VK_SPACE && e.getModifiers() == KeyEvent.SHIFT_MASK) {
                            settings.createPaint.set(!settings.createPaint.get());
                        } else if (e.getKeyCode() == KeyEvent.VK_X && e.getModifiers() == KeyEvent.SHIFT_MASK) {
                            settings.destroyPaint.set(!settings.destroyPaint.get());
                        } else if (e.getKeyCode() == KeyEvent.VK_B && e.getModifiers() == 0) {
                            setMode(new BoxSelect(this, BoxSelect.BoxSelectMode.BOX));
                        } else if ((e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_X) && e.getModifiers() == 0) {
                            deleteSelected();
                        } else if (e.getKeyCode() == KeyEvent.VK_G && e.getModifiers() == KeyEvent.SHIFT_MASK) { // Toggle snap
                            settings.snapEnabled.set(!settings.snapEnabled.get());
                        } else if (e.getKeyCode() == KeyEvent.VK_G && e.getModifiers() == KeyEvent.ALT_MASK) {
                            reset(MASK_LOCATION); // Reset location
                        } else if (e.getKeyCode() == KeyEvent.VK_G && !selectedIndices.isEmpty()) {
                            setMode(new Translate(this, Axes.VIEW, false));
                        } else if (e.getKeyCode() == KeyEvent.VK_D && e.getModifiers() == KeyEvent.SHIFT_MASK) {
                            duplicateSelected();
                        } else if (e.getKeyCode() == KeyEvent.VK_R && e.getModifiers() == KeyEvent.ALT_MASK) {
                            reset(MASK_ROTATION);
                        } else if (e.getKeyCode() == KeyEvent.VK_R && !selectedIndices.isEmpty()) {
                            setMode(new Rotate(this, false));
                        } else if (e.getKeyCode() == KeyEvent.VK_S && e.isShiftDown() && e.isAltDown() && !selectedIndices.isEmpty()) {
                            setMode(new MultiScale(this));
                        } else if (e.getKeyCode() == KeyEvent.VK_S && e.getModifiers() == KeyEvent.SHIFT_MASK) { // Toggle scale snap
                            settings.snapScaleEnabled.set(!settings.snapScaleEnabled.get());
                        } else if (e.getKeyCode() == KeyEvent.VK_S && e.getModifiers() == KeyEvent.ALT_MASK) {
                            reset(MASK_SCALE); // Reset scale
                        } else if (e.getKeyCode() == KeyEvent.VK_S && !selectedIndices.isEmpty()) {
                            setMode(new Scale(this, Scale.ScaleMode.SCALE_AND_MOVE, Axes.VIEW));
                        } else if (e.getKeyCode() == KeyEvent.VK_L && !selectedIndices.isEmpty()) {
                            setMode(new Linking(this));
                        } else if (e.getKeyCode() == KeyEvent.VK_COMMA) {
                            // Comma cycles the pivot mode forward and Shift+comma backward; from
                            // MEDIAN (ordinal 1) a plain comma moves to FIRST_SELECTED.
                            Pivot[] vals = Pivot.values();
                            int ind = Calc.cyclic(settings.pivot.get().ordinal() + (e.isShiftDown() ? -1 : 1), vals.length);
                            settings.pivot.set(vals[ind]);
                        } else if (e.getKeyCode() == KeyEvent.VK_Z && e.isControlDown()) {
                            if (!e.isAltDown() && !e.isShiftDown()) {
                                undo();
                            } else {
                                redo();
                            }
                        } else if (e.getKeyCode() == KeyEvent.VK_Y && e.getModifiers() == KeyEvent.CTRL_MASK) {
                            redo();
                        } else if (e.getKeyCode() == KeyEvent.VK_A) {
                            // A with nothing selected selects the objects on screen, or all
                            // objects when Ctrl is held; with a selection it clears it.
                            if (selectedIndices.isEmpty())
                                selectAll(!e.isControlDown());
                            else
                                selectNone();
                        } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE && isEditingEnabled)
                            toggleEditMode = true;
                    }
                } else if (next instanceof Runnable) {
                    // Queued tasks cancel any active mode first, so they run with no edit in
                    // progress.
                    editorUI.editor.terminateMode(true);
                    ((Runnable) next).run();
                } else {
                    System.err.println("Warning: unknown event: " + next);
                }
            }
        }
        // If the UI window is closing during edit mode, leaving edit mode is requested, which asks
        // to save first. Otherwise a pending Tab or Escape toggle is applied, but entering edit
        // mode also needs canEdit.
        if (editorUI != null && (editorUI.getWindowState() != Editor2DUI.WINDOW_CLOSING || !isEditingEnabled)) {
            if (toggleEditMode && (isEditingEnabled || canEdit))
                setEditingEnabled(!isEditingEnabled);
        } else {
            setEditingEnabled(false);
        }
        // Cleared every step, so a toggle that was refused (for example Tab in play mode with
        // canEdit false) does not carry over.
        toggleEditMode = false;
    }

    /**
     * The inverse captures the selected objects' transforms before they change and op captures
     * them after. execute is called with execute false because the changes have already been
     * applied here.
     */
    void reset(byte mask) {
        StringBuilder sb = new StringBuilder("Reset ");
        Integer[] selected = new Integer[selectedIndices.size()];
        selectedIndices.toArray(selected);
        Operation inv = new Transformation(this, selected);
        boolean first = true;
        if ((mask & MASK_LOCATION) != 0) {
            for (int index : selected) {
                worldObjects.get(index).a.setLocation(0, 0);
            }
            sb.append("location");
            first = false;
        }
        if ((mask & MASK_ROTATION) != 0) {
            for (int index : selected) {
                if (worldObjects.get(index).a instanceof Rotateable2D)
                    ((Rotateable2D) worldObjects.get(index).a).setAngle(0);
            }
            if (!first)
                sb.append(", ");
            sb.append("rotation");
            first = false;
        }
        if ((mask & MASK_SCALE) != 0) {
            // Scale resets to the snap scale size when scale snapping is on and that size is
            // non-zero, and to 1 otherwise.
            final float sc;
            if (settings.snapScaleEnabled.get()) {
                if (settings.snapScaleSize.get() == 0) {
                    sc = 1;
                } else {
                    sc = settings.snapScaleSize.get();
                }
            } else {
                sc = 1;
            }
            for (int index : selected) {
                if (worldObjects.get(index).a instanceof Scaleable2D)
                    ((Scaleable2D) worldObjects.get(index).a).setScale(sc, sc);
            }
            if (!first)
                sb.append(", ");
            sb.append("scale");
            first = false;
        }
        Operation op = new Transformation(this, selected);
        execute(op, inv, false, sb.toString(), true, false);
    }

    void selectNone() {
        storeState();
        selectedIndices.clear();
        execute(Operation.NO_OPERATION, Operation.NO_OPERATION, true, "Cleared selection", false, false);
    }

    /**
     * With onScreenOnly false the selection is not cleared first, and every object is added.
     */
    void selectAll(boolean onScreenOnly) {
        storeState();
        V2D v = new V2D();
        if (onScreenOnly)
            selectedIndices.clear();
        for (int i = 0; i < worldObjects.size(); i++) {
            Placeable2D p = worldObjects.get(i).a;
            v.set(p.getX(), p.getY());
            if (camera.isOnScreen(v) || !onScreenOnly)
                selectedIndices.add(i);
        }
        execute(Operation.NO_OPERATION, Operation.NO_OPERATION, true, "Selected all" + (onScreenOnly ? " on screen" : ""), false, false);
    }

    /**
     * Only for starting a mode; the mode later ends through terminateMode or modeFinished.
     * Constructor parameters in the UI are locked while a mode runs, and mode listeners are
     * notified.
     */
    void setMode(Mode m) {
        assert isEditingEnabled;
        assert m != null : "This method should not be used to clear mode. Use terminateMode or modeFinished as appropriate.";
        this.mode = m;
        editorUI.setParamsLocked(true);
        modeListeners.fireEvents(0);
    }

    /**
     * Each copy is recorded as its own undo entry, but every entry after the first is appended to
     * the first entry's group, so one undo removes all copies and their transforms.
     */
    void duplicateSelected() {
        if (mode != null)
            terminateMode(true);
        if (!selectedIndices.isEmpty()) {
            // The copies' indices are computed as firstTargetIndex + i, which assumes the
            // constructor operations appended them to the end of the list in selection order.
            int firstTargetIndex = worldObjects.size();
            Integer[] selected = new Integer[selectedIndices.size()];
            selectedIndices.toArray(selected);
            boolean first = true;
            for (Integer s : selected) {
                Pair<Placeable2D, ConstructorParams> p = worldObjects.get(s);
                // Only the first copy passes true in the third argument; the later ones pass
                // false.
                ConstructorInvoker consOp = new ConstructorInvoker(p.b, new V2D(p.a.getX(), p.a.getY()), first, true);
                Unconstructor unconsOp = new Unconstructor(consOp);
                execute(consOp, unconsOp, true, "Duplicate " + p.a.getName(), true, !first);
                first = false;
            }
            HashMap<Placeable2D, Integer> objToNewIndex = new HashMap<>();
            // Copies each original's transform onto its duplicate. The inverse is a no-op, because
            // undoing the group's constructor entries removes the duplicates anyway.
            for (int i = 0; i < selected.length; i++) {
                Integer s = selected[i];
                int newS = firstTargetIndex + i;
                Pair<Placeable2D, ConstructorParams> p = worldObjects.get(s);
                objToNewIndex.put(p.a, newS);
                Transformation.TransformationData op = new Transformation.TransformationData(newS, p.a, null, null);
                execute(op, Nop.NO_OPERATION, true, "Duplicate Transforms " + p.a.getName(), true, true);
            }
            // Starts moving the new copies at once; the Translate mode is created with true as its
            // third argument.
            setMode(new Translate(this, Axes.VIEW, true));
        }
    }

    /**
     * Cancels any running mode, then destroys all selected objects as one undoable step whose
     * inverse revives them.
     */
    void deleteSelected() {
        if (mode != null)
            terminateMode(true);
        if (!selectedIndices.isEmpty()) {
            Integer[] selected = new Integer[selectedIndices.size()];
            selectedIndices.toArray(selected);
            Destroyer destroyer = new Destroyer(selected);
            Reviver reviver = new Reviver(destroyer);
            execute(destroyer, reviver, true, "Destroyed selected objects", true, false);
        }
    }

    /**
     * Lists every world object in a dialog with a text filter, and replaces the selection with the
     * chosen entries as one undoable step.
     */
    void findObjectDialog() {
        // Verbose names are computed once, before the dialog opens, and are reused for every
        // filter change.
        HashMap<Placeable2D, String> placeableToVerboseName = new HashMap<>();
        final Placeable2D[] allObjects = new Placeable2D[editorUI.editor.worldObjectsImmutable.size()];
        for (int i = 0; i < allObjects.length; i++) {
            placeableToVerboseName.put(allObjects[i] = editorUI.editor.worldObjectsImmutable.get(i).a, allObjects[i].getNameWithProperties());
        }
        final JPanel findPanel = new JPanel(new VerticalLayout());
        final FilteredListModel<Placeable2D> listModel = new FilteredListModel<>(allObjects, null);
        final JList<Placeable2D> objectList = new JList<>(listModel);
        objectList.setCellRenderer(new Placeable2DCellRenderer());
        final JScrollPane scrollPane = new JScrollPane(objectList);
        scrollPane.setPreferredSize(new Dimension(384, 512));
        final JTextField filter = new JTextField();
        filter.setPreferredSize(new Dimension(384, filter.getPreferredSize().height));
        filter.addAncestorListener(new RequestFocusListener());
        filter.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                change();
            }
            @Override
            public void insertUpdate(DocumentEvent e) {
                change();
            }
            @Override
            public void changedUpdate(DocumentEvent e) {
                change();
            }
            private void change() {
                // A new filter is built on every text change; it captures the lower-cased text at
                // creation and keeps objects whose verbose name contains it, ignoring case.
                listModel.setFilter(new FilteredListModel.Filter<Placeable2D>() {
                    String text;
                    {
                        text = filter.getText().toLowerCase();
                    }
                    @Override
                    public boolean accept(Placeable2D object) {
                        return placeableToVerboseName.get(object).toLowerCase().contains(text);
                    }
                });
                objectList.repaint();
            }
        });
        findPanel.add(scrollPane);
        findPanel.add(filter);
        // One-element array, so the lambda run by doWithoutGLContext can hand back the dialog
        // result.
        int[] ok = new int[1];
        doWithoutGLContext(() -> ok[0] = JOptionPane.showConfirmDialog(editorUI.getFrame(), findPanel, "Find object", JOptionPane.OK_CANCEL_OPTION));
        if (ok[0] == JOptionPane.OK_OPTION) {
            LinkedHashSet<Integer> newIndices = new LinkedHashSet<>();
            // Positions in the filtered list are mapped back to indices in worldObjects by the
            // list model.
            for (int listIndex : objectList.getSelectedIndices()) {
                if (listIndex < listModel.getSize()) // Ignore indices outside the filtered list
                    newIndices.add(listModel.getOriginalIndexFor(listIndex));
            }
            editorUI.editor.setSelectedIndices(newIndices, true);
        }
    }

    /**
     * Chooses the object nearest to the mouse (snapped to the grid when snapSelect is on) and sets
     * highlightedObject, or clears it when nothing is closer than SELECT_DISTANCE.
     */
    private void chooseHighlightedObject() {
        double minDist = Double.MAX_VALUE;
        V2D mouse = eventHandler.getMousePosition(true);
        if (settings.snapSelect.get())
            eventHandler.correctToGrid(mouse);
        V2D v = new V2D();
        Queue<Placeable2D> closest = new LinkedList<>();
        for (Pair<Placeable2D, ConstructorParams> p : worldObjects) {
            v.set(p.a.getX(), p.a.getY());
            // Objects are considered when on screen within the SELECT_DISTANCE margin; Touchable2D
            // objects are always considered, wherever they are.
            if (camera.isOnScreen(v, SELECT_DISTANCE) || p.a instanceof Touchable2D) {
                double d;
                if (!(p.a instanceof Touchable2D) || mode instanceof BoxSelect) {
                    d = v.distance(mouse);
                } else {
                    // Outside BoxSelect, a Touchable2D competes only when the mouse touches it,
                    // with a fixed distance of 1; otherwise it can never be nearest.
                    d = ((Touchable2D) p.a).touches(mouse.x(), mouse.y()) ? 1 : Double.MAX_VALUE; // HACK
                }
                if (d < minDist) {
                    minDist = d;
                    closest.clear();
                }
                if (d == minDist) {
                    closest.add(p.a);
                }
            }
        }
        // Several objects at the same distance are broken by ID. With candidate IDs in order 3, 5,
        // 8 and 5 selected, the loop ends on 8; with 8 selected it ends on 3, so selecting again
        // steps through objects stacked at one spot.
        if (minDist < SELECT_DISTANCE) {
            assert !closest.isEmpty();
            if (closest.size() == 1) {
                highlightedObject = closest.poll();
            } else {
                Placeable2D[] candidates = new Placeable2D[closest.size()];
                closest.toArray(candidates);
                closest = null; // Free up the memory now we don't need it
                // If no candidate is selected, the first tied object in list order is highlighted.
                long highestSelectedID = -1;
                for (Placeable2D p : candidates)
                    if (isSelected(p))
                        if (p.getID() > highestSelectedID)
                            highestSelectedID = p.getID();
                highlightedObject = candidates[0];
                if (highestSelectedID != -1) {
                    for (int i = 1; i < candidates.length; i++) {
                        Placeable2D c = candidates[i];
                        if (highlightedObject.getID() > highestSelectedID) { // If the current highlightedObject is created later than the most recently created selected object
                            if (c.getID() < highlightedObject.getID()) { // Prefer an object created earlier
                                highlightedObject = c;
                            }
                        } else if (c.getID() > highestSelectedID || c.getID() < highlightedObject.getID()) { // Prefer an object created later ...
                            highlightedObject = c; // ... but prefer the earliest object after the highestSelectedObject
                        }
                    }
                }
            }
        } else {
            highlightedObject = null;
        }
    }

    @Override
    public void endStep() {}

    /**
     * Draws, in order: the snap grid, object markers and selection outlines, link lines, the
     * snapped cursor corner, the active mode's overlay, the queued link lines and the mouse
     * cursor. Requires a current GL context.
     */
    @Override
    public void render() {
        EGL<?> egl = EGL.getEGL(GLContext.getCurrentGL());
        MatrixStack m = egl.modelviewMatrix();
        // The grid is drawn in INVERT blend mode so its lines stay visible on any background.
        egl.setBlendMode(BlendMode.INVERT);
        if (settings.snapEnabled.get() && settings.snapVisible.get()) {
            int w = settings.snapWidth.get();
            int h = settings.snapHeight.get();
            // The grid texture is rebuilt only when the snap size changes; a size of 1 or less in
            // either direction leaves no texture, and the size is still recorded so this is not
            // retried every frame.
            if (w != gridTextureWidth || h != gridTextureHeight) {
                GL gl = egl.getGL();
                if (gridTexture != 0) {
                    gl.glDeleteTextures(1, new int[] { gridTexture }, 0);
                    gridTexture = 0;
                }
                if (w > 1 && h > 1) {
                    int[] t = new int[1];
                    gl.glGenTextures(1, t, 0);
                    gridTexture = t[0];
                    gl.glBindTexture(GL.GL_TEXTURE_2D, gridTexture);
                    gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_REPEAT);
                    gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_REPEAT);
                    gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
                    gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
                    if (gl instanceof GL2GL3) {
                        gl.glTexParameteriv(GL.GL_TEXTURE_2D, GL2GL3.GL_TEXTURE_SWIZZLE_RGBA, EGL3.SWIZZLE_MASK_INTENSITY, 0);
                    }
                    // One byte per texel: the top row and the left column are 255 and the rest 0,
                    // so with repeat wrapping each tile draws one grid cell outline.
                    byte[] gt = new byte[w * h];
                    Arrays.fill(gt, 0, w, (byte) 255);
                    for (int i = w; i < gt.length; i += w)
                        gt[i] = (byte) 255;
                    // GL may read rows padded to the unpack alignment; when the packed array is
                    // smaller than what GL will read, it is copied into a larger buffer whose
                    // extra bytes are zero.
                    final int minSize = GLBuffers.sizeof(gl, t, GL2GL3.GL_RED, GL.GL_UNSIGNED_BYTE, w, h, 1, false);
                    ByteBuffer pixels;
                    if (gt.length < minSize)
                        pixels = (ByteBuffer) ByteBuffer.allocate(minSize).put(gt).rewind();
                    else
                        pixels = ByteBuffer.wrap(gt);
                    // Single-channel red texture; on GL2GL3 contexts the swizzle set above makes
                    // that channel act as intensity.
                    gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL2GL3.GL_R8, w, h, 0, GL2GL3.GL_RED, GL.GL_UNSIGNED_BYTE, pixels);
                    gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
                }
                gridTextureWidth = w;
                gridTextureHeight = h;
            }
            // The grid is drawn only on EGL3; on other back ends the texture is created but not
            // drawn.
            if (gridTexture != 0) {
                egl.enableTexture2D(gridTexture, w, h);
                if (egl instanceof EGL3) {
                    egl.setColor(ColorF.GRAY);
                    MatrixStack t = egl.textureMatrix();
                    // The quad starts at the camera position snapped to the grid and is one cell
                    // larger than the view, so the grid covers the screen whatever the offset.
                    V2D upperLeft = eventHandler.correctToGrid(camera.pos.clone(), true);
                    float tw = (float) (camera.size.x() + settings.snapWidth.get());
                    float th = (float) (camera.size.y() + settings.snapHeight.get());
                    m.push();
                    m.translatef((float) upperLeft.x(), (float) upperLeft.y(), 0);
                    m.scalef(tw, th, 1);
                    t.push();
                    // Scaling the texture matrix by size over cell size maps one texel to one
                    // world unit, so the texture repeats once per grid cell.
                    t.scalef(tw / w, th / h, 1);
                    egl.nwSquare.render();
                    t.pop();
                    m.pop();
                }
            }
        }
        egl.setBlendMode(BlendMode.NORMAL);
        ColorF.ColorFMutable color = ColorF.WHITE.getMutableCopy();
        color.setAlpha(0.75f);
        Tex circle = TextureLib.tex("selectableCircle");
        float[] defaultLinkColor = bColors[3].getFloat();
        V2D v = new V2D();
        HashSet<UnorderedPair<Link<?, ?>>> handledConnections = new HashSet<>();
        // Objects off screen are skipped for markers unless they are selected or highlighted;
        // links are drawn for every object.
        for (int i = 0; i < worldObjects.size(); i++) {
            Placeable2D p = worldObjects.get(i).a;
            v.set(p.getX(), p.getY());
            if (camera.isOnScreen(v) || isSelected(p) || p == highlightedObject) {
                // Bit 2 means selected and bit 1 highlighted; the value selects both the frame of
                // the circle texture and the outline colour in bColors.
                int subImage = (isSelected(p) ? 0x2 : 0x0) | (getHighlightedObject() == p ? 0x1 : 0x0);
                // Touchable2D objects get no circle marker, except in BoxSelect mode, where they
                // are picked by position like the others.
                if (!(p instanceof Touchable2D) || mode instanceof BoxSelect) {
                    egl.setColor(color);
                    egl.enableTexture2D(circle, subImage);
                    egl.unitSquare.render(v, 8);
                }
                // Outlines are drawn as wireframe in two passes, a black line three times as wide
                // under a coloured one, both scaled by the window scale; fill mode is restored
                // afterwards.
                if (subImage > 0) {
                    egl.disableTexture();
                    GL2GL3 gl = (GL2GL3) egl.getGL();
                    gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2GL3.GL_LINE);
                    gl.glLineWidth(3 * (float) settings.windowScale);
                    egl.setColor(ColorF.BLACK);
                    egl.setShadeless(true);
                    p.render();
                    egl.setShadeless(false);
                    gl.glLineWidth((float) settings.windowScale);
                    egl.setColor(bColors[subImage]);
                    egl.setShadeless(true);
                    p.render();
                    egl.setShadeless(false);
                    gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2GL3.GL_FILL);
                }
            }
            // Each link pair is drawn once, tracked by an unordered pair of link ends. ct counts
            // the connections drawn from this object across all its link sets.
            Link[] pFields = LinkUtil.getLinkSets(p);
            int ct = 0;
            for (Link<?, ?> pf : pFields) {
                byte func = LinkUtil.getFunc(pf);
                for (Link<?, ?> opf : pf) {
                    if (opf.getOwner() instanceof Placeable2D) {
                        UnorderedPair<Link<?, ?>> connection = new UnorderedPair<>(pf, opf);
                        if (!handledConnections.contains(connection)) {
                            float[] c1 = LinkUtil.getColorOrDefault(pf, defaultLinkColor), c2 = LinkUtil.getColorOrDefault(opf, defaultLinkColor);
                            Placeable2D op = (Placeable2D) opf.getOwner();
                            // Connections after the first are moved 3 units sideways so they do
                            // not cover each other. From (0, 0) to (10, 0): len = 10, xf = 0, yf =
                            // -3, so the line is drawn at y = -3.
                            if (ct != 0) {
                                double len = Calc.dist(p.getX(), p.getY(), op.getX(), op.getY()), d = 3;
                                double xf, yf;
                                if (len != 0) {
                                    xf = d * (op.getY() - p.getY()) / len;
                                    yf = -d * (op.getX() - p.getX()) / len;
                                } else {
                                    xf = 0;
                                    yf = -d;
                                }
                                putLink(p.getX() + xf,
                                        p.getY() + yf,
                                        op.getX() + xf,
                                        op.getY() + yf,
                                        func, c1, c2);
                            } else {
                                putLink(p.getX(), p.getY(), op.getX(), op.getY(), func, c1, c2);
                            }
                            handledConnections.add(connection);
                            ct++;
                        }
                    } else {
                        System.err.println("Warning: '" + pf + "' contains an opposite link '" + opf + "' whose owner is not placeable: '" + opf.getOwner() + "'");
                    }
                }
            }
        }
        // The cursor corner uses the grid-snapped mouse position, while the cursor arrow drawn
        // last uses the raw position.
        egl.setLineWidth(1f);
        egl.setColor(ColorF.WHITE);
        V2D mouse = eventHandler.getMousePosition(false);
        V2F mouse2F = mouse.asV2F();
        eventHandler.correctToGrid(mouse);
        V2F mouse2FSnap = mouse.asV2F();
        egl.setBlendMode(BlendMode.INVERT);
        if ((mode == null || mode.shouldUpdateHighlight()) && settings.snapEnabled.get() && settings.snapSelect.get()) {
            m.push();
            egl.enableTexture2D(TextureLib.tex(cornerTexture), 0);
            egl.unitSquare.render(mouse2FSnap, 4f);
            m.pop();
        }
        egl.setBlendMode(BlendMode.NORMAL);
        egl.setColor(ColorF.WHITE);
        egl.disableTexture();
        // The mode's overlay is drawn before the line buffer is flushed, so lines a mode adds to
        // lineBuffer appear in the same frame.
        if (mode != null)
            mode.render(egl);
        egl.setBlendMode(BlendMode.NORMAL);
        egl.setColor(ColorF.WHITE);
        // Lines queued by putLink and by modes are drawn once and cleared, so they must be queued
        // again every frame.
        lineBuffer.render(egl);
        lineBuffer.clear();
        m.push();
        egl.enableTexture2D(TextureLib.tex(mouseTexture), 0);
        egl.nwSquare.render(mouse2F, 15f);
        m.pop();
        egl.disableTexture();
    }

    /**
     * May be called from any thread; events are handled in the next step on the editor thread, in
     * arrival order.
     */
    public synchronized void enqueue(Object o) {
        eventQueue.offer(o);
    }

    private synchronized Object dequeue() {
        return eventQueue.poll();
    }

    /**
     * Returns the first selected object for FIRST_SELECTED and the last selected object for every
     * other pivot mode; null with an empty selection.
     */
    public Placeable2D getPivotObject() {
        if (this.selectedIndices.isEmpty())
            return null;
        if (settings.pivot.get() == Pivot.FIRST_SELECTED)
            return worldObjects.get(extract(selectedIndices, 0)).a;
        else
            return worldObjects.get(extract(selectedIndices, selectedIndices.size() - 1)).a;
    }

    /**
     * A null set clears the selection. With writeUndo true, the change becomes an undoable step.
     */
    public void setSelectedIndices(LinkedHashSet<Integer> newIndices, boolean writeUndo) {
        if (writeUndo)
            storeState();
        selectedIndices.clear();
        if (newIndices != null)
            selectedIndices.addAll(newIndices);
        if (writeUndo)
            execute(Operation.NO_OPERATION, Operation.NO_OPERATION, true, "Select objects in list", false, false);
    }

    /**
     * Records op and inverse in the current undo slot, optionally applies op, then advances the
     * position. With appendLastOperation, the slot shares the previous slot's counter and
     * increments it, so undo and redo treat the whole group as one step.
     */
    public boolean execute(Operation op,
            Operation inverse,
            boolean execute,
            String message,
            boolean autoStoreState,
            boolean appendLastOperation) {
        StateInfo oldState = null;
        try {
            if (autoStoreState)
                storeState();
            // Precondition: the selection state for this slot is stored, either by autoStoreState
            // or by an earlier storeState call.
            assert undoList.stateList[undoList.position] != null : "The current selection state must be stored before " +
                    "executing an operation! AutoStore was: " + autoStoreState;
            oldState = undoList.stateList[undoList.position];
            undoList.strings[undoList.position] = message;
            undoList.undoList[undoList.position] = inverse;
            undoList.redoList[undoList.position] = op;
            // Grouping shares one Property object: duplicating two objects fills four slots, all
            // pointing at one counter of 4, so undo pops four entries.
            if (appendLastOperation && undoList.position > 0) {
                undoList.undoCounts[undoList.position] = undoList.undoCounts[undoList.position - 1];
                undoList.undoCounts[undoList.position].set(undoList.undoCounts[undoList.position].get() + 1);
            } else {
                undoList.undoCounts[undoList.position] = new Property<Integer>(1);
            }
            if (execute)
                op.apply(this);
            // Reaching 512 shifts every slot down by one and drops the oldest entry, leaving the
            // position at 511.
            undoList.position++;
            if (undoList.position >= 512) {
                for (int i = 0; i < 511; i++) {
                    undoList.undoList[i] = undoList.undoList[i + 1];
                    undoList.redoList[i] = undoList.redoList[i + 1];
                    undoList.stateList[i] = undoList.stateList[i + 1];
                    undoList.strings[i] = undoList.strings[i + 1];
                    undoList.undoCounts[i] = undoList.undoCounts[i + 1];
                }
                undoList.position--;
            } else {
                // Clearing the next slots cuts off the redo branch: a new operation after an undo
                // discards the entries that could have been redone.
                undoList.undoList[undoList.position] = null;
                undoList.redoList[undoList.position] = null;
                undoList.strings[undoList.position] = null;
                undoList.undoCounts[undoList.position] = null;
                if (undoList.position < 511)
                    undoList.stateList[undoList.position + 1] = null;
            }
            editorUI.message(message);
        } catch (OperationFailedException e) {
            System.err.println("Could not complete the operation!");
            editorUI.message("Operation failed! " + e.getMessage());
            e.printStackTrace();
            // On failure the slot is cleared, the position stays where it was, and the selection
            // stored before the operation is restored.
            undoList.undoList[undoList.position] = null;
            undoList.redoList[undoList.position] = null;
            undoList.strings[undoList.position] = null;
            applyState();
            return false;
        } finally {
            // The UI is told about selection changes only when the selection differs from the
            // stored state, but it is told about every completed operation, including failed ones.
            if ((oldState == null) || (!oldState.compareSet(selectedIndices))) // If the state of selection differs now
                editorUI.selectionChanged();
            editorUI.operationCompleted();
        }
        return true;
    }

    /**
     * Undoes the whole group that ends just before the current position, using the group's shared
     * count.
     */
    void undo() {
        if (undoList.position > 0 && undoList.undoCounts[undoList.position - 1] != null) {
            undo(undoList.undoCounts[undoList.position - 1].get());
        }
    }

    /**
     * Saves the current selection at the current position so redo can restore it, steps back one
     * slot, applies that slot's inverse and restores the selection recorded before the operation.
     * Recurses for the remaining steps of a group.
     */
    private void undo(int maxSteps) {
        StateInfo oldState = new StateInfo(selectedIndices);
        try {
            terminateMode(true);
            if (undoList.position <= 0)
                return;
            storeState();
            undoList.position--;
            undoList.undoList[undoList.position].apply(this);
            applyState();
            editorUI.message("Undo: " + undoList.strings[undoList.position]);
            if (maxSteps > 1)
                undo(maxSteps - 1);
        } catch (OperationFailedException e) {
            System.err.println("Could not undo!");
            editorUI.message("Undo failed! " + e.getMessage());
            e.printStackTrace();
            // A failed inverse puts the position back, so the failed step stays undoable, and
            // restores the stored selection.
            undoList.position++;
            applyState();
        } finally {
            if ((oldState == null) || (!oldState.compareSet(selectedIndices))) // If the state of selection differs now
                editorUI.selectionChanged();
            editorUI.operationCompleted();
        }
    }

    /**
     * Redoes the group that starts at the current position, using the shared count stored there.
     */
    void redo() {
        if (undoList.position < 512 && undoList.undoCounts[undoList.position] != null) {
            redo(undoList.undoCounts[undoList.position].get());
        }
    }

    /**
     * Each step needs an inverse, an operation and the selection state after the step, stored at
     * the next slot by the earlier undo; without them it stops quietly.
     */
    private void redo(int maxSteps) {
        StateInfo oldState = undoList.stateList[undoList.position];
        try {
            terminateMode(true);
            if (undoList.position >= 511)
                return;
            if (undoList.undoList[undoList.position] == null)
                return;
            if (undoList.redoList[undoList.position] == null)
                return;
            if (undoList.stateList[undoList.position + 1] == null) // MISSING STATEINFO
                return;
            // The current selection is saved first so that a later undo of this step can restore
            // it.
            storeState();
            undoList.redoList[undoList.position].apply(this);
            editorUI.message("Redo: " + undoList.strings[undoList.position]);
            undoList.position++;
            applyState();
            if (maxSteps > 1)
                redo(maxSteps - 1);
        } catch (OperationFailedException e) {
            System.err.println("Could not redo!");
            editorUI.message("Redo failed! " + e.getMessage());
            e.printStackTrace();
            applyState();
        } finally {
            if ((oldState == null) || (!oldState.compareSet(selectedIndices))) // If the state of selection differs now
                editorUI.selectionChanged();
            editorUI.operationCompleted();
        }
    }

    /**
     * Overwrites the selection snapshot for the current undo slot.
     */
    public void storeState() {
        undoList.stateList[undoList.position] = new StateInfo(selectedIndices);
    }

    /**
     * Precondition: a snapshot is stored for the current slot.
     */
    public void applyState() {
        undoList.stateList[undoList.position].apply(this);
    }

    /**
     * Inserts the pair at createAtIndex, where -1 means append, and returns the index used. When
     * inserting in the middle, selected indices at or after that index move up: with {2, 5}
     * selected, inserting at 3 gives {2, 6}.
     */
    public int objectCreated(Pair<Placeable2D, ConstructorParams> o,
            boolean clearSelection,
            boolean appendSelection,
            int createAtIndex) {
        assert !o.a.isDestroyed();
        if (createAtIndex == -1)
            createAtIndex = worldObjects.size();
        if (createAtIndex != worldObjects.size()) {
            LinkedHashSet<Integer> old = new LinkedHashSet<>(selectedIndices);
            selectedIndices.clear();
            for (Integer j : old) {
                if (j >= createAtIndex)
                    selectedIndices.add(j + 1);
                else
                    selectedIndices.add(j);
            }
        }
        worldObjects.add(createAtIndex, o);
        if (clearSelection)
            selectedIndices.clear();
        // The new object is selected after an optional clear, so clearSelection with
        // appendSelection leaves it as the only selected object.
        if (appendSelection) {
            int ind = indexOf(o);
            assert ind != -1 && (createAtIndex == -1 || (ind == createAtIndex));
            selectedIndices.add(ind);
        }
        return createAtIndex;
    }

    /**
     * Removes the pair found by indexOf and drops that index from the selection.
     */
    public void objectUncreated(Pair<Placeable2D, ConstructorParams> p) {
        int index = indexOf(p);
        if (index == -1)
            System.err.println("Warning: Attempting to remove unknown object " + p.a);
        worldObjects.remove(index);
        selectedIndices.remove(new Integer(index));
    }

    /**
     * Removes each destroyed object in list order and returns the index each had at the moment it
     * was removed. From [A, B, C, D], destroying B then D gives [1, 2], because D is already at 2
     * once B is gone.
     */
    public int[] objectsDestroyed(ArrayList<Pair<Placeable2D, ConstructorParams>> destroyedObjects) {
        int[] indices = new int[destroyedObjects.size()];
        int i;
        for (int j = 0; j < destroyedObjects.size(); j++) {
            assert destroyedObjects.get(j).a.isDestroyed() : destroyedObjects.get(j).a + " hasn't been destroyed yet!";
            if (destroyedObjects.get(j).a == highlightedObject)
                highlightedObject = null;
            Object removed = null;
            for (i = 0; i < worldObjects.size(); i++) {
                Placeable2D p = worldObjects.get(i).a;
                if (destroyedObjects.get(j).a == p) {
                    if (selectedIndices.contains(new Integer(i)))
                        selectedIndices.remove(new Integer(i));
                    removed = worldObjects.remove(i);
                    LinkedHashSet<Integer> old = new LinkedHashSet<>(selectedIndices);
                    selectedIndices.clear();
                    for (Integer selIndex : old) {
                        if (selIndex > i)
                            selectedIndices.add(selIndex - 1);
                        else
                            selectedIndices.add(selIndex);
                    }
                    // These positions only rebuild the list when objectsRevived inserts in reverse
                    // order: D at 2, then B at 1, gives [A, B, C, D] again.
                    indices[j] = i;
                    break;
                }
            }
            assert removed != null : "Destroyed non-existing object: " + destroyedObjects.get(j).a;
        }
        return indices;
    }

    /**
     * Reinserts objects in reverse order at the indices returned by objectsDestroyed, then
     * reapplies their links. A link that fails is printed and skipped so the other links are still
     * restored. The selection is left as it is.
     */
    public void objectsRevived(ArrayList<Pair<Placeable2D, ConstructorParams>> objects, int[] indices, ArrayList<LinkOperation> linkData) {
        assert indices.length == objects.size();
        for (int i = indices.length - 1; i >= 0; i--) {
            assert !objects.get(i).a.isDestroyed() : objects.get(i).a + " hasn't been revived yet!";
            worldObjects.add(indices[i], objects.get(i));
        }
        for (LinkOperation l : linkData)
            try {
                l.apply(this);
            } catch (OperationFailedException e) {
                e.printStackTrace();
            }
    }

    /**
     * Returns the element at a position in insertion order, or null when the position is out of
     * range; it walks the set, so cost grows with its size.
     */
    static <T> T extract(LinkedHashSet<T> linkedHashSet, int insertionIndex) {
        int count = 0;
        for (T t : linkedHashSet) {
            if (count == insertionIndex)
                return t;
            count++;
        }
        return null;
    }

    public Placeable2D getHighlightedObject() {
        return highlightedObject;
    }

    public boolean isSelected(Object t) {
        int index = indexOf(t);
        if (index >= 0)
            return selectedIndices.contains(index);
        else
            return false;
    }

    /**
     * Accepts a Placeable2D or a Pair holding one, and returns -1 for anything else. A cached
     * index is used only if that slot still holds the same object; otherwise ArrayList.indexOf is
     * tried with the argument, then each entry's object is compared with equals, and only that
     * last scan updates the cache.
     */
    public int indexOf(Object t) {
        Placeable2D p;
        if (t instanceof Placeable2D)
            p = (Placeable2D) t;
        else if ((t instanceof Pair) && (((Pair) t).a instanceof Placeable2D))
            p = (Placeable2D) ((Pair) t).a;
        else
            return -1;
        Integer cached = indexCache.get(p);
        if (cached != null && cached < worldObjects.size() && worldObjects.get(cached).a == p)
            return cached.intValue();
        else {
            int index = worldObjects.indexOf(t);
            if (index >= 0)
                return index;
            else {
                for (int i = 0; i < worldObjects.size(); i++) {
                    if (worldObjects.get(i).a.equals(t)) {
                        indexCache.put(p, i);
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Turns a proposed name into a unique identifier-like name. "3 Door!" becomes "Door"; if that
     * is taken, a suffix of '_' plus the counter formatted with the pattern "0000" is added, using
     * the lowest counter that is free.
     */
    public String getUniqueName(Placeable2D src, String defaultName) {
        defaultName = defaultName.replaceAll("[^A-Za-z0-9_]+", "");
        while (defaultName.length() > 0 && !Character.isJavaIdentifierStart(defaultName.charAt(0)))
            defaultName = defaultName.substring(1);
        if (defaultName.length() == 0)
            defaultName = "object";
        if (!isUniqueName(src, defaultName)) {
            // An existing five-character suffix beginning with '_' is stripped before counting, so
            // renumbering a duplicate replaces its suffix instead of adding a second one.
            if (defaultName.length() >= 5 && defaultName.charAt(defaultName.length() - 5) == '_')
                defaultName = defaultName.substring(0, defaultName.length() - 5);
            DecimalFormat f = new DecimalFormat("0000");
            int cnt = 1;
            while (!isUniqueName(src, defaultName + '_' + f.format(cnt)))
                cnt++;
            defaultName = defaultName + '_' + f.format(cnt);
        }
        return defaultName;
    }

    /**
     * Checks Java identifier characters only; reserved words are not rejected.
     */
    public static boolean isValidName(String name) {
        if (name == null || name.isEmpty())
            return false;
        if (!Character.isJavaIdentifierStart(name.charAt(0))) {
            return false;
        } else {
            for (int i = 1; i < name.length(); i++)
                if (!Character.isJavaIdentifierPart(name.charAt(i)))
                    return false;
        }
        return true;
    }

    /**
     * src is skipped, so an object keeps its own name when renamed to it; objects with a null name
     * never clash.
     */
    public boolean isUniqueName(Placeable2D src, String name) {
        ArrayList<Pair<Placeable2D, ConstructorParams>> ps = worldObjects;
        for (int i = 0; i < ps.size(); i++) {
            Pair<Placeable2D, ConstructorParams> p = ps.get(i);
            if (p.a == src)
                continue;
            if (p.a.getName() != null && p.a.getName().equals(name)) {
                return false;
            }
        }
        return true;
    }

    public ConstructorParams getSelectedConstructorParams() {
        if (editorUI == null)
            return null;
        return editorUI.getSelectedConstructorParams();
    }

    /**
     * Expects the mode to call modeFinished while terminating, which clears mode; the assertion
     * catches modes that do not.
     */
    public void terminateMode(boolean cancel) {
        if (mode != null)
            mode.terminate(cancel);
        assert mode == null : "Mode was terminated but never finished: " + mode;
    }

    /**
     * Clears the mode, notifies mode listeners and unlocks the constructor parameters in the UI
     * again.
     */
    public void modeFinished() {
        mode = null;
        modeListeners.fireEvents(0);
        editorUI.setParamsLocked(false);
    }

    /**
     * Writes byte 1, the ASCII version name and byte 0, then with Kryo an optional room settings
     * object and an Operation array. The array holds constructors for every object, then
     * transforms by index, then links, then the selection, because open replays it in that order
     * and later entries refer to indices created earlier.
     */
    void save(File f) throws IOException {
        if (f == null)
            throw new FileNotFoundException("Null is not a file.");
        Output output = null;
        try {
            final KryoInstance.Version version = KryoInstance.Version.VERSION_002;
            final TranslatingClassResolver res = KryoInstance.classResolver(version);
            for (Pair<String, Class<?>> e : refactoredClassNames)
                res.addTranslation(e.a, e.b);
            // The previous file is rotated into the backups folder before the new one is written;
            // a failure to create that folder aborts the save.
            backup(f);
            final FileOutputStream fos = new FileOutputStream(f);
            fos.write(1); // ASCII Start of Heading
            fos.write(version.getName().getBytes(StandardCharsets.US_ASCII));
            fos.write(0); // ASCII Null
            output = new Output(fos);
            // Room settings are written only when present; open detects them by checking whether
            // the first object read is an AdditionalSettings.
            if (currentRoomSettings != null) {
                if (version.useSerializerMap)
                    KryoInstance.serializerMap(version)
                            .setSerializer(
                                    currentRoomSettings.getClass(),
                                    currentRoomSettings.getSerializer(version),
                                    false);
                KryoInstance.kryo(version).writeClassAndObject(output, currentRoomSettings);
            }
            final ArrayList<Operation> ops = new ArrayList<>();
            for (Pair<Placeable2D, ConstructorParams> p : worldObjects) {
                ops.add(new ConstructorInvoker(p.b, new V2D(p.a.getX(), p.a.getY()), false, false));
            }
            // TransformationData uses the list index, which matches the order in which the
            // constructors above recreate the objects.
            for (int i = 0; i < worldObjects.size(); i++) {
                Pair<Placeable2D, ConstructorParams> p = worldObjects.get(i);
                ops.add(new Transformation.TransformationData(i, p.a, null, null));
            }
            // Only link sets whose opposite owner type is Placeable2D are saved, and each
            // unordered pair of ends is written once.
            HashSet<UnorderedPair<Link<?, ?>>> handledConnections = new HashSet<>();
            for (int i = 0; i < worldObjects.size(); i++) {
                Placeable2D p = worldObjects.get(i).a;
                Link[] pFields = LinkUtil.getLinkSets(p);
                for (Link<?, ?> pf : pFields) {
                    if (Placeable2D.class.isAssignableFrom(pf.getOppositeOwnerType())) {
                        for (Link<?, ?> opf : pf) {
                            UnorderedPair<Link<?, ?>> connection = new UnorderedPair<>(pf, opf);
                            if (!handledConnections.contains(connection)) {
                                ops.add(new LinkOperation(this, pf, opf));
                                handledConnections.add(connection);
                            }
                        }
                    }
                }
            }
            ops.add(new StateInfo(selectedIndices));
            Operation[] operations = new Operation[ops.size()];
            ops.toArray(operations);
            // currentFile and the default map name change only after the data is fully written;
            // any failure is wrapped in an IOException.
            KryoInstance.kryo(version).writeClassAndObject(output, operations);
            currentFile = f;
            dumpDefaultMapName();
            settings.save(this);
            for (EditorListener l : this.editorListeners)
                l.stateChanged(this, Flag.MAP_SAVED);
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            if (output != null)
                output.close();
        }
    }

    /**
     * Shifts the existing chain down by one: map to .bak1, .bak1 to .bak2 and so on, stopping at
     * the first missing link. With the map and .bak1 present, .bak1 becomes .bak2 and the map
     * becomes .bak1, leaving the map path free.
     */
    private void backup(File f) throws IOException {
        File[] backups = new File[NUM_BACKUPS + 1];
        File backupsDir = new File(workingDir, "editorBackups");
        if ((!backupsDir.exists() && !backupsDir.mkdirs()) || !backupsDir.isDirectory()) {
            throw new IOException("Could not create backups folder: " + backupsDir);
        }
        backups[0] = f;
        for (int i = 1; i <= NUM_BACKUPS; i++) {
            if (!backups[i - 1].exists())
                break;
            backups[i] = new File(backupsDir, f.getName() + ".bak" + i);
        }
        // Only a full chain reaches .bak16, which is deleted first so the rename from .bak15 can
        // take its name.
        if (backups[NUM_BACKUPS] != null && backups[NUM_BACKUPS].exists())
            if (!backups[NUM_BACKUPS].delete())
                System.err.println("There was a problem deleting oldest backup: " + backups[NUM_BACKUPS]);
        for (int i = NUM_BACKUPS; i > 0; i--)
            if (backups[i] != null)
                if (!backups[i - 1].renameTo(backups[i]))
                    System.err.println("There was a problem renaming backup: " + backups[i - 1] + " to: " + backups[i]);
    }

    /**
     * Replaces the current map with the one in the file. Old objects are kept aside and destroyed
     * only after the new operations have been applied, so a failure can put the old map back.
     */
    public void open(File f) throws IOException {
        if (f == null)
            throw new FileNotFoundException("Null is not a file.");
        if (!f.exists())
            throw new FileNotFoundException(f + " doesn't exist.");
        // Files inside the backups folder still load, but a warning dialog is shown first.
        if (f.getParent().endsWith("editorBackups"))
            doWithoutGLContext(() -> {
                JOptionPane.showMessageDialog(
                        null,
                        "Warning: The current map file is in a backups folder.\nYou should save as a different file as soon as possible.",
                        "Map is a backup",
                        JOptionPane.WARNING_MESSAGE);
            });
        ArrayList<Pair<Placeable2D, ConstructorParams>> worldObjectsOld = new ArrayList<>(worldObjects);
        LinkedHashSet<Integer> oldSelected = new LinkedHashSet<>(selectedIndices);
        Input in = null;
        FileInputStream fin = null;
        try {
            // IDs handed out before and after loading bracket the entities created by the load,
            // used below to remove stray Ephemeral entities.
            long OLD_INSTANCE_ID_LIMIT = EntityBase.getIDCounter();
            // The selection is cleared without an undo entry because the history is cleared once
            // loading succeeds.
            setSelectedIndices(null, false);
            worldObjects.clear();
            for (EditorListener l : this.editorListeners)
                l.stateChanged(this, Flag.OPENING_MAP);
            fin = new FileInputStream(f);
            KryoInstance.Version version;
            try {
                int ch = fin.read();
                if (ch != 1)
                    throw new IllegalArgumentException("No SOH character for the version string");
                // The version name may be at most as long as "VERSION_XXX"; a longer one is
                // rejected as invalid.
                byte[] buf = new byte["VERSION_XXX".length()];
                for (int i = 0; true; i++) {
                    ch = fin.read();
                    if (ch == 0) { // ASCII Null
                        String str = new String(buf, 0, i, StandardCharsets.US_ASCII);
                        if (str.isEmpty())
                            throw new IllegalArgumentException("File predates version string mechanism");
                        version = KryoInstance.Version.valueOf(KryoInstance.Version.class, str);
                        break;
                    } else if (ch == -1) {
                        throw new IllegalArgumentException("File ended before version string was terminated");
                    } else {
                        if (i >= buf.length)
                            throw new IllegalArgumentException("Version string was too long");
                        buf[i] = (byte) ch;
                    }
                }
            } catch (IOException | IllegalArgumentException e) {
                // A file without a valid header is reopened from the start and read with a null
                // version.
                System.err.println(f.getName() + " has no valid version string: " + e.getClass().getSimpleName() + ": " + e.getMessage() + ", using version null");
                fin.close();
                fin = new FileInputStream(f);
                version = null;
            }
            in = new Input(fin);
            System.out.println("Editor2D reading " + f + " with KryoInstance Version " + version);
            final TranslatingClassResolver res = KryoInstance.classResolver(version);
            for (Pair<String, Class<?>> e : refactoredClassNames)
                res.addTranslation(e.a, e.b);
            if (currentRoomSettings != null && version != null && version.useSerializerMap)
                KryoInstance.serializerMap(version)
                        .setSerializer(
                                currentRoomSettings.getClass(),
                                currentRoomSettings.getSerializer(version),
                                false);
            // The first object is read, then checked: if it is room settings, the operation array
            // follows it.
            Class<?> nextClass = KryoInstance.kryo(version).readClass(in).getType();
            Object nextObj = KryoInstance.kryo(version).readObject(in, nextClass);
            AdditionalSettings newRoomSettings;
            // The room settings object, if present, precedes the operations
            if (AdditionalSettings.class.isAssignableFrom(nextClass)) {
                newRoomSettings = (AdditionalSettings) nextObj;
                nextClass = KryoInstance.kryo(version).readClass(in).getType();
                nextObj = KryoInstance.kryo(version).readObject(in, nextClass);
            } else {
                newRoomSettings = null;
            }
            // Replaying the operations rebuilds objects, transforms, links and selection through
            // the same callbacks used by editing.
            Operation[] operations = (Operation[]) nextObj;
            for (Operation o : operations) {
                o.apply(this);
            }
            long NEW_INSTANCE_ID_LIMIT = EntityBase.getIDCounter();
            for (Pair<Placeable2D, ConstructorParams> ps : worldObjectsOld) {
                try {
                    if (!ps.a.isDestroyed())
                        ps.a.destroy();
                    else if ((warningPolicy & IGNORE_OBJECT_DESTRUCTION) == 0)
                        System.err.println("Warning: " + ps.a + " was prematurely destroyed when loading the new map");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Ephemeral entities created during loading survive and all other live Ephemeral
            // entities are destroyed. If the counter was 100 before and 130 after, IDs 100 to 129
            // are kept.
            for (EntityBase e : instanceList.toArray()) {
                if (!e.isDestroyed())
                    if (e instanceof Ephemeral)
                        if (e.getID() >= NEW_INSTANCE_ID_LIMIT || e.getID() < OLD_INSTANCE_ID_LIMIT)
                            e.destroy();
            }
            // The history is cleared because its indices refer to the old map.
            undoList.clear();
            if (newRoomSettings != null) {
                // Loaded room settings replace the current ones only if they have the same class;
                // otherwise the current object is kept and a warning is printed.
                if (currentRoomSettings != null && currentRoomSettings.getClass().equals(newRoomSettings.getClass())) {
                    currentRoomSettings = newRoomSettings;
                } else {
                    System.err.println("Warning: Loading a room with additional settings object ("
                            + newRoomSettings + ") which is incompatible with the editor's settings("
                            + currentRoomSettings + "). Keeping the current settings object.");
                }
            }
            if (this.currentRoomSettings != null)
                this.currentRoomSettings.initialize(this);
            if (this.editorUI != null) {
                this.editorUI.selectionChanged();
                this.editorUI.roomSettingsChanged();
            }
            Flag flag;
            // Reopening the same file reports MAP_RELOADED, any other file MAP_LOADED.
            if (currentFile == null ? f == null : currentFile.equals(f))
                flag = Flag.MAP_RELOADED;
            else
                flag = Flag.MAP_LOADED;
            currentFile = f;
            if (canEdit)
                dumpDefaultMapName();
            for (EditorListener l : this.editorListeners)
                l.stateChanged(this, flag);
        } catch (Exception e) {
            // Rollback destroys the partly loaded objects and restores the old list and selection;
            // the current file and room settings are not changed.
            for (Pair<Placeable2D, ConstructorParams> ps : worldObjects) {
                ps.a.destroy();
            }
            setSelectedIndices(oldSelected, false);
            worldObjects.clear();
            worldObjects.addAll(worldObjectsOld);
            if (editorUI != null)
                editorUI.selectionChanged();
            throw new IOException(e);
        } finally {
            if (in != null)
                in.close();
            if (fin != null)
                fin.close();
        }
    }

    /**
     * Destroys every world object and every live Ephemeral entity, clears the list and history,
     * re-creates room settings of the same class and forgets the current file.
     */
    void clearMap() {
        setSelectedIndices(null, false);
        for (Pair<Placeable2D, ConstructorParams> ps : worldObjects) {
            try {
                if (!ps.a.isDestroyed())
                    ps.a.destroy();
                else if ((warningPolicy & IGNORE_OBJECT_DESTRUCTION) == 0)
                    System.err.println("Warning: " + ps.a + " was prematurely destroyed when loading the new map");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (EntityBase e : instanceList.toArray()) {
            if (!e.isDestroyed())
                if (e instanceof Ephemeral)
                    e.destroy();
        }
        worldObjects.clear();
        undoList.clear();
        if (this.currentRoomSettings != null) {
            // TODO Naive solution. Investigate whether it is better to call initialize again without creating a new instance.
            newRoomSettings(currentRoomSettings.getClass());
        }
        if (this.editorUI != null) {
            this.editorUI.selectionChanged();
            this.editorUI.roomSettingsChanged();
        }
        currentFile = null;
        for (EditorListener l : this.editorListeners)
            l.stateChanged(this, Flag.EMPTY_MAP_LOADED);
    }

    /**
     * Stores the current file's path relative to the working directory in
     * editorSettings/defaultMap.txt, only if that folder exists. A file outside the working
     * directory only produces a warning.
     */
    void dumpDefaultMapName() {
        File settingsDir = new File(workingDir, "editorSettings");
        if (!settingsDir.exists())
            return;
        PrintWriter pw = null;
        try {
            Stack<String> reversePath = new Stack<>();
            // Canonical paths make the parent walk comparable with the working directory. For
            // /w/maps/a.map under /w, the stack pops into "/maps/a.map".
            File target = workingDir.getCanonicalFile(), search = currentFile.getCanonicalFile();
            boolean first = true;
            while (search != null) {
                if (!first)
                    reversePath.push("/");
                if (!search.equals(target)) {
                    reversePath.push(search.getName());
                    search = search.getParentFile();
                    first = false;
                } else {
                    break;
                }
            }
            // Reaching the file system root without meeting the working directory means the file
            // lies outside it.
            if (search == null) {
                System.err.println("Warning: " + currentFile + " is not relative to the working directory " + workingDir + ", cannot use it as default map.");
                return;
            }
            StringBuilder sb = new StringBuilder();
            while (!reversePath.isEmpty())
                sb.append(reversePath.pop());
            String name = sb.toString();
            System.out.println("Setting default map: " + name);
            File f = new File(settingsDir, "defaultMap.txt");
            pw = new PrintWriter(f);
            pw.println(name);
        } catch (Exception e) {
            System.err.println("Error: Could not save default map");
            e.printStackTrace();
        } finally {
            try {
                if (pw != null)
                    pw.close();
            } catch (Exception e) {}
        }
    }

    /**
     * Reads the first line of the default map file and resolves it against the working directory;
     * a missing file or empty content gives null.
     */
    File getDefaultMapName() {
        BufferedReader br = null;
        String ret = null;
        try {
            File f = new File(workingDir, "editorSettings/defaultMap.txt");
            br = new BufferedReader(new FileReader(f));
            ret = br.readLine();
            System.out.println("Default map is: " + ret);
        } catch (Exception e) {
            System.out.println("Could not read default map, using: " + ret);
            System.out.println('(' + e.getMessage() + ')');
        } finally {
            try {
                if (br != null)
                    br.close();
            } catch (Exception e) {}
        }
        if (ret == null)
            return null;
        return new File(workingDir, ret);
    }

    public UpscalingJFrame getFrame() {
        if (editorUI == null)
            return null;
        return editorUI.editorFrame;
    }

    public Mode mode() {
        return mode;
    }

    public Editor2DUI editorUI() {
        return editorUI;
    }

    /**
     * Returns a new vector with the pivot position for the current pivot mode, or null when
     * nothing is selected.
     */
    public V2D getPivotPos() {
        V2D pivot = new V2D();
        if (selectedIndices.isEmpty())
            return null;
        Placeable2D myPivot;
        Pivot pivotMode = settings.pivot.get();
        if (pivotMode == Pivot.FIRST_SELECTED) {
            myPivot = worldObjects.get(extract(selectedIndices, 0)).a;
            pivot.set(myPivot.getX(), myPivot.getY());
        } else if (pivotMode == Pivot.LAST_SELECTED) {
            myPivot = worldObjects.get(extract(selectedIndices, selectedIndices.size() - 1)).a;
            pivot.set(myPivot.getX(), myPivot.getY());
        } else if (pivotMode == Pivot.MEAN) {
            pivot.set(V2D.ZERO);
            for (Integer selIndex : selectedIndices) {
                myPivot = worldObjects.get(selIndex).a;
                pivot.add(myPivot.getX(), myPivot.getY());
            }
            pivot.multiply(1. / selectedIndices.size());
        } else if (pivotMode == Pivot.MEDIAN) {
            // Starts from the widest bounds so the first selected position sets every minimum and
            // maximum.
            double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE,
                    maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
            for (Integer selIndex : selectedIndices) {
                myPivot = worldObjects.get(selIndex).a;
                if (myPivot.getX() < minX)
                    minX = myPivot.getX();
                if (myPivot.getX() > maxX)
                    maxX = myPivot.getX();
                if (myPivot.getY() < minY)
                    minY = myPivot.getY();
                if (myPivot.getY() > maxY)
                    maxY = myPivot.getY();
            }
            pivot.set((minX + maxX) / 2, (minY + maxY) / 2);
        }
        return pivot;
    }

    public void addEditorListener(EditorListener l) {
        editorListeners.add(l);
    }

    public boolean removeEditorListener(EditorListener l) {
        return editorListeners.remove(l);
    }

    /**
     * Created on first use and then reused.
     */
    public TTFFontRenderer getFont() {
        if (this.font == null) {
            this.font = new TTFFontRenderer(new Font(Font.MONOSPACED, Font.PLAIN, 10), ColorF.WHITE, false);
        }
        return font;
    }

    // TODO This is a GUI thing. Sort it out. In which class should we have the LineBuffer object?
    public void putLink(double x0, double y0, double x1, double y1, byte func, float[] c1, float[] c2) {
        // Queues one link as pairs of points, each pair one segment: an optional arrowhead at the
        // start, the line or a self-loop, and an optional arrowhead at the end. Arrowheads are 6
        // units long, pointing into the endpoint.
        final int ARROW_SIZE = 6;
        V2D src = new V2D(x0, y0), dst = new V2D(x1, y1),
                along = new V2D(x1, y1).add(-x0, -y0).normalize(),
                perp = along.clone().perpendicular();
        if ((func & LinkUtil.MASK_INPUT) != 0) { // Arrowhead at the start
            lineBuffer.put(src, c1);
            lineBuffer.put(src.clone().add(perp, ARROW_SIZE).add(along, ARROW_SIZE), c1);
            lineBuffer.put(src, c1);
            lineBuffer.put(src.clone().add(perp, -ARROW_SIZE).add(along, ARROW_SIZE), c1);
        }
        // Ends closer than 1 unit are drawn as an 8-segment circle of radius 30 beside the object
        // instead of a line.
        if (src.sqDistance(dst) < 1) {
            // Handle self-links (hack)
            final int SELF_ARROW_R = 30;
            final int n = 8;
            V2D lastPt = src.clone();
            for (int i = 1; i <= n; i++) {
                double a = Math.PI * 2 * i / n;
                // Points are src + perp·30(1 − cos a) + along·30 sin a; a = π gives src + perp·60,
                // and a = 2π returns to src, which closes the loop.
                V2D pt = src.clone().add(perp, SELF_ARROW_R * (1 - Math.cos(a))).add(along, SELF_ARROW_R * Math.sin(a));
                lineBuffer.put(lastPt, c1);
                lineBuffer.put(pt, c2);
                lastPt = pt;
            }
        } else {
            lineBuffer.put(src, c1);
            lineBuffer.put(dst, c2);
        }
        if ((func & LinkUtil.MASK_OUTPUT) != 0) { // Arrowhead at the end
            lineBuffer.put(dst, c2);
            lineBuffer.put(dst.clone().add(perp, ARROW_SIZE).add(along, -ARROW_SIZE), c2);
            lineBuffer.put(dst, c2);
            lineBuffer.put(dst.clone().add(perp, -ARROW_SIZE).add(along, -ARROW_SIZE), c2);
        }
    }

    /**
     * Needs a public no-argument constructor; any failure is rethrown as a RuntimeException naming
     * the type.
     */
    private void newRoomSettings(Class<? extends AdditionalSettings> type) {
        try {
            this.currentRoomSettings = type.newInstance();
            this.currentRoomSettings.initialize(this);
        } catch (Exception e) {
            throw new RuntimeException("Cannot instantiate room settings of type: " + type, e);
        }
    }

    public AdditionalSettings getRoomSettings() {
        return currentRoomSettings;
    }

    /**
     * Releases the GL context current on this thread, runs the task, and makes the context current
     * again even if the task throws. Precondition: a context is current.
     */
    public void doWithoutGLContext(Runnable todo) {
        GLContext c = GLContext.getCurrent();
        assert c != null;
        c.release();
        try {
            todo.run();
        } finally {
            c.makeCurrent();
        }
    }
}
