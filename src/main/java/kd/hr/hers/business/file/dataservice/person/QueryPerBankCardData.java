/*
 * Reads a person's bank cards through HRBaseServiceHelper. It returns either the current records
 * of hers_perbankcard or the last pending or effective versions from hers_perbankcardhis,
 * filtering by person and, for versions, by status.
 */
package kd.hr.hers.business.file.dataservice.person;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员银行卡数据服务
 */
public class QueryPerBankCardData {

    /**
     * The class has only static methods, and the private constructor stops it from being
     * instantiated.
     */
    private QueryPerBankCardData() {
    }

    /**
     * 查询人员的银行卡
     *
     * @param personId 人员id
     * @return 银行卡
     */
    public static DynamicObject[] queryBankCard(Long personId) {
        return new HRBaseServiceHelper("hers_perbankcard").query("",
                new QFilter[]{new QFilter("person", "=", personId)});
    }

    /**
     * 查询人员银行卡的当前历史版本（待生效与已生效的最新版本）
     *
     * @param personId 人员id
     * @return 银行卡历史
     */
    public static DynamicObject[] queryHisBankCard(Long personId) {
        // The status list is QueryPersonData.HIS_STATUS (pending "0" and effective "1"), the same
        // list the hobby history query uses, and only rows flagged as last version pass.
        return new HRBaseServiceHelper("hers_perbankcardhis").query("", new QFilter[]{
                new QFilter("person", "=", personId), new QFilter("islastversion", "=", "1"),
                new QFilter("datastatus", "in", Arrays.asList(QueryPersonData.HIS_STATUS))});
    }
}
