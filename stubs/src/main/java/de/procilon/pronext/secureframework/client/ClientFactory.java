// Stand-in for the signature service client factory (outside library): builds the Jersey 1 client.
package de.procilon.pronext.secureframework.client;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;

public final class ClientFactory
{
	private ClientFactory()
	{
	}

	/** config may be null (defaults); timeouts in milliseconds, 0 waits forever. */
	public static Client create(ClientConfig config, int connectTimeout, int readTimeout)
	{
		Client client = Client.create(config != null ? config : new DefaultClientConfig());
		client.setConnectTimeout(connectTimeout);
		client.setReadTimeout(readTimeout);
		return client;
	}
}
