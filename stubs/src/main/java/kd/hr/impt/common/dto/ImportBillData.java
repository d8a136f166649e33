/* Stand-in of the platform, written from its callers here: one imported row: sheet, main entity, rows and its data {entity: {fields}}. */
package kd.hr.impt.common.dto;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {
    private final String sheetName;
    private final String mainEntityId;
    private final int startIndex;
    private final int endIndex;
    private final JSONObject data;

    public ImportBillData(String sheetName, String mainEntityId, int startIndex, int endIndex, JSONObject data) {
        this.sheetName = sheetName;
        this.mainEntityId = mainEntityId;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.data = data;
    }

    public String getSheetName() {
        return sheetName;
    }

    public String getMainEntityId() {
        return mainEntityId;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public JSONObject getData() {
        return data;
    }

    @Override
    public String toString() {
        return sheetName + " row " + startIndex;
    }
}
