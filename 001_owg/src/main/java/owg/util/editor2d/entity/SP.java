package owg.util.editor2d.entity;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A proxy for supported {@link Property} Annotations.
 */
public class SP{

	/**
	 * Every annotation here keeps runtime retention; without it, reflection would not return the
	 * annotation and getInstanceOf could never find it.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface ToolTip{
		String value();
	}

	@Retention(RetentionPolicy.RUNTIME)
	public @interface Angle{}

	/**
	 * FileList names an implementation by its Class, not by an instance.
	 */
	public static interface StringProcessor{
		public String modify(String s);
	}

	/**
	 * The associated {@link Property} lists files and/or folders within the specified {@link #folder()}, with the Strings processed by the specified {@link #stringProcessor()}.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface FileList{

		/**
		 * Each constant states which entry kinds the list may show; FILES_AND_FOLDERS allows both.
		 */
		public static enum FileTypes{
			FILES(true, false), FOLDERS(false, true), FILES_AND_FOLDERS(true, true);

			final boolean files, folders;

			FileTypes(boolean files, boolean folders){
				this.files = files;
				this.folders = folders;
			}

			public boolean allowFiles(){
				return files;
			}

			public boolean allowFolders(){
				return folders;
			}
		}

		String folder();

		FileTypes fileTypes();

		Class<? extends StringProcessor> stringProcessor();

		boolean recursive() default false;
	}

	/**
	 * The associated {@link Property} has a filter applied, given by {@link #value()}.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Filter{
		String value();
	}

	@Retention(RetentionPolicy.RUNTIME)
	public @interface Normalized{}

	@Retention(RetentionPolicy.RUNTIME)
	public @interface Delimiters{
		String split();

		String display();

		boolean retainEmptyStrings();
	}

	/**
	 * The associated {@link Property} is deemed to be using Python syntax.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Python{}

	/**
	 * The associated {@link Property} may contain a value of {@code null}.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface AllowNull{}

	/**
	 * May be null, which getInstanceOf treats as holding no annotations.
	 */
	private Annotation[] annotationSet;

	public SP(Annotation[] set){
		annotationSet = set;
	}

	/**
	 * 
	 * @param spType
	 *            The SProp Subtype
	 * @return The SProp of the specified Subtype, or {@code null} if this SP was not built with the requested SProp Annotation
	 */
	public <T extends Annotation> T getInstanceOf(Class<T> spType){
		// If several annotations match the requested type, the first in array order wins.
		if(annotationSet != null){
			for(int i = 0; i < annotationSet.length; i++){
				if(spType.isInstance(annotationSet[i])){
					// The unchecked cast holds because isInstance has just passed.
					return (T)annotationSet[i];
				}
			}
		}
		return null;
	}

	public <T extends Annotation> boolean contains(Class<T> spType){
		return getInstanceOf(spType) != null;
	}

	public String getToolTipText(){
		ToolTip t = getInstanceOf(ToolTip.class);
		return t == null ? null : t.value();
	}

	public Class<? extends StringProcessor> getStringProcessor(){
		FileList f = getInstanceOf(FileList.class);
		return f == null ? null : f.stringProcessor();
	}

	public String getFolder(){
		FileList f = getInstanceOf(FileList.class);
		return f == null ? null : f.folder();
	}

	public FileList.FileTypes getFileTypes(){
		FileList f = getInstanceOf(FileList.class);
		return f == null ? null : f.fileTypes();
	}

	public String getFilter(){
		Filter f = getInstanceOf(Filter.class);
		return f == null ? null : f.value();
	}

	public String getSplitDelimiter(){
		Delimiters d = getInstanceOf(Delimiters.class);
		return d == null ? null : d.split();
	}

	public String getDisplayDelimiter(){
		Delimiters d = getInstanceOf(Delimiters.class);
		return d == null ? null : d.display();
	}

	public boolean shouldRetainEmptyStrings(){
		Delimiters d = getInstanceOf(Delimiters.class);
		// Without a Delimiters annotation, empty strings are kept.
		return d == null ? true : d.retainEmptyStrings();
	}
}
