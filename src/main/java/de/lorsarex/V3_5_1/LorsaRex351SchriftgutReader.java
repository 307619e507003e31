/*
 * Reads 3.5.1 Schriftgut messages using the unchanged 3.4.1 reader behaviour.
 */
package de.lorsarex.V3_5_1;

import de.lorsarex.V3_4_1.LorsaRex341SchriftgutReader;

public class LorsaRex351SchriftgutReader extends LorsaRex341SchriftgutReader
{
	public LorsaRex351SchriftgutReader()
	{
	}
}
