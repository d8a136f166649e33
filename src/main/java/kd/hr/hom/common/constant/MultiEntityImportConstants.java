/*
 * Entity lists for the multi-sheet onboarding import. The attached-entity list is the same
 * immutable list object as the sheet order, so both always hold the same seven entities.
 */
package kd.hr.hom.common.constant;

import java.util.List;

/** 入职单+候选人信息多页签导入 */
public final class MultiEntityImportConstants {
    /** 候选人信息页签的顺序（入职单页签在它们之前） */
    public static final List<String> ENTITY_SHEET_SEQUENCE = List.of("hcf_caneduexp", "hcf_cancontact_ext",
            "hcf_canfamily_ext", "hcf_canbankcard", "hcf_canlgability", "hcf_canprework", "hcf_rsmpatinv");
    /** 挂在候选人下的实体 */
    public static final List<String> CANDIDATE_ATTACH_ENTITY = ENTITY_SHEET_SEQUENCE;

    private MultiEntityImportConstants() {
    }
}
