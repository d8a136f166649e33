/* Stand-in of the platform, written from its callers here: a form's page cache holding any value as JSON text. */
package kd.hr.hbp.common.cache;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class HRPageCache {
    private final IPageCache cache;

    public HRPageCache(IFormView view) {
        this.cache = view.getPageCache();
    }

    public void put(String key, Object value) {
        cache.put(key, value == null ? null : value instanceof String ? (String) value : JSON.toJSONString(value));
    }
}
