/*
 * Feeds a scripted session to SecretsMain.main through a replaced System.in and System.out, then
 * checks the printed lines in order.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Tests that SecretsMain hands each kind of console line to the right job.
 */
public class SecretsMainTest {
	@Test
	public void linesGoToTheirJobs() {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final PrintStream console = System.out;
		// "decrypt k" has only two words, so it goes to unlock and prints "LOCKED: LOCKED".
		System.setIn(new ByteArrayInputStream("hello\nunlock\nencrypt k a b\nunlock\nclose\ndecrypt k x\ndecrypt k\n".getBytes()));
		System.setOut(new PrintStream(out, true));
		try {
			SecretsMain.main(new String[0]);
		} finally {
			// Restores the console even when main throws.
			System.setOut(console);
		}
		// Collapses the shown combination to "[...]" so the expected text doesn't depend on its
		// letters.
		final String[] lines = out.toString().replaceAll("\\[[ABC, ]+\\]", "[...]").split("\\R");
		assertEquals("LOCKED|LOCKED: LOCKED|TURNING: [...]|LOCKED|TURNING: [...]|LOCKED|LOCKED|LOCKED: LOCKED",
			String.join("|", lines));
	}
}
