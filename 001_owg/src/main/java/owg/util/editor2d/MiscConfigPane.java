/*
 * Builds a Swing panel of 2D editor settings controls arranged in two rows: pivot mode and scale
 * snapping on top, grid snapping below. Every control is bound both ways to one property of
 * editor2dui.editor.settings. A PropertyListener copies the property's current value into the
 * control whenever the property changes, and an ActionListener writes the control's value back
 * into the property. Each write passes that control's own PropertyListener as the second argument
 * of set. The grid enable toggle also turns the Show and Highlight toggles on or off, both when
 * clicked and when its property changes.
 */
package owg.util.editor2d;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import owg.util.awt.EnumEditor;
import owg.util.awt.StringFormattedEditor;
import owg.util.data.property.PropertyImmutable;
import owg.util.data.property.PropertyListener;

/**
 * Each setting uses a pair of fields: the widget that edits it and the listener that keeps the
 * widget in step with the property. The listener is stored in a field as well as registered, so
 * the pane keeps its own reference to it for as long as the pane exists.
 */
public class MiscConfigPane extends JPanel{
	
	
	/**
	 * Source of every settings property read and written here, reached through
	 * editor2dui.editor.settings.
	 */
	public final Editor2DUI editor2dui;
	
	private static final long serialVersionUID = -6040664793278959977L;
	
	private EnumEditor<Editor2D.Pivot> pivotEditor;
	private PropertyListener<Editor2D.Pivot> pivotListener;
	
	private StringFormattedEditor<Integer> snapScaleSizeEditor;
	private PropertyListener<Integer> snapScaleSizeListener;
	
	private JToggleButton snapScaleEnabledEditor;
	private PropertyListener<Boolean> snapScaleEnabledListener;
	
	private StringFormattedEditor<Integer> snapWidthEditor;
	private PropertyListener<Integer> snapWidthListener;
	
	private StringFormattedEditor<Integer> snapHeightEditor;
	private PropertyListener<Integer> snapHeightListener;
	
	private JToggleButton snapEnabledEditor;
	private PropertyListener<Boolean> snapEnabledListener;
	
	private JToggleButton nwSnapEditor;
	private PropertyListener<Boolean> nwSnapListener;
	
	private JToggleButton snapIntegerEditor;
	private PropertyListener<Boolean> snapIntegerListener;
	
	private JToggleButton snapSelectEditor;
	private PropertyListener<Boolean> snapSelectListener;
	
