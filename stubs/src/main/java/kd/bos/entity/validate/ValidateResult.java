/* Stand-in of the platform, written from its callers here: the errors one validator found. */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResult {
    private final List<OperateErrorInfo> errors = new ArrayList<>();

    public ValidateResult() {
    }

    public ValidateResult(Collection<OperateErrorInfo> errors) {
        this.errors.addAll(errors);
    }

    public void addErrorInfo(OperateErrorInfo info) {
        errors.add(info);
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return errors;
    }

    @Override
    public String toString() {
        return errors.toString();
    }
}
