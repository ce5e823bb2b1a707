/*
 * Writes translated text back into nodes whose comment value has a localization id, looking up the
 * keys that ExportLocalization produces.
 */
package net.alromex.sgf.editing;

import java.util.LinkedHashMap;

import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.property.ValueComment;
import net.alromex.sgf.property.ValueFigure;

public class ImportLocalization extends BulkEditSelectionState.NodeProcess {
	
	LinkedHashMap<String, String> localized;
	
	public ImportLocalization(LinkedHashMap<String, String> loc) {
		this.localized = loc;
	}

	@Override
	protected void processNode(GameEditor editor, Node n) {
		ValueComment vc = n.getValueComment();
		
		if (vc != null) {
			String lid = vc.getLocalizationId();
			
			if (lid != null && lid.length() > 0) {
				// Opens a property edit on the node before its comment and figure values are
				// changed in place.
				editor.editPropertyEditStart(n);
				String comment = this.localized.get(lid + "_c"); //$NON-NLS-1$
				
				// A key that is present is applied even when its value is empty, so a comment can
				// be cleared. The node name, by contrast, is only replaced by a non-empty string.
				if (comment != null) {
					vc.setComment(comment);
				}
				
				ValueFigure vf = n.getValueFigure();
				
				if (vf != null) {
					String title = this.localized.get(lid + "_fg"); //$NON-NLS-1$
					
					if (title != null) {
						vf.setDiagramTitle(title);
					}
				}
				
				String name = localized.get(lid + "_n"); //$NON-NLS-1$
				
				if (name != null && name.length() > 0) {
					vc.setNodeName(name);
				}
			}
		}
	}
	
}
