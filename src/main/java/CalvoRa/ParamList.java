package CalvoRa;

import java.util.ArrayList;

/**
 * The parameters a caller supplies for a statement.
 */
public class ParamList extends ArrayList<ParamInfo> {
}
