package CalvoRa;

/**
 * The mask generation function of RSASSA-PSS: MGF1 (1.2.840.113549.1.1.8), whose parameter is the
 * AlgorithmIdentifier of its hash, SHA-1 by default.
 */
class MaskGenAlgorithm extends AlgorithmId {
    final AlgorithmId hashAlgorithm = new AlgorithmId();

    MaskGenAlgorithm() {
        algorithm.value = "1.2.840.113549.1.1.8";
        hashAlgorithm.algorithm.value = HashAlgorithms.SHA1.oid;
        parameters = hashAlgorithm;
    }

    @Override
    protected int readContents(byte[] contents, int pos) {
        pos = algorithm.read(contents, pos);
        return hashAlgorithm.read(contents, pos);
    }
}
