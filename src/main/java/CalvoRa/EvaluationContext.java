package CalvoRa;

/**
 * What the SQL evaluator passes to a function when it calls it. The functions here read nothing
 * from it.
 */
public interface EvaluationContext {
}
