package de.zenlatro.core.helper;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A point in time in the local time zone; months count from 1 (new MyCalendar(2022, 4, 1) is
 * 1 April 2022). The methods that change the time return a new object.
 */
public class MyCalendar
{

	/**
	 * Two-digit day and month and a four-digit year, e.g. 05.03.2024.
	 */
	private static final DateTimeFormatter GERMAN_DATE = DateTimeFormatter.ofPattern( "dd.MM.uuuu" );

	/**
	 * Each object owns its calendar; the methods that change the time work on a copy.
	 */
	private final Calendar m_calendar = new GregorianCalendar();

	public MyCalendar( int year, int month, int day )
	{
		// clear drops the time of day the new calendar took from now, so the result is midnight.
		m_calendar.clear();
		// Calendar months count from 0: month 4 becomes 3, which is April.
		m_calendar.set( year, month - 1, day );
	}//MyCalendar


	public MyCalendar( Date date )
	{
		// Only the time value is taken, so later changes to the Date do not reach this object.
		m_calendar.setTime( date );
	}//MyCalendar


	public static MyCalendar currentDateTime()
	{
		return new MyCalendar( new Date() );
	}//currentDateTime


	/**
	 * A time after any real one: 31.12.9999 23:59:59.
	 */
	public static MyCalendar End()
	{
		// TagEnde sets 23:59:59.999, so End is after any time on 31.12.9999.
		return new MyCalendar( 9999, 12, 31 ).TagEnde();
	}//End


	/**
	 * The time that stands for "not set": 01.01.1900 00:00.
	 */
	public static MyCalendar Undefined()
	{
		return new MyCalendar( 1900, 1, 1 );
	}//Undefined


	/**
	 * Reads an xs:dateTime or xs:date: "2024-03-05T10:15:30", with or without fraction and zone
	 * ("...30.303+02:00", "...30Z"), or "2024-03-05"; without zone the local one applies.
	 */
	public static MyCalendar ParseISO_8601( String text ) throws ZenlatroParseException
	{
		// Null becomes "", which fails with ZenlatroParseException rather than a
		// NullPointerException.
		String value = StringHelper.GetText( text ).trim();
		try
		{
			// Only the end of the text is matched, so the dashes of the date part never count as a
			// zone.
			boolean with_zone = value.endsWith( "Z" ) || value.matches( ".*[+-]\\d\\d:\\d\\d" );
			if ( value.contains( "T" ) )
			{
				if ( with_zone )
					return new MyCalendar( Date.from( OffsetDateTime.parse( value ).toInstant() ) );
				// The system zone applies; a time inside a daylight saving gap is moved forward.
				return new MyCalendar( Date.from( LocalDateTime.parse( value ).atZone( ZoneId.systemDefault() ).toInstant() ) );
			}
			// a date's zone ("2024-03-05+02:00") does not move the day
			return FromLocalDate( LocalDate.parse( with_zone ? StringHelper.SubString( value, 0, 10 ) : value ) );
		}
		catch ( DateTimeParseException e )
		{
			throw new ZenlatroParseException( "Kein Datum nach ISO 8601: '" + value + "'" );
		}
	}//ParseISO_8601


	/**
	 * Reads a day as "2024-03-05" (an xs:date; a time or zone after it is ignored) or as
	 * "05.03.2024"; other text throws IllegalArgumentException.
	 */
	public static MyCalendar ParseDate( String text )
	{
		// Null becomes "" and ends in IllegalArgumentException.
		String value = StringHelper.GetText( text ).trim();
		try
		{
			// Only exactly two, two and four digits take the German form; "5.3.2024" goes to the
			// ISO branch and fails.
			if ( value.matches( "\\d\\d\\.\\d\\d\\.\\d{4}" ) )
				return FromLocalDate( LocalDate.parse( value, GERMAN_DATE ) );
			// The first 10 characters are read, so "2024-03-05T10:15+01:00" gives 5 March 2024.
			return FromLocalDate( LocalDate.parse( StringHelper.SubString( value, 0, 10 ) ) );
		}
		catch ( DateTimeParseException e )
		{
			throw new IllegalArgumentException( "Kein Datum: '" + value + "'", e );
		}
	}//ParseDate


	private static MyCalendar FromLocalDate( LocalDate date )
	{
		// Goes through the year, month and day constructor, so the result is local midnight.
		return new MyCalendar( date.getYear(), date.getMonthValue(), date.getDayOfMonth() );
	}//FromLocalDate


	public Date GetDate()
	{
		return m_calendar.getTime();
	}//GetDate


	/**
	 * True when this time is strictly later than the other.
	 */
	public boolean After( MyCalendar other )
	{
		// For the same instant After is false both ways.
		return m_calendar.after( other.m_calendar );
	}//After


	public MyCalendar AddSeconds( int seconds )
	{
		// Works on a copy so this object stays unchanged; a negative count moves back.
		MyCalendar result = new MyCalendar( GetDate() );
		result.m_calendar.add( Calendar.SECOND, seconds );
		return result;
	}//AddSeconds


	/**
	 * The same day at 00:00:00.000.
	 */
	public MyCalendar TagAnfang()
	{
		return AmTag( 0, 0, 0, 0 );
	}//TagAnfang


	/**
	 * The same day at 23:59:59.999.
	 */
	public MyCalendar TagEnde()
	{
		return AmTag( 23, 59, 59, 999 );
	}//TagEnde


	private MyCalendar AmTag( int stunde, int minute, int sekunde, int millisekunde )
	{
		MyCalendar result = new MyCalendar( GetDate() );
		result.m_calendar.set( Calendar.HOUR_OF_DAY, stunde );
		result.m_calendar.set( Calendar.MINUTE, minute );
		result.m_calendar.set( Calendar.SECOND, sekunde );
		result.m_calendar.set( Calendar.MILLISECOND, millisekunde );
		return result;
	}//AmTag


	/**
	 * HH:mm:ss
	 */
	public String GetZeitSekunden()
	{
		// A new SimpleDateFormat per call, as one instance must not be shared between threads.
		return new SimpleDateFormat( "HH:mm:ss" ).format( GetDate() );
	}//GetZeitSekunden


	/**
	 * "05.03.2024 um 10:15 Uhr"
	 */
	public String GetDatumUmZeitUhr()
	{
		return new SimpleDateFormat( "dd.MM.yyyy 'um' HH:mm 'Uhr'" ).format( GetDate() );
	}//GetDatumUmZeitUhr

}//class
