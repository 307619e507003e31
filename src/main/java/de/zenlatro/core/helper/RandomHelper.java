package de.zenlatro.core.helper;

import java.util.concurrent.ThreadLocalRandom;

public class RandomHelper
{

	/**
	 * A random number from min to max, both included.
	 */
	public static int GetRandom( int min, int max )
	{
		// nextInt excludes its bound, hence max + 1; max below min throws, as does max equal to
		// Integer.MAX_VALUE.
		return ThreadLocalRandom.current().nextInt( min, max + 1 );
	}//GetRandom

}//class
