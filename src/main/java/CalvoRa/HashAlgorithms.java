/*
 * Pairs each supported hash with its dotted object identifier, and fromOid finds a constant again
 * from an identifier by scanning every value in declaration order.
 */
package CalvoRa;

/**
 * The hash algorithms RSASSA-PSS names by object identifier.
 */
enum HashAlgorithms {
    SHA1("1.3.14.3.2.26"),
    SHA224("2.16.840.1.101.3.4.2.4"),
    SHA256("2.16.840.1.101.3.4.2.1"),
    SHA384("2.16.840.1.101.3.4.2.2"),
    SHA512("2.16.840.1.101.3.4.2.3"),
    SHA512_224("2.16.840.1.101.3.4.2.5"),
    SHA512_256("2.16.840.1.101.3.4.2.6");

    final String oid;

    HashAlgorithms(String oid) {
        this.oid = oid;
    }

    static HashAlgorithms fromOid(String oid) {
        for (HashAlgorithms h : values()) {
            if (h.oid.equals(oid)) {
                return h;
            }
        }
        // An identifier that matches no constant throws instead of returning null, so a caller
        // never gets a missing hash.
        throw new IllegalArgumentException("Unknown hash algorithm OID: " + oid);
    }
}
