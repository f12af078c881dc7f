/*
 * A scheduled job that, in one transaction, loads every hers_aftadminorghis record whose bsed is
 * earlier than now and whose datastatus is "0". For each record it calls
 * ChgOrgService.effectDataHis with the record's "ce" value.
 */
package kd.hr.hers.formplugin.web.quit.file;

import java.util.Date;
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
import kd.hr.hers.business.personnelchange.service.attach.perchg.ChgOrgService;

public class QuitChgOrgEffectTask extends AbstractTask {

    private static final Log logger = LogFactory.getLog(QuitChgOrgEffectTask.class);


    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // Try-with-resources closes the handle on normal completion and after a rollback mark.
        try (TXHandle tx = TX.required()) {
            try {
                HRBaseServiceHelper aftAdminorgHisHelper = new HRBaseServiceHelper("hers_aftadminorghis");
                // The comparison is strict: a record whose bsed equals the query time waits for a
                // later run.
                QFilter effectDateFilter = new QFilter("bsed", "<", new Date());
                QFilter dataStatusFilter = new QFilter("datastatus", "=", "0");
                QFilter[] qFilters = new QFilter[]{effectDateFilter, dataStatusFilter};
                logger.info("开始执行离职档案变更挂靠部门生效任务，查询语句：");
                for (QFilter qfilter : qFilters) {
                    logger.info(qfilter.toString());
                }
                DynamicObject[] aftAdminorgHisObjs = aftAdminorgHisHelper.loadDynamicObjectArray(qFilters);
                logger.info("待生效变更挂靠部门数目：" + aftAdminorgHisObjs.length);
                // When nothing matches, no records are processed and the completion line is not
                // logged.
                if (aftAdminorgHisObjs.length != 0) {
                    for (DynamicObject aftAdminorgHisObj : aftAdminorgHisObjs) {
                        long createEventId = aftAdminorgHisObj.getLong("ce");
                        ChgOrgService.getInstance().effectDataHis(createEventId);
                    }
                    logger.info("执行离职档案变更挂靠部门生效任务完成");
                }
            } catch (Exception e) {
                logger.error("", e);
                // One failing record rolls back every record in this run. The exception is
                // logged and rethrown, so the schedule sees the run fail.
                tx.markRollback();
                if (e instanceof KDException) {
                    throw (KDException) e;
                }
                // Other exceptions are wrapped unchecked because execute declares only
                // KDException.
                throw new RuntimeException(e);
            }

        }
    }
}
