/*
 * Looks up the name of an administrative division (bd_admindivision) by id. It returns an empty
 * string instead of null, so callers can show the result directly.
 */
package kd.hr.hers.business.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 城市（行政区划）
 */
public class CityHelper {

    private CityHelper() {
    }

    /**
     * 城市名称
     *
     * @param cityId 行政区划id
     * @return 名称；id为空或没有该城市时为空字符串
     */
    public static String getName(String cityId) {
        // An empty id or the id "0" returns an empty string without querying.
        if (HRStringUtils.isEmpty(cityId) || "0".equals(cityId)) {
            return "";
        }
        DynamicObject city = new HRBaseServiceHelper("bd_admindivision").queryOriginalOne("name", cityId);
        return city == null || city.getString("name") == null ? "" : city.getString("name");
    }
}
