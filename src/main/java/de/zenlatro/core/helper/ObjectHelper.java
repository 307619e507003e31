package de.zenlatro.core.helper;

import java.util.Collection;

public class ObjectHelper
{

	/**
	 * The value itself when it is one of the valid values, else the default.
	 */
	public static Object GetValidValue( Object value, Collection<?> valid_values, Object default_value )
	{
		// A null value always gives the default, even when valid_values holds null.
		if ( value != null && valid_values.contains( value ) )
			return value;
		return default_value;
	}//GetValidValue

}//class
