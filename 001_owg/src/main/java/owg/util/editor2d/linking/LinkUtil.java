package owg.util.editor2d.linking;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import owg.util.ReflectionUtil;
import owg.util.data.Hidden;
import owg.util.opengl.ColorF;

public class LinkUtil{
	/**
	 * Bit 0 marks Input and bit 1 marks Output, so 3 means both.
	 */
	public static final byte
			// lowest bit is the mask for {@link Input}, second lowest bit is the mask for {@link Output}.
	MASK_INPUT_AND_OUTPUT = 3,
			MASK_OUTPUT = 2,
			MASK_INPUT = 1;

	/**
	 * Collects the non-Hidden Link fields of object and records each Link's discoveredField, which
	 * nameOf and the annotation lookups depend on.
	 */
	public static Link<?, ?>[] getLinkSets(Object object){
		ArrayList<Link<?, ?>> list = new ArrayList<>();
		for(Field f : ReflectionUtil.getFields(object.getClass())){
			if(Link.class.isAssignableFrom(f.getType()) && f.getAnnotation(Hidden.class) == null){
				if(!Modifier.isFinal(f.getModifiers())){
					System.err.println("Warning: " + object + " has a non-final, non-hidden " + Link.class.getSimpleName() + " field: " + f);
				}
				f.setAccessible(true);
				Link<?, ?> prop;
				try{
					prop = (Link<?, ?>)f.get(object);
					// The first field found holding a Link owned by this object becomes that
					// Link's field; a Link owned by another object is never assigned one here.
					if(prop.discoveredField == null){
						if(prop.getOwner() == object){
							prop.discoveredField = f;
						}
					}
					if(prop.discoveredField.equals(f)){
						list.add(prop);
					}else{
						System.err.println("Warning: " + object + "." + f.getName() + " is a non-hidden " + Link.class.getSimpleName() + " field which is shared with " + prop.getOwner() + "." + prop.discoveredField.getName() + " (err=" + (prop.getOwner() != object) + ", " + (prop.discoveredField == null) + ", " + (!prop.discoveredField.equals(f)) + ")");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		Link<?, ?>[] props = (Link<?, ?>[])Array.newInstance(Link.class, list.size());
		list.toArray(props);
		return props;
	}

	public static String nameOf(Link<?, ?> field){
		Link<?, ?> prop = field;
		// Fills discoveredField lazily by scanning the owner, then throws if no field of the owner
		// holds this Link.
		if(prop.discoveredField == null){
			getLinkSets(field.getOwner());
		}
		if(prop.discoveredField == null){
			throw new RuntimeException(prop + " is not a field on " + field.getOwner() + "!");
		}
		return prop.discoveredField.getName();
	}

	public static Annotation[] getAnnotations(Link<?, ?> field){
		Link<?, ?> prop = field;
		if(prop.discoveredField == null){
			getLinkSets(field.getOwner());
		}
		if(prop.discoveredField == null){
			throw new RuntimeException(prop + " is not a field on " + field.getOwner() + "!");
		}
		return prop.discoveredField.getAnnotations();
	}

	public static <T extends Annotation> T getAnnotation(Link<?, ?> field, Class<T> annotationClass){
		Link<?, ?> prop = field;
		if(prop.discoveredField == null){
			getLinkSets(field.getOwner());
		}
		if(prop.discoveredField == null){
			throw new RuntimeException(prop + " is not a field on " + field.getOwner() + "!");
		}
		return prop.discoveredField.getAnnotation(annotationClass);
	}

	public static float[] getColorOrDefault(Link<?, ?> field, float[] defaultLinkColor){
		Link<?, ?> prop = field;
		if(prop.discoveredField == null){
			getLinkSets(field.getOwner());
		}
		if(prop.discoveredField == null){
			throw new RuntimeException(prop + " is not a field on " + field.getOwner() + "!");
		}
		Colored c = prop.discoveredField.getAnnotation(Colored.class);
		if(c == null){
			return defaultLinkColor;
		}
		try{
			// The hex text is parsed in base 16, so "FF0000" becomes 0xFF0000.
			// NumberFormatException is an IllegalArgumentException, so bad text returns the
			// default.
			return ColorF.rgbToFloat(Integer.parseInt(c.value(), 16));
		}catch(IllegalArgumentException err){
			System.err.println("Warning: The color " + c.value() + " on " + field + " is malformed.");
			return defaultLinkColor;
		}
	}

	/**
	 * Finds the {@link Output} Links of the owner of the specified {@link Input} Link whose mask shares any bit with the Input's mask.
	 * 
	 * @param input
	 *            An Input Link
	 * @return The matching {@linkplain Output} Links parented by the owner of the specified Input
	 */
	public static Link<?, ?>[] getOutputs(Link<?, ?> input){
		ArrayList<Link<?, ?>> list = new ArrayList<>();
		Input ia = getAnnotation(input, Input.class);
		if(ia == null){
			throw new IllegalArgumentException("Cannot call getOutputs() on non-Input link: " + input);
		}
		// The default of -1 has every bit set, so such an Input matches every Output.
		long mask = ia.value();
		Output oa;
		for(Link<?, ?> l : getLinkSets(input.getOwner())){
			oa = getAnnotation(l, Output.class);
			// Example: an Input mask of 5 matches an Output mask of 4 but not one of 2.
			if(oa != null && (oa.value() & mask) != 0){
				list.add(l);
			}
		}
		Link<?, ?>[] props = (Link<?, ?>[])Array.newInstance(Link.class, list.size());
		list.toArray(props);
		return props;
	}

	/**
	 * @param pField
	 *            The {@link Link}
	 * @return A value signifying if the specified {@linkplain Link} is an {@linkplain Input}, an {@linkplain Output}, or both.
	 */
	public static byte getFunc(Link<?, ?> pField){
		Annotation[] as = getAnnotations(pField);
		byte func = 0;
		for(Annotation a : as){
			if(a instanceof Output){
				func |= MASK_OUTPUT;
			}else if(a instanceof Input){
				func |= MASK_INPUT;
			}
			// Both bits are set, so nothing further can change the result.
			if(func == MASK_INPUT_AND_OUTPUT){
				break;
			}
		}
		if(func == 0){// The link didn't specify its connection rights; allow all
			func = MASK_INPUT_AND_OUTPUT;
		}
		return func;
	}
}
