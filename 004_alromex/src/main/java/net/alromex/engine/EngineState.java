/*
 * A string-to-string map; EngineMoveInfo reads and writes it as key=value; text.
 */
package net.alromex.engine;

import java.util.HashMap;

public class EngineState extends HashMap<String,String> {
    
}
