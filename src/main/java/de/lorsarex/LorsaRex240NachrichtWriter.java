package de.lorsarex;

/**
 * Base for 2.4.0 writers; the shared XML helpers come from LorsaRexHelper.
 */
public class LorsaRex240NachrichtWriter extends LorsaRexHelper {

	public LorsaRex240NachrichtWriter() {
	}

}
