package de.zenlatro.core.helper;

public class ValueHelper
{

	/**
	 * The value when it equals the default or one of the valid values, else the default.
	 */
	public static int GetValidValue( int value, int default_value, Integer[] valid_values )
	{
		// Null entries are skipped; a value equal only to the default still returns the same
		// number.
		for ( Integer valid : valid_values )
		{
			if ( valid != null && valid.intValue() == value )
				return value;
		}
		return default_value;
	}//GetValidValue

}//class
