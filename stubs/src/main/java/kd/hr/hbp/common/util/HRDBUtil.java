/* Stand-in of the platform, written from its callers here: runs SQL on the store's own database. */
package kd.hr.hbp.common.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.db.DBRoute;
import kd.bos.orm.Store;

public class HRDBUtil {
    public static boolean execute(DBRoute route, String sql, Object[] params) {
        Store.exec(sql, params == null ? Collections.emptyList() : Arrays.asList(params));
        return true;
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        int[] counts = new int[params.size()];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = Store.exec(sql, Arrays.asList(params.get(i)));
        }
        return counts;
    }
}
