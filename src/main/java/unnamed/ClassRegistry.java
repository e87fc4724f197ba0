/*
 * Lookup contract mapping a class to its ClassInfo, with a presence check.
 */
package unnamed;

public interface ClassRegistry {
	ClassInfo getLookup(Class<?> clazz);

	boolean hasLookup(Class<?> clazz);
}
