package owg.waark.widgets;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import owg.util.Calc;
import owg.util.data.property.Property;
import owg.util.data.property.PropertyImmutable;
import owg.util.data.property.PropertyModifier;
import owg.util.euclidian.Compass;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.util.opengl.GLFont;
import owg.waark.WControllerImpl;
import owg.waark.WFrameManager;
import owg.waark.WUID;
import owg.waark.cursors.WCursor;
import owg.waark.dataevent.WActionListenerList;
import owg.waark.geom.WCoordinate;
import owg.waark.geom.WRectangle;
import owg.waark.inputevent.WKeyEvent;
import owg.waark.inputevent.WMouseEvent;
import owg.waark.workspaceUtil.ButtonRenderer;

/**A text area allows the user to view text, which may be edited if the widget is enabled.  This widget supports either multiple lines of text or a
 * single line, depending on {@link #setMultiline(boolean)}.  This allows this widget to be used for single line text boxes (such as for making form
 * data.)
 */
public class WTextArea extends WControllerImpl implements PropertyModifier<Object> {
	/**The font to use in the text area or null to use {@link WSkin#defaultFont}*/
	public GLFont font;
	/**The background color of this text area if it is enabled or null to use {@link WSkin#enabledWindow}*/
	public final Property<ColorF> backgroundColor = new Property<ColorF>(this, ColorF.class, null);
	/**The background color of this text area if it is disabled or null to use {@link WSkin#disabledWindow}*/
	public final Property<ColorF> inactiveBackgroundColor = new Property<ColorF>(this, ColorF.class, null);
	/**The background color of the text selection or null to use {@link WSkin#textHighlight}*/
	public final Property<ColorF> selectedBackgroundColor = new Property<ColorF>(this, ColorF.class, null);
	/**The color of text or null to use {@link WSkin#windowText}*/
	public final Property<ColorF> textColor = new Property<ColorF>(this, ColorF.class, null);
	/**The color of selected text or null to use {@link WSkin#textHighlightText}*/
	public final Property<ColorF> selectedTextColor = new Property<ColorF>(this, ColorF.class, null);
	/**The prototype text that is used to compute the preferred size of this text area*/
	private String prototypeText;
	/**The lines of text, one per element of the array*/
	public String[] lines;
	/**The other end of the selection, opposite to the caret; equal to the caret when nothing is selected*/
	private WCoordinate selectionMarker = new WCoordinate(0, 0);
	/**The caret is the location on the text at which the next character is inserted, deleted, etc. This caret is also one end of the selection box with
	 * the marker being the other end (unless the marker and caret locations are the same in which case there is no selection box.)
	 */
	private WCoordinate caret = new WCoordinate(0, 0);
	/**The internal x position to aim for when moving the caret up or down, so that passing a shorter line does not lose the column, or 0 if it must be
	 * taken from the current caret position.
	 */
	private float maxTraverseX;
	/**If true, the mouse is currently clicked to select text*/
	private boolean mousePressed = false;
	/**The border around the inside of this text area where text is not rendered; this can also be used to offset the text*/
	private Insets textBorder;
	/**The offset at which the text is rendered within this text area; changes as the text scrolls to keep the caret in view*/
	private WCoordinate textOffset;
	/**If true, it is time to render the caret or false if the caret should not be rendered*/
	private boolean renderCaret = false;
	/**The timer that makes the caret blink*/
	private Timer caretTimer = null;
	/**The number of pixels wide to render the caret*/
	private final int caretWidth = 2;
	/**If true, this widget will support many lines of text, if false, this widget will only support one line of text input*/
	private boolean multiline = true;
	/**The action id for when this text area is modified*/
	static public final WUID ACTION_EDIT = new WUID();
	/**The listeners for edit events on this text area*/
	public WActionListenerList editListeners = new WActionListenerList();
	/**
	 * @param w the workspace that this widget is in
	 * @param text the text to be displayed
	 * @param prototypeText the prototype text or null to calculate the preferred size based off the text
	 */
	public WTextArea(WFrameManager w, String text, String prototypeText) {
		this(w, null, text, prototypeText);
	}
	
	/**
	 * @param w the workspace that this widget is in
	 * @param font the font to use or null to use {@link WSkin#defaultFont}
	 * @param text the text to be displayed
	 * @param prototypeText the prototype text or null to calculate the preferred size based off the text
	 */
	public WTextArea(WFrameManager w, GLFont font, String text, String prototypeText) {
		super(w);
		lines = toLines(text);
		this.font = font;
		textBorder = new Insets(2, 2, 2, 2);
		textOffset = new WCoordinate(textBorder.left, textBorder.top);
		// With no prototype, the initial text sizes the widget.
		if (prototypeText == null)
			prototypeText = text;
		this.prototypeText = prototypeText;
		setPreferredSize(computePreferredSize(), true);
	}
	/**Computes the preferred size that this text area must be to accommodate a prototype text*/
	protected WCoordinate computePreferredSize() {
		WCoordinate preferredSize = new WCoordinate();
		// The width is the prototype width plus 2 pixels plus the horizontal insets. Example:
		// prototype width 40.3 gives ceil(42.3) = 43, plus 4 = 47.
		preferredSize.x = (int)Math.ceil(2 + font().getStringWidth(prototypeText)) + textBorder.left + textBorder.right;
		preferredSize.y = (int)Math.ceil(font().getStringHeight(prototypeText)) + textBorder.top + textBorder.bottom;
		return preferredSize;
	}
	
