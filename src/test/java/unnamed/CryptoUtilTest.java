package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class CryptoUtilTest {

	@Test
	void aTruncatedStreamDoesNotShowTheSecret() {
		String secret = "project-secret";
		CryptoException e = assertThrows(CryptoException.class,
				() -> CryptoUtil.decryptStream(secret, new ByteArrayInputStream(new byte[5])));
		assertFalse(String.valueOf(e.getMessage()).contains(secret), e.getMessage());
	}
}
