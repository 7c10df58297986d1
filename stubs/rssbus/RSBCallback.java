// Stand-in for the data-access engine's item callback (package rssbus).
package rssbus;

public interface RSBCallback {
  void fireItem(RSBItem item) throws RSBException;
}
