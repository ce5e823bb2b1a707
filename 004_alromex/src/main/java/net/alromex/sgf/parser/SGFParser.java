package net.alromex.sgf.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.PropertyFactory;
import net.alromex.sgf.SGFSettings;
import net.alromex.sgf.sgfimport.GIBImport;
import net.alromex.sgf.sgfimport.NGFImport;
import net.alromex.sgf.sgfimport.UGIImport;

/**
 * An SGF file parser. The parser takes diretly an {@link SGFTokenizer} as input.
 */
public class SGFParser implements PropertyConstants
{

    private final PropertyParser propertyParser;

    private final SGFTokenizer tokenizer;

    private boolean preview = false;

    /**
     * Set once the preview node budget runs out. Every level of parseTree checks it after each
     * node or subtree and returns early, so the recursion unwinds with whatever nodes were read so
     * far.
     */
    private boolean abortParsing = false;

    /**
     * Remaining preview budget, decremented once per node in parseNode. Parsing aborts only when
     * it is already below zero, so a previewSize of 3 reads four nodes and aborts at the fifth.
     */
    private int previewNodes;

    private boolean gameInfoPresent;

    private final Set<String> ignoreSet;

    /**
     * One game of lookahead. parseFile fills it with the first game, hasNext may fill it, and next
     * hands it out and clears it.
     */
    private NodeDataContainer nextContent;

    /**
     * True after a preview abort. From then on hasNext returns false and next returns null, once
     * any buffered game has been handed out.
     */
    private boolean done = false;

    /**
     * Constructor for {@link SGFParser}.
     * 
     * @param tokenizer
     */
    public SGFParser(SGFTokenizer tokenizer)
    {
        this.tokenizer = tokenizer;
        propertyParser = new PropertyParser();
        // Read once per parser and may be null; the null case is checked where it is used.
        ignoreSet = SGFSettings.getSGFSettings().getIgnorePropertySet();
    }

    /**
     * Parses file.
     * 
     * @return SGF file format version
     * @throws SGFReadError
     * @throws IOException
     */
    public int parseFile() throws SGFReadError, IOException
    {
        return parseFile(-1, null, 0);// auto detect format, charset auto
                                      // detect, read whole file
    }

    /**
     * Parses file
     * 
     * @param useFormat
     *            Loads file in specific format: 2 is NGF, 3 is GIB, any other
     *            value means autodetect
     * @param charset
     *            Charset to use when read file. For autodetection leave null
     * @param previewSize
     *            Load only count nodes. 0 means load whole tree.
     * @return SGF file format version
     * @throws SGFReadError
     * @throws IOException
     */
    public int parseFile(int useFormat, String charset, int previewSize)
            throws SGFReadError, IOException
    {
        // Zero or a negative size means the whole tree is read.
        preview = previewSize > 0;
        previewNodes = previewSize;
        int format;
        // Per-call state is reset so that one parser can run parseFile more than once.
        abortParsing = false;
        nextContent = null;

        // The returned format is 2 for NGF and 3 for GIB. Autodetection returns what skipSGFHeader
        // reports: 1 for a "[Header]" UGI file, 0 for SGF.
        if (useFormat == 2)
        {
            format = 2;

            NGFImport imp = new NGFImport();
            nextContent = imp.readGame(tokenizer, charset, preview,
                    previewNodes);

        }
        else if (useFormat == 3)
        {
            format = 3;

            GIBImport imp = new GIBImport();
            nextContent = imp.readGame(tokenizer, charset, preview,
                    previewNodes);

        }
        else
        {
            // first we will scan for a header
            format = tokenizer.skipSGFHeader();

            // skipSGFHeader has reset the reader to the character that starts the detected
            // structure.
            if (format == 1)
            {
                // file starts with a "[Header]" line, read it as UGI
                UGIImport imp = new UGIImport();
                nextContent = imp.readGame(tokenizer, charset, preview,
                        previewNodes);
            }
            else
            {
                // fileStart true makes a failing first token a reported, thrown error.
                nextContent = parseGame(true);
            }
        }

        return format;
    }

