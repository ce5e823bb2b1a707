/*
 * Collects the diagram choices of a print wizard page in Swing controls and exposes each as a
 * getter and setter pair. initComponents builds the controls with their defaults, wires them to
 * one FormListener and lays them out; the constructor then runs updateEnabled so the dependent
 * controls start in the right enabled state. User changes reach FormListener, which recomputes
 * enabled states for button and box clicks and fires one generic property change, so listeners
 * must re-read every getter. Setters of buttons and boxes fire no action events, so those that
 * affect other controls call updateEnabled themselves.
 */
package alromex.gui.print.wizard;

import alromex.gui.Utilities;
import alromex.gui.editor.BaseWizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.alromex.sgf.editing.printPrep.GameType;
import net.alromex.sgf.editing.printPrep.OldDiagrams;

/**
 * Wizard page for the diagrams to generate: where the game is split into
 * diagrams, whether variations get diagrams, and what happens to the diagrams
 * already in the game. The values are those of PrintPrepSettings.
 */
public class PrintInitialPage extends BaseWizardPage
{
    /** property change identifier for user selections */
    private static final String PROPERTY_DIAGRAM_SETTINGS = "userSelections";

    /**
     * Whether the game has variations of variations to make diagrams of;
     * set by enableRecurseDiagram.
     */
    private boolean recurseAllowed = true;

