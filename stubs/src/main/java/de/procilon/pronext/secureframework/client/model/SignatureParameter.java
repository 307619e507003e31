// Stand-in for the signature service client model (outside library): only the members this project calls, as a Jackson bean.
package de.procilon.pronext.secureframework.client.model;

import java.util.List;

import lombok.Data;

@Data
public class SignatureParameter
{
	private List<Document> documents;
	private ProofReport proofReport;
	private boolean ignoreProofReportResults;
	private KeyObject keyObject;
	private Algorithm hashAlgorithm;
	private SignatureContainerFormat signatureContainerFormat;
}
