/*
 * Tests SecretsImpl through Secrets by reading the combination from the message after an "unlock"
 * turn and then turning it letter by letter. Other tests check that wrong turns relock, that
 * encryption round-trips with the key, and that a lock that is not open refuses both jobs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Tests the jobs of SecretsImpl through Secrets: unlock, encrypt, decrypt and close.
 */
public class SecretsTest {
	/**
	 * JUnit 4 builds a new test object for each test, so each test starts with a fresh lock.
	 */
	private final Secrets secrets = new SecretsImpl();

	/** Starts turning and returns the combination the message shows. */
	private String combination() {
		assertEquals(Secrets.State.TURNING, secrets.unlock("unlock"));
		// Keeps only A, B and C, so the combination is what is left once the message's other
		// characters are removed.
		return secrets.getMessage().replaceAll("[^ABC]", "");
	}

	private void open() {
		for (final char letter : combination().toCharArray()) {
			secrets.unlock(String.valueOf(letter));
		}
	}

	@Test
	public void turningTheCombinationUnlocksAndShowsTheKey() {
		final String combination = combination();
		// Nine letters: the first eight turns keep it TURNING and the ninth opens it.
		assertEquals(9, combination.length());
		for (int i = 0; i < combination.length() - 1; i++) {
			assertEquals(Secrets.State.TURNING, secrets.unlock(combination.substring(i, i + 1)));
		}
		assertEquals(Secrets.State.UNLOCKED, secrets.unlock(combination.substring(8)));
		assertEquals("The.Secret.Key", secrets.getMessage());
	}

	@Test
	public void wrongTurnsLockAgain() {
		assertEquals(Secrets.State.LOCKED, secrets.unlock("A"));
		final char first = combination().charAt(0);
		// Picks a letter that differs from the first, so the turn is surely wrong.
		assertEquals(Secrets.State.LOCKED, secrets.unlock(first == 'A' ? "B" : "A"));
		assertEquals("LOCKED", secrets.getMessage());
		open();
		// Any turn while open locks again.
		assertEquals(Secrets.State.LOCKED, secrets.unlock("A"));
	}

	@Test
	public void encryptThenDecryptWithTheKey() {
		open();
		final String cipherText = secrets.encrypt("The.Secret.Key", "some text");
		assertNotEquals("some text", cipherText);
		assertEquals("some text", secrets.decrypt("The.Secret.Key", cipherText));
		final String wrong = secrets.decrypt("wrong", cipherText);
		// The message carries the failure's text, which names a javax.crypto type.
		assertTrue(wrong, wrong.startsWith("javax.crypto."));
		// A failed decrypt leaves the lock open.
		assertEquals(Secrets.State.UNLOCKED, secrets.getState());
	}

	@Test
	public void closedLockRefusesEncryptAndDecrypt() {
		open();
		final String cipherText = secrets.encrypt("The.Secret.Key", "some text");
		secrets.close();
		assertEquals(Secrets.State.LOCKED, secrets.getState());
		assertEquals("LOCKED", secrets.decrypt("The.Secret.Key", cipherText));
		// Starts turning, which is still not unlocked, so encrypt refuses and the lock stays
		// LOCKED.
		combination();
		assertEquals("LOCKED", secrets.encrypt("The.Secret.Key", "some text"));
		assertEquals(Secrets.State.LOCKED, secrets.getState());
	}
}
