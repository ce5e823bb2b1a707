package net.alromex.protocols.json;

/**
 * Interface to tag some Frame pojo as being actual message-exchange json structure.
 */
public interface jsonFrame {
    /* Currently no requirements */
}
