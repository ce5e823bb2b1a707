/*
 * Runs the game database end to end with the H2 factory in per-test temporary directories. SGF
 * files are written under a search root, and a database is created and indexed through one
 * synchronous update cycle. The index is then searched by board pattern, updated again after files
 * change, reported on, reopened and deleted. Other tests drive the in-memory cache of packed games
 * (sorting by date, merging several caches, dropping a duplicate of an excluded source type) and a
 * small Lucene text index. Log events from GameDatabaseError are read to check what an update or a
 * save reported. Every test that builds an Indexer ends by disposing it.
 */
package net.alromex.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.LogRecord;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import alromex.gui.FileOperations;
import alromex.gui.fileio.FileOpenInfo;

import net.alromex.database.h2.H2Factory;
import net.alromex.database.memcache.CacheEntry;
import net.alromex.database.memcache.DuplicateDetector;
import net.alromex.database.memcache.MemCache;
import net.alromex.database.memcache.MemCacheSource;
import net.alromex.database.textSearch.LuceneConnection;
import net.alromex.protocols.json.search.SearchGameSortOrder;
import net.alromex.protocols.json.search.SearchParams;
import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.search.MatchDeviation;
import net.alromex.sgf.search.ResultIterator;
import net.alromex.sgf.search.SearchMatchPosition;
import net.alromex.sgf.search.SearchPatternBoard;
import net.alromex.sgf.search.engine.EngineMatchPosition;
import net.alromex.sgf.search.engine.PackedGame;
import net.alromex.sgf.search.engine.PackedGameInfo;
import net.alromex.sgf.search.engine.SourceProp;
import net.alromex.sgf.util.GameData;
import net.alromex.sgf.util.GameIdentity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Database jobs driven the way the GUI (SearchManager, DbManager, SearchDirPage,
 * DbReportTask, analysis panes) drives them.
 */
class DatabaseJobsTest {
	/** Pattern game: the searched position is the one after move 3. */
	static final String PATTERN = "(;SZ[19];B[pd];W[dp];B[pp];W[dd];B[fq])";

	/**
	 * JUnit gives each test method a fresh directory, so the fixed "games" and "db" names never
	 * collide between tests.
	 */
	@TempDir
	File tmp;

	/**
	 * createDatabase, openDatabase and getFactory all use this factory, so it is set once before
	 * any test runs.
	 */
	@BeforeAll
	static void factory() {
		// DbManager constructor
		DbInstance.setFactory(new H2Factory());
	}

