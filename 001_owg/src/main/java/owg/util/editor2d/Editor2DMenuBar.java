/*
 * Builds the editor window's Swing menu bar (File, Edit, Mode and Options) and keeps its mode
 * check marks in line with the editor's current mode. Nearly every menu action does not touch the
 * editor in its listener but wraps the call in a Runnable handed to editorUI.editor.enqueue. The
 * Scale item is the exception: it first shows a modal dialog in the listener and queues work only
 * if the user confirms. The mode radio items are not in a ButtonGroup; updateMode sets each check
 * mark from the editor's current Mode object, and the constructor registers it on
 * editor.modeListeners and runs it once. setLocked switches the File and Edit menus off and on
 * together.
 */
package owg.util.editor2d;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;

import owg.util.awt.EnumEditor;
import owg.util.awt.StringFormattedEditor;
import owg.util.editor2d.modes.BoxSelect;
import owg.util.editor2d.modes.Mode;
import owg.util.editor2d.modes.Paint;
import owg.util.editor2d.modes.Rotate;
import owg.util.editor2d.modes.Scale;
import owg.util.editor2d.modes.Translate;

/**
 * Each bracketed key name in a label is only part of the label text; this class sets no
 * accelerator or key binding on any item.
 */
public class Editor2DMenuBar extends JMenuBar {
    /**
     * Owner of the editor, its frame and its file operations; every action reaches the editor
     * through this field.
     */
    private Editor2DUI editorUI;

    /**
     * Kept as fields so setLocked can enable and disable the File and Edit menus after
     * construction.
     */
    private JMenu fileMenu, editMenu, modeMenu, optionsMenu;

    /**
     * Radio items are fields so updateMode can rewrite their check marks whenever the editor's
     * mode changes.
     */
    private JRadioButtonMenuItem paintMode, boxSelectMode, circleSelectMode, paintSelectMode;
    private JRadioButtonMenuItem translateMode, translateXMode, translateYMode, translateLocalXMode, translateLocalYMode;
    private JRadioButtonMenuItem rotateMode, rotateIndividuallyMode;
    private JRadioButtonMenuItem scaleMode;

    private static final long serialVersionUID = 5482952363587310458L;

