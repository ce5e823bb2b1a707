package net.alromex.database;

import com.google.common.collect.HashMultiset;

import java.util.List;

import net.alromex.database.memcache.SgfClassifier;
import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.search.engine.PackedGame;
import net.alromex.sgf.search.engine.SourceProp;
import net.alromex.sgf.util.GameIdentity;

/** Abstract indexer.
 */
public class AbstractIndexer {
  static public interface GameClassifierSource {
    /** Get SgfClassifier for an URI.
     * @param uri URI for file
     * @return classifier
     */
    SgfClassifier getClassifier(final String uri);
  }

  static public class GameClassifier {
    /** Classifier source. */
    protected final GameClassifierSource source;
    /** Create classifier. */
    public GameClassifier(GameClassifierSource inSource) { source = inSource; }
    /** Classify Game by URI.
     * @param game game to classify
     * @param uri URI for game
     * @return type assigned
     */
    public SourceProp classifyGame(Game game, final String uri) {
      SgfClassifier cl = source.getClassifier(uri);
      // Without a classifier for the URI the game is reported as unknown instead of null.
      return cl!=null ? cl.classifyUri(uri, game, null) : SourceProp.unknown;
    }
  }

  /** Statistics of indexed game types. */
  protected HashMultiset<String> stat;

  /** Database instance. */
  protected final DbInstance dbInstance;

  public interface sgfOperation {
    /** Operation on file.
     * @param root search root
     * @param name full canonical name
     * @param f SGF file
     */
    void addFile(SearchRoot root, String name, SGFFile f);
  }

  /**
   * Connection we used to create new database.
   */
  protected final DbConnection dbCreate;

  /**
   * Create indexer.
   * @param inst database instance.
   * @throws GameDatabaseError if cannot create connection.
   */
  public AbstractIndexer(final DbInstance inst) throws GameDatabaseError {
    this.stat = HashMultiset.create();
    dbInstance = inst;
    dbCreate = dbInstance.createDbConnection(false, true);
  }

  /**
   * Shutdown indexer.
   */
  public void dispose() {
    // The constructor either sets dbCreate or throws, so this check only matters if a subclass
    // leaves it unset.
    if (dbCreate != null) {
      dbCreate.close();
    }
  }

  protected void added(SourceProp prop) {
    stat.add(prop.getType());
  }

  public HashMultiset<String> getStat() { return stat; }

  /**
   * Packs every game in the file, tags each packed game with a source type, counts the types in
   * stat, then stores the file through the create connection.
   */
  public List<PackedGame<? extends GameIdentity>> updateFile(GameClassifier classifier, final String uri, DbDirectory dir, final String name,
          SGFFile f, long lastMod) {
    // Pack the games
    List<PackedGame<? extends GameIdentity>> pg = dbCreate.readGameFile(f);
    SourceProp prop = null;
    for (int ct = 0; ct < pg.size(); ct++) {
      PackedGame<? extends GameIdentity> packed = pg.get(ct);
      if (packed != null) {
        // Game index ct matches the list index, because readGameFile places entry ct at position
        // ct.
        SourceProp propNew = classifier!=null ? classifier.classifyGame(f.getGame(ct), uri) : null;
        // A game without its own classification inherits the type of the previous classified game
        // in the same file; games before the first classified one stay untagged.
        if (propNew == null) propNew = prop;
        if (propNew != null) {
          packed.setSgfType(propNew);
          added(propNew);
          prop = propNew;
        }
      }
    }
    dbCreate.updateFile(dir, name, f, pg, lastMod);
    return pg;
  }
}
