package alromex.gui.editor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

/**
 * Wizard shares this state between pages. Contains variables which pages
 * can use and modify.
 * <p>State fires property change events on state changes.
 * Possible events are:<br> 
 * <tt>BaseWizardState.PROPERTY_CURRENT_PAGE_NRO</tt><br>
 * <tt>BaseWizardState.PROPERTY_CURRENT_PAGES</tt><br>
 * <tt>BaseWizardState.PROPERTY_BACK_ENABLED</tt><br>
 * <tt>BaseWizardState.PROPERTY_NEXT_ENABLED</tt><br>
 * <tt>BaseWizardState.PROPERTY_FINISH_ENABLED</tt><br>
 * <p><tt>refreshPage</tt> is called each time the current page changes.
 */
public abstract class BaseWizardState {

    /**
     * These strings are matched literally by BaseWizardDialog's listener.
     */
    public static final String PROPERTY_CURRENT_PAGES = "currentPages";
    public static final String PROPERTY_CURRENT_PAGE_NRO = "currentPageNro";
    public static final String PROPERTY_FINISH_ENABLED = "finishEnabled";
    public static final String PROPERTY_NEXT_ENABLED = "nextEnabled";
    public static final String PROPERTY_BACK_ENABLED = "backEnabled";

    /**
     * A position within currentPages, not an index into allPages.
     */
    private int currentPageNro;
    private boolean finishEnabled = false;
    private boolean backEnabled = false;
    private boolean nextEnabled = false;
    private BaseWizardPage[] allPages;
    private JComponent[] allHeaders;
    /**
     * Indices into allPages in display order. It stays null until the first getCurrentPages call,
     * which sets the identity order.
     */
    private int[] currentPages;
    
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport (this);

    /**
     * Create all usable pages for this wizard.
     * @return All pages usable in this wizard. 
     */
    public abstract BaseWizardPage[] createAllPages();

    /**
     * Get wizard title. Shown on status panel.
     * @return Wizard title.
     */
    public abstract String getTitle();

    /**
     * Get Help ID for wizard. Identifies 
     * the help album which contains help
     * pages for this wizard.
     * @return Help ID of wizard.
     */
    public abstract String getDialogHelpId();

    /**
     * Get base state to store to and return from file.
     * By default null is returned.
     * @return Base state of the wizard.
     */    
    public BaseState getBaseState() {
       return null;
    }

    /**
     * Set base state of the wizard. Currently loaded
     * base state is given as parameter.
     * @param s Base state of the wizard.
     */
    public void setBaseState(BaseState s) {
        
    }
    
    /**
     * Called when the wizard is set to the dialog, after the
     * base state has been loaded and before the first page is
     * selected. Default implementation does nothing.
     */
    public void start() {
        
    }

    /**
     * Cancel wizard. User has decided to cancel wizard.
     * Default implementation does nothing.
     */
    public void cancel() {
        
    }

    /**
     * Refresh page content. Called when the current page changes.
     * Default implementation does nothing.
     * @param pageNro Nro of the new current page.
     */
    public void refreshPage(int pageNro) {
        
    }

    /**
     * Advice state to set previous page as the current page. Does nothing
     * if going back is not enabled.
     * @throws alromex.gui.editor.BaseWizardException If state has status that it
     * can't advance to previous page. (Wrong transition).
     */
    public void gotoBackPage() throws BaseWizardException {
        // Moves by exactly one. An out-of-range result throws IllegalArgumentException from
        // setCurrentPageNro, not BaseWizardException.
        if (isBackEnabled()) {
            setCurrentPageNro(getCurrentPageNro() - 1);
        }
    }

    /**
     * Advice state to set next page of current page as the current page. 
     * Does nothing if going forward is not enabled.
     * @throws alromex.gui.editor.BaseWizardException If state has status that it
     * can't advance to next page. (Wrong transition).
     */
    public void gotoNextPage() throws BaseWizardException {
        if (isNextEnabled()) {
            setCurrentPageNro(getCurrentPageNro() + 1);
        }
    }

    /**
     * Called after <tt>start</tt>. Preview is placed
     * to the right side of the dialog and it should show the contents
     * of the state matching the current page of the dialog.
     * By default null is returned indicating that no preview should
     * be shown.
     * @return Preview showing current state of wizard
     * contents. Null indicates no preview.
     */
    public JComponent getPreview() {
        return null;
    }
    