    /**
     * Builds the four menus in display order, adds them to the bar, then registers the mode
     * listener and syncs the check marks once so the bar is right before any mode change is
     * reported.
     */
    public Editor2DMenuBar(final Editor2DUI editorUI) {
        this.editorUI = editorUI;
        // File menu: new, open, save, save as, and a start-game item, with separators between the
        // groups.
        fileMenu = new JMenu("File");
        {
            // clearMap runs from the editor queue, not directly in the menu listener.
            fileMenu.add(
                    new AbstractAction("New[ctrl-N]") {
                        private static final long serialVersionUID = -7566358804388837978L;

                        public void actionPerformed(ActionEvent e) {
                            // Every action in this class follows this pattern: the listener only
                            // queues a Runnable, and the editor call inside it runs when the
                            // editor processes its queue.
                            Editor2DMenuBar.this.editorUI.editor.enqueue(
                                    new Runnable() {
                                        public void run() {
                                            Editor2DMenuBar.this.editorUI.clearMap();
                                        }
                                    }
                            );
                        }
                    }
            );
            // Opening goes through editorUI.open on the same queue, so it is ordered after any
            // work already queued.
            fileMenu.add(
                    new AbstractAction("Open[ctrl-O]") {
                        private static final long serialVersionUID = -7566358804388837978L;

                        public void actionPerformed(ActionEvent e) {
                            Editor2DMenuBar.this.editorUI.editor.enqueue(
                                    new Runnable() {
                                        public void run() {
                                            Editor2DMenuBar.this.editorUI.open();
                                        }
                                    }
                            );
                        }
                    }
            );
            fileMenu.addSeparator();
            // Plain Save passes false to save; Save As below passes true. The flag is the only
            // difference between the two items.
            fileMenu.add(
                    new AbstractAction("Save[ctrl-S]") {
                        private static final long serialVersionUID = -7566358804388837978L;

                        public void actionPerformed(ActionEvent e) {
                            Editor2DMenuBar.this.editorUI.editor.enqueue(
                                    new Runnable() {
                                        public void run() {
                                            Editor2DMenuBar.this.editorUI.save(false);
                                        }
                                    }
                            );
                        }
                    }
            );
            fileMenu.add(
                    new AbstractAction("Save As[ctrl-alt-S]") {
                        private static final long serialVersionUID = -7566358804388837978L;

                        public void actionPerformed(ActionEvent e) {
                            Editor2DMenuBar.this.editorUI.editor.enqueue(
                                    new Runnable() {
                                        public void run() {
                                            Editor2DMenuBar.this.editorUI.save(true);
                                        }
                                    }
                            );
                        }
                    }
            );
            fileMenu.addSeparator();
            // The queued Runnable sends a WINDOW_CLOSING event to the editor frame instead of
            // calling a start method. Anything listening for the frame closing therefore runs
            // exactly as if the user had closed the window.
            fileMenu.add(
                    new AbstractAction("Start game[TAB]") {
                        private static final long serialVersionUID = -7566358804388837978L;

                        public void actionPerformed(ActionEvent e) {
                            Editor2DMenuBar.this.editorUI.editor.enqueue(
                                    new Runnable() {
                                        public void run() {
                                            // The game is started by closing the editor window
                                            Editor2DMenuBar.this.editorUI.editorFrame.dispatchEvent(new WindowEvent(Editor2DMenuBar.this.editorUI.editorFrame, WindowEvent.WINDOW_CLOSING));
                                        }
                                    }
                            );
                        }
                    }
            );
        }

        // Edit menu: undo and redo, delete and duplicate, selection, per-property reset, and
        // object search.
        editMenu = new JMenu("Edit");
        {
            // Undo and redo are queued like every other edit, so they apply in the same order as
            // the edits queued before them.
            editMenu.add(new AbstractAction("Undo[ctrl-Z]") {
                private static final long serialVersionUID = -7566358804388837978L;

                public void actionPerformed(ActionEvent e) {
                    Editor2DMenuBar.this.editorUI.editor.enqueue(
                            new Runnable() {
                                public void run() {
                                    Editor2DMenuBar.this.editorUI.editor.undo();
                                }
                            }
                    );
                }
            });

            editMenu.add(new AbstractAction("Redo[ctrl-Y]") {
                private static final long serialVersionUID = -550250952409219634L;

                public void actionPerformed(ActionEvent e) {
                    Editor2DMenuBar.this.editorUI.editor.enqueue(
                            new Runnable() {
                                public void run() {
                                    Editor2DMenuBar.this.editorUI.editor.redo();
                                }
                            }
                    );
                }
            });

            editMenu.addSeparator();

            // Delete and duplicate both act on the editor's current selection as it stands when
            // the queued Runnable runs, not when the item was clicked.
            editMenu.add(new AbstractAction("Delete Selected Object(s)[X]") {
                private static final long serialVersionUID = -7566358804388837978L;

                public void actionPerformed(ActionEvent e) {
                    Editor2DMenuBar.this.editorUI.editor.enqueue(
                            new Runnable() {
                                public void run() {
                                    Editor2DMenuBar.this.editorUI.editor.deleteSelected();
                                }
                            }
                    );
                }
            });
            editMenu.add(new AbstractAction("Duplicate Selected Object(s)[Shift-D]") {
                private static final long serialVersionUID = -7566358806388837978L;

                public void actionPerformed(ActionEvent e) {
                    Editor2DMenuBar.this.editorUI.editor.enqueue(
                            new Runnable() {
                                public void run() {
                                    Editor2DMenuBar.this.editorUI.editor.duplicateSelected();
                                }
                            }
                    );
                }
            });
            // Both select-all items call the same method: false here, true for the on-screen
            // variant below, so the flag picks which objects are chosen.
            editMenu.add(new AbstractAction("Select all[ctrl-A]") {
                private static final long serialVersionUID = -7566358804388837978L;

                public void actionPerformed(ActionEvent e) {
                    Editor2DMenuBar.this.editorUI.editor.enqueue(
                            new Runnable() {
                                public void run() {
                                    Editor2DMenuBar.this.editorUI.editor.selectAll(false);
                                }
                            }
                    );
                }
            });
            editMenu.add(new AbstractAction("Select all on screen[A]") {
                private static final long serialVersionUID = -7566358804388837978L;

                public void actionPerformed(ActionEvent e) {
                    Editor2DMenuBar.this.editorUI.editor.enqueue(
                            new Runnable() {
                                public void run() {
                                    Editor2DMenuBar.this.editorUI.editor.selectAll(true);
                                }
                            }
                    );
                }
            });
            // The label shows the same key as the on-screen select-all item, but this action calls
            // selectNone.
            editMenu.add(new AbstractAction("Select none[A]") {
                private static final long serialVersionUID = -7566358804388837978L;

                public void actionPerformed(ActionEvent e) {
                    Editor2DMenuBar.this.editorUI.editor.enqueue(
                            new Runnable() {
                                public void run() {
                                    Editor2DMenuBar.this.editorUI.editor.selectNone();
                                }
                            }
                    );
                }
            });
            editMenu.addSeparator();
            // The three reset items share editor.reset and differ only in the Editor2D mask
            // constant passed, which names the property to reset: location, rotation or scale.
            editMenu.add(new AbstractAction("Reset Location[alt-G]") {
                private static final long serialVersionUID = -7566358804388837978L;

                public void actionPerformed(ActionEvent e) {
                    Editor2DMenuBar.this.editorUI.editor.enqueue(
                            new Runnable() {
                                public void run() {
                                    Editor2DMenuBar.this.editorUI.editor.reset(Editor2D.MASK_LOCATION);
                                }
                            }
                    );
                }
            });
            editMenu.add(new AbstractAction("Reset Rotation[alt-R]") {
                private static final long serialVersionUID = -7566358804388837978L;

                public void actionPerformed(ActionEvent e) {
                    Editor2DMenuBar.this.editorUI.editor.enqueue(
                            new Runnable() {
                                public void run() {
                                    Editor2DMenuBar.this.editorUI.editor.reset(Editor2D.MASK_ROTATION);
                                }
                            }
                    );
                }
            });
            editMenu.add(new AbstractAction("Reset Scale[alt-S]") {
                private static final long serialVersionUID = -7566358804388837978L;

                public void actionPerformed(ActionEvent e) {
                    Editor2DMenuBar.this.editorUI.editor.enqueue(
                            new Runnable() {
                                public void run() {
                                    Editor2DMenuBar.this.editorUI.editor.reset(Editor2D.MASK_SCALE);
                                }
                            }
                    );
                }
            });
            editMenu.addSeparator();
            // The find dialog is opened from the queued Runnable, not from the Swing listener
            // itself.
            editMenu.add(new AbstractAction("Find Objects[ctrl-F]") {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e) {
                    Editor2DMenuBar.this.editorUI.editor.enqueue(
                            new Runnable() {
                                public void run() {
                                    Editor2DMenuBar.this.editorUI.editor.findObjectDialog();
                                }
                            }
                    );
                }
            });
        }

