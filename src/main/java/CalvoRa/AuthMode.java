package CalvoRa;

/**
 * The authentication scheme a cloud connection uses, as far as CloudDataOperation tells them apart.
 */
public enum AuthMode {
	AZURE_AD,
	OTHER
}
