// Stand-in for the BLE dongle / mesh gateway (the device on the serial port); it is not the real device.
// Run beside a socat pty pair: java stubs/BleDongle.java /dev/pts/N
// Each stdin line "ADDRESS HEXDATA" (e.g. "112233445566 D0") is sent as a frame
// 0x55, LEN, address, data, checksum; each frame the program sends is printed in hex.
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class BleDongle {

	public static void main(String[] args) throws Exception {
		InputStream in = new FileInputStream(args[0]);
		OutputStream out = new FileOutputStream(args[0]);
		Thread reader = new Thread(new Runnable() {
			public void run() {
				try {
					int c;
					while ((c = in.read()) >= 0) {
						if (c != 0x55) {
							continue;
						}
						int len = in.read();
						String str = String.format("55 %02X", len);
						for (int i = 0; i < len; i++) {
							str += String.format(" %02X", in.read());
						}
						System.out.println("recv: " + str);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		reader.setDaemon(true);
		reader.start();

		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = stdin.readLine()) != null) {
			String hex = line.replaceAll("\\s+", "");
			if (hex.length() < 12 || hex.length() % 2 != 0) {
				System.out.println("usage: ADDRESS(12 hex digits) HEXDATA");
				continue;
			}
			int n = hex.length() / 2;
			byte[] b = new byte[n + 3];
			b[0] = 0x55;
			b[1] = (byte) (n + 1);
			int crc = 0;
			for (int i = 0; i < n; i++) {
				b[2 + i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
				crc += b[2 + i];
			}
			b[n + 2] = (byte) crc;
			out.write(b);
			out.flush();
			System.out.println("sent: " + n + " bytes + checksum");
		}
	}
}
