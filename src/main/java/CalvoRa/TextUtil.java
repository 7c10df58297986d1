package CalvoRa;

/**
 * Decodes captured script output, in the UTF-8 that ByteUtils writes it in.
 */
public class TextUtil
{
    public static String fromBytes(byte[] data) { return ByteUtils.fromBytes(data); }
}
