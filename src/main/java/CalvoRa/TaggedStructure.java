package CalvoRa;

/**
 * A DER SEQUENCE (tag 48) holding four optional context-tagged fields, [0] to [3] (tags 160 to
 * 163).
 */
class TaggedStructure extends DerElement
{
    AlgorithmId digestAlgorithm = new AlgorithmId();
    MaskGenAlgorithm kdf = new MaskGenAlgorithm();
    DerInteger saltLength = new DerInteger();
    DerInteger trailerField = new DerInteger();

    /**
     * Defaults: the default digest OID with absent parameters, salt length 20 and trailer field 1.
     */
    public TaggedStructure()
    {
        digestAlgorithm.algorithm.value = "1.3.14.3.2.26";
        digestAlgorithm.parameters.setPresent(false);
        saltLength.value = 20;
        trailerField.value = 1;
        tag = 48; // tag
    }

    public TaggedStructure(String digestAlgorithmOid, String kdfOid, int saltBitLength)
    {
        this.digestAlgorithm.algorithm.value = "1.3.14.3.2.26";
        this.digestAlgorithm.parameters.setPresent(false);
        saltLength.value = 20;
        trailerField.value = 1;
        tag = 48; // tag

        digestAlgorithm.algorithm.value = digestAlgorithmOid;
        kdf.hashAlgorithm.algorithm.value = kdfOid;
        if (saltBitLength < 0)
        {
            // A negative salt length means the digest's output size in bytes: a 256-bit digest
            // gives 32.
            saltBitLength = (HashInfo.digestBits(HashAlgorithms.fromOid(digestAlgorithmOid)) / 8);
        }
        saltLength.value = saltBitLength;
    }

    /**
     * Fields are read in fixed tag order and only when the next tag matches. Absent fields keep
     * their constructor defaults.
     */
    @Override protected int readContents(byte[] Contents, int position)
    {
        if (peekTag(Contents, position) == 160)
        {
            DerElement taggedDer = new DerElement();
            taggedDer.setTag(160);

            position = taggedDer.read(Contents, position);
            digestAlgorithm.decode(taggedDer.contents);
        }
        if (peekTag(Contents, position) == 161)
        {
            DerElement taggedDer = new DerElement();
            taggedDer.setTag(161);

            position = taggedDer.read(Contents, position);
            kdf.decode(taggedDer.contents);
        }
        if (peekTag(Contents, position) == 162)
        {
            DerElement taggedDer = new DerElement();
            taggedDer.setTag(162);

            position = taggedDer.read(Contents, position);
            saltLength.decode(taggedDer.contents);
        }
        if (peekTag(Contents, position) == 163)
        {
            DerElement taggedDer = new DerElement();
            taggedDer.setTag(163);

            position = taggedDer.read(Contents, position);
            trailerField.decode(taggedDer.contents);
        }
        decoded = true;
        return position;
    }

    @Override public void encode(DerWriter stream) throws StreamException
    {
        DerWriter local_value = new DerWriter();
        // Each field is written only when it differs from its default (DER leaves defaults out).
        if ((digestAlgorithm != null) && (!digestAlgorithm.algorithm.value.equals("1.3.14.3.2.26")))
        {
            DerWriter digestAlgorithmStream = new DerWriter();
            digestAlgorithm.encode(digestAlgorithmStream);
            digestAlgorithmStream.wrapWithTag(160);
            local_value.write(digestAlgorithmStream.toByteArray());
        }
        if ((kdf != null) && (kdf.hashAlgorithm != null) && (!kdf.hashAlgorithm.algorithm.value.equals("1.3.14.3.2.26")))
        {
            DerWriter kdfStream = new DerWriter();
            kdf.encode(kdfStream);
            kdfStream.wrapWithTag(161);
            local_value.write(kdfStream.toByteArray());
        }
        if (saltLength.value != 20)
        {
            DerWriter saltLengthStream = new DerWriter();
            saltLength.encode(saltLengthStream);
            saltLengthStream.wrapWithTag(162);
            local_value.write(saltLengthStream.toByteArray());
        }
        if (trailerField.value != 1)
        {
            DerWriter trailerFieldStream = new DerWriter();
            trailerField.encode(trailerFieldStream);
            trailerFieldStream.wrapWithTag(163);
            local_value.write(trailerFieldStream.toByteArray());
        }
        // Field order must match the tag order that readContents expects.
        local_value.wrapWithTag(tag);

        stream.write(local_value.toByteArray());
    }
}