    /** Creates new form PrintInitialPage */
    public PrintInitialPage()
    {
        // initComponents must run first, since updateEnabled reads the controls. The call is
        // needed because setSelected in initComponents fires no action events, so FormListener
        // never sets the initial enabled states.
        initComponents();
        updateEnabled();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {
        typeLabel = new JLabel();
        jLabel1 = new JLabel();
        addGameDiagramBox = new JCheckBox();
        splitGroup = new ButtonGroup();
        moveLimitButton = new JRadioButton();
        // Splits every 50 moves by default, from 1 to 999 in steps of 1; the diagram limit spinner
        // below starts at 2 and allows 0 to 99.
        moveLimitSpinner = new JSpinner(new SpinnerNumberModel(50, 1, 999, 1));
        sequenceButton = new JRadioButton();
        sequenceField = new JTextField();
        diagramLimitLabel = new JLabel();
        diagramLimitSpinner = new JSpinner(new SpinnerNumberModel(2, 0, 99, 1));
        addSetupDiagramBox = new JCheckBox();
        jLabel2 = new JLabel();
        variationDiagramBox = new JCheckBox();
        recurseDiagramBox = new JCheckBox();
        oldLabel = new JLabel();
        oldGroup = new ButtonGroup();
        oldRemoveButton = new JRadioButton();
        oldKeepButton = new JRadioButton();
        oldUpdateButton = new JRadioButton();

        // One listener instance serves all buttons, boxes, spinners and the sequence field's Enter
        // key; only the field's focus loss is handled separately below.
        FormListener formListener = new FormListener();

        setHeaderText(Utilities.getString("alromex/text/WizardText",
                                          "PRINTWIZARD_INITIAL_PAGE"));
        jLabel1.setText(Utilities.getString("alromex/text/WizardText",
                                            "PRINTWIZARD_GAME_DIAGRAM_LABEL"));
        // Defaults are those of PrintWizardState.State.
        addGameDiagramBox.setSelected(true);
        addGameDiagramBox.setText(Utilities.getString("alromex/text/WizardText",
                                                      "PRINTWIZARD_ADD_GAME_DIAGRAMS"));
        addGameDiagramBox.addActionListener(formListener);
        splitGroup.add(moveLimitButton);
        moveLimitButton.setSelected(true);
        moveLimitButton.setText(Utilities.getString("alromex/text/WizardText",
                                                    "PRINTWIZARD_MOVE_LIMIT"));
        moveLimitButton.addActionListener(formListener);
        moveLimitSpinner.addChangeListener(formListener);
        splitGroup.add(sequenceButton);
        sequenceButton.setText(Utilities.getString("alromex/text/WizardText",
                                                   "PRINTWIZARD_USE_SEQUENCE"));
        sequenceButton.addActionListener(formListener);
        sequenceField.setColumns(20);
        // Fills the field before its listeners are added, and setText fires no action event, so no
        // property change is sent during construction; the default starts a diagram every 50 moves
        // up to 350.
        setGameStartNro(new int[] {0, 50, 100, 150, 200, 250, 300, 350});
        // The numbers count when Enter is pressed or the field is left.
        sequenceField.addActionListener(formListener);
        sequenceField.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
                // Typing alone fires nothing, and the text is parsed only when getGameStartNro is
                // called. Focus loss fires even when the text is unchanged.
                fireChangeEnvent();
            }
        });
        diagramLimitLabel.setText(Utilities.getString("alromex/text/WizardText",
                                                      "PRINTWIZARD_DIAGRAM_LIMIT"));
        diagramLimitSpinner.addChangeListener(formListener);
        addSetupDiagramBox.setSelected(true);
        addSetupDiagramBox.setText(Utilities.getString("alromex/text/WizardText",
                                                       "PRINTWIZARD_ADD_SETUP_DIAGRAM"));
        addSetupDiagramBox.addActionListener(formListener);
        jLabel2.setText(Utilities.getString("alromex/text/WizardText",
                                            "PRINTWIZARD_VARIATION_DIAGRAM_SETTINGS"));
        variationDiagramBox.setSelected(true);
        variationDiagramBox.setText(Utilities.getString("alromex/text/WizardText",
                                                        "PRINTWIZARD_ADD_VARIATION_DIAGRAMS"));
        variationDiagramBox.addActionListener(formListener);
        recurseDiagramBox.setSelected(true);
        recurseDiagramBox.setText(Utilities.getString("alromex/text/WizardText",
                                                      "PRINTWIZARD_RECURSE_VARIATIONS"));
        recurseDiagramBox.addActionListener(formListener);
        oldLabel.setText(Utilities.getString("alromex/text/WizardText",
                                             "PRINTWIZARD_OLD_DIAGRAMS"));
        oldGroup.add(oldRemoveButton);
        oldRemoveButton.setSelected(true);
        oldRemoveButton.setText(Utilities.getString("alromex/text/WizardText",
                                                    "PRINTWIZARD_OLD_REMOVE"));
        oldRemoveButton.addActionListener(formListener);
        oldGroup.add(oldKeepButton);
        oldKeepButton.setText(Utilities.getString("alromex/text/WizardText",
                                                  "PRINTWIZARD_OLD_KEEP"));
        oldKeepButton.addActionListener(formListener);
        oldGroup.add(oldUpdateButton);
        oldUpdateButton.setText(Utilities.getString("alromex/text/WizardText",
                                                    "PRINTWIZARD_OLD_UPDATE"));
        oldUpdateButton.addActionListener(formListener);
        // Gives the type label its first text; later calls of setGameType replace it.
        setGameType(GameType.GAME_SET);

        // Section labels at the container gap, their options 12 pixels in, and the
        // values of the splitting options another 17 pixels in.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
          layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
          .addContainerGap()
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addComponent(typeLabel)
          .addComponent(jLabel1)
          .addComponent(jLabel2)
          .addComponent(oldLabel)
          .addGroup(layout.createSequentialGroup()
          .addGap(12, 12, 12)
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addComponent(addGameDiagramBox)
          .addGroup(layout.createSequentialGroup()
          .addGap(17, 17, 17)
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
          .addComponent(moveLimitButton)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(moveLimitSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
          .addComponent(sequenceButton)
          .addGroup(layout.createSequentialGroup()
          .addGap(17, 17, 17)
          .addComponent(sequenceField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
          .addGroup(layout.createSequentialGroup()
          .addComponent(diagramLimitLabel)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(diagramLimitSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
          .addComponent(addSetupDiagramBox)
          .addComponent(variationDiagramBox)
          .addGroup(layout.createSequentialGroup()
          .addGap(17, 17, 17)
          .addComponent(recurseDiagramBox))
          .addComponent(oldRemoveButton)
          .addComponent(oldKeepButton)
          .addComponent(oldUpdateButton))))
          .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
          layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
          .addContainerGap()
          .addComponent(typeLabel)
          .addGap(18, 18, 18)
          .addComponent(jLabel1)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(addGameDiagramBox)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(moveLimitButton)
          .addComponent(moveLimitSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(sequenceButton)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(sequenceField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(diagramLimitLabel)
          .addComponent(diagramLimitSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(addSetupDiagramBox)
          .addGap(18, 18, 18)
          .addComponent(jLabel2)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(variationDiagramBox)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(recurseDiagramBox)
          .addGap(18, 18, 18)
          .addComponent(oldLabel)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(oldRemoveButton)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(oldKeepButton)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(oldUpdateButton)
          .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /** Every change of a control updates the enabled states and tells the listeners. */
    private class FormListener implements ActionListener, ChangeListener
    {
        FormListener() {}

        @Override
        public void actionPerformed(ActionEvent evt)
        {
            // A click can change which controls are enabled, so the states are recomputed before
            // the listeners are told and read the values.
            updateEnabled();
            fireChangeEnvent();
        }

        @Override
        public void stateChanged(ChangeEvent evt)
        {
            // Spinner changes affect no enabled state, so only the event is sent. setMoveLimit and
            // setMoveDiagramLimit also arrive here when the value changes, because the spinner
            // models fire change events on setValue.
            fireChangeEnvent();
        }
    }

    /**
     * The splitting options follow the game diagram box and the chosen way of
     * splitting; the recursion box follows the variation box.
     */
    private void updateEnabled()
    {
        // All split controls depend on the game diagram box.
        boolean game = addGameDiagramBox.isSelected();
        moveLimitButton.setEnabled(game);
        // Example: with the box checked and the sequence button chosen, the move-limit spinner and
        // the diagram limit are disabled while the sequence field is enabled; unchecking the box
        // disables both radio buttons and all their value controls.
        moveLimitSpinner.setEnabled(game && moveLimitButton.isSelected());
        sequenceButton.setEnabled(game);
        sequenceField.setEnabled(game && sequenceButton.isSelected());
        // Diagrams of long variations split the game only when it is split by move count.
        diagramLimitLabel.setEnabled(game && moveLimitButton.isSelected());
        diagramLimitSpinner.setEnabled(game && moveLimitButton.isSelected());
        // Reads variationDiagramBox.isEnabled, so enableVariationDiagram(false) also disables
        // recursion even when both boxes are checked; enableRecurseDiagram(false) does the same
        // through recurseAllowed. The box keeps its checked state while disabled, and
        // getRecurseDiagram still reports it.
        recurseDiagramBox.setEnabled(recurseAllowed && variationDiagramBox.isEnabled()
                                     && variationDiagramBox.isSelected());
    }

    /**
     * Every change uses the one property name; listeners read all getters.
     */
    protected void fireChangeEnvent()
    {
        // Component.firePropertyChange skips an event only when old and new values are equal and
        // non-null, so passing null for both delivers every event even though it does not tell
        // what changed.
        firePropertyChange(PROPERTY_DIAGRAM_SETTINGS, null, null);
    }

    /**
     * Shows the kind of record chosen on the target page.
     */
    public void setGameType(final GameType gameType)
    {
        String key;
        if (gameType == GameType.GAME_SET)
            key = "PRINTWIZARD_TARGET_TYPE_GAME";
        else if (gameType == GameType.PROBLEM_SET)
            key = "PRINTWIZARD_TARGET_TYPE_PROBLEM";
        else if (gameType == GameType.JOSEKI_VARIATIONS)
            key = "PRINTWIZARD_TARGET_TYPE_JOSEKI";
        else
            key = "PRINTWIZARD_TARGET_TYPE_OTHER";
        // The label reads the target-type prefix, a space and the kind; a null gameType falls to
        // the OTHER text.
        typeLabel.setText(Utilities.getString("alromex/text/WizardText", "PRINTWIZARD_TARGET_TYPE")
                          + " " + Utilities.getString("alromex/text/WizardText", key));
    }

    public boolean getAddGameDiagram()
    {
        return addGameDiagramBox.isSelected();
    }

    public void setAddGameDiagram(final boolean add)
    {
        // setSelected fires no action event, so FormListener does not run; updateEnabled is called
        // directly and no property change is sent.
        addGameDiagramBox.setSelected(add);
        updateEnabled();
    }

    public boolean getAddSetupDiagram()
    {
        return addSetupDiagramBox.isSelected();
    }

    public void setAddSetupDiagram(final boolean add)
    {
        // The setup box drives no other control, so no enabled update is needed.
        addSetupDiagramBox.setSelected(add);
    }

    public boolean getVariationDiagram()
    {
        return variationDiagramBox.isSelected();
    }

    public void setVariationDiagram(final boolean add)
    {
        variationDiagramBox.setSelected(add);
        updateEnabled();
    }

    public boolean getRecurseDiagram()
    {
        return recurseDiagramBox.isSelected();
    }

    public void setRecurseDiagram(final boolean recurse)
    {
        // May check a disabled box; the value is kept and returned by getRecurseDiagram.
        recurseDiagramBox.setSelected(recurse);
    }

    public OldDiagrams getOldDiagramHandling()
    {
        // The ButtonGroup keeps one of the three selected, starting with remove, so the order of
        // these checks only decides the fallback to REMOVE.
        if (oldKeepButton.isSelected())
            return OldDiagrams.KEEP;
        if (oldUpdateButton.isSelected())
            return OldDiagrams.UPDATE;
        return OldDiagrams.REMOVE;
    }

    /**
     * Null or an unknown value selects REMOVE.
     */
    public void setOldDiagramHandling(final OldDiagrams old)
    {
        if (old == OldDiagrams.KEEP)
            oldKeepButton.setSelected(true);
        else if (old == OldDiagrams.UPDATE)
            oldUpdateButton.setSelected(true);
        else
            oldRemoveButton.setSelected(true);
    }

    /**
     * @return the number of moves after which the game gets a new diagram
     */
    public int getMoveLimit()
    {
        // getValue returns Object; the SpinnerNumberModel holds Integer values, read here through
        // Number.
        return ((Number)moveLimitSpinner.getValue()).intValue();
    }

    public void setMoveLimit(final int limit)
    {
        moveLimitSpinner.setValue(limit);
    }

    /**
     * @return the number of variation diagrams after which the game gets a new
     * diagram
     */
    public int getMoveDiagramLimit()
    {
        return ((Number)diagramLimitSpinner.getValue()).intValue();
    }

    public void setMoveDiagramLimit(final int limit)
    {
        diagramLimitSpinner.setValue(limit);
    }

    /**
     * @return whether the game is split at the move numbers of getGameStartNro
     * instead of every getMoveLimit moves
     */
    public boolean isUseSequence()
    {
        return sequenceButton.isSelected();
    }

    public void setUseSequence(final boolean use)
    {
        // Selecting one button in splitGroup deselects the other, so false chooses the move-limit
        // split.
        if (use)
            sequenceButton.setSelected(true);
        else
            moveLimitButton.setSelected(true);
        // As in setAddGameDiagram, the switch fires no action event, so the enabled states are
        // updated here.
        updateEnabled();
    }

    /**
     * The move numbers typed, in rising order; a diagram starts after each of
     * them, and at the start for 0. Text that is not a number is left out.
     * For example "0, 50 100" gives {0, 50, 100}.
     */
    public int[] getGameStartNro()
    {
        ArrayList<Integer> nros = new ArrayList<Integer>();
        // Splits on runs of commas, semicolons and whitespace. A leading separator yields an empty
        // first piece, which fails to parse and is skipped, and empty text gives an empty array.
        for (String s : sequenceField.getText().split("[,;\\s]+"))
        {
            try
            {
                // Numbers too large for int also throw NumberFormatException and are dropped.
                int n = Integer.parseInt(s);
                // Drops negatives and duplicates; contains compares boxed values with equals.
                // Example: "100; 50, 50 x -3" keeps 100 and 50 here and gives {50, 100} after
                // sorting.
                if (n >= 0 && !nros.contains(n))
                    nros.add(n);
            }
            catch (NumberFormatException e)
            {
                // not a move number
            }
        }
        Collections.sort(nros);
        int[] res = new int[nros.size()];
        for (int ct = 0; ct < res.length; ct++)
            res[ct] = nros.get(ct);
        return res;
    }

    /**
     * Shows the move numbers; negative entries mark unused places and are left
     * out.
     */
    public void setGameStartNro(final int[] nros)
    {
        StringBuilder sb = new StringBuilder();
        // A null array leaves the field empty.
        if (nros != null)
        {
            for (int n : nros)
            {
                if (n < 0)
                    continue;
                // Example: {0, -1, 50} gives "0, 50". Order and duplicates are kept as given; only
                // getGameStartNro sorts and removes them.
                if (sb.length() > 0)
                    sb.append(", ");
                sb.append(n);
            }
        }
        sequenceField.setText(sb.toString());
    }

    /**
     * Enable/disable the variation diagram option, e.g. for a game without
     * variations.
     */
    public void enableVariationDiagram(final boolean enable)
    {
        // Also dims the section label; updateEnabled then disables or re-enables the recursion box
        // to match.
        variationDiagramBox.setEnabled(enable);
        jLabel2.setEnabled(enable);
        updateEnabled();
    }

    /**
     * Enable/disable the option for diagrams of variations of variations.
     */
    public void enableRecurseDiagram(final boolean enable)
    {
        // Stored rather than applied to the box, so every later updateEnabled keeps the recursion
        // box disabled whatever the variation box does.
        recurseAllowed = enable;
        updateEnabled();
    }

    /**
     * Enable/disable the choice for old diagrams, e.g. for a game without
     * diagrams.
     */
    public void enableOldDiagramHandling(final boolean enable)
    {
        // Only the enabled states change; the selected button stays, and getOldDiagramHandling
        // still returns it.
        oldLabel.setEnabled(enable);
        oldRemoveButton.setEnabled(enable);
        oldKeepButton.setEnabled(enable);
        oldUpdateButton.setEnabled(enable);
    }

    private JLabel typeLabel;
    private JLabel jLabel1;
    private JCheckBox addGameDiagramBox;
    /**
     * Makes the move-limit and sequence buttons exclusive.
     */
    private ButtonGroup splitGroup;
    private JRadioButton moveLimitButton;
    private JSpinner moveLimitSpinner;
    private JRadioButton sequenceButton;
    private JTextField sequenceField;
    private JLabel diagramLimitLabel;
    private JSpinner diagramLimitSpinner;
    private JCheckBox addSetupDiagramBox;
    private JLabel jLabel2;
    private JCheckBox variationDiagramBox;
    private JCheckBox recurseDiagramBox;
    private JLabel oldLabel;
    /**
     * Makes the three old-diagram buttons exclusive, so one handling is chosen.
     */
    private ButtonGroup oldGroup;
    private JRadioButton oldRemoveButton;
    private JRadioButton oldKeepButton;
    private JRadioButton oldUpdateButton;
}
