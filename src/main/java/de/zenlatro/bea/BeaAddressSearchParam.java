/*
 * Bundles five search criteria (m_name, m_vorname, m_plz, m_ort and an IdentType) as public fields
 * that the constructor fills without any checks.
 */
package de.zenlatro.bea;

public class BeaAddressSearchParam
{
	public String             m_name;
	public String             m_vorname;
	public String             m_plz;
	public String             m_ort;
	public BeaHelper.IdentType m_type;

	public BeaAddressSearchParam( String name, String vorname, String plz, String ort, BeaHelper.IdentType type )
	{
		m_name = name;
		m_vorname = vorname;
		m_plz = plz;
		m_ort = ort;
		m_type = type;
	}
}
