package alromex.gui.database;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.Timer;

import net.alromex.sgf.search.ResultIterator;
import net.alromex.sgf.search.Search;
import net.alromex.sgf.search.SearchResultListener;
import net.alromex.sgf.view.AbstractBoard;

/**
 * Search results of a background search, grouped by continuation.
 *
 */
public class DifferenceResultModel extends DifferenceModel
implements SearchResultListener, PropertyChangeListener {
    private SearchProgressHeader header;
    private final ResultIterator results;
    
    private Timer timer;
    
    /**
     * Constructor. Creates a new search result model. 
     * @param main the main search
     * @param s the background search
     * @param b the board
     * @param d the difference level
     */
    public DifferenceResultModel(Search main, BackgroundSearch s, AbstractBoard b, int d) {
        super(main, s, b, d);
        // Every 500 ms the results are copied into the model; the timer stops once the search
        // ends, after one last update.
        timer = new Timer(500, null);
        assert s != null;
        results = s.getIterator();
        s.addPropertyChangeListener(this);
        
        // refresh the results periodically until the search has ended
        timer.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent actionEvent) {
                if (search == null || !search.isSearchOngoing()) {
                    timer.stop();
                }
                updateResult();
            }
        });

    }
    
    /**
     * Start the search results.
     */
    public void start() {
        search.start(getProgressBar());
        timer.start();
    }
    
    /**
     * Cancel an ongoing search.
     */
    public void cancelSearch() {
        // The controls are reset before the search is cancelled, so the button is disabled at
        // once.
        seachOngoing(false);
        search.cancelSearch();
    }

    /** 
     * Update the search progress.
     * @param evt the event that reports an ongoing search
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Only the searchOngoing property is handled; it triggers a last update and resets the
        // controls.
        if (evt.getPropertyName().equals("searchOngoing")) {
            updateResult();
            seachOngoing(search.isSearchOngoing());
        }
    }

    /**
     * @see alromex.gui.browse.ColumnModel#getHeader(javax.swing.JList)
     */
    @Override
    public JComponent getHeader(JList list) {
        return getHeaderPanel();
    }
    
    /**
     * Update result. Call from Swing thread.
     */
    void updateResult() {
        if (results != null) {
            results.updateResult(this);
        }
    }
    
    /**
     * Change progress bar and button status.
     * @param ongoing true if search is in progress, false otherwise
     */
    protected void seachOngoing(boolean ongoing) {
        JButton cancelButton = getHeaderPanel().getCancelButton();
        if (!ongoing && cancelButton.isFocusOwner()) {
            // TODO transfer focus to title
        }
        cancelButton.setEnabled(ongoing);
        JProgressBar searchProgressBar = getProgressBar();
        if (!ongoing) {
            // When stopped, the bar goes back to its minimum rather than showing partial progress.
            searchProgressBar.setValue(searchProgressBar.getMinimum());
        }
        searchProgressBar.setEnabled(ongoing);
    }
    
    /**
     * Get the progress bar.
     * @return the progress bar
     */
    protected JProgressBar getProgressBar() {
        return getHeaderPanel().getProgressBar();
    }
    
    /**
     * Get the backgorund reporting panel.
     * @return the panel
     */
    protected SearchProgressHeader getHeaderPanel() {
        // Built on first use; both the cancel button and the progress bar come from this single
        // header.
        if (header == null) {
            header = new SearchProgressHeader();
            header.getCancelButton().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cancelSearch();
                }
            });
        }
        return header;
    }
}
