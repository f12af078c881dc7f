package kd.hr.hers.business.personnelchange.service.attach.core;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRHistoryHelper;

/**
 * 非时序附属信息的版本生效服务
 * A history version (bo names its current row, datastatus 0 pending / 1 effective / 2 lapsed)
 * takes effect by lapsing the bo's effective version, becoming the effective last version itself,
 * and writing its values onto the current row.
 */
public class NonTimeSeqAttachService {

    protected final HRBaseServiceHelper hisHelper;

    protected final HRBaseServiceHelper currentHelper;

    /**
     * @param hisEntity     历史版本实体
     * @param currentEntity 当前实体
     */
    public NonTimeSeqAttachService(String hisEntity, String currentEntity) {
        this.hisHelper = new HRBaseServiceHelper(hisEntity);
        this.currentHelper = new HRBaseServiceHelper(currentEntity);
    }

    /**
     * 保存并生效历史版本
     *
     * @param hisDy 历史版本
     */
    public void saveAndEffectDataHis(DynamicObject hisDy) {
        for (DynamicObject effectHis : hisHelper.query("", new QFilter[]{new QFilter("bo", "=", hisDy.getLong("bo")),
                HRHistoryHelper.getEffectHisFilter()})) {
            if (!effectHis.getPkValue().equals(hisDy.getPkValue())) {
                lapse(effectHis, hisDy);
                hisHelper.updateOne(effectHis);
            }
        }
        hisDy.set("datastatus", "1");
        hisDy.set("islastversion", "1");
        hisHelper.save(hisDy);
        currentHelper.save(HRHistoryHelper.genCurrentDynamicObject(hisDy));
    }

    /**
     * 失效被新版本替代的版本
     *
     * @param oldHis 原生效版本
     * @param newHis 新生效版本
     */
    protected void lapse(DynamicObject oldHis, DynamicObject newHis) {
        oldHis.set("datastatus", "2");
        oldHis.set("islastversion", "0");
    }
}
