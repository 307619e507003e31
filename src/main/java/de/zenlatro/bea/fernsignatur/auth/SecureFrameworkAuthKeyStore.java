/*
 * Read-only, virtual KeyStore that exposes the authentication keys of every card the
 * SecureFramework client reports. It holds no entries of its own: each query calls keys() again,
 * which gets the cards and each card's auth keys from the client and keeps only keys whose
 * certificate is not blank. An alias is the card reader id and the key reference joined by ":;:",
 * and lookups match by parsing the alias again. The store must be loaded with a SakParameter
 * before any query, and every modifying call is refused.
 */
package de.zenlatro.bea.fernsignatur.auth;

import de.procilon.pronext.secureframework.client.SecureFrameworkClient;
import de.procilon.pronext.secureframework.client.exception.SecureFrameworkException;
import de.procilon.pronext.secureframework.client.model.CardObject;
import de.procilon.pronext.secureframework.client.model.KeyObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

public class SecureFrameworkAuthKeyStore extends KeyStoreSpi {

    /**
     * Set only by engineLoad(LoadStoreParameter); any query made before that fails on the null
     * client.
     */
    SecureFrameworkClient sak;

    @AllArgsConstructor
    @EqualsAndHashCode
    @ToString
    public static final class SakParameter implements KeyStore.LoadStoreParameter, KeyStore.ProtectionParameter {

        @Getter
        private final SecureFrameworkClient sak;

        @Override
        public KeyStore.ProtectionParameter getProtectionParameter() {
            // One object serves both as the load parameter and as its own protection parameter.
            return this;
        }
    }

    @EqualsAndHashCode
    @ToString
    static final class Alias {
        /**
         * Used literally via Pattern.quote, so ":;:" is not read as a regular expression.
         */
        private static final String DELIMITER = ":;:";

        @Getter
        private final String card;
        @Getter
        private final String key;

        /**
         * Built from the card reader id and the key reference of the key object.
         */
        public static Alias fromKeyObject(KeyObject keyObject) {
            String card = keyObject.getCardObject().getCardReader().getCardReaderId();
            String key = keyObject.getCryptoMarker().getKeyRef();
            return new Alias(card, key);
        }

        public static Alias fromString(String s) {
            // For example, "r1:;:k7" gives card "r1" and key "k7"; an alias without the delimiter
            // throws ArrayIndexOutOfBoundsException, and parts after the second one are dropped.
            String[] items = s.split(Pattern.quote(DELIMITER));
            return new Alias(items[0], items[1]);
        }

        public String stringify() {
            return card + DELIMITER + key;
        }

        public static Predicate<KeyObject> matches(String alias) {
            // The alias is parsed again for each tested key, so a malformed alias throws only if
            // at least one key exists.
            return keyObject -> {
                Alias a = Alias.fromString(alias);
                Alias b = Alias.fromKeyObject(keyObject);
                return a.equals(b);
            };
        }

        public Alias(String card, String key) {
            this.card = card;
            this.key = key;
        }
    }

    @Override
    public void engineLoad(KeyStore.LoadStoreParameter param) throws IOException, NoSuchAlgorithmException, CertificateException {
        // The parameter must be a SakParameter; any other type throws ClassCastException.
        sak = ((SakParameter) param).getSak();
    }

    @Override
    public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
        // The password is ignored; findAny takes any matching key, and an alias with no match
        // yields null.
        return keys().stream()
                .filter(Alias.matches(alias))
                .findAny()
                .map(SecureFrameworkKey.forClient(sak))
                .orElse(null);
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        // The chain holds only the key's own certificate, never any issuers.
        return keys().stream()
                .filter(Alias.matches(alias))
                .findAny()
                .map(SecureFrameworkKey.forClient(sak))
                .map(SecureFrameworkKey::certificate)
                .map(c -> new Certificate[]{ c})
                .orElse(null);
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        return keys().stream()
                .filter(Alias.matches(alias))
                .findAny()
                .map(SecureFrameworkKey.forClient(sak))
                .map(SecureFrameworkKey::certificate)
                .orElse(null);
    }

    /**
     * No creation date is tracked for the virtual entries.
     */
    @Override
    public Date engineGetCreationDate(String alias) {
        return null;
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("modification not allowed");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("modification not allowed");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        throw new KeyStoreException("modification not allowed");
    }

    @Override
    public void engineDeleteEntry(String alias) throws KeyStoreException {
        throw new KeyStoreException("modification not allowed");
    }

    @Override
    public Enumeration<String> engineAliases() {
        // Aliases are built from the freshly queried keys, so they change as cards come and go.
        return Collections.enumeration(keys().stream()
                .map(Alias::fromKeyObject)
                .map(Alias::stringify)
                .collect(Collectors.toList()));
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return keys().stream().anyMatch(Alias.matches(alias));
    }

    @Override
    public int engineSize() {
        // Counts only keys with a non-blank certificate, which matches what the alias and lookup
        // methods see.
        return keys().size();
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        // Every alias, including an unknown one, is reported as a key entry.
        return true;
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return false;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        return null;
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
        throw new UnsupportedOperationException("virtual KeyStore can not be stored");
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
        // Stream-based loading is not supported; callers must use load with a SakParameter.
        throw new UnsupportedOperationException("use `load(LoadStoreParameter)` with ");
    }

    /**
     * Queries the client again on every call; a SecureFrameworkException from getCards or
     * getAuthKeys arrives as an IllegalStateException.
     */
    private List<KeyObject> keys() {
        try {
            Collection<CardObject> cards = sak.getCards();
            return cards.stream()
                    .flatMap(this::keysOf)
                    .filter(k -> StringUtils.isNotBlank(k.getCertificate()))
                    .collect(Collectors.toList());
        } catch (SecureFrameworkException e) {
            throw new IllegalStateException(e);
        }
    }

    private Stream<KeyObject> keysOf(CardObject card) {
        try {
            // The checked exception is wrapped so this method can be used as a flatMap function.
            return sak.getAuthKeys(card).stream();
        } catch (SecureFrameworkException e) {
            throw new IllegalStateException(e);
        }
    }
}