    /**
     * Parses one game starting from the '(' token. For later games (fileStart false) a read error
     * on the first token, such as end of file after the last game, is swallowed. The current
     * symbol then is not '(', so parseTree returns null and iteration ends.
     */
    private NodeDataContainer parseGame(boolean fileStart) throws SGFReadError,
            IOException
    {
        // Game info presence is tracked per game.
        this.gameInfoPresent = false;
        // check first token
        try
        {
            // At the top level, parseTree leaves the previous game's ')' as the current token, so
            // this call moves past it to the next '('.
            tokenizer.getSGFNextToken();
        }
        catch (SGFReadError e)
        {
            if (fileStart)
            {
                tokenizer.addWarning(e);
                throw e;
            }
        }

        NodeDataContainer root = parseTree(true, null);

        // A preview abort ends iteration; no further games are read.
        if (abortParsing)
        {
            done = true;
        }

        return root;
    }

    /**
     * May parse a whole game to answer. The result is buffered for next.
     */
    public boolean hasNext() throws SGFReadError, IOException
    {
        if (nextContent != null)
        {
            return true;
        }

        if (done)
        {
            return false;
        }

        // try to read next content
        nextContent = parseGame(false);

        // null indicates that content could not be read (or was not present)
        return nextContent != null;
    }

    /**
     * Returns the buffered game if any, otherwise parses one. Returns null when no game is left.
     */
    public NodeDataContainer next() throws SGFReadError, IOException
    {
        if (nextContent != null)
        {
            NodeDataContainer ret = nextContent;
            nextContent = null;
            return ret;
        }
        if (done)
        {
            return null;
        }

        return parseGame(false);
    }

