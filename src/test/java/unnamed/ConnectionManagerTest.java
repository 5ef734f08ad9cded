package unnamed;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

class ConnectionManagerTest {

	@Test
	void releaseConnectionWithoutStatementsClosesAndRemovesIt() {
		AtomicBoolean closed = new AtomicBoolean();
		Connection connection = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Connection.class }, (proxy, method, args) -> switch (method.getName()) {
				case "close" -> {
					closed.set(true);
					yield null;
				}
				case "isClosed" -> closed.get();
				default -> null;
				});
		ConnectionManager manager = new ConnectionManager(null, "survey", "user");
		manager.connectionCache.put("local", connection);
		manager.urlResolver.put("local", "survey");
		assertTrue(manager.releaseConnection("local"));
		assertTrue(closed.get());
		assertNull(manager.getConnection("local"));
	}
}
