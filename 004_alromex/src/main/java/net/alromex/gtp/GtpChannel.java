package net.alromex.gtp;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.alromex.sgf.BoardPosition;

/**
 * GTP protocol communicator.
 */
public class GtpChannel
{
    /** Normal process exit */
    public static final int EXIT_NORMAL = 0;
    /** GTP stream closed */
    public static final int EXIT_EOF = 1<<16;
    /** Engine crash */
    public static final int EXIT_FAILURE = 2<<16;
    
    /** Current outgoing command number */
    protected int cmdNro = 1;

    protected OutputStream out;
    protected InputStream in;
    protected GtpListener listener;
    /**
     * Commands waiting for their replies, in send order. The engine answers in order, so the head
     * of the queue is matched to each reply.
     */
    protected final ConcurrentLinkedQueue<Command> pending = new ConcurrentLinkedQueue<Command>();
    /** Coordination of closing from internal event */
    protected boolean shutdown = false;
    /** Thread reading events from engine */
    protected Thread readThread;
    
    /** Command sent to the engine */
    public class Command
    {
        private GtpCommandState cmdId; // optional identifier
        private int nro; // sequence number
        private String name;
        private String[] params;

        /** Command sent to the engine */
        public Command(GtpCommandState id, String cmd, String... par)
        {
            cmdId = id;
            name = cmd;
            params = par;
        }

        /** User defined object associated for use when response received */
        public GtpCommandState getCmdId()
        {
            return cmdId;
        }

        /** Command string */
        public String getCmd()
        {
            return name;
        }

        /** Optional strings parameters */
        public String[] getPar()
        {
            return params;
        }

        /** Formatted command for protocol */
        public String getProtocolMessage()
        {
            StringBuilder sb = new StringBuilder();
            sb.append(nro);
            sb.append(" ");
            sb.append(name);
            for (int ct = 0; ct < params.length; ct++)
            {
                String param = params[ct];
                if (param != null)
                {
                    sb.append(" ");
                    sb.append(param);
                }
            }
            return sb.toString();
        }

        /** Short id of command */
        @Override
        public String toString()
        {
            return nro +" " +  name;
        }
    }

    /** Incoming response. Program sends command and engine responds with
      * response message. To find original command reponse must be associated.
      */
    public static class Response
    {
        private char type;
        private int nro; // response number
        private ArrayList<ArrayList<String>> result;
        private Command cmd;

        private Response()
        {
        }

        public Command getCommand()
        {
            return cmd;
        }

        static Response parse(ArrayList<ArrayList<String>> inData)
        {
            Response response = new Response();
            ArrayList<String> fline = inData.get(0);
            String msgId = fline.get(0);
            // GTP replies start with '=' for success or '?' for failure, followed by the command
            // number, such as "=12". A reply with no number throws NumberFormatException and ends
            // the read loop.
            response.type = msgId.charAt(0);
            response.nro = Integer.parseInt(msgId.substring(1));
            response.result = inData;
            // Drops the status token, so data parameter 0 is the first word after it.
            fline.remove(0);
            return response;
        }

        public char getType()
        {
            return type;
        }
        
        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            for (ArrayList<String> line : result)
            {
                for (String param : line)
                {
                    sb.append(param).append(' ');
                }
                sb.append('\n');
            }
            return sb.toString();
        }

        /** @return number of data lines in result */
        public int getDataLines()
        {
            return result.size();
        }

