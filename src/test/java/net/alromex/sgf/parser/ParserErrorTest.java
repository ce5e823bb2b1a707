package net.alromex.sgf.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alromex.sgf.SGFFile;

/**
 * Broken SGF files opened through SGFFile: what the program gets back.
 */
class ParserErrorTest {

	@TempDir
	Path dir;

	private File write(String sgf) throws Exception {
		File f = dir.resolve("broken.sgf").toFile();
		Files.write(f.toPath(), sgf.getBytes(StandardCharsets.ISO_8859_1));
		return f;
	}

	@Test
	void unclosedValueStopsTheRead() throws Exception {
		// The last value is never closed, so the read reaches end of file inside it.
		File f = write("(;GM[1]SZ[19]\n;B[pd]\n;W[dp");
		SGFFile file = new SGFFile();
		// A read that ends inside a value throws instead of collecting the error.
		SGFReadError e = assertThrows(SGFReadError.class, () -> file.readFile(f));
		assertTrue(e.isEOF());
		// nothing half read replaces the file's (empty) game
		assertEquals(1, file.getGame(0).getRoot().getChildCount());
	}

	@Test
	void damagedPropertyIsCollectedAndReadGoesOn() throws Exception {
		// XX has no value: reported, the rest of the game is read
		File f = write("(;GM[1]SZ[19]\n;B[pd]XX\n;W[dp])");
		SGFFile file = new SGFFile();
		file.readFile(f);
		// Only the valueless XX is reported.
		assertEquals(1, file.getErrors().size());
		assertInstanceOf(SGFSyntaxError.class, file.getErrors().get(0));
		assertTrue(file.showErrors());
		// Root, B[pd] and W[dp] are all kept.
		assertEquals(3, file.getGame(0).getRoot().getChildCount());
		// a file read with errors is not written over by "Save"
		assertFalse(file.writeFile());
	}
}
