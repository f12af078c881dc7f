package kd.hr.hers.common.reg.constants;

import kd.bos.dataentity.resource.ResManager;

/**
 * 转正轨迹类型
 * The text follows the operator's name in the trace, except for 1070, the person's own action.
 */
public enum RegTraceEnum {

    ASK("1010", "发起了转正征询", "RegTraceEnum_0"),

    EXAM("1020", "发起了转正考评", "RegTraceEnum_1"),

    FIX("1050", "修订了转正结果，员工重置为试用", "RegTraceEnum_2"),

    APPLY("1070", "提交了转正申请", "RegTraceEnum_3");

    private final String code;

    private final String value;

    private final String resourceId;

    RegTraceEnum(String code, String value, String resourceId) {
        this.code = code;
        this.value = value;
        this.resourceId = resourceId;
    }

    /**
     * 轨迹类型的显示文字
     *
     * @param code 轨迹类型
     * @return 显示文字；未知类型为空字符串
     */
    public static String getValueByCode(String code) {
        for (RegTraceEnum traceEnum : values()) {
            if (traceEnum.code.equals(code)) {
                return ResManager.loadKDString(traceEnum.value, traceEnum.resourceId, "hr-hers-common");
            }
        }
        return "";
    }
}
