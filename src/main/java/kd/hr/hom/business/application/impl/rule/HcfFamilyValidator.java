package kd.hr.hom.business.application.impl.rule;

/** 候选人家庭成员：公共校验 */
public class HcfFamilyValidator extends HcfMultiRowCommonValidator {
}
