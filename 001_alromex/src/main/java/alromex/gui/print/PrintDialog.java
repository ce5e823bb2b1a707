/*
 * Collects the printer, page setup, print style, content selection, column count and header
 * choice, then turns them into a ready printer job. The caller sets the game view, calls
 * initPrintJob, which loads the saved State, creates the job and an empty attribute set and fills
 * the selection panel, and then shows the dialog. Button presses reach one FormListener; the
 * printer and page setup dialogs both edit the shared attributes in place. On OK, doClose copies
 * the controls into the state, saves it and builds a PrintContext for the job, so afterwards the
 * caller reads getReturnStatus, getJob and getRequestAttributes.
 */
package alromex.gui.print;

import alromex.gui.GameView;
import alromex.gui.HelpViewer;
import alromex.gui.UserSettings;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialog;
import alromex.gui.editor.BaseState;
import alromex.gui.editor.GraphicStylePanel;
import alromex.gui.view.BoardMetrics;

import java.awt.print.PrinterJob;
import java.io.File;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JRootPane;
import javax.swing.SpinnerNumberModel;

/**
 * Dialog for printing: printer, page setup, print style and what to print. On OK the printer job
 * holds a PrintContext with the selected content, ready for print(getRequestAttributes()).
 */
public class PrintDialog extends javax.swing.JDialog
{
	/**
	 * Values of returnStatus; RET_OK is also compared with the return status of the style dialog.
	 */
	public final static int RET_CANCEL = 0;
	public final static int RET_OK = 1;

	/**
	 * The graphic style used for printing (GraphicStyle.STYLE_PRINT).
	 */
	private static final int PRINT_STYLE = 1;

	/**
	 * Starts as cancel, so a dialog that is never confirmed reports cancel.
	 */
	private int returnStatus = RET_CANCEL;

	/**
	 * All three are null until setGameView and initPrintJob have run; the attribute set is
	 * replaced on each initPrintJob, so printer and page choices are not kept from one dialog to
	 * the next.
	 */
	private GameView gameView;
	private PrinterJob job;
	private PrintRequestAttributeSet attributes;

	/**
	 * Persistent dialog settings stored under the name "Print": the item selection and the page
	 * layout.
	 */
	public static class State extends BaseState
	{
		/**
		 * Defaults used when no saved state loads: the no-argument selection (all diagrams with
		 * comments and game information), one column, headers on.
		 */
		ExportSelectionState selection = new ExportSelectionState();
		int                  columns   = 1;
		boolean              headers   = true;

		@Override
		protected String getStorageName()
		{
			return "Print";
		}

		/**
		 * The public accessor pairs make selection, columns and headers bean properties, the form
		 * in which dialog states are written.
		 */
		public ExportSelectionState getSelection()
		{
			return selection;
		}

		public void setSelection(ExportSelectionState selection)
		{
			this.selection = selection;
		}

		public int getColumns()
		{
			return columns;
		}

		public void setColumns(int columns)
		{
			this.columns = columns;
		}

		public boolean isHeaders()
		{
			return headers;
		}

		public void setHeaders(boolean headers)
		{
			this.headers = headers;
		}
	}

	/**
	 * Replaced by the loaded state in initPrintJob when one of the right type exists.
	 */
	protected State state = new State();

	/**
	 * Creates new form PrintDialog
	 */
	public PrintDialog(java.awt.Frame parent, boolean modal)
	{
		super(parent, modal);
		// The components must exist before the buttons are handed to configureButtons, since the
		// fields are null until initComponents runs.
		initComponents();
		BaseDialog.configureButtons(getRootPane(), cancelButton, helpButton);
	}

	public PrinterJob getJob()
	{
		return job;
	}

	/**
	 * Printer and page settings chosen in the printer and page setup dialogs.
	 */
	public PrintRequestAttributeSet getRequestAttributes()
	{
		return attributes;
	}

	public int getReturnStatus()
	{
		return returnStatus;
	}

