package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the streams of protected projects: AES in CBC mode, the key derived from the project's
 * secret, the initialisation vector at the start of the stream.
 */
public final class CryptoUtil {

	private CryptoUtil() {
	}

	/**
	 * A stream that decrypts {@code input} with the key of {@code secret}.
	 *
	 * @throws CryptoException when the stream can't be decrypted
	 */
	public static InputStream decryptStream(String secret, InputStream input) throws CryptoException {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
			SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
			byte[] iv = input.readNBytes(16);
			if (iv.length < 16) {
				throw new CryptoException("truncated stream", new IOException("truncated stream"));
			}
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
			return new CipherInputStream(input, cipher);
		} catch (GeneralSecurityException | IOException e) {
			throw new CryptoException(e.getMessage(), e);
		}
	}
}
