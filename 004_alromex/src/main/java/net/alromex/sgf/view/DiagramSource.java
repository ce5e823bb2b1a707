package net.alromex.sgf.view;

import net.alromex.sgf.BoardArea;

/**
 * Interface to provide diagram for generation and additional information about
 * diagram that comes from diagram generation environment - such as currently
 * selected area (which is not used in diagram generation but given back to
 * caller below this level - Diagram).
 * 
 */
public interface DiagramSource {

    Diagram getDiagram();

    /**
     * The selected area goes back to the caller and is not used to generate the diagram.
     */
    BoardArea getSelected();

    /**
     * The title of the diagram - mostly used for diagram whose source is
     * something else than normal diagram.
     */
    String getTitle();
}