	private void initComponents()
	{
		buttonPanel = new javax.swing.JPanel();
		okButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		helpButton = new javax.swing.JButton();
		optionPanel = new javax.swing.JPanel();
		printerLabel = new javax.swing.JLabel();
		printerNameLabel = new javax.swing.JLabel();
		printerButton = new javax.swing.JButton();
		pageSetupButton = new javax.swing.JButton();
		styleButton = new javax.swing.JButton();
		selectLabel = new javax.swing.JLabel();
		printSelection = new alromex.gui.print.ExportDiagramSelection();
		columnLabel = new javax.swing.JLabel();
		// Columns can be chosen from 1 to 4 in steps of 1, starting at 1.
		columnSpinner = new javax.swing.JSpinner(new SpinnerNumberModel(1, 1, 4, 1));
		headerCheck = new javax.swing.JCheckBox();

		FormListener formListener = new FormListener();

		// Closing the window does nothing by itself; windowClosing routes it through
		// doClose(RET_CANCEL), which hides and disposes the dialog.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle(Utilities.getString("PRINT_CAP"));
		addWindowListener(formListener);

		buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

		okButton.setText(Utilities.getString("PRINT_DOIT")); // NOI18N
		okButton.addActionListener(formListener);
		buttonPanel.add(okButton);

		cancelButton.setText(Utilities.getString("DIALOG_CANCEL")); // NOI18N
		cancelButton.addActionListener(formListener);
		buttonPanel.add(cancelButton);

		helpButton.setText(Utilities.getString("DIALOG_HELP")); // NOI18N
		helpButton.addActionListener(formListener);
		buttonPanel.add(helpButton);

		getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

		optionPanel.setLayout(new java.awt.GridBagLayout());

		printerLabel.setText(Utilities.getString("PRINT_PRINTER")); // NOI18N
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		optionPanel.add(printerLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 5);
		optionPanel.add(printerNameLabel, gridBagConstraints);

		printerButton.setText(Utilities.getString("PRINT_CHOOSE_PRINTER")); // NOI18N
		printerButton.addActionListener(formListener);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 5);
		optionPanel.add(printerButton, gridBagConstraints);

		pageSetupButton.setText(Utilities.getString("PRINT_PAGE_SETUP")); // NOI18N
		pageSetupButton.addActionListener(formListener);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
		optionPanel.add(pageSetupButton, gridBagConstraints);

		styleButton.setText(Utilities.getString("EXPORT_ADJUST_SETTINGS")); // NOI18N
		styleButton.addActionListener(formListener);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
		optionPanel.add(styleButton, gridBagConstraints);

		selectLabel.setText(Utilities.getString("PRINT_SELECT_ITEMS")); // NOI18N
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
		optionPanel.add(selectLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		optionPanel.add(printSelection, gridBagConstraints);

		columnLabel.setText(Utilities.getString("PRINT_COLUMNS")); // NOI18N
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		optionPanel.add(columnLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 5);
		optionPanel.add(columnSpinner, gridBagConstraints);

		headerCheck.setText(Utilities.getString("PRINT_HEADERS")); // NOI18N
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
		optionPanel.add(headerCheck, gridBagConstraints);

		getContentPane().add(optionPanel, java.awt.BorderLayout.CENTER);
	}

	private javax.swing.JPanel buttonPanel;
	private javax.swing.JButton cancelButton;
	private javax.swing.JLabel columnLabel;
	private javax.swing.JSpinner columnSpinner;
	private javax.swing.JCheckBox headerCheck;
	private javax.swing.JButton helpButton;
	private javax.swing.JButton okButton;
	private javax.swing.JPanel optionPanel;
	private javax.swing.JButton pageSetupButton;
	private javax.swing.JButton printerButton;
	private javax.swing.JLabel printerLabel;
	private javax.swing.JLabel printerNameLabel;
	private alromex.gui.print.ExportDiagramSelection printSelection;
	private javax.swing.JLabel selectLabel;
	private javax.swing.JButton styleButton;

	private class FormListener extends java.awt.event.WindowAdapter
		implements java.awt.event.ActionListener
	{
		FormListener()
		{
		}

		@Override
		public void actionPerformed(java.awt.event.ActionEvent evt)
		{
			// One listener serves every button, so the source decides the action.
			if(evt.getSource() == okButton)
			{
				doClose(RET_OK);
			}
			else if(evt.getSource() == cancelButton)
			{
				doClose(RET_CANCEL);
			}
			else if(evt.getSource() == helpButton)
			{
				HelpViewer hv = HelpViewer.getHelpViewer();
				hv.showHelp(PrintDialog.this, "alromex.dialogs.print");
			}
			else if(evt.getSource() == printerButton)
			{
				// The platform dialog updates the job's printer and the attributes in place.
				if(job.printDialog(attributes))
					updatePrinterName();
			}
			else if(evt.getSource() == pageSetupButton)
			{
				// The returned page format is not used; only the attribute set, which the platform
				// dialog updates when the user confirms, carries the page setup to printing.
				job.pageDialog(attributes);
			}
			else if(evt.getSource() == styleButton)
			{
				styleButtonActionPerformed();
			}
		}

		@Override
		public void windowClosing(java.awt.event.WindowEvent evt)
		{
			doClose(RET_CANCEL);
		}
	}

