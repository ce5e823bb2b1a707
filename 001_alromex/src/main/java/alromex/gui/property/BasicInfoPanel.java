/*
 * Swing form that edits a game record's basic information (names, ranks, event, round, date,
 * result, time limits, komi and handicap) held in a ValueInfo. putNewValue reads a ValueInfo into
 * the widgets, and applyToValue writes the widgets back into the ValueInfo's text map under
 * two-letter keys such as "PW", "RE" or "TM". Keys listed by ExtraInfoPanel are kept apart in
 * extraInfo, which is edited through a secondary dialog and merged back on apply. Combo box
 * changes reach updateResult and updateTime through FormListener, and those methods switch the
 * dependent fields on and off. putNewValue, which the constructor reaches through resetValue, must
 * run before applyToValue or the More button, because both read extraInfo.
 */
package alromex.gui.property;

import alromex.gui.GuiUtil;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialog;
import alromex.gui.editor.BaseDialogContent;
import alromex.gui.editor.EditUtil;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JTextField;
import javax.swing.text.NumberFormatter;

import net.alromex.sgf.property.GameDate;
import net.alromex.sgf.property.GameOverTime;
import net.alromex.sgf.property.GameResult;
import net.alromex.sgf.property.GameTime;
import net.alromex.sgf.property.ValueInfo;

/**
 * Form panel that also serves as BaseDialogContent, so a BaseDialog can host it through its title,
 * help id and the putNewValue/applyToValue pair.
 */
public class BasicInfoPanel extends javax.swing.JPanel implements BaseDialogContent
{
  /**
   * Copy of the ValueInfo entries whose keys appear in ExtraInfoPanel.extraTextSet or
   * extraLongSet. putNewValue rebuilds it, the More dialog edits it in place, and applyToValue
   * copies it back into the two maps of the target ValueInfo.
   */
  protected SortedMap<String, String> extraInfo;
  /**
   * Created on the first click of the More button and reused on later clicks, so it stays null
   * until then.
   */
  protected ExtraInfoPanel extraPanel;
  /**
   * Dialog that hosts extraPanel. It is built together with extraPanel and shown modally each time
   * the More button is pressed.
   */
  protected BaseDialog extraDialog;


  /** Creates new form BasicInfoPanel */
  public BasicInfoPanel()
  {
    // Must come first, because every widget field used below is created inside initComponents.
    initComponents();

    // Replaces the English placeholder model that initComponents gave this combo with localized
    // labels. The index order is the contract with updateResult, applyToValue and putNewValue: 0
    // none, 1 black wins, 2 white wins, 3 jigo, 4 no result, 5 unknown.
    endingComboBox.setModel(new DefaultComboBoxModel<String>(
      Utilities.getString("alromex/text/EditText", new String[]{
        "BASICINFO_RESULT_NONE", "BASICINFO_RESULT_BLACK", "BASICINFO_RESULT_WHITE",
        "BASICINFO_RESULT_JIGO", "BASICINFO_RESULT_NO", 
        "BASICINFO_RESULT_UNKNOWN",}) )
      );

    // Localized replacement for the placeholder model. Indices 0 to 3 mean resignation, time,
    // forfeit and unknown, and applyToValue turns them into result suffixes.
    resultComboBox.setModel(new DefaultComboBoxModel<String>(
      Utilities.getString("alromex/text/EditText", new String[]{
        "BASICINFO_RTYPE_RESIGNATION", "BASICINFO_RTYPE_TIME", "BASICINFO_RTYPE_FORFEIT",
        "BASICINFO_RTYPE_UNKNOWN",}) )
      );

    // Index order 0 unknown, 1 sudden death, 2 Japanese, 3 Canadian. updateTime, applyToValue and
    // putNewValue all depend on this order.
    timeTypeComboBox.setModel(new DefaultComboBoxModel<String>(
      Utilities.getString("alromex/text/EditText", new String[]{
        "BASICINFO_TIMELIMIT_UNKNOWN", "BASICINFO_TIMELIMIT_SUDDEN",
        "BASICINFO_TIMELIMIT_JAPANESE", "BASICINFO_TIMELIMIT_CANADIAN",}) )
      );

    // Fills every field from an empty ValueInfo, which also makes extraInfo non-null before any
    // button press or apply can read it.
    resetValue();
  }

