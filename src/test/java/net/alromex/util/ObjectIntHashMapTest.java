/*
 * Serializes an ObjectIntHashMap after one of its two keys has been removed, reads it back from an
 * in-memory byte stream, and checks that only the remaining entry survives, both in the map view
 * and by direct lookup.
 */
package net.alromex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Maps of search follow-up counts.
 */
class ObjectIntHashMapTest {

	@Test
	void mapWithRemovedKeySurvivesSerialization() throws Exception {
		ObjectIntHashMap<String> map = new ObjectIntHashMap.EqualComparison<>();
		map.put("a", 1, false);
		map.put("b", 2, false);
		// Removing before writing checks that the removed key is still absent after reading back.
		map.remove("a");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(map);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			@SuppressWarnings("unchecked")
			ObjectIntHashMap<String> read = (ObjectIntHashMap<String>) in.readObject();
			assertEquals(Map.of("b", 2), read.asMap());
			assertEquals(2, read.get("b"));
		}
	}
}
