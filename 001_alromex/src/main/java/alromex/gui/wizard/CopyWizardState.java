package alromex.gui.wizard;

import alromex.gui.GameView;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseState;
import alromex.gui.editor.BaseWizardException;
import alromex.gui.editor.BaseWizardPage;
import alromex.gui.editor.BaseWizardState;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.HashSet;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.selection.UserSelection;
import net.alromex.sgf.view.Diagram;

/**
 * This class stores the state of the copy wizard.
 */
public class CopyWizardState extends BaseWizardState
    implements PropertyChangeListener
{
    /**
     * The user wants a copy of the currently displayed board.
     */
    public static final int DISPLAYED = 1;

    /**
     * The user wants a diagram.
     */
    public static final int DIAGRAM = 2;
    
    /**
     * The user wants to copy the current move.
     */
    public static final int MOVE = 3;
    
    /**
     * The user wants to copy a range of moves
     * in SGF format.
     */
    public static final int SGF = 4;
    
    /**
     * Public state for this class to store.
     */
    public static class State extends BaseState
    {
        /**
         * The copy type selected in this dlg
         */
        int cType = DISPLAYED;
        
        /**
         * Should the whole game be copied as SGF?
         */
        boolean copyAllSGF;
        
        /**
         * The internal id of the format to use.
         */
        String formatId;
        
        /**
         * The internal id of the option to use.
         */
        String optionId;

        public String getStorageName()
        {
            return "Copy";
        }

        public int getType()
        {
            return cType;
        }

        public void setType(int cType)
        {
            this.cType = cType;
        }

        public boolean isCopyAllSGF()
        {
            return copyAllSGF;
        }

        public void setCopyAllSGF(boolean copyAllSGF)
        {
            this.copyAllSGF = copyAllSGF;
        }

        public String getFormatId()
        {
            return formatId;
        }

        public void setFormatId(String formatId)
        {
            this.formatId = formatId;
        }

        public String getOptionId()
        {
            return optionId;
        }

        public void setOptionId(String optionId)
        {
            this.optionId = optionId;
        }

    }

    State state = new State();
    
    private GameView view;

    private CopyInitialPage initial = new CopyInitialPage();
    private CopyFormatPage format = new CopyFormatPage();
    private CopySgfPage sgf = new CopySgfPage();
    private CopyAreaPage area = new CopyAreaPage();
    private CopyMoveSelectPage move = new CopyMoveSelectPage();
    
    public CopyWizardState(GameView v)
    {
        super();
        
        view = v;
        // Every click on the first page recalculates which pages the wizard visits.
        initial.addPropertyChangeListener(this);
    }

    /**
     * Gets the full state of this wizard. Used to save the
     * contents for next dialog opening.
     */
    public BaseState getBaseState()
    {
        // Fills the existing state object from the pages and returns that same object.
        state.cType = initial.getCopyType();
        state.copyAllSGF = sgf.getCopyAll();
        state.formatId = format.getFormatId();
        state.optionId = format.getOptionId();
        return state;
    }
    
    /**
     * Sets the state on this wizard. The state is generally set before
     * starting the wizard. This allows the wizard to load itself with
     * whatever the user selected last time.
     * @param s The state to set.
     */
    public void setBaseState(BaseState s)
    {
        if (!(s instanceof State))
            return;
        // The given object is kept, so later calls to getBaseState write into it.
        state = (State)s;
        // setCopyType fires no property change, so the page set is only updated later by start.
        initial.setCopyType(state.cType);
        sgf.setCopyAll(state.copyAllSGF);
        format.setFormatOption(state.formatId, state.optionId);
    }
    
    /**
     * Sets the pages to be visited based on the
     * selected copy type.
     */
    public void updateCurrentPages()
    {
        // Index lists refer to createAllPages. For example MOVE visits the initial, format and
        // move pages (0, 1, 4), and SGF skips the format page. Any other type passes null.
        int[]newPages = null;
        if (initial.getCopyType() == DIAGRAM)
        {
            newPages = new int[] {0, 1};
        }
        else if (initial.getCopyType() == DISPLAYED)
        {
            newPages = new int[] {0, 1, 2};
        }
        else if (initial.getCopyType() == MOVE)
        {
            newPages = new int[] {0, 1, 4};
        }
        else if (initial.getCopyType() == SGF)
        {
            newPages = new int[] {0, 3};
        }
        
        setCurrentPages(newPages);
    }
    
    public void propertyChange(PropertyChangeEvent evt)
    {
        if (evt.getPropertyName().equals(
                CopyInitialPage.PROPERTY_COPYTYPE))
        {
            updateCurrentPages();
        }
    }
    
    /**
     * Called when the dialog starts, initializes the wizard page state
     * based on dialog contents.
     */
    public void start()
    {
        // Must run before updateCurrentPages. When the current node is not in a figure, a DIAGRAM
        // choice is switched to DISPLAYED here.
        boolean allowPrint = view.getGame().isInFigure(view.getCurrentNode());
        initial.setAllowPrintCopy(allowPrint);
        
        updateCurrentPages();

        Diagram d = view.getCurrentDiagram();
        UserSelection s = view.getSelection();
        
        area.setDiagram(d);
        area.setAreas(s.getArea());
        
        move.setDiagram(d);
        BoardArea pnt = s.getPoint();
        // A point selection of any other size is not handed to the move page.
        if (pnt.size() == 1)
            move.setSelectedArea(pnt);
    }

    /**
     * This function is called when the wizard exits. The dlg
     * performs whatever function the user selected.
     */
    public void finish()
        throws BaseWizardException
    {
        // Called for its side effect: state is refreshed from the pages before it is read below.
        getBaseState();

        switch (state.cType)
        {
            case DIAGRAM:
            case DISPLAYED:
            case MOVE:
            {
                // One format is requested, with its chosen option keyed by the format id.
                HashSet<String> fset = new HashSet<String>();
                fset.add(state.formatId);
                HashMap<String,String> optMap = 
                    new HashMap<String,String>();
                optMap.put(state.formatId, state.optionId);
            
                if (state.cType == MOVE)
                {
                    // MOVE passes the picked item and no area. The other two pass the combined
                    // area and no item.
                    view.getActions().copy(true, fset, optMap, 
                        move.getItem(), null);
                }
                else
                {
                    view.getActions().copy(state.cType == DIAGRAM, 
                        fset, optMap, null, area.getCombinedArea());
                }
                break;
            }
            case SGF:
            {
                // SGF copies go through the named actions instead of the format settings.
                if (state.copyAllSGF)
                    view.getActions().getAction("COPY_SGF_ALL").actionPerformed(null);
                else
                    view.getActions().getAction("COPY_SGF_TOEND").actionPerformed(null);
                break;
            }
        }
    }
    
    /**
     * Must create all pages for the editor.
     */
    public BaseWizardPage[] createAllPages()
    {
        // The order here sets the page indices used in updateCurrentPages: 0 initial, 1 format, 2
        // area, 3 sgf, 4 move.
        return new BaseWizardPage[] {
            initial,
            format,
            area,
            sgf,
            move };
    }
    
    /**
     * Returns the correct help keyword to show for
     * this dialog.
     */
    public String getDialogHelpId()
    {
        return "alromex.dialogs.ClipboardWizard";
    }
    
    /**
     * Get the title for the wizard dialog
     */
    public String getTitle()
    {
        return Utilities.getString(
            "alromex/text/WizardText","COPYWIZARD_TITLE");
    }
}