  /** Creates and lays out the form components. */
  @SuppressWarnings("unchecked")
  private void initComponents() {

    // Widgets are created first and configured afterwards. The label fields (jLabelN, overLabelN)
    // only give captions for the input next to them.
    jLabel7 = new javax.swing.JLabel();
    gameTextField = new javax.swing.JTextField();
    jLabel1 = new javax.swing.JLabel();
    wNameTextField = new javax.swing.JTextField();
    jLabel3 = new javax.swing.JLabel();
    wRankTextField = new javax.swing.JTextField();
    jLabel4 = new javax.swing.JLabel();
    bNameTextField = new javax.swing.JTextField();
    jLabel6 = new javax.swing.JLabel();
    bRankTextField = new javax.swing.JTextField();
    jLabel2 = new javax.swing.JLabel();
    eventTextField = new javax.swing.JTextField();
    jLabel5 = new javax.swing.JLabel();
    roundTextField = new javax.swing.JTextField();
    jLabel8 = new javax.swing.JLabel();
    dateTextField = new javax.swing.JTextField();
    overLabel4 = new javax.swing.JLabel();
    dateCommentTextField = new javax.swing.JTextField();
    jLabel14 = new javax.swing.JLabel();
    endingComboBox = new javax.swing.JComboBox<String>();
    resultComboBox = new javax.swing.JComboBox<String>();
    overLabel2 = new javax.swing.JLabel();
    resultCommentTextField = new javax.swing.JTextField();
    jLabel17 = new javax.swing.JLabel();
    timeTypeComboBox = new javax.swing.JComboBox<String>();
    jLabel15 = new javax.swing.JLabel();
    mainTimeTextField = new javax.swing.JFormattedTextField();
    overLabel3 = new javax.swing.JLabel();
    timeCommentTextField = new javax.swing.JTextField();
    jLabel11 = new javax.swing.JLabel();
    jLabel10 = new javax.swing.JLabel();
    jPanel1 = new javax.swing.JPanel();
    jLabel9 = new javax.swing.JLabel();
    over1TextField = new javax.swing.JFormattedTextField();
    overLabel = new javax.swing.JLabel();
    over2TextField = new javax.swing.JFormattedTextField();
    overLabel1 = new javax.swing.JLabel();
    komiTextField = new javax.swing.JTextField();
    handicapTextField = new javax.swing.JTextField();
    jButton1 = new javax.swing.JButton();

    // A single listener serves all three action sources and dispatches on the event source.
    FormListener formListener = new FormListener();

    setAlignmentX(0.0F);
    setAlignmentY(0.0F);

    // setLabelFor ties each caption to its input so that mnemonics and accessibility focus move to
    // the field.
    jLabel7.setLabelFor(gameTextField);
    jLabel7.setText(Utilities.getString("alromex/text/EditText", "BASICINFO_GAME"));

    jLabel1.setLabelFor(wNameTextField);
    jLabel1.setText(Utilities.getString("alromex/text/EditText", "BASICINFO_WHITE"));

    jLabel3.setLabelFor(wRankTextField);
    jLabel3.setText(Utilities.getString("alromex/text/EditText", "BASICINFO_RANK"));

    wRankTextField.setColumns(6);

    jLabel4.setLabelFor(bNameTextField);
    jLabel4.setText(Utilities.getString("alromex/text/EditText", "BASICINFO_BLACK"));

    jLabel6.setLabelFor(bRankTextField);
    jLabel6.setText(Utilities.getString("alromex/text/EditText", "BASICINFO_RANK"));

    bRankTextField.setColumns(6);

    jLabel2.setLabelFor(eventTextField);
    jLabel2.setText(Utilities.getString("alromex/text/EditText", "BASICINFO_EVENT"));

    jLabel5.setLabelFor(roundTextField);
    jLabel5.setText(Utilities.getString("alromex/text/EditText", "BASICINFO_ROUND"));

    roundTextField.setColumns(6);

    jLabel8.setLabelFor(dateTextField);
    jLabel8.setText(Utilities.getString("alromex/text/EditText", "BASICINFO_DATE"));

    // Clearing the BOLD bit from the current style gives this secondary "notes" caption a plain
    // weight beside the bold main captions.
    overLabel4.setFont(overLabel4.getFont().deriveFont(overLabel4.getFont().getStyle() & ~java.awt.Font.BOLD));
    overLabel4.setLabelFor(dateCommentTextField);
    overLabel4.setText(Utilities.getString("alromex/text/EditText", "BASICINFO_NOTES"));

    dateCommentTextField.setColumns(6);

    jLabel14.setLabelFor(endingComboBox);
    jLabel14.setText(Utilities.getString("alromex/text/EditText", "BASICINFO_RESULT"));

    endingComboBox.addActionListener(formListener);

    // Editable so that a points margin such as "6.5" can be typed in. A typed value that is not in
    // the list has selected index -1, which applyToValue handles as a free-text result.
    resultComboBox.setEditable(true);
    resultComboBox.setModel(new DefaultComboBoxModel<String>(new String[] { "resignation", "time", "forfeit", "unknown" }));
    // Starts disabled. updateResult turns it on only when black or white is chosen as winner.
    resultComboBox.setEnabled(false);

    overLabel2.setFont(overLabel2.getFont().deriveFont(overLabel2.getFont().getStyle() & ~java.awt.Font.BOLD));
    overLabel2.setLabelFor(resultCommentTextField);
    overLabel2.setText(Utilities.getString("alromex/text/EditText", "BASICINFO_NOTES"));

    resultCommentTextField.setColumns(6);

    jLabel17.setLabelFor(timeTypeComboBox);
    jLabel17.setText(Utilities.getString("alromex/text/EditText", "BASICINFO_TIME"));

    // Registering the listener here means later programmatic selection changes, including those
    // made by putNewValue, can also reach updateTime.
    timeTypeComboBox.setModel(new DefaultComboBoxModel<String>(new String[] { "Unknown", "Sudden death", "Japanese", "Canadian" }));
    timeTypeComboBox.addActionListener(formListener);

    jLabel15.setFont(jLabel15.getFont().deriveFont(jLabel15.getFont().getStyle() & ~java.awt.Font.BOLD));
    jLabel15.setLabelFor(mainTimeTextField);
    jLabel15.setText(Utilities.getString("alromex/text/EditText", "BASICINFO_MAINTIME"));

    mainTimeTextField.setColumns(7);
    try {
      // The mask takes one hour digit and two digits each for minutes and seconds. If the mask
      // pattern fails to parse, the field is left without a formatter and the trace is printed.
      mainTimeTextField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.MaskFormatter("#:##:##")));
    } catch (java.text.ParseException ex) {
      ex.printStackTrace();
    }
    mainTimeTextField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
    // Zero time in mask form. The field starts disabled because time type 0 (unknown) is the
    // default selection.
    mainTimeTextField.setText("0:00:00");
    mainTimeTextField.setEnabled(false);

    overLabel3.setFont(overLabel3.getFont().deriveFont(overLabel3.getFont().getStyle() & ~java.awt.Font.BOLD));
    overLabel3.setLabelFor(timeCommentTextField);
    overLabel3.setText(Utilities.getString("alromex/text/EditText", "BASICINFO_NOTES"));

    timeCommentTextField.setColumns(6);

    jLabel11.setLabelFor(komiTextField);
    jLabel11.setText(Utilities.getString("alromex/text/EditText", "BASICINFO_KOMI"));

    jLabel10.setLabelFor(handicapTextField);
    jLabel10.setText(Utilities.getString("alromex/text/EditText", "BASICINFO_HANDICAP"));

    jLabel9.setFont(jLabel9.getFont().deriveFont(jLabel9.getFont().getStyle() & ~java.awt.Font.BOLD));
    jLabel9.setText(Utilities.getString("alromex/text/EditText", "BASICINFO_OVERTIME"));

    over1TextField.setColumns(3);
    // The "#0" pattern accepts whole numbers only. This field holds the overtime repetition count.
    over1TextField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
    over1TextField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
    over1TextField.setText("5");

    overLabel.setFont(overLabel.getFont().deriveFont(overLabel.getFont().getStyle() & ~java.awt.Font.BOLD));
    overLabel.setText(Utilities.getString("alromex/text/EditText", "BASICINFO_C_REPEAT"));

    over2TextField.setColumns(3);
    // Second overtime number, which applyToValue writes after the repetition count.
    over2TextField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
    over2TextField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
    over2TextField.setText("30");

    overLabel1.setFont(overLabel1.getFont().deriveFont(overLabel1.getFont().getStyle() & ~java.awt.Font.BOLD));
    overLabel1.setText(Utilities.getString("alromex/text/EditText", "BASICINFO_C_REPEAT"));

    // Inner panel that keeps the overtime caption, both number fields and their unit captions on
    // one baseline-aligned row.
    javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
    jPanel1.setLayout(jPanel1Layout);
    jPanel1Layout.setHorizontalGroup(
      jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(jPanel1Layout.createSequentialGroup()
        .addComponent(jLabel9)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(over1TextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
        .addComponent(overLabel)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(over2TextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(overLabel1)
        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
    jPanel1Layout.setVerticalGroup(
      jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
        .addComponent(jLabel9)
        .addComponent(over1TextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addComponent(overLabel)
        .addComponent(over2TextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addComponent(overLabel1))
    );

    komiTextField.setColumns(6);
    // Default komi shown until putNewValue replaces it from the record's "KM" entry.
    komiTextField.setText("6.5");

    handicapTextField.setColumns(6);

    jButton1.setText(Utilities.getString("alromex/text/EditText", "BASICINFO_MORE"));
    jButton1.addActionListener(formListener);

    // Main layout: a left column of captions and wide fields, and a right column of short rank,
    // round and notes fields, with the More button trailing-aligned under them.
    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addComponent(jLabel8)
              .addComponent(jLabel1)
              .addComponent(jLabel14)
              .addComponent(jLabel2)
              .addComponent(jLabel17)
              .addComponent(jLabel11)
              .addComponent(jLabel10)
              .addComponent(jLabel7))
            .addGap(12, 12, 12)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addComponent(gameTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 346, Short.MAX_VALUE)
              .addComponent(wNameTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 346, Short.MAX_VALUE)
              .addComponent(bNameTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 346, Short.MAX_VALUE)
              .addComponent(eventTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 346, Short.MAX_VALUE)
              .addComponent(dateTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 346, Short.MAX_VALUE)
              .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
              .addComponent(komiTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 131, javax.swing.GroupLayout.PREFERRED_SIZE)
              .addComponent(handicapTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 131, javax.swing.GroupLayout.PREFERRED_SIZE)
              .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                  .addComponent(endingComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, 131, javax.swing.GroupLayout.PREFERRED_SIZE)
                  .addComponent(timeTypeComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, 131, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                  .addGroup(layout.createSequentialGroup()
                    .addComponent(jLabel15)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(mainTimeTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                  .addComponent(resultComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))))
            )
          .addGroup(layout.createSequentialGroup()
            .addGap(12, 12, 12)
            .addComponent(jLabel4)
            .addGap(327, 327, 327)))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
          .addGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addComponent(jLabel3)
              .addComponent(jLabel6)
              .addComponent(jLabel5)
              .addComponent(overLabel4)
              .addComponent(overLabel2)
              .addComponent(overLabel3))
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addComponent(wRankTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
              .addComponent(bRankTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
              .addComponent(roundTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
              .addComponent(dateCommentTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
              .addComponent(resultCommentTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
              .addComponent(timeCommentTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
          .addComponent(jButton1))
        .addContainerGap())
    );
    // Rows top to bottom: game, white, black, event/round, date, result, time type, then komi and
    // handicap beside the overtime panel.
    layout.setVerticalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jLabel7, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .addComponent(gameTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jLabel1)
          .addComponent(wNameTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(jLabel3)
          .addComponent(wRankTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jLabel4)
          .addComponent(bNameTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(jLabel6)
          .addComponent(bRankTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jLabel2)
          .addComponent(eventTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(jLabel5)
          .addComponent(roundTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jLabel8)
          .addComponent(dateTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(overLabel4)
          .addComponent(dateCommentTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jLabel14)
          .addComponent(endingComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(resultComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(overLabel2)
          .addComponent(resultCommentTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jLabel17)
          .addComponent(timeTypeComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(jLabel15)
          .addComponent(mainTimeTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(overLabel3)
          .addComponent(timeCommentTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
            .addGap(32, 32, 32)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
              .addComponent(jLabel11)
              .addComponent(komiTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
              .addComponent(jLabel10)
              .addComponent(handicapTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
              .addComponent(jButton1)))
          .addGroup(layout.createSequentialGroup()
            .addGap(6, 6, 6)
            .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
        .addGap(15, 15, 15))
    );
  }

  /**
   * Routes each ActionEvent to the handler for its source. Sources that match none of the three
   * checks are ignored.
   */
  private class FormListener implements java.awt.event.ActionListener {
    FormListener() {}
    public void actionPerformed(java.awt.event.ActionEvent evt) {
      if (evt.getSource() == endingComboBox) {
        BasicInfoPanel.this.endingComboBoxActionPerformed(evt);
      }
      else if (evt.getSource() == timeTypeComboBox) {
        BasicInfoPanel.this.timeTypeComboBoxActionPerformed(evt);
      }
      else if (evt.getSource() == jButton1) {
        BasicInfoPanel.this.jButton1ActionPerformed(evt);
      }
    }
  }

  /**
   * A change of winner or ending type has to re-evaluate whether the result detail combo may be
   * used.
   */
  private void endingComboBoxActionPerformed(java.awt.event.ActionEvent evt) {
    updateResult();
  }

  /**
   * A change of time system re-enables fields and relabels the overtime units.
   */
  private void timeTypeComboBoxActionPerformed(java.awt.event.ActionEvent evt) {
    updateTime();
  }

  /**
   * The extra panel and dialog are built lazily on the first click, with the dialog positioned
   * relative to this panel's window.
   */
  private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
    if (extraPanel == null)
    {
      extraPanel = new ExtraInfoPanel();
      extraDialog = new BaseDialog(GuiUtil.getDialog(this), extraPanel);
      GuiUtil.adjustWindowPosition(this, extraDialog);
    }

    // Load the current extraInfo before every show, so the dialog always starts from this form's
    // copy and not from edits that were discarded earlier.
    extraPanel.putNewValue(extraInfo);
    extraDialog.show();
    // 1 = dialog accepted
    if (extraDialog.getReturnStatus() == 1)
    {
      // Accepted edits only update extraInfo. They reach the ValueInfo later, when applyToValue
      // runs copyMap.
      extraPanel.applyToValue(extraInfo);
    }

  }

  /**
   * Puts the editable result combo back to the text "0.5". That value is not one of the listed
   * reasons, so the selected index becomes -1.
   */
  private void resetResultCombo()
  {
    resultComboBox.setSelectedItem("0.5");
  }
  
  /**
   * Enables the result detail combo only for a black (1) or white (2) win. Choosing "none" (0)
   * also resets its text, while the other endings leave the text as it was but disabled.
   */
  private void updateResult()
  {
    int inx = endingComboBox.getSelectedIndex();
    resultComboBox.setEnabled(inx == 1 || inx == 2);

    if (inx == 0)
      resetResultCombo();
  }

  /**
   * Index 0 (unknown) disables main time, and 1 (sudden death) enables main time only. Indices 2
   * and 3 also enable both overtime numbers. For example, choosing Japanese (2) enables all three
   * fields and uses the JP captions.
   */
  private void updateTime()
  {
    int inx = timeTypeComboBox.getSelectedIndex();

    mainTimeTextField.setEnabled(inx != 0);
    over1TextField.setEnabled(inx > 1);
    over2TextField.setEnabled(inx > 1);

    // Only Japanese uses the JP unit captions. Every other index, including ones whose fields are
    // disabled, shows the Canadian captions.
    String over = Utilities.getString("alromex/text/EditText", 
      inx == 2 ? "BASICINFO_JP_REPEAT" : "BASICINFO_C_REPEAT");
    overLabel.setText(over);

    String time = Utilities.getString("alromex/text/EditText", 
      inx == 2 ? "BASICINFO_JP_TIME" : "BASICINFO_C_TIME");
    overLabel1.setText(time);
  }

  /**
   * Fixed help identifier that the hosting dialog uses for this form.
   */
  public String getDialogHelpID()
  {
    return "alromex.dialogs.basicgameinfo";
  }

  /**
   * Localized title for the hosting dialog, looked up through EditUtil.
   */
  public String getDialogTitle()
  {
    return EditUtil.getString("BASICINFO_TITLE");
  }


  /**
   * Shows the value stored under id, or an empty string when the map is null or has no entry for
   * id, so the field never shows stale text.
   */
  private void infoText(JTextField tf, SortedMap<String, String> gi, String id)
  {
    String val = "";

    if (gi != null)
      val = gi.get(id);

    if (val == null)
      val = "";

    tf.setText(val);
  }

  /**
   * Blank or null input removes the key entirely, and any other input is stored trimmed. For
   * example, " 5d " is stored as "5d", and "   " deletes the key. The map must not be null.
   */
  private void infoSet(SortedMap<String, String> gi, String id, String val)
  {
    if (val == null || val.trim().length() == 0)
      gi.remove(id);
    else
      gi.put(id, val.trim());
  }

  /**
   * Shortcut that applies infoSet's trim-or-remove rule to a text field's current text.
   */
  private void infoSetLabel(SortedMap<String, String> gi, String id, JTextField l)
  {
    infoSet(gi, id, l.getText());
  }

  /**
   * Mirrors only the given keys: a key present in frm is copied, and a key absent from frm is
   * removed from to. Deletions made in the extra dialog therefore remove entries from the record,
   * and keys outside the set are left untouched.
   */
  private void copyMap(Map<String, String> frm, Map<String, String> to, Set<String> keys)
  {
    for (String key : keys)
    {
      if (frm.containsKey(key))
      {
        String v = frm.get(key);
        to.put(key, v);
      }
      else
        to.remove(key);
    }
  }

  /**
   * Writes the form into val, or into a new ValueInfo when val is null, and returns that object.
   * It relies on the maps returned by getTextValues and getLongValues being the ones held by info,
   * since it edits them in place. extraInfo must already be set by putNewValue.
   */
  public Object applyToValue(Object val)
  {
    ValueInfo info = (ValueInfo) val;
    if (info == null)
      info = new ValueInfo();

    SortedMap<String, String> textValues = info.getTextValues();
    SortedMap<String, String> longValues = info.getLongValues();

    // Extra fields are merged first, so the basic fields written below win if a key appears in
    // both places.
    copyMap(extraInfo, textValues, ExtraInfoPanel.extraTextSet);
    copyMap(extraInfo, longValues, ExtraInfoPanel.extraLongSet);

    // Game name and the two player names are stored as typed, without trimming, and are kept even
    // when empty. The other fields go through infoSet and drop blank values.
    textValues.put("GN", gameTextField.getText());
    textValues.put("PW", wNameTextField.getText());
    textValues.put("PB", bNameTextField.getText());
    infoSetLabel(textValues, "WR", wRankTextField);
    infoSetLabel(textValues, "BR", bRankTextField); 
    infoSetLabel(textValues, "EV", eventTextField);
    infoSetLabel(textValues, "RO", roundTextField);

    // Date text and date note are joined with a space and then trimmed by infoSet. For example,
    // "2001-05-03" with an empty note gives "2001-05-03", and both empty removes "DT".
    infoSet(textValues, "DT", dateTextField.getText() + " " + 
      dateCommentTextField.getText());
    

    // Builds the result text. Ending 0 (none) leaves it empty, so with an empty note "RE" is
    // removed.
    String resVal = "";
    int endInx = endingComboBox.getSelectedIndex();
    switch(endInx)
    {
      case 1:
      case 2:
        // Winner prefix. The reason suffix is appended next, for example black winning by
        // resignation gives "B+R".
        resVal = endInx == 1 ? "B+" : "W+";
        int resInx = resultComboBox.getSelectedIndex();
        switch (resInx)
        {
          // Index -1 means the user typed a value, such as a margin "6.5", so the typed text is
          // appended: "W+6.5". Index 3 (unknown) matches no case and leaves just "B+" or "W+".
          case -1:
            resVal += resultComboBox.getSelectedItem();
            break;

          case 0:
            resVal += "R";
            break;

          case 1:
            resVal += "t";
            break;

          case 2:
            resVal += "F";
            break;
        }
        break;

      case 3:
        resVal = "Jigo";
        break;

      case 4:
        resVal = "Void";
        break;

      case 5:
        resVal = "?";
        break;
    }

    // The result note follows after a space. For example, "W+R" with an empty note trims to "W+R".
    infoSet(textValues, "RE", resVal + " " +  resultCommentTextField.getText());

    int timeInx = timeTypeComboBox.getSelectedIndex();
    String tcmt = timeCommentTextField.getText();

    String mainTime = "";

    // convert "h:mm:ss" into seconds
    if (mainTimeTextField.getText().length() > 0)
    {
      Scanner tscan = new Scanner(mainTimeTextField.getText());
      tscan.useDelimiter(":");

      int time = 0;
      while (tscan.hasNext())
      {
        String res = tscan.next();
        time *= 60;

        try
        {
          time += Integer.parseInt(res);
        }
        catch(NumberFormatException e)
        {
        }
      }

      mainTime = Integer.toString(time);
    }

    // Time type selects how "TM" and "OT" are written. Sudden death stores the note alone as
    // overtime, and unknown also removes any stored main time.
    switch (timeInx)
    {
      case 1:
        infoSet(textValues, "TM", mainTime);
        infoSet(textValues, "OT", tcmt);
        break;

      case 2:
        infoSet(textValues, "TM", mainTime);
        // Japanese example: repetition 5, time 30 and an empty note give "5x30 Byo-yomi" after
        // trimming.
        infoSet(textValues, "OT", over1TextField.getText() + 
          "x" + over2TextField.getText() + " Byo-yomi " + tcmt);
        break;

      case 3:
        infoSet(textValues, "TM", mainTime);
        // Canadian example: 5 and 30 with an empty note give "5/30 Canadian".
        infoSet(textValues, "OT", over1TextField.getText() + 
          "/" + over2TextField.getText()+ " Canadian " + tcmt);
        break;

      default:
        infoSet(textValues, "TM", null);
        infoSet(textValues, "OT", tcmt);
        break;
    }

    // Komi and handicap are trimmed, and removed when blank.
    infoSetLabel(textValues, "KM", komiTextField);
    infoSetLabel(textValues, "HA", handicapTextField);

    return info;
  }

  /**
   * Loads val, which must be a non-null ValueInfo, into every widget and rebuilds extraInfo as a
   * new map, so the extra dialog never shares entries with the record. It finishes by calling
   * updateResult and updateTime so that enabled states match the loaded selections.
   */
  public void putNewValue(Object val)
  {
    ValueInfo info = (ValueInfo) val;
    SortedMap<String, String> textInfo = info.getTextValues();
    SortedMap<String, String> longInfo = info.getLongValues();

    extraInfo = new TreeMap<String, String>();

    // Only keys listed by ExtraInfoPanel are taken. Text keys and long keys share one map, so a
    // key in both sets keeps the long-map value.
    for (String key : ExtraInfoPanel.extraTextSet)
    {
      if (textInfo.containsKey(key))
        extraInfo.put(key, textInfo.get(key));
    }

    for (String key : ExtraInfoPanel.extraLongSet)
    {
      if (longInfo.containsKey(key))
        extraInfo.put(key, longInfo.get(key));
    }

    wNameTextField.setText(info.getWhitePlayer());
    bNameTextField.setText(info.getBlackPlayer());
    wRankTextField.setText(info.getWhiteRank());
    bRankTextField.setText(info.getBlackRank());

    infoText(gameTextField, textInfo, "GN");
    infoText(eventTextField, textInfo, "EV");
    infoText(roundTextField, textInfo, "RO");

    GameDate date = info.getDate();
    if (date == null)
    {
      dateTextField.setText("");
      dateCommentTextField.setText("");
    }
    else
    {
      dateTextField.setText(date.getDatesString());
      dateCommentTextField.setText(date.getComment());
    }


    // With no result, the form falls back to "none" and clears the note and the detail combo.
    GameResult result = info.getResult();
    if (result == null)
    {
      endingComboBox.setSelectedIndex(0);
      resultCommentTextField.setText("");
      resetResultCombo();
    }
    else
    {
      int rtype = result.getType();
      boolean setColor = false;

      // Result types 0 to 3 set the ending combo directly. Types 4 to 8 set only the reason combo
      // and leave the winner to setColor below.
      switch (rtype)
      {
        case 3: // jigo
          endingComboBox.setSelectedIndex(3);
          break;

        case 2: // void
          endingComboBox.setSelectedIndex(4);
          break;

        case 1: // unknown
          endingComboBox.setSelectedIndex(5);
          break;

        case 0: // none
          endingComboBox.setSelectedIndex(0);
          break;

        case 6: // resignation
          resultComboBox.setSelectedIndex(0);
          setColor = true;
          break;

        case 5: // time
          resultComboBox.setSelectedIndex(1);
          setColor = true;
          break;

        case 7: // forfeit
          resultComboBox.setSelectedIndex(2);
          setColor = true;
          break;

        case 8: // unknown reason
          resultComboBox.setSelectedIndex(3);
          setColor = true;
          break;

        case 4: // points
          // A points win puts the margin into the editable combo as text. For example, 6.5 becomes
          // "6.5" with index -1, which applyToValue later turns back into "B+6.5" or "W+6.5".
          resultComboBox.setSelectedItem(Float.toString(result.getWinPoints()));
          setColor = true;
          break;
      }

      // With any winner value other than 1 or 2, the reason combo is reset while the ending combo
      // keeps its previous selection.
      if (setColor)
      {
        // 1 = black, 2 = white
        if (result.getWinner() == 1)
          endingComboBox.setSelectedIndex(1);
        else if (result.getWinner() == 2)
          endingComboBox.setSelectedIndex(2);
        else
          resetResultCombo();
      }

      resultCommentTextField.setText(result.getComment());
    }

    GameTime time = info.getTime();
    if (time == null)
      mainTimeTextField.setText("0:00:00");
    else
    {
      // Seconds are split into h:mm:ss for the mask. For example, 5400 gives 5400/3600=1,
      // (5400/60)%60=30 and 5400%60=0, shown as "1:30:00".
      int tt = (int) time.getGameTime();
      mainTimeTextField.setText(String.format("%d:%02d:%02d", tt / 3600, 
        (tt / 60) % 60, tt % 60));
    }

    String timeComment = (time != null) ? time.getComment() : "";
    // Without overtime, a present main time implies sudden death (1) and a missing one implies
    // unknown (0).
    GameOverTime overTime = info.getOverTime();
    if (overTime == null)
    {
      if (time == null)
        timeTypeComboBox.setSelectedIndex(0);
      else
        timeTypeComboBox.setSelectedIndex(1);

      timeCommentTextField.setText(timeComment);
    }
    else 
    {
      int ttype = overTime.getType();
      switch (ttype)
      {
        // Overtime type 0 follows the same rule as a missing overtime. The number fields and the
        // note are still filled from it below.
        case 0:
          if (time == null)
            timeTypeComboBox.setSelectedIndex(0);
          else
            timeTypeComboBox.setSelectedIndex(1);
          break;

        case 1: // Japanese
          timeTypeComboBox.setSelectedIndex(2);
          break;

        case 2: // Canadian
          timeTypeComboBox.setSelectedIndex(3);
          break;
      }

      // setValue goes through the "#0" number formatters, unlike setText.
      over1TextField.setValue(overTime.getRepetition());
      over2TextField.setValue(overTime.getTime());

      // Time and overtime notes are concatenated directly, with no separator added.
      timeCommentTextField.setText(timeComment + overTime.getComment());
    }

    infoText(komiTextField, textInfo, "KM");
    infoText(handicapTextField, textInfo, "HA");

    // Run explicitly after loading, so that enabled fields and captions match the final selections
    // even where no action event fired.
    updateResult();
    updateTime();
  }

  /**
   * Clears the form by loading an empty ValueInfo, which also resets extraInfo to an empty map.
   */
  public void resetValue()
  {
    putNewValue(new ValueInfo());
  }


  private javax.swing.JTextField bNameTextField;
  private javax.swing.JTextField bRankTextField;
  private javax.swing.JTextField dateCommentTextField;
  private javax.swing.JTextField dateTextField;
  private javax.swing.JComboBox<String> endingComboBox;
  private javax.swing.JTextField eventTextField;
  private javax.swing.JTextField gameTextField;
  private javax.swing.JTextField handicapTextField;
  private javax.swing.JButton jButton1;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel jLabel10;
  private javax.swing.JLabel jLabel11;
  private javax.swing.JLabel jLabel14;
  private javax.swing.JLabel jLabel15;
  private javax.swing.JLabel jLabel17;
  private javax.swing.JLabel jLabel2;
  private javax.swing.JLabel jLabel3;
  private javax.swing.JLabel jLabel4;
  private javax.swing.JLabel jLabel5;
  private javax.swing.JLabel jLabel6;
  private javax.swing.JLabel jLabel7;
  private javax.swing.JLabel jLabel8;
  private javax.swing.JLabel jLabel9;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JTextField komiTextField;
  private javax.swing.JFormattedTextField mainTimeTextField;
  private javax.swing.JFormattedTextField over1TextField;
  private javax.swing.JFormattedTextField over2TextField;
  private javax.swing.JLabel overLabel;
  private javax.swing.JLabel overLabel1;
  private javax.swing.JLabel overLabel2;
  private javax.swing.JLabel overLabel3;
  private javax.swing.JLabel overLabel4;
  private javax.swing.JComboBox<String> resultComboBox;
  private javax.swing.JTextField resultCommentTextField;
  private javax.swing.JTextField roundTextField;
  private javax.swing.JTextField timeCommentTextField;
  private javax.swing.JComboBox<String> timeTypeComboBox;
  private javax.swing.JTextField wNameTextField;
  private javax.swing.JTextField wRankTextField;
}
