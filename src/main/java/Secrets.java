/**
 * Keeps a secret key behind a combination lock, and encrypts and decrypts text only while it is unlocked.
 */
public interface Secrets {
	/** The states of the lock. */
	enum State { LOCKED, TURNING, UNLOCKED }

	/** Returns the state of the lock. */
	State getState();

	/** Locks again, with a new combination. */
	void close();

	/**
	 * Turns the lock once and returns its new state: "unlock" starts turning, then one letter
	 * of the combination a turn opens it; a wrong turn, or any turn while open, locks it again.
	 */
	State unlock(String turn);

	/** Returns "LOCKED", the combination while turning, or the secret key while unlocked. */
	String getMessage();

	/** Returns the text encrypted with the key in Base64, or the error's text; while not unlocked, locks and returns the message. */
	String encrypt(String key, String plainText);

	/** Returns the cipher text decrypted with the key, or the error's text; while not unlocked, locks and returns the message. */
	String decrypt(String key, String cipherText);
}
