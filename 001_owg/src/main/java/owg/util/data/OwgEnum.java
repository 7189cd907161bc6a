/*
 * Keeps a registry of instances for each concrete class, so that subclasses behave like enum
 * constants. Each registered instance gets an ordinal equal to its position in its class's list at
 * construction time. The static map holds one OwgEnumInfo per class; getInfo creates it lazily,
 * after forcing class initialization so the static constants register first. Instances can also be
 * loaded from files through a ShallowSerializer, either registered or detached with ordinal -1.
 * Name lookups scan the list and cache the found index; a missing name defaults to the public
 * static field that holds the instance.
 */
package owg.util.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

import owg.shallowserializer.ShallowSerializer;
import owg.util.Calc;

public abstract class OwgEnum<E extends OwgEnum<E>>
{
	protected static class OwgEnumInfo<T extends OwgEnum<?>>
	{
		final Class<T> enumClass;
		ArrayList<T> enumConstants = new ArrayList<>();
		HashMap<String, Integer> nameCache = new HashMap<>();
		
		public OwgEnumInfo(Class<T> type)
		{
			this.enumClass = type;
		}
	}
	
	/**
	 * Keyed by the exact runtime class, so each subclass has its own list and its ordinals start
	 * at 0.
	 */
	protected static HashMap<Class<?>, OwgEnumInfo<?>> enumInfo = new HashMap<>();
	private String name;
	/**
	 * Index in the class's enumConstants at registration; -1 when built unregistered or later
	 * removed.
	 */
	public final transient int ordinal;
	
	protected OwgEnum()
	{
		this(true);
	}
	
	protected OwgEnum(boolean register)
	{
		this(null, register);
	}
	
