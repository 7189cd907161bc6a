/*
 * Builds and manages the editor's Swing window: a side panel with a class picker, the per-class
 * editor, paint-mode toggles, tabs for pivot properties and room settings, miscellaneous options
 * and a short message log. The constructor makes the frame and menu once. rebuild, which
 * setEnabled(true) calls, recreates every panel. clean runs first inside rebuild and also from
 * setEnabled(false); it saves the class editor's data and drops the components. windowState tracks
 * the frame's open, closing and closed life and gates getFrame. The open, save and clearMap
 * dialogs release the current GL context while on screen and restore it afterwards.
 */
package owg.util.editor2d;

import com.jogamp.opengl.GLContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;

import owg.util.ClassFinder;
import owg.util.awt.ExtensionFilter;
import owg.util.awt.scalingframe.Foxboy15x;
import owg.util.awt.scalingframe.UpscalingJFrame;
import owg.util.data.property.PropertyImmutable;
import owg.util.data.property.PropertyListener;
import owg.util.editor2d.entity.Placeable2D;

/**
 * Handles the editor's UI
 */
public class Editor2DUI
{
  /**
   * Values for windowState; the window listener and setEnabled move between them, and
   * WINDOW_CLOSING is left through windowCloseCancelled or the closed event.
   */
  public static final byte WINDOW_OPEN    = 0, 
                           WINDOW_CLOSING = 1,
                           WINDOW_CLOSED  = 2;
  
  /**
   * Number of log lines kept and shown; slot 0 holds the newest message.
   */
  public static final int LOG_LENGTH = 3;
  /**
   * Name of the tab containing pivot-placeable object properties.
   */
  private static final String PIVOT_OBJECT_PROPERTIES_NAME = "Pivot Properties",
                              ROOM_PROPERTIES_NAME         = "Room Settings";
  
  public final Editor2D editor;
  
  public final UpscalingJFrame editorFrame;
  
  /**
   * Starts closed, so getFrame returns null until the window has been opened.
   */
  private byte windowState = WINDOW_CLOSED;
  
  /**
   * Classes that can be selected in the pivot.
   */
  private ArrayList <Class <? extends Placeable2D>> availableClasses;
  
  /**
   * Simple names of availableClasses in the same order, used as the combo box entries; refilled on
   * every rebuild.
   */
  protected String[] classNames;
  
  /**
   * The current selection in the ObjectClass combo box.
   * Should not be changed without notifying the comboBox by calling
   * changeClass().
   */
  protected Class <? extends Placeable2D> currentClass;
  
  /**
   * The layout for the UI.
   */
  private JPanel editorTLP;
  
  private JComponent topLabel;
  
  /**
   * The label displaying log statements.
   */
  private JLabel[] logLabels;
  /**
   * Survives clean and rebuild, so messages pushed while the UI is hidden appear once it is
   * rebuilt.
   */
  private String[] logStrings = new String[LOG_LENGTH];
  
  /**
   * The JComboBox for selecting a class.
   */
  private JComboBox <String> classBox;
  
  /**
   * Whether to ignore events coming from the ClassBox because they are
   * spurious.
   */
  private boolean ignoreClassBoxEvents = false;
  
  /**
   * The pane containing user editor for the current class.
   */
  private ClassUI classUI;
  
  /**
   * The center pane. Should contain the pivot object properties display and
   * possibly additional settings from the AdditionalSettings object.
   */
  private JTabbedPane editorTabs;
  
  /**
   * The UI for editing ConstructorParameters of objects selected as pivots.
   */
  private ObjectParamsPane paramsPane;
  
  /**
   * Any additional tabs from the AdditionalSettings object that aren't
   * Placealbe2DUIs.
   */
  private JPanel[] additionalSettingsTabs;
  
  private Editor2DMenuBar menuBar;
  
