package CalvoRa;

import rssbus.RSBCallback;
import rssbus.RSBItem;

/**
 * Receives the rows of a feed run that only checks the document parses, and drops them.
 */
public class FeedCallback implements RSBCallback {

	@Override
	public void fireItem(RSBItem item) {
	}
}
