/*
 * Runs as a scheduled job that makes due employee quits take effect. It reads quit application
 * bills and quit transaction bills that both have prequittype id 101010 and quitstatus "3", and
 * pairs them through the transaction bill's apply reference. For each pair whose effect date has
 * been reached, it asks QuitDataOperationService to make the personnel file effective. When that
 * call returns true, both bills are set to status "4" and saved in two batch updates. execute and
 * effectQuitBill each open a required transaction and mark it for rollback before rethrowing any
 * exception.
 */
package kd.hr.hers.formplugin.web.quit.task;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hers.business.quit.service.QuitDataOperationService;

/**
 * 离职自动定时任务生效
 */
public class QuitScheduleTask extends AbstractTask {

    private static Log logger = LogFactory.getLog(QuitScheduleTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        // Wraps the whole run in one transaction. markRollback runs before the rethrow so that
        // bill updates already made by effectQuitBill are undone when a later step fails.
        try (TXHandle txHandle = TX.required()) {
            try {
                effectQuitBill();
            } catch (Exception e) {
                txHandle.markRollback();
                throw e;
            }
        }
    }

    /**
     * 对已到生效日期的离职办理单执行生效事务，并更新离职状态
     */
    private void effectQuitBill() {
        HRBaseServiceHelper applyHelper = new HRBaseServiceHelper("hers_quitapplybill");
        // The same two filters are applied to both entities, so a bill is picked up only when both
        // its prequittype and its quitstatus match.
        QFilter preQuitTypeFilter = new QFilter("prequittype.id","=", 101010L);
        QFilter filter = new QFilter("quitstatus","=","3");
        QFilter[] filters = new QFilter[]{preQuitTypeFilter, filter};
        String applyPro = "id,quitstatus,expectquitdate,bemployee,billno";
        DynamicObject[] applyDys = applyHelper.query(applyPro, filters);

        HRBaseServiceHelper tranHelper = new HRBaseServiceHelper("hers_quittransactionbill");
        String tranPro = "id,apply,quitstatus,expectquitdate,effectdate,billno";
        DynamicObject[] tranDys = tranHelper.query(tranPro, filters);
        // With no transaction bills there is nothing to pair, so the job returns before writing
        // the candidate log.
        if (tranDys == null || tranDys.length < 1) {
            return;
        }
        // Keyed by the referenced apply bill id. If two transaction bills point at the same apply
        // bill, the one that comes later in the query result replaces the earlier one.
        Map<Long, DynamicObject> tranMap  = new HashMap<>(tranDys.length);
        StringBuilder logInfo = new StringBuilder();
        logInfo.append("将要执行生效事务的离职办理单据：");
        for(DynamicObject tranDy : tranDys){
            Long applyId = tranDy.getLong("apply");
            tranMap.put(applyId,tranDy);
            logInfo.append(tranDy.getString("billno")).append(",");
        }
        logInfo.append("共有数据：").append(tranDys.length).append("条");
        logger.info(logInfo.toString());
        // The apply bills are checked only after the candidate transaction bills have been logged,
        // so the log is written even when no apply bill matched.
        if (applyDys == null || applyDys.length < 1) {
            return;
        }
        // The current time is passed through truncateDate before comparing, and the check below
        // uses before(). An effectdate equal to the truncated value is therefore not "before" it
        // and goes ahead.
        Date now = HRDateTimeUtils.truncateDate(new Date());
        List<DynamicObject> applyList = new ArrayList<>();
        List<DynamicObject> tranList = new ArrayList<>();
        try (TXHandle txHandle = TX.required()) {
            try {
                for (DynamicObject applyDy : applyDys) {
                    Long appId = applyDy.getLong("id");
                    DynamicObject tranObj = tranMap.get(appId);
                    // An apply bill whose id is not referenced by any fetched transaction bill is
                    // logged and skipped, and its status is left unchanged.
                    if(tranObj == null){
                        logger.error("*******执行离职生效事务失败:没有对应的办理单数据");
                        continue;
                    }
                    Long tranId = tranObj.getLong("id");
                    Date actualQuitDate = tranObj.getDate("effectdate");
                    DynamicObject empDy = applyDy.getDynamicObject("bemployee");
                    if (empDy == null) {
                        logger.error("*******执行失败，企业人数据错误");
                        continue;
                    }
                    Long employeeId = empDy.getLong("id");
                    // 判断是否需要执行生效事务
                    if (actualQuitDate == null || now.before(actualQuitDate)){
                        continue;
                    }
                    // Each bill has its own try block, so a failure in the service for one bill is
                    // logged and the loop moves on. Status "4" is set only when the service
                    // returns true.
                    try {
                        boolean isEffectFile = QuitDataOperationService.getInstance().effectPersonFileByBillId(tranId,employeeId);
                        if (isEffectFile) {
                            applyDy.set("quitstatus", "4");
                            applyList.add(applyDy);
                            tranObj.set("quitstatus", "4");
                            tranList.add(tranObj);
                        }
                    } catch (Exception e){
                        logger.error("******离职办理单据" + tranObj.getString("billno") + "执行事务生效失败：",e);
                    }
                }

                DynamicObject[] applyObjs = null;
                // The update is skipped when no bill succeeded, so the database is not written for
                // an empty batch.
                if (applyList.size() > 0) {
                    applyObjs = new DynamicObject[applyList.size()];
                    for (int i = 0 ;i < applyList.size();i++){
                        applyObjs[i] = applyList.get(i);
                    }
                    applyHelper.update(applyObjs);
                }
                DynamicObject[] tranObjs;
                // logInfo is reused here for the success summary. The candidate list was already
                // written to the log above.
                logInfo = new StringBuilder();
                logInfo.append("执行生效事务成功的离职办理单有：");
                if (tranList.size() > 0){
                    tranObjs = new DynamicObject[tranList.size()];
                    for (int i = 0 ;i < tranList.size();i++){
                        tranObjs[i]  = tranList.get(i);
                        logInfo.append(tranObjs[i].getString("billno")).append(",");
                    }
                    tranHelper.update(tranObjs);
                    logInfo.append("共有数据：").append(tranObjs.length).append("条");
                    logger.info(logInfo.toString());
                }else {
                    logger.error("没有离职办理单执行生效事务成功");
                }
            } catch (Exception e) {
                // Any failure in the loop or in the batch updates rolls back this transaction and
                // is rethrown, and execute then rolls back its own transaction as well.
                logger.error("*******执行离职生效事务全部失败:",e);
                txHandle.markRollback();
                throw e;
            }
        }
    }
}