	/**Splits a text into lines at each line feed
	 * @param text the text to split
	 * @return the text, split by the line feed
	 */
	private String[] toLines(String text) {
		// The -1 limit keeps trailing empty strings, so "a\n" gives ["a", ""] and "" gives [""].
		// lines therefore always has at least one element, which caret clamping and
		// lines[lines.length - 1] rely on.
		return text.split("\n", -1);
	}

	/**Sets whether this text area should allow many lines of text or only one line
	 * @param multiline whether this text area should support multi-line text (e.g. many \n in the text)
	 */
	public void setMultiline(boolean multiline) {
		this.multiline = multiline;
		// The lines are joined with no separator; setText then resets the caret and selection and
		// fires an edit event.
		if (!multiline && lines.length > 1) {
			//multiline to single line, join all the lines into a single line
			StringBuilder sb = new StringBuilder();
			for (String s : lines)
				sb.append(s);
			setText(sb.toString(), true);
		}
	}
	
	/**Gets whether this text area should allow many lines of text or only one line
	 * @return whether this text area should support multi-line text (e.g. many \n in the text)
	 */
	public boolean getMultiline() {
		return multiline;
	}
	
	@Override
	public WCursor getCursor() {
		return WCursor.TEXT_CURSOR;
	}
	
	/**Gets the coordinate of where the selection begins, which could be the caret or the selection marker depending on which one is "before" the other*/
	public WCoordinate getSelectionStart() {
		// Positions are ordered by line first, then by column within the same line.
		WCoordinate r = new WCoordinate();
		if (caret.y < selectionMarker.y) {
			r.x = caret.x;
			r.y = caret.y;
		} else if (caret.y > selectionMarker.y) {
			r.x = selectionMarker.x;
			r.y = selectionMarker.y;
		} else {
			r.y = caret.y;
			r.x = Math.min(caret.x, selectionMarker.x);
		}
		return r;
	}
	
	/**Gets the coordinate of where the selection ends, which could be the caret or the selection marker depending on which one is "after" the other*/
	public WCoordinate getSelectionEnd() {
		WCoordinate r = new WCoordinate();
		if (caret.y < selectionMarker.y) {
			r.x = selectionMarker.x;
			r.y = selectionMarker.y;
		} else if (caret.y > selectionMarker.y) {
			r.x = caret.x;
			r.y = caret.y;
		} else {
			r.y = caret.y;
			r.x = Math.max(caret.x, selectionMarker.x);
		}
		return r;
	}
	
