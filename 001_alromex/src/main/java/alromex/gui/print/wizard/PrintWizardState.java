package alromex.gui.print.wizard;

import alromex.gui.FileOperations;
import alromex.gui.GameView;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseState;
import alromex.gui.editor.BaseWizardException;
import alromex.gui.editor.BaseWizardPage;
import alromex.gui.editor.BaseWizardState;
import alromex.gui.preview.ListPreview;
import alromex.gui.preview.PreviewEvent;
import alromex.gui.preview.PreviewListener;
import alromex.gui.view.FileList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JComponent;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.Variation;
import net.alromex.sgf.editing.printPrep.DiagramArea;
import net.alromex.sgf.editing.printPrep.GameType;
import net.alromex.sgf.editing.printPrep.OldDiagrams;
import net.alromex.sgf.editing.printPrep.PrintPrepSettings;
import net.alromex.sgf.editing.printPrep.PrintPreparation;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramCounters;

/**
 Wizard for exporting diagram.
 */
public class PrintWizardState extends BaseWizardState implements PreviewListener, PropertyChangeListener {
    /**
     * Wizard settings saved under the name "PrintExport" and handed to PrintPreparation as its
     * PrintPrepSettings. Fields are package private so the wizard can copy them straight to and
     * from the pages.
     */
    public static class State extends BaseState implements PrintPrepSettings {
        boolean modifyCollection = false;
        boolean modifyFiles = false;
        String[] fileNames;
        
        private GameType gameType = GameType.GAME_SET;

        /** Add a diagram of the setup position. */
        boolean addSetupDiagram = true;
    
        /**
         Add diagram for the game position
         */
        boolean addGameDiagram = true;
    
        /**
         Add diagrams of variations.
         */
        boolean addVariationDiagram = true;

        /**
         Recurse the variations diagrams or not.
         */
        boolean recurseVariations = true;

        /**
         What to do with old diagrams.
         */
        OldDiagrams oldDiagramHandling = OldDiagrams.REMOVE;

        /**
         The maximum numbers of moves for the main variation
         before it is splitted.
         */
        int moveLimit = 50;
    
        /**
         The number of diagrams to add after a move number limit.
         */
        int diagramLimit = 2;

        /** 
         * True, if the diagram start numbers are used.
         */
        boolean useDiagramStartNro = false;

        /**
         The diagram start numbers handling
         */
        int[] diagramStartNro = {0, 50, 100, 150, 200, 250, 300, 350, -1, -1};

        /**
         If using game title
         */
        boolean addGameTitle = true;

        /**
         The generic title for first part.
         */
        String gameTitle = Utilities.getString("alromex/text/WizardText", "PRINTWIZARD_TITLE_DEFAULT");
    
        /**
         The name for exported files.
         */
        String gameExportName = "";

        /**
         The diagram range handling, if range option is used.
         */
        boolean addGameRange = true;

        /**
         If using variation title
         */
        boolean addVariationTitle = true;

        /**
         The generic title for variations.
         */
        String variationTitle = Utilities.getString("alromex/text/WizardText", "PRINTWIZARD_VARIATION_TITLE_DEFAULT");
    
        /**
         The name for exported files.
         */
        String variationExportName = "";

        /**
         The diagram range handling, if range option is used.
         */
        boolean addVariationRange = false;

        /**
         Number the variation moves from 1.
         */
        boolean variationFrom1 = false;
	
        /**
         Replace the variables now instead of delaying
         the replacement.
         */
        boolean replaceVariables = true;

        /**
         The main diagram type.
         */
        DiagramArea mainArea = DiagramArea.FULL;
    
        /**
         The user selected fixed area for the main diagram. Null
         means auto generated diagram.
         */
        private BoardArea fixedMainArea = null;

        /**
         The variation diagram type.
         */
        DiagramArea varArea = DiagramArea.GUESS;
    
        /**
         The user selected fixed area for the variation diagram. Null
         means auto generated diagram.
         */
        private BoardArea fixedVarArea = null;
        
        protected String getStorageName(){
            return "PrintExport";
        }

