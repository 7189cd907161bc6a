package owg.util;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A decimal format that enforces the English locale symbol translations. That is it ensures correct formatting for the English
 * language which is applied regardless of the actual system's locale.
 * 
 */
public class DecimalFormat extends java.text.DecimalFormat {
	/**
	 * java.text.DecimalFormat is Serializable, so the subclass declares its own id.
	 */
	private static final long serialVersionUID = 69L;

	/**
	 * Creates a DecimalFormat using the given pattern and the
	 * symbols for the English Locale.
	 *
	 * @param pattern  a non-localized pattern string
	 * @exception      NullPointerException if <code>pattern</code> is null
	 * @exception      IllegalArgumentException if the given pattern is invalid
	 * @see            java.util.Locale#ENGLISH
	 */
	public DecimalFormat(String pattern) {
		// English symbols fix '.' as decimal point and ',' as grouping, so "#,##0.00" formats
		// 1234.5 as "1,234.50" in every default locale.
		super(pattern, DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	}
}
