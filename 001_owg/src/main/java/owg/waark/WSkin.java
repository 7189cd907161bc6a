/*
 * Holds the font and colours that components draw with, as public mutable fields. Most colours are
 * copied from the AWT system colours of the running desktop when a skin is created, so skins
 * created on the same system start out alike. The default font is a plain 13-point sans-serif in
 * black, and the disabled window colour is the fixed ColorF.GRAY. A skin only takes effect once it
 * is passed to WFrameManager.setSkin, which notifies its listeners.
 */
package owg.waark;

import java.awt.Font;
import java.awt.SystemColor;

import owg.util.opengl.ColorF;
import owg.util.opengl.GLFont;
import owg.util.opengl.TTFFontRenderer;

public class WSkin {
	public GLFont defaultFont = new TTFFontRenderer(new Font(Font.SANS_SERIF, Font.PLAIN, 13), ColorF.BLACK,false);
	public ColorF control = new ColorF(SystemColor.control.getRGB(), false);
	public ColorF controlShadow = new ColorF(SystemColor.controlShadow.getRGB(), false);
	public ColorF controlDkShadow = new ColorF(SystemColor.controlDkShadow.getRGB(), false);
	public ColorF controlHighlight = new ColorF(SystemColor.controlHighlight.getRGB(), false);
	public ColorF controlLtHighlight = new ColorF(SystemColor.controlLtHighlight.getRGB(), false);
	public ColorF controlText = new ColorF(SystemColor.controlText.getRGB(), false);
	public ColorF textInactiveText = new ColorF(SystemColor.textInactiveText.getRGB(), false);
	public ColorF scrollbar = new ColorF(SystemColor.scrollbar.getRGB(), false);
	public ColorF inactiveCaption = new ColorF(SystemColor.inactiveCaption.getRGB(), false);
	public ColorF inactiveCaptionText = new ColorF(SystemColor.inactiveCaptionText.getRGB(), false);
	public ColorF activeCaption = new ColorF(SystemColor.activeCaption.getRGB(), false);
	public ColorF activeCaptionText = new ColorF(SystemColor.activeCaptionText.getRGB(), false);
	public ColorF enabledWindow = new ColorF(SystemColor.window.getRGB(), false);
	public ColorF disabledWindow = ColorF.GRAY;
	public ColorF windowText = new ColorF(SystemColor.windowText.getRGB(), false);
	public ColorF textHighlight = new ColorF(SystemColor.textHighlight.getRGB(), false);
	public ColorF textHighlightText = new ColorF(SystemColor.textHighlightText.getRGB(), false);
}
