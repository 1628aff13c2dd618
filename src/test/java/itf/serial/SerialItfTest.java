package itf.serial;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/**
 * Needs no socat pair: nothing links this port name under /dev.
 */
public class SerialItfTest {

	// a port that is gone since it was listed fails to connect (连接失败 dialog), it does not throw
	@Test
	public void connectToMissingPortFails() {
		assertFalse(new SerialItf().doConnect("ttyBLE_GONE", 115200, 8, 1, "NONE"));
	}
}
