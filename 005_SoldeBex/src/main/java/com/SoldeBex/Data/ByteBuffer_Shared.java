/*
 * Gives each thread one reusable heap byte buffer per slot, replaced when the requested size
 * differs; every call clears it and sets big-endian order, discarding its position and limit.
 */
package com.SoldeBex.Data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

public class ByteBuffer_Shared
{
	protected static final ThreadLocal<HashMap<Integer, ByteBuffer>> buffers = ThreadLocal.withInitial(HashMap::new);

	public static ByteBuffer buffer(int slot, int size)
	{
		ByteBuffer buffer = buffers.get().get(slot);
		if (buffer == null || buffer.capacity() != size)
		{
			buffer = ByteBuffer.allocate(size);
			buffers.get().put(slot, buffer);
		}
		buffer.clear();
		buffer.order(ByteOrder.BIG_ENDIAN);
		return buffer;
	}
}
