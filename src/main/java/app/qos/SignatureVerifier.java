/*
 * Verifies SHA256withRSA signatures against the public key of a certificate embedded as Base64
 * text. It also builds TLS socket factories that trust only a certificate stored in preferences.
 * verifySignature joins header, decoded payload and footer, then hands the bytes to
 * verifyRsaSignature. It and createSslSocketFactory both rely on parseCertificate for Base64
 * decoding and X.509 parsing. Failures surface in mixed ways: some are thrown as CheckException,
 * while others are logged through ReportLogger and returned as false.
 */
package app.qos;

import android.content.Context;
import android.util.Base64;

import androidx.appcompat.resources.R$drawable;

import com.tutelatechnologies.sdk.framework.LogLevel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SignatureVerifier {

    public static final String TAG = SignatureVerifier.class.getSimpleName();

    /**
     * Returns true only when the signature verifies over header bytes, decoded payload bytes and
     * footer bytes, in that order; the signer must have used the same order and UTF-8 encoding.
     * Throws CheckException if any argument is null or the embedded certificate failed to parse.
     * Returns false after logging when building or verifying the data fails.
     */
    public static boolean verifySignature(String footerString, String headerString, String toSign,
                                          String signature) throws CheckException {
        boolean retVal = false;
        PublicKey certPub = null;
        try {
            // Any parsing failure is swallowed here and leaves certPub null, which the check below
            // turns into a CheckException.
            certPub = parseCertificate("MIIFfDCCBGSgAwIBAgIQA+ewJnlsYySNGTbfeYOZfjANBgkqhkiG9w0BAQsFADBl\nMQswCQYDVQQGEwJVUzEVMBMGA1UEChMMRGlnaUNlcnQgSW5jMRkwFwYDVQQLExB3\nd3cuZGlnaWNlcnQuY29tMSQwIgYDVQQDExtEaWdpQ2VydCBTSEEyIEFzc3VyZWQg\nSUQgQ0EwHhcNMjEwNDE0MDAwMDAwWhcNMjQwNDEzMjM1OTU5WjCBiDELMAkGA1UE\nBhMCQ0ExGTAXBgNVBAgTEEJyaXRpc2ggQ29sdW1iaWExETAPBgNVBAcTCFZpY3Rv\ncmlhMSAwHgYDVQQKExdUdXRlbGEgVGVjaG5vbG9naWVzIEx0ZDEMMAoGA1UECxMD\nT3BzMRswGQYDVQQDExJUdXRlbGEgU2lnbmluZzIwMjEwggEiMA0GCSqGSIb3DQEB\nAQUAA4IBDwAwggEKAoIBAQDYTLHAYO6mvmTqcod0uhJw5qsKBgLgQ6M2r8Wa3UnK\n0eVpxwjvXzsP+UrIcQiDWI9p80fLE1fw2CDUNvUMAQxq/SXoK65kzRqf6BO6zBY4\n07U6wC3Szi2L+jF4dxW7nlYBZSxO6FT2NeJ1+fcyVU8sHPByuHNoXihuEnZz9etl\n/ppm6yvxicb2ERjVcdTeWU6u0j0Es5aPFGtpindq3tapxcMp0a63uYNbX1amMa+A\nS8j+4Wh+2eY80RP7+IgwBetEwBZ6t6pH33ydn2EQ6l+dexhKIfcO4E9ZcW7LaMZP\na5pCWpQN4Urb1kff9EpcWjwrOLq/a9R4hyeVQH4QtcXPAgMBAAGjggICMIIB/jAf\nBgNVHSMEGDAWgBTnAiOAAE/Y17yUC9k/dDlJMjyKeTAdBgNVHQ4EFgQUuIzOT9bc\nJrAHRL+KVL93Jo4TUGMwDAYDVR0TAQH/BAIwADA0BgNVHREELTArgSl0dXRlbGEr\nc2lnbmluZzIwMjFAdHV0ZWxhdGVjaG5vbG9naWVzLmNvbTAOBgNVHQ8BAf8EBAMC\nBsAwHQYDVR0lBBYwFAYIKwYBBQUHAwIGCCsGAQUFBwMEMEMGA1UdIAQ8MDowOAYK\nYIZIAYb9bAQBAjAqMCgGCCsGAQUFBwIBFhxodHRwczovL3d3dy5kaWdpY2VydC5j\nb20vQ1BTMIGIBgNVHR8EgYAwfjA9oDugOYY3aHR0cDovL2NybDMuZGlnaWNlcnQu\nY29tL0RpZ2lDZXJ0U0hBMkFzc3VyZWRJRENBLWczLmNybDA9oDugOYY3aHR0cDov\nL2NybDQuZGlnaWNlcnQuY29tL0RpZ2lDZXJ0U0hBMkFzc3VyZWRJRENBLWczLmNy\nbDB5BggrBgEFBQcBAQRtMGswJAYIKwYBBQUHMAGGGGh0dHA6Ly9vY3NwLmRpZ2lj\nZXJ0LmNvbTBDBggrBgEFBQcwAoY3aHR0cDovL2NhY2VydHMuZGlnaWNlcnQuY29t\nL0RpZ2lDZXJ0U0hBMkFzc3VyZWRJRENBLmNydDANBgkqhkiG9w0BAQsFAAOCAQEA\nc9o7TcmDbBNvoC+hfdMBI1c+g0GDGOtKUlX8rbuo1600NsECibudb2OkpyybGQ8J\nTiHPdurSH0stzxrgyTGpIhljpZUcrZVq12zVA3Gc/oYcXGWwEmou8G2xRNLwrWTJ\nQoptpugl/r5sGRlieOHIN2HYGn4FC/fsYp2lE/90Tn2Aarkfxg1Lq5J3l0ie3+BV\n+sp1vRPqWqrYTsTZyJt6Yc7ZPgla9sVjXyCn8P6viFJToFxASyJk3yLp0gIsamlJ\nmcexdw2x0GDN7NsyE6/JfzfJVjj/uXvPndVOH5iMiNVFhTUqYmsKklgxyihI6CB4\nLH3KQp06Y1qv5N8qIUWcsA==").getPublicKey();
        } catch (Exception e) {
        }
        if ((footerString != null) && (headerString != null) && (certPub != null) && (toSign != null) && (signature != null)) {
            // The payload goes through R$drawable.e before Base64 decoding with default flags, so
            // toSign itself is not what gets decoded.
            byte[] sigBytes = Base64.decode(R$drawable.e(toSign), 0);
            // The capacity is only a starting size summed from character counts and payload
            // length; the stream grows if UTF-8 needs more bytes.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(footerString.length() + sigBytes.length + headerString.length());
            try {
                baos.write(headerString.getBytes("UTF-8"));
                baos.write(sigBytes);
                baos.write(footerString.getBytes("UTF-8"));
                // Any exception while writing or verifying is logged at warning level, and the
                // method then returns false.
                retVal = verifyRsaSignature(baos.toByteArray(), signature, certPub);
            } catch (Exception e) {
                ReportLogger.log(LogLevel.WARNING.primaryCode, TAG, e.getMessage(), e);
            }
        } else {
            throw new CheckException("Device has failed security check.");
        }
        return retVal;
    }

    /**
     * Returns false after logging when the algorithm is unavailable, the key is unsuitable or the
     * signature does not verify. Only the hex decoding can throw out of this method.
     */
    public static boolean verifyRsaSignature(byte[] data, String signature, PublicKey pk) {
        // The signature arrives hex-encoded; decode it into raw bytes.
        byte[] signatureBytes = new byte[signature.length() / 2];
        // Each pair of characters yields one byte, high digit first: "0aff" gives 0x0a and 0xff.
        // With an odd length, charAt(i + 1) runs past the end and throws.
        for (int i = 0; i < signature.length(); i += 2) {
            signatureBytes[i / 2] = (byte) ((Character.digit(signature.charAt(i), 16) << 4)
                    + Character.digit(signature.charAt(i + 1), 16));
        }
        boolean validSig = false;
        try {
            Signature rsa = Signature.getInstance("SHA256withRSA");
            rsa.initVerify(pk);
            rsa.update(data);
            validSig = rsa.verify(signatureBytes);
        } catch (Exception e) {
            ReportLogger.log(LogLevel.WARNING.secondaryCode, TAG, "Error verify signature.2", e);
        }
        return validSig;
    }

    /**
     * An absent preference and an empty one both come back as null, so callers only need to test
     * for null.
     */
    public static String getCustomCertificate(Context context){
        String toRet = PrefsStore.getDefaultPref(context, "CustomUploadCertificate");
        if((toRet == null) || (toRet.isEmpty())){
            toRet = null;
        }
        return toRet;
    }

    /**
     * The returned factory trusts only the stored custom certificate, held in a fresh in-memory
     * BKS key store under the alias "nat". No null check comes before parsing: when no certificate
     * is stored, the null string goes to parseCertificate, where a failed decode becomes a
     * CheckException.
     */
    public static SSLSocketFactory createSslSocketFactory(Context context) throws CheckException, IOException,
            KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
            CertificateException {
        String certString = getCustomCertificate(context);

        X509Certificate cert = parseCertificate(certString);
        KeyStore keyStore = KeyStore.getInstance("BKS");
        // Loading with null arguments initializes an empty key store; setting an entry before any
        // load throws KeyStoreException.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("nat", cert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // With no key managers, no client certificate is offered; the null random source lets the
        // platform choose its default.
        sslContext.init(null, tmf.getTrustManagers(), null);
        return sslContext.getSocketFactory();
    }

    /**
     * Base64 decoding errors become CheckException, while malformed certificate bytes surface as
     * CertificateException from generateCertificate.
     */
    public static X509Certificate parseCertificate(String certString) throws CheckException,
            CertificateException {
        ByteArrayInputStream caInput;
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        try {
            byte[] certbytes = Base64.decode(certString, 0);
            caInput = new ByteArrayInputStream(certbytes);
        } catch (Exception e) {
            throw new CheckException("The Certificate provided failed during Base64 decode.");
        }
        return (X509Certificate) cf.generateCertificate(caInput);
    }
}
