package app.stitch;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RestorerTest {

	/** The developer program as it is started: its fixed mode loads OpenCV and ends without touching files. */
	@Test
	void mainRunsItsFixedMode() {
		assertDoesNotThrow(() -> Restorer.main(new String[0]));
	}
}
