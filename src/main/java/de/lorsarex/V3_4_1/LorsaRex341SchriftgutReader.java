/*
 * Inherits all Schriftgut reading behaviour from LorsaRex321SchriftgutReader without changes.
 */
package de.lorsarex.V3_4_1;

import de.lorsarex.LorsaRex321SchriftgutReader;

public class LorsaRex341SchriftgutReader extends LorsaRex321SchriftgutReader
{
	
	
}
