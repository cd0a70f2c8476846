package telrenor.trustnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Test helper: runs GateMain in a child JVM whose user.home and trustnet.home hold a copy of the
 * conf/ settings, and gives its exit status and output. The expiry gate must never run in the test
 * JVM itself.
 */
final class ChildJvm {

	static final String BANNER = "!! Expired JavaToolkit !!";
	/** The password of the keys in conf/. */
	static final String PASSWORD = "telrenor-test";

	final int status;
	final String output;

	private ChildJvm(int status, String output) {
		this.status = status;
		this.output = output;
	}

	/** The text of a conf/ file, without its line end. */
	static String conf(String file) throws IOException {
		return new String(Files.readAllBytes(Paths.get("conf", file)), StandardCharsets.UTF_8).trim();
	}

	/** A new temporary home holding conf/, its telrenor_trustnet.conf naming that home. */
	static Path home() throws IOException {
		Path home = Files.createTempDirectory("trustnet-home");
		Path conf = Paths.get("conf").toAbsolutePath();
		try (Stream<Path> files = Files.walk(conf)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Path to = home.resolve(conf.relativize(f).toString());
				if (Files.isDirectory(f))
					Files.createDirectories(to);
				else
					Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Files.write(home.resolve("telrenor_trustnet.conf"), home.toString().getBytes(StandardCharsets.UTF_8));
		return home;
	}

	/** Runs GateMain with these arguments, the first one naming the job. */
	static ChildJvm run(String... args) throws Exception {
		String home = home().toString();
		List<String> cmd = new ArrayList<>(Arrays.asList(
				Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
				"-Duser.home=" + home, "-Dtrustnet.home=" + home,
				GateMain.class.getName()));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).directory(new File(".").getAbsoluteFile()).start();
		byte[] out;
		try (InputStream in = p.getInputStream()) {
			out = GateMain.readAll(in);
		}
		assertTrue("child JVM did not end", p.waitFor(180, TimeUnit.SECONDS));
		return new ChildJvm(p.exitValue(), new String(out, StandardCharsets.UTF_8));
	}

	/** The job ran into the expiry gate: status 1 and the banner, with no stack trace before it. */
	static ChildJvm gate(String... args) throws Exception {
		ChildJvm r = run(args);
		int at = r.output.indexOf(BANNER);
		assertTrue("no banner in:\n" + r.output, at >= 0);
		assertEquals(r.output, 1, r.status);
		String before = r.output.substring(0, at);
		assertFalse("something went wrong before the gate:\n" + r.output,
				before.contains("Exception") || before.contains("\tat ") || before.contains("Error"));
		return r;
	}
}
