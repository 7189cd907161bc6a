/*
 * Shows and edits the editor's current pivot object in a Swing panel: its name, position, optional
 * angle and scale, its custom properties, and its annotated methods as buttons. The whole set of
 * controls is rebuilt only when the pivot object changes identity. Between rebuilds, the outer
 * pane reaches the controls through a Disposable, either to reload their values or to enable and
 * disable them. Edit listeners do not change objects inside the Swing callback; they pass a
 * Runnable to editorUI.editor.enqueue. That Runnable applies the change to the selected objects
 * that pass a type condition and hands the editor an operation plus an inverse. The locked flag is
 * kept on the pane, so controls built by a later rebuild start enabled or disabled to match it.
 */
package owg.util.editor2d;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.border.TitledBorder;

import owg.util.awt.StringFormattedEditor;
import owg.util.awt.TypeEditor;
import owg.util.data.property.Property;
import owg.util.data.property.PropertyImmutable;
import owg.util.data.property.PropertyListener;
import owg.util.data.property.PropertyUtil;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.SP;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.operations.Operation;
import owg.util.editor2d.operations.Transformation;

public class ObjectParamsPane extends JPanel
{
	/**
	 * Lets the pane refresh or enable the current controls without knowing how they were built; it
	 * stays null while there is no pivot object.
	 */
	private interface Disposable
	{
		void updateValues();
		void setEnabledBulk(boolean enabled);
	}
	
	/**
	 * Builds a grid of controls for currentPivot inside a scroll pane and keeps references to them
	 * so that updateValues and setEnabledBulk can reach them later. The angle and scale fields are
	 * null when the pivot lacks the matching interface.
	 */
	private class ObjEditors implements Disposable
	{
		private final JScrollPane scrollpane;
		/**
		 * properties, propertyLabels and propertyEditors are parallel arrays of the same length:
		 * index i of each refers to the same custom property.
		 */
		private final Property<?>[] properties;
		private final JLabel[] propertyLabels;
		/**
		 * methods and methodButtons are parallel arrays; button i invokes methods[i].
		 */
		private final Method[] methods;
		private final JButton[] methodButtons;
		private final TypeEditor<?>[] propertyEditors;
		private final JLabel nameLabel;
		private final TypeEditor<String> nameEditor;
		private final JLabel xLabel;
		private final JLabel yLabel;
		private final TypeEditor<Double> xEditor;
		private final TypeEditor<Double> yEditor;
		private final JLabel xScaleLabel;
		private final JLabel yScaleLabel;
		private final TypeEditor<Float> xScaleEditor;
		private final TypeEditor<Float> yScaleEditor;
		private final JLabel angleLabel;
		private final TypeEditor<Float> angleEditor;

		@SuppressWarnings("unchecked")
		