        /** Getter for property addGameDiagram.
         * @return Value of property addGameDiagram.
         *
         */
        public boolean isAddGameDiagram() {
            return addGameDiagram;
        }

        /** Setter for property addGameDiagram.
         * @param addGameDiagram New value of property addGameDiagram.
         *
         */
        public void setAddGameDiagram(boolean addGameDiagram) {
            this.addGameDiagram = addGameDiagram;
        }

        /** Getter for property addVariationDiagram.
         * @return Value of property addVariationDiagram.
         *
         */
        public boolean isAddVariationDiagram() {
            return addVariationDiagram;
        }

        /** Setter for property addVariationDiagram.
         * @param addVariationDiagram New value of property addVariationDiagram.
         *
         */
        public void setAddVariationDiagram(boolean addVariationDiagram) {
            this.addVariationDiagram = addVariationDiagram;
        }

        /** Getter for property recurseVariations.
         * @return Value of property recurseVariations.
         *
         */
        public boolean isRecurseVariations() {
            return recurseVariations;
        }

        /** Setter for property recurseVariations.
         * @param recurse New value of property recurseVariations.
         *
         */
        public void setRecurseVariations(boolean recurse) {
            this.recurseVariations = recurse;
        }

        /** Getter for property oldDiagramHandling.
         * @return Value of property oldDiagramHandling.
         *
         */
        public OldDiagrams getOldDiagramHandling() {
            return oldDiagramHandling;
        }

        /** Setter for property oldDiagramHandling.
         * @param h New value of property oldDiagramHandling.
         *
         */
        public void setOldDiagramHandling(OldDiagrams h ) {
            this.oldDiagramHandling = h;
        }

        /** Getter for property moveLimit.
         * @return Value of property moveLimit.
         *
         */
        public int getMoveLimit() {
            return moveLimit;
        }

        /** Setter for property moveLimit.
         * @param moveLimit New value of property moveLimit.
         *
         */
        public void setMoveLimit(int moveLimit) {
            this.moveLimit = moveLimit;
        }

        /** Getter for property diagramLimit.
         * @return Value of property diagramLimit.
         *
         */
        public int getDiagramLimit() {
            return diagramLimit;
        }

        /** Setter for property diagramLimit.
         * @param limit New value of property diagramLimit.
         *
         */
        public void setDiagramLimit(int limit) {
            this.diagramLimit = limit;
        }

        /**
         * Get useDiagramStartNro property.
         * @return True, if the diagram start numbers are used.
         */
        public boolean isUseDiagramStartNro() {
            return useDiagramStartNro;
        }
        
        /**
         * Set useDiagramStartNro property.
         * @param useSequence True, if the diagram start numbers used.
         */
        public void setUseDiagramStartNro(boolean useSequence) {
            useDiagramStartNro = useSequence;
        }

        /**
         * Get the numbers used for naming diagrams.
         * @return the diagram start numbers
         */
        public int[] getDiagramStartNro() {
            return diagramStartNro;
        }

        /**
         * Set the numbers used for naming diagrams.
         * @param gameStartNro the diagram start numbers
         */
        public void setDiagramStartNro(int[] gameStartNro) {
            this.diagramStartNro = gameStartNro;
        }
    
        /** Getter for property addGameTitle.
         * @return Value of property addGameTitle.
         *
         */
        public boolean isAddGameTitle() {
            return addGameTitle;
        }

        /** Setter for property addGameTitle.
         * @param addGameTitle New value of property addGameTitle.
         *
         */
        public void setAddGameTitle(boolean addGameTitle) {
            this.addGameTitle = addGameTitle;
        }

        /** Getter for property gameTitle.
         * @return Value of property gameTitle.
         *
         */
        public String getGameTitle() {
            return gameTitle;
        }

        /** Setter for property gameTitle.
         * @param gameTitle New value of property gameTitle.
         *
         */
        public void setGameTitle(String gameTitle) {
            this.gameTitle = gameTitle;
        }

        /** Getter for property addGameRange.
         * @return Value of property addGameRange.
         *
         */
        public boolean isAddGameRange() {
            return addGameRange;
        }

