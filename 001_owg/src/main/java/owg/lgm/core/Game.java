/*
 * Boots and shuts down a game built from resources. The constructor is reached through start. It
 * creates the per-game Globals by reflection, reads window icons and a resource-name-to-class map
 * from that Globals class's package, and loads settings. It then shows a loading indicator while
 * sprites, backgrounds, rooms and audio load, and finally opens a GL3 window whose drawing is
 * handed to the room manager. The instance is published in the static game field and the Globals
 * in global before any loading begins. Window destroy notifications set frameClosing, while exit
 * disposes the room, audio and window and records an exit code that a shutdown hook reports on.
 */
package owg.lgm.core;

import audio.Audio;
import audio.Clip;
import audio.midi.MidiMusicStream;

import com.jogamp.common.util.IOUtil;
import com.jogamp.nativewindow.AbstractGraphicsDevice;
import com.jogamp.nativewindow.WindowClosingProtocol;
import com.jogamp.newt.Display;
import com.jogamp.newt.NewtFactory;
import com.jogamp.newt.Screen;
import com.jogamp.newt.event.KeyAdapter;
import com.jogamp.newt.event.KeyEvent;
import com.jogamp.newt.event.WindowAdapter;
import com.jogamp.newt.event.WindowEvent;
import com.jogamp.newt.opengl.GLWindow;
import com.jogamp.opengl.GLAnimatorControl;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLProfile;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFormat;

import jogamp.opengl.GLAutoDrawableBase;

import owg.lgm.common.LGMUtil;
import owg.lgm.common.SoundfontSettings;
import owg.lgm.core.input.In;
import owg.lgm.core.room.ErrorManager;
import owg.lgm.core.room.RoomManager;
import owg.lgm.res.LGMGameSettings;
import owg.lgm.res.LGMSound;
import owg.util.Calc;

public class Game {
    /**
     * Multiplier on each sound clip's configured volume when resetSounds applies it; a clip
     * configured at volume 0.8 ends up at a gain of 0.4.
     */
    public static final double SFX_VOLUME = 0.5;

    /**
     * Set to the single instance at the very start of the constructor, before any final field is
     * assigned, so anything the constructor calls that reads it sees a partly built Game.
     */
    public static Game game;
    /**
     * Replaced by newGlobals; its runtime class is also the anchor for looking up the icon table,
     * the name map and the icon image as resources.
     */
    public static Globals global;
    /**
     * Exit states: NORMAL after a full dispose, INCOMPLETE while dispose is running or if it
     * threw, ABNORMAL when the JVM shuts down without exit ever being called.
     */
    private static enum ExitCode {
        NORMAL, INCOMPLETE, ABNORMAL
    }
    
    /**
     * Never assigned in this class; while it is null, the fatal error report says that GPU info is
     * not available.
     */
    public static String gpuInfo = null;
    
    public final String gameName;
    /**
     * Built from the game name in the constructor and read by newGlobals to find the Globals
     * class, so it must be set before newGlobals runs.
     */
    public String gamePackageFQN;
    public final File rootDir, musicDir, fontsDir, soundDir, srcDir, saveDir, resDir;
    public final LGMGameSettings gameSettings;
    
    // Interface to the mouse and keyboard
    public final In in;
    
    // This frame will display the room
    public final GLWindow frame;
    /**
     * Set to true from window destroy callbacks and read elsewhere, hence volatile so other
     * threads see the change; nothing in this class resets it.
     */
    public volatile boolean frameClosing;
    
    // This knows what objects can collide with
    // what other objects
    public final CollisionSet collisions = new CollisionSet();
    
    // This map contains correspondences between resource
    // names and class names
    public final HashMap<String, String> nameTranslationMap;
    
    // We'll pre-load all the sprite and background
    // images into memory
    public final SpriteLoader sprites;
    public final BackgroundLoader backgrounds;
    
    private LoadingIndicator loadingIndicator;
    private BufferedImage iconImage;
    private BufferedImage loaderSplash;
    private BufferedImage loaderProgress;
    private BufferedImage loaderFiller;

