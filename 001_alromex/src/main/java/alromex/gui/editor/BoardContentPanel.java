/*
 * Edits the contents of a single board point through a Swing form and converts between that form
 * and a BoardItem. The constructor builds the widgets, then fills the symbol and territory lists,
 * whose entry order the conversion code relies on. Each button click goes through the inner
 * listener to updateEnabledState, which keeps the number field, label field and both lists enabled
 * only while their option is chosen. buildItem and getBoardItem read the form into an item.
 * setBoardItem loads an item into the form and then reapplies the enabled rules, because setting
 * selections from code sends no action events.
 */
package alromex.gui.editor;

import alromex.gui.Utilities;
import alromex.gui.editField.FormatField;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.board.BoardMarkup;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.board.BoardTerritory;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.sgf.view.BoardItemImpl;

/**
 * Panel for setting the contents of a single board point.
 */
public class BoardContentPanel extends JPanel {

	/** Creates new form BoardContentPanel */
    public BoardContentPanel() {
        // The widgets must exist before the lists below can be filled, so this call comes first.
        initComponents();
        // The order of these six entries fixes the list index used by buildItem and setBoardItem:
        // index 0 stands for symbol code 1, up to index 5 for code 6, so reordering or inserting
        // entries changes which code is written.
        symbolComboBox.addItem(
        		Utilities.getString("alromex/text/SgfText", "P_MA"));
        symbolComboBox.addItem(
        		Utilities.getString("alromex/text/SgfText", "P_CR"));
        symbolComboBox.addItem(
        		Utilities.getString("alromex/text/SgfText", "P_TR"));
        symbolComboBox.addItem(
        		Utilities.getString("alromex/text/SgfText", "P_SQ"));
        symbolComboBox.addItem(
        		Utilities.getString("alromex/text/SgfText", "P_SL"));
        symbolComboBox.addItem(
        		Utilities.getString("alromex/text/SgfText", "P_M"));
        // 1 = black, 2 = white
        territoryComboBox.addItem(SgfTextUtil.getColorName(1));
        // This second entry sits at index 1 and is color 2; buildItem writes color 2 for any index
        // but 0, and setBoardItem selects it for any color but 1.
        territoryComboBox.addItem(SgfTextUtil.getColorName(2));
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {//GEN-BEGIN:initComponents
        // Each group lets at most one of its radio buttons be selected, so the move choice and the
        // text-or-symbol choice are each exclusive.
        moveGroup = new ButtonGroup();
        textGroup = new ButtonGroup();
        jLabel1 = new JLabel();
        noMoveRadioButton = new JRadioButton();
        blackMoveRadioButton = new JRadioButton();
        whiteMoveRadioButton = new JRadioButton();
        jLabel2 = new JLabel();
        noTextRadioButton = new JRadioButton();
        numberRadioButton = new JRadioButton();
        numberField = new alromex.gui.editField.FormatField();
        labelRadioButton = new JRadioButton();
        labelTextField = new JTextField();
        symbolRadioButton = new JRadioButton();
        symbolComboBox = new JComboBox<String>();
        jLabel3 = new JLabel();
        territoryCheckBox = new JCheckBox();
        territoryComboBox = new JComboBox<String>();
        dimmedCheckBox = new JCheckBox();

        // One listener instance serves all buttons and tells them apart by the event source.
        FormListener formListener = new FormListener();

        jLabel1.setText(Utilities.getString("alromex/text/EditText",
        		"BOARDCONTENT_MOVE"));

        moveGroup.add(noMoveRadioButton);
        // The form starts with no stone, which is why the number option below starts disabled.
        noMoveRadioButton.setSelected(true);
        noMoveRadioButton.setText(Utilities.getString("alromex/text/EditText",
        		"BOARDCONTENT_NO_MOVE"));
        noMoveRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        noMoveRadioButton.setMargin(new Insets(0, 0, 0, 0));
        noMoveRadioButton.addActionListener(formListener);

        moveGroup.add(blackMoveRadioButton);
        blackMoveRadioButton.setText(Utilities.getString("alromex/text/EditText",
        		"BOARDCONTENT_BLACK_MOVE"));
        blackMoveRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        blackMoveRadioButton.setMargin(new Insets(0, 0, 0, 0));
        blackMoveRadioButton.addActionListener(formListener);

        moveGroup.add(whiteMoveRadioButton);
        whiteMoveRadioButton.setText(Utilities.getString("alromex/text/EditText",
        		"BOARDCONTENT_WHITE_MOVE"));
        whiteMoveRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        whiteMoveRadioButton.setMargin(new Insets(0, 0, 0, 0));
        whiteMoveRadioButton.addActionListener(formListener);

        jLabel2.setText(Utilities.getString("alromex/text/EditText",
        		"BOARDCONTENT_TEXT_SYMBOL"));

        textGroup.add(noTextRadioButton);
        noTextRadioButton.setSelected(true);
        noTextRadioButton.setText(Utilities.getString("alromex/text/EditText",
        		"BOARDCONTENT_NO_TEXT_SYMBOL"));
        noTextRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        noTextRadioButton.setMargin(new Insets(0, 0, 0, 0));
        noTextRadioButton.addActionListener(formListener);

        textGroup.add(numberRadioButton);
        numberRadioButton.setText(Utilities.getString("alromex/text/EditText",
        		"BOARDCONTENT_NUMBER"));
        numberRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Disabled at start because numbering needs a black or white move, and no move is selected
        // initially.
        numberRadioButton.setEnabled(false);
        numberRadioButton.setMargin(new Insets(0, 0, 0, 0));
        numberRadioButton.addActionListener(formListener);

        numberField.setColumns(4);
        // Default shown when the number option is first chosen; buildItem turns this field's value
        // into the stone number.
        numberField.setText("1");
        numberField.setEnabled(false);

        textGroup.add(labelRadioButton);
        labelRadioButton.setText(Utilities.getString("alromex/text/EditText",
        		"BOARDCONTENT_LABEL"));
        labelRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        labelRadioButton.setMargin(new Insets(0, 0, 0, 0));
        labelRadioButton.addActionListener(formListener);

        labelTextField.setColumns(4);
        // Default label text shown when the label option is first chosen.
        labelTextField.setText("A");
        labelTextField.setEnabled(false);

        textGroup.add(symbolRadioButton);
        symbolRadioButton.setText(Utilities.getString("alromex/text/EditText",
        		"BOARDCONTENT_SYMBOL"));
        symbolRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        symbolRadioButton.setMargin(new Insets(0, 0, 0, 0));
        symbolRadioButton.addActionListener(formListener);

        symbolComboBox.setEnabled(false);

        jLabel3.setText(Utilities.getString("alromex/text/EditText",
        		"BOARDCONTENT_OTHER"));

        territoryCheckBox.setText(Utilities.getString("alromex/text/EditText",
        		"BOARDCONTENT_TERRITORY"));
        territoryCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        territoryCheckBox.setMargin(new Insets(0, 0, 0, 0));
        territoryCheckBox.addActionListener(formListener);

        territoryComboBox.setEnabled(false);

        dimmedCheckBox.setText(Utilities.getString("alromex/text/EditText",
        		"BOARDCONTENT_DIMMED"));
        dimmedCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // The dimmed box gets no listener, since it enables or disables nothing else.
        dimmedCheckBox.setMargin(new Insets(0, 0, 0, 0));

        // The three section headings sit at the left, and the options are indented 12 pixels
        // beneath them, with each text field or list in a column to the right of its option.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(jLabel1)
                .addComponent(jLabel2)
                .addComponent(jLabel3)
                .addGroup(layout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(blackMoveRadioButton)
                .addComponent(noMoveRadioButton)
                .addComponent(whiteMoveRadioButton)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(numberRadioButton)
                .addComponent(dimmedCheckBox)
                .addComponent(territoryCheckBox)
                .addComponent(symbolRadioButton)
                .addComponent(labelRadioButton)
                .addComponent(noTextRadioButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(numberField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(labelTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(territoryComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(symbolComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );
        // Vertically the rows run as moves, then text or symbol, then other, with number, label,
        // symbol and territory rows aligned on their text baselines.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(noMoveRadioButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(blackMoveRadioButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(whiteMoveRadioButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(noTextRadioButton)
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(numberRadioButton)
                .addComponent(numberField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(labelRadioButton)
                .addComponent(labelTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(symbolRadioButton)
                .addComponent(symbolComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(territoryCheckBox)
                .addComponent(territoryComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dimmedCheckBox)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );
    }// </editor-fold>//GEN-END:initComponents
	
	/**
	 * Maps each button's action event to the handler for its group; all three handlers end in
	 * updateEnabledState, and events from other sources are ignored.
	 */
	private class FormListener implements java.awt.event.ActionListener {
		FormListener() {}
		public void actionPerformed(java.awt.event.ActionEvent evt) {
			if (evt.getSource() == noMoveRadioButton) {
				BoardContentPanel.this.moveGroupActionPerformed(evt);
			}
			else if (evt.getSource() == blackMoveRadioButton) {
				BoardContentPanel.this.moveGroupActionPerformed(evt);
			}
			else if (evt.getSource() == whiteMoveRadioButton) {
				BoardContentPanel.this.moveGroupActionPerformed(evt);
			}
			else if (evt.getSource() == noTextRadioButton) {
				BoardContentPanel.this.textGroupActionPerformed(evt);
			}
			else if (evt.getSource() == numberRadioButton) {
				BoardContentPanel.this.textGroupActionPerformed(evt);
			}
			else if (evt.getSource() == labelRadioButton) {
				BoardContentPanel.this.textGroupActionPerformed(evt);
			}
			else if (evt.getSource() == symbolRadioButton) {
				BoardContentPanel.this.textGroupActionPerformed(evt);
			}
			else if (evt.getSource() == territoryCheckBox) {
				BoardContentPanel.this.territoryCheckBoxActionPerformed(evt);
			}
		}
	}
	
	private void territoryCheckBoxActionPerformed(ActionEvent evt) {
		updateEnabledState();
	}
	
	private void textGroupActionPerformed(ActionEvent evt) {
		updateEnabledState();
	}
	
	private void moveGroupActionPerformed(ActionEvent evt) {
		updateEnabledState();
	}
	
	/**
	 * Recomputes which inputs may be used from the current selections only, so it can be called at
	 * any time and repeated without further effect.
	 */
	private void updateEnabledState() {
		// A stone number only applies to a stone, so the number option is usable only with a black
		// or white move.
		numberRadioButton.setEnabled(blackMoveRadioButton.isSelected() ||
				whiteMoveRadioButton.isSelected());
		// If the move is switched to none while numbering was chosen, the selection falls back to
		// no text, so the text group never keeps a disabled button selected.
		if (!numberRadioButton.isEnabled() && 
				numberRadioButton.isSelected()) {
			noTextRadioButton.setSelected(true);
		}
		// After that fallback, the field is enabled exactly when numbering is both usable and
		// chosen.
		numberField.setEnabled(numberRadioButton.isEnabled() &&
				numberRadioButton.isSelected());
		// These inputs follow only their own option and do not depend on the move choice.
		symbolComboBox.setEnabled(symbolRadioButton.isSelected());
		labelTextField.setEnabled(labelRadioButton.isSelected());
		territoryComboBox.setEnabled(territoryCheckBox.isSelected());
	}
	
	/**
	 * Build an item by setting content on the item per the current
	 * panel state.
	 * @param item Item to receive content settings.
	 */
	public void buildItem(BoardItem item) {
		// Each property is cleared before it is set, so an item reused across calls keeps nothing
		// the current form does not show.
		item.setStone(null);
		item.setViewStoneNumber(false);
		if (whiteMoveRadioButton.isSelected() || 
				blackMoveRadioButton.isSelected()) {
			// Color 1 when black is selected, otherwise 2 for white.
			int color = blackMoveRadioButton.isSelected() ? 1 : 2;
			int num = 0;
			// The number is read only when the number option is selected, so a value left in the
			// disabled field is ignored.
			if (numberRadioButton.isSelected()) {
				num = numberField.getValue().intValue();
			}
			BoardSetup bs;
			// Only numbers 1 through 9999 produce a numbered move. For example, 12 gives a
			// BoardMove with cached number 12 and the number shown, while 0 or 10000 give a plain
			// BoardSetup stone with no number shown.
			if ((num > 0) && (num <= 9999)) {
				BoardMove mv = new BoardMove();
				mv.setCachedNumber(num);
				// The move is held through its BoardSetup type, so both cases share the color and
				// store steps below.
				bs = mv;
				item.setViewStoneNumber(true);
			}
			else {
				bs = new BoardSetup();
			}
			bs.setColor(color);
			item.setStone(bs);
		}
		// Typed text always goes into the auto label and the plain label stays null, even when
		// setBoardItem loaded the text from the plain label.
		item.setLabel(null);
		item.setAutoLabel(null);
		if (labelRadioButton.isSelected()) {
			item.setAutoLabel(labelTextField.getText());
		}
		item.setSymbol(null);
		if (symbolRadioButton.isSelected()) {
			// Starts at -1 so that having no list selection, where getSelectedIndex returns -1,
			// adds no symbol. Otherwise the code is the index plus one; for example, index 2 gives
			// code 3.
			int sym = -1;
			switch (symbolComboBox.getSelectedIndex()) {
				case 0:
					sym = 1;
					break;
				case 1:
					sym = 2;
					break;
				case 2:
					sym = 3;
					break;
				case 3:
					sym = 4;
					break;
				case 4:
					sym = 5;
					break;
				case 5:
					sym = 6;
					break;
			}
			if (sym >= 0) {
				item.setSymbol(new BoardMarkup());
				item.getSymbol().setSymbol(sym);
			}
		}
		item.setTerritory(null);
		if (territoryCheckBox.isSelected()) {
			item.setTerritory(new BoardTerritory());
			// Index 0 gives color 1; any other index, including -1 for no selection, gives color
			// 2.
			if (territoryComboBox.getSelectedIndex() == 0) {
				item.getTerritory().setColor(1);
			}
			else {
				item.getTerritory().setColor(2);
			}
		}
		// Attributes are reset to 2 on every build, and dimming is written only as the low bit,
		// never as a dimming object, so a dimmed point ends with attributes 3.
		item.setAttributes((short) 2);
		item.setDimming(null);
		if (dimmedCheckBox.isSelected()) {
			// bit 1 marks the item as dimmed
			item.setAttributes((short)(item.getAttributes() | 1));
		}
	}
	
	/**
	 * Get item for the current panel state.
	 * @return Board item for the current panel state.
	 */
	public BoardItem getBoardItem() {
		// A new item is made on each call, so the caller owns it and later form changes do not
		// reach it.
		BoardItem item = new BoardItemImpl();
		buildItem(item);
		return item;
	}
	
	/**
	 * Set the current panel state according to the provided item.
	 * @param item Item for which panel state is to be set.
	 */
	public void setBoardItem(BoardItem item) {
		// A null item leaves the form exactly as it was.
		if (item == null) return;
		// Becomes true once a text-group option is chosen. Because only one can be selected, the
		// priority is number, then label, then symbol, then none.
		boolean txtSet = false;
		if (item.getStone() == null) {
			noMoveRadioButton.setSelected(true);
		}
		else {
			BoardSetup s = item.getStone();
			if (s.getColor() == 1) {
				blackMoveRadioButton.setSelected(true);
			}
			else {
				whiteMoveRadioButton.setSelected(true);
			}
			// Enabled here so the number option can be selected below; for a point without a
			// stone, updateEnabledState at the end disables it again.
			numberRadioButton.setEnabled(true);
			// A positive cached number is copied into the field even when the item does not show
			// it, so turning numbering on later uses the stone's own number.
			if (s.getCachedNumber() > 0) {
				numberField.setValue(s.getCachedNumber());
				if (item.isViewStoneNumber()) {
					numberRadioButton.setSelected(true);
					txtSet = true;
				}
			}
		}
		// An explicit label text takes precedence over the auto label.
		String l = item.getAutoLabel();
		if (item.getLabel() != null && item.getLabel().getLabel() != null) {
			l = item.getLabel().getLabel();
		}
		// When neither label is present, the label field keeps whatever text it held before.
		if (l != null) {
			labelTextField.setText(l);
			if (!txtSet) {
				labelRadioButton.setSelected(true);
				txtSet = true;
			}
		}
		// For a symbol code outside 1 through 6 the list keeps its previous selection, but the
		// symbol option is still chosen if no earlier option was.
		if (item.getSymbol() != null) {
			int sym = item.getSymbol().getSymbol();
			if (sym == 1) {
				symbolComboBox.setSelectedIndex(0);
			}
			else if (sym == 2) {
				symbolComboBox.setSelectedIndex(1);
			}
			else if (sym == 3) {
				symbolComboBox.setSelectedIndex(2);
			}
			else if (sym == 4) {
				symbolComboBox.setSelectedIndex(3);
			}
			else if (sym == 5) {
				symbolComboBox.setSelectedIndex(4);
			}
			else if (sym == 6) {
				symbolComboBox.setSelectedIndex(5);
			}
			if (!txtSet) {
				symbolRadioButton.setSelected(true);
				txtSet = true;
			}
		}
		// Without this, a text option selected for a previously loaded item would stay selected.
		if (!txtSet) {
			noTextRadioButton.setSelected(true);
		}
		// Either a dimming object or the low attribute bit marks the point dimmed, though
		// buildItem writes back only the bit.
		dimmedCheckBox.setSelected(item.getDimming() != null ||
				((item.getAttributes() & 1) != 0));
		territoryCheckBox.setSelected(item.getTerritory() != null);
		if (item.getTerritory() != null) {
			if (item.getTerritory().getColor() == 1) {
				territoryComboBox.setSelectedIndex(0);
			}
			else {
				territoryComboBox.setSelectedIndex(1);
			}
		}
		// setSelected from code sends no action events, so the listener never ran. This call
		// brings the enabled states in line with the loaded selections.
		updateEnabledState();
	}
	
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JRadioButton blackMoveRadioButton;
    private JCheckBox dimmedCheckBox;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JRadioButton labelRadioButton;
    private JTextField labelTextField;
    private ButtonGroup moveGroup;
    private JRadioButton noMoveRadioButton;
    private JRadioButton noTextRadioButton;
    /**
     * Holds the stone number; buildItem reads its numeric value, and setBoardItem writes a
     * positive cached number into it.
     */
    private alromex.gui.editField.FormatField numberField;
    private JRadioButton numberRadioButton;
    /**
     * Entries are in symbol-code order, with the code being the index plus one.
     */
    private JComboBox<String> symbolComboBox;
    private JRadioButton symbolRadioButton;
    private JCheckBox territoryCheckBox;
    /**
     * Index 0 is color 1 and index 1 is color 2.
     */
    private JComboBox<String> territoryComboBox;
    private ButtonGroup textGroup;
    private JRadioButton whiteMoveRadioButton;
    // End of variables declaration//GEN-END:variables
	
}
