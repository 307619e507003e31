package de.lorsarex.V3_5_1;

import de.lorsarex.V3_4_1.LorsaRex341EebWriter;
import de.lorsarex.LorsaRexEebRuecklaufendParam;

/**
 * Writer for 3.5.1 receipt messages. It differs from 3.4.1 only in the template it loads and in
 * the code-list version used for fault IDs.
 */
public class LorsaRex351EebWriter extends LorsaRex341EebWriter
{
	public LorsaRex351EebWriter(LorsaRexEebRuecklaufendParam param)
	{
		super(param);
	}

    /**
     * Loads the 3.5.1 template, which sets lorsarexVersion to 3.5.1. Without this override the
     * message would be built from the parent's template.
     */
    @Override
    protected org.jdom.Document ReadDocument() throws Exception
    {
        return ReadDocument(LorsaRex351.XML_EEB_2200007_DOC);
    }

    /**
     * Code-list version written next to each fault ID. It must match the list version that the
     * 3.5.1 schema expects.
     */
    @Override
    protected String GetStoerungsIDListVersion()
	{
		return "2.1";
	}
}
