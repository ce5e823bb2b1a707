/*
 * Shows a database directory path in a read-only field on top, with the word-wrapped status text
 * DbManager gives for that path below it. updateStatus refreshes both, and the size overrides pin
 * the width to 400 pixels.
 */
package alromex.gui.database;

import java.awt.Dimension;

import javax.swing.JPanel;

/** Panel showing current database status towards the user.
 *
 */
public class DatabaseStatus extends JPanel
{
    // Variables declaration - do not modify
    private javax.swing.JTextField dirPathTextField;
    private javax.swing.JTextArea statusTextArea;
	// End of variables declaration
	
	/** Creates new form DatabaseStatus */
	public DatabaseStatus()
	{
		initComponents();
	}
    
	private void initComponents() {
        
        dirPathTextField = new javax.swing.JTextField();
        statusTextArea = new javax.swing.JTextArea();

        setLayout(new java.awt.BorderLayout());

        dirPathTextField.setEditable(false);
        add(dirPathTextField, java.awt.BorderLayout.NORTH);

        statusTextArea.setBackground(new java.awt.Color(238, 238, 238));
        statusTextArea.setColumns(20);
        statusTextArea.setEditable(false);
        statusTextArea.setLineWrap(true);
        statusTextArea.setRows(5);
        statusTextArea.setWrapStyleWord(true);
        add(statusTextArea, java.awt.BorderLayout.CENTER);

    }
	
	public void updateStatus(String path)
	{
		dirPathTextField.setText(path);
		// The status text is fetched again on every call, and this panel keeps no copy of it.
		statusTextArea.setText(DbManager.getDbManager()
				.databaseStatus(path));
	}
	
	/**
	 * @see java.awt.Component#getPreferredSize()
	 */
	public Dimension getPreferredSize()
	{
		Dimension d = super.getPreferredSize();
		// Only the height comes from the BorderLayout; the width is fixed at 400 so the
		// line-wrapped text area has a set width to wrap in.
		return new Dimension(400, d.height);
	}
	
	/**
	 * @see java.awt.Component#getMinimumSize()
	 */
	public Dimension getMinimumSize()
	{
		Dimension d = super.getMinimumSize();
		return new Dimension(400, d.height);
	}

}
