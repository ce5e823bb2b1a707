/*
 * Shows the player names, clock times, capture counts and game-info properties for the position a
 * GameView currently shows, and offers a button that opens the game-info property editor. Every
 * refresh goes through updateStatus. The inner GameViewListener calls it on view property changes,
 * gameModified calls it on game edits, and settingChanged calls it on board-metric setting
 * changes; the last passes true so the stone icons are rebuilt. setGameView must be called before
 * any refresh, because updateStatus reads the view without a null check. setGameView also moves
 * the listeners off the previous view and game and onto the new ones, and hands the view to the
 * child panels.
 */
package alromex.gui.editor;

import alromex.gui.GameView;
import alromex.gui.GuiUtil;
import alromex.gui.UserSettings;
import alromex.gui.Utilities;
import alromex.gui.editMode.EditModePanel;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;
import alromex.gui.view.CachedBoardMetrics;
import alromex.gui.view.FormattedProperty;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.property.FamilyInfo;
import net.alromex.sgf.property.FamilyTime;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.property.ValueTime;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.sgf.view.Diagram;

import org.jdesktop.layout.GroupLayout;

public class StatusPanel extends JPanel implements GameChangeListener, SettingChangeListener {
    private GameView gameView;
    private Game game;
    private EditorWindowFactory editorFactory = EditorWindowFactory.getEditorWindowFactory();
    /**
     * A single listener instance is kept so setGameView can remove exactly the object it added to
     * the previous view.
     */
    private StatusPanel.GameViewListener gameViewListener = new StatusPanel.GameViewListener();
    /**
     * Stays null until the first updateStatus that can obtain the icon metrics; after that this
     * panel is registered on it as a setting listener.
     */
    private CachedBoardMetrics boardGraphic;
    /**
     * Read once in the constructor from the editing settings; later changes to that setting do not
     * reach this panel.
     */
    private boolean showHactar;
    private PlayerInfo blackInfo;
    private JLabel capturedBlack;
    private JLabel capturedWhite;
    private JPanel gameinfoPanel;
    private LocalizationIdPanel hactarLocalizationIdPanel;
    private JLabel hactarLocalizationLabel;
    private JPanel headerPanel;
    private JButton infoEditButton;
    private JLabel infoLabel;
    private JLabel jLabel1;
    private JLabel jLabel3;
    private EditModePanel modePanel;
    private NodeNamePanel nodeNamePanel;
    private JPanel nodePanel;
    private PlayerInfo whiteInfo;
    
    /**
     * Rebuilds every displayed value from the current diagram. When settingChange is true the
     * stone icons are recreated even if they are already set. The game-info node supplies PB and
     * PW, escaped for HTML, and its text and long values feed updateGameinfo. Without such a node
     * both names show as a space and the game-info block is hidden.
     */
    void updateStatus(boolean settingChange) {
        Diagram d = this.gameView.getCurrentDiagram();
        Node node = d.getGameInfoNode();
        ValueInfo val = null;
        String bn = " ";
        String wn = " ";
        
        if (node != null) {
            val = (ValueInfo)node.getFamilyValue(FamilyInfo.getFamilyInfo());
            if (val != null) {
                bn = GuiUtil.encodeHTMLString(SgfTextUtil.getPropertyValue("PB", val.getTextValues()));
                wn = GuiUtil.encodeHTMLString(SgfTextUtil.getPropertyValue("PW", val.getTextValues()));
                // A blank name becomes a single space, so the label keeps a text-line height
                // instead of collapsing to zero.
                if (bn.length() == 0) bn = " ";
                if (wn.length() == 0) wn = " ";
            }
        }
        
        this.blackInfo.getNameLabel().setText(bn);
        this.whiteInfo.getNameLabel().setText(wn);
        
        int color = this.gameView.getNextMoveColor();
        int nro = d.getNextMoveNumberForColor(color);
        
        // A next-move colour of 0 is treated as 1, the value setTime and the icon code use for
        // black. A move number below 1 is clamped to 1.
        if (color == 0) {
            color = 1;
        }

        if (nro < 1) {
            nro = 1;
        }

        this.capturedBlack.setText(String.valueOf(d.getBlackPrisoners()));
        this.capturedWhite.setText(String.valueOf(d.getWhitePrisoners()));
        // Clock values come from the last move, with the move before it as a per-colour fallback
        // inside setTime; either node may be absent.
        Node ln = d.getLastMove();
        Node pn = d.getPreviousMove();
        ValueTime lv = null;
        ValueTime pv = null;
        if (ln != null) {
            lv = (ValueTime)ln.getFamilyValue(FamilyTime.getFamilyTime());
        }

        if (pn != null) {
            pv = (ValueTime)pn.getFamilyValue(FamilyTime.getFamilyTime());
        }

        this.setTime(this.blackInfo.getTimeLabel(), 1, lv, pv);
        this.setTime(this.whiteInfo.getTimeLabel(), 2, lv, pv);
        // The metrics are looked up on each refresh until the lookup returns non-null, and the
        // panel subscribes only at that point, so the setting listener is added once.
        if (this.boardGraphic == null) {
            this.boardGraphic = CachedBoardMetrics.getIconRenderMetrics(this);
            if (this.boardGraphic != null) {
                this.boardGraphic.addSettingChangeListener(this);
            }
        }

        // Icons are rebuilt only when a setting changed or before they were ever set, which is
        // detected by capturedBlack still having no icon. One BoardMove is reused: colour 1 gives
        // the black stone for the black capture count and the black player row, then colour 2
        // gives the white ones.
        if (this.boardGraphic != null && (settingChange || this.capturedBlack.getIcon() == null)) {
            BoardMove bm = new BoardMove();
            bm.setColor(1);
            this.capturedBlack.setIcon(this.boardGraphic.getObjectIcon(bm, 0));
            this.blackInfo.getIconLabel().setIcon(this.boardGraphic.getObjectIcon(bm, 0));
            bm.setColor(2);
            this.capturedWhite.setIcon(this.boardGraphic.getObjectIcon(bm, 0));
            this.whiteInfo.getIconLabel().setIcon(this.boardGraphic.getObjectIcon(bm, 0));
        }

        // Passing nulls when there is no game-info value hides the game-info block and clears the
        // tooltip.
        this.updateGameinfo(val != null ? val.getTextValues() : null, val != null ? val.getLongValues() : null);
        if (this.showHactar) {
        }

    }

