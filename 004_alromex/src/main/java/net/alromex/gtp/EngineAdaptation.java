package net.alromex.gtp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.alromex.engine.EngineState;
import net.alromex.sgf.property.GameRule;

/**
 * Abstraction for computerplayer engine.
 * 
 *  New engines can be added or else user can specify member of EngineConf
 *  as constructor argument
 */
public abstract class EngineAdaptation
{
    /** Engine total number */
    public final static int ENGINE_COUNT = 5;
    /** Engine identification */
    public final static int ENGINE_PACHI = 0;
    /** Engine identification */
    public final static int ENGINE_PACHI_ORIG = 1;
    /** Engine identification */
    public final static int ENGINE_PACHI_NOKOMI = 2;
    /** Engine identification */
    public final static int ENGINE_FUEGO = 3;
    /** Engine identification */
    public final static int ENGINE_GNUGO = 4;
    /** Engine name */
    public final static String ENGINE_NAME_PACHI = "pachi";
    /** Engine name */
    public final static String ENGINE_NAME_PACHI_ORIG = "pachiOrig";
    /** Engine name */
    public final static String ENGINE_NAME_PACHI_NOKOMI = "pachiNokomi";
    /** Engine name */
    public final static String ENGINE_NAME_FUEGO = "fuego";
    /** Engine name */
    public final static String ENGINE_NAME_GNUGO = "gnugo";
    
    /** Engine command index: read engine state */
    public final static int ENGINE_CMD_READ_STATE = 0;
    /** Engine write game state */
    public final static int ENGINE_CMD_WRITE_STATE = 1;
    /** Engine read tree data */
    public final static int ENGINE_CMD_READ_TREE = 2;
    
    /** Engine index */
    private int engineNro;
    
    /** Engine configuration */
    protected EngineConf econf;
    
    /** Desired time per move */
    protected float time = 1.0F;

    /** number of cores or threads */
    protected int cores = 1;

    /** Use rules */
    protected GameRule rule = GameRule.RULE_DEFAULT;
    
    /** Engine find engine binary */
    protected abstract File getEnginePath();

    /** Configuration to configure engine
     */
    public static class EngineConf
    {
        final String name;
        final String[] commandLine;
        final String[] config;
        final String[] gtpCmd;
        
        public EngineConf(String name, String[] commandLine, String[] config, String[] gtpCmd)
        {
            this.name = name;
            this.commandLine = commandLine;
            this.config = config;
            this.gtpCmd = gtpCmd;
        }

        /** Transform GameRule to engine representation */
        public String formatRules(GameRule rule)
        {
            return rule.toString();
        }
        
        /** Parse engine state from response */
        public EngineState parseState(GtpChannel.Response response)
        {
            return null;
        }

        /** If engine supports save option */
        public boolean isSaveEngineState()
        {
            // Only the read command is checked; gtpCmd must hold at least one entry.
            return gtpCmd[ENGINE_CMD_READ_STATE].length() > 0;
        }

        /** true to add engine state to tree */
        public boolean isReadTree()
        {
            return gtpCmd[ENGINE_CMD_READ_TREE].length() > 0;
        }
        
        /** Restore engine state before computer move */
        public void restoreEngineState(GtpChannel channel, EngineState state)
        {
        }
    }
    
    /** Pachi engine adaptation */
    public static class EnginePachi extends EngineConf
    {
        public EnginePachi(String name, String[] commandLine, String[] config, String[] gtpCmd)
        {
            super(name, commandLine, config, gtpCmd);
        }

        @Override
        public String formatRules(GameRule rule)
        {
            // Rule number 4 is sent as "new_zealand"; every other rule uses its toString form.
            if (rule.getRuleNro() == 4) // New Zealand rules
            {
                return "new_zealand";
            }
            return rule.toString();
        }
        
        /** Parse engine state from response */
        @Override
        public EngineState parseState(GtpChannel.Response response)
        {
            EngineState state = new EngineState();
            // Keeps the first parameter of the first data line, or null when the reply has none or
            // only a trailing comment.
            state.put("Dynkomi", response.getDataParam(0, 0));
            return state;
        }
        
        /** Restore engine state before computer move */
        @Override
        public void restoreEngineState(GtpChannel channel, EngineState state)
        {
            String dynkomi = state.get("Dynkomi");
            // Skips the write when no state was saved, so an engine without a value is left as it
            // was.
            if (dynkomi != null && !dynkomi.isEmpty())
            {
                channel.sendAsyncronous(null, gtpCmd[ENGINE_CMD_WRITE_STATE], dynkomi);
            }
        }
    }
    
