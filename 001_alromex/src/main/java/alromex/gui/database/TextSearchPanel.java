package alromex.gui.database;

import alromex.gui.editor.BaseDialogContent;
import alromex.gui.editor.EditUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.alromex.database.textSearch.LuceneConnection;

import org.apache.lucene.queryParser.ParseException;

/**
 * Developer monitor of the text index of the database: runs a Lucene query and shows the hits
 * that LuceneConnection reports, beside the table of the games of the open database.
 * putNewValue(null) clears the results and closes the index reader, so the next query sees the
 * index as it is then.
 */
public class TextSearchPanel extends javax.swing.JPanel implements BaseDialogContent
{
	/** Opens the index of the database in the constructor. */
	private static class Connection extends LuceneConnection
	{
		Connection(String path) throws IOException
		{
			createConnection(path);
		}
	}

	private Connection connection;

	/** Whether a query opened the index reader of the connection. */
	private boolean readerOpen = false;

	private final JTextField queryTextField = new JTextField(30);

	private final JButton searchButton = new JButton();

	private final JTextArea resultTextArea = new JTextArea(15, 50);

	public TextSearchPanel()
	{
		setLayout(new BorderLayout(5, 5));
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		JPanel queryPanel = new JPanel(new BorderLayout(5, 0));
		queryPanel.add(new JLabel(EditUtil.getString("TEXTSEARCH_QUERY")), BorderLayout.WEST);
		queryPanel.add(queryTextField, BorderLayout.CENTER);
		searchButton.setText(EditUtil.getString("TEXTSEARCH_SEARCH"));
		queryPanel.add(searchButton, BorderLayout.EAST);
		add(queryPanel, BorderLayout.NORTH);
		resultTextArea.setEditable(false);
		add(new JScrollPane(resultTextArea), BorderLayout.CENTER);
		TextTableModel tableModel = new TextTableModel();
		// With no database open the table stays empty.
		if (DbManager.getDbManager().getIndexer() != null)
			tableModel.setIndexer(DbManager.getDbManager().getIndexer());
		add(new JScrollPane(new JTable(tableModel)), BorderLayout.EAST);

		ActionListener search = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				search();
			}
		};
		searchButton.addActionListener(search);
		queryTextField.addActionListener(search);
	}

	/**
	 * Runs the query. LuceneConnection reports the hits on the error stream, so that stream is
	 * caught while the query runs and shown.
	 */
	private void search()
	{
		String query = queryTextField.getText().trim();
		// An empty or blank query does nothing and keeps the previous results.
		if (query.length() == 0)
			return;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream oldErr = System.err;
		// Autoflush, and the same charset as the decoding below, so non-ASCII hits read back
		// unchanged.
		PrintStream err = new PrintStream(out, true, StandardCharsets.UTF_8);
		try
		{
			// Opened on first search; if opening throws, connection stays null and the next search
			// tries again.
			if (connection == null)
				connection = new Connection(DatabaseSettings.getDatabaseSettings().getDatabasePath());
			// System.err is process-wide, so output of any thread while the query runs lands in
			// the results.
			System.setErr(err);
			connection.search(query);
			readerOpen = true;
		}
		catch (ParseException e)
		{
			// the reader is opened before the query is parsed
			readerOpen = true;
			err.println(e.getMessage());
		}
		catch (IOException e)
		{
			err.println(e);
		}
		finally
		{
			// Restored even when the query throws something not caught here.
			System.setErr(oldErr);
		}
		resultTextArea.setText(new String(out.toByteArray(), StandardCharsets.UTF_8));
		// Scrolls the results to their first line.
		resultTextArea.setCaretPosition(0);
	}

	public String getDialogHelpID()
	{
		return null;
	}

	public String getDialogTitle()
	{
		return EditUtil.getString("TEXTSEARCH_CAP");
	}

	/** Clears the results and closes the index reader; the value is not used. */
	public void putNewValue(Object val)
	{
		resultTextArea.setText("");
		// readerOpen is set only after a connection exists, so connection is not null here.
		if (readerOpen)
		{
			// Cleared before closing, so a close that fails is not tried again.
			readerOpen = false;
			try
			{
				connection.closeReader();
			}
			catch (IOException e)
			{
				// A failed close shows its error in place of the cleared results.
				resultTextArea.setText(e.toString());
			}
		}
	}

	/** Nothing is edited. */
	public Object applyToValue(Object val)
	{
		return val;
	}

	public void resetValue()
	{
		queryTextField.setText("");
		putNewValue(null);
	}
}
