/*
 * Presents search results as a sorted list whose first row is an "all games" entry and whose other
 * rows are DifferenceModel entries, one per distinct matching board. Each match arriving through
 * add goes both to the all-games GamelistModel and to the DifferenceModel for its board. While a
 * search runs, a half-second Swing timer pulls new results through the search's ResultIterator. A
 * "searchOngoing" property change does a final pull and updates the header's cancel button and
 * progress bar. setSearch resets the results and moves the listener to the new search, and start
 * must come after it because it uses that search.
 */
package alromex.gui.database;

import alromex.gui.Utilities;
import alromex.gui.browse.BrowseCellRenderer;
import alromex.gui.browse.ColumnModel;
import alromex.gui.preview.PreviewCellRenderer;
import alromex.gui.util.SortedListModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.Timer;

import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.search.ResultIterator;
import net.alromex.sgf.search.SearchMatchPosition;
import net.alromex.sgf.search.SearchResultListener;
import net.alromex.sgf.view.AbstractBoard;

/** ResultModel contains search results
 */
public class ResultModel
    extends SortedListModel<Object>
    implements ColumnModel, SearchResultListener, PropertyChangeListener
{
    /**
     * Size of big grid in column models.
     */
    public static final int MOVE_GRID=13;
    
    private BackgroundSearch search;

    private ResultIterator results;
    
    /**
     * Receives every match, whatever its board, and is the child column of row 0.
     */
    private final GamelistModel allGames=new GamelistModel();
    
    private final GamelistText allText=new GamelistText(allGames,
        Utilities.getString("alromex/text/EditText", "SEARCH_GAMELIST_ALL")
    );
    
    /**
     * Groups matches by board through HashMap, so boards that are equal under AbstractBoard's
     * equals and hashCode share one row.
     */
    private final HashMap<AbstractBoard,DifferenceModel> matches=
        new HashMap<AbstractBoard,DifferenceModel>();
    
    private SearchProgressHeader header;
    
    /**
     * Fires every 500 ms once started; its listener is attached in the constructor.
     */
    private Timer timer=new Timer(500,null);
    
    /**
     * This class compares GamelistText and DifferenceModel elements
     */
    static class ViewComparator implements Comparator<Object> {
        /**
         * Puts GamelistText rows before all others, ordered by their text, and orders
         * DifferenceModel rows by rising difference: diffs 3 and 7 compare as -1.
         */
        @Override
        public int compare(Object v1, Object v2) {
            if (v1 == v2) {
                return 0;
            } else
            if ((v1 instanceof GamelistText) || (v2 instanceof GamelistText)) {
                if ((v1 instanceof GamelistText) && (v2 instanceof GamelistText)) {
                    String s1=v1.toString();
                    return s1.compareTo(v2.toString());
                } else
                if (v1 instanceof GamelistText) {
                    return -1;
                } else {
                    return 1;
                }
            }
            if ((v1 instanceof DifferenceModel) && (v2 instanceof DifferenceModel)) {
                DifferenceModel m1=(DifferenceModel)v1;
                DifferenceModel m2=(DifferenceModel)v2;
                if (m1.getDiff() > m2.getDiff()) {
                    return 1;
                } else
                if (m1.getDiff() < m2.getDiff()) {
                    return -1;
                } else {
                    // Equal differences give 1 rather than 0, so two distinct models with the same
                    // difference are never reported as equal.
                    return 1;
                }
            }
            return 1;
        }
    }

    /**
     * Default constructor.
     */
    public ResultModel() {
        super(new ViewComparator());
        // Runs after super so the comparator is already in place when the all-games row is added
        // as the first row.
        clearResults();
        timer.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Stops itself once there is no search or the search has finished, but still does
                // a last update on that tick so trailing results appear.
                if ((search == null) || !search.isSearchOngoing()) {
                    timer.stop();
                }
                updateResult();
            }
        });
    }
    
    /**
     * Start search.
     */
    public void start() {
        search.start(getProgressBar());
        timer.start();
    }
    
    /**
     * Force search to stop.
     */
    public void cancelSearch() {
        // The controls are disabled first, before the search is told to cancel.
        seachOngoing(false);
        search.cancelSearch();
    }
    
    /*
     * Property change from background search.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("searchOngoing")) {
            updateResult();  // Make sure all results are shown
            seachOngoing(search.isSearchOngoing());
        }
    }
    
    /**
     * Get background search for model
     */
    public BackgroundSearch getSearch() {
        return search;
    }
    
    /**
     * Set background search for model
     */
    public void setSearch(BackgroundSearch search) {
        // Results are cleared first, and the old search loses this listener so its events no
        // longer reach this model.
        clearResults();
        if (this.search!= null) {
            this.search.removePropertyChangeListener(this);
        }
        this.search=search;
        if (this.search != null) {
            seachOngoing(true);
            this.search.addPropertyChangeListener(this);
            // The iterator is taken once here, and updateResult pulls through it on each tick.
            results=search.getIterator();
        }
        allGames.setSearch(search);
    }

    @Override
    public boolean isChildLeaf(int index) {
        return false;
    }

    @Override
    public ColumnModel getChildModel(int index) {
        // Index 0 is the all-games row, because the comparator sorts the single GamelistText ahead
        // of every DifferenceModel.
        if (index == 0) {
            return allGames;
        }
        Object element = getElementAt(index); 
        if (element instanceof DifferenceModel) {
            DifferenceModel model=(DifferenceModel)element;
            return model;
        }
        
        return null;
    }

    @Override
    public int getDefaultSelectionIndex() {
        return 0;   // default selection : <All games>
    }

    @Override
    public void doubleClick(int index) {
        // Nothing, double clicking doesn't do anything
    }

    @Override
    public String getToolTip(int index) {
        if (index == 0) {
            return allText.getToolTip();
        }
        Object element = getElementAt(index); 
        if (element instanceof DifferenceModel) {
            DifferenceModel model=(DifferenceModel)element;
            // The pattern receives the game count as argument 0 and the continuation count as
            // argument 1.
            return MessageFormat.format(
                Utilities.getString("alromex/text/EditText", "SEARCH_GAMELIST_CONTINUE_COUNT_TT"),
                model.getGameCount(),
                model.getContinuationCount()
            );
        }
        return null;
    }    
    
    @Override
    public BrowseCellRenderer getRenderer() {
        PreviewCellRenderer renderer=new PreviewCellRenderer(MOVE_GRID); 
        renderer.setFixedSizeModel(new DifferenceModel(search));  // To size index nums properly
        return renderer;
    }
    
    /**
     * Add a matching game and position to model
     */
    public void add(SearchMatchPosition match) {
        
        // Every match goes into the all-games list, and row 0 is marked changed so its display
        // refreshes.
        allGames.add(match);
        fireContentsChanged(this, 0, 0);
        AbstractBoard board=match.getMatchingPosition();
        // A match without a board stays in the all-games list but joins no board row.
        if (board == null) {
            SGFUtil.logInternal("No matching position");
            return;
        }
        
        DifferenceModel diffModel=matches.get(board);
        if (diffModel == null) {
            // The first match for a board creates its row, so that row's difference comes from the
            // first match seen.
            diffModel=new DifferenceModel(search,board,match.getDiff());
            matches.put(board, diffModel);
            add(diffModel);
        }
        diffModel.add(match);
    }

    /**
     * Called when ListModel is added to JList
     *
     * @param list JList to be added to
     * @return header panel
     */
    @Override
    public JComponent getHeader(JList list) {
        return getHeaderPanel();
    }
    
    /**
     * Get the search iterator.
     * @return iterator
     */
    public ResultIterator getMainSearchIterator() {
        return search.getIterator();
    }
    
    /**
     * The all-games entry is re-added right after clearing, so row 0 always exists.
     */
    protected void clearResults() {
        clear();
        matches.clear();
        add(allText);
        allGames.clear();
    }
    
    void updateResult() {
        if (results != null) {
            // Passes this model as the listener, so the iterator can deliver pending matches back
            // to it.
            results.updateResult(this);
        }
    }
    
    protected void seachOngoing(boolean ongoing) {
        JButton cancelButton=getHeaderPanel().getCancelButton();
        if ((!ongoing) && cancelButton.isFocusOwner()) {
        }
        cancelButton.setEnabled(ongoing);
        JProgressBar searchProgressBar=getProgressBar();
        if (!ongoing) {
            // When stopping, the bar is reset to its minimum so a finished search shows no
            // leftover progress.
            searchProgressBar.setValue(searchProgressBar.getMinimum());
        }
        searchProgressBar.setEnabled(ongoing);
    }
    
    protected JProgressBar getProgressBar() {
        return getHeaderPanel().getProgressBar();
    }

    protected SearchProgressHeader getHeaderPanel() {
        // The header is built lazily, once, on first access. Since getProgressBar and seachOngoing
        // both go through here, either call creates it, and its cancel button is wired to
        // cancelSearch.
        if (header == null) {
            header=new SearchProgressHeader();
            header.getCancelButton().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    cancelSearch();
                }
            });
        }
        return header;
    }
}
