/*
 * Exception that carries only a reason message, which it hands unchanged to the ZenlatroException
 * base constructor.
 */
package de.zenlatro.bea.exception;

import de.zenlatro.core.helper.ZenlatroException;

public class ZenlatroSecureClientException extends ZenlatroException {

	private static final long serialVersionUID = 1L;

	public ZenlatroSecureClientException(String grund)
	{
		super(grund);
	}

}
