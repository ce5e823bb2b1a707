/*
 * Swing panel that edits the header and footer text of a move-list configuration. initComponents
 * lays out two labelled, line-wrapping text areas with a GridBagLayout. putNewValue copies the
 * configuration's header and footer into the areas, and applyToValue writes the edited text back
 * into the same object and returns it. Both cast their argument, so anything other than a
 * MoveListMediaConfiguration throws ClassCastException. resetValue leaves the fields unchanged.
 */
package alromex.export.moveList;

import alromex.gui.editor.BaseDialogContent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * Generation configuration panel for move list generation.
 */
public class MoveListMediaPanel extends JPanel implements BaseDialogContent {

	public MoveListMediaPanel() {
		initComponents();
	}

	/** Auto created graphics initialization */
	private void initComponents() {
		jLabel5 = new JLabel();
		jLabel6 = new JLabel();
		jScrollPane2 = new JScrollPane();
		headerArea = new JTextArea();
		jScrollPane3 = new JScrollPane();
		footerArea = new JTextArea();

		setLayout(new GridBagLayout());

		jLabel5.setText("Header");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		// Labels sit in column 0, rows 6 and 7, anchored top-right so each lines up with the first
		// line of its text area.
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new Insets(0, 5, 5, 5);
		add(jLabel5, gridBagConstraints);

		jLabel6.setText("Footer");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new Insets(0, 5, 5, 5);
		add(jLabel6, gridBagConstraints);

		// Line wrapping makes a horizontal scrollbar unnecessary; the vertical one is always
		// shown, so the layout does not shift as text grows.
		jScrollPane2.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		jScrollPane2.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		headerArea.setLineWrap(true);
		// Two rows sets the preferred height only; the weights below let the area grow.
		headerArea.setRows(2);
		jScrollPane2.setViewportView(headerArea);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(0, 0, 5, 5);
		// Both scroll panes have weight 1.0 on each axis, so they split extra panel space equally.
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(jScrollPane2, gridBagConstraints);

		jScrollPane3.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		jScrollPane3.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		footerArea.setLineWrap(true);
		footerArea.setRows(2);
		jScrollPane3.setViewportView(footerArea);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(0, 0, 5, 5);
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(jScrollPane3, gridBagConstraints);
	}

	/** {@inheritDoc} */
	@Override
	public Object applyToValue(Object val) {
		MoveListMediaConfiguration ac = (MoveListMediaConfiguration) val;
		// The text is stored unchecked; the context later uses the header as a MessageFormat
		// pattern, so a malformed pattern surfaces only at export.
		ac.setHeader(headerArea.getText());
		ac.setFooter(footerArea.getText());
		return val;
	}

	/** {@inheritDoc} */
	@Override
	public String getDialogHelpID() {
		// Returning null means no help topic or title is provided for this panel.
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public String getDialogTitle() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public void putNewValue(Object val) {
		MoveListMediaConfiguration ac = (MoveListMediaConfiguration) val;
		headerArea.setText(ac.getHeader());
		footerArea.setText(ac.getFooter());
	}

	/** {@inheritDoc} */
	@Override
	public void resetValue() {
	}

	// Auto-created variables
	private JTextArea footerArea;
	private JTextArea headerArea;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private JScrollPane jScrollPane2;
	private JScrollPane jScrollPane3;
}
