/*
 * Builds the print wizard's last page from three texts in the WizardText resource bundle: a
 * header, a heading label and a read-only wrapped text area, placed with GroupLayout. The
 * constructor calls initComponents once, and the page holds no state besides these two components.
 */
package alromex.gui.print.wizard;

import alromex.gui.Utilities;
import alromex.gui.editor.BaseWizardPage;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

/**
 * Last page of the print wizard: tells what Finish does. The preview beside
 * the page shows the diagrams that are added.
 */
public class PrintLastPage extends BaseWizardPage
{
    /** Creates new form PrintLastPage */
    public PrintLastPage()
    {
        // All components are created and placed here; the page has no behaviour of its own beyond
        // the base class.
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {
        jLabel1 = new JLabel();
        jTextArea1 = new JTextArea();

        // setHeaderText comes from BaseWizardPage. Its key differs from the label's key below, so
        // the page shows two separate texts.
        setHeaderText(Utilities.getString("alromex/text/WizardText",
                                          "PRINTWIZARD_LAST_PAGE"));
        jLabel1.setText(Utilities.getString("alromex/text/WizardText",
                                            "PRINTWIZARD_HEADING"));
        // Read-only wrapped text on the panel background, as on the other pages.
        jTextArea1.setEditable(false);
        // The look-and-feel's panel colour makes the text area blend into the page instead of
        // looking like an input field.
        jTextArea1.setBackground(UIManager.getDefaults().getColor("Panel.background"));
        // The horizontal group below gives the area a fixed 300-pixel width, so the column count
        // barely affects its width.
        jTextArea1.setColumns(20);
        // The panel's font is used instead of the text area's default, so the text matches the
        // rest of the page.
        jTextArea1.setFont(getFont());
        // Line wrap together with word wrap breaks the text between words inside the fixed
        // 300-pixel width.
        jTextArea1.setLineWrap(true);
        jTextArea1.setWrapStyleWord(true);
        jTextArea1.setText(Utilities.getString("alromex/text/WizardText",
                                               "PRINTWIZARD_LAST_TEXT"));

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The label sits at the left container gap, and the text area is indented 12 pixels
        // further. The trailing gap can grow to Short.MAX_VALUE, so any extra width goes to the
        // right.
        layout.setHorizontalGroup(
          layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
          .addContainerGap()
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addComponent(jLabel1)
          .addGroup(layout.createSequentialGroup()
          .addGap(12, 12, 12)
          .addComponent(jTextArea1, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)))
          .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The label comes first, then a related gap, then the text area at its preferred height,
        // which depends on how the text wraps at 300 pixels. The trailing gap takes any extra
        // height, so both components stay at the top.
        layout.setVerticalGroup(
          layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
          .addContainerGap()
          .addComponent(jLabel1)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(jTextArea1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * Both are assigned only in initComponents.
     */
    private JLabel jLabel1;
    private JTextArea jTextArea1;
}
