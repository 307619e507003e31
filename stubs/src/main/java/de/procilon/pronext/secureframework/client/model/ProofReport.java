// Stand-in for the signature service client model (outside library): only the members this project calls, as a Jackson bean.
package de.procilon.pronext.secureframework.client.model;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class ProofReport
{
	private Map<String, String> documentHashes; // document id -> hex SHA-256 of the checked content
	private List<String> findings; // problems found; empty when all documents are fine
}