        // Mode menu: one radio item per editing mode. Clicking an item toggles its own check mark
        // at once, and updateMode rewrites the whole set when the editor reports a mode change.
        modeMenu = new JMenu("Mode");
        {
            // updateMode checks this item when the current mode is null or a Paint.
            modeMenu.add(paintMode = new JRadioButtonMenuItem(new AbstractAction("Paint[LMB]") {
                private static final long serialVersionUID = -7566358804388837978L;

                public void actionPerformed(ActionEvent e) {
                    Editor2DMenuBar.this.editorUI.editor.enqueue(
                            new Runnable() {
                                public void run() {
                                }
                            }
                    );
                }
            })
            );

            modeMenu.addSeparator();

            // The three selection items all build a BoxSelect and differ only in the BoxSelectMode
            // passed: BOX, CIRCLE or PAINT. updateMode reads that value back through getMode to
            // choose the checked item.
            modeMenu.add(boxSelectMode = new JRadioButtonMenuItem(new AbstractAction("BoxSelect[B]") {
                private static final long serialVersionUID = -7566358804388837978L;

                public void actionPerformed(ActionEvent e) {
                    Editor2DMenuBar.this.editorUI.editor.enqueue(
                            new Runnable() {
                                public void run() {
                                    // The new BoxSelect is built with the editor it will act on
                                    // and replaces the current mode through setMode.
                                    Editor2DMenuBar.this.editorUI.editor.setMode(new BoxSelect(Editor2DMenuBar.this.editorUI.editor, BoxSelect.BoxSelectMode.BOX));
                                }
                            }
                    );
                }
            }));

            modeMenu.add(circleSelectMode = new JRadioButtonMenuItem(new AbstractAction("CircleSelect[B-B]") {
                private static final long serialVersionUID = -7566358804388837978L;

                public void actionPerformed(ActionEvent e) {
                    Editor2DMenuBar.this.editorUI.editor.enqueue(
                            new Runnable() {
                                public void run() {
                                    Editor2DMenuBar.this.editorUI.editor.setMode(new BoxSelect(Editor2DMenuBar.this.editorUI.editor, BoxSelect.BoxSelectMode.CIRCLE));
                                }
                            }
                    );
                }
            }));

            modeMenu.add(paintSelectMode = new JRadioButtonMenuItem(new AbstractAction("PaintSelect[B-B-B]") {
                private static final long serialVersionUID = -7566358804388837978L;

                public void actionPerformed(ActionEvent e) {
                    Editor2DMenuBar.this.editorUI.editor.enqueue(
                            new Runnable() {
                                public void run() {
                                    Editor2DMenuBar.this.editorUI.editor.setMode(new BoxSelect(Editor2DMenuBar.this.editorUI.editor, BoxSelect.BoxSelectMode.PAINT));
                                }
                            }
                    );
                }
            }));

            modeMenu.addSeparator();

            // The five grab items each build a Translate that differs only in its Editor2D.Axes
            // value (VIEW, X, Y, LOCAL_X, LOCAL_Y); each passes true as the third argument.
            // updateMode matches items to modes through getAxis.
            modeMenu.add(translateMode = new JRadioButtonMenuItem(new AbstractAction("Grab Selected Object(s)[G]") {
                private static final long serialVersionUID = -7566358804388837978L;

                public void actionPerformed(ActionEvent e) {
                    Editor2DMenuBar.this.editorUI.editor.enqueue(
                            new Runnable() {
                                public void run() {
                                    Editor2DMenuBar.this.editorUI.editor.setMode(new Translate(Editor2DMenuBar.this.editorUI.editor, Editor2D.Axes.VIEW, true));
                                }
                            }
                    );
                }
            }));

            // With the axis set to X, updateMode later checks only translateXMode, because that is
            // the one predicate whose axis test matches.
            modeMenu.add(translateXMode = new JRadioButtonMenuItem(new AbstractAction("Grab Along X[G-X]") {
                private static final long serialVersionUID = -7566358804388837978L;

                public void actionPerformed(ActionEvent e) {
                    Editor2DMenuBar.this.editorUI.editor.enqueue(
                            new Runnable() {
                                public void run() {
                                    Editor2DMenuBar.this.editorUI.editor.setMode(new Translate(Editor2DMenuBar.this.editorUI.editor, Editor2D.Axes.X, true));
                                }
                            }
                    );
                }
            }));

            modeMenu.add(translateYMode = new JRadioButtonMenuItem(new AbstractAction("Grab Along Y[G-Y]") {
                private static final long serialVersionUID = -7566358804388837978L;

                public void actionPerformed(ActionEvent e) {
                    Editor2DMenuBar.this.editorUI.editor.enqueue(
                            new Runnable() {
                                public void run() {
                                    Editor2DMenuBar.this.editorUI.editor.setMode(new Translate(Editor2DMenuBar.this.editorUI.editor, Editor2D.Axes.Y, true));
                                }
                            }
                    );
                }
            }));

            // LOCAL_X is a separate Axes value from X, so this item and Grab Along X never show as
            // checked at the same time.
            modeMenu.add(translateLocalXMode = new JRadioButtonMenuItem(new AbstractAction("Grab Along Local X[G-X-X]") {
                private static final long serialVersionUID = -7566358804388837978L;

                public void actionPerformed(ActionEvent e) {
                    Editor2DMenuBar.this.editorUI.editor.enqueue(
                            new Runnable() {
                                public void run() {
                                    Editor2DMenuBar.this.editorUI.editor.setMode(new Translate(Editor2DMenuBar.this.editorUI.editor, Editor2D.Axes.LOCAL_X, true));
                                }
                            }
                    );
                }
            }));

            modeMenu.add(translateLocalYMode = new JRadioButtonMenuItem(new AbstractAction("Grab Along Local Y[G-Y-Y]") {
                private static final long serialVersionUID = -7566358804388837978L;

                public void actionPerformed(ActionEvent e) {
                    Editor2DMenuBar.this.editorUI.editor.enqueue(
                            new Runnable() {
                                public void run() {
                                    Editor2DMenuBar.this.editorUI.editor.setMode(new Translate(Editor2DMenuBar.this.editorUI.editor, Editor2D.Axes.LOCAL_Y, true));
                                }
                            }
                    );
                }
            }));

            modeMenu.addSeparator();

            // Both rotate items build a Rotate. The boolean is false here and true for Rotate
            // Individually, and updateMode tells them apart through individualOrigins.
            modeMenu.add(rotateMode = new JRadioButtonMenuItem(new AbstractAction("Rotate Selected Object(s)[R]") {
                private static final long serialVersionUID = -7566358804388837978L;

                public void actionPerformed(ActionEvent e) {
                    Editor2DMenuBar.this.editorUI.editor.enqueue(
                            new Runnable() {
                                public void run() {
                                    Editor2DMenuBar.this.editorUI.editor.setMode(new Rotate(Editor2DMenuBar.this.editorUI.editor, false));
                                }
                            }
                    );
                }
            }));

            modeMenu.add(rotateIndividuallyMode = new JRadioButtonMenuItem(new AbstractAction("Rotate Individually[R-R]") {
                private static final long serialVersionUID = -7566358804388837978L;

                public void actionPerformed(ActionEvent e) {
                    Editor2DMenuBar.this.editorUI.editor.enqueue(
                            new Runnable() {
                                public void run() {
                                    Editor2DMenuBar.this.editorUI.editor.setMode(new Rotate(Editor2DMenuBar.this.editorUI.editor, true));
                                }
                            }
                    );
                }
            }));

            modeMenu.addSeparator();

            // Unlike the other mode items, this one asks for its settings first and applies a
            // scale in one step, instead of just switching to an interactive mode.
            modeMenu.add(scaleMode = new JRadioButtonMenuItem(new AbstractAction("Scale Selected Objects[S]") {
                private static final long serialVersionUID = -7566358804388837978L;

                // Builds the dialog in the Swing listener itself: a two-column grid of labelled
                // editors above a MiscConfigPane, stacked vertically by the BoxLayout.
                public void actionPerformed(ActionEvent e) {
                    JPanel scaleBoard = new JPanel();
                    scaleBoard.setLayout(new BoxLayout(scaleBoard, BoxLayout.Y_AXIS));
                    JPanel scalePanel = new JPanel();
                    // Zero rows with two columns lets the grid grow one row per label and editor
                    // pair.
                    scalePanel.setLayout(new GridLayout(0, 2));
                    scalePanel.add(new JLabel("Scale factor"));
                    // Starts at 1f. The value is read only inside the queued Runnable, so the
                    // factor used is whatever the field holds when that Runnable runs.
                    final StringFormattedEditor<Float> scaleFactorEditor = new StringFormattedEditor<Float>(1f);
                    scalePanel.add(scaleFactorEditor);
                    scalePanel.add(new JLabel("Axes[X, Y]"));
                    // Axis choice starts at VIEW, the same axis the plain Grab item uses.
                    final EnumEditor<Editor2D.Axes> axisEditor = new EnumEditor<Editor2D.Axes>(Editor2D.Axes.VIEW);
                    scalePanel.add(axisEditor);
                    scalePanel.add(new JLabel("Scale Mode[S]"));
                    // Scale mode starts at SCALE_AND_MOVE; it is passed to the Scale constructor
                    // together with the chosen axis.
                    final EnumEditor<Scale.ScaleMode> scaleModeEditor = new EnumEditor<Scale.ScaleMode>(Scale.ScaleMode.SCALE_AND_MOVE);
                    scalePanel.add(scaleModeEditor);
                    scaleBoard.add(scalePanel);
                    MiscConfigPane scaleConfig = new MiscConfigPane(Editor2DMenuBar.this.editorUI);
                    scaleBoard.add(scaleConfig);

                    // showConfirmDialog is modal and blocks this listener until the dialog closes.
                    // The null parent means the dialog is not positioned relative to the editor
                    // frame.
                    int result = JOptionPane.showConfirmDialog(null, scaleBoard, "Scale", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
                    // Cancel and closing the dialog both give a result other than OK_OPTION, so
                    // nothing is queued and the mode stays as it was.
                    if (result == JOptionPane.OK_OPTION) {
                        Editor2DMenuBar.this.editorUI.editor.enqueue(
                                new Runnable() {
                                    public void run() {
                                        // Builds the Scale from the dialog's mode and axis at the
                                        // moment the Runnable runs.
                                        Scale scale = new Scale(Editor2DMenuBar.this.editorUI.editor, scaleModeEditor.getValue(), axisEditor.getValue());
                                        // The Scale becomes the editor's mode before the factor is
                                        // set and before it is ended, so the later calls act on
                                        // the installed mode.
                                        Editor2DMenuBar.this.editorUI.editor.setMode(scale);
                                        // Sets the factor typed in the dialog; for example, 2 with
                                        // axis X gives the Scale a value of 2 along X.
                                        scale.setNumberValue(scaleFactorEditor.getValue());
                                        // Ends the scale mode at once, passing false, so one menu
                                        // action performs the whole scale without further mouse
                                        // input.
                                        scale.terminate(false);
                                    }
                                }
                        );
                    }
                }
            }));
        }

        // Options menu: three fixed editor frame scales (1.0, 1.5 and 2.0), each applied through
        // editorFrame.setScale from the editor queue.
        optionsMenu = new JMenu("Options");
        {
            optionsMenu.add(
                    new AbstractAction("1.0x scale") {
                        private static final long serialVersionUID = -4566350004345837970L;

                        public void actionPerformed(ActionEvent e) {
                            Editor2DMenuBar.this.editorUI.editor.enqueue(
                                    new Runnable() {
                                        public void run() {
                                            Editor2DMenuBar.this.editorUI.editorFrame.setScale(1.0);
                                        }
                                    }
                            );
                        }
                    }
            );
            optionsMenu.add(
                    new AbstractAction("1.5x scale") {
                        private static final long serialVersionUID = -4566350004345837970L;

                        public void actionPerformed(ActionEvent e) {
                            Editor2DMenuBar.this.editorUI.editor.enqueue(
                                    new Runnable() {
                                        public void run() {
                                            Editor2DMenuBar.this.editorUI.editorFrame.setScale(1.5);
                                        }
                                    }
                            );
                        }
                    }
            );
            optionsMenu.add(
                    new AbstractAction("2.0x scale") {
                        private static final long serialVersionUID = -4566350004345837970L;

                        public void actionPerformed(ActionEvent e) {
                            Editor2DMenuBar.this.editorUI.editor.enqueue(
                                    new Runnable() {
                                        public void run() {
                                            Editor2DMenuBar.this.editorUI.editorFrame.setScale(2.0);
                                        }
                                    }
                            );
                        }
                    }
            );
        }

        // The menus appear on the bar left to right in the order they are added here.
        add(fileMenu);
        add(editMenu);
        add(modeMenu);
        add(optionsMenu);

        // Every mode change reported through modeListeners re-runs updateMode, which keeps the
        // radio items in line with the editor whether the change came from this menu or from
        // elsewhere.
        this.editorUI.editor.modeListeners.addActionListener(
                e -> updateMode()
        );
        // Runs once here because the listener fires only on later changes; without this call the
        // items would show no mode until the first change.
        updateMode();
    }