		public ObjEditors(JPanel target)
		{
			// One listener serves all the built-in editors and tells them apart by event source.
			// The same source test picks three things: the filter, the undo message and the
			// setter.
			final ActionListener stdParamListener = new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent e)
				{
					editorUI.editor.enqueue(new Runnable()
					{
						@Override
						public void run()
						{
							// Picks which selected objects can take the change. Scale edits reach
							// only Scaleable2D objects, angle edits only Rotateable2D objects,
							// position edits every selected object, and name edits only the pivot
							// itself. For example, with three selected objects of which one is
							// Rotateable2D, an angle edit changes only that one.
							InstanceCondition cond;
							if(e.getSource() == xScaleEditor || e.getSource() == yScaleEditor)
								cond = o -> (o instanceof Scaleable2D);
							else if(e.getSource() == angleEditor)
								cond = o -> (o instanceof Rotateable2D);
							else if(e.getSource() == xEditor || e.getSource() == yEditor)
								cond = o -> true;
							else
								cond = o -> o == currentPivot;
								
							// The indices are computed once, so inv, the setters and op all cover
							// the same objects. inv is built before anything is modified and op
							// after.
							final Integer[] selected = getAffectedIndicesFor(cond);
							Operation inv = new Transformation(editorUI.editor, selected);
							String message;
							if(e.getSource() == xScaleEditor || e.getSource() == yScaleEditor)
								message = "Scale selected objects";
							else if(e.getSource() == angleEditor)
								message = "Rotate selected objects";
							else if(e.getSource() == xEditor || e.getSource() == yEditor)
								message = "Relocate selected objects";
							else if(e.getSource() == nameEditor)
								message = "Change name of pivot object";
							else
								message = "Unknown operation: "+e.getSource();
							
							// setLocation and setScale take both components, so editing only X
							// also writes the Y field to every affected object. For example, with
							// the pivot at (3,4), another object at (10,10) and X typed as 5, both
							// objects end up at (5,4).
							for(Integer index : selected)
							{
								final Placeable2D p =  editorUI.editor.worldObjectsImmutable.get(index).a;
								if(e.getSource() == xScaleEditor || e.getSource() == yScaleEditor)
									((Scaleable2D)p).setScale(xScaleEditor.getValue(), yScaleEditor.getValue());
								else if(e.getSource() == angleEditor)
									((Rotateable2D)p).setAngle(angleEditor.getValue());
								else if(e.getSource() == xEditor || e.getSource() == yEditor)
									p.setLocation(xEditor.getValue(), yEditor.getValue());
								else if(e.getSource() == nameEditor)
									p.setName(nameEditor.getValue());
							}
							Operation op = new Transformation(editorUI.editor, selected);
							editorUI.editor.execute(op, inv, true, message, true, false);
						}
					});
				}
			};
					
			// The grid has four columns (label, editor, label, editor). Single-field rows span
			// columns 1 to 3 with the editor getting all horizontal weight.
			final JPanel panel = new JPanel();
			panel.setLayout(new GridBagLayout());
			final GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.fill = GridBagConstraints.HORIZONTAL;
			{
				c.weighty = 0.0;
				c.gridx = 0;
				c.gridwidth = 1;
				c.weightx = 0;
				panel.add(nameLabel = new JLabel("Name: "), c);
				c.gridx = 1;
				c.gridwidth = 3;
				c.weightx = 1.0;
				// currentPivot is non-null here because rebuild constructs ObjEditors only when
				// there is a pivot, and the constructor gives an unnamed pivot a default name
				// first.
				nameEditor = new StringFormattedEditor<String>(currentPivot.getName());
				nameEditor.addActionListener(stdParamListener);
				panel.add(nameEditor, c);
				c.gridy++;
			}
			{
				c.gridx = 0;
				c.gridwidth = 1;
				c.weightx = 0;
				panel.add(xLabel = new JLabel("X: "), c);
				c.gridx = 1;
				c.gridwidth = 1;
				c.weightx = 1.0;
				xEditor = new StringFormattedEditor<Double>(currentPivot.getX());
				xEditor.addActionListener(stdParamListener);
				panel.add(xEditor, c);
				c.gridx = 2;
				c.gridwidth = 1;
				c.weightx = 0;
				panel.add(yLabel = new JLabel("Y: "), c);
				c.gridx = 3;
				c.gridwidth = 1;
				c.weightx = 1.0;
				yEditor = new StringFormattedEditor<Double>(currentPivot.getY());
				yEditor.addActionListener(stdParamListener);
				panel.add(yEditor, c);
				c.gridy++;
			}
			// The else branches assign null so the final fields are always set. setEnabledBulk
			// relies on those nulls to skip absent rows.
			if(currentPivot instanceof Rotateable2D)
			{
				c.gridx = 0;
				c.gridwidth = 1;
				c.weightx = 0;
				panel.add(angleLabel = new JLabel("Angle: "), c);
				c.gridx = 1;
				c.gridwidth = 3;
				c.weightx = 1.0;
				angleEditor = new StringFormattedEditor<Float>
					(((Rotateable2D)currentPivot).getAngle());
				angleEditor.addActionListener(stdParamListener);
				panel.add(angleEditor, c);
				c.gridy++;
			}
			else
			{
				angleEditor = null;
				angleLabel = null;
			}
			if(currentPivot instanceof Scaleable2D)
			{
				c.gridx = 0;
				c.gridwidth = 1;
				c.weightx = 0;
				panel.add(xScaleLabel = new JLabel("xScale: "), c);
				c.gridx = 1;
				c.gridwidth = 1;
				c.weightx = 1.0;
				xScaleEditor = new StringFormattedEditor<Float>
					(((Scaleable2D)currentPivot).getXScale());
				xScaleEditor.addActionListener(stdParamListener);
				panel.add(xScaleEditor, c);
				c.gridx = 2;
				c.gridwidth = 1;
				c.weightx = 0;
				panel.add(yScaleLabel = new JLabel("yScale: "), c);
				c.gridx = 3;
				c.gridwidth = 1;
				c.weightx = 1.0;
				yScaleEditor = new StringFormattedEditor<Float>
					(((Scaleable2D)currentPivot).getYScale());
				yScaleEditor.addActionListener(stdParamListener);
				panel.add(yScaleEditor, c);
				c.gridy++;
			}
			else
			{
				xScaleEditor = yScaleEditor = null;
				xScaleLabel = yScaleLabel = null;
			}
			// Separator and header rows span all four columns.
			c.gridx = 0;
			c.gridwidth = 4;
			c.weightx = 0;
			c.fill = GridBagConstraints.BOTH;
			
