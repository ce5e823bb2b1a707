package alromex.gui.property;

import static org.junit.jupiter.api.Assertions.assertEquals;

import alromex.gui.editor.BaseDialogContent;
import alromex.gui.editor.EditorWindowFactory;

import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.property.FamilyInfo;
import net.alromex.sgf.property.ValueInfo;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The game info dialog as the status bar opens it (EditorWindowFactory.editProperty): the panel
 * is filled from the game info, accepted, and its values written back into the game.
 */
class BasicInfoPanelTest {

    private static final String SGF = "(;GM[1]FF[4]SZ[19]GN[Final]PB[Kato]BR[5d]PW[Sato]WR[6d]EV[Meijin]"
        + "DT[2024-01-01]RE[B+3.5]KM[6.5];B[pd];W[dp])";

    @BeforeAll
    static void headless() {
        // Set in @BeforeAll so it is in place before the first test builds the dialog panel.
        System.setProperty("java.awt.headless", "true");
    }

    @Test
    void acceptedGameInfoKeepsDateAndResult() throws Exception {
        SGFFile file = new SGFFile(SGF);
        Game game = file.getGame(0);
        Node node = game.getFirstGameinfoNode();
        ValueInfo info = node.getValueInfo();
        // The SGF text before the dialog opens; an unchanged accept must give back exactly this
        // text.
        String before = file.getSGF();

        BaseDialogContent dc = (BaseDialogContent) EditorWindowFactory.getEditorWindowFactory()
            .getEditPanel(FamilyInfo.getFamilyInfo(), info);
        dc.putNewValue(info);
        // the dialog is accepted unchanged
        GameEditor editor = game.getBackgroundEditor();
        try {
            // The edit is bracketed start, apply, change, commit.
            editor.editPropertyEditStart(node);
            dc.applyToValue(info);
            editor.editPropertyChange(node, info);
        } finally {
            // Commit runs in finally so the background edit is closed even when applying the panel
            // values throws.
            editor.commit();
        }

        assertEquals("2024-01-01", info.getTextValues().get("DT"));
        assertEquals("B+3.5", info.getTextValues().get("RE"));
        assertEquals(before, file.getSGF());
    }

	@Test
	void infoWithEmptyPeriodsAndTimeNoteOpens() throws Exception {
		// "x30 Byo-yomi" is what the dialog itself writes when the periods field is left empty
		SGFFile file = new SGFFile("(;GM[1]FF[4]SZ[19]TM[1800 each]OT[x30 Byo-yomi];B[pd])");
		ValueInfo info = file.getGame(0).getFirstGameinfoNode().getValueInfo();
		BaseDialogContent dc = (BaseDialogContent) EditorWindowFactory.getEditorWindowFactory()
			.getEditPanel(FamilyInfo.getFamilyInfo(), info);
		dc.putNewValue(info);
		// Opening the dialog must leave OT exactly as read, even with the periods part empty.
		assertEquals("x30 Byo-yomi", info.getOverTime().getSgfString());
		// The leading number of "1800 each" is kept as the game time, 1800.0.
		assertEquals(1800.0, info.getTime().getGameTime());
	}
}
