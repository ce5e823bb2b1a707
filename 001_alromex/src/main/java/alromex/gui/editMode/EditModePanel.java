/*
 * Swing panel shown while editing a game: it displays the stone that would be placed next and the
 * last move with its evaluation, and it controls the next board label and whether that label
 * auto-increments. setGameView attaches the panel to a GameView as a property-change and stop-edit
 * listener. Property events for currentNode, nextMoveColor and boardOptions redraw the status
 * icons through updateStatus, while label events copy GameView state back into the combo box and
 * check box. In the other direction, FormListener routes each widget event to a handler that calls
 * a GameView method or fires a named action from gameView.getActions(). Two popup menus, one for
 * move annotations and one for position actions, are built on first use and rebound to the current
 * actions each time they open.
 */
package alromex.gui.editMode;

import alromex.gui.ActionBase;
import alromex.gui.EditActions;
import alromex.gui.GameView;
import alromex.gui.UserSettings;
import alromex.gui.Utilities;
import alromex.gui.util.Popup;
import alromex.gui.view.CachedBoardMetrics;

import java.beans.PropertyChangeEvent;

import javax.swing.ButtonModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import net.alromex.sgf.Node;
import net.alromex.sgf.StopEditEvent;
import net.alromex.sgf.StopEditListener;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.sgf.view.BoardCharSequence;
import net.alromex.sgf.view.Diagram;

/**
 * Also a StopEditListener, so a label typed into the combo box but never confirmed with Enter is
 * still applied when editing stops.
 */
public class EditModePanel extends javax.swing.JPanel implements StopEditListener {
    private GameView gameView;
    private CachedBoardMetrics boardGraphic;
    private JPopupMenu annotationPopup;
    private JMenuItem[] annotationMenuItems;
    /**
     * Action names for the annotation popup; each entry gets one menu item, in this order.
     */
    private final String[] menuAnnotationActions = EditActions.ACTION_MOVE_ANNOTATION;
    private JPopupMenu positionPopup;
    private JMenuItem[] positionMenuItems;
    /**
     * Action names for the position popup; each entry gets one check-box menu item, in this order.
     */
    private final String[] menuPositionActions = EditActions.ACTION_POSITION_ANNOTATION;

    /**
     * A single listener instance, so setGameView can remove exactly the listener it added when the
     * view changes.
     */
    private final GameViewListener gameViewListener = new GameViewListener();

    /**
     * Combo box index meaning no label sequence; the constructor sets it to the number of
     * sequences added, one past the last real entry, so with the four sequences it is 4.
     */
    private int squenceNone = -1;

