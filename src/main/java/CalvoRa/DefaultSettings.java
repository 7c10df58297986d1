package CalvoRa;

import java.util.Hashtable;

/**
 * The provider-wide settings used when no Connection is at hand: none are set, so every lookup
 * gives its default.
 */
public class DefaultSettings extends ConnectionSettings {
	public static final DefaultSettings instance = new DefaultSettings();

	private DefaultSettings() {
		super(new Hashtable<>());
	}
}
