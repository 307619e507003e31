/*
 * Wraps a safe ID string; the postbox name is final and stays the empty string.
 */
package de.zenlatro.bea.KSWUtil;

public class KSWSafeId
{
	private String m_safe_id = "";
	private final String m_postbox_name = "";

	public KSWSafeId(String safe_id_text) {
		m_safe_id = safe_id_text;
	}

	public String GetSafeIDText()
	{
		return m_safe_id;
	}

	public String GetPostboxName(){

		return m_postbox_name;
	}

}
