package CalvoRa;

/** The statement the engine runs an operation for (the "Query" object), with the table it targets. */
public class QueryStatement {
  private final TableName table;

  public QueryStatement(TableName table) {
    this.table = table;
  }

  public TableName getTable() {
    return table;
  }
}
