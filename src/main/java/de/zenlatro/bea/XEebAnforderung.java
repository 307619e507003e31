/*
 * Declares an empty public class with no fields or methods.
 */
package de.zenlatro.bea;

public class XEebAnforderung
{
}
