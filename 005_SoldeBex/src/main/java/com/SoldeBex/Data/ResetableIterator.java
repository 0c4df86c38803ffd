/*
 * Declares an iterator that can also be reset; each of its three methods may throw any checked
 * exception.
 */
package com.SoldeBex.Data;

public interface ResetableIterator<T>
{
	boolean hasNext() throws Exception;
	T next() throws Exception;
	void reset() throws Exception;
}
