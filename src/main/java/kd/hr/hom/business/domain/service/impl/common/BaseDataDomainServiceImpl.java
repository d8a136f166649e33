/*
 * Queries base data through HRBaseServiceHelper: admin orgs for their company, jobs for their
 * level and grade schemes and ranges, change actions by bill source, and any single record by id.
 * Each method builds a filter, runs the query and reshapes the rows into maps or lists. A zero
 * reference is left out of the result or turned into null rather than kept as zero. The class
 * holds no mutable state, and one shared instance is used.
 */
package kd.hr.hom.business.domain.service.impl.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;

public class BaseDataDomainServiceImpl implements IBaseDataDomainService {

    public static final BaseDataDomainServiceImpl INSTANCE = new BaseDataDomainServiceImpl();
    /** 入职单据：生效行为的单据来源须含这些实体 */
    private static final List<String> HOM_BILL_ENTITIES = Collections.singletonList("hom_onbrdinfo");

    @Override
    public Map<Long, Long> getCompanyMapWithAdminorgByRPC(List<Long> adminOrgIds) {
        Map<Long, Long> result = new HashMap<>();
        // Null or empty input returns an empty map without querying.
        if (adminOrgIds == null || adminOrgIds.isEmpty()) {
            return result;
        }
        for (DynamicObject org : new HRBaseServiceHelper("haos_adminorghr").query("id,company",
                new QFilter[] {new QFilter("id", "in", adminOrgIds)})) {
            // A zero company id is treated as no company and left out, so callers must read a
            // missing key as no company.
            long companyId = org.getLong("company.id");
            if (companyId != 0L) {
                result.put(org.getLong("id"), companyId);
            }
        }
        return result;
    }

    @Override
    public Map<Long, Map<String, Object>> getJobLevelGradeRangeInfoByJobIds(List<Long> jobIds) {
        Map<Long, Map<String, Object>> result = new HashMap<>();
        if (jobIds == null || jobIds.isEmpty()) {
            return result;
        }
        for (DynamicObject job : new HRBaseServiceHelper("hbjm_jobhr").query(
                "id,joblevelscm,jobgradescm,lowjoblevel,highjoblevel,lowjobgrade,highjobgrade",
                new QFilter[] {new QFilter("id", "in", jobIds)})) {
            // Each job gets four keys. Scheme ids are null when unset, and a range list is empty
            // when its scheme is unset.
            Map<String, Object> info = new HashMap<>(4);
            info.put("joblevelScmid", scmId(job, "joblevelscm"));
            info.put("jobgradeScmid", scmId(job, "jobgradescm"));
            info.put("joblevelRanges", range(job, "hbjm_joblevelhr", "joblevelscm", "joblevel", "joblevelseq"));
            info.put("jobgradeRanges", range(job, "hbjm_jobgradehr", "jobgradescm", "jobgrade", "jobgradeseq"));
            // Jobs that are not found are simply absent from the result.
            result.put(job.getLong("id"), info);
        }
        return result;
    }

    private static Long scmId(DynamicObject job, String scmField) {
        long id = job.getLong(scmField + ".id");
        // Zero becomes null so that callers can test for an unset scheme.
        return id == 0L ? null : id;
    }

    /** 方案内顺序号介于职位最低（low）、最高（high）之间的记录，按顺序号排列；未设最低或最高时该端不限 */
    private static List<DynamicObject> range(DynamicObject job, String entity, String scmField, String field, String seqField) {
        Long scmId = scmId(job, scmField);
        if (scmId == null) {
            return new ArrayList<>();
        }
        // The range is always restricted to the job's own scheme.
        QFilter filter = new QFilter(scmField, "=", scmId);
        DynamicObject low = job.getDynamicObject("low" + field);
        DynamicObject high = job.getDynamicObject("high" + field);
        // Bounds are the inclusive sequence numbers of the job's lowest and highest level or
        // grade. Low seq 3 and high seq 5 return the records with seq 3, 4 and 5, in that order.
        if (low != null) {
            filter.and(seqField, ">=", low.getInt(seqField));
        }
        if (high != null) {
            filter.and(seqField, "<=", high.getInt(seqField));
        }
        // Wrapped in a new ArrayList so that callers get a list they can modify.
        return new ArrayList<>(Arrays.asList(new HRBaseServiceHelper(entity).query("id,number,name," + scmField + "," + seqField,
                new QFilter[] {filter}, seqField)));
    }

    @Override
    public List<Long> getChgActionIdsByHomMetadata() {
        // Only enabled actions whose multi-select bill source contains one of the onboarding bill
        // entities.
        QFilter filter = new QFilter("enable", "=", "1").and("mulbillsource.fbasedataid", "in", HOM_BILL_ENTITIES);
        return Arrays.stream(new HRBaseServiceHelper("hpfs_chgaction").query("id", new QFilter[] {filter}))
                .map(row -> row.getLong("id")).collect(Collectors.toList());
    }

    @Override
    public DynamicObject getBaseDataInfoById(String entity, Long id, String fields) {
        // A null id returns null without querying.
        return id == null ? null : new HRBaseServiceHelper(entity).queryOne(fields, id);
    }
}
