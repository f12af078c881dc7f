/*
 * Maps yes and no to the integer codes 1 and 0 and to their display text.
 */
package kd.hr.hers.common.empenum;

import kd.bos.dataentity.resource.ResManager;

/**
 * 是否枚举：编码和显示的文字
 */
public enum IsNotEnum {
    /**
     * 是
     */
    IS(1, "是", "IsNotEnum_0"),
    /**
     * 否
     */
    NOT(0, "否", "IsNotEnum_1");

    private final int code;

    private final String value;

    private final String resourceId;

    IsNotEnum(int code, String value, String resourceId) {
        this.code = code;
        this.value = value;
        this.resourceId = resourceId;
    }

    public int getCode() {
        return code;
    }

    public String getValue() {
        // The text is looked up on each call by resource id in hr-hers-common, with the stored
        // literal passed as the default text.
        return ResManager.loadKDString(value, resourceId, "hr-hers-common");
    }
}
