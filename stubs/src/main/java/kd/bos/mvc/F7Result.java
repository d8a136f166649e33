/* Stand-in of the platform, written from its callers here: what a base data look-up (F7) opened with: filters, its form, the rows let through. */
package kd.bos.mvc;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

public record F7Result(List<QFilter> filters, FormShowParameter showParameter, List<DynamicObject> rows) {
}