	@Override
	public void renderComponent(final EGL<?> egl) {
		final WCoordinate selectionStart = getSelectionStart(), selectionEnd = getSelectionEnd();
		
		//render the background
		WRectangle bds = getBounds();
		bds.x = 0;
		bds.y = 0;
		egl.setBlendMode(BlendMode.REPLACE);
		ButtonRenderer.renderButton(egl, this, bds, true, enabled ? backgroundColor() : inactiveBackgroundColor());

		//set the scissor
		Rectangle oldScissor = egl.getScissor();
		WRectangle absolute = getBoundsInCanvas();
		WRectangle scissor = new WRectangle(textBorder.left, textBorder.top, bds.w - (textBorder.left + textBorder.right), bds.h - (textBorder.bottom + textBorder.top));
		scissor.x += absolute.x;
		// Canvas coordinates grow downward but the scissor is given from the bottom edge of the
		// workspace. Example: workspace height 600, widget at y=100, top inset 2, clip height 20
		// gives 600 - 100 - 2 - 20 = 478.
		scissor.y = getWorkspace().getHeight() - absolute.y - scissor.y - scissor.h;
		Rectangle currentScissor = egl.getScissor();
		// Clipping to the current scissor keeps text from spilling outside an enclosing clip
		// region. The old scissor is restored at the end of rendering.
		scissor.intersect(new WRectangle(currentScissor.x, currentScissor.y, currentScissor.width, currentScissor.height));
		egl.setScissor(scissor.x, scissor.y, scissor.w, scissor.h);
		
		//draw the multi selection background
		egl.setColor(selectedBackgroundColor());
		if (!selectionStart.equals(selectionEnd)) {
			for (int y = selectionStart.y; y <= selectionEnd.y; y++) {
				float ty = getTextY(y);
				int sx = 0;
				if (y == selectionStart.y)
					sx = selectionStart.x;
				float tsx = getTextX(sx, y);
				
				int ex = lines[y].length();
				// Lines that continue past the selection get an extra half-font-size of highlight,
				// marking the selected line break. The last selected line gets none.
				int eol = font().getSize() / 2;//this symbolizes the end of line character
				if (y == selectionEnd.y) {
					ex = selectionEnd.x;
					eol = 0;
				}
				
				float tex = getTextX(ex, y) + eol;
				egl.modelviewMatrix().push();
				egl.modelviewMatrix().translatef(tsx, ty, 0F);
				egl.modelviewMatrix().scalef(tex - tsx, font().getLineHeight(), 1F);
				egl.nwSquare.render();
				egl.modelviewMatrix().pop();
			}
		}
		
		//draw the string
		egl.setBlendMode(BlendMode.NORMAL);
		// The producer captures the selection bounds computed at the start of this frame, so text
		// colors match the highlight drawn above.
		font().setColorProducer(new GLFont.ColorProducer() {
			public ColorF getColor(CharSequence str, int lineNumber, int charPos) {
				if (isBetween(lineNumber, charPos, selectionStart.y, selectionStart.x, selectionEnd.y, selectionEnd.x))
					return selectedTextColor();
				return textColor();
			}

			@Override
			public void lineBroken(int lineNumber, int charPos) {}
		});
		font().render(egl, lines, textOffset.x, textOffset.y, Compass.NORTHWEST);
		
		//draw the cursor
		if (getCaretState()) {
			// INVERT makes the caret visible on both selected and unselected backgrounds.
			egl.setBlendMode(BlendMode.INVERT);
			egl.modelviewMatrix().push();
			egl.modelviewMatrix().translatef(getTextX(caret), getTextY(caret), 0F);
			egl.modelviewMatrix().scalef(caretWidth, font().getLineHeight(), 1F);
			egl.setColor(ColorF.WHITE);
			egl.nwSquare.render();
			egl.modelviewMatrix().pop();
		}
		egl.setScissor(oldScissor.x, oldScissor.y, oldScissor.width, oldScissor.height);
	}
	/**Gets the non-selected background color*/
	private ColorF backgroundColor() {
		return backgroundColor.get() == null ? getSkin().enabledWindow : backgroundColor.get();
	}
	/**Gets the non-selected background color for an inactive (disabled) text field*/
	private ColorF inactiveBackgroundColor() {
		return inactiveBackgroundColor.get() == null ? getSkin().disabledWindow : inactiveBackgroundColor.get();
	}
	/**Gets the selected background color*/
	private ColorF selectedBackgroundColor() {
		return selectedBackgroundColor.get() == null ? getSkin().textHighlight : selectedBackgroundColor.get();
	}
	/**Gets the text color*/
	private ColorF textColor() {
		return textColor.get() == null ? getSkin().windowText : textColor.get();
	}
	/**Gets the selected text color*/
	private ColorF selectedTextColor() {
		return selectedTextColor.get() == null ? getSkin().textHighlightText : selectedTextColor.get();
	}
	/**Gets the y position within this text area where the text line is rendered at
	 * 
	 * @param caretPos the caret position of the line to get the textual position for
	 * @return where the line would be rendered, including the scroll offset
	 */
	public float getTextY(WCoordinate caretPos) {
		return getTextY(caretPos.y);
	}
	/**@see #getTextY(WCoordinate)*/
	public float getTextY(int caretY) {
		return textOffset.y + getInternalTextY(caretY);
	}
	/**Gets the y text location internal to the bounds of this text area for a line*/
	protected float getInternalTextY(int caretY) {
		return font().getLineHeight() * caretY;
	}
	/**Gets the x position within this text area where the text at the caret position is rendered at
	 * @param caretPos the caret position
	 * @return the x position where the string will be rendered given all of the offset factors
	 */
	public float getTextX(WCoordinate caretPos) {
		return getTextX(caretPos.x, caretPos.y);
	}
	
	/**Gets the x for the text rendered in a string at the indicated row string for a specific character
	 * @param caretX the index of the character in line {@code caretY} to get the x for
	 * @param caretY the index of the caret row at which to get {@code caretX} for
	 * @return the x position for the character at {@code caretX} in line {@code caretY}
	 */
	public float getTextX(int caretX, int caretY) {
		return textOffset.x + getInternalTextX(caretX, caretY);
	}
	/**Gets the x text location internal to the bounds of this text area for a line*/
	protected float getInternalTextX(int caretX, int caretY) {
		return font().getStringWidth(lines[caretY].substring(0, caretX));
	}
	
