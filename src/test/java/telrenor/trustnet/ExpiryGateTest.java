package telrenor.trustnet;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The first touch of JniLibrary after 2008-03-31 ends the JVM with the banner and status 1. */
public class ExpiryGateTest {

	@Test
	public void firstTouchOfJniLibraryEndsTheJvm() throws Exception {
		ChildJvm r = ChildJvm.gate("JniLibrary");
		assertTrue(r.output, r.output.startsWith("---------------- " + ChildJvm.BANNER));
		assertTrue(r.output, r.output.contains("Your JavaToolkit has expired."));
	}
}
