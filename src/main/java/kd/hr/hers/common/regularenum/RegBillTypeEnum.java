/*
 * Lists the three probation-confirmation bill types, each with a string code and a localized name.
 */
package kd.hr.hers.common.regularenum;

import kd.bos.dataentity.resource.ResManager;

/**
 * 转正单据类型
 */
public enum RegBillTypeEnum {

    /**
     * 员工发起的转正申请
     */
    EMP("1", "员工转正申请", "RegBillTypeEnum_0"),

    /**
     * HR发起的转正申请
     */
    HR("2", "HR转正申请", "RegBillTypeEnum_1"),

    /**
     * 快速转正
     */
    QUICKSINGLE("3", "快速转正", "RegBillTypeEnum_2");

    private final String status;

    private final String conment;

    private final String resourceId;

    RegBillTypeEnum(String status, String conment, String resourceId) {
        this.status = status;
        this.conment = conment;
        this.resourceId = resourceId;
    }

    /**
     * @return 单据类型编码（regbilltype的值）
     */
    public String getStatus() {
        // Returns the raw code unchanged, for example "3" for QUICKSINGLE.
        return status;
    }

    /**
     * @return 单据类型名称
     */
    public String getConment() {
        // The name is loaded on each call from the hr-hers-business resources, with the stored
        // literal passed as the default text.
        return ResManager.loadKDString(conment, resourceId, "hr-hers-business");
    }
}
