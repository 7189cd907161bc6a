/*
 * Empty abstract class that declares no members of its own.
 */
package owg.lgm.core;

public abstract class Scripts {
}
