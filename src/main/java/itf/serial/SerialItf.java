/*
 * Wraps one serial port opened through jSerialComm and delivers incoming bytes either to a
 * listener or into a ring buffer. A worker thread running run() loops until stopped, idling while
 * disconnected and otherwise reading into one shared buffer. When no listener is set, it puts the
 * bytes into the ring buffer and wakes threads blocked in doRecv and doRecvFrame. setRecvRingBuf
 * must be called before doRecv is used, and doStop ends the worker loop.
 */
package itf.serial;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import util.EUtil;
import util.RingBuffer;

public class SerialItf implements Runnable {
	// += --- SerialPort User API ----------- >
	public interface SerialItfListener {
		/**
		 * buf is the worker's shared read buffer and the next read overwrites it, so only its
		 * first len bytes are valid and they must be copied before returning.
		 */
		public void onRecv(byte[] buf, int len);
		public void onClosed();
	}
	private SerialPort serialPort;
	private boolean connected = false;
	private SerialItfListener listener;
	private InputStream inStream;
	private OutputStream outStream;
	private byte[] readBuf = new byte[4096];
	
	public void setListener(SerialItfListener listener) {
		this.listener = listener;
	}
	
	// w/ ring buf
	private RingBuffer recvRingBuf;
	
	public void setRecvRingBuf(int size) {
		recvRingBuf = new RingBuffer(size);
	}
	
	public int getAvalibleDataNum() {
		return recvRingBuf.dataNum();
	}
	
