package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PropertyStoreTest {

	@Test
	void typedValuesFromTextAndNumbersWithDefaults() {
		PropertyStore store = new PropertyStore();
		store.put("count", "12");
		store.put("ratio", "2.5");
		store.put("on", "true");
		store.put("name", "abc");
		store.put("size", 7);
		store.put("scale", 1.75);

		assertEquals(12, store.getInt("count", -1));
		assertEquals(12L, store.getLong("count", -1));
		assertEquals(2.5, store.getDouble("ratio", -1), 0);
		assertEquals(2.5f, store.getFloat("ratio", -1), 0);
		// a text that is no whole number keeps the default
		assertEquals(-1, store.getInt("ratio", -1));
		assertEquals(-1, store.getInt("name", -1));
		assertEquals(-1, store.getDouble("name", -1), 0);
		assertTrue(store.getBoolean("on", false));
		assertEquals(7, store.getInt("size", -1));
		assertEquals(1, store.getInt("scale", -1));
		assertEquals(42, store.getInt("missing", 42));
		// only texts are texts
		assertEquals("", store.getString("size"));
		assertEquals("12", store.getStringOr("count", "x"));
		assertEquals(Integer.valueOf(7), store.getTyped("size", Integer.class));
		assertNull(store.getTyped("count", Integer.class));
		assertEquals(Arrays.asList("count", "name", "on", "ratio", "scale", "size"), store.keys());
	}

	@Test
	void copiesAndAttributes() {
		PropertyStore store = new PropertyStore();
		store.putWithAttribute("a", 1, "int");
		store.put("b", "x");
		PropertyStore copy = new PropertyStore(store);
		store.put("a", 2);
		assertEquals(1, copy.getInt("a", 0));
		assertEquals("int", copy.getAttribute("a"));
		assertEquals("a", copy.keyAt(0));
		assertEquals("b", copy.keyAt(1));
		copy.clearValues();
		assertTrue(copy.hasKey("a"));
		assertNull(copy.getValue("a"));
	}
}
