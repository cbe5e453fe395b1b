/*
 * Builds an SSL socket factory whose trust decisions come only from certificates bundled as
 * strings in the c_pub_k.json asset. loadCertificateStreams turns each JSON array element into an
 * in-memory stream. createTrustedSocketFactory then parses each stream as X.509 into a fresh
 * keystore, initialises a TrustManagerFactory from it and wraps that in a TLS context.
 */
package com.belvalin.net3;

import com.brivotec.utils.io.IoUtils;
import com.brivotec.utils.io.AssetJson;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;

public class SslSocketFactories {
    public static SSLSocketFactory createTrustedSocketFactory() {
        SSLContext context = null;
        try {
            KeyStore keyStore = null;
            CertificateFactory cf = null;
            cf = CertificateFactory.getInstance("X.509");

            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty in-memory keystore, so only the entries added
            // below are trusted and no system certificates are present.
            keyStore.load(null);

            InputStream[] certificates = loadCertificateStreams();
            if (certificates != null) {
                int index = 0;
                for (InputStream cert : certificates) {
                    // Aliases are just positions in the asset array, "0", "1" and so on, which
                    // keeps them unique within this keystore.
                    String certificateAlias = Integer.toString(index++);
                    keyStore.setCertificateEntry(certificateAlias, cf.generateCertificate(cert));
                    IoUtils.closeQuietly(cert);
                }
            }

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), new SecureRandom());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception above leaves context null, so the caller gets null rather than an
        // exception.
        return context != null ? context.getSocketFactory() : null;
    }

    private static InputStream[] loadCertificateStreams() {
        JSONArray keys = AssetJson.parseJsonArray("c_pub_k.json");
        if (keys != null && keys.length() > 0) {
            InputStream[] streams = new InputStream[keys.length()];
            for (int index = 0; index < keys.length(); index++) {
                String content = keys.optString(index);
                streams[index] = new ByteArrayInputStream(content.getBytes());
            }
            return streams;
        }
        // Returned when the parsed array is null or empty; the caller then adds no certificates.
        return null;
    }
}