  private JToggleButton createButton, destroyButton;
  /**
   * Kept in fields while the paint panel exists; each is also passed along with the value when its
   * button writes the property.
   */
  private PropertyListener <Boolean> createListener, destroyListener;
  
  /**
   * The miscellaneous configuration options window.
   */
  private MiscConfigPane miscConfig;
  
  /**
   * Creates the UI without showing it, and sets up listeners as needed.
   * This does not rebuild the UI.
   */
  public Editor2DUI (Editor2D editor)
  {
    this.editor = editor;
    
    // The window scale from settings is raised to at least 1.
    this.editorFrame = new UpscalingJFrame ("Dweeb2D", 
                                            Math.max (1, 
                                                      editor.settings.windowScale), true);
    editorFrame.addUpscaler (new Foxboy15x());
    // Closing the window neither hides nor disposes it; the close handler only marks
    // WINDOW_CLOSING, and code polling getWindowState decides what follows or calls
    // windowCloseCancelled.
    editorFrame.setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE);
    editorFrame.addWindowListener (new WindowAdapter()
    {
      public void windowClosing (WindowEvent e)
      {
        windowState = WINDOW_CLOSING;
      }
      
      public void windowClosed (WindowEvent e)
      {
        windowState = WINDOW_CLOSED;
      }
      
      public void windowOpened (WindowEvent e)
      {
        windowState = WINDOW_OPEN;
      }
    });
    editorFrame.addComponentListener (new ComponentAdapter()
    {
      public void componentHidden (ComponentEvent e)
      {
      }
      
      public void componentShown (ComponentEvent e)
      {
      }
    });
    
    menuBar = new Editor2DMenuBar (this);
    editorFrame.setJMenuBar (menuBar);
    
    // Top-level panel that rebuild fills and clean empties; it is added to the frame only once,
    // here.
    editorTLP = new JPanel (new GridBagLayout());
    
