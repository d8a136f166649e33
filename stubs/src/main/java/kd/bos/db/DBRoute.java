/* Stand-in of the platform, written from its callers here: a database route; every route leads to the one store. */
package kd.bos.db;

public class DBRoute {
    private DBRoute() {
    }

    public static DBRoute of(String name) {
        return new DBRoute();
    }
}