        /** Setter for property addGameRange.
         * @param addGameRange New value of property addGameRange.
         *
         */
        public void setAddGameRange(boolean addGameRange) {
            this.addGameRange = addGameRange;
        }

        /** Getter for property addVariationTitle.
         * @return Value of property addVariationTitle.
         *
         */
        public boolean isAddVariationTitle() {
            return addVariationTitle;
        }

        /** Setter for property addVariationTitle.
         * @param addVariationTitle New value of property addVariationTitle.
         *
         */
        public void setAddVariationTitle(boolean addVariationTitle) {
            this.addVariationTitle = addVariationTitle;
        }

        /** Getter for property variationTitle.
         * @return Value of property variationTitle.
         *
         */
        public String getVariationTitle() {
            return variationTitle;
        }

        /** Setter for property variationTitle.
         * @param variationTitle New value of property variationTitle.
         *
         */
        public void setVariationTitle(String variationTitle) {
            this.variationTitle = variationTitle;
        }

        /** Getter for property addVariationRange.
         * @return Value of property addVariationRange.
         *
         */
        public boolean isAddVariationRange() {
            return addVariationRange;
        }

        /** Setter for property addVariationRange.
         * @param variationRange New value of property addVariationRange.
         *
         */
        public void setAddVariationRange(boolean variationRange) {
            this.addVariationRange = variationRange;
        }

        /** Getter for property variationFrom1.
         * @return Value of property variationFrom1.
         *
         */
        public boolean isVariationFrom1() {
            return variationFrom1;
        }

        /** Setter for property variationFrom1.
         * @param variationFrom1 New value of property variationFrom1.
         *
         */
        public void setVariationFrom1(boolean variationFrom1) {
            this.variationFrom1 = variationFrom1;
        }

        /** Getter for property addSetupDiagram.
         * @return Value of property addSetupDiagram.
         *
         */
        public boolean isAddSetupDiagram() {
            return addSetupDiagram;
        }

        /** Setter for property addSetupDiagram.
         * @param addSetupDiagram New value of property addSetupDiagram.
         *
         */
        public void setAddSetupDiagram(boolean addSetupDiagram) {
            this.addSetupDiagram = addSetupDiagram;
        }

        public GameType getGameType() {
            return gameType;
        }

        public void setGameType(GameType gameType) {
            this.gameType = gameType;
        }

        /** Getter for property replaceVariables.
         * @return Value of property replaceVariables.
         *
         */
        public boolean isReplaceVariables() {
            return replaceVariables;
        }

        /** Setter for property replaceVariables.
         * @param replace New value of property replaceVariables.
         *
         */
        public void setReplaceVariables(boolean replace) {
            this.replaceVariables = replace;
        }

        /** Getter for property mainArea.
         * @return Value of property mainArea.
         *
         */
        public DiagramArea getMainArea() {
            return mainArea;
        }

        /** Setter for property mainArea.
         * @param mainArea New value of property mainArea.
         *
         */
        public void setMainArea(DiagramArea mainArea) {
            this.mainArea = mainArea;
        }

        /** Getter for property varArea.
         * @return Value of property varArea.
         *
         */
        public DiagramArea getVarArea() {
            return varArea;
        }

        /** Setter for property varArea.
         * @param varArea New value of property varArea.
         *
         */
        public void setVarArea(DiagramArea varArea) {
            this.varArea = varArea;
        }

        /** Getter for property gameExportName.
         * @return Value of property gameExportName.
         *
         */
        public String getGameExportName() {
            return gameExportName;
        }

        /** Setter for property gameExportName.
         * @param gameExportName New value of property gameExportName.
         *
         */
        public void setGameExportName(String gameExportName) {
            this.gameExportName = gameExportName;
        }

        /** Getter for property variationExportName.
         * @return Value of property variationExportName.
         *
         */
        public String getVariationExportName() {
            return variationExportName;
        }

        /** Setter for property variationExportName.
         * @param variationExportName New value of property variationExportName.
         *
         */
        public void setVariationExportName(String variationExportName) {
            this.variationExportName = variationExportName;
        }

