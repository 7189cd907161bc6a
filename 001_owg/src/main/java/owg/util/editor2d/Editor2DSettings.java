/*
 * Holds the 2D editor's saved settings: window geometry, camera position, and observable snapping
 * and painting options, read from and written to a file through a shallow serializer. open reads
 * an instance and remembers the path it came from. save first copies the live camera and window
 * state from the editor, then writes back to that same path, so save relies on the instance having
 * been made by open. The grid, pivot and paint options are Property objects so UI code can
 * register listeners on them.
 */
package owg.util.editor2d;

import java.awt.Rectangle;

import owg.shallowserializer.ShallowSerializer;
import owg.shallowserializer.ShallowSerializer.Comment;
import owg.util.AdditionalParsers;
import owg.util.data.property.Property;
import owg.util.editor2d.Editor2D.Pivot;

public class Editor2DSettings
{
  /**
   * One serializer shared by all instances, used by open to read and by save to write.
   */
  static ShallowSerializer <Editor2DSettings> serializer = new ShallowSerializer (Editor2DSettings.class);
  
  static
  {
    // Registers extra parsers once, when the class loads, before open or save can use the
    // serializer.
    AdditionalParsers.register();
  }
  
  /**
   * Transient, so it is not written to the file. Only open sets it, and save uses it as the
   * destination; an instance not made by open has a null path here.
   */
  private transient String path;
  
  @Comment ("The bounds of the editor window, when in windowed mode.")
  public Rectangle windowedBounds = null;
  
  @Comment ("Whether the editor window should be fullscreen.")
  public boolean isFullscreen = false;
  
  @Comment ("Scaling factor for the window.")
  public double windowScale = 1;
  
  @Comment ("The inverse zoom factor of the camera during edit mode.")
  public double viewportScale = 1;
  
  @Comment ("The x position of the camera during edit mode.")
  public double cameraX = 0;
  
  @Comment ("The y position of the camera during edit mode.")
  public double cameraY = 0;
  
  //Generic settings
  @Comment ("The current pivot mode.")
  public Property <Pivot> pivot = new Property (Pivot.LAST_SELECTED);
  
  @Comment ("Whether snapping to grid is enabled")
  public Property <Boolean> snapEnabled = new Property (true);
  
  @Comment ("Whether to snap to the northwest of a cell or to the nearest vertex")
  public Property <Boolean> nwSnap = new Property (true);
  
  @Comment ("Whether to display the grid")
  public Property <Boolean> snapVisible = new Property (true);
  
  @Comment ("Whether round all positions down to integers")
  public Property <Boolean> snapInteger = new Property (true);
  
  @Comment ("Whether to use the snapped position for selecting objects")
  public Property <Boolean> snapSelect = new Property (true);
  
  @Comment ("The width of the snapping grid")
  public Property <Integer> snapWidth = new Property (32);
  
  @Comment ("The height of the snapping grid")
  public Property <Integer> snapHeight = new Property (32);
  
  @Comment ("Whether scale snapping is enabled")
  public Property <Boolean> snapScaleEnabled = new Property (false);
  
  @Comment ("The granularity of the scale snapping range")
  public Property <Integer> snapScaleSize = new Property (1);
  
  @Comment ("The size of the select-paint circle")
  public Property <Integer> paintRadius = new Property (32);
  
  @Comment ("Whether to delete objects with left mouse button")
  public Property <Boolean> destroyPaint = new Property (true);
  
  @Comment ("Whether to create objects with left mouse button")
  public Property <Boolean> createPaint = new Property (true);
  
  /**
   * Reads the settings in from the given file.
   */
  public static Editor2DSettings open (String path)
  {
    Editor2DSettings settings = serializer.read (path);
    // A file can hold a null pivot; it is reset to LAST_SELECTED with a warning so callers of open
    // never get a null pivot mode.
    if (settings.pivot.get() == null)
    {
      System.err.println ("Warning: Settings said pivot mode is null...");
      settings.pivot.set (Pivot.LAST_SELECTED);
    }
    settings.path = path;
    return settings;
  }
  
  public void save (Editor2D editor)
  {
    // Camera position is captured only while a camera exists and editing is enabled; otherwise the
    // values last read are written back unchanged.
    if (editor.camera != null && editor.isEditingEnabled())
    {
      this.cameraX = editor.camera.pos.x();
      this.cameraY = editor.camera.pos.y();
    }
    // With no frame, the window fields keep their earlier values and are saved as they were.
    if (editor.getFrame() != null)
    {
      this.windowedBounds = editor.getFrame().getWindowedBounds();
      this.isFullscreen = editor.getFrame().isFullscreen();
      this.windowScale = editor.getFrame().getScale();
    }
    serializer.write (path, this);
  }
}
