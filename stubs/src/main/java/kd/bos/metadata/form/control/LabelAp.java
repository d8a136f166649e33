/* Stand-in of the platform, written from its callers here: a label's design metadata, turned into the control metadata a view takes. */
package kd.bos.metadata.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

public class LabelAp {
    private String key;
    private String name;
    private String foreColor;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    /** The control metadata: id, text, fc (fore colour) when set. */
    public Map<String, Object> createControl() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", key);
        m.put("text", name);
        if (foreColor != null) {
            m.put("fc", foreColor);
        }
        return m;
    }
}
