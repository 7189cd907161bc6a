/*
 * Handles uncaught exceptions from the GL animator by building an error report and showing it in
 * an AWT dialog. Each call adds the new stack trace to a log that lasts for this handler's whole
 * life. The first call also puts a header with the game name and system and GPU info at the top.
 * The static showError() builds the dialog, and a null animator means the error is fatal. With a
 * null animator the dialog has no Ignore button, and closing it exits the process.
 */
package owg.lgm.core.room;

import com.jogamp.newt.opengl.GLWindow;
import com.jogamp.opengl.GLAnimatorControl;
import com.jogamp.opengl.GLAutoDrawable;

import java.awt.AWTKeyStroke;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.BoxLayout;
import javax.swing.KeyStroke;

import owg.lgm.core.Game;
import owg.util.Calc;
import owg.util.awt.VerticalLayout;

public class ErrorManager implements GLAnimatorControl.UncaughtExceptionHandler {
	private Game game;
	/**
	 * Null until the first error, then it builds up every report, so the dialog always shows all
	 * errors so far.
	 */
	private StringBuilder log;

	public ErrorManager(Game game) {
		this.game = game;
		this.log = null;
	}

	@Override
	public void uncaughtException(GLAnimatorControl animator, GLAutoDrawable drawable, Throwable cause) {
		cause.printStackTrace();
		if (game != null) {
			// Leaves fullscreen so the dialog window can be seen.
			game.frame.setFullscreen(false);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		boolean first = log == null;
		if (first) {
			log = new StringBuilder();
			ps.println("Error(s) in " + game.gameName + ":");
			ps.println();
			ps.println("System info:");
			Game.printBasicInfo(ps);
			ps.println(Game.gpuInfo);
			ps.println();
		}
		cause.printStackTrace(ps);
		// Closing the stream before reading baos makes sure all printed text is in the buffer.
		Calc.forceClose(ps);
		log.append(baos.toString());
		baos = null;
		showError(game.saveDir.getPath(), game.gameName, game.frame, animator, message(cause), log.toString());
	}

	public static void showError(String defaultSaveDirectory, String gameName, GLWindow frame,
			GLAnimatorControl animator, String message, String log) {
		// The dialog is built and shown later on the AWT event thread, not on the thread that
		// reported the error.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				String errorType = animator == null ? "FATAL ERROR" : "ERROR";
				Dialog d = new Dialog((Window) null, errorType);
				d.setAlwaysOnTop(true);
				ActionListener ignoreAction = new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent a) {
						d.dispose();
						if (frame != null)
							frame.requestFocus();
						// Ignore restarts the animator so the game goes on running after the
						// dialog is closed.
						animator.start();
					}
				};
				ActionListener abortAction = new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent a) {
						d.dispose();
						System.exit(1);
					}
				};
				d.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosing(WindowEvent e) {
						// Closing the window counts as Abort for a fatal error and as Ignore
						// otherwise.
						if (animator == null) {
							abortAction.actionPerformed(null);
						} else {
							ignoreAction.actionPerformed(null);
						}
					}
				});
				Panel vp = new Panel();
				vp.setLayout(new VerticalLayout(2, 3));
				vp.add(new Label("The game halted with the following " + errorType.toLowerCase() + ":"));
				Panel errLabel = new Panel() {
					private static final long serialVersionUID = -4973080121719327647L;

					@Override
					public void paint(Graphics g) {
						FontRenderContext NULL_FRC = new FontRenderContext(null, false, false);
						g.setColor(new Color(0xeeeeee));
						g.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1);
						g.setColor(new Color(0x666666));
						g.drawLine(0, 0, getWidth() - 1, 0);
						g.setColor(Color.BLACK);
						Font font = new Font("Dialog", Font.BOLD, 12);
						g.setFont(font);
						String str = message;
						Rectangle2D bounds = null;
						boolean truncated = false;
						// Shorten the message until it fits, leaving room for an ellipsis
						do {
							if (bounds != null) {
								str = str.substring(0, str.length() - (truncated ? 1 : 3));
								truncated = true;
							}
							bounds = font.getStringBounds(str, NULL_FRC);
						} while (bounds.getWidth() >= getWidth() - 24);
						g.drawString(str + (truncated ? "..." : ""), 3, (int) bounds.getHeight());
					}
				};
				errLabel.setBackground(new Color(0xaaaaaa));
				// The 22 pixel height sets the strip's size in the vertical layout.
				errLabel.setPreferredSize(new Dimension(22, 22));
				errLabel.setFocusable(false);
				vp.add(errLabel);
				vp.add(new Label("Details:"));
				TextArea textarea = new TextArea(log, 16, 96, TextArea.SCROLLBARS_VERTICAL_ONLY);
				textarea.setBackground(new Color(0xaaaaaa));
				textarea.setForeground(new Color(0xaa0000));
				textarea.setFont(new Font("Monospaced", Font.PLAIN, 11));
				textarea.setEditable(false);
				// Tab and Shift+Tab are set as traversal keys so focus can move out of the text
				// area to the buttons.
				textarea.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
						new HashSet<AWTKeyStroke>(Arrays.asList(
								KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK))));
				textarea.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
						new HashSet<AWTKeyStroke>(Arrays.asList(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0))));
				vp.add(textarea);
				Panel hp = new Panel();
				hp.setLayout(new BoxLayout(hp, BoxLayout.X_AXIS));
				Button abortButton = new Button("Abort");
				abortButton.addActionListener(abortAction);
				Button ignoreButton = new Button("Ignore");
				ignoreButton.addActionListener(ignoreAction);
				Button saveButton = new Button("Save As");
				saveButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent a) {
						FileDialog f = new FileDialog(d, "Save As", FileDialog.SAVE);
						f.setModal(true);
						f.setFilenameFilter(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String name) {
								return name.endsWith(".txt");
							}
						});
						f.setDirectory(defaultSaveDirectory);
						f.setFile(gameName + " errors.txt");
						f.setMultipleMode(false);
						// Always-on-top is switched off while the modal file dialog is open so it
						// is not hidden behind the error dialog.
						d.setAlwaysOnTop(false);
						f.setVisible(true);
						d.setAlwaysOnTop(true);
						String fname = f.getFile();
						if (fname != null) {
							String dir = f.getDirectory();
							// Adds the .txt extension when the chosen name lacks it, since the
							// filter alone does not add it.
							if (!fname.endsWith(".txt")) {
								fname += ".txt";
							}
							File file = new File(dir, fname);
							try (PrintWriter pw = new PrintWriter(new FileWriter(file))) {
								pw.println(log.toString());
							} catch (IOException e) {
								// A failed save is only printed, and the dialog stays open.
								e.printStackTrace();
							}
						}
					}
				});
				hp.add(abortButton);
				hp.add(saveButton);
				if (animator != null)
					hp.add(ignoreButton);
				vp.add(new Label("If the problem persists, please contact the author and include all the details."));
				vp.add(hp);
				d.add(vp);
				d.pack();
				// Putting the caret at the end scrolls to the newest error.
				textarea.setCaretPosition(log.length());
				// The default focus is Save for a fatal error and Ignore otherwise.
				if (animator == null)
					saveButton.requestFocus();
				else
					ignoreButton.requestFocus();
				// The Left and Right arrows move focus along the button row like Shift+Tab and
				// Tab. Save gets a forward key only when an Ignore button follows it.
				abortButton.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
						new HashSet<AWTKeyStroke>(Arrays.asList(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0),
								KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0))));
				saveButton.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
						new HashSet<AWTKeyStroke>(Arrays.asList(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0),
								KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK))));
				if (animator != null) {
					saveButton.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
							new HashSet<AWTKeyStroke>(Arrays.asList(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0),
									KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0))));
					ignoreButton.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
							new HashSet<AWTKeyStroke>(Arrays.asList(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0),
									KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK))));
				}
				d.setResizable(false);
				d.setLocationRelativeTo(null);
				d.setVisible(true);
			}
		});
	}

	/**
	 * Gives the simple class name, a colon and the message; a null message appears as "null", for
	 * example "NullPointerException: null".
	 */
	public static String message(Throwable e) {
		return e.getClass().getSimpleName() + ": " + e.getMessage();
	}
}
