package CalvoRa;

/**
 * A readable message for an exception.
 */
public final class ExceptionMessages {

	public static String format(Throwable e) {
		return StringUtils.errorMessage(e);
	}
}
