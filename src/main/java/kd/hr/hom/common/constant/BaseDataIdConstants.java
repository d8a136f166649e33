/*
 * Fixed ids of preset base data records that code compares against or fills in.
 */
package kd.hr.hom.common.constant;

/** 系统预置基础资料 id */
public final class BaseDataIdConstants {
    /** 劳动关系状态分类：试用 */
    public static final Long HBSS_LABRELSTATUSCLS_1010 = 1010L;
    /** 业务领域：人员组（入职） */
    public static final Long HBSS_BUSSINESSFIELD_103010 = 103010L;

    /**
     * Not instantiable.
     */
    private BaseDataIdConstants() {
    }
}