    private AbstractGraphicsDevice device;
    private GLProfile profile;
    private GLCapabilities caps;
    private Display display;
    private Screen screen;
    
    // This knows how to set up and manage our current room
    public final RoomManager roomManager;
    
    // This knows how to load fonts and write text
    public final FontManager fontManager;
    
    // Manages running exceptions
    public GLAnimatorControl.UncaughtExceptionHandler errorManager;
    
    /**
     * Stays null until exit is called; the shutdown hook uses it to tell a normal exit from one
     * that skipped exit or failed during dispose.
     */
    private ExitCode exitCode = null;


    
    /**
     * Wraps construction so that any exception becomes a printed stack trace plus an error window,
     * and null is returned instead of a Game. callerClass is used only to pick the working
     * directory passed to the error window.
     */
    public static Game start(String gameName, Class<?> callerClass){
        try{
            return new Game(gameName);
        }
        catch (Exception e) {
            e.printStackTrace();

            // The report is gathered in memory so the same text can be handed to the error window
            // as its details.
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final PrintStream ps = new PrintStream(baos);
            
            ps.println("Fatal error in "+gameName+":");
            ps.println();
            ps.println("System info:");
            printBasicInfo(ps);
            if(gpuInfo == null){
                ps.println("GPU info not available...");
            }
            else{
                ps.println(gpuInfo);
            }
            ps.println();
            e.printStackTrace(ps);
            Calc.forceClose(ps);
            
            ErrorManager.showError(Calc.getWorkingDirectory(callerClass),
                                   gameName, null, null,
                                   ErrorManager.message(e), baos.toString());
            return null;
        }
    }
    
