package CalvoRa;

/**
 * The mask generation function of RSASSA-PSS: MGF1 (1.2.840.113549.1.1.8), whose parameter is the
 * AlgorithmIdentifier of its hash, SHA-1 by default.
 */
class MaskGenAlgorithm extends AlgorithmId {
    AlgorithmId hashAlgorithm = new AlgorithmId();

    MaskGenAlgorithm() {
        algorithm.value = "1.2.840.113549.1.1.8";
        hashAlgorithm.algorithm.value = "1.3.14.3.2.26";
    }

    @Override
    protected int readContents(byte[] contents, int pos) {
        pos = algorithm.read(contents, pos);
        return hashAlgorithm.read(contents, pos);
    }

    @Override
    public void encode(DerWriter out) {
        DerWriter local = new DerWriter();
        algorithm.encode(local);
        hashAlgorithm.encode(local);
        local.wrapWithTag(tag);
        out.write(local.toByteArray());
    }
}
