package de.zenlatro.core.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListHelper
{

	/**
	 * A new modifiable list holding the given items in order.
	 */
	@SafeVarargs
	public static <T> List<T> GetList( T... items )
	{
		// Copied because Arrays.asList has a fixed size and allows no add.
		return new ArrayList<T>( Arrays.asList( items ) );
	}//GetList

}//class
