package alromex.gui;

import alromex.gui.browse.BrowsePanel;
import alromex.gui.browse.GameColumnModel;
import alromex.gui.editor.DialogUtils;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.util.GameData;
import net.alromex.sgf.util.GameIdentity;
import net.alromex.sgf.util.GamePosition;

import org.jdesktop.layout.GroupLayout;

/**
 * Dialog to show game navigator.
 * 
 */
public class NavigationDialog extends DialogUtils {

	/**
	 * Creates new form NavigationDialog
	 */
	public NavigationDialog(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
	}

	private GameView gameview;
	/**
	 * Reloads the browser whenever the observed view reports a new "game". The listener is added
	 * in setGameview, stays while the dialog is closed so a reopened dialog shows the current game,
	 * and is moved when another view is set.
	 */
	PropertyChangeListener propertyListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals("game")) {
				setGame(gameview.getGame());
			}
		}
	};

	// <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {
		jPanel1 = new JPanel();
		jButton1 = new JButton();
		tabbedPane = new JTabbedPane();
		browser = new BrowsePanel();
		okButton = new JButton();
		FormListener formListener = new FormListener();

		jPanel1.setLayout(new FlowLayout(FlowLayout.RIGHT));

		jButton1.setText("jButton1");
		jPanel1.add(jButton1);

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		tabbedPane.addTab("tab1", browser);

		okButton.setText(Utilities.getString("alromex/text/GuiText",
				"DIALOG_CLOSE"));
		okButton.addActionListener(formListener);

		GroupLayout layout = new GroupLayout(
				getContentPane());
		getContentPane().setLayout(layout);
		layout
				.setHorizontalGroup(layout
						.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
						.add(layout
								.createSequentialGroup()
								.addContainerGap()
								.add(
										layout
												.createParallelGroup(
														org.jdesktop.layout.GroupLayout.LEADING)
												.add(
														org.jdesktop.layout.GroupLayout.TRAILING,
														okButton)
												.add(tabbedPane,
														org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
														588, Short.MAX_VALUE))
								.addContainerGap()));
		layout
				.setVerticalGroup(layout
						.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
						.add(
								org.jdesktop.layout.GroupLayout.TRAILING,
								layout
										.createSequentialGroup()
										.addContainerGap()
										.add(tabbedPane,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												416, Short.MAX_VALUE)
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(okButton).addContainerGap()));
		pack();
	}// </editor-fold>//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private BrowsePanel browser;
	private JButton jButton1;
	private JPanel jPanel1;
	private JButton okButton;
	private JTabbedPane tabbedPane;

	// End of variables declaration//GEN-END:variables
	private class FormListener implements ActionListener {
		FormListener() {
		}

		public void actionPerformed(ActionEvent evt) {
			if (evt.getSource() == okButton) {
				NavigationDialog.this.okButtonActionPerformed(evt);
			}
		}
	}

	private void okButtonActionPerformed(ActionEvent evt) {
		doClose();
	}

	private void doClose() {
		setVisible(false);
		dispose();
	}

	/**
	 * g must be non-null, because its root is read right away.
	 */
	protected void setGame(Game g) {
		browser.setRootColumn(createColumnModel(g));
	}

	/**
	 * Columns of the game that open its positions as the game number in its file; the file as
	 * saved, or the file's current text where it is new or modified.
	 */
	static GameColumnModel createColumnModel(final Game g) {
		class Shown extends GameData implements GamePosition {
			public GameData getGameData() {
				return this;
			}

			public Node getNode(Game game) {
				return game.getRootNode();
			}

			public Node getNode() {
				return g.getRootNode();
			}

			public GameIdentity getGameIdentity() {
				return null;
			}

			public String getUriString() {
				return g.getSGFFile().getUriString();
			}

			public String getContainerName() {
				return null;
			}

			public String getFileName() {
				return null;
			}

			public int getGameNro() {
				return g.getSGFFile().getGameIndex(g);
			}

			public File getFile() {
				return g.getSGFFile().isModified() ? null : g.getSGFFile().getFile();
			}

			public InputStream getStream() throws IOException {
				return new ByteArrayInputStream(g.getSGFFile().write());
			}

			public Game getSGFGame() {
				return g;
			}
		}
		GameColumnModel model = new GameColumnModel(g, g.getRoot());
		model.setGamePos(new Shown());
		return model;
	}

	public GameView getGameview() {
		return gameview;
	}

	/**
	 * Registers the listener and shows the current game at once. Calling this again moves the
	 * listener from the previous view to the new one.
	 */
	public void setGameview(GameView gameview) {
		if (this.gameview != null)
			this.gameview.removePropertyChangeListener(propertyListener);
		this.gameview = gameview;
		gameview.addPropertyChangeListener(propertyListener);
		setGame(gameview.getGame());
	}

}
