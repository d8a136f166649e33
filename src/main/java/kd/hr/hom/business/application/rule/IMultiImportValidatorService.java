/*
 * Contract for a per-entity business check that runs on rows waiting to be saved in a multi-sheet
 * import.
 */
package kd.hr.hom.business.application.rule;

import java.util.List;

import kd.bos.entity.plugin.ImportLogger;
import kd.hr.hbp.formplugin.web.imp.MultiEntityRowData;

/** 多页签导入时，某实体待保存数据的业务校验：错误按行号记入 logger */
public interface IMultiImportValidatorService {

    void validate(String opType, List<MultiEntityRowData> rows, ImportLogger logger);
}