    /**
     * Sets every mode item from the editor's current Mode. At most one predicate is true for any
     * given mode, so at most one item ends up checked; a mode type not tested here leaves all of
     * them unchecked.
     */
    private void updateMode() {
        Mode mode = editorUI.editor.mode();
        // A null mode counts as Paint, so Paint is the item checked when the editor has no mode
        // set.
        paintMode.setSelected(mode == null || mode instanceof Paint);
        // The three selection items check both the BoxSelect type and its getMode value, so a
        // BoxSelect in CIRCLE mode checks only circleSelectMode.
        boxSelectMode.setSelected(mode != null && mode instanceof BoxSelect && ((BoxSelect) mode).getMode() == BoxSelect.BoxSelectMode.BOX);
        circleSelectMode.setSelected(mode != null && mode instanceof BoxSelect && ((BoxSelect) mode).getMode() == BoxSelect.BoxSelectMode.CIRCLE);
        paintSelectMode.setSelected(mode != null && mode instanceof BoxSelect && ((BoxSelect) mode).getMode() == BoxSelect.BoxSelectMode.PAINT);
        // A Translate checks exactly one of the five grab items, the one whose Axes value equals
        // getAxis().
        translateMode.setSelected(mode != null && mode instanceof Translate && ((Translate) mode).getAxis() == Editor2D.Axes.VIEW);
        translateXMode.setSelected(mode != null && mode instanceof Translate && ((Translate) mode).getAxis() == Editor2D.Axes.X);
        translateYMode.setSelected(mode != null && mode instanceof Translate && ((Translate) mode).getAxis() == Editor2D.Axes.Y);
        translateLocalXMode.setSelected(mode != null && mode instanceof Translate && ((Translate) mode).getAxis() == Editor2D.Axes.LOCAL_X);
        translateLocalYMode.setSelected(mode != null && mode instanceof Translate && ((Translate) mode).getAxis() == Editor2D.Axes.LOCAL_Y);
        // Rotate and Rotate Individually are split on individualOrigins(): false checks rotateMode
        // and true checks rotateIndividuallyMode.
        rotateMode.setSelected(mode != null && mode instanceof Rotate && !((Rotate) mode).individualOrigins());
        rotateIndividuallyMode.setSelected(mode != null && mode instanceof Rotate && ((Rotate) mode).individualOrigins());
        // Any Scale checks scaleMode, whatever axis or ScaleMode it was built with.
        scaleMode.setSelected(mode != null && mode instanceof Scale);
    }

    /**
     * Passing true disables the File and Edit menus and false re-enables them; the Mode and
     * Options menus stay enabled either way.
     */
    public void setLocked(boolean b) {
        fileMenu.setEnabled(!b);
        editMenu.setEnabled(!b);
    }
}
