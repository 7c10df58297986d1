/*
 * Names three bit flags of a statement's prefer value and tests each by mask, so they combine: 10
 * (2|8) is schema-only plus single-row.
 */
package CalvoRa;

/**
 * The bits of a statement's "prefer" flags.
 */
public final class QueryModes {
	public static final int SCHEMA_ONLY = 2;
	public static final int KEY_INFO = 4;
	public static final int SINGLE_ROW = 8;

	private QueryModes() {
	}

	public static boolean isSchemaOnly(int prefer) {
		return (prefer & SCHEMA_ONLY) != 0;
	}

	public static boolean isKeyInfo(int prefer) {
		return (prefer & KEY_INFO) != 0;
	}

	public static boolean isSingleRow(int prefer) {
		return (prefer & SINGLE_ROW) != 0;
	}
}
