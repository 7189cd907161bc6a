package owg.util.editor2d;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public void method of a placeable, with no arguments or one {@link ProcedureContext}, as a procedure shown
 * as a button in the pivot properties; it is invoked once on each selected object of the pivot's class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AsButton {
	/** The button label; empty means the method name. */
	String value() default "";
	
	/** What the procedure is invoked on: the editor, the affected indices and the index currently being processed. */
	public static class ProcedureContext {
		/**
		 * The fields are public, mutable and start unset: selected is null and selectedIndex 0
		 * until assigned.
		 */
		public Editor2D editor;
		public Integer[] selected;
		public int selectedIndex;
	}
}
