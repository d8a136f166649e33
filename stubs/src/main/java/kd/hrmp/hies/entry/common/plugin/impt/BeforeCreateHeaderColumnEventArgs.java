/* Stand-in of the platform, written from its callers here: the template's header columns, changeable before they are written. */
package kd.hrmp.hies.entry.common.plugin.impt;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.KeyValue;
import kd.bos.form.IFormView;

public class BeforeCreateHeaderColumnEventArgs extends EntryImportEventArgs {
    private final String tplType;
    private final List<KeyValue> headerWriterFormats;

    public BeforeCreateHeaderColumnEventArgs(IFormView view, Map<String, Object> customParams, String tplType, List<KeyValue> headers) {
        super(view, customParams);
        this.tplType = tplType;
        this.headerWriterFormats = headers;
    }

    public String getTplType() {
        return tplType;
    }

    /** One header per field group: key the group, value KeyValue(group, List of field KeyValues), seq. */
    public List<KeyValue> getHeaderWriterFormats() {
        return headerWriterFormats;
    }
}
