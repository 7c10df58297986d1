package CalvoRa;

import java.util.HashMap;

/**
 * Codec configuration handed to init: named settings, such as a separator or a length size.
 */
public class CodecParameters extends HashMap<String, String> {
}
