// Stand-in for a signature card in its reader (outside hardware): a PKCS#12 file whose password is the card PIN,
// named by a <card file= pin= reader= readerName= name= identifier=/> element of Operations.xml. A key whose
// certificate has the client-authentication purpose is an authentication key, the others are signature keys
// (QUALIFIED with the non-repudiation key usage, else ADVANCED).
package standin.signatur;

import de.procilon.pronext.secureframework.client.model.CardObject;
import de.procilon.pronext.secureframework.client.model.CardReader;
import de.procilon.pronext.secureframework.client.model.CertificateType;
import de.procilon.pronext.secureframework.client.model.CertificateTypeType;
import de.procilon.pronext.secureframework.client.model.CryptoMarker;
import de.procilon.pronext.secureframework.client.model.KeyHolder;
import de.procilon.pronext.secureframework.client.model.KeyObject;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.jdom.Element;

/**
 * Opens the store once in the constructor with the PIN, and key later uses the same PIN to unlock
 * private keys. The single CardObject built there is shared by every KeyObject handed out.
 * keyObjects splits the key entries by the client-authentication purpose and uses each alias as
 * the key reference that key accepts. issuers returns the last certificate of each alias's chain.
 * A null or unknown reference gives 404, and any exception while reading an existing key gives
 * 403.
 */
final class SoftCard {

    static final String CLIENT_AUTH = "1.3.6.1.5.5.7.3.2";

    final String readerId;
    private final CardObject cardObject = new CardObject();
    private final char[] pin;
    private final KeyStore store;

    SoftCard(Element card, File folder) throws Exception {
        readerId = card.getAttributeValue("reader");
        pin = card.getAttributeValue("pin").toCharArray();
        store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(folder, card.getAttributeValue("file")))) {
            store.load(in, pin);
        }
        CardReader reader = new CardReader();
        reader.setCardReaderId(readerId);
        reader.setName(card.getAttributeValue("readerName"));
        cardObject.setCardReader(reader);
        cardObject.setCardName(card.getAttributeValue("name"));
        cardObject.setCardIdentifier(card.getAttributeValue("identifier"));
    }

    CardObject cardObject() {
        return cardObject;
    }

    /** The card's authentication keys (auth true) or signature keys. */
    List<KeyObject> keyObjects(boolean auth) throws Exception {
        List<KeyObject> keys = new ArrayList<>();
        for (String alias : Collections.list(store.aliases())) {
            X509Certificate cert = (X509Certificate) store.getCertificate(alias);
            List<String> purposes = cert.getExtendedKeyUsage();
            if (store.isKeyEntry(alias) && auth == (purposes != null && purposes.contains(CLIENT_AUTH)))
                keys.add(keyObject(alias, cert));
        }
        return keys;
    }

    private KeyObject keyObject(String alias, X509Certificate cert) throws Exception {
        KeyObject key = new KeyObject();
        key.setCardObject(cardObject);
        CryptoMarker marker = new CryptoMarker();
        marker.setKeyRef(alias);
        key.setCryptoMarker(marker);
        X500Name subject = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded());
        KeyHolder holder = new KeyHolder();
        holder.setCn(attribute(subject, BCStyle.CN));
        holder.setSerialNumber(attribute(subject, BCStyle.SERIALNUMBER));
        key.setKeyHolder(holder);
        CertificateType type = new CertificateType();
        boolean[] usage = cert.getKeyUsage();
        type.setType(usage != null && usage[1] ? CertificateTypeType.QUALIFIED : CertificateTypeType.ADVANCED);
        key.setCertificateType(type);
        key.setCertificate(Base64.getEncoder().encodeToString(cert.getEncoded()));
        return key;
    }

    private static String attribute(X500Name name, ASN1ObjectIdentifier oid) {
        RDN[] rdns = name.getRDNs(oid);
        return rdns.length == 0 ? null : IETFUtils.valueToString(rdns[0].getFirst().getValue());
    }

    /** The key with this reference; its private half opens with the card PIN. */
    Signing.SigningKey key(String keyRef) throws SignatureService.Failure {
        try {
            if (keyRef != null && store.isKeyEntry(keyRef)) {
                PrivateKey privateKey = (PrivateKey) store.getKey(keyRef, pin);
                X509Certificate[] chain = Arrays.stream(store.getCertificateChain(keyRef)).toArray(X509Certificate[]::new);
                return new Signing.SigningKey(privateKey, chain);
            }
        } catch (Exception e) {
            throw new SignatureService.Failure(403, "InvalidPIN", "Schlüssel " + keyRef + ": " + e.getMessage());
        }
        throw new SignatureService.Failure(404, "CardCommunication", "Kein Schlüssel " + keyRef + " auf der Karte " + cardObject.getCardName());
    }

    /** The top certificate of each key's chain. */
    List<X509Certificate> issuers() throws Exception {
        List<X509Certificate> issuers = new ArrayList<>();
        for (String alias : Collections.list(store.aliases())) {
            Certificate[] chain = store.getCertificateChain(alias);
            if (chain != null)
                issuers.add((X509Certificate) chain[chain.length - 1]);
        }
        return issuers;
    }
}
