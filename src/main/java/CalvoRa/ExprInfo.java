package CalvoRa;

import java.util.List;

/**
 * One operand of a pushed-down comparison: its kind, and the column, the text value or the list
 * of values it resolved to. A new one is UNKNOWN. The column's operand also holds the operator as
 * seen from the column.
 */
public class ExprInfo {
	private ConnectionHelper.ValueKind kind = ConnectionHelper.ValueKind.UNKNOWN;
	private ColumnMetadata column;
	private String value;
	private List<String> list;
	private Operator operator;

	public ConnectionHelper.ValueKind getKind() {
		return kind;
	}

	public void setKind(ConnectionHelper.ValueKind kind) {
		this.kind = kind;
	}

	public ColumnMetadata getColumn() {
		return column;
	}

	public void setColumn(ColumnMetadata column) {
		this.column = column;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	public Operator getOperator() {
		return operator;
	}

	public void setOperator(Operator operator) {
		this.operator = operator;
	}
}
