/*
 * Matches onboarding records against stored hrpi_person rows field by field and builds one tip per
 * matching record. For each field it collects the distinct non-empty values, queries the persons
 * that have any of them, and looks up each record by its own value. When one record matches on
 * several fields, the tips are joined with a full-width semicolon.
 */
package kd.hr.hom.business.application.impl.hrpi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.hrpi.IHomToHrpiAppService;

public class HomToHrpiAppServiceImpl implements IHomToHrpiAppService {

    public static final HomToHrpiAppServiceImpl INSTANCE = new HomToHrpiAppServiceImpl();
    private static final String PERSON = "hrpi_person";

    @Override
    public Map<String, String> checkAndTipByPersonFieldsForPre(List<DynamicObject> onbrdInfos, List<String> fields) {
        Map<String, String> result = new HashMap<>();
        MainEntityType personType = MetadataServiceHelper.getDataEntityType(PERSON);
        for (String field : fields) {
            // Empty values are dropped and duplicates removed before the in filter is built; a
            // field with no values is skipped without a query.
            List<String> values = onbrdInfos.stream().map(info -> info.getString(field)).filter(HRStringUtils::isNotEmpty)
                    .distinct().collect(Collectors.toList());
            if (values.isEmpty()) {
                continue;
            }
            Map<String, DynamicObject> persons = new HashMap<>();
            for (DynamicObject person : new HRBaseServiceHelper(PERSON).query("id,number,name," + field,
                    new QFilter[] {new QFilter(field, "in", values)})) {
                // When several persons share a value, the first one returned is kept.
                persons.putIfAbsent(person.getString(field), person);
            }
            // When the field's caption is null, the tip falls back to the field code.
            String caption = personType.findField(field).getCaption();
            for (DynamicObject info : onbrdInfos) {
                DynamicObject person = persons.get(info.getString(field));
                if (person != null) {
                    String tip = String.format(ResManager.loadKDString("%1$s与已有人员%2$s（工号：%3$s）相同", "HomToHrpiAppService_0",
                            "hr-hom-business"), Objects.toString(caption, field), person.getString("name"), person.getString("number"));
                    // Keyed by the record id as text; a record that matches on two fields gets
                    // "tip1；tip2".
                    result.merge(String.valueOf(info.getLong("id")), tip, (a, b) -> a + "；" + b);
                }
            }
        }
        return result;
    }
}
