/*
 * A combination lock guards AES encryption and decryption of text. close() locks and rerolls a
 * nine-character combination drawn from three letters. unlock must first receive "unlock", then
 * each combination character in order as a one-character string; any wrong turn relocks with a new
 * combination. encrypt and decrypt work only while unlocked, deriving an AES key from the caller's
 * string with PBKDF2, and otherwise relock and return the locked message.
 */
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Combination-lock style implementation of Secrets.
 *
 * Invariants:
 * - lock.length <= COMBO_LENGTH, COMBO_LENGTH >= COMBO_CHOICES.length.
 * - state in {state.LOCKED, state.TURNING, state.UNLOCKED}
 * - nextLock in [0, lock.length], nextLock == -1 after Secrets.close.
 * - random not used after combination chosen - fixed combination used between close().
 */
public class SecretsImpl implements Secrets {
	private final static String ALGO = "AES";
	private final static String KEY = "The.Secret.Key";
	private final static String SALT = "CPSC 1181 201720";

	private final static char COMBO_CHOICES[] = { 'A', 'B', 'C' };
	private final static int COMBO_LENGTH = 9;

	private final char lock[];
	private final Random random;
	private State state;
	private int nextLock;

	/**
	 * Creates a locked instance with a random combination.
	 */
	public SecretsImpl() {
		assert(COMBO_LENGTH >= COMBO_CHOICES.length);
		lock = new char[COMBO_LENGTH];
		random = ThreadLocalRandom.current();
		// close() both sets LOCKED and fills the combination, so it must run after lock and random
		// are assigned.
		close();
	}

	@Override
	public State getState() {
		return state;
	}

	@Override
	public void close() {
		state = State.LOCKED;
		nextLock = -1;

		for (int i = 0; i < lock.length; i++) {
			// Each position picks one of three letters independently, giving 3^9 = 19683 possible
			// combinations.
			lock[i] = COMBO_CHOICES[random.nextInt(COMBO_CHOICES.length)];
		}
	}

	@Override
	public State unlock(final String turn) {
		switch (state) {
			case LOCKED:
				if ("unlock".equals(turn)) {
					state = State.TURNING;
					// nextLock indexes the next expected character; it stays -1 while locked, when
					// no turn is in progress.
					nextLock = 0;
				}
				break;

			case TURNING:
				// Empty or multi-character input fails the length check and relocks; a null turn
				// throws here.
				if (turn.length() == 1 && lock[nextLock] == turn.charAt(0)) {
					// After the ninth correct turn, nextLock reaches 9 and the state becomes
					// UNLOCKED.
					if (++nextLock >= lock.length) state = State.UNLOCKED;
					break;
				}
				close();
				break;

			case UNLOCKED:
				// Any input after unlocking, even a valid letter, relocks and rerolls the
				// combination.
				close();
				break;
		}
		return getState();
	}

	@Override
	public String getMessage() {
		switch (state) {
			case LOCKED: return State.LOCKED.toString();
			case TURNING: return Arrays.toString(lock);
			case UNLOCKED: return KEY;
			default: throw new IllegalStateException(state.toString());
		}
	}

	@Override
	public String encrypt(final String key, final String plainText) {
		if (state != State.UNLOCKED) {
			close();
			return getMessage();
		}

		try {
			final Key aesKey = generateKey(key);
			final Cipher cipher = Cipher.getInstance(ALGO);
			cipher.init(Cipher.ENCRYPT_MODE, aesKey);
			final byte[] encrypted = cipher.doFinal(plainText.getBytes());
			return Base64.getEncoder().encodeToString(encrypted);
		} catch (final Exception e) {
			// Failures are returned as the exception's text instead of being thrown.
			return e.toString();
		}
	}

	@Override
	public String decrypt(final String key, final String cipherText) {
		if (state != State.UNLOCKED) {
			close();
			return getMessage();
		}

		try {
			final Key aesKey = generateKey(key);
			final Cipher cipher = Cipher.getInstance(ALGO);
			cipher.init(Cipher.DECRYPT_MODE, aesKey);
			// Invalid Base64 throws IllegalArgumentException, which is caught below and returned
			// as text.
			final byte[] decodedValue = Base64.getDecoder().decode(cipherText);
			final byte[] decrypted = cipher.doFinal(decodedValue);
			return new String(decrypted);
		} catch (final Exception e) {
			return e.toString();
		}
	}

	private static Key generateKey(final String EXTRA_KEY_PROTECTION)
			throws NoSuchAlgorithmException, UnsupportedEncodingException, InvalidKeySpecException {
		// If these parameters change, the derived key is different.
		final SecretKey key = SecretKeyFactory
			.getInstance("PBKDF2WithHmacSHA256")
			.generateSecret(new PBEKeySpec(
				EXTRA_KEY_PROTECTION.toCharArray(),
				SALT.getBytes("UTF-8"),
				65536,
				128
			));
		// The 128-bit PBKDF2 output becomes a 16-byte AES key; salt and iteration count are fixed,
		// so the same input string always yields the same key.
		return new SecretKeySpec(key.getEncoded(), ALGO);
	}
}
