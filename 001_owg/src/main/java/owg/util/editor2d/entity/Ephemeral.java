package owg.util.editor2d.entity;

/**
 * A marker interface describing Objects which should <b>not</b> be saved.
 */
public interface Ephemeral {}
