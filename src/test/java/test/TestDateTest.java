/*
 * Runs TestDate.main with stdout captured. It checks that the single line printed, parsed with a
 * zone offset, lies within 5 seconds of the current time moved back one calendar month.
 */
package test;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

public class TestDateTest {

	@Test
	public void printsOneMonthBack() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			TestDate.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		long printed = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ").parse(buf.toString().trim()).getTime();
		Calendar monthBack = Calendar.getInstance();
		monthBack.add(Calendar.MONTH, -1);
		assertTrue(Math.abs(monthBack.getTimeInMillis() - printed) < 5000, buf.toString());
	}
}
