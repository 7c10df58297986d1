/*
 * DER SEQUENCE of four optional context-tagged fields: digest algorithm [0], mask generation [1],
 * salt length [2] and trailer field [3], with defaults of SHA-1, 20 and 1. readContents decodes
 * whichever tagged fields are present, in tag order, into these members. encode writes only the
 * fields that differ from their defaults and wraps the result in the sequence tag.
 */
package CalvoRa;

class TaggedStructure extends DerElement
{
    AlgorithmId digestAlgorithm = new AlgorithmId();
    MaskGenAlgorithm maskGenAlgorithm = new MaskGenAlgorithm();
    DerInteger saltLength = new DerInteger();
    DerInteger trailerField = new DerInteger();

    public TaggedStructure()
    {
        digestAlgorithm.algorithm.value = HashAlgorithms.SHA1.oid;
        digestAlgorithm.parameters.setPresent(false);
        saltLength.value = 20;
        trailerField.value = 1;
        // 48 is 0x30, the DER tag of a constructed SEQUENCE.
        tag = 48; // tag
    }

    /**
     * Defaults are set first, then overridden by the arguments. The mask generation hash takes
     * maskGenHashOid, and its other settings keep MaskGenAlgorithm's own defaults.
     */
    public TaggedStructure(String digestAlgorithmOid, String maskGenHashOid, int saltByteLength)
    {
        this.digestAlgorithm.algorithm.value = HashAlgorithms.SHA1.oid;
        this.digestAlgorithm.parameters.setPresent(false);
        saltLength.value = 20;
        trailerField.value = 1;
        tag = 48; // tag

        digestAlgorithm.algorithm.value = digestAlgorithmOid;
        maskGenAlgorithm.hashAlgorithm.algorithm.value = maskGenHashOid;
        if (saltByteLength < 0)
        {
            // A negative salt length means the digest size in bytes: a 256-bit digest gives 256 /
            // 8 = 32.
            saltByteLength = (HashInfo.digestBits(HashAlgorithms.fromOid(digestAlgorithmOid)) / 8);
        }
        saltLength.value = saltByteLength;
    }

    /**
     * Tags 160 to 163 are 0xA0 to 0xA3, the context-specific constructed tags [0] to [3]. They are
     * checked in fixed order, so an absent field keeps its current value. A field placed out of
     * order is left unread, and the returned position stops before it.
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
            maskGenAlgorithm.decode(taggedDer.contents);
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
        DerWriter sequenceStream = new DerWriter();
        // Each field is written only when it differs from its default (DER leaves defaults out).
        if ((digestAlgorithm != null) && (!digestAlgorithm.algorithm.value.equals(HashAlgorithms.SHA1.oid)))
        {
            DerWriter digestAlgorithmStream = new DerWriter();
            digestAlgorithm.encode(digestAlgorithmStream);
            digestAlgorithmStream.wrapWithTag(160);
            sequenceStream.write(digestAlgorithmStream.toByteArray());
        }
        // Written only when the mask generation hash differs from SHA-1; the mask generation
        // algorithm's own identifier is not compared.
        if ((maskGenAlgorithm != null) && (maskGenAlgorithm.hashAlgorithm != null) && (!maskGenAlgorithm.hashAlgorithm.algorithm.value.equals(HashAlgorithms.SHA1.oid)))
        {
            DerWriter maskGenAlgorithmStream = new DerWriter();
            maskGenAlgorithm.encode(maskGenAlgorithmStream);
            maskGenAlgorithmStream.wrapWithTag(161);
            sequenceStream.write(maskGenAlgorithmStream.toByteArray());
        }
        // A salt length of 20 is left out, while 32 would be written under tag [2].
        if (saltLength.value != 20)
        {
            DerWriter saltLengthStream = new DerWriter();
            saltLength.encode(saltLengthStream);
            saltLengthStream.wrapWithTag(162);
            sequenceStream.write(saltLengthStream.toByteArray());
        }
        if (trailerField.value != 1)
        {
            DerWriter trailerFieldStream = new DerWriter();
            trailerField.encode(trailerFieldStream);
            trailerFieldStream.wrapWithTag(163);
            sequenceStream.write(trailerFieldStream.toByteArray());
        }
        // With all defaults, nothing is written inside, and the result is an empty sequence, bytes
        // 30 00.
        sequenceStream.wrapWithTag(tag);

        stream.write(sequenceStream.toByteArray());
    }
}