    /**
     * Reads one node's properties up to the next '(', ')' or ';'. Returns null for a node without
     * properties or when the preview budget is spent. A non-null gameInfo names the game info node
     * above this one; game info properties met here are moved there or turned into a comment.
     * Root-only properties outside the root node are warned about and dropped.
     */
    protected NodeDataContainer parseNode(NodeDataContainer gameInfo,
            boolean isRoot) throws SGFReadError, IOException
    {
        GenericProperty property;
        String propertyName;
        String propertyValue1 = null;
        String propertyValue2;
        NodeDataContainer data = null;
        // Each kind of warning is reported only once per node.
        boolean rootErrorWritten = false;
        boolean infoErrorWritten = false;

        // Hrm, we certainly hope that this is a ';'! Check for it anyway
        if (tokenizer.isSGFSymbol(';'))
        {
            tokenizer.getSGFNextToken(); // skip ';'
        }

        if (preview)
        {
            if (previewNodes < 0)
            {
                abortParsing = true;
            }

            if (abortParsing == true)
            {
                return null;
            }
            previewNodes--;
        }

        while (!tokenizer.isSGFSymbol(')') && !tokenizer.isSGFSymbol('(')
                && !tokenizer.isSGFSymbol(';'))
        {
            if (data == null)
            {
                // Created lazily so that a node with no properties returns null.
                data = new NodeDataContainer(tokenizer.getLineNumber());
            }
            // Get property id
            propertyName = tokenizer.getSGFToken();
            // A null token means the current token is a symbol rather than a property name.
            if (propertyName == null)
            {
                throw new SGFSyntaxError(tokenizer, SGFReadError.SGF_WARN_MISSING_NAME, "");
            }
            tokenizer.getSGFNextToken();

            // Property id found ok
            property = PropertyFactory.getProperty(propertyName);

            // Group bit 0x10 marks game info properties and bit 8 marks root-only ones.
            GenericPropertyFamily family = property.getPropertyFamily();
            // Should we ignore this property? There may be tools that need to
            // ignore some
            // undesired properties.
            boolean ignore = ignoreSet != null ? ignoreSet.contains(property.getSGFId()) : false;

            // is this game info only property in wrong place?
            boolean gameInfoErr = gameInfo != null
                    && (family.getGroup() & 0x10) != 0;

            // Root - only property?
            boolean rootErr	= !isRoot	&& (family.getGroup() & 8) != 0;

            if (gameInfoErr)
            {
                // No more warnings of this game info
                if (!infoErrorWritten)
                {
                    tokenizer.addWarning(new SGFReadWarning(tokenizer, SGFReadError.SGF_WARN_NOT_ALLOWED,
                            false));
                }
                infoErrorWritten = true;
            }

            if (rootErr)
            {
                if (rootErrorWritten == false)
                {
                    tokenizer.addWarning(new SGFReadWarning(tokenizer, SGFReadError.SGF_WARN_ROOT_NOT_ALLOWED));
                }
                rootErrorWritten = true;
            }

            // A property failing either check is never stored in this node. Game info properties
            // are redirected below; root-only ones are dropped.
            boolean allowStorage = (!gameInfoErr) && (!rootErr);

            // warn if the property is repeated in this node
            if (data.isPropertyPresent(property))
            {
                // The repeated value is still passed on below; only a warning is added.
                tokenizer.addWarning(new SGFReadWarning(tokenizer, SGFReadError.SGF_WARN_PROPERTY_REPEATED,
                        false));
            }

            // values
            boolean isMultivalued = property.getMaxValueCount() > 1;
            // One pass per bracketed value. If '[' is missing, the loop ends after this pass and
            // the property is handled with null values.
            do
            {
                propertyValue1 = null;
                propertyValue2 = null;
                if (!tokenizer.isSGFSymbol('['))
                {
                    tokenizer.addWarning(new SGFSyntaxError(tokenizer,
                            SGFReadError.SGF_WARN_MISSING, "["));
                }
                else
                {
                    // Value mode makes '(', ')', ';' and '[' plain text inside the value. ':'
                    // splits the value only for multivalued properties.
                    tokenizer.getSGFVariable(isMultivalued,
                            property.allowNewLine(0), property.allowSpace(0));

                    if (!tokenizer.isSGFSymbol(']'))
                    {
                        // "[]" leaves value1 null. Any other content makes it at least "".
                        propertyValue1 = "";
                        if (!isMultivalued)
                        {
                            // For a single value ':' is not a separator, so "[a:b]" yields "a:b".
                            propertyValue1 = tokenizer.getSGFToken();
                            tokenizer.getSGFNextToken();
                        }
                        else
                        {
                            if (!tokenizer.isSGFSymbol(':'))
                            {
                                // var one not ended - symbol was not colon
                                propertyValue1 = tokenizer.getSGFToken();
                                tokenizer.getSGFNextToken();
                            }
                            // now arg 1 ended, is it arg2
                            if (tokenizer.isSGFSymbol(':'))
                            {
                                // With a colon present, value2 is "" rather than null, so "[aa:]"
                                // gives "aa" and "". value2 is read with multipart off, so
                                // "[aa:bb:cc]" gives "aa" and "bb:cc".
                                propertyValue2 = "";
                                tokenizer.getSGFVariable(false,
                                        property.allowNewLine(1),
                                        property.allowSpace(1));

                                if (!tokenizer.isSGFSymbol(']'))
                                {
                                    propertyValue2 = tokenizer
                                            .getSGFToken();
                                    tokenizer.getSGFNextToken();
                                }
                            }

                        }
                    } // value scan

                    // A value without its closing ']' aborts the whole parse.
                    if (!tokenizer.isSGFSymbol(']'))
                    {
                        throw new SGFSyntaxError(tokenizer,
                                SGFReadError.SGF_WARN_MISSING, "]");
                    }
                    tokenizer.getSGFNextToken(); // skip ']'
                }// value scan
                // Ignored properties are still fully tokenized so that the stream stays aligned.
                if (ignore)
                {
                    // property is in ignore list - ignore it.
                }
                else if (allowStorage)
                {
                    propertyParser.addNodeData(tokenizer, data, property,
                            propertyValue1, propertyValue2);
                }
                // Game info property on wrong place? Store on game info
                // node or comment, if repetition is not allowed
                else if (gameInfoErr)
                {
                    // is there already property value stored?
                    ArrayList<PropertyValue> oldValue = gameInfo.getProperty(property);
                    // - this method enables storing property in game info
                    // node OR storing it in comment

                    if (property.isRepetitionAllowed() == false
                            && oldValue != null)
                    {
                        // A non-repeatable property already on the game info node is kept as a
                        // comment on this node, prefixed with its id and a colon.
                        propertyParser.addNodeData(tokenizer, data,
                                PropertyFactory.getProperty("C"),
                                property.getSGFId() + ": " + propertyValue1
                                        + " " + propertyValue2, null);
                    }
                    else
                    {
                        // Otherwise the value is moved to the game info node.
                        propertyParser.addNodeData(tokenizer, gameInfo,
                                property, propertyValue1, propertyValue2);
                    }
                }
            }
            while (tokenizer.isSGFSymbol('['));
        }

        // node ready.
        if (data == null)
        {
            // parseTree replaces null with an empty node.
            return null;
        }
        // Group bit 4 marks move properties. A node holding moves together with group 2
        // properties, or a root node holding moves, is split into two linked nodes. The first
        // holds the other properties and the second the moves.
        int groupBits = data.getGroupFlags();

        // nodes with move properties are split if they also have group 2
        // properties or are the root node
        if ((groupBits & 4) != 0
                && ((groupBits & 2) != 0 || isRoot))
        {
            // node contains move info - split in two - one with move props and
            // other with rest props - splitted nodes are called data1,data2

            NodeDataContainer data1 = new NodeDataContainer(data.getStartLine());
            NodeDataContainer data2 = new NodeDataContainer(data.getStartLine());

            // Callers receive data1 with data2 chained after it; parseTree walks this chain to
            // find the tail.
            data1.setNextContainer(data2);

            Iterator<GenericProperty> iter = data.getPropertyIterator();
            while (iter.hasNext())
            {
                GenericProperty id = iter.next();
                ArrayList<PropertyValue> values = data.getProperty(id);
                FamilyDef idFamily = id.getPropertyFamily();

                if ((idFamily.getGroup() & 4) != 0)
                {
                    data2.addProperty(id, values);
                }
                else
                {
                    data1.addProperty(id, values);
                }
            }
            return data1;
        }

        return data;
    }

