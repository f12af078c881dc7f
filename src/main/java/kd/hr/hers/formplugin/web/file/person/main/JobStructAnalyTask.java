/*
 * Scheduled task that runs insertData and then updateData inside one required transaction. If
 * either step throws, the message is logged and the transaction is marked for rollback, so neither
 * step's changes are kept. The handle is closed in every case.
 */
package kd.hr.hers.formplugin.web.file.person.main;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;

/**
 * 岗位结构分析定时任务插件类
 */
public class JobStructAnalyTask extends AbstractTask {
    /**
     * 父组织id
     */
    private static final String ORGPARENT_ID = "ORGPARENTID";

    /**
     * 行政组织id
     */
    private static final String ADMINORG_ID = "ADMINORGID";

    /**
     * 岗位id
     */
    private static final String JOBSTAND_ID = "JOBSTANDID";

    /**
     * 当前组织人员数
     */
    private static final String CURORG_COUNT = "CURORGCOUNT";

    /**
     * 下级组织人员数
     */
    private static final String ORGSUB_COUNT = "ORGSUBCOUNT";

    /**
     * 组织长编码
     */
    private static final String ORG_LONGNUM = "ORGLONGNUM";

    /**
     * 获取近六个月数据
     */
    private static final int MONTH_OFFSET = 6;

    /**
     * 日志
     */
    private Log logger = LogFactory.getLog(JobStructAnalyTask.class);


    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        // Opens the transaction scope around both steps; whether a rollback mark is set on this
        // handle decides the outcome of all work done inside it.
        TXHandle txHandle = TX.required();

        try{
            // 插入数据
            insertData();
            // 更新数据
            updateData();

        }catch (Exception e){
            logger.error("sql exception:" + e.getMessage());
            // The exception is handled here and not rethrown, so execute returns normally and only
            // the log records the failure.
            txHandle.markRollback();

        }finally {
            // Closing in finally ends the transaction scope on both paths, after success as well
            // as after a rollback mark.
            txHandle.close();
        }

    }

    /**
     * 插入数据，当前为空实现
     */
    private void insertData() {
    }

    /**
     * 更新数据，当前为空实现
     */
    private void updateData() {
    }
}