        /** Parameter line of result message. Skip command reply code.
         * @return any parameter on line, or null for a missing one or a trailing comment.
         */
        public String getDataParam(int line, int param)
        {
            if (line >= result.size())
            {
                return null;
            }
            ArrayList<String> kk = result.get(line);
            if (param >= kk.size())
            {
                return null;
            }
            if (param == kk.size() - 1)
            {
                // A last token that begins with '#' is a comment from readLine and is reported as
                // missing. Tokens are never empty, so charAt(0) is valid.
                if (kk.get(param).charAt(0) == '#')
                {
                    return null;
                }
            }
            return kk.get(param);
        }
    }
    
    /**
     *
     * @param in movement results from game to this machinery
     * @param out moves from this machinery to game
     */
    public GtpChannel(InputStream in, OutputStream out, GtpListener list)
    {
        this.in = in;
        this.out = out;
        this.listener = list;
    }

    /** Start reading events from engine */
    public void startChannel()
    {
        // A second call does nothing, so only one reader thread ever uses the stream.
        if (readThread != null)
        {
            return;
        }
        readThread = new Thread(new Runnable(){public void run()
        {
            readLoop();
        }});
        readThread.start();
    }

    /** Stop reading from engine. */
    public void stopChannel()
    {
        shutdown = true;
        // Throws NullPointerException if startChannel was never called. The interrupt does not
        // stop a blocked read; the shutdown flag is checked before the next character.
        readThread.interrupt();
    }

    /** Number of commands waiting for a response */
    public int getPendingEvents()
    {
        return pending.size();
    }

    /** Gtp color in gtp command format */
    public static String getColorCoding(int color)
    {
        return color == 1 ? "b" : "w";
    }

    /** Gtp color to color number: 1 black, 2 white, 0 none. */
    public static int getDecodeColor(String color)
    {
        if (color.equalsIgnoreCase("b"))
        {
            return 1;
        }
        else if (color.equalsIgnoreCase("w"))
        {
            return 2;
        }
        return 0;
    }

    /** get BoardPosition in gtp position format. No current size board limit. */
    public static BoardPosition getPosition(String str)
    {
        if( str.toLowerCase().equals( "pass")) {
            return BoardPosition.getPassPosition();
        }
        char ch = Character.toLowerCase(str.charAt(0));
        // GTP columns skip the letter I: "j" maps to column 8, and "J10" gives x=8, y=9.
        if (ch > 'i') // skip 'i'
        {
            ch--;
        }
        int x = ch - 'a';
        try
        {
            // A string with no number after the letter, such as "A", also throws
            // NumberFormatException and returns null.
            int y = Integer.parseInt(str.substring(1)) - 1;
            return BoardPosition.getPosition(x, y);
        } catch (NumberFormatException ex)
        {
            return null;
        }
    }

    /** Position in GTP format without game specific options */
    public static String getPosition(BoardPosition pos)
    {
        if( pos.isPass()) {
            return "pass";
        }
        int ch = pos.getX() + 'A';
        // Column 8 becomes 'J', the reverse of the skipped 'I' when parsing.
        if (ch >= 'I')
        {
            ch++;
        }
        return (char)ch + Integer.toString(pos.getY() + 1);
    }

    /**
     * Read a single character. Throws when shutdown is requested or at
     * end of stream.
     */
    private int getChar(InputStream in) throws IOException
    {
        if (shutdown)
        {
            throw new IOException("Shutdown");
        }
        int ch = in.read();
        if (ch == -1)
        {
            throw new EOFException("EOF on game process");
        }
        return ch;
    }

    /** Read single line from input. Comments as single parameter in a end of line
      */
    protected ArrayList<String> readLine(InputStream in) throws IOException
    {
        ArrayList<String> res = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        while (true) // blocks
        {
            int ch = getChar(in);
            // Everything from '#' to the newline becomes one token, with the newline kept, and
            // ends the line.
            if (ch == '#')
            {
                if (sb.length() > 0)
                {
                    res.add(sb.toString());
                }
                sb.setLength(0);
                sb.append("#");
                do
                {
                    ch = getChar(in);
                    sb.append( (char)ch);
                } while (ch != '\n');
                if (sb.length() > 0)
                {
                    res.add(sb.toString());
                }
                return res;
            }
            // Control characters other than tab and newline, such as '\r', are dropped, so CRLF
            // input reads like LF.
            if (ch > 32) // printable character
            {
                sb.append((char) ch);
            } else if (ch == '\t' || ch == 32) // white space
            {
                if (sb.length() > 0)
                {
                    res.add(sb.toString());
                    sb.setLength(0);
                }
            } else if (ch == '\n')
            {
                if (sb.length() > 0)
                {
                    res.add(sb.toString());
                }
                return res;
            }
        }
    }

    /** Reader thread loop method */
    void readLoop()
    {
        boolean closeReported = false;
        try
        {
            while (true)
            {
                ArrayList<ArrayList<String>> inData = new ArrayList<ArrayList<String>>();
                while (true)
                {
                    ArrayList<String> line = readLine(in);
                    // A blank line ends a GTP reply. Blank lines before any data are skipped, so
                    // the gaps between replies are ignored.
                    if (line.isEmpty() && inData.size() > 0)
                    {
                        Response res = Response.parse(inData);
                        Command cmd = pending.peek();
                        if (res != null)
                        {
                            // A reply with no pending command is logged and dropped.
                            if( cmd == null) {
                                Logger.getLogger(GtpChannel.class.getName()).
                                        log(Level.SEVERE, "GTP: No command nor res {0}", res.nro);
                                break;
                            }
                            pending.remove();
                            // A mismatched reply still uses up the head command but is not passed
                            // to the listener.
                            if (res.nro != cmd.nro) // these should be equal in operation
                            {
                                Logger.getLogger(GtpChannel.class.getName()).
                                        log(Level.SEVERE, "GTP: Out of sync: {0} {1} ",
                                        new Object[]
                                        {
                                            res.nro, cmd});
                            }
                            else
                            {
                                res.cmd = cmd;
                                listener.gtpComputerResponse(res);
                            }
                            if( pending.isEmpty()) {
                                listener.gtpChannelEmpty();
                            }
                        }
                        break;
                    }
                    else
                    {
                        inData.add(line);
                    }
                }
            }
        }
        catch (EOFException ex)
        {
            if( !shutdown) {
                Logger.getLogger(GtpChannel.class.getName()).
                        log(Level.SEVERE, null, ex);
                listener.gtpChannelClosed( EXIT_EOF );
                closeReported = true;
            }
            else {
                // Destroy or another closing has called this
            }
        }
        catch (IOException ex)
        {
            if( !shutdown) {
                Logger.getLogger(GtpChannel.class.getName()).
                        log(Level.SEVERE, null, ex);
                listener.gtpChannelClosed( EXIT_FAILURE );
                closeReported = true;
            }
            else {
                // Destroy or another closing has called this
            }
        }
        finally
        {
            shutdown = true;
            // Runs on every exit; reports EXIT_NORMAL only when no close was reported above.
            if (!closeReported)
            {
                listener.gtpChannelClosed( EXIT_NORMAL );
            }
        }
    }

    /** Create and submit GTP command with parameters */
    public Command sendAsyncronous(GtpCommandState state,
                String name, String... par)
    {
        Command cmd = new Command(state, name, par);
        sendAsyncronous(cmd);
        return cmd;
    }

    /** Send command asyncronously. Source is outside the reply system */
    public void sendAsyncronous(Command cmd)
    {
        try
        {
            // The number is given and the text written under one lock, so queue order matches both
            // the numbering and the order on the stream. Without it, replies could be matched to
            // the wrong commands.
            synchronized(pending)
            {
                pending.add( cmd);
                // Numbering starts at 1 and rises by one with every command on this channel.
                cmd.nro = cmdNro++;
                String txt = cmd.getProtocolMessage();
                out.write(txt.getBytes("UTF-8"));
                out.write('\n');
            }
            out.flush();
        }
        catch (IOException ex)
        {
            Logger.getLogger(GtpChannel.class.getName()).
                    log(Level.SEVERE, null, ex);
        }
    }

    /** Send asyncronous command where input stream is one command per line */
    public void sendAsyncronous(GtpCommandState state, InputStream in)
    {
        try
        {
            while( true) {
                ArrayList<String> line = readLine( in);
                // readLine never returns null. The loop ends only when EOFException is caught at
                // end of input.
                if( line == null) {
                    break;
                }
                if( line.size() <= 0) {
                    continue;
                }
                String name = line.get( 0);
                // Comment lines and lines holding only a comment are not sent.
                if (name.length() == 0 || name.charAt( 0) == '#') {
                    continue;
                }
                line.remove( 0);
                if (line.isEmpty()) {
                    sendAsyncronous( state, name);
                } else {
                    String[] params = line.toArray( new String[ line.size()]);
                    sendAsyncronous( state, name, params);
                }
            }
        }
        catch (IOException ex)
        {
            return;
        }
    }
}
