package CalvoRa;

/**
 * The file helper a connection keeps in its state store under "fileutil"; it carries no state of
 * its own yet.
 */
public class FileUtil {
}