	protected OwgEnum(String name, boolean register)
	{
		if( register )
		{
			OwgEnumInfo<OwgEnum<E>> info = getInfo();
			// Read before adding, so the first registered instance of a class gets 0, the second
			// gets 1, and so on.
			this.ordinal = info.enumConstants.size();
			info.enumConstants.add(this);
		}
		else ordinal = -1;
		this.name = name;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public E clone(boolean register, String cloneName)
	{
		Class cs = getClass();
		OwgEnum<E> clone;
		clone = (OwgEnum<E>) OwgEnum.makeSerializerFor(cs).copy(this);
		
		// The name is overwritten afterwards, so a clone never inherits the original's explicit
		// name.
		if( !register ) OwgEnum.unregister(clone);
		clone.name = cloneName;
		
		return (E) clone;
	}
	
	public static <T> ShallowSerializer<T> makeSerializerFor(Class<T> enumClass)
	{
		ShallowSerializer<T> s = new ShallowSerializer<>(enumClass);
		s.setNullBehaviour(ShallowSerializer.NullBehaviour.REPLACE_WITH_NULL);
		s.setNullString("null");
		return s;
	}
	
	public static <T extends OwgEnum<?>> ArrayList<T> readDir(File dir, String ext, Class<T> enumClass, boolean register)
	{
		ArrayList<T> res = new ArrayList<>();
		for( File f : dir.listFiles() )
		{
			// Recurses into subdirectories, so matches from the whole tree are collected in
			// listFiles order.
			if( f.isDirectory() ) res.addAll(readDir(f, ext, enumClass, register));
			else if( f.getName().endsWith(ext) )
			{
				T e = OwgEnum.read(f, enumClass, register);
				if( e != null ) res.add(e);
			}
		}
		return res;
	}
	
	public static <T extends OwgEnum<?>> T read(File f, Class<T> enumClass, boolean register)
	{
		// Initializing the class first lets its static constants register before this instance, so
		// file-loaded instances get ordinals after the built-in ones.
		OwgEnum.forceInit(enumClass);
		
		ShallowSerializer<T> s = OwgEnum.makeSerializerFor(enumClass);
		FileInputStream in = null;
		T inst = null;
		boolean isUnregistered = false;
		try
		{
			in = new FileInputStream(f);
			// Needs a no-arg constructor of any access; it runs OwgEnum() and so registers the
			// instance at once, which unregister undoes when register is false.
			Constructor<T> cons = enumClass.getDeclaredConstructor();
			cons.setAccessible(true);
			inst = cons.newInstance();
			
			if( !register )
			{
				OwgEnum.unregister(inst);
				isUnregistered = true;
			}
			
			s.read(in, inst);
			
			// The file name without its extension becomes the name, replacing any name read from
			// the contents.
			inst.setName(Calc.stripExtension(f.getName()));
			System.out.println("Successfully read " + enumClass.getSimpleName() + " " + f.getName());
			
			return inst;
		}
		catch( Exception e )
		{
			// A half-read registered instance is removed from the registry, and null is returned
			// instead of an exception.
			if( inst != null && !isUnregistered ) OwgEnum.unregister(inst);
			System.err.println("Warning: Couldn't read " + enumClass.getSimpleName() + " because: ");
			e.printStackTrace();
			return null;
		}
		finally
		{
			if( in != null ) try {	in.close();	}
				catch( IOException e ) {}
		}
	}
	
	private static <T extends OwgEnum<?>> void unregister(T inst)
	{
		OwgEnumInfo<?> info = inst.getInfo();
		info.enumConstants.remove(inst);
		try
		{
			// ordinal is final, so reflection is needed to reset it.
			Field ordinal = OwgEnum.class.getDeclaredField("ordinal");
			ordinal.setAccessible(true);
			ordinal.set(inst, -1);
			ordinal.setAccessible(false);
		}
		catch( Exception e )
		{
			System.err.println("Warning: Could not restore ordinal to -1 for object " + inst);
			e.printStackTrace();
		}
	}
	
	private static void forceInit(Class<? extends OwgEnum<?>> c)
	{
		try
		{
			// With initialize set to true this runs the static initializers once; during that
			// class's own initialization on this thread it returns without re-running them.
			Class.forName(c.getName(), true, c.getClassLoader());
		}
		catch( ClassNotFoundException e )
		{
			throw new IllegalStateException(e);
		}
	}
	
	@SuppressWarnings("unchecked")
	protected final OwgEnumInfo<OwgEnum<E>> getInfo()
	{
		Class<OwgEnum<E>> myType = (Class<OwgEnum<E>>) getClass();
		return OwgEnum.getInfo(myType);
	}
	
	public static boolean isOwgEnum(Class<?> type)
	{
		return OwgEnum.class.isAssignableFrom(type);
	}
	
	@SuppressWarnings("unchecked")
	public static final <T extends OwgEnum<?>> OwgEnumInfo<T> getInfo(Class<T> type)
	{
		OwgEnumInfo<T> info = (OwgEnumInfo<T>) OwgEnum.enumInfo.get(type);
		// Tries the map, then forces class initialization in case static constants create the
		// entry, and only then adds an empty entry.
		if( info == null )
		{
			OwgEnum.forceInit(type);
			info = (OwgEnumInfo<T>) OwgEnum.enumInfo.get(type);
		}
		if( info == null )
		{
			info = new OwgEnumInfo<>(type);
			OwgEnum.enumInfo.put(type, info);
		}
		return info;
	}
	
	public String getName()
	{
		if( name == null )
		{
			// getFields lists only public fields, inherited ones included; the first static field
			// holding this exact instance supplies the name, which is then kept.
			Field[] fields = getClass().getFields();
			for( int i = 0; i < fields.length; i++ )
			{
				if( Modifier.isStatic(fields[i].getModifiers()) )
				{
					try {
						if( fields[i].get(null) == this )
						{
							name = fields[i].getName();
							break;
						}
					} catch( Exception e ) {e.printStackTrace();}
					
				}
			}
		}
		return name;
	}
	
	void setName(String name)
	{
		this.name = name;
	}
	
	@Override
	public String toString()
	{
		String n = getName();
		if( n == null )
			return "Unnamed " + getClass().getSimpleName() + "(" + ordinal + ")";
		return n;
	}
	
	@SuppressWarnings("unchecked")
	public static <T extends OwgEnum<?>> T[] values(Class<T> enumType)
	{
		OwgEnumInfo<T> info = OwgEnum.getInfo(enumType);
		// The array is created with the runtime element type, so the cast to T[] holds.
		OwgEnum<?>[] result = (OwgEnum<?>[]) Array.newInstance(enumType, info.enumConstants.size());
		return (T[]) info.enumConstants.toArray(result);
	}
	
	public static <T extends OwgEnum<?>> T valueOf(Class<T> enumType, String name) throws IllegalArgumentException
	{
		OwgEnumInfo<T> info = OwgEnum.getInfo(enumType);
		
		// On a cache miss the list is scanned; finding "FOO" at position 2 stores "FOO"→2. Unknown
		// names are not cached and lead to the exception.
		Integer index = info.nameCache.get(name);
		if( index == null )
		{
			for( int i = 0; i < info.enumConstants.size(); i++ )
			{
				if( info.enumConstants.get(i).getName().equals(name) )
				{
					index = i;
					break;
				}
			}
			if( index != null ) info.nameCache.put(name, index);
		}
		
		if( index == null ) throw new IllegalArgumentException(
				"Warning: There exists no " + enumType.getName() + " with name " + name);
		
		return info.enumConstants.get(index);
	}
	
	public static <T extends OwgEnum<?>> boolean exists(Class<T> enumType, String name)
	{
		OwgEnumInfo<T> info = OwgEnum.getInfo(enumType);
		if( info.nameCache.containsKey(name) ) return true;
		
		for( int i = 0; i < info.enumConstants.size(); i++ )
		{
			if( info.enumConstants.get(i).getName().equals(name) )
			{
				info.nameCache.put(name, i);
				return true;
			}
		}
		return false;
	}
	
	public static <T extends OwgEnum<?>> T getValue(Class<T> enumType, int ordinal) throws IndexOutOfBoundsException
	{
		OwgEnumInfo<T> info = OwgEnum.getInfo(enumType);
		// Ordinals outside 0..size-1 throw IndexOutOfBoundsException.
		return info.enumConstants.get(ordinal);
	}
	
	public static int getNumValues(Class<? extends OwgEnum<?>> enumType)
	{
		OwgEnumInfo<?> info = OwgEnum.getInfo(enumType);
		return info.enumConstants.size();
	}
}
