/*
 * Collects the translatable text of nodes that carry a localization id into an ordered map, using
 * the same key suffixes that ImportLocalization reads back.
 */
package net.alromex.sgf.editing;

import java.util.LinkedHashMap;

import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.property.ValueComment;
import net.alromex.sgf.property.ValueFigure;

public class ExportLocalization extends BulkEditSelectionState.NodeProcess {
	
	final LinkedHashMap<String, String> tobeLocalized;
	
	public ExportLocalization(LinkedHashMap<String, String> tobeLoc) {
		this.tobeLocalized = tobeLoc;
	}

	@Override
	protected void processNode(GameEditor editor, Node n) {
		ValueComment vc = n.getValueComment();
		
		if (vc != null) {
			String lid = vc.getLocalizationId();
			
			if (lid != null && lid.length() > 0) {
				String comment = n.getComment();
				
				// The comment key is always written, as an empty string when the node has none,
				// while the title and name keys appear only when non-empty. So for id "p1", a node
				// with only a comment yields the single entry "p1_c".
				tobeLocalized.put(lid + "_c", comment != null ? comment : ""); //$NON-NLS-1$
				
				ValueFigure vf = n.getValueFigure();
				
				if (vf != null) {
					String title = vf.getDiagramTitle();
					
					if (title != null && title.length() > 0) {
						tobeLocalized.put(lid + "_fg", title); //$NON-NLS-1$
					}
				}
				
				String name = vc.getNodeName();
				
				if (name != null && name.length() > 0) {
					tobeLocalized.put(lid + "_n", name); //$NON-NLS-1$
				}
			}
		}
	}
	
}
