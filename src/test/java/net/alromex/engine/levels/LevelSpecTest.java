/*
 * Round-trips a LevelSpec through Java object serialization in memory and checks the result equals
 * a new spec built from the same two constructor arguments.
 */
package net.alromex.engine.levels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

/**
 * Level specs as a level collection stores them.
 */
class LevelSpecTest {

	@Test
	void specSurvivesSerialization() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(new LevelSpec("cg1-0", 3));
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			// The read object is a separate instance, so this passes only if LevelSpec's equals
			// compares field values.
			assertEquals(new LevelSpec("cg1-0", 3), in.readObject());
		}
	}
}
