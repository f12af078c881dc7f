package kd.hr.hers.business.file.helper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.file.service.person.ERFileIntegrityService;

/**
 * 人员档案信息完整度
 */
public class ERFileIntegrityHelper {

    private static final BigDecimal HUNDRED = new BigDecimal(100);

    /**
     * 获取人员的信息完整度
     * Built from the person's stored completeness results of that time point: each item's percent
     * under the item name, and the total row's percent under "istotal", all as plain number
     * strings. Without future results (no change waits to take effect) the future reads the
     * current ones; results stored without a time point count as current.
     *
     * @param personId 人员id
     * @param type     完整度时点（now、future）
     * @return 含integritydetail、emptyfieldinfo（未填写字段名，逗号分隔）、emptyfieldcount、emptyitemcount的完整度信息；
     *     人员没有完整度结果时为null
     */
    public Map<String, Object> getIntegrityInfo(Long personId, String type) {
        DynamicObject[] results = queryResults(personId, type);
        if (results.length == 0 && ERFileIntegrityService.FUTURE.equals(type)) {
            results = queryResults(personId, ERFileIntegrityService.NOW);
        }
        if (results.length == 0) {
            return null;
        }
        Map<String, Object> integrityDetail = new LinkedHashMap<>(results.length);
        Set<String> emptyFields = new LinkedHashSet<>();
        int emptyItemCount = 0;
        for (DynamicObject result : results) {
            boolean isTotal = result.getBoolean("istotal");
            String key = isTotal ? "istotal" : result.getString("completeitem.name");
            integrityDetail.put(key, result.getBigDecimal("comresult").toPlainString());
            if (!isTotal && result.getBigDecimal("comresult").compareTo(HUNDRED) < 0) {
                emptyItemCount++;
            }
            String emptyField = result.getString("emptyfield");
            if (!isTotal && HRStringUtils.isNotEmpty(emptyField)) {
                for (String field : emptyField.split(",")) {
                    emptyFields.add(field);
                }
            }
        }
        Map<String, Object> integrityInfo = new HashMap<>(8);
        integrityInfo.put("integritydetail", integrityDetail);
        integrityInfo.put("emptyfieldinfo", String.join(",", emptyFields));
        integrityInfo.put("emptyfieldcount", emptyFields.size());
        integrityInfo.put("emptyitemcount", emptyItemCount);
        return integrityInfo;
    }

    /**
     * 计算所有在档人员的信息完整度
     * Everyone with an effective (status 1) file of a primary file type gets current results.
     */
    public void caculateAllDepempPersonIntegrity() {
        QFilter filter = new QFilter("status", "=", "1").and(new QFilter("filetype.isprimary", "=", "1"));
        Set<Long> personIds = new LinkedHashSet<>();
        for (DynamicObject file : new HRBaseServiceHelper("hers_ermanfile").queryOriginalArray("person",
                new QFilter[]{filter})) {
            personIds.add(file.getLong("person"));
        }
        ERFileIntegrityService service = new ERFileIntegrityService();
        for (Long personId : personIds) {
            service.calculatePersonComResult(personId);
        }
    }

    private static DynamicObject[] queryResults(Long personId, String type) {
        return new HRBaseServiceHelper("hers_comresult").queryOriginalArray(
                "completeitem.name,istotal,comresult,emptyfield", new QFilter[]{new QFilter("person", "=", personId),
                        ERFileIntegrityService.timepointFilter(type)});
    }
}
