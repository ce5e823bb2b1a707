package alromex.tools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.alromex.sgf.SGFUtil;

/**
 * Plain text editor that reads and writes files in a chosen character set, for example
 * translation files that are not in the platform encoding. The character set selected when a
 * file is opened, reloaded or saved is the one used for it.
 */
public class TextEditor extends JFrame {

    private JTextArea textArea;
    private JComboBox<String> charsetCombo;
    private JButton openButton;
    private JButton reloadButton;
    private JButton saveButton;
    private JButton saveAsButton;
    /**
     * One chooser is kept, so Open and Save As start in the last folder used.
     */
    private JFileChooser chooser = new JFileChooser();
    /**
     * The file being edited, null until one is opened or saved.
     */
    private File file;

    /**
     * Opens a new, empty editor window.
     */
    public static void start() {
        new TextEditor().setVisible(true);
    }

    public TextEditor() {
        initComponents();
    }

    private void initComponents() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("AlroMex Text Editor");

        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        openButton = new JButton("Open...");
        reloadButton = new JButton("Reload");
        saveButton = new JButton("Save");
        saveAsButton = new JButton("Save As...");
        // These are all the character sets this Java runtime offers, sorted by name. UTF-8 is
        // preselected.
        charsetCombo = new JComboBox<String>(
                Charset.availableCharsets().keySet().toArray(new String[0]));
        charsetCombo.setSelectedItem(StandardCharsets.UTF_8.name());

        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Reload and Save are enabled only once a file is set, so load and save never get
                // a null file from here.
                if (e.getSource() == openButton)
                    open();
                else if (e.getSource() == reloadButton)
                    load(file);
                else if (e.getSource() == saveButton)
                    save(file);
                else if (e.getSource() == saveAsButton)
                    saveAs();
            }
        };
        openButton.addActionListener(listener);
        reloadButton.addActionListener(listener);
        saveButton.addActionListener(listener);
        saveAsButton.addActionListener(listener);
        top.add(openButton);
        top.add(reloadButton);
        top.add(saveButton);
        top.add(saveAsButton);
        top.add(new JLabel("Character set:"));
        top.add(charsetCombo);
        getContentPane().add(top, BorderLayout.NORTH);

        textArea = new JTextArea();
        JScrollPane scroll = new JScrollPane(textArea);
        scroll.setPreferredSize(new Dimension(700, 500));
        getContentPane().add(scroll, BorderLayout.CENTER);
        updateState();
        pack();
    }

    /**
     * The names come from availableCharsets, so forName finds each of them.
     */
    private Charset getCharset() {
        return Charset.forName((String) charsetCombo.getSelectedItem());
    }

    /**
     * Reload and Save need a file.
     */
    private void updateState() {
        reloadButton.setEnabled(file != null);
        saveButton.setEnabled(file != null);
        setTitle(file != null ? "AlroMex Text Editor - " + file.getPath() : "AlroMex Text Editor");
    }

    private void open() {
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
            return;
        load(chooser.getSelectedFile());
    }

    private void saveAs() {
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
            return;
        save(chooser.getSelectedFile());
    }

    /**
     * Reads f decoded with the selected character set; the text shown so far is replaced.
     */
    void load(File f) {
        try {
            byte[] data = Files.readAllBytes(f.toPath());
            textArea.setText(new String(data, getCharset()));
            textArea.setCaretPosition(0);
            // The file is taken over only after a successful read.
            file = f;
            updateState();
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "Error reading " + f + ": " + ex, "Open failed", JOptionPane.ERROR_MESSAGE);
            SGFUtil.logWarning("Reading " + f, ex);
        }
    }

    /**
     * Writes the text to f encoded with the selected character set.
     */
    void save(File f) {
        try {
            // Creates or overwrites f. Characters the selected set cannot encode are written as
            // that set's replacement bytes.
            Files.write(f.toPath(), textArea.getText().getBytes(getCharset()));
            // After Save As, Save and Reload use the new file.
            file = f;
            updateState();
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "Error writing " + f + ": " + ex, "Save failed", JOptionPane.ERROR_MESSAGE);
            SGFUtil.logWarning("Writing " + f, ex);
        }
    }
}
