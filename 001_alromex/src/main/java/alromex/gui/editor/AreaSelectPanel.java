/*
 * Wraps a SelectBoard, which fills the whole panel, and passes its diagram, selection mode and
 * selected areas straight through to that board and its UserSelection. Callers set a Diagram, read
 * or replace the areas, and read the combined area. Each area read or write goes through the
 * board's current UserSelection. The constructor installs a fresh, empty selection.
 */
package alromex.gui.editor;

import alromex.gui.view.SelectBoard;

import javax.swing.JPanel;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.selection.UserSelection;
import net.alromex.sgf.view.Diagram;

import org.jdesktop.layout.GroupLayout;

public class AreaSelectPanel extends JPanel {
	
	private SelectBoard selectBoard;

	/** Creates a new instance of AreaSelectPanel */
	public AreaSelectPanel() {
		initComponents();
        // Runs only after initComponents, because selectBoard is created there; each new panel
        // starts with its own empty UserSelection.
        selectBoard.setSelection(new UserSelection());
	}
    
    private void initComponents() {
        selectBoard = new SelectBoard();
        org.jdesktop.layout.GroupLayout selectBoardLayout = new org.jdesktop.layout.GroupLayout(selectBoard);
        selectBoard.setLayout(selectBoardLayout);
        // The board wants at least 411 by 309 and may grow without limit (Short.MAX_VALUE), so it
        // stretches with the panel.
        selectBoardLayout.setHorizontalGroup(
            selectBoardLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 411, Short.MAX_VALUE)
        );
        selectBoardLayout.setVerticalGroup(
            selectBoardLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 309, Short.MAX_VALUE)
        );
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(selectBoard, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(selectBoard, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }

    public Diagram getDiagram() {
    	return selectBoard.getDiagram();
    }
    
    public void setDiagram(Diagram d) {
    	selectBoard.setDiagram(d);
    }


    /**
     * Reads whatever selection the board holds now, so a selection swapped in through the board is
     * used here too.
     */
    public BoardArea getCombinedArea() {
    	return selectBoard.getSelection().getCombinedArea();
    }
    
    
    public BoardArea getAreas() {
    	UserSelection sel = selectBoard.getSelection();
    	return sel.getArea();
    }
    
    public void setAreas(BoardArea a) {
    	UserSelection sel = selectBoard.getSelection();
    	sel.setArea(a);
    	// Storing the area alone changes no listener; firing the modification event lets anything
    	// registered on the selection react to the new area.
    	sel.fireUserSelectionModified();
    }
    
    
    public UserSelection getSelection() {
    	return selectBoard.getSelection();
    }
    
    public int getSelectionMode() {
    	return selectBoard.getSelectionMode();
    }
    
    public void setSelectionMode(int t) {
    	selectBoard.setSelectionMode(t);
    }
    
}
