package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class BaseClientTest {

	/** A ready client sends a request's message to its peer and completes the request with the peer's response. */
	@Test
	void aRequestIsSentAndAnsweredByItsResponse() throws Exception {
		List<Map<String, String>> sent = new ArrayList<>();
		Connection connection = new Connection() {
			public void send(Map<String, String> message) {
				sent.add(message);
			}
			public void updateState(boolean ready, boolean open) {
			}
			public void flushed() {
			}
			public boolean isAsync() {
				return false;
			}
			public void fill(Map<String, String> message, PropertyStore answer) {
			}
		};
		BaseClient client = new BaseClient(connection) {
			public boolean isOpen() {
				return true;
			}
			public void connect() {
			}
			public void emit(String key, Map<String, String> message) {
			}
			public boolean accepts(Map<String, String> message) {
				return true;
			}
			public String keyOf(Map<String, String> message) {
				return message.get("id");
			}
			public boolean isReady() {
				return true;
			}
			protected boolean isStarted() {
				return true;
			}
			public void setLevel(int level) {
			}
		};
		List<Map<String, String>> answers = new ArrayList<>();

		client.request(Map.of("id", "7"), answers::add);
		assertEquals(List.of(Map.of("id", "7")), sent);
		client.onResponse("7", Map.of("id", "7", "value", "ok"));
		assertEquals(List.of(Map.of("id", "7", "value", "ok")), answers);
	}
}
