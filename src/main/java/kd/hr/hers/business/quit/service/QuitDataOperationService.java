package kd.hr.hers.business.quit.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRHistoryHelper;
import kd.hr.hers.business.personnelchange.service.attach.core.NonTimeSeqAttachService;
import kd.hr.hers.common.quit.constants.HERSQuitConstants;

/**
 * 离职的人员档案数据处理
 * A quit takes effect on the employee's employment relation (hers_empentrel) as a new history
 * version (hers_empentrelhis) whose ce is the quit transaction bill; discarding the quit lapses
 * that version and restores the one before it.
 */
public class QuitDataOperationService {

    private static final QuitDataOperationService INSTANCE = new QuitDataOperationService();

    private static final String ENTREL = "hers_empentrel";

    private final HRBaseServiceHelper entrelHelper = new HRBaseServiceHelper(ENTREL);

    private final HRBaseServiceHelper hisHelper =
            new HRBaseServiceHelper(HRHistoryHelper.convertCurrentEntityToHis(ENTREL));

    private final NonTimeSeqAttachService attachService =
            new NonTimeSeqAttachService(HRHistoryHelper.convertCurrentEntityToHis(ENTREL), ENTREL);

    private QuitDataOperationService() {
    }

    public static QuitDataOperationService getInstance() {
        return INSTANCE;
    }

    /**
     * 离职生效：员工的雇佣关系变为离职
     * The relation's current state is kept as a version first when it has no effective version,
     * so that a later discard can restore it. The new version ends the relation on the
     * transaction bill's effect date with the quit labor type and status.
     *
     * @param quitTransactId 离职办理单id
     * @param employeeId     雇佣关系id
     * @return 是否生效；员工没有雇佣关系或办理单不存在时为false
     */
    public boolean effectPersonFileByBillId(Long quitTransactId, Long employeeId) {
        DynamicObject transact = new HRBaseServiceHelper("hers_quittransactionbill").queryOriginalOne("id,effectdate",
                quitTransactId);
        DynamicObject entrel = entrelHelper.queryOne("", new QFilter[]{new QFilter("employee", "=", employeeId)},
                "startdate desc");
        if (transact == null || entrel == null) {
            return false;
        }
        QFilter boFilter = new QFilter("bo", "=", entrel.getPkValue());
        if (!hisHelper.isExists(new QFilter[]{boFilter, HRHistoryHelper.getEffectHisFilter()})) {
            DynamicObject baseHis = HRHistoryHelper.convertCurrentDyToHisDy(ENTREL, entrel);
            baseHis.set("isnewbo", "1");
            attachService.saveAndEffectDataHis(baseHis);
        }
        DynamicObject quitHis = HRHistoryHelper.convertCurrentDyToHisDy(ENTREL, entrel);
        quitHis.set("isnewbo", "0");
        quitHis.set("laborreltype", ref("hbss_laborreltype", HERSQuitConstants.LABORRELTYPE_QUIT));
        quitHis.set("laborrelstatus", ref("hbss_laborrelstatus", HERSQuitConstants.LABORRELSTATUS_QUIT));
        quitHis.set("enddate", transact.getDate("effectdate"));
        quitHis.set("ce", quitTransactId);
        quitHis.set("datastatus", "0");
        attachService.saveAndEffectDataHis(quitHis);
        return true;
    }

    private static DynamicObject ref(String entity, Object id) {
        DynamicObject row = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        row.set("id", id);
        return row;
    }

    /**
     * 按离职申请单作废离职异动
     *
     * @param quitApplyId 离职申请单id
     */
    public void disCardPersonFileByApplyId(Long quitApplyId) {
        for (DynamicObject transact : new HRBaseServiceHelper("hers_quittransactionbill").queryOriginalArray("id",
                new QFilter[]{new QFilter("apply", "=", quitApplyId)})) {
            disCardPersonFileByTranId(transact.getLong("id"));
        }
    }

    /**
     * 按离职办理单作废离职异动
     * Each version made by the bill is discarded (datastatus -1, which no later discard restores);
     * where it was the effective one, the latest lapsed version (datastatus 2) of the relation
     * becomes effective again and is written back onto the relation.
     *
     * @param quitTransactId 离职办理单id
     */
    public void disCardPersonFileByTranId(Long quitTransactId) {
        for (DynamicObject quitHis : hisHelper.query("", new QFilter[]{new QFilter("ce", "=", quitTransactId),
                new QFilter("datastatus", "in", new String[]{"0", "1"})})) {
            boolean wasEffect = "1".equals(quitHis.getString("datastatus"));
            quitHis.set("datastatus", "-1");
            quitHis.set("islastversion", "0");
            hisHelper.updateOne(quitHis);
            DynamicObject lastHis = hisHelper.queryOne("", new QFilter[]{new QFilter("bo", "=", quitHis.getLong("bo")),
                    new QFilter("datastatus", "=", "2")}, "id desc");
            if (wasEffect && lastHis != null) {
                lastHis.set("datastatus", "1");
                lastHis.set("islastversion", "1");
                hisHelper.updateOne(lastHis);
                entrelHelper.save(HRHistoryHelper.genCurrentDynamicObject(lastHis));
            }
        }
    }
}
