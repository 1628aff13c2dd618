package util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class RingBufferTest {

	@Test
	public void wrapsAroundTheEnd() {
		RingBuffer rb = new RingBuffer(8);
		byte[] b = new byte[6];
		rb.put(new byte[] { 1, 2, 3, 4, 5, 6 }, 6);
		// This empties it and leaves both positions at index 6.
		rb.get(b, 6);
		// 5 bytes from index 6: 2 at the end, 3 from the start
		assertEquals(5, rb.put(new byte[] { 7, 8, 9, 10, 11 }, 5));
		assertEquals(5, rb.dataNum());
		byte[] got = new byte[5];
		assertEquals(5, rb.get(got, 5));
		assertArrayEquals(new byte[] { 7, 8, 9, 10, 11 }, got);
		// full at size - 1: the rest is cut off
		assertEquals(7, rb.put(new byte[10], 10));
		// A full buffer returns -1, not 0.
		assertEquals(-1, rb.put(new byte[1], 1));
	}
}
