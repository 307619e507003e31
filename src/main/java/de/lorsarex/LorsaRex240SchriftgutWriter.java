package de.lorsarex;

/**
 * Adds nothing yet; all behaviour comes from LorsaRex240NachrichtWriter.
 */
public class LorsaRex240SchriftgutWriter extends LorsaRex240NachrichtWriter {
}
