package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class AbstractCacheTest {

	/** A cache whose first read of a value fails and whose later reads give the key as text. */
	private static AbstractCache<Integer, String> failingOnce() {
		CacheSource<Integer> source = new CacheSource<>() {
			public boolean isStreaming() { return false; }
			public boolean isAllowed(Integer key) { return true; }
			public CompletableFuture<InputStream> fetchAsync(Integer key) {
				return CompletableFuture.completedFuture(new ByteArrayInputStream(key.toString().getBytes()));
			}
			public Class<Integer> keyType() { return Integer.class; }
			public String describeKey(Integer key) { return key.toString(); }
		};
		AtomicInteger reads = new AtomicInteger();
		return CacheSource.createCache(source, stream -> {
			if (reads.getAndIncrement() == 0) throw new IOException("file busy");
			return new String(stream.readAllBytes());
		}, CacheRegistry.INSTANCE, String.class);
	}

	@Test
	void aGetAfterAFailedLoadLoadsAgain() {
		AbstractCache<Integer, String> cache = failingOnce();
		assertThrows(IOException.class, () -> cache.get(7));
		assertEquals("7", assertTimeoutPreemptively(Duration.ofSeconds(5), () -> cache.get(7)));
	}

	@Test
	void anAsyncRequestAfterAFailedLoadLoadsAgain() throws Exception {
		AbstractCache<Integer, String> cache = failingOnce();
		assertNull(cache.getAsync(7).get(5, TimeUnit.SECONDS));
		assertEquals("7", cache.getAsync(7).get(5, TimeUnit.SECONDS));
	}
}
