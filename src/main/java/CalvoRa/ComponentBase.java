package CalvoRa;

/**
 * The base of the components (UrlEncoder).
 */
public abstract class ComponentBase {
}
