package CalvoRa;

/**
 * Where a URI's content lives: the local disk, the web or a cloud provider. Each type has the name
 * a ConnectionType setting gives it and the URI scheme that names it.
 */
public enum ConnectionType {
	UNKNOWN("Auto", null),
	LOCAL_FILE("Local", "file:"),
	HTTP("HTTP", "http://"),
	HTTPS("HTTPS", "https://"),
	AMAZON_S3("Amazon S3", "s3://"),
	BOX("Box", "box://"),
	DROPBOX("Dropbox", "dropbox://"),
	GOOGLE_DRIVE("Google Drive", "gdrive://"),
	GOOGLE_CLOUD_STORAGE("Google Cloud Storage", "gs://"),
	ONE_DRIVE("OneDrive", "onedrive://"),
	SHARE_POINT_REST("SharePoint REST", "sp://"),
	ADL("Azure Data Lake Store", "adl://"),
	ABFS("Azure Data Lake Storage Gen2", "abfs://"),
	ABFSS("Azure Data Lake Storage Gen2 SSL", "abfss://"),
	AZURE_BLOB("Azure Blob Storage", "azureblob://"),
	IBM_OBJECT_STORAGE("IBM Object Storage", "ibmobjectstorage://");

	final String displayName;
	final String scheme;

	ConnectionType(String displayName, String scheme) {
		this.displayName = displayName;
		this.scheme = scheme;
	}
}
