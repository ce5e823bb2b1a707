package alromex.gui.editField;

import alromex.gui.Utilities;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JRadioButton;
import javax.swing.colorchooser.AbstractColorChooserPanel;

/**
 * A class which extends AbstractColorChooserPanel to provide a new ColorChooser
 * panel to the JColorChooser dialog.  The user of this chooser panel can pick 
 * up one of the pre-defined board colours.
 *
 * @see javax.swing.JColorChooser
 */

public class BoardColorChooserPanel extends AbstractColorChooserPanel
{
    /** The neutral colour.*/
    public  static final Color neutral = Utilities.getDefaultColor();
    
    /** The Kaya colour.*/
    public  static final Color kaya = new Color(237, 206, 125);
    
    /** The Katsura colour.*/
    public  static final Color katsura = new Color(201, 143, 75);
    
    /** The ShinKaya colour.*/
    public  static final Color shinKaya = new Color(231, 207, 143);
    
    /** The Hiba colour.*/
    public  static final Color hiba = new Color(233, 179, 98);
    

    /**
     * Creates new form BoardColorChooserPanel
     */
    public BoardColorChooserPanel()
    {
        initComponents();
    }
    
    /** Inherited. */
    public void updateChooser()
    {
        // A colour that is not one of the five presets leaves the current button selection as it
        // is.
        Color color = getColorFromModel();
        // Matching uses Color.equals, so the alpha value must also match for a button to be
        // chosen.
        if (neutral.equals(color))
                defaultButton.setSelected(true);
        else if (kaya.equals(color))
                kayaButton.setSelected(true);
        else if (katsura.equals(color))
                katsuraButton.setSelected(true);
        else if (shinKaya.equals(color))
                shinKayaButton.setSelected(true);
        else if (hiba.equals(color))
                hibaButton.setSelected(true);
    }
    
    /** Inherited. */
    protected void buildChooser()
    {
        // The buttons are already built in the constructor, so this only marks the panel for
        // layout.
        invalidate();
    }
    
    /** Retrieves the visible name of this color panel.
     *
     * @return the visible name of this color panel.
     */
    public String getDisplayName()
    {
        return Utilities.getString("alromex/text/EditText", "BOARDCOLOR_CAP");
    }
    
    /** Retrieves the display icon for small scaling purpose.
     *
     * @return null
     */
    public Icon getSmallDisplayIcon()
    {
        return null;
    }
    
    /** Retrieves the display icon for large scaling purpose.
     *
     * @return null.
     */
    public Icon getLargeDisplayIcon()
    {
        return null;
    }
    
    /** Build the button group including the default button. */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        colorButtonGroup = new ButtonGroup();
        defaultButton = new JRadioButton();
        kayaButton = new JRadioButton();
        katsuraButton = new JRadioButton();
        shinKayaButton = new JRadioButton();
        hibaButton = new JRadioButton();

        FormListener formListener = new FormListener();

        // Zero rows with one column stacks one radio button per row, with as many rows as needed.
        setLayout(new GridLayout(0, 1, 10, 10));

        // Each button's background shows its own preset colour as a sample.
        defaultButton.setBackground(neutral);
        colorButtonGroup.add(defaultButton);
        defaultButton.setText(Utilities.getString("alromex/text/EditText", "BOARDCOLOR_DEFAULT"));
        // With the border and margin removed, the coloured background fills the whole row.
        defaultButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        defaultButton.setMargin(new Insets(0, 0, 0, 0));
        defaultButton.addActionListener(formListener);
        add(defaultButton);

        kayaButton.setBackground(kaya);
        colorButtonGroup.add(kayaButton);
        kayaButton.setText(Utilities.getString("alromex/text/EditText", "BOARDCOLOR_KAYA"));
        kayaButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        kayaButton.setMargin(new Insets(0, 0, 0, 0));
        kayaButton.addActionListener(formListener);
        add(kayaButton);

        katsuraButton.setBackground(katsura);
        colorButtonGroup.add(katsuraButton);
        katsuraButton.setText(Utilities.getString("alromex/text/EditText", "BOARDCOLOR_KATSURA"));
        katsuraButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        katsuraButton.setMargin(new Insets(0, 0, 0, 0));
        katsuraButton.addActionListener(formListener);
        add(katsuraButton);

        shinKayaButton.setBackground(shinKaya);
        colorButtonGroup.add(shinKayaButton);
        shinKayaButton.setText(Utilities.getString("alromex/text/EditText", "BOARDCOLOR_SHINKAYA"));
        shinKayaButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        shinKayaButton.setMargin(new Insets(0, 0, 0, 0));
        shinKayaButton.addActionListener(formListener);
        add(shinKayaButton);

        hibaButton.setBackground(hiba);
        colorButtonGroup.add(hibaButton);
        hibaButton.setText(Utilities.getString("alromex/text/EditText", "BOARDCOLOR_HIBA"));
        hibaButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        hibaButton.setMargin(new Insets(0, 0, 0, 0));
        hibaButton.addActionListener(formListener);
        add(hibaButton);

    }//GEN-END:initComponents

    /** FormListener - GUI activity listener. */
    private class FormListener implements ActionListener
    {
        FormListener() {}
        /** Delegation Calls. */
        public void actionPerformed(ActionEvent evt)
        {
            if (evt.getSource() == defaultButton)
                defaultButtonActionPerformed(evt);
            else if (evt.getSource() == kayaButton)
                kayaButtonActionPerformed(evt);
            else if (evt.getSource() == katsuraButton)
                katsuraButtonActionPerformed(evt);
            else if (evt.getSource() == shinKayaButton)
                shinKayaButtonActionPerformed(evt);
            else if (evt.getSource() == hibaButton)
                hibaButtonActionPerformed(evt);
        }
    }

    /**
     * Action performed delegation.
     *
     * @param evt ActionEvent
     */
    private void hibaButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_hibaButtonActionPerformed
    {
        // Setting the model colour tells JColorChooser listeners, which then call updateChooser.
        getColorSelectionModel().setSelectedColor(hiba);
    }//GEN-LAST:event_hibaButtonActionPerformed

    /**
     * Action performed delegation.
     *
     * @param evt ActionEvent
     */
    private void shinKayaButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_shinKayaButtonActionPerformed
    {
        getColorSelectionModel().setSelectedColor(shinKaya);
    }//GEN-LAST:event_shinKayaButtonActionPerformed

    /**
     * Action performed delegation.
     *
     * @param evt ActionEvent
     */
    private void defaultButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_defaultButtonActionPerformed
    {
        getColorSelectionModel().setSelectedColor(neutral);
    }//GEN-LAST:event_defaultButtonActionPerformed

    /**
     * Action performed delegation.
     *
     * @param evt ActionEvent
     */
    private void katsuraButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_katsuraButtonActionPerformed
    {
        getColorSelectionModel().setSelectedColor(katsura);
    }//GEN-LAST:event_katsuraButtonActionPerformed

    /**
     * Action performed delegation.
     *
     * @param evt ActionEvent
     */
    private void kayaButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_kayaButtonActionPerformed
    {
        getColorSelectionModel().setSelectedColor(kaya);
    }//GEN-LAST:event_kayaButtonActionPerformed

    // Variables declaration - do not modify GEN-BEGIN:variables
    private ButtonGroup colorButtonGroup;
    private JRadioButton defaultButton;
    private JRadioButton hibaButton;
    private JRadioButton katsuraButton;
    private JRadioButton kayaButton;
    private JRadioButton shinKayaButton;
    // End of variables declaration//GEN-END:variables
        
}
