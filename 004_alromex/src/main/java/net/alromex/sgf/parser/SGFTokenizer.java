package net.alromex.sgf.parser;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Extension for LineNumberReader which lets reader understand SGF files.
 * Contains also overhead to handle internal error structures.
 */
public class SGFTokenizer extends LineNumberReader
{
    /**
     * Created on first warning, so getWarnings returns null until then.
     */
    private ArrayList<SGFReadError> warning;

    private int warningLimit = 50;

    // SGF special chars
    // Last read symbol
    private char symbol;
    /**
     * The current token is either a symbol in symbol (one of ( ) [ ] ; :), or symbol ' ' with the
     * text in stringValue.
     */
    private String stringValue;
    /**
     * A stop character already read while scanning a string. It is delivered as the first
     * character of the next token.
     */
    private char waiting; // waiting char for ] when reading
                            // string token.
    private boolean waitingOk = false;

    /**
     * Value-mode flags, set by getSGFVariable for one token only.
     */
    private boolean parseValue = false;
    private boolean parseMultiPart = true;
    private boolean parseNewLine = true;
    private boolean parseSpace = true;

    static final boolean unicodeExc = true;

    public SGFTokenizer(Reader in)
    {
        super(in, 2000); // 2000 char buffer size
    }

    /**
     * Returns the next character, silently dropping ISO control characters that are not
     * whitespace, such as NUL. End of stream always ends in an SGFReadError with isEOF true.
     */
    private char getChar() throws IOException, SGFReadError
    {
        int value;
        char ch;
        while ((value = read()) != -1)
        {
            ch	= (char) value;
            if (ch == ' ' || Character.isWhitespace(ch))
            {
                // allow normal whitespace
                return ch;
            }

            // unknown sequence of chars, but in unicode mode it is ok to
            // accept non writetable chars
            if (!unicodeExc)
            {
                return ch;
            }
            if (!Character.isISOControl(ch))
            {
                return ch; // char is not control char, it is ok
            }
        }
        throw new SGFReadError(this, true);
    }

    /**
     * Printable ASCII above space is never white, and space and CR always are. Anything else
     * follows Character.isWhitespace, for example '\n' and '\t'.
     */
    private boolean isWhite(char ch)
    {
        // logic is that only ASCII whites are accepted as "whites" if UNICODE
        // encoding we don't know what to do with other whites

        if (ch > ' ' && ch < 0x80)
        {
            return false;
        }
        if (ch == ' ' || ch == '\r')
        {
            return true;
        }

        return Character.isWhitespace(ch);
    }

    /**
     * Reads next SGF token
     */
    public void getSGFNextToken() throws IOException, SGFReadError
    {
        char ch;
        StringBuilder stringBuf;
        boolean addSpace;

        // ' ' marks a string token until a symbol is found.
        symbol = ' '; // next token is string
        stringValue = null;
        do
        {
            // A pending stop character is consumed before reading on.
            if (waitingOk)
            {
                ch		= waiting;
                waitingOk	= false;
            }
            else
            {
                ch = getChar();
            }
        }
        while (isWhite(ch));

        // check if it is simple, one-character symbol
        if (ch == ']')
        {
            // ']' is a symbol even in value mode.
            symbol = ']';
            return;
        }

        // when parsing value, we don't care about other symbols than ']' or :
        if ( !parseValue && (ch == '(' || ch == ')' || ch == '['
                || ch == ';' || parseMultiPart && ch == ':'))
        {
            // Outside value mode these are one-character tokens. ':' is one only while multipart
            // parsing is on.
            symbol = ch;
            return;
        }

        stringBuf = new StringBuilder(8);

        // token is string if we are this far
        while (true)
        {
            // read new var
            while (isWhite(ch))
            {
                // whites
                addSpace = true;
                // A whitespace run containing newlines adds '\n' per newline if newlines are
                // allowed, else ' ' per newline if spaces are allowed, and no extra space. "a \n
                // b" gives "a\nb". A run without newlines collapses to one ' ' when spaces are
                // allowed, so "a \t b" gives "a b".
                do
                {
                    if (ch == '\r' || ch == '\n')
                    {
                        addSpace = false;
                        if (parseNewLine)
                        {
                            stringBuf.append('\n');
                        }
                        else if (parseSpace)
                        {
                            stringBuf.append(' ');
                        }
                        // CR LF and LF CR each count as one newline.
                        if (ch == '\r')
                        {
                            // logic is that \r\n sequence is one newline,
                            // not two
                            ch = getChar();
                            if (ch == '\n')
                            {
                                ch = getChar();
                            }
                        }
                        else if (ch == '\n')
                        {
                            ch = getChar();
                            if (ch == '\r')
                            {
                                ch = getChar();
                            }
                        }
                        else
                        {
                            ch = getChar();
                        }
                    }
                    else
                    {
                        ch = getChar(); // ch is first white   - skip it
                    }
                }
                while (isWhite(ch));

                if (addSpace && parseSpace)
                {
                    stringBuf.append(' ');
                }
            }

            // NOT WHITE NOW

            if (ch == '\\')
            {
                // quoted ch follows
                ch = getChar();
                // Backslash before whitespace is a soft line break, removed together with all
                // following whitespace.
                if (isWhite(ch))
                {
                    // skip whites as if it is one line
                    while (isWhite(ch))
                    {
                        ch			= getChar();
                    }
                    continue;
                }

                // Other escapes keep the backslash, so "\]" stays two characters and does not end
                // the value.
                stringBuf.append('\\');
                stringBuf.append(ch);
                ch	= getChar();
                continue;
            }

            if (ch == ']' || parseMultiPart && ch == ':')
            {
                // stop-character
                waiting	= ch;
                // The stop character becomes the next token.
                waitingOk	= true; // wait for next invocation of
                                    // getSGFNextToken
                break;
            }

            // when parsing value, we don't care about other symbols than ']' or ':'
            if (!parseValue && (ch == '(' || ch == ')'
                    || ch == '[' || ch == ']' || ch == ';'))
            {
                // stop-character
                waiting	= ch;
                waitingOk	= true; // wait for next invocation of
                                    // getSGFNextToken
                break;
            }

            // non-special char.
            stringBuf.append(ch);
            ch = getChar();
        }
        // May be empty when a stop character came first, for example a value starting with ':'.
        stringValue = stringBuf.toString();
    }