	/**Gets whether a character position lies within the range from a start position (inclusive) to an end position (exclusive).
	 * @param lineNumber the line of the tested position
	 * @param charPos the character index of the tested position
	 * @param startLineNumber the line of the start position
	 * @param startCharPos the character index of the start position
	 * @param endLineNumber the line of the end position
	 * @param endCharPos the character index of the end position
	 * @return whether the tested position lies between the indicated positions
	 */
	public boolean isBetween(int lineNumber, int charPos, int startLineNumber, int startCharPos, int endLineNumber, int endCharPos) {
		// Start is inclusive, end is exclusive. When start and end are on the same line, both
		// column tests apply.
		if (lineNumber < startLineNumber || lineNumber > endLineNumber)
			return false;
		boolean ret = true;
		if (lineNumber == startLineNumber)
			ret &= charPos >= startCharPos;
		if (lineNumber == endLineNumber)
			ret &= charPos < endCharPos;
		return ret;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ": \"" + Arrays.toString(lines) + "\"";
	}
	/**Gets the text of this component as a single string
	 * @return the text in this component
	 */
	public String getText() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines.length; i++) {
			String s = lines[i];
			if (i > 0)
				sb.append('\n');
			sb.append(s);
		}
		return sb.toString();
	}
	/**Sets the text of this text area to {@code s}
	 * @param s the string to set the text of this text area to
	 * @param fireEvents if true, the argument indicates to fire edit events
	 */
	public void setText(String s, boolean fireEvents) {
		if (multiline)
			lines = toLines(s);
		else
			lines = new String[]{s.replaceAll("\n", "")};
		clearCaretAndSelectionState();
		if (fireEvents)
			editListeners.fireActionEvent(this, ACTION_EDIT);
	}

	/**Gets the {@link #font} if it is not null, or {@link WSkin#defaultFont} otherwise
	 * @return the font to be used in this text area
	 */
	protected GLFont font() {
		if (font == null)
			return getSkin().defaultFont;
		return font;
	}
	private void clearCaretAndSelectionState() {
		caret.x = 0;
		caret.y = 0;
		selectionMarker.x = 0;
		selectionMarker.y = 0;
		maxTraverseX = 0;
		mousePressed = false;
	}
	@Override
	public void keyboard(WKeyEvent e) {
		if (!enabled)
			return;
		if (e.type == WKeyEvent.Type.PRESS) {
			if (e.getAwtKeyCode() == KeyEvent.VK_LEFT || e.getAwtKeyCode() == KeyEvent.VK_RIGHT ||
					e.getAwtKeyCode() == KeyEvent.VK_UP || e.getAwtKeyCode() == KeyEvent.VK_DOWN ||
					e.getAwtKeyCode() == KeyEvent.VK_HOME || e.getAwtKeyCode() == KeyEvent.VK_END ||
					e.getAwtKeyCode() == KeyEvent.VK_PAGE_UP || e.getAwtKeyCode() == KeyEvent.VK_PAGE_DOWN)
				moveCaret(e.getAwtKeyCode(), e.isShiftDown);
			else if (e.getAwtKeyCode() == KeyEvent.VK_DELETE) {
				delete(true);
			} else if (e.getAwtKeyCode() == KeyEvent.VK_A && e.isCtrlDown && !e.isAltDown && !e.isShiftDown) {
				selectAll();
			} else if (e.getAwtKeyCode() == KeyEvent.VK_V && e.isCtrlDown && !e.isAltDown && !e.isShiftDown) {
				//paste
				try {
					String data = (String)Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
					// Paste goes through insert, which replaces any selection and strips line
					// feeds in single-line mode.
					if (data != null)
						insert(data, true);
				} catch (Exception err) {
					System.err.println("Warning: error in retrieving clipboard: ");
					err.printStackTrace();
				}
			} else if (!(e.getAwtKeyCode() == KeyEvent.VK_C || e.getAwtKeyCode() == KeyEvent.VK_X) || !e.isCtrlDown || e.isAltDown || e.isShiftDown) {
				if (isPrintableChar(e.keyChar) || (e.keyChar == '\n' && multiline)) {
					insert(String.valueOf(e.keyChar), true);
				} else if (e.keyChar == KeyEvent.VK_BACK_SPACE) {
					// Backspace is done as "step left, then delete forward" when nothing is
					// selected, so both cases share delete(). The guard stops it at the very start
					// of the text, where there is nothing to the left.
					if (caret.x > 0 || caret.y > 0 || !isSelectionEmpty()) {
						if (isSelectionEmpty())
							moveCaret(KeyEvent.VK_LEFT, false);
						delete(true);
					}
				}
			} else {
				//ctrl+c copies, ctrl+x cuts
				try {
					String selectedText = getSelectedText();
					if (!selectedText.isEmpty()) {
						StringSelection ss = new StringSelection(selectedText);
						Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
						// Cut deletes only after the clipboard was set without an exception.
						if (e.getAwtKeyCode() == KeyEvent.VK_X)
							delete(true);
					}
				} catch (Exception err) {
					System.err.println("Warning: error in setting clipboard with marks " + caret + ", " + selectionMarker + ":");
					err.printStackTrace();
				}
			}
		}
	}
	/**Selects all of the text in this text area*/
	public void selectAll() {
		int tY = lines.length - 1;
		int tX = lines[tY].length();
		// Skipped when everything is already selected, which avoids a redundant scroll and
		// repaint.
		if (selectionMarker.x != 0 || selectionMarker.y != 0 || caret.x != tX || caret.y != tY) {
			// The first call drops the marker at the text start; the second moves only the caret,
			// to the end of the text.
			setCaret(0, 0, false);
			setCaret(tX, tY, true);
		}
	}
	/**Gets the text that is currently selected using the caret and selection marker
	 * @return the text in this text area that is currently selected, with lines separated by line feeds
	 */
	public String getSelectedText() {
		WCoordinate selectionStart = getSelectionStart();
		WCoordinate selectionEnd = getSelectionEnd();
		StringBuilder sb = new StringBuilder();
		int sx = selectionStart.x;
		for (int y = selectionStart.y; y <= selectionEnd.y; y++) {
			boolean isEnd = y == selectionEnd.y;
			int ex = isEnd ? selectionEnd.x : lines[y].length();
			sb.append(lines[y].substring(sx, ex));
			if (!isEnd)
				sb.append('\n');
			// Only the first selected line starts mid-line; later lines start at column 0. An
			// empty selection yields "".
			sx = 0;
		}
		return sb.toString();
	}
	/**Moves the caret to a given text position, clamped to the text, and moves the selection marker there if drag mode is not being used
	 * 
	 * @param x the character index within the line
	 * @param y the line index
	 * @param drag if drag mode is not being used, the selection marker needs to be moved to the caret location
	 */
	private void setCaret(int x, int y, boolean drag) {
		// y is clamped first, so x is clamped against the length of the final line.
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		if (y >= lines.length)
			y = lines.length - 1;
		if (x > lines[y].length())
			x = lines[y].length();
		caret.setLocation(x, y);
		if (!drag)
			selectionMarker.setLocation(caret);
		// Any direct caret placement forgets the remembered up/down column.
		maxTraverseX = 0;
		ensureCaretInView();
		repaint();
	}
	
	/**Attempts to move the primary caret in the indicated direction
	 * 
	 * @param arrow the KeyEvent.* direction to go
	 * @param drag if drag mode is not being used, the selection marker will be moved along with the caret
	 * @return true if the caret moved or the selection was cleared, false otherwise
	 */
	private boolean moveCaret(int arrow, boolean drag) {
		boolean ret = true;
		if (arrow == KeyEvent.VK_LEFT) {
			if (caret.x <= 0) {
				if (caret.y <= 0)
					ret = false;
				else {
					caret.y--;
					caret.x = lines[caret.y].length();
				}
			} else {
				caret.x--;
			}
			maxTraverseX = 0;
		} else if (arrow == KeyEvent.VK_RIGHT) {
			if (caret.x >= lines[caret.y].length()) {
				if (caret.y >= lines.length - 1)
					ret = false;
				else {
					caret.y++;
					caret.x = 0;
				}
			} else {
				caret.x++;
			}
			maxTraverseX = 0;
		} else if (arrow == KeyEvent.VK_HOME) {
			if (caret.x <= 0)
				ret = false;
			else
				caret.x = 0;
			maxTraverseX = 0;
		} else if (arrow == KeyEvent.VK_END) {
			if (caret.x >= lines[caret.y].length())
				ret = false;
			else
				caret.x = lines[caret.y].length();
			maxTraverseX = 0;
		} else if (arrow == KeyEvent.VK_PAGE_UP) {
			if (caret.x <= 0 && caret.y <= 0)
				ret = false;
			else {
				caret.x = 0;
				caret.y = 0;
			}
			maxTraverseX = 0;
		} else if (arrow == KeyEvent.VK_PAGE_DOWN) {
			if (caret.x >= lines[lines.length - 1].length() && caret.y >= lines.length - 1)
				ret = false;
			else {
				caret.y = lines.length - 1;
				caret.x = lines[lines.length - 1].length();
			}
			maxTraverseX = 0;
		} else if (arrow == KeyEvent.VK_UP) {
			if (caret.y <= 0) {
				ret = false;
			} else {
				// 0 means no column is remembered yet, so it is taken from the current caret.
				// Repeated up/down presses then keep aiming at the same x across shorter lines.
				if (maxTraverseX == 0)
					maxTraverseX = getInternalTextX(caret.x, caret.y);
				caret.y--;
				caret.x = getCaretForInternalLocation(maxTraverseX, getInternalTextY(caret.y)).x;
			}
		} else if (arrow == KeyEvent.VK_DOWN) {
			if (caret.y >= lines.length - 1) {
				ret = false;
			} else {
				if (maxTraverseX == 0)
					maxTraverseX = getInternalTextX(caret.x, caret.y);
				caret.y++;
				caret.x = getCaretForInternalLocation(maxTraverseX, getInternalTextY(caret.y)).x;
			}
		}
		// A non-drag move takes the marker along with the caret. If a selection existed, it
		// collapses even when the caret itself could not move, and that still counts as a change
		// (ret = true).
		if (!drag && !isSelectionEmpty()) {
			selectionMarker.setLocation(caret);
			ret = true;
		}
		sanity();
		if (ret) {
			ensureCaretInView();
			repaint();
			return true;
		} else
			return false;
	}
	/**Ensures that the caret and selection marker are not out of bounds*/
	private void sanity() {
		// These asserts run only when assertions are enabled.
		String[] names = new String[]{"caret", "selectionMarker"};
		WCoordinate[] values = new WCoordinate[]{caret, selectionMarker};
		for (int i = 0; i < 2; i++) {
			assert values[i].x >= 0 : names[i] + ".x must be >= 0, was " + values[i].x;
			assert values[i].y >= 0 : names[i] + ".y must be >= 0, was " + values[i].y;
			assert values[i].y < lines.length : names[i] + ".y must be < " + lines.length + ", was " + values[i].y;
			assert values[i].x <= lines[values[i].y].length() : names[i] + ".x must be >= " + lines[values[i].y].length() + ", was " + values[i].x;
		}
	}
	/**Gets whether a char is a printable character
	 * @param c the char to test
	 * @return whether the character is not a control character, undefined, or in the specials block
	 */
	public boolean isPrintableChar(char c) {
		// UnicodeBlock.of returns null for code points outside any block; such characters are
		// rejected.
		Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
		if ((!Character.isISOControl(c)) && c != KeyEvent.CHAR_UNDEFINED && block != null
				&& block != Character.UnicodeBlock.SPECIALS) {
			return true;
		}
		return false;
	}
	/**Inserts a String into the text at the primary cursor location, possibly overwriting existing text if there is a selection or moving existing text
	 * forward if only the caret is found.
	 * @param substring the string to insert into the text at the primary cursor location
	 * @param fireEvents if true, the {@link #editListeners} will be fired
	 */
	public void insert(String substring, boolean fireEvents) {
		// A selection is replaced by the inserted text. The deletion fires no event of its own, so
		// one insert yields at most one ACTION_EDIT.
		if (!isSelectionEmpty())
			delete(false);
		
		if (!multiline)
			substring = substring.replaceAll("\n", "");
		
		// The subList views read the old lines array. They are copied into newLines before lines
		// is reassigned, so the replacement never sees a half-built array.
		List<String> preList = Arrays.asList(lines).subList(0, caret.y), postList = Arrays.asList(lines).subList(caret.y + 1, lines.length);
		String prefix = lines[caret.y].substring(0, caret.x), suffix = lines[caret.y].substring(caret.x);
		String[] substrings = toLines(substring);
		substrings[0] = prefix + substrings[0];
		// The caret column is taken before the suffix is appended, so it lands right after the
		// inserted text. Example: line "abcd", caret x=2, insert "X\nYZ" gives ["abX", "YZcd"],
		// caret at x=2 on the next line.
		int caretX = substrings[substrings.length - 1].length();
		substrings[substrings.length - 1] += suffix;
		
		ArrayList<String> newLines = new ArrayList<String>(preList.size() + postList.size() + substrings.length);
		newLines.addAll(preList);
		newLines.addAll(Arrays.asList(substrings));
		newLines.addAll(postList);
		lines = newLines.toArray(new String[newLines.size()]);
		int caretY = caret.y + substrings.length - 1;
		setCaret(caretX, caretY, false);

		if (fireEvents)
			editListeners.fireActionEvent(this, ACTION_EDIT);
	}
	
	/**Deletes the selection if there is one, otherwise the character after the primary caret, or joins the current line with the next line if the primary
	 * caret is at the end of the line (this does not occur if the primary caret is at the end of the text).
	 * @param fireEvents if true, the events {@link #editListeners} will be fired
	 */
	public void delete(boolean fireEvents) {
		if (!isSelectionEmpty()) {
			//delete selection and set caret
			WCoordinate selectionStart = getSelectionStart();
			WCoordinate selectionEnd = getSelectionEnd();
			ArrayList<String> newLines = new ArrayList<String>();
			for (int y = 0; y < lines.length; y++) {
				if (y < selectionStart.y) {
					newLines.add(lines[y]);
				} else if (y > selectionEnd.y) {
					newLines.add(lines[y]);
				} else {
					newLines.add(lines[selectionStart.y].substring(0, selectionStart.x) + lines[selectionEnd.y].substring(selectionEnd.x));
					// All lines from selectionStart.y to selectionEnd.y collapse into one line.
					// Example: start (2,1), end (1,3) on ["a","xyz","pq","mno"] gives
					// ["a","xy"+"no"].
					y = selectionEnd.y;//continue after the selection end on the next iteration
				}
			}
			lines = newLines.toArray(new String[newLines.size()]);
			setCaret(selectionStart.x, selectionStart.y, false);
		} else if (caret.x == lines[caret.y].length()) {
			//join the line
			joinLines(caret.y, caret.y + 1);
		} else {
			StringBuilder sb = new StringBuilder();
			// Removes only the single character after the caret; the caret column stays the same.
			sb.append(lines[caret.y], 0, caret.x);
			sb.append(lines[caret.y], caret.x + 1, lines[caret.y].length());
			lines[caret.y] = sb.toString();
		}
		maxTraverseX = 0;
		repaint();
		if (fireEvents)
			editListeners.fireActionEvent(this, ACTION_EDIT);
	}
	
	/**Updates the text offset to ensure that the caret is in view*/
	private void ensureCaretInView() {
		//get size offsets
		WCoordinate internalSize = getSize();
		internalSize.x -= textBorder.left + textBorder.right;
		internalSize.y -= textBorder.top + textBorder.bottom;
		
		//get caret positional offsets
		float x = getTextX(caret.x, caret.y) - textBorder.left;
		float y = getTextY(caret.y) - textBorder.top;

		// The padding keeps the whole caret width and the whole caret line inside the visible
		// area, not just its top-left corner.
		float hpad = caretWidth, vpad = font().getLineHeight();
		boolean mod = false;
		if (x < 0) {
			textOffset.x -= x;
			mod = true;
		} else if (x > internalSize.x - hpad) {
			// Scrolls left by the overshoot. Example: visible width 100, caret x 110, hpad 2 moves
			// textOffset.x by 12.
			textOffset.x -= x - (internalSize.x - hpad);
			mod = true;
		}
		if (y < 0) {
			textOffset.y -= y;
			mod = true;
		} else if (y > internalSize.y - vpad) {
			textOffset.y -= y - (internalSize.y - vpad);
			mod = true;
		}
		if (mod)
			repaint();
	}
	
	/**@return whether the marker and caret are at the same location and therefore no selection is showing (there is no region selected)*/
	private boolean isSelectionEmpty() {
		return selectionMarker.equals(caret);
	}
	/**Appends the later of the two given lines to the earlier one and removes the later line
	 * @param lineNo1 the index of one line to join
	 * @param lineNo2 the index of the other line to join; must differ from {@code lineNo1}
	 */
	protected void joinLines(int lineNo1, int lineNo2) {
		if (lineNo1 == lineNo2) {
			System.err.println("Warning: attempting to join the same line: " + lineNo1 + ", " + lineNo2);
			return;
		} else if (lineNo1 > lineNo2) {//swap
			int tmp = lineNo2;
			lineNo2 = lineNo1;
			lineNo1 = tmp;
		}
		if (lineNo1 < 0)
			return;
		if (lineNo2 >= lines.length)
			return;
		
		// The old array is kept so the new array, one element shorter, can be filled from it.
		String[] oldLines = lines;
		lines = new String[lines.length - 1];
		int index = 0;
		for (int oldIndex = 0; oldIndex < oldLines.length; oldIndex++) {
			if (oldIndex == lineNo1) {
				lines[index] = oldLines[lineNo1] + oldLines[lineNo2];
				index++;
			} else if (oldIndex != lineNo2) {
				lines[index] = oldLines[oldIndex];
				index++;
			}
		}
		// The caret is clamped to the shortened text, which also moves the marker onto it.
		int caretY = Math.min(caret.y, lines.length - 1);
		setCaret(Math.min(lines[caretY].length(), caret.x), caretY, false);
	}
	
	@Override
	public void mouse(WMouseEvent e) {
		if (!enabled)
			return;
		WCoordinate mouseCaret = getCaretForLocation(e.x, e.y);
		if (e.type == WMouseEvent.Type.PRESS && e.button == WMouseEvent.Button.LEFT && e.clickCount >= 2) {
			//select text based on what the user is double or triple clicking
			int sX, eX;
			// An odd count of 3 or more selects the whole caret line; an even count selects the
			// word under the caret. Both use the caret placed by the preceding single-click press.
			if (e.clickCount % 2 == 1) {
				//triple click
				sX = 0;
				eX = lines[caret.y].length();
			} else {
				//double click
				if (caret.x < lines[caret.y].length() && !Character.isWhitespace(lines[caret.y].charAt(caret.x))) {
					//not on whitespace, select word
					for (sX = caret.x; sX > 0 && !Character.isWhitespace(lines[caret.y].charAt(sX - 1)); sX--);
					for (eX = caret.x + 1; eX < lines[caret.y].length() && !Character.isWhitespace(lines[caret.y].charAt(eX)); eX++);
				} else {
					sX = caret.x;
					eX = caret.x;
				}
			}
			// Skipped when the range is already selected, avoiding a redundant scroll and repaint.
			if (selectionMarker.x != sX || caret.x != eX) {
				setCaret(sX, caret.y, false);
				setCaret(eX, caret.y, true);
			}
		} else if (e.type == WMouseEvent.Type.PRESS && e.button == WMouseEvent.Button.LEFT) {
			mousePressed = true;
			setCaret(mouseCaret.x, mouseCaret.y, false);
		} else if (e.type == WMouseEvent.Type.RELEASE && e.button == WMouseEvent.Button.LEFT) {
			mousePressed = false;
		} else if (e.type == WMouseEvent.Type.DRAG && mousePressed) {
			setCaret(mouseCaret.x, mouseCaret.y, true);
		}
	}
	
	/**Gets the location that the caret should be set to if the mouse was dragged or clicked at this location
	 * @param x the px x location in this text area (mouse location)
	 * @param y the px y location in this text area (mouse location)
	 * @return the location of the text that a caret should be located at given this screen location
	 */
	public WCoordinate getCaretForLocation(float x, float y) {
		return getCaretForInternalLocation(x - textOffset.x, y - textOffset.y);
	}
	/**Gets the location that the caret should be set to if the mouse was dragged or clicked at this text location
	 * @param x the px x location relative to the text origin
	 * @param y the px y location relative to the text origin
	 * @return the location of the text that a caret should be located at given this screen location
	 */
	public WCoordinate getCaretForInternalLocation(float x, float y) {
		WCoordinate mouseCaret = new WCoordinate();
		float lineHeight = font().getLineHeight();
		// A location above the text maps to the start of the text.
		if (y < 0) {//a location above the text is mapped to the start of the text
			mouseCaret.x = 0;
			mouseCaret.y = 0;
		} else {
			mouseCaret.y = (int)(y / lineHeight);
			mouseCaret.y = Calc.limit(mouseCaret.y, 0, lines.length);
			String line = lines[mouseCaret.y];
			mouseCaret.x = 0;
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				sb.append(c);
				//stop once x is left of the middle of this character
				if (x < (font().getStringWidth(sb.toString()) - (font().getCharWidth(c)) / 2.0F)) {
					break;
				}
				mouseCaret.x++;
			}
		}
		return mouseCaret;
	}
	@Override
	public void focusGained() {
		// Gaining focus selects the whole text, as in selectAll.
		setCaret(0, 0, false);
		setCaret(lines[lines.length - 1].length(), lines.length - 1, true);
		if (caretTimer == null) {
			// The timer is a daemon, so it does not keep the JVM alive. It toggles the caret every
			// 500 ms on its own thread.
			caretTimer = new Timer(toString() + " Caret Timer", true);
			caretTimer.schedule(new TimerTask() {
				public void run() {
					updateCaret(false);
				}
			}, 0, 500);
		}
	}

	@Override
	public void focusLost() {
		if (caretTimer != null) {
			// Cancelling first, then forcing the caret off, ensures no later tick turns it back
			// on.
			caretTimer.cancel();
			caretTimer = null;
			updateCaret(true);
		}
	}
	/**Toggles the {@link #renderCaret} using a {@code forceOff} argument to override the toggle and turn the caret off always (e.g. for the end of the
	 * caret timer or focus.)
	 * @param forceOff if true, the caret should always be off, if false, the caret can be on
	 */
	synchronized protected void updateCaret(boolean forceOff) {
		// Synchronized because the timer thread toggles this while rendering reads it through
		// getCaretState.
		renderCaret = !renderCaret && !forceOff;
		repaint();
	}
	/**Gets the state of {@link #renderCaret}, whether the caret should be rendered or not*/
	synchronized protected boolean getCaretState() {
		return renderCaret;
	}
	@Override
	protected void disabled() {
		// Disabling resets the caret and selection to the start and ends any mouse drag.
		clearCaretAndSelectionState();
	}
	@Override
	protected void enabled() {}
	@Override
	protected void skinChangedImpl() {
		// The font may come from the skin, so a skin change can alter the preferred size.
		if (useComputedSize())
			setPreferredSize(computePreferredSize(), true);
	}
	@Override
	public Object parameterModification(PropertyImmutable<?> param, Object oldValue, Object newValue) {
		// Every property change on this widget is accepted unchanged and only triggers a repaint.
		repaint();
		return newValue;
	}
}
