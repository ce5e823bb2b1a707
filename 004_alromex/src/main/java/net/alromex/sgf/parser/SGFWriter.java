package net.alromex.sgf.parser;

import java.io.IOException;
import java.io.Writer;

/**
 * Class to write sgf data in brief sgf data structures
 * 
 */
public class SGFWriter
{

    /**
     * Constructor for {@link SGFWriter}.
     */
    public SGFWriter()
    {
        super();
    }

    /**
     * Writes one game wrapped in "(" and ")" on their own lines.
     */
    public void writeGame(Writer outputStream, NodeDataContainer root,
            GameIOConfig config) throws IOException
    {
        outputStream.write("\n(");
        writeTree(outputStream, root, config);
        outputStream.write("\n)\n");
    }

    /**
     * Writes the node sequence starting from the given node, with its
     * variations.
     */
    public void writeTree(Writer outputStream, NodeDataContainer tree,
            GameIOConfig config) throws IOException
    {
        String SGFString;
        NodeDataContainer child = null;
        NodeDataContainer subTree;

        // Nodes longer than 15 characters get a line of their own. Short nodes after short ones
        // share a line, so ";B[aa];W[bb]" stays together.
        boolean wasLong = true;
        // Get current data
        while (true)
        {
            SGFString = tree.toString(config);

            // if node is short, don't break line between nodes
            if (!wasLong && SGFString.length() > 15)
            {
                outputStream.write("\n");
            }
            outputStream.write(SGFString);

            // Get subtree
            child = tree.getFirstChild();
            // A node with children ends the sequence here. Its next container is written first as
            // the main variation, then each child in its own parentheses, mirroring how parseTree
            // links variations.
            if (child != null)
            {
                // There was subtree, it must be child of current node
                outputStream.write("\n(");
                subTree = tree.getNextContainer();
                if (subTree != null)
                {
                    // main variation continues from this node
                    outputStream.write("\n");
                    writeTree(outputStream, subTree, config);
                }

                // siblings of child (subtree tree.firstChild = child)
                if (child != null)
                {
                    outputStream.write("\n)");
                    while (child != null)
                    {
                        outputStream.write("\n(\n");
                        writeTree(outputStream, child, config);
                        outputStream.write("\n)\n");

                        child	= child.getSibling();
                    }
                }
                return;
            }
            // subtree null, just get next node
            tree	= tree.getNextContainer();
            if (tree == null)
            {
                return;
            }

            wasLong = SGFString.length() > 15;
            if (wasLong)
            {
                outputStream.write("\n");
            }
        }
    }


}
