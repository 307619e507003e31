/*
 * Adds two java.util.logging levels, each valued one above SEVERE, so their records pass any
 * logger or handler threshold that lets SEVERE through.
 */
package de.sellelin.kanzleisoftware;

import java.util.logging.Level;

public class CustomLogLevel extends Level {

	private static final long serialVersionUID = 1L;

	protected CustomLogLevel(String levelName, int levelValue) {
		super(levelName, levelValue);
	}

	public static final Level SMOKETEST = new CustomLogLevel("SMOKETEST", SEVERE.intValue() + 1);

	public static final Level KSW_OUTPUT = new CustomLogLevel("KSW_OUTPUT", SEVERE.intValue() + 1);

}