	private JToggleButton snapVisibleEditor;
	private PropertyListener<Boolean> snapVisibleListener;
	
	
	/**
	 * Both rows are built and bound here, so the settings object must already exist when the pane
	 * is constructed.
	 */
	public MiscConfigPane(Editor2DUI editor2dui){
		this.editor2dui = editor2dui;
		// The vertical box stacks the two horizontal rows, with the scale row added first and
		// therefore on top.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(makeScaleConfigPanel());
		add(makeSnapConfigPanel());
	}
	
	
	/**
	 * Builds the top row: the pivot mode chooser, the snap-scale size field and the snap-scale
	 * toggle. Each row control is created from the property's value at this moment.
	 */
	private Component makeScaleConfigPanel(){
		JPanel uiConfigPanel = new JPanel();
		uiConfigPanel.setLayout(new BoxLayout(uiConfigPanel, BoxLayout.X_AXIS));
		
		// One tooltip is shared by the label and the chooser, so hovering over either shows the
		// same text.
		String tip = "<html><body>The pivot mode defines which of the selected objects has focus,<br/>" +
				"and the central point for scaling and rotation.<br/>" +
				"-For scaling, an object's spatial offset from the<br/> pivot will be scaled in addition to its size.<br/>" +
				"-For rotation, an object's spatial offset from the<br/> pivot will be rotated as well as its axes.<br/>" +
				"Tapping the mode hotkeys multiple times will yield different effects.<br/></body></html>";
		
		JLabel label = new JLabel("Pivot mode[,]: ");
		label.setToolTipText(tip);
		uiConfigPanel.add(label);
		
		// The chooser starts on the current pivot and is then kept in sync by the listener below.
		this.pivotEditor = new EnumEditor<>(editor2dui.editor.settings.pivot.get());
		this.pivotListener = new PropertyListener<Editor2D.Pivot>(){

			@Override
			public void valueChanged(PropertyImmutable<? extends Editor2D.Pivot> property, Editor2D.Pivot oldValue,
					Editor2D.Pivot newValue) {
				// The listener reads property.get() rather than newValue, so the chooser shows
				// whatever value the property holds at the moment it is notified.
				pivotEditor.setValue(property.get());
			}
			
		};
		// The first argument to addWeakListener is null for every binding in this pane.
		editor2dui.editor.settings.pivot.addWeakListener(null, pivotListener);
		
		pivotEditor.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// A user choice is written back with pivotListener passed as the second argument
				// of set, the same pattern each control below follows.
				editor2dui.editor.settings.pivot.set(pivotEditor.getValue(), pivotListener);
			}
		});
		pivotEditor.setToolTipText(tip);
		uiConfigPanel.add(pivotEditor);
		
		tip = "If enabled, object scales will be snapped to a multiple of this value.";
		label = new JLabel(" Snap Scale: ");
		label.setToolTipText(tip);
		uiConfigPanel.add(label);
		
		// The snap-scale size is an Integer edited as formatted text, starting from the property's
		// current value.
		this.snapScaleSizeEditor = new StringFormattedEditor<>(editor2dui.editor.settings.snapScaleSize.get());
		this.snapScaleSizeListener = new PropertyListener<Integer>(){

			@Override
			public void valueChanged(PropertyImmutable<? extends Integer> property, Integer oldValue,
					Integer newValue) {
				snapScaleSizeEditor.setValue(property.get());
			}
			
		};
		editor2dui.editor.settings.snapScaleSize.addWeakListener(null, snapScaleSizeListener);
		
		snapScaleSizeEditor.addActionListener(new ActionListener(){
			
			@Override
			public void actionPerformed(ActionEvent e) {
				editor2dui.editor.settings.snapScaleSize.set(snapScaleSizeEditor.getValue(), snapScaleSizeListener);
			}
		});
		snapScaleSizeEditor.setToolTipText(tip);
		uiConfigPanel.add(snapScaleSizeEditor);
		
		// The toggle's initial selected state comes from snapScaleEnabled, so the button matches
		// the setting before any event fires.
		this.snapScaleEnabledEditor = new JToggleButton("Enabled[shift-S]", editor2dui.editor.settings.snapScaleEnabled.get());
		this.snapScaleEnabledListener = new PropertyListener<Boolean>(){

			@Override
			public void valueChanged(PropertyImmutable<? extends Boolean> property, Boolean oldValue, Boolean newValue) {
				snapScaleEnabledEditor.setSelected(property.get());
			}};
		editor2dui.editor.settings.snapScaleEnabled.addWeakListener(null, snapScaleEnabledListener);
		
		snapScaleEnabledEditor.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				editor2dui.editor.settings.snapScaleEnabled.set(snapScaleEnabledEditor.isSelected(), snapScaleEnabledListener);
			}});
		// This toggle reuses the snap-scale tooltip, since tip has not been reassigned since the
		// size field.
		snapScaleEnabledEditor.setToolTipText(tip);
		uiConfigPanel.add(snapScaleEnabledEditor);
		
		return uiConfigPanel;
	}
	
	
	/**
	 * Builds the bottom row: grid width and height fields, the grid enable toggle and the Show,
	 * Highlight, NW and Int toggles. Width and height are separate properties edited by separate
	 * fields under one label.
	 */
	private Component makeSnapConfigPanel(){
		JPanel uiConfigPanel = new JPanel();
		uiConfigPanel.setLayout(new BoxLayout(uiConfigPanel, BoxLayout.X_AXIS));
		
		String tip = "If enabled, object locations will be snapped to a grid with this block size.";
		JLabel label = new JLabel("Grid Size: ");
		label.setToolTipText(tip);
		uiConfigPanel.add(label);
		
		// Grid width and height each get their own field and their own binding, so they can hold
		// different values.
		this.snapWidthEditor = new StringFormattedEditor<>(editor2dui.editor.settings.snapWidth.get());
		this.snapWidthListener = new PropertyListener<Integer>(){

			@Override
			public void valueChanged(PropertyImmutable<? extends Integer> property, Integer oldValue, Integer newValue) {
				snapWidthEditor.setValue(property.get());
			}
			
		};
		editor2dui.editor.settings.snapWidth.addWeakListener(null, snapWidthListener);
		
		snapWidthEditor.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				editor2dui.editor.settings.snapWidth.set(snapWidthEditor.getValue(), snapWidthListener);
			}});
		snapWidthEditor.setToolTipText(tip);
		uiConfigPanel.add(snapWidthEditor);
		
		this.snapHeightEditor = new StringFormattedEditor<>(editor2dui.editor.settings.snapHeight.get());
		this.snapHeightListener = new PropertyListener<Integer>(){

			@Override
			public void valueChanged(PropertyImmutable<? extends Integer> property, Integer oldValue, Integer newValue) {
				snapHeightEditor.setValue(property.get());
			}
			
		};
		editor2dui.editor.settings.snapHeight.addWeakListener(null, snapHeightListener);
		
		snapHeightEditor.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				editor2dui.editor.settings.snapHeight.set(snapHeightEditor.getValue(), snapHeightListener);
			}});
		snapHeightEditor.setToolTipText(tip);
		uiConfigPanel.add(snapHeightEditor);
		
		// The grid enable toggle, unlike the others, also drives the enabled state of the Show and
		// Highlight toggles.
		this.snapEnabledEditor = new JToggleButton("Enabled[shift-G]", editor2dui.editor.settings.snapEnabled.get());
		// This listener refers to snapVisibleEditor and snapSelectEditor, which are assigned
		// further down this method, so those fields must be set before snapEnabled first reports a
		// change.
		this.snapEnabledListener = new PropertyListener<Boolean>(){

			@Override
			public void valueChanged(PropertyImmutable<? extends Boolean> property, Boolean oldValue, Boolean newValue) {
				snapEnabledEditor.setSelected(property.get());
				snapVisibleEditor.setEnabled(property.get());
				snapSelectEditor.setEnabled(property.get());
			}
		
		};
		editor2dui.editor.settings.snapEnabled.addWeakListener(null, snapEnabledListener);
		
		// After writing the setting, the click handler enables or disables the dependent toggles
		// directly from the button's own state, mirroring what the property listener does.
		snapEnabledEditor.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				editor2dui.editor.settings.snapEnabled.set(snapEnabledEditor.isSelected(), snapEnabledListener);
				snapVisibleEditor.setEnabled(snapEnabledEditor.isSelected());
				snapSelectEditor.setEnabled(snapEnabledEditor.isSelected());
			}});
		// The toggle reuses the grid size tooltip, as tip is still the grid text at this point.
		snapEnabledEditor.setToolTipText(tip);
		uiConfigPanel.add(snapEnabledEditor);
		
		// Show and Highlight get their initial selection from their own properties; only their
		// enabled state depends on snapEnabled.
		tip = "If enabled, the grid will be displayed on the screen.";
		this.snapVisibleEditor = new JToggleButton("Show", editor2dui.editor.settings.snapVisible.get());
		this.snapVisibleListener = new PropertyListener<Boolean>(){

			@Override
			public void valueChanged(PropertyImmutable<? extends Boolean> property, Boolean oldValue, Boolean newValue) {
				snapVisibleEditor.setSelected(property.get());
			}
			
		};
		editor2dui.editor.settings.snapVisible.addWeakListener(null, snapVisibleListener);
		
		snapVisibleEditor.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				editor2dui.editor.settings.snapVisible.set(snapVisibleEditor.isSelected(), snapVisibleListener);
			}});
		snapVisibleEditor.setToolTipText(tip);
		uiConfigPanel.add(snapVisibleEditor);
		
		// Highlight is bound to snapSelect, which the tooltip ties to how the editor picks the
		// object to highlight.
		tip = "If enabled, the snapped position will be used when choosing which object to highlight in the editor.";
		this.snapSelectEditor = new JToggleButton("Highlight", editor2dui.editor.settings.snapSelect.get());
		this.snapSelectListener = new PropertyListener<Boolean>(){

			@Override
			public void valueChanged(PropertyImmutable<? extends Boolean> property, Boolean oldValue, Boolean newValue) {
				snapSelectEditor.setSelected(property.get());
			}
			
		};
		editor2dui.editor.settings.snapSelect.addWeakListener(null, snapSelectListener);
		
		snapSelectEditor.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				editor2dui.editor.settings.snapSelect.set(snapSelectEditor.isSelected(), snapSelectListener);
			}});
		snapSelectEditor.setToolTipText(tip);
		uiConfigPanel.add(snapSelectEditor);
		
		// NW and Int are bound to nwSnap and snapInteger and are never disabled by the grid enable
		// toggle.
		tip = "If enabled, locations will snap to the north-west of a cell. Otherwise, snap to the nearest vertex.";
		this.nwSnapEditor = new JToggleButton("NW", editor2dui.editor.settings.nwSnap.get());
		this.nwSnapListener = new PropertyListener<Boolean>(){

			@Override
			public void valueChanged(PropertyImmutable<? extends Boolean> property, Boolean oldValue, Boolean newValue) {
				nwSnapEditor.setSelected(property.get());
			}
			
		};
		editor2dui.editor.settings.nwSnap.addWeakListener(null, nwSnapListener);
		
		nwSnapEditor.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				editor2dui.editor.settings.nwSnap.set(nwSnapEditor.isSelected(), nwSnapListener);
			}});
		nwSnapEditor.setToolTipText(tip);
		uiConfigPanel.add(nwSnapEditor);
		
		// The Int toggle is bound to snapInteger with the same listener-and-handler pattern as the
		// other toggles.
		tip = "If enabled, locations will always be rounded down to integers.";
		this.snapIntegerEditor = new JToggleButton("Int", editor2dui.editor.settings.snapInteger.get());
		this.snapIntegerListener = new PropertyListener<Boolean>(){

			@Override
			public void valueChanged(PropertyImmutable<? extends Boolean> property, Boolean oldValue, Boolean newValue) {
				snapIntegerEditor.setSelected(property.get());
			}
			
		};
		editor2dui.editor.settings.snapInteger.addWeakListener(null, snapIntegerListener);
		
		snapIntegerEditor.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				editor2dui.editor.settings.snapInteger.set(snapIntegerEditor.isSelected(), snapIntegerListener);
			}});
		snapIntegerEditor.setToolTipText(tip);
		uiConfigPanel.add(snapIntegerEditor);
		
		return uiConfigPanel;
	}
	
	
}
