/*
 * Dialog content that shows the results of one BackgroundSearch in a BrowsePanel. putNewValue
 * hands the search to a ResultModel, starts the model and sets it as the browse panel's root
 * column. Closing the dialog cancels the search. The panel edits nothing, so applyToValue returns
 * null.
 */
package alromex.gui.database;

import alromex.gui.Utilities;
import alromex.gui.browse.BrowsePanel;
import alromex.gui.editor.BaseDialogContent;
import alromex.gui.editor.BaseDialogContentVisibility;

import javax.swing.JButton;
import javax.swing.JPanel;

public class SearchResultPanel extends JPanel implements BaseDialogContent, BaseDialogContentVisibility {

	private BackgroundSearch search;
	private ResultModel resultModel;
	private BrowsePanel browsePanel;

	public SearchResultPanel() {
		initComponents();
		resultModel = new ResultModel();
	}


	@Override
	public void resetValue() {
		
	}

	@Override
	public String getDialogTitle() {
		return Utilities
				.getString("alromex/text/EditText", "SEARCH_CAP"); 
	}

	@Override
	public String getDialogHelpID() {
		return "alromex.dialogs.search";
	}



	private void initComponents() {
		browsePanel = new BrowsePanel();
		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
		this.setLayout(layout);
		// The browse panel fills the whole dialog, preferring 684 by 483 pixels and growing
		// without limit.
		layout.setHorizontalGroup(
				layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(2, browsePanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 684, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(2, browsePanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 483, Short.MAX_VALUE)
		);
	}


	@Override
	public void putNewValue(Object val) {
		setSearch((BackgroundSearch)val);
		browsePanel.setRootColumn(resultModel);
	}


	@Override
	public Object applyToValue(Object val) {
		return null;
	}

	/**
	 * Any previous search is cancelled before it is replaced. Passing null, as doClose does,
	 * cancels it and starts nothing new.
	 */
	public void setSearch(BackgroundSearch s) {
		if (this.search != null) {
			search.cancelSearch();
		}
		this.search = s;
		this.resultModel.setSearch(s);
		if (s != null) {
			resultModel.start();
		}
	}


	@Override
	public void doClose(int retStatus) {
		this.setSearch(null);
	}
	@Override
	public void doShow() {
		// nop		
	}

	public JButton getDefaultButton() {
		return null;
	}

}