    /**
     * Called when wizard is finished.
     * All changes in wizard state should happen here.
     * @throws alromex.gui.editor.BaseWizardException If finishing fails.
     */
    public abstract void finish() throws 
        BaseWizardException;
    
    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.addPropertyChangeListener(l);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(l);
    }
    
    public int getCurrentPageNro() {
        return currentPageNro;
    }

    /**
     * createAllPages runs only once. allHeaders is filled at the same time, and getCurrentHeaders
     * depends on that.
     */
    public BaseWizardPage[] getAllPages() {
        if (allPages == null) {
            allPages = createAllPages();
            allHeaders = new JComponent[allPages.length];
            for (int ct = 0; ct < allPages.length; ct++) {
                allHeaders[ct] = allPages[ct].getHeader();
            }
        }
        return allPages;
    }

    public int[] getCurrentPages() {
        BaseWizardPage[] all = getAllPages();
        // First use builds the identity order; for example, 3 pages give {0,1,2}. It then fires
        // currentPages with a null old value, so listeners rebuild their header list.
        if (currentPages == null) {
            currentPages = new int[all.length];
            for (int ct = 0; ct < all.length; ct++) {
                currentPages[ct] = ct;
            }
            firePageChange(null);
        }
        return currentPages;
    }

    public JComponent[] getCurrentHeaders() {
        int[] pages = getCurrentPages();
        JComponent[] comp = new JComponent[pages.length];
        for (int ct = 0; ct < pages.length; ct++) {
            // allHeaders is already set, because getCurrentPages called getAllPages.
            comp[ct] = allHeaders[pages[ct]];
        }
        return comp;
    }

    public BaseWizardPage getPage(int inx) {
        int[] curr = getCurrentPages();
        BaseWizardPage[] page = getAllPages();
        // inx is a position in the current sequence. For example, with currentPages {0,2}, inx 1
        // returns allPages[2].
        return page[curr[inx]];
    }

    /**
     * Entries must be valid allPages indices. The caller keeps currentPageNro inside the new
     * length. Passing the same array instance fires no event, because the old and new values are
     * equal.
     */
    protected void setCurrentPages(int[] newPages) {
        int[] oldPages = currentPages;
        currentPages = newPages;
        firePageChange(oldPages);
    }

    public boolean isFinishEnabled() {
        return finishEnabled;
    }

    public boolean isBackEnabled() {
        return backEnabled;
    }

    public boolean isNextEnabled() {
        return nextEnabled;
    }
    
    protected void firePageChange(int[] old) {
        // When called from getCurrentPages, currentPages is already set, so this call does not
        // build the order again.
        propertyChangeSupport.firePropertyChange(PROPERTY_CURRENT_PAGES, old,
                                                 getCurrentPages());
    }

    protected void updateEnabledButtons() {
        int[] pages = getCurrentPages();
        int p = getCurrentPageNro();
        // Back is enabled on every position but the first, next on every position but the last,
        // and finish always. For example, with 3 pages at position 2: back is true and next is
        // false.
        setBackEnabled(p > 0);
        setNextEnabled(p < (pages.length - 1));
        setFinishEnabled(true);
    }

    protected void setCurrentPageNro(int newCurrentPageNro) {
        int[] pages = getCurrentPages();
        // Bounds are checked against the current sequence, not allPages. The page event fires
        // before refreshPage and before the button flags change. Setting the current value again
        // fires nothing.
        if (newCurrentPageNro >= 0 && newCurrentPageNro < pages.length) {
            int oldCurrentPageNro = currentPageNro;
            currentPageNro = newCurrentPageNro;
            propertyChangeSupport.firePropertyChange(PROPERTY_CURRENT_PAGE_NRO, 
                oldCurrentPageNro, currentPageNro);
            refreshPage(newCurrentPageNro);
            updateEnabledButtons();
        } else {
            throw new IllegalArgumentException("Page nro out of range");
        }
    }

    protected void setFinishEnabled(boolean newFinishEnabled) {
        boolean oldFinishEnabled = finishEnabled;
        finishEnabled = newFinishEnabled;
        // PropertyChangeSupport fires only when the value actually changes, so the dialog sees no
        // event for a repeated value.
        propertyChangeSupport.firePropertyChange(PROPERTY_FINISH_ENABLED, 
            oldFinishEnabled, finishEnabled);
    }

    protected void setBackEnabled(boolean newBackEnabled) {
        boolean oldBackEnabled = backEnabled;
        backEnabled = newBackEnabled;
        propertyChangeSupport.firePropertyChange(PROPERTY_BACK_ENABLED, 
            oldBackEnabled, backEnabled);
    }

    protected void setNextEnabled(boolean newNextEnabled) {
        boolean oldNextEnabled = nextEnabled;
        nextEnabled = newNextEnabled;
        propertyChangeSupport.firePropertyChange(PROPERTY_NEXT_ENABLED, 
                                                 oldNextEnabled, nextEnabled);
    }

}
