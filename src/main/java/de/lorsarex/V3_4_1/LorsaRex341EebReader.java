/*
 * Inherits all EEB reading behaviour from LorsaRex321EebReader without changes.
 */
package de.lorsarex.V3_4_1;

import de.lorsarex.LorsaRex321EebReader;

public class LorsaRex341EebReader extends LorsaRex321EebReader
{

}
