package util;

import java.awt.Component;
import java.awt.Window;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

// Test helpers: a socat pty pair (one end linked under /dev, as a serial port), frames, Swing access.
public class TestKit {
	private Process socat;
	private String port;
	private FileInputStream in;
	private FileOutputStream out;

	// port: the name linked under /dev that the program lists in 串口
	public TestKit(String port) throws Exception {
		this.port = port;
		// The program opens /dev/port; this end is read and written here.
		String devEnd = "/tmp/" + port + ".dev";
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=/dev/" + port, "pty,raw,echo=0,link=" + devEnd)
				.redirectErrorStream(true).start();
		// Opens only after socat has made both links.
		waitFor(() -> new File("/dev/" + port).exists() && new File(devEnd).exists());
		in = new FileInputStream(devEnd);
		out = new FileOutputStream(devEnd);
	}

	public void close() throws Exception {
		// Ends socat and waits until it has exited.
		socat.destroy();
		socat.waitFor();
	}

	// chooses this port in the frame's 串口 and clicks 连接
	public void connect(Window frm) throws Exception {
		onEdt(() -> {
			JComboBox<?> comb = field(frm, "combUart");
			comb.setSelectedItem(port);
			find(frm, JButton.class, "连接").doClick();
			return null;
		});
	}

	// "ADDRESS DATA" (hex) to a frame: 0x55, LEN, address, data, checksum
	public static byte[] frame(String hex) {
		hex = hex.replace(" ", "");
		int n = hex.length() / 2;
		// LEN counts the address and data plus the checksum; the checksum is the low byte of their
		// sum. "112233445566 CE" gives 55 08 11 22 33 44 55 66 CE 33.
		byte[] b = new byte[n + 3];
		b[0] = 0x55;
		b[1] = (byte) (n + 1);
		for (int i = 0; i < n; i++) {
			b[2 + i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
			b[n + 2] += b[2 + i];
		}
		return b;
	}

	// what the device sends to the program
	public void send(byte[] b) throws Exception {
		out.write(b);
		out.flush();
		// Frames go out at least 300 ms apart.
		Thread.sleep(300);
	}

	// what the program sent to the device within ms
	public byte[] recv(int ms) throws Exception {
		Thread.sleep(ms);
		// Returns only what arrived within the wait, and an empty array when nothing did.
		byte[] b = new byte[in.available()];
		in.read(b);
		return b;
	}

	public static void waitFor(BooleanSupplier cond) throws Exception {
		// Up to 100 polls 100 ms apart, about 10 s, then "timed out".
		for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		if (!cond.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	public static <T> T onEdt(Callable<T> c) throws Exception {
		Object[] r = new Object[1];
		// Checked exceptions are wrapped, so invokeAndWait throws InvocationTargetException.
		SwingUtilities.invokeAndWait(() -> {
			try {
				r[0] = c.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		@SuppressWarnings("unchecked")
		T t = (T) r[0];
		return t;
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) throws Exception {
		// Only fields declared by the object's own class are found, not inherited ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	// the showing window of exactly this class, once it is up
	@SuppressWarnings("unchecked")
	public static <T extends Window> T window(Class<T> cls) throws Exception {
		Window[] found = new Window[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				// Subclasses don't match; with several showing, the last one found wins.
				if (w.getClass() == cls && w.isShowing()) {
					found[0] = w;
				}
			}
			return found[0] != null;
		});
		onEdt(() -> null); // what the EDT wrote while building it is seen here
		return (T) found[0];
	}

	// the first component of this class below c whose text (if any) is text
	public static <T extends Component> T find(Component c, Class<T> cls, String text) throws Exception {
		// Depth-first; with a text given, every component of cls must have a public getText.
		if (cls.isInstance(c) && (text == null || text.equals(c.getClass().getMethod("getText").invoke(c)))) {
			return cls.cast(c);
		}
		if (c instanceof java.awt.Container) {
			for (Component child : ((java.awt.Container) c).getComponents()) {
				T t = find(child, cls, text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	// keeps a file's bytes (or its absence) to put it back after the test
	public static Runnable keep(String path) throws Exception {
		// Null marks a missing file, which restore deletes.
		byte[] b = new File(path).exists() ? Files.readAllBytes(Paths.get(path)) : null;
		return () -> {
			try {
				if (b == null) {
					Files.deleteIfExists(Paths.get(path));
				} else {
					Files.write(Paths.get(path), b);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	}
}
