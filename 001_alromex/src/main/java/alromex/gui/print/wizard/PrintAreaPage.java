/*
 * A Swing wizard page that lets the user pick, separately for the main game and for variations,
 * how each diagram's board area is chosen: full board, guess, guess-same, or a fixed area marked
 * in a dialog. The radio buttons sit in two button groups, and one shared FormListener routes
 * their action and change events to per-button handlers. Most handlers only fire a "guessAreas"
 * property change carrying no values, so listeners must read the current choice back through
 * getMainArea, getVarArea, getFixedMain and getFixedVar. The two set buttons open selectArea,
 * which stores a confirmed pick in fixedMain or fixedVar. selectArea depends on previewDiagram,
 * which is null until setPreviewDiagram assigns it.
 */
package alromex.gui.print.wizard;

import alromex.gui.Utilities;
import alromex.gui.editor.AreaSelectPanel;
import alromex.gui.editor.BaseWizardPage;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.editing.printPrep.DiagramArea;
import net.alromex.sgf.editing.printPrep.GameType;
import net.alromex.sgf.view.Diagram;

/**
 * Wizard page to specify guess area for diagrams.
 * 
 */

public class PrintAreaPage extends BaseWizardPage {
	/**
	 * Guess areas property name.
	 */
	public static final String PROPERTY_GUESS_AREAS = "guessAreas";

	/**
	 * Fixed area for main-game diagrams. It stays null until setFixedMain or a confirmed dialog
	 * assigns it, and a cancelled dialog leaves it unchanged. The stored value seeds the next
	 * dialog as its starting selection.
	 */
	private BoardArea fixedMain = null;

	/**
	 * Fixed area for variation diagrams, handled the same way as fixedMain but through
	 * fixedVarSetButton and setFixedVar.
	 */
	private BoardArea fixedVar = null;

	/**
	 * Diagram shown inside the area-selection dialog. When no fixed area is stored yet, it is also
	 * the source of the dialog's starting area.
	 */
	private Diagram previewDiagram;
	
	private JRadioButton fixedMainButton;

	/**
	 * Enabled only while fixedMainButton is selected; fixedMainButtonStateChanged keeps the two in
	 * step.
	 */
	private JButton fixedMainSetButton;

	private JRadioButton fixedVarButton;

	/**
	 * Enabled only while fixedVarButton is selected; fixedVarButtonStateChanged keeps the two in
	 * step.
	 */
	private JButton fixedVarSetButton;

	private JRadioButton fullMainButton;

	private JRadioButton fullVarButton;

	private JRadioButton guessMainButton;

	private JRadioButton guessVarButton;

	private JLabel jLabel1;

	private JLabel jLabel2;

	private JLabel jLabel3;

	private JTextArea jTextArea1;

	/**
	 * Holds the four main-game radio buttons, so selecting one deselects the others;
	 * fullMainButton starts selected.
	 */
	private ButtonGroup mainGroup;

	private JRadioButton sameMainButton;

	private JRadioButton sameVarButton;

	/**
	 * Holds the four variation radio buttons; guessVarButton starts selected.
	 */
	private ButtonGroup varGroup;

	/** Creates new form PrintAreaPage */
	public PrintAreaPage() {
		initComponents();
	}

