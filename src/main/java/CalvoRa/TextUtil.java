package CalvoRa;

import java.nio.charset.StandardCharsets;

/**
 * The charset script output is written in: UTF-8.
 */
public class TextUtil
{
    public static String fromBytes(byte[] data) { return new String(data, StandardCharsets.UTF_8); }

    public static byte[] toBytes(String text) { return text.getBytes(StandardCharsets.UTF_8); }
}
