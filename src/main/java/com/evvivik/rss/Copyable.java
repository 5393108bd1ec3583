package com.evvivik.rss;

/**
 * Interface for classes that are potentially copyable.
 * 
 * @param <T>
 *            parameterized type that can be copied
 */

public interface Copyable<T> {
	// ====================
	// ABSTRACT METHODS
	// ====================

	/**
	 * Create new instance of self class that needs to be copied to through {@link Copyable#copyTo(Object)}.
	 * 
	 * @return newly created object of T
	 */
	T createForCopy();

	/**
	 * Generic method to copy self to already existing instance of T.
	 * 
	 * @param instance
	 *            that is not null and already created.
	 */
	void copyTo(T instance);

	/**
	 * Generic method to create copy of current object.
	 * 
	 * @return freshly created copy of current object.
	 */
	T copy();
}
