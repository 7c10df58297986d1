package CalvoRa;

/**
 * The file helper a connection keeps in its state store under "fileutil".
 */
public class FileUtil {
}
