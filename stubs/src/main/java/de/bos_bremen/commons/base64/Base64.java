// Stand-in for the Base64 helper of an outside commons library: only the member this project calls.
package de.bos_bremen.commons.base64;

public final class Base64
{
	private Base64()
	{
	}

	public static String toBase64String(byte[] data)
	{
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