        /**
         * Get modifyFiles property.
         * @return True, if files should be modified.
         */
        public boolean isModifyFiles() {
            return modifyFiles;
        }	
	
        /**
         * Set modifyFiles property.
         * @param modifyFiles True, if selected files should be modified.
         */
        public void setModifyFiles(boolean modifyFiles) {
            this.modifyFiles = modifyFiles;
        }

        /**
         * Get the list of file names to modify.
         * @return the list of file names
         */
        public String[] getFileNames() {
            return fileNames;
        }

        /**
         * Set the list of file names to modify.
         * @param fileNames the list of selected file names
         */
        public void setFileNames(String[] fileNames) {
            this.fileNames = fileNames;
        }

        /**
         * Get modifyCollection property.
         * @return True, if collection should be modified.
         */
        public boolean isModifyCollection() {
            return modifyCollection;
        }

        /**
         * Set modifyCollection property.
         * @param modifyCollection True, if collection should be modified.
         */
        public void setModifyCollection(boolean modifyCollection) {
            this.modifyCollection = modifyCollection;
        }
     
        /**
         * User selected fixed view size for the main diagram.
         * @return the user selected fixed area for the main diagram, or null
         */
        public BoardArea rawFixedMainArea() {
            return fixedMainArea;
        }

        /**
         * Set the user selected fixed area for the main diagram.
         * @param fixedMainArea the user selected area
         */
        public void setFixedMainArea(BoardArea fixedMainArea) {
            this.fixedMainArea = fixedMainArea;
        }

        /**
         * User selected fixed view size for the variation diagram.
         * @return the user selected area for the variation diagram, or null
         */
        public BoardArea rawFixedVarArea() {
            return fixedVarArea;
        }

        /**
         * Set the user selected fixed area for the variation diagram.
         * @param fixedVarArea the user selected area
         */
        public void setFixedVarArea(BoardArea fixedVarArea) {
            this.fixedVarArea = fixedVarArea;
        }

        /**
         * Get fixedMainArea as packed string.
         * @return the fixedMainArea as string, or null
         */
        public String getFixedMainArea() {
            if( fixedMainArea == null ) return null;
            return fixedMainArea.toPackedString(); 
        }

        /**
         * Set packed fixedMainArea from string.         
         * @param packed the fixedMainArea as string
         */
        public void setFixedMainArea(String packed) {
            fixedMainArea = BoardArea.parsePackedString(packed);
        }

        /**
         * Get fixedVarArea as packed string.
         * @return the fixedVarArea as string, or null
         */
        public String getFixedVarArea() {
            if( fixedVarArea == null ) return null;
            return fixedVarArea.toPackedString(); 
        }

        /**
         * Set packed fixedVarArea from string.         
         * @param packed the fixedVarArea as string
         */
        public void setFixedVarArea(String packed) {
            fixedVarArea = BoardArea.parsePackedString(packed);
        }
    }

    private final GameView view;

    /** The serialized game, used for creating copies
     *  of the game for the preview.
     */
    private byte[] gameImage;

    PrintTargetPage target = new PrintTargetPage();
    PrintInitialPage initial = new PrintInitialPage();
    PrintAreaPage areaPage = new PrintAreaPage();
    PrintDiagramSettingPage settingPage = new PrintDiagramSettingPage();
    PrintLastPage lastPage = new PrintLastPage();
	
    /**
     * For disabling property change events
     * temporarily.
     */
    private boolean noPropertyUpdates = false;
    
    /**
     * Page indexes into the array built by createAllPages; they must stay in the same order as
     * that array.
     */
    static final int targetPageNro = 0;
    static final int initialPageNro = 1;
    static final int areaPageNro = 2;
    static final int settingPageNro = 3;
    static final int lastPageNro = 4;

    ListPreview preview = new ListPreview();
    
    State state = new State();