    class GameViewListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            // currentNode and nextMoveColor changes refresh with the existing icons. For game, the
            // game listener is moved to the new game first so later edits are heard. boardOptions
            // forces an icon rebuild.
            if (evt.getPropertyName().equals("currentNode")) {
                StatusPanel.this.updateStatus(false);
            } else if (evt.getPropertyName().equals("game")) {
                StatusPanel.this.setGame(StatusPanel.this.gameView.getGame());
                StatusPanel.this.updateStatus(false);
            } else if (evt.getPropertyName().equals("nextMoveColor")) {
                StatusPanel.this.updateStatus(false);
            } else if (evt.getPropertyName().equals("boardOptions")) {
                StatusPanel.this.updateStatus(true);
            }

        }
    }

    public void gameModified(GameChangeEvent evt) {
        this.updateStatus(false);
    }

    public void settingChanged(SettingChangeEvent e) {
        this.updateStatus(true);
    }

    /**
     * initComponents must run first because it creates the child components styled here. The
     * localization row is shown or hidden only once, from the user settings at construction time.
     */
    public StatusPanel() {
        this.initComponents();
        Color bg = Utilities.getEditBackgroundColor();
        this.blackInfo.setBackground(bg);
        this.whiteInfo.setBackground(bg);
        this.gameinfoPanel.setBackground(bg);
        this.showHactar = UserSettings.getSettings().getEditingSettings().isShowHactarExtensions();
        this.hactarLocalizationLabel.setVisible(this.showHactar);
        this.hactarLocalizationIdPanel.setVisible(this.showHactar);
    }

    /**
     * Lays the panel out as one GridBag column: header at row 0, white player at 1, black player
     * at 2, game-info block at 3, node name and captures at 4, edit mode at 5. Each row uses fill
     * 2 and anchor 17, which are GridBagConstraints.HORIZONTAL and WEST; only the header row gets
     * horizontal weight.
     */
    private void initComponents() {
        this.headerPanel = new JPanel();
        this.infoLabel = new JLabel();
        this.infoEditButton = new JButton();
        this.whiteInfo = new PlayerInfo();
        this.blackInfo = new PlayerInfo();
        this.gameinfoPanel = new JPanel();
        this.nodePanel = new JPanel();
        this.jLabel3 = new JLabel();
        this.nodeNamePanel = new NodeNamePanel();
        this.jLabel1 = new JLabel();
        this.capturedWhite = new JLabel();
        this.capturedBlack = new JLabel();
        this.hactarLocalizationLabel = new JLabel();
        this.hactarLocalizationIdPanel = new LocalizationIdPanel();
        this.modePanel = new EditModePanel();
        StatusPanel.FormListener formListener = new StatusPanel.FormListener();
        this.setLayout(new GridBagLayout());
        this.infoLabel.setText(Utilities.getString("alromex/text/EditText", "GAMEINFO_LABEL"));
        this.infoEditButton.setText(Utilities.getString("alromex/text/EditText", "EDIT_PROPERTIES"));
        this.infoEditButton.setRequestFocusEnabled(false);
        this.infoEditButton.addActionListener(formListener);
        GroupLayout headerPanelLayout = new GroupLayout(this.headerPanel);
        this.headerPanel.setLayout(headerPanelLayout);
        headerPanelLayout.setHorizontalGroup(headerPanelLayout.createParallelGroup(1).add(headerPanelLayout.createSequentialGroup().addContainerGap().add(this.infoLabel).addPreferredGap(0, 169, 32767).add(this.infoEditButton).addContainerGap()));
        headerPanelLayout.setVerticalGroup(headerPanelLayout.createParallelGroup(1).add(headerPanelLayout.createSequentialGroup().add(headerPanelLayout.createParallelGroup(3).add(this.infoEditButton, -2, 20, -2).add(this.infoLabel)).addContainerGap(-1, 32767)));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = 2;
        gridBagConstraints.anchor = 17;
        gridBagConstraints.weightx = 1.0D;
        this.add(this.headerPanel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = 2;
        gridBagConstraints.anchor = 17;
        this.add(this.whiteInfo, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = 2;
        gridBagConstraints.anchor = 17;
        this.add(this.blackInfo, gridBagConstraints);
        this.gameinfoPanel.setFont(this.infoLabel.getFont());
        this.gameinfoPanel.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = 2;
        gridBagConstraints.anchor = 17;
        this.add(this.gameinfoPanel, gridBagConstraints);
        this.nodePanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(0, 0, 0)));
        // Masking the style with -2 clears the Font.BOLD bit, so a bold default font becomes plain
        // while any italic bit is kept.
        this.jLabel3.setFont(this.jLabel3.getFont().deriveFont(this.jLabel3.getFont().getStyle() & -2));
        this.jLabel3.setText(Utilities.getString("alromex/text/EditText", "STATUS_NODE"));
        this.jLabel1.setFont(this.jLabel1.getFont().deriveFont(this.jLabel1.getFont().getStyle() & -2));
        this.jLabel1.setForeground(new Color(0, 0, 0));
        this.jLabel1.setText(EditUtil.getString("STATUS_CAPTURED"));
        this.jLabel1.setToolTipText(Utilities.getString("alromex/text/EditText", "STATUS_CAPTURED_TT"));
        this.capturedWhite.setForeground(new Color(0, 0, 0));
        this.capturedWhite.setText("0");
        this.capturedWhite.setToolTipText(Utilities.getString("alromex/text/EditText", "STATUS_CAPTUREDWHITE_TT"));
        this.capturedWhite.setIconTextGap(1);
        this.capturedBlack.setForeground(new Color(0, 0, 0));
        this.capturedBlack.setText("0");
        this.capturedBlack.setToolTipText(Utilities.getString("alromex/text/EditText", "STATUS_CAPTUREDBLACK_TT"));
        this.capturedBlack.setIconTextGap(1);
        this.hactarLocalizationLabel.setFont(this.hactarLocalizationLabel.getFont().deriveFont(this.hactarLocalizationLabel.getFont().getStyle() & -2));
        this.hactarLocalizationLabel.setText("L8n:");
        GroupLayout nodePanelLayout = new GroupLayout(this.nodePanel);
        this.nodePanel.setLayout(nodePanelLayout);
        nodePanelLayout.setHorizontalGroup(nodePanelLayout.createParallelGroup(1).add(nodePanelLayout.createSequentialGroup().add(nodePanelLayout.createParallelGroup(1).add(nodePanelLayout.createSequentialGroup().addContainerGap().add(nodePanelLayout.createParallelGroup(1).add(this.jLabel3).add(this.hactarLocalizationLabel)).addPreferredGap(0).add(nodePanelLayout.createParallelGroup(1).add(this.nodeNamePanel, -2, 209, -2).add(this.hactarLocalizationIdPanel, -2, 211, -2))).add(nodePanelLayout.createSequentialGroup().add(12, 12, 12).add(this.jLabel1).addPreferredGap(0).add(this.capturedBlack).addPreferredGap(0).add(this.capturedWhite))).addContainerGap(-1, 32767)));
        // The node-name and localization-id panels are linked in size so the two rows line up with
        // each other.
        nodePanelLayout.linkSize(new Component[]{this.hactarLocalizationIdPanel, this.nodeNamePanel}, 1);
        nodePanelLayout.setVerticalGroup(nodePanelLayout.createParallelGroup(1).add(nodePanelLayout.createSequentialGroup().addContainerGap(14, 32767).add(nodePanelLayout.createParallelGroup(1).add(2, nodePanelLayout.createSequentialGroup().add(nodePanelLayout.createParallelGroup(1).add(this.nodeNamePanel, -2, -1, -2).add(this.jLabel3)).add(0, 0, 0).add(this.hactarLocalizationLabel)).add(2, this.hactarLocalizationIdPanel, -2, -1, -2)).addPreferredGap(0).add(nodePanelLayout.createParallelGroup(3).add(this.jLabel1).add(this.capturedBlack).add(this.capturedWhite)).add(0, 0, 0)));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = 2;
        gridBagConstraints.anchor = 17;
        this.add(this.nodePanel, gridBagConstraints);
        this.modePanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(0, 0, 0)));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = 2;
        gridBagConstraints.anchor = 17;
        this.add(this.modePanel, gridBagConstraints);
    }

    private class FormListener implements ActionListener {
        FormListener() {
        }

        /**
         * Only clicks from infoEditButton are forwarded; events from any other source are ignored.
         */
        public void actionPerformed(ActionEvent evt) {
            if (evt.getSource() == StatusPanel.this.infoEditButton) {
                StatusPanel.this.infoEditButtonActionPerformed(evt);
            }
        }
    }

    /**
     * Chooses which node the game-info editor works on. It first takes the diagram's existing
     * game-info node. Failing that, it takes the root node when the game has no diagram nodes.
     * Failing that, it takes the current node if the game allows game info to be inserted there.
     * If no node qualifies, the click does nothing.
     */
    private void infoEditButtonActionPerformed(ActionEvent evt) {
        Diagram d = this.gameView.getCurrentDiagram();
        Node node = d.getGameInfoNode();
        if (node == null) {
            if (this.game.getDiagramNodes().size() == 0) {
                node = this.game.getRootNode();
            } else if (this.game.canInsertGameinfo(this.gameView.getCurrentNode())) {
                node = this.gameView.getCurrentNode();
            }
        }

        if (node == null) {
            return;
        }
        
        this.editorFactory.editProperty(this.gameView, node, FamilyInfo.getFamilyInfo(), node.getValueInfo());
    }

    public GameView getGameView() {
        return this.gameView;
    }

    /**
     * Detaches from the previous view before attaching to the new one, so a replaced view no
     * longer triggers refreshes. The info label's edit icon is fetched only once, from the first
     * non-null view. A null view also unhooks the game, through setGame(null).
     */
    public void setGameView(GameView gv) {
        GameView oldGameView = this.gameView;
        this.gameView = gv;
        if (oldGameView != null) {
            oldGameView.removePropertyChangeListener(this.gameViewListener);
        }

        if (this.gameView != null) {
            if (this.infoLabel.getIcon() == null) {
                this.infoLabel.setIcon(this.editorFactory.getEditIcon(this.gameView, FamilyInfo.getFamilyInfo(), null));
            }

            this.gameView.addPropertyChangeListener(this.gameViewListener);
        }

        this.nodeNamePanel.setGameView(this.gameView);
        this.hactarLocalizationIdPanel.setGameView(this.gameView);
        this.setGame(this.gameView != null ? this.gameView.getGame() : null);
        this.modePanel.setGameView(gv);
    }

    /**
     * Moves this panel's game listener from the old game to the new one, or just removes it when g
     * is null. It does not refresh the display by itself.
     */
    private void setGame(Game g) {
        if (this.game != null) {
            this.game.removeGameChangeListener(this);
        }

        this.game = g;
        if (this.game != null) {
            this.game.addGameChangeListener(this);
        }

    }

    /**
     * The fraction is truncated before splitting into parts. For example, 3725.7 gives it=3725,
     * h=1, m=62-60=2 and s=3725-3600-120=5, and the minutes and seconds go through
     * getFixedLengthValue with length 2. Hours are not limited in width.
     */
    String formatTime(double t) {
        int it = (int)t;
        int h = it / 60 / 60;
        int m = it / 60 - h * 60;
        int s = it - h * 60 * 60 - m * 60;
        return h + ":" + Utilities.getFixedLengthValue(m, 2) + ":" + Utilities.getFixedLengthValue(s, 2);
    }

    /**
     * Combines the remaining time and the period count with " - ". A period alone shows the
     * X:XX:XX placeholder in place of the time; for example, left 125.0 with period 3 gives
     * formatTime(125.0) followed by " - 3".
     */
    private String getTimeText(Double left, Integer period) {
        if (left == null && period == null) {
            return "";
        } else if (period == null) {
            return this.formatTime(left);
        } else if (left == null) {
            return "X:XX:XX - " + period.toString();
        } else {
            return this.formatTime(left.doubleValue()) + " - " + period.toString();
        }
    }

    /**
     * Colour 1 reads the black fields and colour 2 the white ones; any other colour leaves the
     * label as a single space. The previous move's values are used only when the last move has
     * neither a time nor a period for this colour.
     */
    private void setTime(JLabel lbl, int color, ValueTime lv, ValueTime pv) {
        Double l = null;
        Integer p = null;
        if (lv != null) {
            if (color == 1) {
                l = lv.getBlackLeft();
                p = lv.getBlackPeriod();
            } else if (color == 2) {
                l = lv.getWhiteLeft();
                p = lv.getWhitePeriod();
            }
        }

        if (l == null && p == null && pv != null) {
            if (color == 1) {
                l = pv.getBlackLeft();
                p = pv.getBlackPeriod();
            } else if (color == 2) {
                l = pv.getWhiteLeft();
                p = pv.getWhitePeriod();
            }
        }

        if (l == null && p == null) {
            lbl.setText(" ");
        } else {
            lbl.setText(GuiUtil.encodeHTMLString(this.getTimeText(l, p)));
        }

    }

    /**
     * Adds one cell of a game-info row. Column 0 holds the key, anchored at 12 (NORTHEAST) with a
     * 2-pixel right inset. Column 1 holds the value, anchored at 18 (NORTHWEST), filling
     * horizontally and taking the spare width. Callers add column 0 before column 1 so component
     * indices stay 2*row and 2*row+1.
     */
    private void addLabel(int x, int y) {
        GridBagConstraints con = new GridBagConstraints();
        con.gridy = y;
        con.gridx = x;
        JLabel lbl = new JLabel();
        lbl.setFont(this.gameinfoPanel.getFont());
        if (x == 0) {
            con.anchor = 12;
            con.insets = new Insets(0, 0, 0, 2);
        } else {
            con.anchor = 18;
            con.fill = 2;
            con.weightx = 1.0D;
        }

        this.gameinfoPanel.add(lbl, con);
    }

    /**
     * Reuses label pairs across refreshes: row ct lives at component 2*ct (key) and 2*ct+1
     * (value). Pairs are appended only while the panel has fewer than 2*ct+2 components. Surplus
     * pairs from a longer earlier list are hidden, not removed; for example, 3 properties after 5
     * fill components 0 to 5 and hide 6 to 9.
     */
    private void updateGameinfo(Map<String, String> txtVal, Map<String, String> longVal) {
        if (txtVal == null) {
            this.gameinfoPanel.setVisible(false);
            this.setToolTipText("");
        } else {
            this.gameinfoPanel.setVisible(true);
            FormattedProperty fp = new FormattedProperty(FormattedProperty.STATUS_ID, txtVal);

            int ct;
            for(ct = 0; ct < fp.size(); ++ct) {
                if (this.gameinfoPanel.getComponentCount() < 2 * ct + 2) {
                    this.addLabel(0, ct);
                    this.addLabel(1, ct);
                }

                String[] val = fp.get(ct);
                JLabel c1 = (JLabel)this.gameinfoPanel.getComponent(2 * ct);
                JLabel c2 = (JLabel)this.gameinfoPanel.getComponent(2 * ct + 1);
                c1.setFont(this.getFont());
                c2.setFont(this.getFont());
                c1.setText(val[0] + ":");
                
                // The value is HTML-escaped and prefixed with <html> so the JLabel renders it as
                // HTML; the key label stays plain text with a colon appended.
                c2.setText("<html>" + GuiUtil.encodeHTMLString(val[1], true, true));
                c1.setVisible(true);
                c2.setVisible(true);
            }

            for(ct = 2 * fp.size(); ct < this.gameinfoPanel.getComponentCount(); ++ct) {
                this.gameinfoPanel.getComponent(ct).setVisible(false);
            }

            fp = new FormattedProperty(FormattedProperty.LIST_LONG_ID, txtVal);
            fp.addExcluding(FormattedProperty.listLongInfo, txtVal);
            fp.addProperty("GC", longVal);
        }

    }
}
