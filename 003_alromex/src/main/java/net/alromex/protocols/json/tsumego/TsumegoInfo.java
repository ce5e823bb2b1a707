package net.alromex.protocols.json.tsumego;

/**
 * One tsumego of a downloaded collection: its id, title and the problem as SGF text.
 */
public class TsumegoInfo {

    /**
     * All three fields stay null until something fills them, because the class has no setters and
     * no constructor arguments.
     */
    private String id;
    private String title;
    /**
     * The whole problem text, which is why toString leaves it out.
     */
    private String sgf;

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the problem as SGF text
     */
    public String getSgf() {
        return sgf;
    }

    @Override
    public String toString() {
        // The SGF text is left out to keep log lines short.
        return "Tsumego[id=" + id + ",title=" + title + "]";
    }
}