	/**
	 * mkdirs also creates missing parents. Files.write truncates an existing file, which lets a
	 * test rewrite a.sgf in place. The test texts are ASCII, so ISO-8859-1 writes one byte per
	 * character.
	 */
	private File write(File dir, String name, String sgf) throws IOException {
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), sgf.getBytes(StandardCharsets.ISO_8859_1));
		return f;
	}

	/**
	 * Every call yields a complete game tree with fixed root properties, so concatenating calls
	 * gives a file holding several games.
	 */
	private static String game(String moves) {
		return "(;GM[1]SZ[19]PB[Black]PW[White]" + moves + ")";
	}

	/** SearchManager.createDb, reloadRoots, startUpdateDb and one background update cycle. */
	private Indexer createAndIndex(List<SearchRoot> roots) throws Exception {
		// The database sits at tmp/db, the same path that createIndexAndSearchPattern reopens and
		// deletes.
		DbInstance db = DbInstance.createDatabase(new File(tmp, "db").getPath(), roots);
		Indexer index = db.getIndexer();
		// The roots are registered with the indexer before the first update, which walks them.
		index.updateRoots(roots, null);
		update(index);
		return index;
	}

	/** SearchManager.startUpdateDb and BackroundUpdate.run, without the pause between steps. */
	private void update(Indexer index) throws Exception {
		index.manualUpdate();
		index.setThrottleUpdate(false);
		// The age is checked after manualUpdate and before the cycle runs. Throttling is off, so
		// updateBackground does the whole cycle in the calling thread.
		assertEquals(Long.MAX_VALUE, index.updateAge());
		index.updateBackground(null, Collections.synchronizedList(new ArrayList<File>()));
	}

	/**
	 * The names from every directory go into one sorted set, so the same name in two directories
	 * counts once.
	 */
	private TreeSet<String> fileNames(Indexer index) {
		TreeSet<String> names = new TreeSet<>();
		DbConnection conn = index.getUiReadConnection();
		for (DbDirectory d : conn.readDirs()) {
			for (DbFile f : conn.readDirFiles(d)) {
				names.add(f.name);
			}
		}
		return names;
	}

	@Test
	void createIndexAndSearchPattern() throws Exception {
		File root = new File(tmp, "games");
		write(root, "a.sgf", game(";B[pd];W[dp];B[pp];W[dd];B[fq]"));
		// same position after move 4, a pass in between
		write(new File(root, "sub"), "f.sgf", game(";B[pd];W[tt];B[pp];W[dp];B[dd]"));
		write(root, "b.sgf", game(";B[qd];W[dc];B[pq];W[oc]"));
		// mirrored (top-bottom) copy of a.sgf inside a zip file
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "m.zip")))) {
			zip.putNextEntry(new ZipEntry("m.sgf"));
			zip.write(game(";B[pp];W[dd];B[pd];W[dp];B[fc]").getBytes(StandardCharsets.ISO_8859_1));
			zip.closeEntry();
		}
		List<SearchRoot> roots = List.of(new SearchRoot(root.getPath(), true));
		Indexer index = createAndIndex(roots);
		// Four files of one game each, the zip entry included, give sizes[0] = 4.
		assertEquals(4, index.getUiReadConnection().dbStat().sizes[0]);

		// DbManager.searchPosition with the game and node of the pattern, exact match
		Game pg = new SGFFile(PATTERN).getGame(0);
		SearchPatternBoard pat = new SearchPatternBoard(pg, pg.getRoot().getNodeAt(3), null, true, 1, 1, 0);
		// SearchManager.createFullSearch, BackgroundSearch.SearchExecution.run
		DbSearch search = new DbSearch(index, new SearchAll(null)) { };
		search.setSearchPattern(pat);
		search.doSearch(null);

		TreeSet<String> found = new TreeSet<>();
		ResultIterator iter = search.getIterator();
		// The iterator signals its end by returning null.
		for (SearchMatchPosition p = iter.next(); p != null; p = iter.next()) {
			DbGame g = (DbGame) ((EngineMatchPosition) p).getGame();
			BoardMove m = p.getNode().getBoardMove();
			MatchDeviation cont = p.getDeviation().get(0);
			// Each hit is recorded as file, colour and point of the matched move, plus the first
			// continuation point.
			found.add(g.getFileName() + " " + m.getColor() + ":" + m.getPosition().getX() + "," + m.getPosition().getY()
					+ " next " + cont.getX(0) + "," + cont.getY(0));
		}
		// SGF letters map a=0, d=3, p=15. a.sgf matches at its third move B[pp] (1:15,15). In
		// f.sgf the pass shifts the match to W[dp] (2:3,15). In mirrored m.sgf it matches at B[pd]
		// (1:15,3). b.sgf never reaches the position. All three continue at 3,3, the pattern's
		// W[dd], so the continuation is given in the pattern's orientation even for the mirror.
		assertEquals(3, iter.getSize());
		assertEquals(new TreeSet<>(List.of("a.sgf 1:15,15 next 3,3", "f.sgf 2:3,15 next 3,3",
				"m.sgf 1:15,3 next 3,3")), found);

		// DbManager.searchExcatPosition: the position after move 4 within the results above
		DbSearch sub = new DbSearch(index, new SubSearch(search.getIterator())) { };
		// Searching within the first iterator for the position after the pattern's fourth move,
		// W[dd], leaves a.sgf and m.sgf with a white matched move (colour 2). f.sgf plays B[dd]
		// there and drops out.
		sub.setSearchPattern(new SearchPatternBoard(SearchPatternBoard.initBoard(pg, pg.getRoot().getNodeAt(4), null),
				true, 1, 1, 0));
		sub.doSearch(null);
		TreeSet<String> subFound = new TreeSet<>();
		iter = sub.getIterator();
		for (SearchMatchPosition p = iter.next(); p != null; p = iter.next()) {
			subFound.add(((EngineMatchPosition) p).getGame().getFileName() + " " + p.getNode().getBoardMove().getColor());
		}
		assertEquals(new TreeSet<>(List.of("a.sgf 2", "m.sgf 2")), subFound);

		// SearchManager.closeDb, then open again (SearchManager.openDb) and delete (deleteDb)
		DbInstance db = index.getDbInstance();
		// The indexer is disposed and the instance closed before the same directory is reopened.
		// The count of 4 after reopening shows the games were stored on disk.
		index.dispose();
		db.close(false);
		File dbDir = new File(tmp, "db");
		DbInstance opened = DbInstance.openDatabase(dbDir);
		assertTrue(opened.exists());
		assertEquals(4, opened.getIndexer().getUiReadConnection().dbStat().sizes[0]);
		opened.getIndexer().dispose();
		opened.close(false);
		DbInstance.getFactory().delete(dbDir);
		assertFalse(DbInstance.exists(dbDir));
	}

	@Test
	void updateAfterAddChangeRemove() throws Exception {
		File root = new File(tmp, "games");
		// The root flag is false, yet b.sgf one level down is still indexed.
		File a = write(root, "a.sgf", game(";B[pd];W[dp]"));
		// a file in a subdirectory is read once per update cycle
		File b = write(new File(root, "sub"), "b.sgf", game(";B[qd];W[dc]"));
		List<SearchRoot> roots = List.of(new SearchRoot(root.getPath(), false));
		Indexer index = createAndIndex(roots);
		assertEquals(new TreeSet<>(List.of("a.sgf", "b.sgf")), fileNames(index));

		assertTrue(b.delete());
		write(root, "c.sgf", game(";B[cc]"));
		// After the update, b.sgf is gone, c.sgf holds one game and the rewritten a.sgf three, so
		// sizes[0] becomes 4.
		write(root, "a.sgf", game(";B[pd]") + game(";B[dd]") + game(";B[dp]"));
		// The backdated timestamp still differs from the one seen at the first update, and the
		// rewrite is picked up.
		a.setLastModified(a.lastModified() - 5000);
		update(index);

		assertEquals(new TreeSet<>(List.of("a.sgf", "c.sgf")), fileNames(index));
		assertEquals(4, index.getUiReadConnection().dbStat().sizes[0]);
		index.dispose();
	}

	@Test
	void statisticsAndContentViews() throws Exception {
		File root = new File(tmp, "games");
		String dup = game(";B[pd];W[dp];B[pp]");
		write(root, "a.sgf", dup);
		// a.sgf and b.sgf share the first game, and b.sgf adds a second one, so the directory
		// holds 3 games.
		write(root, "b.sgf", dup + "(;GM[1]SZ[19]PB[Lee]BR[5d]DT[2001-07-15]RE[W+3.5]KM[6.5];B[qd];W[dc])");
		Indexer index = createAndIndex(List.of(new SearchRoot(root.getPath(), false)));

		// SearchDirPage statistic button: counts of point changes, old colour by new colour
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// calcStat prints its table to System.err, so the stream is swapped for a buffer and
		// restored in finally even if the call throws.
		System.setErr(new PrintStream(out, true));
		try {
			new DatabaseStatistics().calcStat(index);
		} finally {
			System.setErr(err);
		}
		// Carriage returns are stripped so the expected three lines match on any line separator.
		assertEquals("0 5 3 \n0 0 0 \n0 0 0 \n", out.toString().replace("\r", ""));

		// RootDetailPane / DbDirTableModel / DbFileTableModel
		DbConnection conn = index.getUiReadConnection();
		DbDirectory dir = conn.readDirs().get(0);
		assertEquals(3, conn.readDirData(dir).get("GAMES"));
		DbFile fa = null;
		for (DbFile f : conn.readDirFiles(dir)) {
			if (f.name.equals("a.sgf")) fa = f;
		}
		assertNotNull(fa);
		// a.sgf has one duplicate, the identical first game of b.sgf, which readDuplicates lists.
		assertEquals(1, conn.readFile(fa).get("DUPS"));
		assertEquals("b.sgf", conn.readDuplicates(fa).get(0).name);

		// DbReportTask: one line per game
		List<String> lines = new ArrayList<>();
		conn.dbReport(new DbReport() {
			@Override
			public void addGameinfo(DbAttributes g, DbAttributes info) {
				lines.add(g.get(NAME) + "#" + g.get(GAMENRO) + " " + info.get(BNAME) + " " + info.get(BRANK)
						+ " " + info.get(STARTDATE) + " " + info.get(KOMI) + " " + info.get(RESULT));
			}
		}, false, true);
		// The first two games have no rank, date, komi or result: the rank comes out as an empty
		// string (hence two spaces) and the others as null.
		assertEquals(List.of("a.sgf#0 Black  null null null", "b.sgf#0 Black  null null null",
				"b.sgf#1 Lee 5d 2001-07-15 6.5 W+3.5"), lines);
		index.dispose();
	}

	@Test
	void missingSearchRoot() throws Exception {
		File root = new File(tmp, "missing");
		// The root directory is never created, so the update finds nothing there.
		Indexer index = createAndIndex(List.of(new SearchRoot(root.getPath(), false)));
		List<LogRecord> events = GameDatabaseError.getLog().getEvents();
		boolean reported = false;
		synchronized (events) {
			for (LogRecord r : events) {
				// The log records a deletion for the root's canonical path, and afterwards no
				// directory entry exists for it.
				reported |= r.getMessage().equals("Deleting directory " + root.getCanonicalPath());
			}
		}
		assertTrue(reported);
		assertTrue(index.getUiReadConnection().readDirs().isEmpty());
		assertNull(index.getUiReadConnection().getDir(root.getPath()));
		index.dispose();
	}

	@Test
	void savedGameQueuesItsFolder() throws Exception {
		File a = write(new File(tmp, "games"), "a.sgf", game(";B[pd]"));
		// File > Save and send: FileOperations.saveFile writes the opened game
		FileOperations ops = new FileOperations();
		// Opening and saving go through FileOperations, as the File menu does, with no indexer
		// created in this test.
		assertTrue(ops.openFile(FileOpenInfo.create(a), false));
		assertTrue(ops.saveFile(false, true));
		// DbManager.queueFileUpdate: the folder is queued for SearchManager.updateChangeQueue
		String queued = "Modified directory: " + a.getParentFile().getCanonicalPath();
		List<LogRecord> events = GameDatabaseError.getLog().getEvents();
		synchronized (events) {
			assertTrue(events.stream().anyMatch(r -> r.getMessage().equals(queued)));
		}
	}

	@Test
	void directoryViewsAfterReconfigureAndUnfinishedUpdate() throws Exception {
		File root = new File(tmp, "games");
		write(root, "a.sgf", game(";B[pd]") + game(";B[dd]"));
		File deep = new File(new File(root, "sub"), "deep");
		write(deep, "b.sgf", game(";B[qd]"));
		List<SearchRoot> roots = List.of(new SearchRoot(root.getPath(), false));
		Indexer index = createAndIndex(roots);
		// SearchManager.reloadRoots (reconfig): depths are rebuilt from the roots down
		index.updateRoots(roots, null);
		DbConnection conn = index.getUiReadConnection();
		// deep lies two levels below the root, root/sub/deep, so it has depth 2 after the roots
		// are reloaded.
		assertEquals(2, conn.getDir(deep.getPath()).depth);
		// DbDirTableModel: one file holding two games
		DbDirectory top = conn.getDir(root.getPath());
		assertEquals(1, conn.readDirData(top).get("FILES"));
		assertEquals(2, conn.readDirData(top).get("GAMES"));
		// an unfinished directory update is picked first; later lists are not cut to one row
		conn.prepareDirUpdate(top);
		assertEquals(top.id, conn.getNextUpdateDir().id);
		assertEquals(3, conn.readDirs().size());
		index.dispose();
	}

	/** A cached professional game played on the given date. */
	private static CacheEntry<GameData, GameIdentity> cached(String date) {
		// Only the start date is set, which is all that the date sort reads.
		PackedGameInfo info = new PackedGameInfo();
		info.setStartDate(date);
		PackedGame<GameIdentity> g = new PackedGame<>();
		g.setInfo(info);
		return new CacheEntry<>(g, new SourceProp("PRO", 1), null);
	}

	@Test
	void cacheSortedNewestFirst() {
		MemCache<GameData, GameIdentity> cache = new MemCache<>();
		for (String date : new String[] {"2001", "2003", "2002"}) {
			cache.add(cached(date));
		}
		// a search sorted by date, newest first
		SearchParams par = new SearchParams(0, 0, 0, null, null, new SearchGameSortOrder("DT", false));
		List<String> dates = new ArrayList<>();
		for (CacheEntry<GameData, GameIdentity> e : cache.getSortedCache(par)) {
			dates.add(e.getGame().getInfo().getStartDate());
		}
		// Entries were added as 2001, 2003 and 2002. Sort order "DT" with false returns them
		// newest first.
		assertEquals(List.of("2003", "2002", "2001"), dates);
	}

	@Test
	void cacheSourcesMergedOldestFirst() {
		MemCache<GameData, GameIdentity> a = new MemCache<>();
		a.add(cached("2001"));
		a.add(cached("2003"));
		MemCache<GameData, GameIdentity> b = new MemCache<>();
		b.add(cached("2002"));
		// a search over both caches sorted by date, oldest first
		SearchParams par = new SearchParams(0, 0, 0, null, null, new SearchGameSortOrder("DT", true));
		MemCacheSource<GameData, GameIdentity> src = new MemCacheSource<>(null,
				List.of(a.getSortedCache(par), b.getSortedCache(par)), new DuplicateDetector<>(), par, null);
		List<String> dates = new ArrayList<>();
		for (PackedGame<GameIdentity> g = src.getNextGame(); g != null; g = src.getNextGame()) {
			dates.add(g.getInfo().getStartDate());
		}
		// Each cache is sorted oldest first on its own, and the source merges across them. Plain
		// concatenation would give 2001, 2003, 2002.
		assertEquals(List.of("2001", "2002", "2003"), dates);
	}

	@Test
	void duplicateOfExcludedTypeLeavesIncludedCopy() {
		MemCache<GameData, GameIdentity> cache = new MemCache<>();
		for (String type : new String[] {"AMA", "PRO"}) {
			PackedGame<GameIdentity> g = new PackedGame<>();
			g.setInfo(new PackedGameInfo());
			// Both games get the same packed sequence and differ only in source type, AMA and PRO.
			g.setPackedSequence(new byte[] {1, 2});
			cache.add(new CacheEntry<>(g, new SourceProp(type, 1), null));
		}
		DuplicateDetector<GameData, GameIdentity> dd = new DuplicateDetector<>();
		// The detector is initialised over the caches before the source uses it.
		dd.init(List.of(cache));
		// the default search, professional games only: the amateur copy is left out, not the game
		MemCacheSource<GameData, GameIdentity> src = new MemCacheSource<>(null, List.of(cache.getCache()), dd,
				new SearchParams(0, 0, 0, null, null, new SearchGameSortOrder("DT", true)), null);
		PackedGame<GameIdentity> found = src.getNextGame();
		// The identity check shows the PRO entry at index 1 was returned, not a copy and not the
		// AMA entry.
		assertTrue(found != null && found == cache.getCache().get(1).getGame());
	}

	/** A text index holding one document, as TextSearchPanel's connection reads it. */
	private static class TextIndex extends LuceneConnection {
		TextIndex(String path, String title, String content) throws IOException {
			// The document is added between startUpdate and endUpdate, and the constructor ends
			// the update before any search is run.
			createConnection(path);
			startUpdate();
			addDocument(title, content);
			endUpdate();
		}
	}

	@Test
	void textSearchWithoutField() throws Exception {
		TextIndex index = new TextIndex(new File(tmp, "text").getPath(), "Honinbo", "black wins by resignation");
		// TextSearchPanel: a plain query, its hits reported on the error stream
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// search reports its hits on System.err, which is captured and restored in finally.
		System.setErr(new PrintStream(out, true));
		try {
			index.search("resignation");
		} finally {
			System.setErr(err);
		}
		// The hit is listed by rank and title, as "1. Honinbo".
		assertTrue(out.toString().contains("1. Honinbo"), out.toString());
		index.closeReader();
	}
}
