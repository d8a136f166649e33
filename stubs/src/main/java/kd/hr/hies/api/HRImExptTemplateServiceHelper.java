/* Stand-in of the platform, written from its callers here: import templates as store rows of hies_entrytemplate (number, enable). */
package kd.hr.hies.api;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;

public final class HRImExptTemplateServiceHelper {
    private HRImExptTemplateServiceHelper() {
    }

    /** Enables the templates of those numbers; a number with no template gives a validate error and a failed result. */
    public static OperationResult enableEntryTemplate(List<String> numbers) {
        OperationResult result = new OperationResult();
        DynamicObject[] rows = Store.load("hies_entrytemplate", null, new QFilter[]{new QFilter("number", "in", numbers)});
        for (DynamicObject row : rows) {
            row.set("enable", "1");
            result.getSuccessPkIds().add(row.getPkValue());
        }
        Store.save(rows);
        Set<String> found = Arrays.stream(rows).map(r -> r.getString("number")).collect(Collectors.toSet());
        ValidateResult errors = new ValidateResult();
        numbers.stream().filter(n -> !found.contains(n))
                .forEach(n -> errors.addErrorInfo(new OperateErrorInfo(String.format("引入模板“%s”不存在。", n), n)));
        if (!errors.getAllErrorInfo().isEmpty()) {
            result.getValidateResult().addValidateError(errors);
            result.setSuccess(false);
        }
        return result;
    }
}
