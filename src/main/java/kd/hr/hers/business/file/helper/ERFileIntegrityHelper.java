package kd.hr.hers.business.file.helper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员档案信息完整度
 */
public class ERFileIntegrityHelper {

    /**
     * 获取人员的信息完整度
     * Built from the person's stored completeness results: each item's percent under the item
     * name, and the total row's percent under "istotal", all as plain number strings. The stored
     * results are the only source, so every type reads the same rows.
     *
     * @param personId 人员id
     * @param type     完整度时点（now、future）
     * @return 含integritydetail的完整度信息；人员没有完整度结果时为null
     */
    public Map<String, Object> getIntegrityInfo(Long personId, String type) {
        DynamicObject[] results = new HRBaseServiceHelper("hers_comresult").queryOriginalArray(
                "completeitem.name,istotal,comresult", new QFilter[]{new QFilter("person", "=", personId)});
        if (results.length == 0) {
            return null;
        }
        Map<String, Object> integrityDetail = new LinkedHashMap<>(results.length);
        for (DynamicObject result : results) {
            String key = result.getBoolean("istotal") ? "istotal" : result.getString("completeitem.name");
            integrityDetail.put(key, result.getBigDecimal("comresult").toPlainString());
        }
        Map<String, Object> integrityInfo = new HashMap<>(4);
        integrityInfo.put("integritydetail", integrityDetail);
        return integrityInfo;
    }
}
