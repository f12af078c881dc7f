/*
 * Turns a probation-period unit code into its localized unit name.
 */
package kd.hr.hers.common.reg.util;

import kd.bos.dataentity.resource.ResManager;

/**
 * 转正公共工具
 */
public class RegDirectUtil {

    private RegDirectUtil() {
    }

    /**
     * 试用期（预警）单位名称
     *
     * @param probationUnit 单位编码：1月，2周，3天
     * @return 单位名称；其他编码为空字符串
     */
    public static String getProbationUnit(String probationUnit) {
        // Null is handled first because a switch on a null String throws NullPointerException.
        if (probationUnit == null) {
            return "";
        }
        // Codes "1", "2" and "3" give month, week and day text; for example, "2" gives 周, and any
        // other code gives an empty string.
        switch (probationUnit) {
            case "1":
                return ResManager.loadKDString("个月", "RegDirectUtil_0", "hr-hers-common");
            case "2":
                return ResManager.loadKDString("周", "RegDirectUtil_1", "hr-hers-common");
            case "3":
                return ResManager.loadKDString("天", "RegDirectUtil_2", "hr-hers-common");
            default:
                return "";
        }
    }
}