    /**
     * Null when the current token is a symbol.
     */
    public String getSGFToken()
    {
        return stringValue;
    }

    /**
     * Reads whole value including all ":", whites for ok result. SHOULD BE
     * caled instead normal getSGFToken.
     */
    public void getSGFVariable(boolean multi, boolean newLine, boolean space)
            throws IOException, SGFReadError
    {
        // After this call the defaults are restored, so the next getSGFNextToken returns ']' or
        // ':' as symbols.
        parseValue = true;
        parseMultiPart = multi;
        parseNewLine = newLine;
        parseSpace = space;
        getSGFNextToken();
        parseValue = false;
        parseMultiPart = true;
        parseNewLine = true;
        parseSpace = true;
    }

    public boolean isSGFSymbol(char symbol)
    {
        return this.symbol == symbol;
    }

    /**
     * Returns the warning.
     */
    public ArrayList<SGFReadError> getWarnings()
    {
        return warning;
    }

    /**
     * Add warning to internal store.
     */
    public void addWarning(SGFReadError warning) throws SGFReadError
    {
        if (this.warning == null)
        {
            this.warning = new ArrayList<SGFReadError>();
        }
        this.warning.add(warning);
        if (warning.isMandatoryMessage())
        {
            warningLimit++;
        }

        // the warning limit is not enforced
        if (this.warning.size() > warningLimit)
        {
        }
    }

    /**
     * Skips text until a game start. Returns 1 for a "[" at the very first character followed by a
     * prefix of "Header" and ']', so "[]" and "[Head]" also return 1. Returns 0 for '(' followed
     * by ';' or an uppercase letter. The reader is reset to the character that started the match.
     * With no match, the end-of-file error is thrown.
     */
    public int skipSGFHeader() throws IOException, SGFReadError
    {
        int pos	= 0;
        while (true)
        {
            // The mark is renewed before every character. Reading more than 1000 characters past
            // it makes reset throw IOException.
            mark(1000);
            char ch = getChar();
            pos++;

            // Can be game header "[Header]"
            if (pos == 1 && ch == '[')
            {
                String header = "Header";
                // might be game header.
                do
                {
                    ch	= getChar();
                    pos++;
                    if (ch == ']')
                    {
                        reset();
                        return 1;
                    }
                }
                while (pos - 2 < header.length()
                        && header.charAt(pos - 2) == ch);
                // if this line was something not so interesting (line starting
                // with '[' char) continue
            }

            // Can be game start
            if (ch == '(')
            {
                // Whitespace, control characters and characters above 0xfe between '(' and the
                // node are skipped.
                do
                {
                    ch = getChar();
                    pos++;
                }
                while (Character.isSpaceChar(ch) || Character.isISOControl(ch)
                        || ch == '\n' || ch == '\r' || 0xfe < ch);

                // "(;" and a bare property start such as "(GM" both count as SGF.
                if (ch == ';' || ch >= 'A' && ch <= 'Z')
                {
                    reset();
                    return 0;
                }
                else if (ch == '(')
                {
                    // For "((" only the first '(' is consumed, so the second is examined on the
                    // next pass.
                    reset();
                    ch = getChar();
                }
            }
        }
    }
}
