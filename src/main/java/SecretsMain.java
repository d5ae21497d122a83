/*
 * Reads standard input one line at a time and passes each line to a single Secrets call, printing
 * the result. Lines of three or more words that start with encrypt or decrypt go to those methods.
 * An exact "close" locks again, and every other line counts as a turn of the lock.
 */
import java.util.Scanner;

/**
 * Console front end: reads a line at a time and drives a Secrets lock with it.
 */
public class SecretsMain {
	public static void main(final String[] args) {
		final Secrets secrets = new SecretsImpl();
		System.out.println(secrets.getMessage());
		final Scanner in = new Scanner(System.in);
		while (in.hasNextLine()) {
			final String line = in.nextLine();
			// A limit of 3 keeps the text's spaces, so "encrypt k a b" splits into encrypt, k and
			// "a b".
			final String[] words = line.split(" ", 3);
			if (words.length == 3 && "encrypt".equals(words[0])) {
				System.out.println(secrets.encrypt(words[1], words[2]));
			} else if (words.length == 3 && "decrypt".equals(words[0])) {
				System.out.println(secrets.decrypt(words[1], words[2]));
			} else if ("close".equals(line)) {
				secrets.close();
				System.out.println(secrets.getMessage());
			} else {
				System.out.println(secrets.unlock(line) + ": " + secrets.getMessage());
			}
		}
	}
}
