/*
 * Stores bytes in a fixed-size circular array, where head is the next byte to read and tail is the
 * next slot to write. put clamps its length so one slot stays free, and head == tail means empty.
 * put and get split a copy in two when it crosses the array end. getAll drains the buffer through
 * get. Every method except print locks on the instance.
 */
package util;

//环形数组
public class RingBuffer {

	private static final int DEFAULT_SIZE = 1024;

	private byte[] buffer;

	private int head = 0; // 头
	private int tail = 0; // 尾

	public RingBuffer() {
		buffer = new byte[DEFAULT_SIZE];
	}

	public RingBuffer(int initSize) {
		buffer = new byte[initSize];
	}

	public int dataNum() {
		int cnt = 0;

		if (head == tail) {
			return 0;
		} else if (head < tail) {
			cnt = tail - head;
		} else { /* head > tail */
			// Stored data wraps past the end; for example, length 8, head 6, tail 2 gives 8 - 6 +
			// 2 = 4 bytes.
			cnt = buffer.length - head + tail;
		}

		return cnt;
	}

	private Boolean empty() {
		if (head == tail) {
			return true;
		} else {
			return false;
		}
	}

	private Boolean full() {
		// Full when tail sits one step behind head, for example length 8, head 0, tail 7.
		if ((tail + 1) % (buffer.length) == head) {
			return true;
		} else {
			return false;
		}
	}

	public synchronized void  clear(){	
		head = 0;
		tail = 0;
	}
	

	public synchronized int put(byte[] b, int len) {

		if (full()) {
			return -1;
		}

		int remainNum = dataNum();
		int bufSize = buffer.length;

		// Clamp to free space minus the reserved slot; with 1024 slots and 1000 stored, at most 23
		// bytes are written.
		if (bufSize - remainNum - 1 < len) {
			len = bufSize - remainNum - 1;
		}

		if (head <= tail) {
			// The first part fills up to the array end and the rest continues from index 0.
			if ((buffer.length - tail) < len) { // 需要分2段
				int len_1 = buffer.length - tail;
				int len_2 = len - len_1;
				System.arraycopy(b, 0, buffer, tail, len_1);
				System.arraycopy(b, len_1, buffer, 0, len_2);
				tail = len_2;
			} else { // 1个arraycopy搞定
				System.arraycopy(b, 0, buffer, tail, len);
				tail = tail + len;
			}

		} else if (head > tail) { // 1个arraycopy搞定
			System.arraycopy(b, 0, buffer, tail, len);
			tail = tail + len;
		}

		return len;

	}

	public synchronized int get(byte[] b, int len) {	

		if (empty()) {
			return -1;
		}

		// The return value is the count actually read, which can be less than asked.
		if (dataNum() < len) {
			len = dataNum();
		}

		if (head < tail) { // 1个arraycopy搞定
			System.arraycopy(buffer, head, b, 0, len);
			head = head + len;
		} else if (head > tail) {
			if ((buffer.length - head) < len) { // 需要分2段
				int len_1 = buffer.length - head;
				int len_2 = len - len_1;
				System.arraycopy(buffer, head, b, 0, len_1);
				System.arraycopy(buffer, 0, b, len_1, len_2);
				head = len_2;
			} else { // 1个arraycopy搞定
				System.arraycopy(buffer, head, b, 0, len);
				head = head + len;
			}
		}

		return len;
	}
	
	
	public synchronized byte[] getAll() {	
		int len=dataNum();
		if(len>0) {
			// Calling get here reenters the same lock and leaves head equal to tail.
			byte[]b= new byte[len];
			get(b,len);
		
		return b;
		}
		else {
			return null;
		}
	}

	public String print() {
		String str = "";

		if (tail > head) {
			str += this.printByte(buffer, head, tail - head);
		} else if (tail < head) {
			str += this.printByte(buffer, head, buffer.length - head);
			str += this.printByte(buffer, 0, tail);
		}

		str = "head=" + head + ",tail=" + tail + ",Data:" + str;

		return str;

	}

	private String printByte(byte[] b, int start, int len) {
		String str = "";

		// Clip len so the loop stays inside b.
		if (start + len > b.length)
			len = b.length - start;
		for (int i = start; i < (start + len); i++) {
			str += String.format("%02X ", b[i]);
		}

		return str;

	}

}
