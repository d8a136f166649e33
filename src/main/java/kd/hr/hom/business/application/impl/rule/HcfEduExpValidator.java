package kd.hr.hom.business.application.impl.rule;

/** 候选人教育经历：公共校验 */
public class HcfEduExpValidator extends HcfMultiRowCommonValidator {
}