	/**
	 * Returns up to readn bytes, or fewer if fewer are buffered. With an empty buffer, a positive
	 * timeout waits at most that many ms, zero waits for the worker's notifyAll, and a negative
	 * timeout returns null at once. After waking the count is checked again, so a timeout or an
	 * interrupt, which is only printed, gives null. For example, readn 10 with 4 bytes buffered
	 * returns 4 bytes.
	 */
	public byte[] doRecv(int readn, int timeout) {
		if (recvRingBuf.dataNum() == 0) {
			synchronized(recvRingBuf) {
				if (timeout > 0) {
					try {
						recvRingBuf.wait(timeout);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else if (timeout == 0) {
					try {
						recvRingBuf.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					// timeout<0, return immediately
					return null;
				}
			}
		}
			
		// is dataNum>0 now
		if (recvRingBuf.dataNum() > 0) {
			if (readn > recvRingBuf.dataNum()) {
				readn = recvRingBuf.dataNum();
			}
			byte[] b = new byte[readn];
			recvRingBuf.get(b, b.length);
			return b;
		}
		else {
			// timeout
			return null;
		}
	}	

	// frame: 0x55, length, payload (6-byte address, data, checksum)
	// return payload, null on timeout, a length too short for address and checksum, or wrong checksum
	public byte[] doRecvFrame() {
		// Waits with no time limit for the first byte. Any byte other than the start marker is
		// dropped and null is returned, so each further call moves one byte closer to the next
		// frame.
		byte[] b = doRecv(1, 0);
		if (b == null) {
			return null;
		}
		System.out.println("uart recv data " + b.length +",b[0]=" + String.format("%02X ", b[0]));
		
		if (b[0] != 0x55) {
			return null;
		}

		// The length byte must follow within 1000 ms.
		b = doRecv(1, 1000);
		if (b == null) {
			return null;
		}
		System.out.println("len="+ String.format("%02X ", b[0]));

		// Masking makes the length unsigned, 0 to 255; for example, byte 0x88 gives 136 rather
		// than -120.
		int len = b[0] & 0xff;
		// Polls at most ten times, 100 ms apart, so the rest of the frame gets about one second to
		// arrive.
		int times = 0;
		while (getAvalibleDataNum() < len) {
			times++;
			if (times > 10) {
				break;
			}
			EUtil.sleep(100);
		}

		if (len < 7 || getAvalibleDataNum() < len) {
			return null;
		}
		// The check above guarantees len bytes are buffered, so this returns at once with exactly
		// len bytes.
		byte[] bPL = doRecv(len, 1000);
		String strD ="";  
		for(int i=0;i<bPL.length;i++) {
			strD += String.format("%02X ", bPL[i]);
		}
		System.out.println("Payload:" + strD);
		if (bPL.length != len) {
			return null;
		}

		// Sums every byte but the last. Signed addition leaves the low 8 bits the same as unsigned
		// addition, so payload bytes 0xF0 (-16) and 0x20 sum to 0x10 and match a trailing 0x10.
		int crc = 0;
		for (int i = 0; i < len - 1; i++) {
			crc += bPL[i];
		}
		if ((crc & 0xff) != (bPL[len - 1] & 0xff)) {
			return null;
		}
		return bPL;
	}

	// --- Static Methods --------------------------->
	public static String[] getCommPortList() {
		// Returns system port names in the order the library lists them, or an empty array, never
		// null, when none exist.
		String[] uartList = null;
		SerialPort[] portList = SerialPort.getCommPorts();
		int len = portList.length;
		if (len != 0) {
			uartList = new String[len];
			for (int i = 0; i < len; i++) {
				SerialPort p = portList[i];
				uartList[i] = p.getSystemPortName();
			}
		} else {
			uartList = new String[0];			
		}
		return uartList;
	}
	public boolean doConnect(String comm, int baudrate, int databits, int stopbits, String strParity) {
		// Parity names are matched ignoring case, and any other string leaves no parity. Stop-bit
		// values other than 1 or 2 are passed on unchanged.
		int parity = SerialPort.NO_PARITY;
		if (strParity.equalsIgnoreCase("None")) {
			parity = SerialPort.NO_PARITY;
		} else if (strParity.equalsIgnoreCase("EVEN")) {
			parity = SerialPort.EVEN_PARITY;
		} else if (strParity.equalsIgnoreCase("ODD")) {
			parity = SerialPort.ODD_PARITY;
		}
		if (stopbits == 1 ){
			stopbits = SerialPort.ONE_STOP_BIT;
		} else if (stopbits == 2) {
			stopbits = SerialPort.TWO_STOP_BITS;
		}
		return connect(comm, baudrate, databits, stopbits, parity);		
	}
	/**
	 * Closes the port and sets stopped, so run() leaves its loop at its next check. Unlike
	 * doDisconnect, it fires no onClosed callback.
	 */
	public void doStop() {
		disconnect();
		stopped = true;
	}
	public void doDisconnect() {
		disconnect();
		if (listener != null) {
			listener.onClosed();
		}
	}
	/**
	 * Copies the first len bytes, so len must not exceed buf.length, then writes them. Calls while
	 * disconnected are dropped and write errors are only printed.
	 */
	public void doSend(byte[] buf, int len) {
		if (!connected) {
			return;
		}
		try {
			byte[] b = new byte[len];
			System.arraycopy(buf, 0, b, 0, len);
			outStream.write(b);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private boolean connecting = false;
	
	public boolean isConnecting() {
		return connecting;
	}
	
	public boolean isConnected() {
		return connected;
	}
	
	private void disconnect() {
		if (serialPort != null) {
			if (serialPort.isOpen()) {
				serialPort.closePort();
			}
		}
		connected = false;
	}
	/**
	 * Returns false when already connected, when the port name is rejected, or when the port is
	 * already open or fails to open. connecting is reset on every path. Parameters are set before
	 * openPort so the port opens with them.
	 */
	private boolean connect(String comm, int baudrate, int databits, int stopbits, int parity) {
		if (connected) {
			return false;
		}
		connecting = true;
		boolean ret = false;
		try {
			serialPort = SerialPort.getCommPort(comm);
		} catch (SerialPortInvalidPortException e) { // 串口已不存在
			e.printStackTrace();
			connecting = false;
			return false;
		}
		if (!serialPort.isOpen()) {
			System.out.println("Comm connect:" + baudrate + "," + databits + "," + stopbits + "," + parity);
			serialPort.setComPortParameters(baudrate, databits, stopbits, parity); // 波特率，数据位，停止位，校验类型
			if (serialPort.openPort()) {
				// Success;
				serialPort.setRTS();
				serialPort.setDTR();
				serialPort.setFlowControl(SerialPort.FLOW_CONTROL_DISABLED);
				// A semi-blocking read with zero timeout makes inStream.read wait until at least
				// one byte arrives, then return what is available.
				serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0);
				outStream = serialPort.getOutputStream();
				inStream = serialPort.getInputStream();
				connected = true;
				ret = true;
			}
		} else {
			System.out.println(comm + " is Occupied!");
		}
		connecting = false;
		return ret;
	}
	
	// == SerialItf Workthread ===================>	
	private boolean stopped = false;
	
	@Override
	public void run() {
		while(!stopped) {
			if (!connected) {
				EUtil.sleep(100);
				continue;
			}
			// Any exception from the read is treated as a lost connection: the port is closed and
			// the loop returns to idling until connect succeeds again.
			try {
				int len = inStream.read(readBuf);
				if (len > 0) {
					// A set listener takes precedence. The ring buffer is filled only when there
					// is no listener, and bytes are dropped when neither exists.
					if (listener != null) {
						// callback mode
						listener.onRecv(readBuf, len);
					} else {
						// ring buf mode
						if (recvRingBuf != null) {
							// put and notifyAll run under the ring buffer's lock, the same monitor
							// doRecv waits on.
							synchronized(recvRingBuf) {
								recvRingBuf.put(readBuf, len);
								// notify recv up
								recvRingBuf.notifyAll();
							}
						}
					}
				}
			} catch(Exception e) {
				// Assume exception on disconnect
				disconnect();
			}
		}
		System.out.println("SerialItf thread stopped!");
	}
	// == SerialItf Workthread ===================>
	
}