    /**
     * Parses "( ... )" starting at the current '(' and returns the first node, or null if the
     * current token is not '('. root is true only for the game's top-level tree. Only there is the
     * first node parsed as root, and only there is the closing ')' left unconsumed.
     */
    protected NodeDataContainer parseTree(boolean root,
            NodeDataContainer gameInfo) throws IOException, SGFReadError
    {

        NodeDataContainer firstChild;
        NodeDataContainer data, rootData = null, previousRootData = null;
        NodeDataContainer tmpRootData;

        // Check for illegal call
        if (!tokenizer.isSGFSymbol('('))
        {
            return null;
            // should we report about this? This method would not have benn
            // called in the first place if the token wasn't '('
        }
        tokenizer.getSGFNextToken(); // eat '('

        // check for nodes, and following subtrees
        while (!tokenizer.isSGFSymbol(')'))
        {
            // root = true if first node and root of game

            if (tokenizer.isSGFSymbol('('))
            {
                // if it's a sub tree ...
                NodeDataContainer tmpContainer;
                int lineNum;

                // A variation before any node: an empty root is created and warned about so that
                // the variations have a parent.
                if (previousRootData == null)
                {
                    // we assume that we have a empty root node. I hope this
                    // doesn't break anything...
                    tmpRootData = new NodeDataContainer(tokenizer
                            .getLineNumber());

                    tokenizer.addWarning(new SGFReadWarning(tokenizer,
                            SGFReadError.SGF_WARN_ROOT_MISSING, false));

                    previousRootData = tmpRootData;
                    rootData = tmpRootData; // No, I don't think we can have
                                            // "preceeding trees" before ROOT at
                                            // this stage of parsing
                }

                // the first subtree is the main variation, it continues the
                // previous node

                lineNum = tokenizer.getLineNumber();
                // The first subtree is the main line and becomes the next container of the last
                // node. The later subtrees become that same node's first child and its siblings,
                // which is the layout SGFWriter writes back.
                tmpContainer = parseTree(false, gameInfo);
                if (abortParsing)
                {
                    return rootData;
                }

                if (tmpContainer == null)
                {
                    // Should (I think) never happen
                    tmpContainer = new NodeDataContainer(lineNum); // empty
                                                                         // node
                }
                // previousRootData is not advanced, so the child subtrees below attach to the same
                // node.
                previousRootData.setNextContainer(tmpContainer);

                // Parse possible child trees
                if (abortParsing)
                {
                    return rootData;
                }

                firstChild = null;
                NodeDataContainer nextChild;
                while (tokenizer.isSGFSymbol('('))
                {
                    nextChild = parseTree(false, gameInfo);
                    if (firstChild == null)
                    {
                        // first child is attached to the node preceding the
                        // main variation
                        previousRootData.setFirstChild(nextChild);
                    }
                    else
                    {
                        firstChild.setSibling(nextChild);
                    }
                    firstChild = nextChild;
                }
                if (abortParsing)
                {
                    return rootData;
                }

                // check if tree ends with ")"
                if (!tokenizer.isSGFSymbol(')'))
                {
                    // After variations only ')' may follow in the same tree.
                    throw new SGFSyntaxError(tokenizer, SGFReadError.SGF_WARN_MISSING,
                            ")");
                }

                break;
            }

            // It must be a sequential variation (node) then
            data = parseNode(gameInfo, root && rootData == null);

            if (abortParsing)
            {
                return rootData;
            }
            // parseNode returns null for a node without properties, such as ";;". An empty
            // container keeps that node in the sequence.
            if (data == null)
            {
                // Should never happen. If it does, go to next node
                data = new NodeDataContainer(tokenizer.getLineNumber());
            }

            // Root node point to first node EVER
            if (rootData == null)
            {
                // The first node of the sequence is returned. It is parsed as root only when this
                // is the top-level tree.
                rootData = data;
            }

            // A node with game info properties becomes the game info node for the rest of this
            // branch. Later game info properties are redirected to it.
            if ((data.getGroupFlags() & 0x10) != 0)
            {
                setGameInfoPresent(true);
                gameInfo = data;
            }

            if (data != null)
            {
                if (previousRootData != null)
                {
                    // if node ok, and it is not first in tree
                    previousRootData.setNextContainer(data);
                }
                previousRootData = data;
            }

            // Get to last node in tree, this is set as new previos node
            if (previousRootData != null)
            {
                // parseNode may return two linked nodes, so the tail is found by walking the
                // chain.
                while (previousRootData.getNextContainer() != null)
                {
                    previousRootData = previousRootData.getNextContainer();
                }
            }
        }
        if (!tokenizer.isSGFSymbol(')'))
        {
            throw new SGFSyntaxError(tokenizer, SGFReadError.SGF_WARN_MISSING, ")");
        }
        // Nested trees consume their ')'. At the top level parseGame of the next game moves past
        // it.
        if (!root)
        {
            tokenizer.getSGFNextToken(); // Go to next token, leave others as
                                        // is (this is subtree)
        }

        return rootData;
    }

    public boolean isGameInfoPresent()
    {
        return gameInfoPresent;
    }

    public void setGameInfoPresent(boolean gameInfoPresent)
    {
        this.gameInfoPresent = gameInfoPresent;
    }

}