			boolean anyStretch = false;
			// The header text tracks this count, for example "1 Custom Property" or "3 Custom
			// Properties".
			properties = PropertyUtil.getProperties(currentPivot);
			propertyEditors = new TypeEditor[properties.length];
			propertyLabels = new JLabel[properties.length];
			{
				final JSeparator sep = new JSeparator();
				sep.setPreferredSize(new Dimension(8, 8));
				panel.add(sep, c);
				c.gridy++;
				panel.add(
					new JLabel(""+properties.length+" Custom "+(properties.length == 1? "Property" : "Properties")),
					c);
				c.gridy++;
				final JSeparator sep2 = new JSeparator();
				sep2.setPreferredSize(new Dimension(8, 8));
				panel.add(sep2, c);
				c.gridy++;
			}
			c.fill = GridBagConstraints.HORIZONTAL;
			for(int i = 0; i < properties.length; ++i)
			{
				final Property<?> prop = properties[i];
				final String name = PropertyUtil.nameOf(prop, currentPivot);
				// ArrayList- or array-typed properties get vertical weight so their editors take
				// spare height. anyStretch records this so the trailing filler is left out.
				final boolean stretch = (ArrayList.class.isAssignableFrom(prop.getType())
						|| prop.getType().isArray());
				if(stretch)
				{
					c.weighty = 1.0;
					anyStretch = true;
				}
				else
					c.weighty = 0.0;
				c.gridx = 0;
				c.gridwidth = 1;
				c.weightx = 0;
				panel.add(propertyLabels[i] = new JLabel(prop.getType().getSimpleName()+" "+name), c);
				c.gridx = 1;
				c.gridwidth = 3;
				c.weightx = 1.0;
				// i is copied into a final local because the anonymous listener below captures it.
				final int thisPropertyIndex = i;
				propertyEditors[i] = getEditor(prop, currentPivot);
				// The label reuses the editor's tooltip, so hovering either one shows the same
				// hint.
				propertyLabels[i].setToolTipText(propertyEditors[i].getToolTipText());
				propertyEditors[i].addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						editorUI.editor.enqueue(new Runnable()
						{
							@Override
							public void run()
							{
								// The value is read when the queued Runnable runs, not when the
								// event fired.
								final Object val = propertyEditors[thisPropertyIndex].getValue();
								// Applies to every selected object that is an instance of the
								// pivot's runtime class, including subclasses. The new value
								// travels inside the Transformation by property name rather than
								// being set here.
								final Integer[] selected = getAffectedIndicesFor(o -> currentPivot.getClass().isInstance(o));
								Operation inv = new Transformation(editorUI.editor, selected);
								Operation op = new Transformation(editorUI.editor, selected, name, val);
								editorUI.editor.execute(op, inv, true, 
										"Changed "+name+" to "+val+" on "+selected.length+" objects",
										true, false);
							}
						});
					}
				});
				panel.add(propertyEditors[i], c);
				c.gridy++;
			}

			c.gridx = 0;
			c.gridwidth = 4;
			c.weightx = 0;
			c.fill = GridBagConstraints.BOTH;
			
			final ArrayList<Method> methodsList = new ArrayList<Method>();
			// getMethods lists public methods, inherited ones included. A method becomes a button
			// only if it carries AsButton, is not static, returns void, and takes no arguments or
			// a single AsButton.ProcedureContext. Every other annotated method is reported on
			// stderr and skipped.
			for(Method m : currentPivot.getClass().getMethods())
			{
				if(m.getAnnotation(AsButton.class) == null)
					continue;
				if(Modifier.isStatic(m.getModifiers()))
					System.err.println("Warning: Cannot use static method "+m+" as a button!");
				else if(!Void.TYPE.equals(m.getReturnType()))
					System.err.println("Warning: Cannot use "+m
							+" as a button because the return type is "+m.getReturnType()
							+" (must be void)!");
				else
				{
					final int count = m.getParameterCount();
					if(count > 1)
						System.err.println("Warning: cannot use "+m
								+" as a button because it has "+m.getParameterCount()
								+" args (must be 0 or 1)!");
					else if(count == 1 && m.getParameterTypes()[0] != AsButton.ProcedureContext.class)
						System.err.println("Warning: cannot use "+m
								+" as a button because it has a(n) "+m.getParameterTypes()[0]
										+" argument. (must be AsButton.ProcedureContext)!");
					else
						methodsList.add(m);
				}
			}
			methods = methodsList.toArray(new Method[methodsList.size()]);
			methodButtons = new JButton[methods.length];
			{
				final JSeparator sep = new JSeparator();
				sep.setPreferredSize(new Dimension(8, 8));
				panel.add(sep, c);
				c.gridy++;
				panel.add(
					new JLabel(""+methods.length+" "+(methods.length == 1? "Procedure" : "Procedures")),
					c);
				c.gridy++;
				final JSeparator sep2 = new JSeparator();
				sep2.setPreferredSize(new Dimension(8, 8));
				panel.add(sep2, c);
				c.gridy++;
			}
			c.fill = GridBagConstraints.HORIZONTAL;
			for(int i = 0; i < methods.length; ++i)
			{
				final Method m = methods[i];
				final AsButton asButton = m.getAnnotation(AsButton.class);
				// An empty annotation value falls back to the Java method name as the button text.
				final String name = asButton.value().isEmpty()? m.getName() : asButton.value();
				panel.add(methodButtons[i] = new JButton(name), c);
				final int thisMethodIndex = i;
				methodButtons[i].addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(final ActionEvent e)
					{
						editorUI.editor.enqueue(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									final Method m = methods[thisMethodIndex];
									// One context object and one args array are shared across all
									// targets. selectedIndex is advanced before each call so the
									// method can tell which entry of ctx.selected it is running
									// on. For example, with selected [4,7], object 4 is invoked
									// with selectedIndex 0, then object 7 with 1.
									final AsButton.ProcedureContext ctx = new AsButton.ProcedureContext();
									ctx.editor = editorUI.editor;
									ctx.selected = getAffectedIndicesFor(o -> currentPivot.getClass().isInstance(o));
									final Object args[] = new Object[m.getParameterCount()];
									if(args.length == 1)
										args[0] = ctx;
									for(ctx.selectedIndex = 0; ctx.selectedIndex < ctx.selected.length; ctx.selectedIndex++)
									{
										final Integer s = ctx.selected[ctx.selectedIndex];
										//Invoke and pass in the correct target instance
										m.invoke(editorUI.editor.worldObjectsImmutable.get(s).a, args);
									}
								}
								catch(Exception err)
								{
									System.err.println("Error executing method "+name);
									err.printStackTrace();
								}
							}
						});
					}
				});
				c.gridy++;
			}
			// If no row claimed vertical weight, an expandable filler takes the spare height so
			// the rows stay packed at the top.
			if(!anyStretch)
			{
				c.gridx = 0;
				c.gridwidth = 1;
				c.weightx = 0;
				c.weighty = 1.0;
				final Dimension min = new Dimension(0, 0);
				final Dimension max = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
				final javax.swing.Box.Filler filler = new javax.swing.Box.Filler(min, min, max);
				panel.add(filler, c);
				c.gridy++;
			}
			
			scrollpane = new JScrollPane(panel);
			target.add(scrollpane);
		}

		/**
		 * Reloads values without rebuilding. The instanceof checks match those made at
		 * construction because any change of pivot identity triggers a rebuild, so the optional
		 * editors exist whenever these branches run.
		 */
		@Override
		public void updateValues()
		{
			nameEditor.setValue(currentPivot.getName());
			xEditor.setValue(currentPivot.getX());
			yEditor.setValue(currentPivot.getY());
			
			if(currentPivot instanceof Scaleable2D)
			{
				xScaleEditor.setValue(((Scaleable2D)currentPivot).getXScale());
				yScaleEditor.setValue(((Scaleable2D)currentPivot).getYScale());
			}
			if(currentPivot instanceof Rotateable2D)
			{
				angleEditor.setValue(((Rotateable2D)currentPivot).getAngle());
			}
			
			for(int i=0;i<propertyEditors.length;++i)
				set(propertyEditors[i], properties[i].get());
		}
		
		/**
		 * The type parameter captures the editor's wildcard type, so the result of cast can be
		 * passed to setValue.
		 */
		private <X> void set(TypeEditor<X> typeEditor, Object object)
		{
			typeEditor.setValue(typeEditor.cast(object));
		}
		
		/**
		 * The scale and angle controls are checked for null because they exist only when the pivot
		 * had the matching interface at build time.
		 */
		@Override
		public void setEnabledBulk(boolean enabled)
		{
			nameEditor.setEnabled(enabled);
			xEditor.setEnabled(enabled);
			yEditor.setEnabled(enabled);
			
			if(xScaleEditor != null)
			{
				xScaleEditor.setEnabled(enabled);
				yScaleEditor.setEnabled(enabled);
				xScaleLabel.setEnabled(enabled);
				yScaleLabel.setEnabled(enabled);
			}
			if(angleEditor != null)
			{
				angleEditor.setEnabled(enabled);
				angleLabel.setEnabled(enabled);
			}

			nameLabel.setEnabled(enabled);
			xLabel.setEnabled(enabled);
			yLabel.setEnabled(enabled);
			for(int i=0;i<propertyEditors.length;++i)
			{
				propertyLabels[i].setEnabled(enabled);
				propertyEditors[i].setEnabled(enabled);
			}
			for(JButton methodButton : methodButtons)
				methodButton.setEnabled(enabled);
		}
	}
	
	private static final long serialVersionUID = -990822782877871532L;
	public final Editor2DUI editorUI;
	private TitledBorder border;
	/**
	 * Kept outside ObjEditors so the lock survives rebuilds and is applied to freshly built
	 * controls.
	 */
	private boolean locked = false;
	/**
	 * Shared by every listener and read when their Runnables execute, so they act on whatever
	 * pivot is current at that moment.
	 */
	private Placeable2D currentPivot = null;
	final PropertyListener<Editor2D.Pivot> pivotListener;

	private Disposable disposable = null;
	
	/**
	 * An unnamed pivot gets its default name before rebuild, because the name editor is
	 * initialised from getName.
	 */
	public ObjectParamsPane(Editor2DUI ui)
	{
		editorUI = ui;
		setLayout(new BorderLayout());
		currentPivot = ui.editor.getPivotObject();
		if(currentPivot != null && currentPivot.getName() == null)
		{
			System.err.println("Warning: Unnamed object of type "+currentPivot.getClass());
			currentPivot.setName(currentPivot.getDefaultName());
		}
		
		border = BorderFactory.createTitledBorder("");
		
		rebuild();
		
		setBorder(border);
		
		// The listener only delegates to maybePivotChanged, which decides whether a rebuild is
		// needed.
		pivotListener = new PropertyListener<Editor2D.Pivot>()
		{
			@Override
			public void valueChanged(PropertyImmutable<? extends Editor2D.Pivot> property, Editor2D.Pivot oldValue, Editor2D.Pivot newValue)
			{
				maybePivotChanged();
			}
		};
	}
	
	/**
	 * Compares by reference. If the same object is still the pivot, nothing is rebuilt; value
	 * changes on it go through maybePivotParamsChanged instead.
	 */
	public void maybePivotChanged()
	{
		final Placeable2D newPivot = editorUI.editor.getPivotObject();
		if(newPivot != currentPivot)
		{
			currentPivot = newPivot;
			rebuild();
		}
	}
	
	/**
	 * disposable is cleared first so that a null pivot leaves no reference to the removed
	 * controls. revalidate and repaint are needed because components were removed and added after
	 * the panel was shown.
	 */
	private void rebuild()
	{
		disposable = null;
		removeAll();
		
		if(currentPivot == null)
			border.setTitle("Instance editor: [No Object]");
		else
		{
			border.setTitle("Instance editor: "+currentPivot.getClass().getName()+"(ID="+currentPivot.getID()+")");
			disposable = new ObjEditors(this);
			disposable.setEnabledBulk(!locked);
		}
		
		revalidate();
		repaint();
	}
	
	// Builds an editor for the property's type, configured by its annotations
	public static <X> TypeEditor<X> getEditor(Property<X> prop, Object src)
	{
		// The property's current value seeds the editor, and its annotations are wrapped in an SP
		// for the factory.
		return TypeEditorFactory.getEditor(
				prop.getType(),
				prop.get(),
				new SP(PropertyUtil.getAnnotations(prop, src)));
	}
	
	/**
	 * With no pivot there are no controls, so only the flag is stored; rebuild applies it later.
	 */
	public void setLocked(boolean lock)
	{
		locked = lock;
		if(disposable != null)
			disposable.setEnabledBulk(!lock);
	}
	
	/**
	 * Does nothing while there is no pivot; otherwise it pushes the pivot's current values into
	 * the existing editors.
	 */
	public void maybePivotParamsChanged()
	{
		if(disposable != null)
			disposable.updateValues();
	}
	
	/**
	 * Walks editor.selectedIndices in order and keeps the indices whose object passes cond, so the
	 * result preserves selection order. An empty selection, or one where nothing passes, gives an
	 * empty array, and the callers then build operations over no objects.
	 */
	private Integer[] getAffectedIndicesFor(InstanceCondition cond)
	{
		final ArrayList<Integer> list = new ArrayList<Integer>();
		for(Integer index : editorUI.editor.selectedIndices)
		{
			if(cond.accept(editorUI.editor.worldObjectsImmutable.get(index).a))
				list.add(index);
		}

		final Integer[] selected = new Integer[list.size()];
		return list.toArray(selected);
	}
}