    /**
     * Snapshots the current game once by Java serialization so every preview can work on a fresh
     * copy and never edits the open game. If serialization throws IOException, gameImage stays
     * null and later preview copies cannot be made.
     */
    public PrintWizardState(GameView v) {
        preview.addPreviewListener(this);
        initial.addPropertyChangeListener(this);
        areaPage.addPropertyChangeListener(this);
        settingPage.addPropertyChangeListener(this);
        view = v;
        try {
            Game g = view.getGame();
            ByteArrayOutputStream baos =  new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream( baos );
            oos.writeObject( g );
            oos.flush();
            gameImage = baos.toByteArray();
        } catch(IOException e){            
            SGFUtil.printLog("game image ", e);
        }
    }

    /**
     * Copies every page's current value into the shared state object and returns that same
     * instance, not a copy, so later calls overwrite earlier results.
     */
    public BaseState getBaseState() {
        state.modifyCollection = target.isCollectionSelected();
        state.modifyFiles = target.isFilesSelected();
        state.fileNames = target.getFileNames();

        state.gameType = target.getGameType();
        state.addGameDiagram = initial.getAddGameDiagram();
        state.addSetupDiagram = initial.getAddSetupDiagram();
        state.addVariationDiagram = initial.getVariationDiagram();
        state.recurseVariations = initial.getRecurseDiagram();
        state.oldDiagramHandling = initial.getOldDiagramHandling();
        state.moveLimit = initial.getMoveLimit();
        state.diagramLimit = initial.getMoveDiagramLimit();
        state.useDiagramStartNro = initial.isUseSequence();
        state.diagramStartNro = initial.getGameStartNro();

        state.addGameTitle = settingPage.isAddGameTitle();
        state.gameTitle = settingPage.getGameTitle();
        state.addGameRange = settingPage.isGameRange();
        state.addVariationTitle = settingPage.isAddVariationTitle();
        state.variationTitle = settingPage.getVariationTitle();
        state.addVariationRange = settingPage.isVariationRange();
        state.variationFrom1 = settingPage.isVariationFrom1();
        state.replaceVariables = !settingPage.isDelayReplaceVars();
        state.gameExportName = settingPage.getDiagramExportName();
        state.variationExportName = settingPage.getVariationExportName();
        
        state.mainArea = areaPage.getMainArea();
        // Goes through the BoardArea setter, so the stored area keeps the page's object and null
        // means the diagram area is chosen automatically.
        state.setFixedMainArea(areaPage.getFixedMain());
        state.varArea = areaPage.getVarArea();
        state.setFixedVarArea(areaPage.getFixedVar());
        
        return state;
    }
    
    /**
     * Ignores any state of a different class. While the pages are filled in, property events are
     * muted so each setter does not start its own preview rebuild; the finally block makes sure
     * events come back even if a setter throws, and one preview update follows at the end.
     */
    public void setBaseState(BaseState state) {
        if( !(state instanceof State) ) return;
        this.state = (State)state;
        try{
            noPropertyUpdates = true;
            target.setCollectionSelected( this.state.modifyCollection );
            target.setFilesSelected( this.state.modifyFiles );
            target.setFileNames( this.state.fileNames );

            target.setGameType(this.state.gameType);
            initial.setAddGameDiagram(this.state.addGameDiagram);
            initial.setAddSetupDiagram(this.state.addSetupDiagram);
            initial.setVariationDiagram(this.state.addVariationDiagram);
            initial.setRecurseDiagram(this.state.recurseVariations);
            initial.setOldDiagramHandling(this.state.oldDiagramHandling);
            initial.setMoveLimit(this.state.moveLimit);
            initial.setMoveDiagramLimit(this.state.diagramLimit);
            initial.setUseSequence(this.state.useDiagramStartNro);
            initial.setGameStartNro(this.state.diagramStartNro);

            settingPage.setAddGameTitle(this.state.addGameTitle);
            settingPage.setGameTitle(this.state.gameTitle);
            settingPage.setGameRange(this.state.addGameRange);
            settingPage.setAddVariationTitle(this.state.addVariationTitle);
            settingPage.setVariationTitle(this.state.variationTitle);
            settingPage.setVariationRange(this.state.addVariationRange);
            settingPage.setVariationFrom1(this.state.variationFrom1);
            // The page holds the inverse flag, so "delay replacement" is the negation of
            // replaceVariables; getBaseState negates it back.
            settingPage.setDelayReplaceVars(!this.state.replaceVariables);
            settingPage.setDiagramExportName(this.state.gameExportName);
            settingPage.setVariationExportName(this.state.variationExportName);
            
            areaPage.setMainArea(this.state.mainArea);
            // Passes the BoardArea objects, not the packed strings, so a null area (auto area)
            // goes through unchanged.
            areaPage.setFixedMain(this.state.rawFixedMainArea());
            areaPage.setVarArea(this.state.varArea);
            areaPage.setFixedVar(this.state.rawFixedVarArea());
            
        } finally {
            noPropertyUpdates = false;
        }
        updatePreview();
    }