    /**
     * Indexed by the ENGINE_* constants, so the order here must match them and hold ENGINE_COUNT
     * entries. Each gtpCmd array is indexed by the ENGINE_CMD_* values; an empty string means the
     * command is not supported.
     */
    static EngineConf[] stdConf =
    {
        new EnginePachi(ENGINE_NAME_PACHI,
                new String[]
            {
                "-t", "%1$f", // time per move 
                "dynkomi=human,threads=%2$d,val_scale=0.05,max_tree_size=6144,pondering=0,policy=ucb1amaf:explore_p=0.4 " // threads
            },
                new String[]
            {
                "kgs-rules %3$s\n"
            },
                new String[] {"hactar_readstate", "hactar_setstate", "hactar_treedata"}
        ), // pachi
        new EnginePachi(ENGINE_NAME_PACHI_ORIG,
                new String[]
            {
                "-t", "%1$f", // time per move 
                "threads=%2$d,max_tree_size=6144,pondering=0" // threads 
            },
                new String[]
            {
                "kgs-rules %3$s\n"
            },
                new String[] {"", "", ""} // engine state commands not supported
        ),
        new EnginePachi(ENGINE_NAME_PACHI_NOKOMI,
                new String[]
            {
                "-t", "%1$f", // time per move 
                "threads=%2$d,val_scale=0.05,max_tree_size=6144,pondering=0,policy=ucb1amaf:explore_p=0.4 " // threads
            },
                new String[]
            {
                "kgs-rules %3$s\n"
            },
                new String[] {"hactar_readstate", "hactar_setstate", "hactar_treedata"}
        ), // pachi without dynkomi
        new EngineConf(ENGINE_NAME_FUEGO,
                new String[] {"--nobook"},
                new String[] {"go_param timelimit %1$f\n"}, // time per move 
                new String[] {"uct_read_state", "uct_engine_state", ""}
        ), // fuego
        new EngineConf(ENGINE_NAME_GNUGO,
                new String[] {"--mode", "gtp"},
                new String[] {""},
                new String[] {"", "", ""}
        ), // gnugo
    };

    /** init engine with engine index */
    public EngineAdaptation(int engineId)
    {
        engineNro = engineId;
        // Any index outside 0..ENGINE_COUNT-1 throws ArrayIndexOutOfBoundsException.
        econf = stdConf[engineId];
    }

    /** Init engine with econf config information */
    public EngineAdaptation(EngineConf econf)
    {
        // -1 marks a configuration that does not come from the standard table.
        engineNro = -1;
        this.econf = econf;
    }

    /** engine name */
    public String getName()
    {
        return econf.name;
    }
    
    /** numerical engine index */
    public int getIndex()
    {
        return engineNro;
    }
    
    /** Engine configuration. Base engine type with changes describing the rules. */
    public EngineConf getConfig()
    {
        return econf;
    }

    /** Send engine configuration options */
    public void sendConfigString(GtpChannel in, String config) throws IOException
    {
        ByteArrayInputStream bis = new ByteArrayInputStream(config.getBytes());
        in.sendAsyncronous(null, bis);
    }

    /** Send engine configuration options */
    public void sendConfigFile(GtpChannel in, File configFile) throws IOException
    {
        Logger.getLogger(getClass().getName()).log(Level.INFO, "Using config {0}", configFile.getName());
        InputStream is = new FileInputStream(configFile);
        try
        {
            in.sendAsyncronous(null, is);
        }
        finally
        {
            // Closes the file even when sending fails part way. Lines already read stay sent.
            is.close();
        }
    }
    
    /** configure engine using GTP commands */
    public void configureEngine(GtpChannel in) throws IOException
    {
        // Only the first config line is formatted; it may hold several commands separated by
        // newlines, and each becomes its own GTP command.
        String conf = econf.config[0];
        String config = formatParameters(conf);
        Logger.getLogger(getClass().getName()).log(Level.INFO, "GTP config: {0}", config);
        sendConfigString(in, config);
    }

    /** Get configuration line by request */
    public String getEngineCommand(int cmd)
    {
        return econf.gtpCmd[cmd];
    }
    
    /** Send engine specific command and read data from it */
    public GtpChannel.Command sendEngineCommand(GtpChannel channel,
            GtpCommandState state, int cmdId, String... params)
    {
        return channel.sendAsyncronous(state, getEngineCommand(cmdId), params);
    }

    /** Send engine specific command and read data from it.
     * Command is just command name without parameters. */
    public GtpChannel.Command sendEngineCommand(GtpChannel channel,
            GtpCommandState state, int cmdId)
    {
        return channel.sendAsyncronous(state, getEngineCommand(cmdId));
    }
    
    /** Engine command line from configuration */
    public String[] getCommandLine()
    {
        ArrayList<String> list = new ArrayList<String>();
        String exec = getEnginePath().toString();
        list.add(exec);
        
        String[] config = econf.commandLine;
        for (int ct = 0; ct < config.length; ct++)
        {
            String parameter = formatParameters(config[ct]);
            list.add(parameter);
        }
        // The first element is always the engine binary, followed by each formatted argument in
        // table order.
        String [] command = list.toArray(new String[list.size()]);

        StringBuilder sb = new StringBuilder();
        for (String s : command)
        {
            sb.append(s).append(" ");
        }
        Logger.getLogger(getClass().getName()).log(Level.INFO, "Config: {0}", sb.toString());
        return command;
    }
    
    /** Format speed parameters to parameter line */
    protected String formatParameters(String parameter)
    {
        // Positional indexes let a template use any subset in any order. With time 1.0 and cores
        // 2, "-t %1$f" becomes "-t 1.000000" with a dot decimal point in any locale, and
        // "threads=%2$d" becomes "threads=2". A literal '%' in a template has to be written as
        // "%%".
        Object[] args = new Object[]
        {
            // engine speed and cpu amount
            time, // %1$f
            cores, // %2$d
            econf.formatRules(rule), // %3$s
        };
        String line = String.format(Locale.ROOT, parameter, args);
        return line;
    }
}
