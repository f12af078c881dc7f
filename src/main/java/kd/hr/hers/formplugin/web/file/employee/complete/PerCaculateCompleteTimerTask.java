/*
 * Scheduled job that recomputes completeness for all employee files and then saves the aggregated
 * statistics, with both steps inside one required transaction.
 */
package kd.hr.hers.formplugin.web.file.employee.complete;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hers.business.file.dataservice.employee.percaculate.PerCaculateCompleteStatis;
import kd.hr.hers.business.file.factory.ERFileIntegrityFactory;
import kd.hr.hers.business.file.helper.ERFileIntegrityHelper;

/**
 * 功能描述：档案完整度计算定时任务 <br>
 */
public class PerCaculateCompleteTimerTask extends AbstractTask {

    private static final Log logger = LogFactory.getLog(PerCaculateCompleteTimerTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // The two steps share this transaction, so the recomputed values and the saved statistics
        // commit or roll back together.
        try (TXHandle tx = TX.required()) {
            try {
                ERFileIntegrityHelper erFileIntegrityHelper = ERFileIntegrityFactory.getERFileIntegrityHelper();
                //计算所有档案完整度
                erFileIntegrityHelper.caculateAllDepempPersonIntegrity();
                //统计数据
                PerCaculateCompleteStatis completeStatis = new PerCaculateCompleteStatis();
                completeStatis.saveData();
            } catch (Exception e) {
                // Any exception is logged and the transaction is marked for rollback; execute then
                // returns normally instead of throwing.
                logger.error(e);
                tx.markRollback();
            }
        }
    }
}
