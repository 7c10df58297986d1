package CalvoRa;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HexFormat;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Message digest, or HMAC once a key is set, over the JDK's MessageDigest and Mac. Digest names
 * such as "SHA3_256" are accepted besides the JDK's own ("SHA3-256"); HMAC names pass unchanged
 * ("HmacSHA256").
 */
class Digest {
    private boolean hex = true;
    private String algorithm = "MD5";
    private byte[] key;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private byte[] result;

    /** True gives the result as lower-case hex text; false as raw bytes. */
    void setHex(boolean hex) {
        this.hex = hex;
    }

    void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    /** Switches to HMAC with this key. */
    void setKey(byte[] key) {
        this.key = key;
    }

    void update(byte[] bytes) {
        data.writeBytes(bytes);
    }

    void finish() throws GeneralSecurityException {
        byte[] raw;
        if (key == null) {
            raw = MessageDigest.getInstance(algorithm.replace('_', '-')).digest(data.toByteArray());
        } else {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            raw = mac.doFinal(data.toByteArray());
        }
        data.reset();
        result = hex ? HexFormat.of().formatHex(raw).getBytes(StandardCharsets.US_ASCII) : raw;
    }

    byte[] result() {
        return result;
    }
}
