/*
 * Tests two helpers for the identity server's messages: the timestamp that RequestMSG builds, and
 * the fields that ByteUtils.main prints one byte per line.
 */
package telrenor.trustnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import telrenor.trustnet.auth.ByteUtils;
import telrenor.trustnet.auth.RequestMSG;

/** The identity server's message framing. */
public class MessageFramingTest {

	@Test
	public void messageTimeIsTheCurrentTimeOnA24HourClock() {
		// Both bounds use the same 14-digit pattern with HH, so plain string comparison orders
		// them as times. With a 12-hour clock, a message made at 15:00 would read 03 and compare
		// below before.
		SimpleDateFormat form = new SimpleDateFormat("yyyyMMddHHmmss");
		String before = form.format(new Date());
		String made = new String(RequestMSG.makeDateForm());
		String after = form.format(new Date());
		assertTrue(made + " is not between " + before + " and " + after,
				made.compareTo(before) >= 0 && made.compareTo(after) <= 0);
	}

	@Test
	public void byteUtilsPrintsItsThreeFields() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is swapped to capture ByteUtils.main's output and restored in finally, even
		// if main throws.
		System.setOut(new PrintStream(out, true));
		try {
			ByteUtils.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String[] lines = out.toString().trim().split("\\R");
		// "123456" padded with '0' to 12, 12 bytes of "안녕하세요?", then "1234567890123" as it is
		assertEquals(12 + 12 + 13, lines.length);
		assertEquals("[48, 48, 48, 48, 48, 48, 49, 50, 51, 52, 53, 54]", java.util.Arrays.toString(java.util.Arrays.copyOfRange(lines, 0, 12)));
		assertEquals("[49, 50, 51, 52, 53, 54, 55, 56, 57, 48, 49, 50, 51]", java.util.Arrays.toString(java.util.Arrays.copyOfRange(lines, 24, 37)));
	}
}
