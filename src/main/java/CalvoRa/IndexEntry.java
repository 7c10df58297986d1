/*
 * Holds one foreign-key row as public final fields set once by the constructor: the referenced
 * (pk) side, the referencing (fk) side, the constraint names and the update rule.
 */
package CalvoRa;

/** One foreign-key row, in the shape of JDBC's getImportedKeys. */
public class IndexEntry {
  /**
   * Position of this column pair within a multi-column key, numbered from 1 as in JDBC's KEY_SEQ.
   */
  public final short keySeq;
  public final String pkCatalog;
  public final String pkSchema;
  public final String pkTable;
  public final String pkColumn;
  public final String fkCatalog;
  public final String fkSchema;
  public final String fkTable;
  public final String fkColumn;
  public final String pkName;
  public final String fkName;
  /** A java.sql.DatabaseMetaData deferrability code. */
  public final int deferrability;
  public final String updateRule;

  /**
   * Arguments follow the field order.
   */
  public IndexEntry(short keySeq, String pkCatalog, String pkSchema, String pkTable, String pkColumn, String fkCatalog,
      String fkSchema, String fkTable, String fkColumn, String pkName, String fkName, int deferrability,
      String updateRule) {
    this.keySeq = keySeq;
    this.pkCatalog = pkCatalog;
    this.pkSchema = pkSchema;
    this.pkTable = pkTable;
    this.pkColumn = pkColumn;
    this.fkCatalog = fkCatalog;
    this.fkSchema = fkSchema;
    this.fkTable = fkTable;
    this.fkColumn = fkColumn;
    this.pkName = pkName;
    this.fkName = fkName;
    this.deferrability = deferrability;
    this.updateRule = updateRule;
  }
}
