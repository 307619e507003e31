// Stand-in for the signature service's document check and signing (outside program): CMS (PKCS#7) signatures
// with BouncyCastle, detached or holding the content, and signatures embedded in a PDF with PDFBox; RSASSA-PSS
// signatures over raw data (the authentication key's part in a TLS login).
package standin.signatur;

import de.procilon.pronext.secureframework.client.model.Document;
import de.procilon.pronext.secureframework.client.model.ProofReport;
import de.procilon.pronext.secureframework.client.model.SignDataParameter;
import de.procilon.pronext.secureframework.client.model.SignatureContainerFormat;
import de.procilon.pronext.secureframework.client.model.SignatureParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

final class Signing {

    /** A key ready to sign: its private half and its certificate chain (signer first). */
    record SigningKey(PrivateKey privateKey, X509Certificate[] chain) {}

    private static final Map<String, String> HASHES = Map.of("2.16.840.1.101.3.4.2.1", "SHA256", "2.16.840.1.101.3.4.2.2", "SHA384",
            "2.16.840.1.101.3.4.2.3", "SHA512");

    private Signing() {
    }

    /** {"data": Base64 RSASSA-PSS signature over the data}: MGF1 with the same hash, salt as long as the hash. */
    static Map<String, String> signData(SignDataParameter parameter, SigningKey key) throws Exception {
        String hash = parameter.getHashAlgorithm() == null ? null : HASHES.get(parameter.getHashAlgorithm().getOid());
        if (hash == null)
            throw new SignatureService.Failure(400, "Unexpected", "Hashverfahren fehlt oder wird nicht unterstützt");
        hash = "SHA-" + hash.substring(3);
        Signature signer = Signature.getInstance("RSASSA-PSS");
        signer.initSign(key.privateKey());
        signer.setParameter(new PSSParameterSpec(hash, "MGF1", new MGF1ParameterSpec(hash), MessageDigest.getInstance(hash).getDigestLength(), 1));
        signer.update(Base64.getDecoder().decode(String.valueOf(parameter.getData())));
        return Map.of("data", Base64.getEncoder().encodeToString(signer.sign()));
    }

    /** documentHashes: id -> hex SHA-256 of the data; findings: empty documents, PDFs that are none. */
    static ProofReport check(List<Document> documents) throws Exception {
        Map<String, String> hashes = new LinkedHashMap<>();
        List<String> findings = new ArrayList<>();
        for (Document document : documents) {
            byte[] data = data(document);
            hashes.put(document.getId(), sha256(data));
            if (data.length == 0)
                findings.add("Dokument " + document.getFileName() + " ist leer");
            else if (String.valueOf(document.getFileName()).toLowerCase().endsWith(".pdf") && !isPdf(data))
                findings.add("Dokument " + document.getFileName() + " ist kein PDF");
        }
        ProofReport report = new ProofReport();
        report.setDocumentHashes(hashes);
        report.setFindings(findings);
        return report;
    }

    /** Document id -> Base64 signature (or signed PDF); only checked documents are signed. */
    static Map<String, String> sign(SignatureParameter parameter, SigningKey key) throws Exception {
        String hash = parameter.getHashAlgorithm() == null ? "SHA256" : HASHES.get(parameter.getHashAlgorithm().getOid());
        if (hash == null)
            throw new SignatureService.Failure(400, "Unexpected", "Hashverfahren " + parameter.getHashAlgorithm().getOid() + " nicht unterstützt");
        ProofReport proof = parameter.getProofReport();
        if (proof == null || proof.getDocumentHashes() == null)
            throw new SignatureService.Failure(400, "DocumentCheck", "Die Dokumente wurden nicht geprüft");
        if (proof.getFindings() != null && !proof.getFindings().isEmpty() && !parameter.isIgnoreProofReportResults())
            throw new SignatureService.Failure(400, "DocumentCheck", String.join("; ", proof.getFindings()));
        SignatureContainerFormat format = parameter.getSignatureContainerFormat() == null ? SignatureContainerFormat.PKCS7_DETACHED
                : parameter.getSignatureContainerFormat();
        Map<String, String> result = new LinkedHashMap<>();
        for (Document document : parameter.getDocuments()) {
            byte[] data = data(document);
            if (!sha256(data).equals(proof.getDocumentHashes().get(document.getId())))
                throw new SignatureService.Failure(400, "DocumentCheck", "Dokument " + document.getFileName() + " ist nicht das geprüfte");
            byte[] signed = format == SignatureContainerFormat.PDF ? pdf(data, key, hash) : cms(data, key, hash, format == SignatureContainerFormat.PKCS7_EMBEDDED);
            result.put(document.getId(), Base64.getEncoder().encodeToString(signed));
        }
        return result;
    }

    static byte[] cms(byte[] data, SigningKey key, String hash, boolean withContent) throws Exception {
        String algorithm = key.privateKey().getAlgorithm();
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder(hash + "with" + ("EC".equals(algorithm) ? "ECDSA" : algorithm)).build(key.privateKey()), key.chain()[0]));
        generator.addCertificates(new JcaCertStore(Arrays.asList(key.chain())));
        return generator.generate(new CMSProcessableByteArray(data), withContent).getEncoded();
    }

    /** The PDF with a detached CMS signature (adbe.pkcs7.detached) added as an incremental update. */
    static byte[] pdf(byte[] data, SigningKey key, String hash) throws Exception {
        if (!isPdf(data))
            throw new SignatureService.Failure(400, "DocumentCheck", "Das Dokument ist kein PDF");
        try (PDDocument document = Loader.loadPDF(data)) {
            PDSignature signature = new PDSignature();
            signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
            signature.setName(key.chain()[0].getSubjectX500Principal().getName());
            signature.setSignDate(Calendar.getInstance());
            document.addSignature(signature, content -> {
                try {
                    return cms(content.readAllBytes(), key, hash, false);
                } catch (Exception e) {
                    throw new IOException(e);
                }
            });
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.saveIncremental(out);
            return out.toByteArray();
        }
    }

    private static boolean isPdf(byte[] data) {
        return data.length > 4 && new String(data, 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-");
    }

    private static byte[] data(Document document) throws SignatureService.Failure {
        try {
            return Base64.getDecoder().decode(document.getData() == null ? "" : document.getData());
        } catch (IllegalArgumentException e) {
            throw new SignatureService.Failure(400, "Unexpected", "Dokument " + document.getFileName() + ": kein Base64");
        }
    }

    private static String sha256(byte[] data) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
    }
}