    editorFrame.add (editorTLP);
  }
  
  /**
   * Completely rebuild all JComponents in this UI.
   * Prior data should be saved using clean before rebuild is called.
   */
  public void rebuild()
  {
    // Saves class editor data and empties editorTLP first, so components from an earlier build are
    // not added twice.
    clean();
    // Defaults for a single-column grid: each component added with gridy RELATIVE goes in the next
    // row, stretched horizontally and given no extra vertical space.
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.fill       = GridBagConstraints.HORIZONTAL;
    constraints.anchor     = GridBagConstraints.PAGE_START;
    constraints.gridwidth  = 1;
    constraints.gridheight = 1;
    constraints.gridx      = 0;
    constraints.gridy      = GridBagConstraints.RELATIVE;
    constraints.weightx    = 1.0;
    constraints.weighty    = 0.0;
    
    //all this stuff just does upside-down writing
    topLabel = new JPanel()
    {
      private static final long serialVersionUID = -2953600943601770937L;
      @Override
      protected void paintComponent (Graphics g)
      {
        g.setColor (Color.LIGHT_GRAY);
        // Draws the word every 40 pixels across the width, on a baseline at y 22.
        for (int x = 0; x < getWidth(); x+= 40)
          g.drawString ("dweeb", x, 22);
        if (g instanceof Graphics2D)
        {
          Graphics2D g2 = (Graphics2D) g;
          // Moving the origin to the right edge and rotating by pi flips the drawing, so the
          // second pass runs right to left and upside down along the top edge.
          g2.translate (getWidth(), 2);
          g2.rotate (Math.PI);
          for (int x = 0; x < getWidth(); x+= 40)
            g.drawString ("dweeb", x, 0);
        }
        else System.err.println ("Warning: Swing implementation does not support Graphics2D...");
      }
    };
    // Focusable with traversal keys turned off, so Tab presses reach this component as key events
    // instead of moving focus.
    topLabel.setFocusable (true);
    topLabel.setFocusTraversalKeysEnabled (false);
    int size = 24;
    // The 24-pixel filler and the label both go in row 0, so the label overlays the filler, whose
    // height sets the row; later rows go back to RELATIVE.
    constraints.gridy = 0;
    editorTLP.add (new Box.Filler (new Dimension (1, size),
                                   new Dimension (1, size),
                                   new Dimension (1, size)),
                   constraints);
    constraints.fill = GridBagConstraints.BOTH;
    editorTLP.add (topLabel, constraints);
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridy = GridBagConstraints.RELATIVE;
    
    // The class list is scanned only on the first rebuild; clean leaves availableClasses and
    // currentClass alone, so later rebuilds reuse them and keep the chosen class.
    if (availableClasses == null)
    {
      availableClasses = new ArrayList <> ();
      // Collects Placeable2D subclasses for each package in editor.packages, passing the
      // src/main/java root and the editorSettings folder under workingDir to ClassFinder.
      for (String packageName : editor.packages)
        availableClasses.addAll (ClassFinder.getSubclassesIn 
                                 (new File ("src/main/java"), 
                                  new File (editor.workingDir, 
                                            "editorSettings"), 
                                  packageName, 
                                  true, 
                                  false, 
                                  Placeable2D.class));
      // An empty result is fatal, since the combo box and ClassUI both need a current class.
      if (availableClasses.size() == 0)
        throw new RuntimeException ("Cannot create an editor for this domain "
                                    + "because there are no placeable classes "
                                    + "in " + Arrays.toString (editor.packages));
      //set current one to the first one found
      currentClass = availableClasses.get (0);
    }
    
    classNames = new String[availableClasses.size()];
    
    //find the index of the selected class
    int currentClassIndex = -1;
    // Fills in the names and finds currentClass by equality; if it is no longer in the list,
    // rebuild fails just below.
    for (int i = 0; i < classNames.length; i++)
    {
      classNames[i] = availableClasses.get (i).getSimpleName();
      if (availableClasses.get (i).equals (currentClass)) currentClassIndex = i;
    }
    if (currentClassIndex == -1) throw new RuntimeException ("Class selected in editor no longer exists!?");
    classBox = new JComboBox <> (classNames);
    // The index is selected before the listener is added, so this first selection does not reach
    // changeClass.
    classBox.setSelectedIndex (currentClassIndex);
    classBox.addActionListener (new ActionListener()
    {
      @Override
      public void actionPerformed (ActionEvent e)
      {
        // User choices pass false, since the box already shows the new selection.
        changeClass (classBox.getSelectedIndex(), false);
      }
    });
    classBox.setBorder (BorderFactory.createTitledBorder ("Object Class"));
    editorTLP.add (classBox, constraints);
    
    classUI = new ClassUI (this, currentClass);
    editorTLP.add (classUI, constraints);
    
    /*
     * Paint mode selection panel
     */
    editorTLP.add (makePaintPanel(), constraints);
    
    
    editorTabs = new JTabbedPane();
    paramsPane = new ObjectParamsPane (this);
    
    //build the additional tabs from the room settings, if any
    if (additionalSettingsTabs == null)
    {
      AdditionalSettings settingsObject = editor.getRoomSettings();
      
      if (settingsObject == null)
        additionalSettingsTabs = null;
      else
        additionalSettingsTabs = editor.getRoomSettings().getUIs (editor);
    }
    
    addEditorTabs();
    
    // Only the tab pane gets vertical weight, so it takes all the extra height when the window
    // grows.
    constraints.weighty = 1.0f;
    constraints.fill = GridBagConstraints.BOTH;
    editorTLP.add (editorTabs, constraints);
    
    constraints.weighty = 0.0f;
    editorTLP.add (new Box.Filler (new Dimension (1, 8),
                                   new Dimension (1, 8),
                                   new Dimension (1, 8)),
                   constraints);
    
    constraints.weighty = 0.0f;
    miscConfig = new MiscConfigPane (this);
    editorTLP.add (miscConfig, constraints);
    
    // One label per log slot, filled from logStrings so that earlier messages reappear.
    logLabels = new JLabel[logStrings.length];
    for (int i = 0; i < logStrings.length; i++)
    {
      // A single space keeps an empty label at text height.
      JLabel label = new JLabel (" ");
      if (logStrings[i] != null)
        label.setText (logStrings[i]);
      label.setOpaque (true);
      label.setBackground (Color.BLACK);
      label.setFont (new Font ("Monospaced", Font.PLAIN, 10));
      // Green fades with age: with 3 slots, slot 0 is full green, slot 1 two thirds and slot 2 one
      // third.
      label.setForeground (new Color (0, 1 - (float) i/logStrings.length, 0));
      logLabels[i] = label;
      //Wrap the label in a border layout panel so it stretches across the panel
      JPanel stretcher = new JPanel();
      stretcher.setLayout (new BorderLayout());
      stretcher.add (label, BorderLayout.CENTER);
      editorTLP.add (stretcher, constraints);
    }
    // Saved windowed bounds are used when present and non-empty; otherwise the frame keeps its
    // packed width, takes the full usable desktop height and sits against the right edge.
    if (editor.settings.windowedBounds != null && !editor.settings.windowedBounds.isEmpty())
      editorFrame.setBounds (editor.settings.windowedBounds);
    else
    {
      editorFrame.pack();
      /*
       * Locate it at the right edge of the usable desktop area, full height.
       */
      Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
      editorFrame.setSize (editorFrame.getWidth(), bounds.height);
      // For a usable area 1920 wide starting at x 0 and a frame 300 wide, the frame's left edge
      // lands at 1620.
      editorFrame.setLocation (bounds.x + bounds.width - editorFrame.getWidth(), 
                               bounds.y);
    }
    // Fullscreen is shown as a frame maximized in both directions.
    if (editor.settings.isFullscreen) editorFrame.setExtendedState (JFrame.MAXIMIZED_BOTH);
  }
  
  /**
   * Builds the two paint-mode toggles, each kept in step with its settings property in both
   * directions.
   */
  private Component makePaintPanel()
  {
    JPanel panel = new JPanel();
    panel.setBorder (BorderFactory.createTitledBorder ("Paint Mode"));
    panel.setLayout (new BoxLayout (panel, BoxLayout.X_AXIS));
    
    createButton = new JToggleButton ("LMB create[shift-space]", editor.settings.createPaint.get());
    createButton.setToolTipText ("When enabled, create new objects by pressing "
                                 + "the left mouse button on the level");
    createListener = new PropertyListener <Boolean> ()
    {
      @Override
      public void valueChanged (PropertyImmutable <? extends Boolean> property, 
                                Boolean oldValue, Boolean newValue)
      {
        // Changes the button only when it differs from the property value.
        if (property.get() != createButton.isSelected())
          createButton.setSelected (property.get());
      }
    };
    // Property changes made anywhere else update this button through the listener.
    editor.settings.createPaint.addWeakListener (null, createListener);
    createButton.addActionListener (new ActionListener()
    {

      @Override
      public void actionPerformed (ActionEvent e)
      {
        // Writes the toggle state to the property, passing this panel's own listener along with
        // the value.
        editor.settings.createPaint.set (createButton.isSelected(), createListener);
      }
    });
    panel.add (createButton);
    
    // Wired the same way as the create toggle, but for destroyPaint.
    destroyButton = new JToggleButton ("LMB destroy[shift-X]", editor.settings.destroyPaint.get());
    destroyButton.setToolTipText ("When enabled, destroy objects by pressing "
                                   + "the left mouse button on the level");
    destroyListener = new PropertyListener <Boolean> ()
    {
      @Override
      public void valueChanged (PropertyImmutable <? extends Boolean> property, 
                                Boolean oldValue, Boolean newValue)
      {
        if (property.get() != destroyButton.isSelected())
          destroyButton.setSelected (property.get());
      }
    };
    editor.settings.destroyPaint.addWeakListener (null, destroyListener);
    destroyButton.addActionListener (new ActionListener()
    {

      @Override
      public void actionPerformed (ActionEvent e)
      {
        editor.settings.destroyPaint.set (destroyButton.isSelected(), destroyListener);
      }
    });
    panel.add (destroyButton);
    
    
    return panel;
  }
  
  /**
   * Release data held by this UI to prevent memory leaks and save data.
   */
  public void clean()
  {
    // Class editor state for currentClass is written out before the panel is discarded; on the
    // first call classUI is still null and nothing is saved.
    if (classUI != null)
    {
      classUI.dumpParamsToFiles (currentClass);
      classUI.dumpTabIndexToFile (currentClass);
    }
    // The log text, the class list and currentClass are kept; the component fields are cleared for
    // rebuild to recreate.
    editorTLP.removeAll();
    this.logLabels = null;
    this.topLabel  = null;
    this.classBox  = null;
    this.createButton = null;
    this.destroyButton= null;
    this.createListener = null;
    this.destroyListener = null;
    this.paramsPane= null;
    this.editorTabs= null;
    this.additionalSettingsTabs  = null;
    this.miscConfig = null;
    
    //assume that whatever class is loaded next is different
    this.ignoreClassBoxEvents = false;
    this.classUI = null;
  }
  
  
  ///COMBOBOX////
  protected void changeClass (int selectedIndex, boolean changeBoxSelection)
  {
    // Skips the event fired by this method's own setSelectedIndex call below.
    if (ignoreClassBoxEvents)
      return;
    // Choosing the class already shown does nothing.
    if (availableClasses.get (selectedIndex).equals (currentClass)) return;
    if (changeBoxSelection)
    {
      // When the change comes from code, the box is moved to match while the flag is set, so the
      // action event it fires returns early instead of recursing.
      ignoreClassBoxEvents = true;
      classBox.setSelectedIndex (selectedIndex);
      ignoreClassBoxEvents = false;
    }
    // The outgoing class's parameters and tab index are saved before the switch; then ClassUI is
    // pointed at the new class.
    classUI.dumpParamsToFiles (currentClass);
    classUI.dumpTabIndexToFile (currentClass);
    this.currentClass = availableClasses.get (selectedIndex);
    classUI.setClass (currentClass);
  }
  
  public void setEnabled (boolean enabled)
  {
    // Showing rebuilds first so the frame opens with fresh components; hiding cleans after the
    // frame is hidden. The state is set here directly instead of waiting for window events.
    if (enabled)
    {
      rebuild();
      editorFrame.setVisible (true);
      this.windowState = WINDOW_OPEN;
    }
    else
    {
      editorFrame.setVisible (false);
      this.windowState = WINDOW_CLOSED;
      clean();
    }
  }
  

  public byte getWindowState()
  {
    return windowState;
  }
  
  public void windowCloseCancelled()
  {
    windowState = WINDOW_OPEN;
  }
  
  public JFrame getFrame()
  {
    // A frame that is open or closing is returned; a closed one reads as null.
    return windowState == WINDOW_CLOSED ? null : editorFrame;
  }
  
  //MESSAGING
  public void message (String message)
  {
    pushMessageAt (0, message);
  }
  
  public void pushMessageAt (int index, String message)
  {
    // Shifts entries from index onward down one slot and drops the last; with LOG_LENGTH 3, a push
    // at 0 moves slot 1 to slot 2 and slot 0 to slot 1.
    for (int i = logStrings.length - 1; i > index; i--)
      logStrings[i] = logStrings[i-1];
    logStrings[index] = message;
    if (logLabels != null)
    {
      //logLabels is null until the editor has been rebuilt
      for (int i = index; i < logStrings.length; i++)
      {
        // Null slots leave the label's old text, since only non-null entries are copied.
        if (logStrings[i] != null)
          logLabels[i].setText (logStrings[i]);
      }
    }
  }
  
  public void replaceMessage (String newMessage)
  {
    // Overwrites the newest message without shifting the others.
    logStrings[0] = newMessage;
    if (logLabels != null)
      logLabels[0].setText (newMessage);
  }
  
  public void selectionChanged()
  {
    if (paramsPane != null)
      paramsPane.maybePivotChanged();
  }
  
  public ConstructorParams getSelectedConstructorParams()
  {
    // Returns null while the UI is cleaned or not yet built.
    if (classUI == null) return null;
    return classUI.getConstructorParams();
  }
  
  /**
   * Locks this editor for user input, or frees it for user input
   */
  public void setParamsLocked (boolean locked)
  {
    this.menuBar.setLocked (locked);
    // Needs a built UI, since clean sets paramsPane to null.
    this.paramsPane.setLocked (locked);
  }
  
  /**
   * Instructs The editor the some pivot params have been changed,
   * so it can refresh the pivot params tabs for the pivot.
   */
  public void operationCompleted()
  {
    paramsPane.maybePivotParamsChanged();
  }
  
  ///FILE CHOOSING
  public void open()
  {
    JFileChooser fileC = mkFileChooser();
    // Loops until a file opens, the dialog is cancelled, or opening fails with an error other than
    // FileNotFoundException.
    while (true)
    {
      // The context current on this thread is released for the dialog and made current again in
      // the finally block, whatever the dialog returns.
      GLContext glContext = GLContext.getCurrent();
      //Release the GL context while the dialog is shown
      assert glContext != null;
      glContext.release();
      File f;
      try
      {
        int option = fileC.showOpenDialog ((Component) null);
        if (option != JFileChooser.APPROVE_OPTION) return;
        f = fileC.getSelectedFile();
        if (f == null)
          JOptionPane.showMessageDialog
            ((Component) null, "You must select a file.", "Error", JOptionPane.ERROR_MESSAGE);
      }
      finally
      {
        glContext.makeCurrent();
      }
      // With no selection, the dialog is shown again.
      if (f == null)
        continue;
      try
      {
        editor.open (f);
        return;
      }
      catch (FileNotFoundException ex)
      {
        // A missing file shows an error, and the loop then offers the dialog again.
        editor.doWithoutGLContext (() -> JOptionPane.showMessageDialog
          ((Component) null, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE));
      }
      catch (Exception ex)
      {
        // Any other error is shown and logged, and ends the attempt.
        editor.doWithoutGLContext (() -> JOptionPane.showMessageDialog
          ((Component) null, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE));
        ex.printStackTrace();
        return;
      }
    }
  }
  
  /**
   * Returns true only when the map was handed to editor.save without an exception.
   */
  public boolean save (boolean saveAs)
  {
    try
    {
      File f = null;
      // The dialog is shown for Save As or when the map has no file yet; otherwise the current
      // file is reused without asking.
      if (saveAs || editor.currentFile() == null)
      {
        JFileChooser fileC = mkFileChooser();
        //While file not selected
        GLContext glContext = GLContext.getCurrent();
        //Release the GL context while the dialogs are shown
        assert glContext != null;
        glContext.release();
        try
        {
          while (f == null)
          {
            int option = fileC.showSaveDialog ((Component) null);
            if (option != JFileChooser.APPROVE_OPTION) return false;
            f = fileC.getSelectedFile();
            if (f == null)
              JOptionPane.showMessageDialog
                ((Component) null, "You must select a file.", "Error", JOptionPane.ERROR_MESSAGE);
            else
            {
              //If the file ending is not .dat, ADD THE ENDING
              if (!f.getName().endsWith (".dat")) f = new File (f.getParentFile(), f.getName() + ".dat");
              //If the file already exists
              if (f.exists())
              {
                //Have the user confirm overwriting the existing file.
                int answer = JOptionPane.showConfirmDialog
                  (null, f + " already exists. Overwrite it?", "File already exists", 
                   JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                // Any answer but yes clears f so the loop asks again; cancel also leaves the loop,
                // so f stays null and save returns false below.
                if (answer != JOptionPane.YES_OPTION) f = null;
                if (answer == JOptionPane.CANCEL_OPTION) break;
              }
            }
          }
        }
        finally { glContext.makeCurrent(); }
      }
      else f = editor.currentFile();
      if (f == null) return false;
      editor.save (f);
      return true;
    }
    catch (Exception ex)
    {
      // Errors from the dialogs or from editor.save are shown and logged, and the method reports
      // false.
      editor.doWithoutGLContext (() -> JOptionPane.showMessageDialog
        ((Component) null, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE));
      ex.printStackTrace();
      return false;
    }
  }

  private JFileChooser mkFileChooser()
  {
    File defaultDir, file;
    // Starts in the current file's folder with that file preselected, or in workingDir with
    // nothing selected; only .dat files are listed.
    if (editor.currentFile() != null)
    {
      defaultDir = editor.currentFile().getParentFile();
      file = editor.currentFile();
    }
    else
    {
      defaultDir = editor.workingDir;
      file = null;
    }
    JFileChooser fileC = new JFileChooser (defaultDir);
    fileC.setSelectedFile (file);
    fileC.setFileFilter (new ExtensionFilter (".dat"));
    return fileC;
  }
  
  /**
   * Reset the map being edited
   */
  public void clearMap()
  {
    int result;
    GLContext glContext = GLContext.getCurrent();
    //Release the GL context while the dialog is shown
    assert glContext != null;
    glContext.release();
    try
    {
      result = JOptionPane.showConfirmDialog (null, "Are you sure you want to start a new map?\nUnsaved changes will be forever lost.", 
                                              "Are you sure?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    }
    finally { glContext.makeCurrent(); }
    // Only an explicit yes clears the map; no, or closing the dialog, keeps it.
    if (result == JOptionPane.YES_OPTION)
      editor.clearMap();
  }
  
  //MULTIPLE JTABBEDPANE COMPONENTS
  /**
   * Adds all tabs in the JTabbedPane.
   */
  public void addEditorTabs()
  {
    // The pivot tab always comes first, and the room panels follow in order.
    editorTabs.addTab (PIVOT_OBJECT_PROPERTIES_NAME, paramsPane);
    if (additionalSettingsTabs != null)
    {
      for (int i = 0; i < additionalSettingsTabs.length; i++)
      {
        String name = additionalSettingsTabs[i].getName();
        // Unnamed panels get the room name, numbered from 1 when there are several: two unnamed
        // panels become Room Settings1 and Room Settings2, while a single one is just Room
        // Settings.
        if (name == null)
          name = ROOM_PROPERTIES_NAME +
            (additionalSettingsTabs.length == 1 ? "" : (i+1));
        editorTabs.addTab (name, additionalSettingsTabs[i]);
      }
    }
  }
  
  /**
   * Called when the room settings have changed.
   * This triggers a rebuild of the JTabbedPane.
   */
  public void roomSettingsChanged()
  {
    // With no built UI there are no tabs to refresh; the next rebuild fetches the room panels
    // anyway.
    if (editorTabs == null) 
      assert additionalSettingsTabs == null;
    else
    {
      // Removes every tab, the pivot tab included, which addEditorTabs then adds back along with
      // the new room panels.
      editorTabs.removeAll();
      AdditionalSettings settingsObject = editor.getRoomSettings();
      if (settingsObject == null)
        this.additionalSettingsTabs = null;
      else
        additionalSettingsTabs = editor.getRoomSettings().getUIs (editor);
      addEditorTabs();
    }
  }
}
