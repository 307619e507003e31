/*
 * Reads 3.5.1 EEB messages using the unchanged 3.4.1 reader behaviour.
 */
package de.lorsarex.V3_5_1;

import de.lorsarex.V3_4_1.LorsaRex341EebReader;

public class LorsaRex351EebReader extends LorsaRex341EebReader
{
	public LorsaRex351EebReader()
	{
	}
}