	/**
	 * Edits the print graphic style in place, as the print style menu entry does.
	 */
	private void styleButtonActionPerformed()
	{
		// The style panel works on a copy: putNewValue loads the current print style and
		// applyToValue writes back only after OK, so cancelling leaves the style unchanged.
		BaseDialog diagSetDialog = new BaseDialog(this, new GraphicStylePanel(),
				"alromex.dialogs.diagramsettings");
		UserSettings set = UserSettings.getSettings();
		diagSetDialog.putNewValue(set.getGraphicStyle(PRINT_STYLE));
		diagSetDialog.show();
		if(diagSetDialog.getReturnStatus() != RET_OK)
			return;
		diagSetDialog.applyToValue(set.getGraphicStyle(PRINT_STYLE));
	}

	private void updatePrinterName()
	{
		// A job may have no print service, for example when no printer is installed, hence the
		// fallback label.
		PrintService ps = job.getPrintService();
		printerNameLabel.setText((ps != null) ? ps.getName()
				: Utilities.getString("PRINT_NO_PRINTER"));
	}

	/**
	 * Must be called after setGameView and before the dialog is shown; it creates the printer
	 * job for the default printer and restores the saved state. The game view and its game must
	 * be non-null.
	 */
	public void initPrintJob()
	{
		// Saved state is adopted only if it loads as this dialog's State.
		BaseState bs = state.loadNewState("Dialog");
		// instanceof is also false for a null result, so a missing or foreign saved state keeps
		// the defaults.
		if(bs instanceof State)
		{
			state = (State) bs;
			// The selection panel is only updated from a loaded state; otherwise it keeps the
			// state it was created with.
			printSelection.setSelectionState(state.selection);
		}
		// Spinner and check box are set in both cases, from the loaded state or from the defaults.
		columnSpinner.setValue(Integer.valueOf(state.columns));
		headerCheck.setSelected(state.headers);

		// A fresh job for the default printer on every call.
		job = PrinterJob.getPrinterJob();
		attributes = new HashPrintRequestAttributeSet();
		// Needs a non-null view, game and SGF file; the panel offers its choices for this view and
		// collection.
		printSelection.setSelectionOptions(gameView, gameView.getGame().getSGFFile());

		// The job is named after the game file, as the printer queue shows it.
		File file = gameView.getGame().getSGFFile().getFile();
		if(file != null)
			job.setJobName(file.getName());
		updatePrinterName();
	}

	/**
	 * Gives the job a print context with the selected items, measured with the print graphic
	 * style. Runs only on OK.
	 */
	private void buildJob()
	{
		UserSettings set = UserSettings.getSettings();
		BoardMetrics met = new BoardMetrics();
		// Every diagram is measured with the print graphic style at the time of OK, including
		// changes made with the style button.
		met.setStyle(set.getGraphicStyle(PRINT_STYLE));
		PrintContext context = new PrintContext();
		context.setColumnCount(state.columns);
		// The single check box value is passed for both arguments.
		context.setHeaders(state.headers, state.headers);
		// Only the first selected choice is added, in the order board as shown, current diagram,
		// all diagrams, collection, files.
		state.selection.addSelected(met, context, gameView);
		// The job now paints from this context; printing it with the attributes is left to the
		// caller.
		job.setPrintable(context);
	}

	/**
	 * Only OK saves state and builds the job; cancel and window close just hide and dispose.
	 */
	private void doClose(int retStatus)
	{
		returnStatus = retStatus;
		// Only OK saves and builds; cancel and window close skip straight to hiding.
		if(RET_CANCEL != returnStatus)
		{
			// The state is filled from the controls before buildJob, which reads columns, headers
			// and selection from the state, not from the controls.
			state.selection = printSelection.getSelectionState();
			state.columns = ((Number) columnSpinner.getValue()).intValue();
			state.headers = headerCheck.isSelected();
			// Saved under the same key that initPrintJob loads from, so the next dialog starts
			// with these choices.
			state.saveState("Dialog");

			buildJob();
		}
		setVisible(false);
		// After dispose the dialog is no longer displayable, so a later show packs it again.
		dispose();
	}

	@Override
	public void show()
	{
		// Packs only when the dialog has no native peer yet, so a size the user gave an already
		// shown dialog is kept.
		if(!isDisplayable())
			pack();

		JRootPane rp = getRootPane();
		// Enter in the dialog triggers OK and thus printing.
		rp.setDefaultButton(okButton);
		super.show();
	}

	public void setGameView(GameView gameView)
	{
		// Must be set before initPrintJob, which reads the view's game and file.
		this.gameView = gameView;
	}
}