    /**
     * Listen to property changes from
     * wizard panels. If user selections page is
     * updated, then it is time to update the
     * preview.
     * @param evt the property change event
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Skips events while setBaseState is copying state into the pages.
        if( noPropertyUpdates) return;

        // Both "userSelections" and "guessAreas" rebuild the preview; any other property name is
        // ignored.
        if( evt.getPropertyName().equals("userSelections") )
            updatePreview();
        else if( evt.getPropertyName().equals("guessAreas") )
            updatePreview();
        else if( evt.getPropertyName().equals("userSelections") )
            updatePreview();
    }

    /**
     * Rebuilds an independent Game from the serialized snapshot on each call, so preview edits
     * made by one call don't pile up into the next. Returns null when the image cannot be read or
     * the class is not found; the error is only logged.
     */
    private Game getGameCopy() {
        Game g = null;
        try{
            ObjectInputStream ois = new ObjectInputStream( new ByteArrayInputStream( gameImage ) );
            try {
                return (Game)ois.readObject();
            } catch( ClassNotFoundException e ){
                SGFUtil.printLog("game copy ", e);
            }
        } catch( IOException e ){            
            SGFUtil.printLog("game copy ", e);
        }
        return null;
    }


    public BaseWizardPage[] createAllPages() {
	return new BaseWizardPage[] {
	    target,
	    initial,
	    areaPage,
	    settingPage,
	    lastPage,
	};
    }
    
    /**
     * Enable the collection option if the current
     * file contains several games.
     */
    public void updateInitial(){
        // The collection option is offered only for an SGF file holding two or more games.
        target.enableCollection( view.getGame().getSGFFile().getGameCount() > 1 );
    }

    /**
     * Use the current game to prepare default
     * values of second page
     */
    public void updateInitialPage(){
        initial.setGameType(target.getGameType());
        if( !target.isCurrentSelected() ){
            // other games are not checked, so allow all options
            initial.enableVariationDiagram(true);
            initial.enableRecurseDiagram(true);
            initial.enableOldDiagramHandling(true);
        } else {
            Game g = view.getGame();
            initial.enableOldDiagramHandling(g.getDiagramNodes().size() != 0);

            // Check for variations
            boolean hasVar = false;
            // hasVarVar is searched for, a branch inside a first-level variation, with the loop
            // stopping at the first hit, but only hasVar decides what gets enabled.
            boolean hasVarVar = false;
            Variation root = g.getRoot();
            hasVar = hasVar(root);
            if( hasVar ){
                out:
                for( int cn = 0; cn < root.getChildCount(); cn++ ){
                    Node n = root.getNodeAt(cn);
                    if( n.getChildCount() > 0 ){
                        for( int cv = 0; cv < n.getChildCount(); cv++ ){
                            Variation var = n.getVariationAt(cv);
                            hasVarVar = hasVar(var);
                            if( hasVarVar ) break out;
                        }
                    }
                }
            }
            initial.enableVariationDiagram(hasVar);
        }
    }