    /*
     * This performs the following steps:
     * 1) Initializes basic window information (taskbar icons, etc.)
     * 2) Reads the name translation map
     * 3) Loads the game settings
     * 4) Shows the loading window
     * 5) Loads sprites, backgrounds, rooms and sounds, then
     * configures and shows the window
     */
    protected Game(String gameName) {
        // Only one Game may be constructed; with assertions off, a second construction silently
        // replaces the static reference.
        assert game == null;
        game = this;
        
        printBasicInfo(System.out);
        errorManager = new ErrorManager(this);
        
        //// STEP 1 - Initialize basic window information ////
        this.gameName = gameName;
        this.gamePackageFQN = "owg.lgm."+LGMUtil.convertToPackageName(gameName);
        // Must run after gamePackageFQN is set and before the icon, name map and loader image
        // steps, because they all read resources relative to global's class.
        newGlobals();
        
        {// Icons
            // icon.txt holds a count on its first line and then that many file names, one per
            // line; each name gets a ./ prefix for the class-resource lookup.
            InputStream strm = global.getClass().getResourceAsStream("icon.txt");
        
            if(strm == null){
                throw new RuntimeException("ERROR: Failed to look up file icon.txt in package "+
                                           global.getClass().getPackage());
            }
            else{
                try(BufferedReader iconTable = new BufferedReader(new InputStreamReader(strm))){
                    String[] icons = new String[ Integer.parseInt(iconTable.readLine()) ];
                    
                    // A count below 2, or a first line that is not a number (NumberFormatException
                    // is an IllegalArgumentException), is caught below and only printed, so no
                    // icons are set here.
                    if(icons.length < 2){
                        throw new IllegalArgumentException("Must have at least 2 icons, icon table only declares "+
                                                           icons.length);
                    }

                    for(int i = 0; i < icons.length; ++i){
                        // Icons should have the filename "icon16x16.png", not "/icon16x16.png"
                        icons[i] = "./"+iconTable.readLine();
                    }
                    
                    NewtFactory.setWindowIcons(new IOUtil.ClassResources(icons, this.getClass().getClassLoader(),
                                                                         global.getClass()));
                }
                catch (IOException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        
        //// STEP 2 - Read the name translation map ////
        {
            // Any failure here, including a missing resource or a read error, is rethrown and ends
            // construction, unlike the icon problems above.
            try(BufferedReader br = new BufferedReader(new InputStreamReader(
                    global.getClass().getResourceAsStream("nameTranslationMap.txt")
                    ))){
                System.out.println("Reading nameTranslationMap.txt");
                
                nameTranslationMap = new HashMap<>();
                String in;
                int lineNo = 0;
                while ((in = br.readLine()) != null) {
                    in = in.trim();
                    
                    // Blank lines and lines starting with // after trimming are skipped but still
                    // counted, so the warning reports the zero-based physical line.
                    if(!in.startsWith("//") && !in.isEmpty()){
                        // Splits at the first arrow only and trims both sides, so Player ->
                        // ObjPlayer maps Player to ObjPlayer. A name that appears again overwrites
                        // the earlier entry.
                        int arrowIndex = in.indexOf("->");
                        
                        if(arrowIndex == -1){
                            System.err.println("Warning: Incorrectly formatted nameTranslationMap.txt at line "+lineNo+": "+in);
                        }
                        else{
                            String objectName = in.substring(0, arrowIndex).trim();
                            String className = in.substring(arrowIndex + 2).trim();

                            nameTranslationMap.put(objectName, className);
                            System.out.println("\""+objectName+"\" -> \""+className+"\"");
                        }
                    }
                    ++lineNo;
                }
                
                System.out.println("Done");
            }
            catch (Exception e) {
                throw new RuntimeException("Could not read name translation map", e);
            }
        }
        
        
        //// STEP 3 - Settings ////
        rootDir = new File(Calc.getWorkingDirectory(this.getClass()));
        saveDir = new File(rootDir, "save/"+gameName);
        // Created eagerly so later writes into the save directory have a parent; the result of
        // mkdirs is not checked.
        saveDir.mkdirs();

        srcDir = new File(rootDir, LGMUtil.convertToClassName(null, gameName)+"Src");
        resDir = new File(rootDir, "res/"+gameName);
        soundDir = new File(resDir, "Sounds");
        musicDir = new File(resDir, "Music");
        fontsDir = new File(resDir, "Fonts");
        
        // Settings must be read before the loading indicator is built, since readLoaderImages and
        // the indicator's alpha depend on them.
        gameSettings = LGMGameSettings.serializer.read(new File(resDir, "Global Game Settings.ey"));
                
        //// STEP 4 - Show loading window ////
        readLoaderImages();
        loadingIndicator = new LoadingIndicator(
                gameName, iconImage, loaderSplash, loaderProgress, loaderFiller,
                gameSettings.LOAD_IMAGE_ALPHA / 255f);
        // The progress fractions reported below rise in steps of 0.2, from 0 to 1, as each loading
        // phase starts.
        loadingIndicator.loaded(.0, "Initializing OpenGL");
        
        //// STEP 5 - Initialize the rest of the game ////
        
        //// Setup gl settings ////
        GLProfile.initSingleton();
        device = GLProfile.getDefaultDevice();
        // Requests a GL3 profile; the capabilities ask for a double-buffered, opaque,
        // 8-bit-per-channel RGB surface with no depth, stencil or alpha planes.
        profile = GLProfile.get(device, "GL3");
        caps = new GLCapabilities(profile);
        caps.setStencilBits(0);
        caps.setDepthBits(0);
        caps.setAlphaBits(0);
        caps.setRedBits(8);
        caps.setGreenBits(8);
        caps.setBlueBits(8);
        caps.setDoubleBuffered(true);
        caps.setBackgroundOpaque(true);
        caps.setHardwareAccelerated(true);
        caps.setStereo(false);
        
        this.fontManager = new FontManager();
        
        //// Loading sprites ////
        loadingIndicator.loaded(.2, "Loading sprites");
        sprites = new SpriteLoader();
        sprites.readSprites(new File(resDir, "Sprites"));
        sprites.preloadImages();
                
        //// Loading backgrounds ////
        loadingIndicator.loaded(.4, "Loading backgrounds");
        backgrounds = new BackgroundLoader();
        backgrounds.readBackgrounds(new File(resDir, "Backgrounds"));
        backgrounds.preloadImages();
        
        //// Loading rooms ////
        loadingIndicator.loaded(.6, "Loading rooms");
        // Created after sprites and backgrounds are loaded; it is later registered as the window's
        // GL listener and supplies the window's preferred size.
        roomManager = new RoomManager(this);
        
        //// Loading audio ////
        loadingIndicator.loaded(.8, "Loading sounds");
        
        File asFile = new File(saveDir, "audiosettings.txt");
        // Audio settings come from the save directory, not the resources, and supply both the
        // audio setup and the MIDI output format.
        AudioSettings as = AudioSettings.SERIALIZER.read(asFile);
        
        Audio.init(false, as.sampleRate, as.bufferSizeKB, 1, 1f, musicDir);

        File sfDir = new File(resDir, "Soundfont");
        File sfsFile = new File(sfDir, "soundfont.txt");
        SoundfontSettings sfs = SoundfontSettings.serializer.read(sfsFile);
        
        // A declared soundfont that is missing is fatal; an undeclared one only disables MIDI
        // playback with an info message.
        if(sfs.soundfont != null){
            File sfFile = new File(sfDir, sfs.soundfont);
            
            if(!sfFile.exists())throw new RuntimeException("Warning: The file "+sfsFile+
                                                          " declared the soundfont \""+sfs.soundfont+
                                                          "\", but this file does not exist!");
            else{
                // MIDI is rendered as 16-bit signed little-endian stereo at the configured sample
                // rate, and only after that are mid and midi registered as music types.
                MidiMusicStream.initialize(sfFile, new AudioFormat(as.sampleRate, 16, 2, true, false));
                Audio.registerMusicType(MidiMusicStream.class, "mid", "midi");
            }
        }
        else{
            if(sfsFile.exists()){
                System.out.println("Info: The file "+sfsFile+
                        " did not declare a soundfont. MIDI files cannot be played.");
            }
            else{
                System.out.println("Info: The file "+sfsFile+
                        " does not exist. MIDI files cannot be played.");
            }
        }

        
        // Sounds must be loaded before resetSounds, which looks each clip up by name and warns
        // about any configuration that has no loaded clip.
        Audio.loadDir(soundDir, 0);
        resetSounds(soundDir);

        //// Configure the window ////
        loadingIndicator.loaded(1d, "Configuring window");
        display = NewtFactory.createDisplay(null);
        screen = NewtFactory.createScreen(display, 0);
        // Takes a reference on the screen so its native resources are created before the window is
        // built on it.
        screen.addReference();
        
        frame = GLWindow.create(screen, caps);
        frameClosing = false;
        // Ensure 'x' does not destroy the frame and set alt+f4 as the exit button
        frame.setTitle(gameName);
        frame.setDefaultCloseOperation(WindowClosingProtocol.WindowClosingMode.DO_NOTHING_ON_CLOSE);
        frame.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Alt+F4 is turned into a destroy notification, so it goes through the same
                // destroy-notify action that installTerminationHook installs.
                if(e.getKeySymbol() == KeyEvent.VK_F4 &&
                        e.isAltDown()){
                    frame.sendWindowEvent(WindowEvent.EVENT_WINDOW_DESTROY_NOTIFY);
                }
            }
        });
        // Buffers are not swapped automatically after each display call; whatever draws through
        // the GL listener decides when to swap.
        frame.setAutoSwapBufferMode(false);
        
        frame.addGLEventListener(roomManager);
        
        // Low-priority daemon thread that sleeps for the lifetime of the program
        Thread sleeper = new Thread(){
            @Override
            public void run() {
                try {
                    sleep(Long.MAX_VALUE);
                } catch (InterruptedException e) {}
            }
        };
        sleeper.setPriority(Thread.MIN_PRIORITY);
        // As a daemon, this thread never keeps the JVM alive on its own.
        sleeper.setDaemon(true);
        sleeper.start();

        // Reports on shutdown whether the game was exited normally;
        // on an unexpected shutdown the audio is still disposed
        Runtime.getRuntime().addShutdownHook(new Thread(){
            @Override
            public void run() {
                // A null exitCode means exit was never called, so only the audio is disposed here;
                // the room and window are not touched.
                if(exitCode == null){
                    exitCode = ExitCode.ABNORMAL;
                    new Throwable("Warning: "+exitCode+" shutdown!").printStackTrace();
                    minimalDispose();
                }
                else if(exitCode == ExitCode.NORMAL){
                    System.out.println("Game closed normally.");
                }
                else{
                    // Reached when dispose threw inside exit, leaving the code at INCOMPLETE.
                    new Throwable("Warning: Game closed with exit code: "+exitCode).printStackTrace();
                }
            }
        });
        
        in = new In(frame, false, gameSettings.DISPLAY_CURSOR, gameSettings.TREAT_CLOSE_AS_ESCAPE);
        
        //// Show the window ////
        // From here on, we may safely dispose of the loading
        // image.
        destroyLoadingIndicator();
        
        // Window properties are applied only after the loading indicator is gone.
        frame.setUndecorated(gameSettings.DONT_DRAW_BORDER);
        
        // The size is set before centerFrame because centering subtracts half of the window's
        // current width and height.
        frame.setSurfaceSize(roomManager.getPreferredWidth(), roomManager.getPreferredHeight());
        frame.setResizable(gameSettings.ALLOW_WINDOW_RESIZE);
        frame.setAlwaysOnTop(gameSettings.ALWAYS_ON_TOP);
        centerFrame();
        frame.setFullscreen(gameSettings.START_FULLSCREEN);
        frame.setVisible(true);
        frame.requestFocus();
        
        // Installed last, once the frame is fully configured and visible.
        installTerminationHook(frame);
    }
    
