package CalvoRa;

/**
 * The binding environment that the engine hands to each Value it binds.
 */
public class BindContext {
}
