/*
 * Turns one SQL statement, given its connection, into an array of statements.
 */
package CalvoRa;

import rssbus.RSBException;

public interface QueryResolver {
    SqlStatement[] resolve(RestConnection connection, SqlStatement query) throws RSBException;
}
