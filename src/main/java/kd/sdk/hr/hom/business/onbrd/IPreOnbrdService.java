package kd.sdk.hr.hom.business.onbrd;

import java.util.List;

import kd.hrmp.hies.entry.common.plugin.impt.AfterQueryRefBdEventArgs;

/** 预入职扩展点：默认不做任何事，由扩展实现 */
public interface IPreOnbrdService {

    /** 调整预入职导入模板中要隐藏的列（传入待移除的列标识） */
    default void preOnbrdTemplateVisibleColumn(List<String> removeHeadColumns) {
    }

    /** 预入职导入查询基础资料后的扩展校验 */
    default void validateData(AfterQueryRefBdEventArgs args) {
    }
}
