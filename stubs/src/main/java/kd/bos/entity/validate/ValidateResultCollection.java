/* Stand-in of the platform, written from its callers here: the validators' results of an operation. */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class ValidateResultCollection {
    private final List<ValidateResult> errors = new ArrayList<>();

    public void addValidateError(ValidateResult result) {
        errors.add(result);
    }

    /** The results holding errors. */
    public List<ValidateResult> getValidateErrors() {
        List<ValidateResult> list = new ArrayList<>();
        errors.stream().filter(r -> !r.getAllErrorInfo().isEmpty()).forEach(list::add);
        return list;
    }

    public int getErrorCount() {
        return errors.stream().mapToInt(r -> r.getAllErrorInfo().size()).sum();
    }

    @Override
    public String toString() {
        return errors.toString();
    }
}
