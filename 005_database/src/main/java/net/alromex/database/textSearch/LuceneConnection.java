/*
 * Wraps a Lucene index kept on disk. createConnection opens the directory. startUpdate creates a
 * fresh index and a writer, addDocument feeds that writer, and endUpdate optimizes and closes it.
 * search opens a read-only reader on first use and keeps it across calls, runs a query against the
 * content field and prints the titles of up to 1000 hits to standard error; closeReader releases
 * that reader. createDocument builds a game document but does not add it to the index.
 */
package net.alromex.database.textSearch;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import net.alromex.sgf.search.engine.PackedGameInfo;
import net.alromex.sgf.search.engine.PackedSGFValue;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

public class LuceneConnection {
	private static final String FIELD_DEFAULT = "content";
	private String path;
	private Directory dir;
	private IndexWriter writer;
	private IndexReader reader;

	/**
	 * The path argument is stored and the index directory at that path is opened.
	 */
	protected void createConnection(String path) throws IOException {
		this.path = path;
		dir = FSDirectory.open(new File(path));
	}

	protected void startUpdate() throws IOException {
		// The true argument creates a new index, replacing any existing one at the path.
		// createConnection must run first so that dir is set.
		writer = new IndexWriter(
			dir, 
			new StandardAnalyzer(Version.LUCENE_CURRENT), 
			true, 
			IndexWriter.MaxFieldLength.UNLIMITED
			);
	}

	protected void endUpdate() throws IOException {
		try {
			writer.optimize();
		} finally {
			// The finally block closes the writer even when optimize throws.
			writer.close();
		}
	}

	protected Document createDocument(
		int fileInx, 
		int gameInx,
		Collection<PackedGameInfo> info,
		Collection<PackedSGFValue> property)
	{
		Document doc = new Document();
		doc.add(new Field("fileIndex", Integer.toString(fileInx), Field.Store.YES, Field.Index.NOT_ANALYZED));
		doc.add(new Field("gameIndex", Integer.toString(gameInx), Field.Store.YES, Field.Index.NOT_ANALYZED));
		// Each property value becomes a stored, analyzed field named P plus its id; for example,
		// id 5 gives the field P5.
		for(PackedSGFValue pvalue : property) {
			doc.add(new Field("P"+pvalue.getId(), pvalue.getValue(), Field.Store.YES, Field.Index.ANALYZED));
		}
		return doc;
	}

	protected void addDocument(String title, String content) throws IOException {
		org.apache.lucene.document.Document doc = new org.apache.lucene.document.Document();

		doc.add(new Field("title", title, Field.Store.YES, Field.Index.ANALYZED));
		// Content is indexed but not stored, so queries can match it while only the title can be
		// read back from a hit.
		doc.add(new Field("content", content, Field.Store.NO, Field.Index.ANALYZED));
		writer.addDocument(doc);
	}

	public void search(String queryString) throws ParseException, IOException {
		// The reader is reused between searches, so documents added after it opened stay unseen
		// until closeReader resets it.
		if(reader == null) {
			reader = IndexReader.open(dir,true);
		}
		QueryParser parser = new QueryParser(FIELD_DEFAULT, new StandardAnalyzer(Version.LUCENE_CURRENT));
		Query query = parser.parse(queryString);
		Searcher searcher = new IndexSearcher(reader);
		TopDocs top = searcher.search(query, 1000);
		ScoreDoc[] docs = top.scoreDocs;

		if (docs.length == 0) {
			System.err.println("No matches were found for \"" + queryString + "\"");
		} else {
			System.err.println("Hits for \"" + queryString + "\" were found in quotes by:");

			for (int i = 0; i < docs.length; i++) {
				ScoreDoc doc = docs[i];
				Document d = reader.document(doc.doc);
				System.err.println("  " + (i + 1) + ". " + d.get("title"));
			}
		}
		System.err.println();
	}
	public void closeReader() throws IOException {
		try {
			reader.close();
		} finally {
			// Nulling the reader in finally lets the next search open a new reader even if close
			// failed.
			reader = null;
		}
	}
}