    /**
     * Refresh the given page from the selections
     * made on the earlier pages.
     * @param pageNro the number of the page to update
     */
    public void refreshPage(int pageNro) {
        if( pageNro == initialPageNro )
            updateInitialPage();
        else if( pageNro == areaPageNro ){
            // Send user selections and type
            areaPage.setGameType( target.getGameType() );            
            areaPage.enableGuessGame( initial.getAddGameDiagram() );
            areaPage.enableGuessVariation( initial.getVariationDiagram() );
            
            // send the current diagram size
            Diagram d = view.getCurrentDiagram();
            areaPage.setPreviewDiagram(d);            
        } else if( pageNro == settingPageNro ){
            settingPage.setGameType( target.getGameType() );
            settingPage.enableGameSettings( initial.getAddGameDiagram() );
            settingPage.enableVariationSettings( initial.getVariationDiagram() );
        }
    }
    
    /**
     * Shows all five pages in order; the numbers match the page constants and the array order of
     * createAllPages.
     */
    public void updateCurrentPages() {
        setCurrentPages( new int[] { 0, 1, 2, 3, 4 } );
    }

    public String getDialogHelpId(){
        return "alromex.dialogs.PrintExportWizard";
    }
    
    public String getTitle() {
        return Utilities.getString("alromex/text/WizardText", "PRINTWIZARD_WIZARD_CAP");
    }

    public void start() {
        updateInitial();
        updatePreview();
        updateCurrentPages();
    }

    public JComponent getPreview() {
        return preview;
    }
    
    /**
     * Pulls the page values into state first, so the edit uses what the pages show even if the
     * user never left the current page; PrintPreparation reads its settings from state.
     */
    void editGame(Game g, DiagramCounters counts){
        getBaseState(); // update if current page not visited
        PrintPreparation prep = new PrintPreparation(state);
        prep.doBatchEdit(g, counts);
    }
    
    public void finish() throws BaseWizardException {
        getBaseState(); // the game source below is read from state, so it must follow the pages
        FileList fl;
        // Picks the game source: the chosen files win over the collection, and the collection wins
        // over the single current game.
        if( state.isModifyFiles() ){
            fl = new FileList( state.getFileNames() );
        } else if( state.isModifyCollection() ){
            fl = new FileList( view.getGame().getSGFFile() );
        } else {
            fl = new FileList( view.getGame() );
        }
        DiagramCounters counts = new DiagramCounters();
        // Counts are combined only when the game and variation titles are equal strings; gameTitle
        // must not be null here or equals throws.
        counts.setCombineCounts(state.gameTitle.equals(state.variationTitle));
        File file = null;
        try {
            // Each file is opened, its games edited in order, then closed; the counters are reset
            // per file by startFile and seeded per game from that game's own diagram counter.
            for( FileList.GameList gl : fl ){                
                gl.open();
                counts.startFile(gl.getSGFFile());
                for( FileList.NodeList nl : gl ){
                    counts.setCounters( nl.getGame().getDiagramCounter() );
                    editGame(nl.getGame(),counts);
                }
                gl.close();            
            }
        } catch( SGFReadError ex ){
            FileOperations.showFileReadError(null, file, ex);
            return;
        } catch( IOException ex ){
            FileOperations.showFileReadError(null, file, ex);
            return;
        }
        // Clears the preview only after a successful run; on a read error the method returns early
        // and leaves the preview as it is.
        preview.setGameView(null);
    }

    public void cancel() {
        preview.setGameView(null);
    }
    
    
    /**
     * Each refresh starts from a new copy of the game and a new DiagramCounters, so diagram
     * numbering in the preview begins afresh and is not carried over from an earlier preview or
     * from finish.
     */
    public void updatePreview() {
        Game g = getGameCopy();
        editGame(g, new DiagramCounters());
        GameView v = new GameView();
        v.setGame(g);
        preview.setGameView(v);
    }
    
    /**
     * True when any node on this variation's line has children, meaning at least one side
     * variation starts there; an empty variation gives false.
     */
    private boolean hasVar(Variation var){
        for( int cn = 0; cn < var.getChildCount(); cn++ ){
            Node n = var.getNodeAt(cn);
            if( n.getChildCount() > 0 ){
                return true;
            }
        }        
        return false;
    }

    public void showPopupMenu(PreviewEvent evt) {
    }

    public void doubleClick(PreviewEvent evt) {
    }    
}