	// TODO language
	private BoardArea selectArea(BoardArea curArea) {
		// With nothing stored yet, the dialog starts from the area BoardArea.getArea derives from
		// the preview diagram.
		if (curArea == null){
			curArea = BoardArea.getArea(previewDiagram);
		}
		AreaSelectPanel areaSelect = new AreaSelectPanel();
		areaSelect.setDiagram(previewDiagram);
		areaSelect.setSelectionMode(2);
		areaSelect.setAreas(curArea);
		// The modal dialog blocks until it is closed. Any result other than OK, including closing
		// the window, returns null, and both callers then keep their previous area.
		int res = JOptionPane.showConfirmDialog(this, areaSelect,
				"Select area", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
		if (res != JOptionPane.OK_OPTION) {
			return null;
		}
		// After OK, the caller receives whatever area the panel holds at that point.
		return areaSelect.getAreas();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		mainGroup = new ButtonGroup();
		varGroup = new ButtonGroup();
		jLabel2 = new JLabel();
		jTextArea1 = new JTextArea();
		jLabel1 = new JLabel();
		fullMainButton = new JRadioButton();
		guessMainButton = new JRadioButton();
		sameMainButton = new JRadioButton();
		jLabel3 = new JLabel();
		fullVarButton = new JRadioButton();
		guessVarButton = new JRadioButton();
		sameVarButton = new JRadioButton();
		fixedMainButton = new JRadioButton();
		fixedVarButton = new JRadioButton();
		fixedVarSetButton = new JButton();
		fixedMainSetButton = new JButton();

		// One listener instance serves every button, so FormListener must tell events apart by
		// their source.
		FormListener formListener = new FormListener();

		// Every visible text comes from the WizardText resource bundle through
		// Utilities.getString.
		setHeaderText(Utilities.getString("alromex/text/WizardText",
				"PRINTWIZARD_AREA_PAGE"));

		jLabel2.setText(Utilities.getString("alromex/text/WizardText",
				"PRINTWIZARD_HEADING"));

		// The read-only text area takes the panel background and the page font, so the wrapped
		// intro text reads like a multi-line label.
		jTextArea1.setEditable(false);
		jTextArea1.setBackground(UIManager.getDefaults().getColor(
				"Panel.background"));
		jTextArea1.setColumns(20);
		jTextArea1.setFont(getFont());
		jTextArea1.setLineWrap(true);
		jTextArea1.setRows(4);
		jTextArea1.setText(Utilities.getString("alromex/text/WizardText",
				"PRINTWIZARD_INTRO_TEXT"));
		jTextArea1.setWrapStyleWord(true);
		jTextArea1.setPreferredSize(new Dimension(120, 60));

		jLabel1.setText(Utilities.getString("alromex/text/WizardText",
				"PRINTWIZARD_DIAG_AREA"));

		mainGroup.add(fullMainButton);
		// Full board is the initial main-game choice, and getMainArea reports FULL until the user
		// picks another button.
		fullMainButton.setSelected(true);
		fullMainButton.setText(Utilities.getString("alromex/text/WizardText",
				"PRINTWIZARD_FULL_GAME_AREA"));
		fullMainButton.addActionListener(formListener);

		mainGroup.add(guessMainButton);
		guessMainButton.setText(Utilities.getString("alromex/text/WizardText",
				"PRINTWIZARD_GUESS_GAME_AREA"));
		guessMainButton.addActionListener(formListener);

		mainGroup.add(sameMainButton);
		sameMainButton.setText(Utilities.getString("alromex/text/WizardText",
				"PRINTWIZARD_GAME_AREA_SAME"));
		sameMainButton.addActionListener(formListener);

		jLabel3.setText(Utilities.getString("alromex/text/WizardText",
				"PRINTWIZARD_VAR_AREA"));

		varGroup.add(fullVarButton);
		fullVarButton.setText(Utilities.getString("alromex/text/WizardText",
				"PRINTWIZARD_FULL_VAR_AREA"));
		fullVarButton.addActionListener(formListener);

		varGroup.add(guessVarButton);
		// Guess is the initial variation choice, so getVarArea starts out reporting GUESS.
		guessVarButton.setSelected(true);
		guessVarButton.setText(Utilities.getString("alromex/text/WizardText",
				"PRINTWIZARD_GUESS_VAR_AREA"));
		guessVarButton.addActionListener(formListener);

		varGroup.add(sameVarButton);
		sameVarButton.setText(Utilities.getString("alromex/text/WizardText",
				"PRINTWIZARD_VARIATION_AREA_SAME"));
		sameVarButton.addActionListener(formListener);

		mainGroup.add(fixedMainButton);
		fixedMainButton.setText(Utilities.getString("alromex/text/WizardText",
				"PRINTWIZARD_GAME_AREA_FIXED"));
		// The change listener catches deselection too: picking another button in the same group
		// fires no action on this one but does change its model, which updates the set button.
		fixedMainButton.addChangeListener(formListener);
		fixedMainButton.addActionListener(formListener);

		varGroup.add(fixedVarButton);
		fixedVarButton.setText(Utilities.getString("alromex/text/WizardText",
				"PRINTWIZARD_VARIATION_AREA_FIXED"));
		fixedVarButton.addChangeListener(formListener);
		fixedVarButton.addActionListener(formListener);

		fixedVarSetButton.setText(Utilities.getString("alromex/text/WizardText",
				"PRINTWIZARD_VARIATION_AREA_SET_FIXED"));
		// Both set buttons start disabled because their fixed radio buttons start unselected.
		fixedVarSetButton.setEnabled(false);
		fixedVarSetButton.addActionListener(formListener);

		fixedMainSetButton.setText(Utilities.getString("alromex/text/WizardText",
				"PRINTWIZARD_VARIATION_AREA_SET_FIXED"));
		fixedMainSetButton.setEnabled(false);
		fixedMainSetButton.addActionListener(formListener);

		// Horizontally, the heading sits at the container gap and the text area is indented 24
		// pixels at a fixed width of 300. Each section label is followed by its buttons, indented
		// a further 12 pixels, with each fixed button and its set button side by side.
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout
				.setHorizontalGroup(layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								layout
										.createSequentialGroup()
										.addGroup(
												layout
														.createParallelGroup(
																GroupLayout.Alignment.LEADING)
														.addGroup(
																layout
																		.createSequentialGroup()
																		.addContainerGap()
																		.addComponent(
																				jLabel2))
														.addGroup(
																layout
																		.createSequentialGroup()
																		.addGap(
																				24,
																				24,
																				24)
																		.addComponent(
																				jTextArea1,
																				GroupLayout.PREFERRED_SIZE,
																				300,
																				GroupLayout.PREFERRED_SIZE))
														.addGroup(
																layout
																		.createSequentialGroup()
																		.addContainerGap()
																		.addGroup(
																				layout
																						.createParallelGroup(
																								GroupLayout.Alignment.LEADING)
																						.addComponent(
																								jLabel1)
																						.addGroup(
																								layout
																										.createSequentialGroup()
																										.addGap(
																												12,
																												12,
																												12)
																										.addGroup(
																												layout
																														.createParallelGroup(
																																GroupLayout.Alignment.LEADING)
																														.addComponent(
																																fullMainButton)
																														.addComponent(
																																guessMainButton)
																														.addComponent(
																																sameMainButton)
																														.addGroup(
																																layout
																																		.createSequentialGroup()
																																		.addComponent(
																																				fixedMainButton)
																																		.addPreferredGap(
																																				LayoutStyle.ComponentPlacement.RELATED)
																																		.addComponent(
																																				fixedMainSetButton))))))
														.addGroup(
																layout
																		.createSequentialGroup()
																		.addContainerGap()
																		.addGroup(
																				layout
																						.createParallelGroup(
																								GroupLayout.Alignment.LEADING)
																						.addComponent(
																								jLabel3)
																						.addGroup(
																								layout
																										.createSequentialGroup()
																										.addGap(
																												12,
																												12,
																												12)
																										.addGroup(
																												layout
																														.createParallelGroup(
																																GroupLayout.Alignment.LEADING)
																														.addComponent(
																																guessVarButton)
																														.addComponent(
																																fullVarButton)
																														.addComponent(
																																sameVarButton)
																														.addGroup(
																																layout
																																		.createSequentialGroup()
																																		.addComponent(
																																				fixedVarButton)
																																		.addPreferredGap(
																																				LayoutStyle.ComponentPlacement.RELATED)
																																		.addComponent(
																																				fixedVarSetButton)))))))
										.addContainerGap(
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)));
		// Vertically, every component stacks with related gaps, and each fixed button shares a
		// baseline row with its set button. The final container gap can grow to Short.MAX_VALUE,
		// so extra height collects at the bottom.
		layout
				.setVerticalGroup(layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								layout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(jLabel2)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(
												jTextArea1,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jLabel1)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(fullMainButton)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(guessMainButton)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(sameMainButton)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												layout
														.createParallelGroup(
																GroupLayout.Alignment.BASELINE)
														.addComponent(
																fixedMainButton)
														.addComponent(
																fixedMainSetButton))
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jLabel3)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(fullVarButton)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(guessVarButton)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(sameVarButton)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												layout
														.createParallelGroup(
																GroupLayout.Alignment.BASELINE)
														.addComponent(
																fixedVarButton)
														.addComponent(
																fixedVarSetButton))
										.addContainerGap(
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)));
	}

	/**
	 * Dispatches by comparing the event source against each button reference. A source that
	 * matches no button is ignored.
	 */
	private class FormListener implements ActionListener,
			ChangeListener {
		FormListener() {
		}

		public void actionPerformed(ActionEvent evt) {
			if (evt.getSource() == fullMainButton) {
				PrintAreaPage.this.fullMainButtonActionPerformed(evt);
			} else if (evt.getSource() == guessMainButton) {
				PrintAreaPage.this.guessMainButtonActionPerformed(evt);
			} else if (evt.getSource() == sameMainButton) {
				PrintAreaPage.this.sameMainButtonActionPerformed(evt);
			} else if (evt.getSource() == fullVarButton) {
				PrintAreaPage.this.fullVarButtonActionPerformed(evt);
			} else if (evt.getSource() == guessVarButton) {
				PrintAreaPage.this.guessVarButtonActionPerformed(evt);
			} else if (evt.getSource() == sameVarButton) {
				PrintAreaPage.this.sameVarButtonActionPerformed(evt);
			} else if (evt.getSource() == fixedMainButton) {
				PrintAreaPage.this.fixedMainButtonActionPerformed(evt);
			} else if (evt.getSource() == fixedVarButton) {
				PrintAreaPage.this.fixedVarButtonActionPerformed(evt);
			} else if (evt.getSource() == fixedVarSetButton) {
				PrintAreaPage.this.fixedVarSetButtonActionPerformed(evt);
			} else if (evt.getSource() == fixedMainSetButton) {
				PrintAreaPage.this.fixedMainSetButtonActionPerformed(evt);
			}
		}

		/**
		 * Only the two fixed radio buttons have this listener attached. Their models also signal
		 * on rollover and press, but the handlers recompute from isSelected, so repeated calls
		 * give the same result.
		 */
		public void stateChanged(ChangeEvent evt) {
			if (evt.getSource() == fixedMainButton) {
				PrintAreaPage.this.fixedMainButtonStateChanged(evt);
			} else if (evt.getSource() == fixedVarButton) {
				PrintAreaPage.this.fixedVarButtonStateChanged(evt);
			}
		}
	}
	/**
	 * The eight radio-button action handlers carry no data. Each one only announces a change, and
	 * listeners then query the getters for the new mode.
	 */
	@SuppressWarnings("unused")
	private void guessMainButtonActionPerformed(ActionEvent evt) {
		fireChangeEnvent();
	}
	@SuppressWarnings("unused")
	private void fullMainButtonActionPerformed(ActionEvent evt) {
		fireChangeEnvent();
	}
	@SuppressWarnings("unused")
	private void sameMainButtonActionPerformed(ActionEvent evt) {
		fireChangeEnvent();
	}
	@SuppressWarnings("unused")
	private void guessVarButtonActionPerformed(ActionEvent evt) {
		fireChangeEnvent();
	}
	@SuppressWarnings("unused")
	private void fullVarButtonActionPerformed(ActionEvent evt) {
		fireChangeEnvent();
	}
	@SuppressWarnings("unused")
	private void sameVarButtonActionPerformed(ActionEvent evt) {
		fireChangeEnvent();
	}
	@SuppressWarnings("unused")
	private void fixedMainButtonActionPerformed(ActionEvent evt) {
		fireChangeEnvent();
	}

	@SuppressWarnings("unused")
	private void fixedVarButtonActionPerformed(ActionEvent evt) {
		fireChangeEnvent();
	}
	/**
	 * Opens the dialog seeded with the current fixedMain and keeps the old value on cancel. It
	 * fires the change even after a cancel, so listeners refresh in either case.
	 */
	@SuppressWarnings("unused")
	private void fixedMainSetButtonActionPerformed(ActionEvent evt) {
		BoardArea a = selectArea(fixedMain);
		if (a != null) {
			fixedMain = a;
		}
		fireChangeEnvent();
	}
	@SuppressWarnings("unused")
	private void fixedVarSetButtonActionPerformed(ActionEvent evt) {
		BoardArea a = selectArea(fixedVar);
		if (a != null) {
			fixedVar = a;
		}
		fireChangeEnvent();
	}
	@SuppressWarnings("unused")
	private void fixedMainButtonStateChanged(ChangeEvent evt) {
		// Ties the set button's enabled state to whether the fixed mode is currently selected,
		// whether that came from a click or from setMainArea.
		fixedMainSetButton.setEnabled(fixedMainButton.isSelected());
	}
	@SuppressWarnings("unused")
	private void fixedVarButtonStateChanged(ChangeEvent evt) {
		fixedVarSetButton.setEnabled(fixedVarButton.isSelected());
	}

	/**
	 * Passing null for both old and new values makes Component.firePropertyChange always notify,
	 * since its equality shortcut only applies when both values are non-null. Listeners learn only
	 * that something changed.
	 */
	protected void fireChangeEnvent() {
		firePropertyChange(PROPERTY_GUESS_AREAS, null, null);
	}

	/**
	 * 
	 * @return current guess game setting
	 */
	public DiagramArea getMainArea() {
		// Checks guess, then guess-same, then fixed, and otherwise returns FULL. For example, with
		// fixedMainButton selected the first two tests fail and FIXED is returned. With no button
		// selected the result would also be FULL.
		if (guessMainButton.isSelected()) {
			return DiagramArea.GUESS;
		}
		if (sameMainButton.isSelected()) {
			return DiagramArea.GUESS_SAME;
		}
		if (this.fixedMainButton.isSelected()) {
			return DiagramArea.FIXED;
		}
		return DiagramArea.FULL;
	}

	/**
	 * 
	 * @return current guess variations setting
	 */
	public DiagramArea getVarArea() {
		// Uses the same order and fallback as getMainArea, applied to the variation buttons.
		if (guessVarButton.isSelected()) {
			return DiagramArea.GUESS;
		}
		if (sameVarButton.isSelected()) {
			return DiagramArea.GUESS_SAME;
		}
		if (this.fixedVarButton.isSelected()) {
			return DiagramArea.FIXED;
		}
		return DiagramArea.FULL;
	}

	/**
	 * Set guess game setting
	 * 
	 * @param area
	 *            new value for guess game
	 */
	public void setMainArea(final DiagramArea area) {
		// Any value other than GUESS, GUESS_SAME or FIXED, including null, selects the full-board
		// button. setSelected fires no action event, so no guessAreas change is sent, although the
		// fixed button's change listener still updates its set button.
		if (area == DiagramArea.GUESS) {
			guessMainButton.setSelected(true);
		} else if (area == DiagramArea.GUESS_SAME) {
			sameMainButton.setSelected(true);
		} else if (area == DiagramArea.FIXED) {
			fixedMainButton.setSelected(true);
		} else {
			fullMainButton.setSelected(true);
		}
	}

	/**
	 * Set guess variation settting
	 * 
	 * @param area
	 *            new area setting for variations
	 */
	public void setVarArea(final DiagramArea area) {
		// Uses the same mapping and null fallback as setMainArea, applied to the variation group.
		if (area == DiagramArea.GUESS) {
			guessVarButton.setSelected(true);
		} else if (area == DiagramArea.GUESS_SAME) {
			sameVarButton.setSelected(true);
		} else if (area == DiagramArea.FIXED) {
			fixedVarButton.setSelected(true);
		} else {
			fullVarButton.setSelected(true);
		}
	}

	/**
	 * Enable/disable guess variation option.
	 * 
	 * @param flag
	 *            new state
	 */
	public void enableGuessVariation(boolean flag) {
		// Leaves fixedVarButton and its set button untouched and does not change the selection, so
		// getVarArea can still return a mode whose button is disabled.
		guessVarButton.setEnabled(flag);
		sameVarButton.setEnabled(flag);
		fullVarButton.setEnabled(flag);
	}

	/**
	 * Enable/disable guess game option.
	 * 
	 * @param flag
	 *            new state
	 */
	public void enableGuessGame(boolean flag) {
		// Like enableGuessVariation, it leaves the fixed button and its set button alone and keeps
		// the current selection.
		guessMainButton.setEnabled(flag);
		sameMainButton.setEnabled(flag);
		fullMainButton.setEnabled(flag);
	}

	public void setGameType(GameType gameType) {
	}

	public BoardArea getFixedMain() {
		return fixedMain;
	}

	/**
	 * Stores the area without touching the radio buttons and without firing a change. The value
	 * becomes the starting selection the next time fixedMainSetButton opens the dialog.
	 */
	public void setFixedMain(BoardArea fixed) {
		this.fixedMain = fixed;
	}

	public BoardArea getFixedVar() {
		return fixedVar;
	}

	/**
	 * Stores the area without firing a change. It becomes the starting selection of the next
	 * variation dialog.
	 */
	public void setFixedVar(BoardArea fixed) {
		this.fixedVar = fixed;
	}

	public Diagram getPreviewDiagram() {
		return previewDiagram;
	}

	/**
	 * Stores only the reference and fires nothing. The diagram is read the next time either set
	 * button opens the dialog, including to derive a starting area when the matching fixed field
	 * is null.
	 */
	public void setPreviewDiagram(Diagram previewDiagram) {
		this.previewDiagram = previewDiagram;
	}
}
