/*
 * Checks that signed data matches a Base64 signature under a Base64-encoded X.509 RSA public key,
 * using SHA1withRSA. verifyPurchase rejects empty input, parses the key, then passes it to
 * verifySignature, which turns bad signature encoding and crypto errors into false.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public final class SignatureVerifier {
    /**
     * A malformed key string throws IllegalArgumentException, either from Base64.decode or from
     * the wrapped InvalidKeySpecException, so a bad key escapes verifyPurchase instead of giving
     * false.
     */
    private static PublicKey parsePublicKey(String encodedPublicKey) {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(encodedPublicKey, 0)));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e2) {
            throw new IllegalArgumentException(e2);
        }
    }

    public static boolean verifyPurchase(String publicKey, String signedData, String signature) {
        // TextUtils.isEmpty treats null and "" alike, so any missing argument returns false before
        // the key is parsed.
        if (!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(publicKey) && !TextUtils.isEmpty(signature)) {
            return verifySignature(parsePublicKey(publicKey), signedData, signature);
        }
        return false;
    }

    private static boolean verifySignature(PublicKey key, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, 0);
        } catch (IllegalArgumentException e) {
            return false;
        }
        try {
            Signature signatureAlgorithm = Signature.getInstance("SHA1withRSA");
            signatureAlgorithm.initVerify(key);
            // getBytes() uses the platform default charset, so the verified bytes depend on it.
            signatureAlgorithm.update(signedData.getBytes());
            return signatureAlgorithm.verify(signatureBytes) ? true : false;
        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e2) {
            return false;
        }
    }
}