    /**
     * Makes destroy notifications set frameClosing. A window listener covers the notification
     * itself, and when reflection succeeds, a replacement destroy-notify action sets the flag and
     * then calls the library's own default destroy handling on the frame. If the lookup fails,
     * only the listener remains.
     */
    private void installTerminationHook(GLWindow frame) {
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowDestroyNotify(WindowEvent e) {
                frameClosing = true;
            }
        });
        
        // Replace the destroy-notify action with one that marks the frame as
        // closing before running the default destroy operation, which is not
        // publicly accessible and is therefore looked up by reflection.
        try {
            final Method defaultWindowDestroyNotifyOp = GLAutoDrawableBase.class.
                        getDeclaredMethod("defaultWindowDestroyNotifyOp");
            
            // Make visible to reflection caller
            defaultWindowDestroyNotifyOp.setAccessible(true);
            
            Runnable termRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        frameClosing = true;
                        // If the default operation cannot be invoked, the process ends with status
                        // 1 rather than continuing.
                        defaultWindowDestroyNotifyOp.invoke(frame);
                    } catch (Exception e) {
                        System.err.println("Serious problem in termination hook:");
                        e.printStackTrace();
                        System.err.println("Performing dirty shutdown");
                        System.exit(1);
                    }
                }
            };
            frame.setWindowDestroyNotifyAction(termRunnable);
        } catch (Exception e) {
            System.err.println("Could not install termination hook, continuing without it.");
            e.printStackTrace();
        }
    }

    /**
     * Writes the Java version, the processor count, free and maximum heap in bytes, and whether
     * assertions are enabled for Game; used on the console at startup and in the fatal error
     * report.
     */
    public static void printBasicInfo(PrintStream out){
        out.println("Java version: "+System.getProperty("java.version"));
        out.println("Number of cores: "+Runtime.getRuntime().availableProcessors());
        out.println("Free memory: "+Runtime.getRuntime().freeMemory());
        out.println("Maximum memory: "+Runtime.getRuntime().maxMemory());
        out.println("Assertions are "+(Game.class.desiredAssertionStatus()?"[on]":"[off]"));
    }
        
    /**
     * Disposes the indicator and drops the loader images so they can be garbage collected;
     * loadingIndicator must not be used after this.
     */
    private void destroyLoadingIndicator(){
        loadingIndicator.dispose();
        loadingIndicator = null;
        iconImage = null;
        loaderSplash = null;
        loaderProgress = null;
        loaderFiller = null;
    }
    
    /**
     * Puts the window's centre at the screen's centre: on a 1920x1080 screen at 0,0, a 640x480
     * window goes to 640,300. It uses the window's current size, so call it after sizing.
     */
    public void centerFrame(){
        frame.setPosition(screen.getX() + screen.getWidth()/2 - frame.getWidth()/2,
                screen.getY() + screen.getHeight()/2 - frame.getHeight()/2);
    }
    
    /**
     * Fills iconImage, loaderSplash, loaderFiller and loaderProgress. The splash is always
     * non-null afterwards or an exception is thrown; the two bar images stay null when their
     * loading fails or when the bar mode is neither DEFAULT nor CUSTOM.
     */
    private void readLoaderImages(){
        {
            InputStream strm = global.getClass().getResourceAsStream("icon32x32.png");
            try{
                // An IOException is only printed, leaving iconImage null.
                iconImage = ImageIO.read(strm);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                if(strm != null)try {
                    strm.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try{
            // When no custom image is wanted, an IllegalArgumentException jumps straight to the
            // fallback below, which stays silent for that exception type.
            if(!gameSettings.SHOW_CUSTOM_LOAD_IMAGE){
                // This is a bit of a hack, but it is easier to do this than to change the style
                // of the code.
                throw new IllegalArgumentException("No custom image required.");
            }
            loaderSplash = ImageIO.read(new File(resDir, gameSettings.Splash));
            // Converting to TYPE_4BYTE_ABGR first guarantees four bytes per pixel, matching the
            // 4*w*h buffer; a 100x50 splash needs 20000 bytes.
            if(gameSettings.IMAGE_PARTIALLY_TRANSPARENTY){
                if(loaderSplash.getType() != BufferedImage.TYPE_4BYTE_ABGR){
                    loaderSplash = Calc.createByteABGRCopy(loaderSplash);
                }
                int w = loaderSplash.getWidth(), h = loaderSplash.getHeight();
                byte[] data = new byte[4*w*h];
                loaderSplash.getRaster().getDataElements(0, 0, w, h, data);
                // Pixels are edited in a byte copy and then written back into the raster.
                LGMUtil.makeTransparent(data, w, h);
                loaderSplash.getRaster().setDataElements(0, 0, w, h, data);
            }
        }
        catch(Exception e){
            // Every other failure is reported before falling back to the bundled default splash.
            if(!(e instanceof IllegalArgumentException)){
                System.err.println("Error reading loader splash image(will use default instead)");
                e.printStackTrace();
            }
            String sname = "./defaultSplash.png";
            try(InputStream strm = getClass().getResourceAsStream(sname)){
                if(strm == null){
                    throw new FileNotFoundException("No such file: "+sname);
                }
                else
                    loaderSplash = ImageIO.read(strm);
            }
            catch (IOException err) {
                // Without even the default splash there is nothing to show, so this is fatal.
                throw new RuntimeException(err);
            }
        }
        assert(loaderSplash != null);
        
        // DEFAULT reads both bar images as resources relative to this object's class; CUSTOM reads
        // them from files under resDir named by the settings. Failures in either mode are only
        // printed.
        if(gameSettings.LOAD_BAR_MODE == LGMGameSettings.ProgressBar.DEFAULT){
            String sname = "./defaultFiller.png";
            try(InputStream strm = getClass().getResourceAsStream(sname)){
                if(strm == null)throw new FileNotFoundException("No such file: "+sname);
                else
                    loaderFiller = ImageIO.read(strm);
            }
            catch (IOException e1) {
                e1.printStackTrace();
            }
            sname = "./defaultProgress.png";
            try(InputStream strm = getClass().getResourceAsStream(sname)){
                if(strm == null)throw new FileNotFoundException("No such file: "+sname);
                else
                    loaderProgress = ImageIO.read(strm);
            }
            catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        else if(gameSettings.LOAD_BAR_MODE == LGMGameSettings.ProgressBar.CUSTOM){
            try {
                loaderFiller = ImageIO.read(new File(resDir, gameSettings.Filler));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                loaderProgress = ImageIO.read(new File(resDir, gameSettings.Progress));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }
    
    /**
     * Runs at most once: a second call prints a warning and returns without exiting. exitCode is
     * INCOMPLETE during dispose and becomes NORMAL only if dispose returns; System.exit(0) runs
     * either way, and the shutdown hook then reports the recorded code.
     */
    public void exit(){
        System.out.println("Exiting");
        
        if(exitCode != null){
            new Throwable("Warning: Duplicate exit!").printStackTrace();
            return;
        }
        
        try{
            exitCode = ExitCode.INCOMPLETE;
            dispose();
            exitCode = ExitCode.NORMAL;
        }
        finally{
            System.exit(0);
        }
    }

    /**
     * Used only by the shutdown hook when exit was never called; it disposes the audio and nothing
     * else.
     */
    private void minimalDispose(){
        Audio.dispose();
    }
    
    /**
     * Tears down in the order room, audio, window, each in its own try so that one failure does
     * not stop the later steps. The room is cleared first, while audio and the window still exist.
     */
    private void dispose(){
        System.out.println("Disposing");
        
        try{
            System.out.println("Destroying room");
            roomManager.setRoom(null);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

        try{
            System.out.println("Shutting down audio");
            Audio.dispose();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        
        System.out.println("Closing frame");
        try{
            // Only a visible window is hidden and destroyed; a window that is already hidden is
            // left as it is.
            if(frame.isVisible()){
                frame.setVisible(false);
                frame.destroy();
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    /**
     * Places the listener at the origin facing +x with +z up and no velocity, then walks dir
     * recursively and applies each .ey sound configuration to the clip with the same base name.
     * The orientation is set again on each recursive call.
     */
    public void resetSounds(File dir) {
        final double[] pos = new double[3];
        final double[] at = { 1.0, 0.0, 0.0 };
        final double[] up = { 0.0, 0.0, 1.0 };
        final double[] vel = new double[3];

        Audio.setCameraOrientation( pos, at, up, vel);

        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                resetSounds(f);
            } else {
                String fname = f.getName();
                // jump.ey configures the clip named jump; files without the .ey suffix are
                // ignored.
                if (fname.endsWith(".ey")) {
                    LGMSound cfg = LGMSound.serializer.read(f);
                    // A log-scale volume is converted by raising it to the fourth power, so 0.5
                    // becomes 0.0625; the flag is cleared only on this loaded copy.
                    if(cfg.LOG_SCALE){
                        cfg.VOLUME = Math.pow(cfg.VOLUME, 4);
                        cfg.LOG_SCALE = false;
                    }
                    
                    Clip clip = Audio.getClip(fname.substring(0, fname.length() - (".ey").length()));
                    
                    if (clip == null) {
                        System.err.println("Warning: no match for " + fname + " in Audio");
                    } else {
                        clip.setLooping(false);
                        // The clip sits on the y axis at the pan value, which with the listener
                        // facing +x and up +z puts it to one side; its gain is the volume times
                        // SFX_VOLUME.
                        double[] clipPos = new double[3];
                        clipPos[1] = cfg.PAN;
                        clip.setPosition(clipPos, cfg.VOLUME * SFX_VOLUME);
                        // Passes the zero-filled listener position array as the clip's speed
                        // vector.
                        clip.setSpeed(pos, 1);
                    }
                }
            }
        }
    }
    
    /**
     * Builds the class name from gamePackageFQN, then .accessories., then the game's class name
     * with a Globals suffix, and creates it through its public no-argument constructor. Any
     * failure, including a class that is not a Globals, is wrapped and rethrown.
     */
    public void newGlobals(){
        try{
            String globalsName = gamePackageFQN+"."+"accessories"+"."+
                   LGMUtil.convertToClassName(null, gameName)+"Globals";
            Class<? extends Globals> globalsClass = 
                        Class.forName(globalsName).asSubclass(Globals.class);
            
            global = globalsClass.newInstance();
        }
        catch(Exception ex){
            throw new RuntimeException("Could not create game Globals", ex);
        }
    }
}
