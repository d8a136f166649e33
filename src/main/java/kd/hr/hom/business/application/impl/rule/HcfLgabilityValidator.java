package kd.hr.hom.business.application.impl.rule;

/** 候选人语言能力：公共校验 */
public class HcfLgabilityValidator extends HcfMultiRowCommonValidator {
}
