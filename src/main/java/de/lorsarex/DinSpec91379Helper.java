/*
 * Passes text through unchanged for datatypes A, B and E, and converts it with
 * LorsaRexHelper.GetLatin for datatypes C and D.
 */
package de.lorsarex;

public class DinSpec91379Helper {
	
	public static String GetAsDatatypeA(String input)
	{
		return input;
	}
	
	public static String GetAsDatatypeB(String input)
	{
		return input;
	}
	
	public static String GetAsDatatypeC(String input)
	{
		return LorsaRexHelper.GetLatin(input);
	}

	public static String GetAsDatatypeD(String input)
	{
		return LorsaRexHelper.GetLatin(input);
	}
	
	public static String GetAsDatatypeE(String input)
	{
		return input;
	}
}
