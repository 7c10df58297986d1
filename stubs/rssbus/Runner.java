// Stand-in for the data-access engine's host part, for the README's example: it builds the connection from a
// connection string, a context holding it as "connection" with the name=value inputs given, runs the named
// operation and prints each pushed item.
package rssbus;

import CalvoRa.ConnectionHelper;
import CalvoRa.RestConnection;

public class Runner {
  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.err.println("usage: Runner <connection string> <operation class> [name=value ...]");
      System.exit(2);
    }
    RSBContext context = new RSBContext();
    context.setObject("connection", new RestConnection(ConnectionHelper.parseConnectionString(args[0], true)));
    for (int i = 2; i < args.length; i++) {
      int eq = args[i].indexOf('=');
      context.getInputItem().setAttr(args[i].substring(0, eq) + "#", args[i].substring(eq + 1));
    }
    String name = args[1].contains(".") ? args[1] : "CalvoRa." + args[1];
    RSBOperation op = (RSBOperation) Class.forName(name).getDeclaredConstructor().newInstance();
    op.exec(context);
    for (RSBItem item : context.getResults()) System.out.println(item);
  }
}
