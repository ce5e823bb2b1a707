package net.alromex.engine.levels;

/**
 * Base class for level attempts.
 */
public class AttemptBase
{
}
