// Stand-in for the data-access engine's operation contract (package rssbus): the engine runs every operation through it.
package rssbus;

public interface RSBOperation {
  void exec(RSBContext context) throws RSBException;

  String info();
}
