package CalvoRa;

/** What Connection.getColumnsWithOptions returns besides the plain columns. */
public class FetchOptions {
  /** Keep read-only columns (such as _ResourceURI). */
  public boolean includeReadonly = true;
  /** Keep columns whose IsPseudoColumn attribute is true. */
  public boolean includePseudoColumns = true;
  /** Fill in foreign-key references; CSV columns carry none, so it changes nothing for them. */
  public boolean includeKeys = true;
}
