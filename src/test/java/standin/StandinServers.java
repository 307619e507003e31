package standin;

import de.zenlatro.bea.BeaHelper;
import de.zenlatro.core.network.helper.ZenlatroUID;

import java.io.File;

import standin.bea.BeaStandin;

/** Starts the host stand-ins in the test JVM (once each) and logs in to the beA stand-in as its users. */
public final class StandinServers
{
	public static final String A = "DE.BRAK.000001.A";
	public static final String B = "DE.BRAK.000002.B";
	public static final String COURT = "DE.Justiz.AG-Musterstadt.000003";
	public static final String C = "DE.BRAK.000004.C";

	/**
	 * Each call calls BeaStandin.start again.
	 */
	public static BeaStandin Bea() throws Exception
	{
		return BeaStandin.start();
	}

	public static File Token(String safe_id) throws Exception
	{
		return Bea().tokenFile(safe_id);
	}

	public static String Password(String safe_id) throws Exception
	{
		return Bea().state.user(safe_id).identity.tokenPassword;
	}

	public static BeaHelper Login(String safe_id) throws Exception
	{
		return new BeaHelper(ZenlatroUID.NullID(), Token(safe_id), Password(safe_id));
	}

	private static BeaHelper current;

	/**
	 * Logs out the user of the last As call and logs in this one (none for null): the code serves one login at a time (ServiceUtil
	 * and the toolkit keep the last login's session and token).
	 */
	public static BeaHelper As(String safe_id) throws Exception
	{
		// Logs out the earlier login before the next one starts, so two sessions are never open
		// together.
		if (current != null)
			current.Logout();
		// A null safe ID only logs out and leaves no current login.
		current = safe_id == null ? null : Login(safe_id);
		return current;
	}
}
