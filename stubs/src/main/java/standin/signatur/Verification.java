// Stand-in for the signature service's verification (outside program): checks a detached CMS signature against its
// document with BouncyCastle (signature, certificate valid at signing time, issued by a trusted CA) and writes the
// report XML (<VerificationReport><Result><ResultMajor>...:Success|...:Error</ResultMajor>...), and reports as PDF.
package standin.signatur;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import de.procilon.pronext.secureframework.client.model.VerifyReport;
import de.procilon.pronext.secureframework.client.model.VerifySignatureParameter;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * verify decodes the document and its detached signature and adds a Signature element for each
 * signer whose certificate is embedded. The report's message keeps only the last problem found,
 * and Result and Document are inserted ahead of the signatures. The signing time comes from the
 * signed attribute, or is the current time when that attribute is absent. Trust is checked by
 * verifying the signer certificate against each anchor's public key in turn. pdf parses these
 * report XMLs back with doctype declarations refused and renders them through HTML.
 */
final class Verification {

    static final String SUCCESS = "urn:oasis:names:tc:dss:1.0:resultmajor:Success";
    static final String ERROR = "urn:oasis:names:tc:dss:1.0:resultmajor:Error";

    private Verification() {
    }

    static VerifyReport verify(VerifySignatureParameter parameter, List<X509Certificate> anchors) throws Exception {
        String name = parameter.getSignature().getSignatureFileName();
        if (name == null || name.isEmpty())
            name = parameter.getDocument().getFileName();
        Element root = new Element("VerificationReport");
        String error = null;
        try {
            Base64.Decoder base64 = Base64.getDecoder();
            CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(base64.decode(parameter.getDocument().getData())),
                    base64.decode(parameter.getSignature().getData()));
            if (cms.getSignerInfos().size() == 0)
                error = "Keine Signatur gefunden";
            for (SignerInformation signer : cms.getSignerInfos().getSigners()) {
                Collection<?> matches = cms.getCertificates().getMatches(signer.getSID());
                if (matches.isEmpty()) {
                    error = "Das Zertifikat des Unterzeichners fehlt";
                    continue;
                }
                X509CertificateHolder holder = (X509CertificateHolder) matches.iterator().next();
                X509Certificate cert = new JcaX509CertificateConverter().getCertificate(holder);
                Date time = signingTime(signer);
                root.addContent(new Element("Signature").setAttribute("signer", holder.getSubject().toString())
                        .setAttribute("issuer", holder.getIssuer().toString()).setAttribute("serialNumber", cert.getSerialNumber().toString(16))
                        .setAttribute("signingTime", DateTimeFormatter.ISO_INSTANT.format(time.toInstant())));
                String problem = check(signer, cert, time, anchors);
                if (problem != null)
                    error = problem;
            }
        } catch (Exception e) {
            error = "Keine lesbare Signatur: " + e.getMessage();
        }
        Element result = new Element("Result");
        result.addContent(new Element("ResultMajor").setText(error == null ? SUCCESS : ERROR));
        result.addContent(new Element("ResultMessage").setText(error == null ? "Die Signatur ist gültig" : error));
        root.addContent(0, result);
        root.addContent(1, new Element("Document").setText(String.valueOf(name)));
        VerifyReport report = new VerifyReport();
        report.setReport(Base64.getEncoder().encodeToString(new XMLOutputter().outputString(new org.jdom.Document(root)).getBytes(StandardCharsets.UTF_8)));
        return report;
    }

    /** Why the signature does not hold, or null when it does. */
    private static String check(SignerInformation signer, X509Certificate cert, Date time, List<X509Certificate> anchors) {
        try {
            if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)))
                return "Die Signatur ist ungültig";
            cert.checkValidity(time);
        } catch (CMSSignerDigestMismatchException e) {
            return "Das Dokument wurde nach dem Signieren verändert";
        } catch (Exception e) {
            return "Die Signatur ist ungültig: " + e.getMessage();
        }
        for (X509Certificate anchor : anchors) {
            try {
                cert.verify(anchor.getPublicKey());
                return null;
            } catch (Exception e) {
                // another issuer
            }
        }
        return "Das Zertifikat stammt nicht von einer vertrauenswürdigen Stelle";
    }

    private static Date signingTime(SignerInformation signer) {
        Attribute attribute = signer.getSignedAttributes() == null ? null : signer.getSignedAttributes().get(CMSAttributes.signingTime);
        return attribute == null ? new Date() : Time.getInstance(attribute.getAttrValues().getObjectAt(0)).getDate();
    }

    /** The reports as one PDF: per document its result, message and signatures. */
    static byte[] pdf(List<VerifyReport> reports) throws Exception {
        StringBuilder html = new StringBuilder("<html><head><style>body{font-family:sans-serif;font-size:10pt} td{padding:2pt 8pt 2pt 0}</style>"
                + "</head><body><h1>Prüfbericht</h1>");
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        for (VerifyReport report : reports) {
            Element root = builder.build(new StringReader(new String(Base64.getDecoder().decode(report.getReport()), StandardCharsets.UTF_8))).getRootElement();
            Element result = root.getChild("Result");
            html.append("<h2>").append(escape(root.getChildText("Document"))).append("</h2><table>");
            row(html, "Ergebnis", SUCCESS.equals(result.getChildText("ResultMajor")) ? "Signatur gültig" : "Signatur ungültig");
            row(html, "Meldung", result.getChildText("ResultMessage"));
            row(html, "ResultMajor", result.getChildText("ResultMajor"));
            for (Object child : root.getChildren("Signature")) {
                Element signature = (Element) child;
                row(html, "Unterzeichner", signature.getAttributeValue("signer"));
                row(html, "Aussteller", signature.getAttributeValue("issuer"));
                row(html, "Seriennummer", signature.getAttributeValue("serialNumber"));
                row(html, "Signiert am", signature.getAttributeValue("signingTime"));
            }
            html.append("</table>");
        }
        html.append("</body></html>");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfRendererBuilder renderer = new PdfRendererBuilder();
        renderer.withHtmlContent(html.toString(), null);
        renderer.toStream(out);
        renderer.run();
        return out.toByteArray();
    }

    private static void row(StringBuilder html, String label, String value) {
        html.append("<tr><td>").append(label).append("</td><td>").append(escape(value)).append("</td></tr>");
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
