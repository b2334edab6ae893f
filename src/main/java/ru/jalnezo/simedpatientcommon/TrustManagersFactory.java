/*
 * Builds a TrustManagerFactory with the platform's default algorithm. Its checked setup exceptions
 * are logged and then rethrown as an unchecked IllegalStateException.
 */
package ru.jalnezo.simedpatientcommon;

import android.content.Context;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.TrustManagerFactory;

/**
 * Trust managers for the payment page: the device's trusted certificate authorities.
 */
public class TrustManagersFactory {
    public TrustManagerFactory initTrustStore(Context context) {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore tells the factory to use the platform's default set of trusted
            // certificates.
            factory.init((KeyStore) null);
            return factory;
        } catch (NoSuchAlgorithmException | KeyStoreException ex) {
            SLogger.e("TrustManagersFactory", ex.toString());
            throw new IllegalStateException(ex);
        }
    }
}
