/*
 * Decodes and encodes a DER AlgorithmIdentifier. readContents reads the OID and then any element
 * that follows as parameters. encode writes both into a local buffer and wraps them in the
 * SEQUENCE tag.
 */
package CalvoRa;

/**
 * An AlgorithmIdentifier: SEQUENCE { OBJECT IDENTIFIER, parameters ANY OPTIONAL }. The
 * parameters are absent until set or decoded.
 */
class AlgorithmId extends DerElement {
    DerObjectId algorithm = new DerObjectId();
    DerElement parameters = new DerElement();

    AlgorithmId() {
        tag = 0x30;
        parameters.setPresent(false);
    }

    @Override
    protected int readContents(byte[] contents, int pos) {
        pos = algorithm.read(contents, pos);
        // Reset first so that a re-read without parameters does not keep presence from an earlier
        // read.
        parameters.setPresent(false);
        if (pos < contents.length) {
            // ANY can be any type, so the parameters' tag is taken from the input.
            parameters.setTag(peekTag(contents, pos));
            pos = parameters.read(contents, pos);
        }
        return pos;
    }

    @Override
    public void encode(DerWriter out) {
        DerWriter local = new DerWriter();
        algorithm.encode(local);
        parameters.encode(local);
        local.wrapWithTag(tag);
        out.write(local.toByteArray());
    }
}