    /**
     * Maps GameView property names to refreshes and ignores any other name; only boardOptions
     * passes true to updateStatus.
     */
    class GameViewListener implements java.beans.PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("currentNode"))
                updateStatus(false);
            else if (evt.getPropertyName().equals( "nextMoveColor"))
                updateStatus(false);
            else if (evt.getPropertyName().equals( "boardOptions"))
                updateStatus(true);
            else if (evt.getPropertyName().equals("labelEditModeAutoInc") )
                syncAutoinc();
            else if (evt.getPropertyName().equals("labelEditModeNext"))
                syncNextLabel();
        }
    }

    /** Creates new form EditModePanel */
    public EditModePanel() {
        initComponents();
        // Adds the first label of each of the four character sequences (ct 0 to 3) as combo box
        // entries.
        for (int ct = 0; ct < 4; ct ++) {
            seqComboBox.addItem(BoardCharSequence.characterSequenceFirst(ct));
        }
        // List of sequences did not include None.
        squenceNone = seqComboBox.getItemCount();
        // The extension button stays hidden unless the editing settings turn it on.
        boolean showHactar = UserSettings.getSettings().getEditingSettings().isShowHactarExtensions();
        hactarExtButton.setVisible(showHactar);
    }

    @Override
    public void editingStopped(StopEditEvent evt) {
        // User clicked "Done" or otherwise performed action.  There is very
        // common practice to enter a value in a comboBox and then do something
        // like close the dialog to avoid having to press Enter within
        // the combo box.
        Object item = seqComboBox.getEditor().getItem();
        // Null or empty editor text is ignored, so stopping an edit never clears the chosen label.
        if (item != null && item.toString().length() > 0) {
            if (! item.equals(seqComboBox.getSelectedItem())) {
                // Selecting the typed value fires the combo box action, which hands it on to
                // gameView.setEditLabelNext.
                seqComboBox.setSelectedItem(item);
            }
        }

    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        jLabel3 = new javax.swing.JLabel();
        currentMove = new javax.swing.JLabel();
        currentEval = new javax.swing.JLabel();
        evalButton = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        nextMove = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        seqComboBox = new javax.swing.JComboBox<Object>();
        autoIncCheckBox = new javax.swing.JCheckBox();
        startButton = new javax.swing.JButton();
        backButton = new javax.swing.JButton();
        nextButton = new javax.swing.JButton();
        hactarExtButton = new javax.swing.JButton();

        // One FormListener serves every widget and tells them apart by event source.
        FormListener formListener = new FormListener();

        jLabel3.setLabelFor(currentMove);
        jLabel3.setText(Utilities.getString( "alromex/text/EditText", "STATUS_NEXT_MOVE")); // NOI18N

        currentMove.setText(" "); // NOI18N

        currentEval.setText(" "); // NOI18N

        evalButton.setText("..."); // NOI18N
        evalButton.addActionListener(formListener);

        jLabel1.setLabelFor(nextMove);
        jLabel1.setText(Utilities.getString( "alromex/text/EditText", "STATUS_ADD_NEXT")); // NOI18N

        nextMove.setText(" "); // NOI18N
        nextMove.setToolTipText(Utilities.getString( "alromex/text/EditText", "STATUS_NEXTMOVE_TT")); // NOI18N
        nextMove.addMouseListener(formListener);

        jLabel2.setLabelFor(seqComboBox);
        jLabel2.setText(Utilities.getString( "alromex/text/EditText", "STATUS_ADD_LABEL")); // NOI18N

        // Editable, so the user can type any starting label and is not limited to the listed
        // sequences.
        seqComboBox.setEditable(true);
        seqComboBox.setToolTipText(Utilities.getString( "alromex/text/EditText", "STATUS_NEXT_LABEL_TT")); // NOI18N
        seqComboBox.addActionListener(formListener);

        // Starts checked; syncAutoinc overwrites this with the GameView value once a view is set.
        autoIncCheckBox.setSelected(true);
        autoIncCheckBox.setText(Utilities.getString( "alromex/text/EditText", "STATUS_ADD_LABEL_AUTOINC")); // NOI18N
        autoIncCheckBox.setToolTipText(Utilities.getString( "alromex/text/EditText", "STATUS_INC_LABEL_TT")); // NOI18N
        autoIncCheckBox.addActionListener(formListener);

        // The three navigation buttons use a font 2 points smaller than the default; for example,
        // 12 becomes 10.
        startButton.setFont(startButton.getFont().deriveFont(startButton.getFont().getSize()-2f));
        startButton.setText("<<"); // NOI18N
        startButton.addActionListener(formListener);

        backButton.setFont(backButton.getFont().deriveFont(backButton.getFont().getSize()-2f));
        backButton.setText("<"); // NOI18N
        backButton.addActionListener(formListener);

        nextButton.setFont(nextButton.getFont().deriveFont(nextButton.getFont().getSize()-2f));
        nextButton.setText(">"); // NOI18N
        nextButton.addActionListener(formListener);

        hactarExtButton.setText("jButton1"); // NOI18N
        hactarExtButton.addActionListener(formListener);

        // Horizontal layout has a column with the three labels and a column with their values: the
        // current move with its evaluation, the combo box fixed at 73 wide, and the next-move
        // icon. Below them is a row with the check box and the << and < buttons. evalButton,
        // nextButton and hactarExtButton share one non-resizable column. The two with unlimited
        // maximum width stretch to fill it, and hactarExtButton's preferred width of 1 adds almost
        // nothing to that column's width.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jLabel1)
                .add(jLabel2)
                .add(jLabel3))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .add(currentMove)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(currentEval, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(67, 67, 67))
                .add(seqComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 73, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(nextMove)))
                .add(layout.createSequentialGroup()
                .add(12, 12, 12)
                .add(autoIncCheckBox)
                .add(2, 2, 2)
                .add(startButton)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(backButton)
                .add(6, 6, 6)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                .add(evalButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(nextButton)
                .add(hactarExtButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 1, Short.MAX_VALUE))
                .addContainerGap(57, Short.MAX_VALUE))))
                );
        // Vertically there are four baseline-aligned rows: the current move with evalButton, the
        // next move with hactarExtButton, the label combo box, then the check box with the
        // navigation buttons. This is why those three buttons line up in one horizontal column.
        layout.setVerticalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(jLabel3)
                .add(currentMove)
                .add(currentEval)
                .add(evalButton))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(jLabel1)
                .add(nextMove)
                .add(hactarExtButton))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(jLabel2)
                .add(seqComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(autoIncCheckBox)
                .add(startButton)
                .add(backButton)
                .add(nextButton))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Compares each event source by identity and calls the matching handler; sources not listed do
     * nothing.
     */
    private class FormListener implements java.awt.event.ActionListener, java.awt.event.MouseListener {
        FormListener() {}
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (evt.getSource() == evalButton) {
                EditModePanel.this.evalButtonActionPerformed(evt);
            }
            else if (evt.getSource() == seqComboBox) {
                EditModePanel.this.seqComboBoxActionPerformed(evt);
            }
            else if (evt.getSource() == autoIncCheckBox) {
                EditModePanel.this.autoIncCheckBoxActionPerformed(evt);
            }
            else if (evt.getSource() == startButton) {
                EditModePanel.this.startButtonActionPerformed(evt);
            }
            else if (evt.getSource() == backButton) {
                EditModePanel.this.backButtonActionPerformed(evt);
            }
            else if (evt.getSource() == nextButton) {
                EditModePanel.this.nextButtonActionPerformed(evt);
            }
            else if (evt.getSource() == hactarExtButton) {
                EditModePanel.this.hactarExtButtonActionPerformed(evt);
            }
        }

        /**
         * nextMove is the only component given this mouse listener, and only clicks are acted on.
         */
        public void mouseClicked(java.awt.event.MouseEvent evt) {
            if (evt.getSource() == nextMove) {
                EditModePanel.this.nextMoveMouseClicked(evt);
            }
        }

        public void mouseEntered(java.awt.event.MouseEvent evt) {
        }

        public void mouseExited(java.awt.event.MouseEvent evt) {
        }

        public void mousePressed(java.awt.event.MouseEvent evt) {
        }

        public void mouseReleased(java.awt.event.MouseEvent evt) {
        }
    }

    private void nextMoveMouseClicked(java.awt.event.MouseEvent evt) {
        // Clicking the next-move icon fires the ALTER_ADD_COLOR action with a null event, so the
        // action receives no source or modifiers from this click.
        gameView.getActions().getAction("ALTER_ADD_COLOR").actionPerformed(null);
    }

    private void autoIncCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
        // Pushes the check state to the view; like the other button handlers, this needs
        // setGameView to have run.
        gameView.setEditLabelAutoinc(autoIncCheckBox.isSelected());
    }

    private void seqComboBoxActionPerformed(java.awt.event.ActionEvent evt) {
        // getSelectedIndex is -1 for typed text that is not in the list, so the check box stays
        // enabled then; it is disabled only at the squenceNone index.
        int inx = seqComboBox.getSelectedIndex();
        autoIncCheckBox.setEnabled(inx != squenceNone);
        String sel = (String) seqComboBox.getSelectedItem();
        // The gameView check covers action events fired before setGameView has run; a null or
        // empty selection is never sent.
        if (sel != null && sel.length() > 0 && gameView != null) {
            gameView.setEditLabelNext(sel);
        }
    }

    private void startButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // The combo box is not changed here; it follows the view only through syncNextLabel on a
        // labelEditModeNext event.
        gameView.restartEditLabel();
    }

    private void backButtonActionPerformed(java.awt.event.ActionEvent evt) {
        gameView.decrementEditLabel();
    }

    private void nextButtonActionPerformed(java.awt.event.ActionEvent evt) {
        gameView.incrementEditLabel();
    }

    private void evalButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Configured before every show so the items reflect the current actions; the popup opens
        // at the panel's top-left corner.
        configureAnnotationPopup();
        annotationPopup.show(this, 0, 0);
    }

    private void hactarExtButtonActionPerformed(java.awt.event.ActionEvent evt) {
        configurePositionPopup();
        positionPopup.show(this, 0, 0);
    }

    private void configureAnnotationPopup() {
        EditActions actions = gameView.getActions();
        // Built once: one empty item per annotation action, followed by a last SET_USER_EXCEPTION
        // item whose action is bound only here.
        if (annotationPopup == null) {
            annotationPopup = new Popup();
            annotationMenuItems = new JMenuItem[menuAnnotationActions.length];
            for (int ct = 0; ct < annotationMenuItems.length; ct ++) {
                annotationMenuItems[ct] = new JMenuItem();
                annotationPopup.add(annotationMenuItems[ct]);
            }
            annotationPopup.add(actions.getAction("SET_USER_EXCEPTION"));

        }
        // Now update the menu text, since the diagram may have changed.
        for (int ct = 0; ct < annotationMenuItems.length; ct ++) {
            // Rebinding each time makes every item take the text and enabled state the action has
            // now.
            annotationMenuItems[ct].setAction(actions.getAction(menuAnnotationActions[ct]));
        }
    }

    private void configurePositionPopup() {
        if (positionPopup == null) {
            positionPopup = new Popup();
            positionMenuItems = new JMenuItem[menuPositionActions.length];
            for (int ct = 0; ct < menuPositionActions.length; ct ++) {
                // Check-box items, so an action's selected state can show as a tick.
                positionMenuItems[ct]  = new JCheckBoxMenuItem();
                positionPopup.add(positionMenuItems[ct]);
            }
        }
        // Now update the menu text, since the diagram may have changed.
        EditActions actions = gameView.getActions();
        for (int ct = 0; ct < positionMenuItems.length; ct ++) {
            ActionBase act = actions.getAction(menuPositionActions[ct]);
            // The action is refreshed before its model is read, so the item shows the current
            // state.
            act.updateStatus();
            ButtonModel model = act.getModel();
            if (model != null) {
                // The model is swapped in before setAction so the item shares the action's
                // selected state; an action without a model leaves the item's previous model in
                // place.
                positionMenuItems[ct].setModel(model);
            }
            positionMenuItems[ct].setAction(act);
        }
    }

    void syncAutoinc() {
        // Called from setGameView and on labelEditModeAutoInc events.
        autoIncCheckBox.setSelected(gameView.isEditLabelAutoinc());
    }

    void syncNextLabel() {
        String lbl = gameView.getEditLabelNext();
        // A non-empty label becomes the selection even when it is not one of the listed sequences.
        if ( lbl != null && lbl.length() > 0) {
            seqComboBox.setSelectedItem(lbl);
        }
        else if (squenceNone < seqComboBox.getItemCount()) {
            seqComboBox.setSelectedIndex(squenceNone);
        }
    }

    public GameView getGameView() {
        return gameView;
    }

    public void setGameView(GameView view) {
        // The new view is stored first because syncNextLabel and syncAutoinc read the field.
        GameView oldGameView = gameView;
        gameView = view;

        // Listeners move from the old view to the new one, so a detached view no longer reaches
        // this panel; passing null only detaches.
        if (oldGameView != null) {
            oldGameView.removePropertyChangeListener(gameViewListener);
            oldGameView.removeStopEditListener(this);
        }
        if (gameView != null) {
            gameView.addPropertyChangeListener(gameViewListener);
            gameView.addStopEditListener(this);
            // Setting the combo box here can fire its action, which passes the same label back
            // through setEditLabelNext.
            syncNextLabel();
            syncAutoinc();
        }
    }

    /**
     * Redraws the next-stone icon, the last-move icon and the evaluation text from the current
     * diagram. It requires a GameView; callers pass true only for boardOptions changes.
     */
    void updateStatus(boolean settingChange) {
        Diagram d = gameView.getCurrentDiagram();
        int nextColor = gameView.getNextMoveColor();
        // Move number the next stone of that color would get in this diagram.
        int nextNro = d.getNextMoveNumberForColor(nextColor);

        // In empty diagram, we really do not know color or move number
        // Pretend we always move with color 1 and number is 1.  That way we can
        // create a stone to get the board metrics that generate icons.
        // We also set the correct dimensions of these icons.
        if (nextColor == 0)
            nextColor = 1;
        // Example: in an empty diagram, color 0 and number 0 become color 1 and number 1.
        if (nextNro < 1)
            nextNro = 1;
        // Zero color and number mean there is no last move; they stay zero when the last node has
        // no BoardMove.
        int currentColor = 0;
        int currentNro = 0;
        Node ln = d.getLastMove();
        if (ln != null) {
            BoardMove bm = ln.getBoardMove();
            if (bm != null) {
                currentNro = bm.getCachedNumber();
                currentColor = bm.getColor();
            }
        }

        // The render metrics are fetched once and cached. While the lookup returns null nothing is
        // drawn, and the lookup is retried on the next call.
        if (boardGraphic == null) {
            boardGraphic = CachedBoardMetrics.getIconRenderMetrics(this);
        }
        if (boardGraphic != null) {
            // A temporary BoardMove carries only a color and a number, which is what getObjectIcon
            // needs to draw a numbered stone.
            BoardMove nextM = new BoardMove();
            nextM.setColor(nextColor);
            nextM.setCachedNumber(nextNro);
            nextMove.setIcon(boardGraphic.getObjectIcon(nextM, 0));
            // With no last move the current icon and evaluation are cleared.
            if (ln != null) {
                ValueMove vm = ln.getValueMove();
                // A node without a ValueMove shows a single space, the same text the label starts
                // with.
                if (vm != null)
                    currentEval.setText(SgfTextUtil.getAnnotationText(vm.getAnnotation()));
                else
                    currentEval.setText(" ");
                // A last node without a BoardMove leaves currentColor at 0, so the icon is
                // cleared.
                if (currentColor != 0) {
                    BoardMove currentM = new BoardMove();
                    currentM.setColor(currentColor);
                    currentM.setCachedNumber(currentNro);
                    currentMove.setIcon(boardGraphic.getObjectIcon(currentM, 0));
                }
                else {
                    currentMove.setIcon(null);
                }
            }
            else {
                currentMove.setIcon(null);
                currentEval.setText(" ");
            }
        }
    }


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox autoIncCheckBox;
    private javax.swing.JButton backButton;
    private javax.swing.JLabel currentEval;
    private javax.swing.JLabel currentMove;
    private javax.swing.JButton evalButton;
    private javax.swing.JButton hactarExtButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JButton nextButton;
    private javax.swing.JLabel nextMove;
    private javax.swing.JComboBox seqComboBox;
    private javax.swing.JButton startButton;

    // End of variables declaration//GEN-END:variables
}
