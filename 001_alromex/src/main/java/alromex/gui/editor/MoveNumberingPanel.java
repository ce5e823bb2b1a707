/*
 * Dialog content for the move-numbering settings of a ValueFigure: whether move numbers are
 * adjusted, and whether numbering continues, restarts from 1 or restarts from a number the user
 * types. Every button action and every edit of the start-number text builds a new ValueFigure from
 * the controls with applyToValue(null) and fires it as PROPERTY_FIGURE_VALUE. putNewValue loads
 * one value. The array form loads the first value and then, using the tristate controls, turns the
 * adjust check box to don't care wherever a later value disagrees. The start-number field is
 * enabled only while its own radio button is selected.
 */
package alromex.gui.editor;

import alromex.gui.Utilities;
import alromex.gui.editField.FormatField;
import alromex.gui.editField.TriState;
import alromex.gui.editField.TristateButtonGroup;
import alromex.gui.editField.TristateCheckBox;
import alromex.gui.editField.TristateRadioButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.alromex.sgf.property.ValueFigure;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

@SuppressWarnings("serial")
public class MoveNumberingPanel extends JPanel implements ChangeListener,
        BaseDialogMultiContent {

    /** Fired property when the value changes
     */
    public final static String PROPERTY_FIGURE_VALUE = "PROPERTY_FIGURE_VALUE";

    /**
     * When true, the continue and adjust options are hidden and disabled, leaving only the restart
     * choices.
     */
    private boolean onlyStartNumber;
    private boolean noStartNumber;
    /**
     * Refers to the same object as NumberingGroup, typed as a TristateButtonGroup for the tristate
     * calls; assigned in the constructor.
     */
    TristateButtonGroup triNumberingGroup;

    private JRadioButton NoNumberChange;
    private JCheckBox NumberAdjust;
    private ButtonGroup NumberingGroup;
    private JRadioButton Start1Numbering;
    private JRadioButton StartAnyNumbering;
    private FormatField StartNumber;
    private JLabel jLabel1;

    /**
     * Creates new form MoveNumberingPanel
     */
    public MoveNumberingPanel() {
        initComponents();
        // The cast relies on initComponents having created NumberingGroup as a
        // TristateButtonGroup, so it must follow that call.
        triNumberingGroup = (TristateButtonGroup) NumberingGroup;
        // Listening on the button model catches selection changes from any source, including
        // putNewValue, so the start-number field's enabled state stays in step.
        StartAnyNumbering.getModel().addChangeListener(this);
        // Each insertion or removal of text fires the value again, so listeners see the number
        // while it is being typed.
        StartNumber.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                fireValueChange();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                fireValueChange();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                fireValueChange();
            }
        });
    }

    @Override
    public String getDialogHelpID() {
        return "alromex.dialogs.editnumbering";
    }

    /** initialize the components
     */
    private void initComponents() {
        NumberingGroup = new TristateButtonGroup();
        jLabel1 = new JLabel();
        NoNumberChange = new TristateRadioButton();
        NumberAdjust = new TristateCheckBox(false);
        Start1Numbering = new TristateRadioButton();
        StartAnyNumbering = new TristateRadioButton();
        StartNumber = new FormatField();

        FormListener formListener = new FormListener();

        jLabel1.setText(
                Utilities.getString("alromex/text/EditText", "CF_NUMBERING")); // NOI18N

        NumberingGroup.add(NoNumberChange);
        // Continuing the numbering is the initial choice, which is why StartNumber starts disabled
        // below.
        NoNumberChange.setSelected(true);
        NoNumberChange.setText(EditUtil.getString("CF_CONTINUE_NUMBERING")); // NOI18N
        NoNumberChange.addActionListener(formListener);

        NumberAdjust.setSelected(true);
        NumberAdjust.setText(EditUtil.getString("CF_ADJUST_NUMBER")); // NOI18N
        NumberAdjust.addActionListener(formListener);

        NumberingGroup.add(Start1Numbering);
        Start1Numbering.setText(EditUtil.getString("CF_START_FROM_1")); // NOI18N
        Start1Numbering.addActionListener(formListener);

        NumberingGroup.add(StartAnyNumbering);
        StartAnyNumbering.setText(EditUtil.getString("CF_START_FROM_ANY")); // NOI18N
        StartAnyNumbering.addActionListener(formListener);

        StartNumber.setHorizontalAlignment(
                javax.swing.SwingConstants.TRAILING);
        StartNumber.setText("1"); // NOI18N
        StartNumber.setEnabled(false);
        // Restricts the field to whole numbers; applyToValue reads it with getLongValue.
        StartNumber.setIntValueOnly(true);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                .add(jLabel1)
                .add(layout.createSequentialGroup()
                .add(12, 12, 12)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                .add(NoNumberChange)
                .add(NumberAdjust)
                .add(Start1Numbering)
                .add(layout.createSequentialGroup()
                .add(StartAnyNumbering)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(StartNumber, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)))))
                .addContainerGap()));
        // Vertically the adjust check box comes first, then the three numbering choices, with the
        // start-number field on the last choice's row.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .add(jLabel1)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(NumberAdjust)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(NoNumberChange)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(Start1Numbering)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                .add(StartAnyNumbering)
                .add(StartNumber, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))));
    }

    /**
     * Routes each control's action event, by its source, to the matching handler; every handler
     * ends in fireValueChange.
     */
    private class FormListener implements ActionListener {

        FormListener() {
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            if (evt.getSource() == MoveNumberingPanel.this.NumberAdjust) {
                MoveNumberingPanel.this.NumberAdjustActionPerformed(evt);
            } else if (evt.getSource() == MoveNumberingPanel.this.NoNumberChange) {
                MoveNumberingPanel.this.NoNumberChangeActionPerformed(evt);
            } else if (evt.getSource() == MoveNumberingPanel.this.Start1Numbering) {
                MoveNumberingPanel.this.Start1NumberingActionPerformed(evt);
            } else if (evt.getSource() == MoveNumberingPanel.this.StartAnyNumbering) {
                MoveNumberingPanel.this.StartAnyNumberingActionPerformed(evt);
            }
        }
    }

    private void NumberAdjustActionPerformed(java.awt.event.ActionEvent evt) {
        fireValueChange();
    }

    private void NoNumberChangeActionPerformed(java.awt.event.ActionEvent evt) {
        fireValueChange();
    }

    private void Start1NumberingActionPerformed(
            java.awt.event.ActionEvent evt) {
        fireValueChange();
    }

    private void StartAnyNumberingActionPerformed(
            java.awt.event.ActionEvent evt) {
        fireValueChange();
    }

    private void fireValueChange() {
        // Passing null as the old value means the event is never suppressed as unchanged; the new
        // value is a fresh ValueFigure built from the controls, not the one last loaded.
        firePropertyChange(PROPERTY_FIGURE_VALUE, null, applyToValue(null));
    }

    /**
     * Switches the four buttons and their group between two-state and three-state behaviour;
     * turning it off also clears the group's multi-value marks so a single loaded value shows a
     * definite choice.
     */
    private void enableTristate(boolean ena) {
        ((TristateCheckBox) NumberAdjust).setEnableTriState(ena);
        ((TristateRadioButton) Start1Numbering).setEnableTriState(ena);
        ((TristateRadioButton) StartAnyNumbering).setEnableTriState(ena);
        ((TristateRadioButton) NoNumberChange).setEnableTriState(ena);
        triNumberingGroup.setEnableTristate(ena);
        if (!ena) {
            triNumberingGroup.clearMultiValue();
        }
    }

    /**
     * Turns the check box to don't care when another value's flag differs from its current
     * selection, and leaves it unchanged when they agree.
     */
    private void mergeSelectedCheck(JCheckBox box, boolean state) {

        if (box.isSelected() != state) {
            ((TristateCheckBox) box).setState(TriState.TRI_DONT_CARE);
        }
    }

    /**
     * When another value disagrees with this radio button's selection, marks the button in the
     * group as holding mixed values and shows it as don't care.
     */
    private void mergeSelectedRatio(JRadioButton box, boolean state) {
        if (box.isSelected() != state) {
            TristateRadioButton triBox = (TristateRadioButton) box;
            triNumberingGroup.setMultiValue(triBox.getModel(), true);
            triBox.setState(TriState.TRI_DONT_CARE);
        }
    }

    /**
     * True only for a definite state; a null or don't-care state means the values disagree, so
     * they must not be overwritten.
     */
    private boolean fixedValue(JCheckBox box) {
        TriState state = ((TristateCheckBox) box).getState();
        return state != null && state != TriState.TRI_DONT_CARE;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Runs on any change of the StartAnyNumbering model, so the field is enabled exactly while
        // that choice is selected.
        StartNumber.setEnabled(StartAnyNumbering.isSelected());
    }

    public boolean isOnlyStartNumber() {
        return onlyStartNumber;
    }

    public void setOnlyStartNumber(boolean onlyStart) {
        // The continue and adjust options are shown and enabled only when onlyStart is false.
        onlyStartNumber = onlyStart;
        NoNumberChange.setEnabled(!onlyStartNumber);
        NoNumberChange.setVisible(!onlyStartNumber);
        NumberAdjust.setEnabled(!onlyStartNumber);
        NumberAdjust.setVisible(!onlyStartNumber);
    }

    @Override
    public Object applyToValue(Object val) {
        // A null argument starts from a new ValueFigure built with true; fireValueChange gets its
        // value this way.
        if (val == null) {
            val = new ValueFigure(true);
        }
        // Anything other than a ValueFigure yields null, and nothing is modified.
        if (!(val instanceof ValueFigure)) {
            return null;
        }
        ValueFigure value = (ValueFigure) val;
        // The adjust flag is written only when the check box holds a definite state, so a
        // don't-care state keeps each value's own setting.
        if (fixedValue(NumberAdjust)) {
            value.setScaleNumbers(NumberAdjust.isSelected());
        }
        Integer numVal = null;
        // The continue choice stores a null new number; if no numbering choice is selected, the
        // value's new number is left as it was.
        if (NoNumberChange.isSelected()) {
            value.setNewNumber(null);
        } else if (Start1Numbering.isSelected()) {
            value.setNewNumber(1);
        } else if (StartAnyNumbering.isSelected()) {
            try {
                // Unparsable text leaves numVal null, and that null is then stored as the new
                // number, the same as the continue choice stores.
                numVal = (int) StartNumber.getLongValue();
            } catch (NumberFormatException nf) {
            }
            if (numVal != null) {
                // Clamps to 1 to 9999: typing 0 stores 1 and typing 12345 stores 9999.
                if (numVal < 1) {
                    numVal = 1;
                }
                if (numVal > 9999) {
                    numVal = 9999;
                }
            }
            value.setNewNumber(numVal);
        }

        // Returns the given or newly made object, modified in place.
        return val;
    }

    @Override
    public void putNewValue(Object val) {
        // Tristate mode is switched off first, even when the argument is rejected below.
        enableTristate(false);
        if (!(val instanceof ValueFigure)) {
            return;
        }
        ValueFigure value = (ValueFigure) val;
        NumberAdjust.setSelected(value.isScaleNumbers());
        // Keeps the option set in step with the figure: a figure that is not a start figure gets
        // only the restart choices.
        if (isOnlyStartNumber() != !value.isStartFigure()) {
            setOnlyStartNumber(!value.isStartFigure());
        }
        Integer Num = value.getNewNumber();
        // Without a new number, a start figure shows the continue choice; any other figure, whose
        // continue choice is hidden, shows restart from 1.
        if (Num == null) {
            if (value.isStartFigure()) {
                NoNumberChange.setSelected(true);
            } else {
                Start1Numbering.setSelected(true);
            }
        } else {
            int num = Num;
            if (num == 1) {
                Start1Numbering.setSelected(true);
            } else {
                StartAnyNumbering.setSelected(true);
            }
            // For a number of 1 the restart-from-1 button is chosen and the field still reads 1;
            // for 7 the any-number choice is selected and the field reads 7.
            StartNumber.setLongValue(num);
        }
    }

    @Override
    public void putNewValue(Object[] val) {
        // The cast throws ClassCastException unless the array is a ValueFigure array, and an empty
        // array fails on val[0].
        ValueFigure[] newValue = (ValueFigure[]) val;
        putNewValue(val[0]);
        // Tristate mode is enabled only after the first value is loaded, because that load turns
        // it off.
        enableTristate(true);
        for (int ct = 1; ct < newValue.length; ct++) {
            ValueFigure value = newValue[ct];
            // Each later value is compared with the adjust check box; a single disagreement turns
            // it to don't care.
            mergeSelectedCheck(NumberAdjust, value.isScaleNumbers());
            Integer Num = value.getNewNumber();
            if (Num == null) {
                if (value.isStartFigure()) {
                } else {
                }
            } else {
                int num = Num;
                if (num == 1) {
                } else {
                }
            }
        }

    }

    @Override
    public String getDialogTitle() {
        return EditUtil.getString("EDITNUM_CAP");
    }

    @Override
    public void resetValue() { }
}
