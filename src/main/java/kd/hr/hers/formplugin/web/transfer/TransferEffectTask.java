/*
 * Scheduled task that makes due transfers take effect. It queries hers_intratransferbill for bills
 * with a planned transfer-in date before now, auditstatus C and transferstatus 4, then handles
 * each bill in its own required transaction. Intra-company bills are marked 2 and passed to
 * TransferFileHelper.effectTransfer. A cross-company outgoing bill is paired with its incoming
 * bill, and both are marked 2 and saved once TransferFileHelper agrees they should take effect. A
 * failure on one bill rolls back only that bill's transaction, and the loop continues.
 */
package kd.hr.hers.formplugin.web.transfer;

import java.util.Calendar;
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
import kd.hr.hers.business.transfer.event.TransferFileHelper;

/**
 * 调动生效定时任务
 * 拿到所有的已审核、待生效,且计划调入日期小于当前时间的单据
 * 逐单在事务中处理生效逻辑
 **/
public class TransferEffectTask extends AbstractTask {
    private static final Log logger = LogFactory.getLog(TransferEffectTask.class);

    public void execute(RequestContext context, Map<String, Object> params) throws KDException {
        try {
            HRBaseServiceHelper transferHelper = new HRBaseServiceHelper("hers_intratransferbill");
            Calendar now = Calendar.getInstance();

            //计划调入日期早于当前时间
            QFilter ptransferIndateFilter= new QFilter("ptransferindate","<",now.getTime());

            //已审核且当前单据是 待生效
            QFilter filterAudit = new QFilter("auditstatus", "=", "C");
            QFilter filterToEffect = new QFilter("transferstatus","=","4");
            QFilter[] qFilters = new QFilter[]{ptransferIndateFilter, filterAudit,filterToEffect};
            logger.info("开始执行调动生效任务，查询语句：");
            for (QFilter qfilter:qFilters) {
                logger.info(qfilter.toString());
            }

            DynamicObject[] transBills = transferHelper.query("person,person.name,bcompany,badminorg,bposition,bleader,acompany,aadminorg,aposition,aleader,isinspection,inspectduration,inspectdurationunit,inspectdeadline,ahrbu,ajobscm,ajob,ajoblevel,ajobgrade,bhrbu,bjobscm,bjob,bjoblevel,bjobgrade,lastworkday,effectdate,transferreason,tracer,transferstatus,appointtype,bdepemp,aaffiliateadminorg,aempgroup,bemployee,bcmpemp,description,ptransferoutdate,ptransferindate,transferoutdate,isjobchange,isexception,isoverdue,inisoverdue,outisoverdue,org,transferinbill,ahrbp,aemployee,adepemp,acmpemp,bworkroleentry,bworkroleentry.bworkrole,aworkroleentry,aworkroleentry.aworkrole,aworkroleentry.isconpos,auditstatus,billstatus,transfertype,eventeffectdate", qFilters);
            //所有需要生效的调动单
            logger.info("待生效调动单数目：" + transBills.length);
            if(transBills.length == 0){
                //没有单据,直接结束
                return;
            }
            for (DynamicObject transBill : transBills ) {
                // Each bill gets its own transaction, so markRollback in the inner catch undoes
                // only that bill's writes and the next bill is still processed.
                try(TXHandle tx = TX.required()) {
                    try {
                        // The effect timestamp is set before the type checks, so it is saved even
                        // for a bill that matches neither the intra-company nor the cross-company
                        // outgoing check.
                        transBill.set("eventeffectdate",new Date());

                        if (TransferFileHelper.isIntra(transBill)) {
                            transBill.set("transferstatus", "2");
                            TransferFileHelper.effectTransfer(transBill);
                        }
                        //支持跨公司流程
                        if (TransferFileHelper.isCrossOut(transBill)) {
                            DynamicObject inBill = TransferFileHelper.getInByOut(transBill);
                            System.out.println("inBill:"+inBill.toString());

                            //判断跨公司调动单是否应生效
                            if (TransferFileHelper.isCrossBillShouldEffect(transBill, inBill)) {
                                //生效跨公司调动单
                                TransferFileHelper.doEffectCrossBill(transBill, inBill);
                                //更新单据状态信息
                                transBill.set("transferstatus", "2");//调动完成
                                // The incoming bill is saved through its own hers_transferinbill
                                // helper inside the same transaction as the outgoing bill, so a
                                // later failure rolls both back.
                                inBill.set("transferstatus","2");
                                HRBaseServiceHelper inTransferHelper = new HRBaseServiceHelper("hers_transferinbill");
                                inTransferHelper.saveOne(inBill);
                            }
                        }
                        transferHelper.saveOne(transBill);
                    }catch (Exception effectError){
                        logger.error("调动生效失败，调动单："+transBill.getPkValue().toString(),effectError);
                        tx.markRollback();
                    }
                }
            }
        } catch (Exception e) {
            // An error outside the per-bill loop, such as in the query, is logged and not
            // rethrown, so the run ends without an exception.
            logger.error("",e);
        }
    }

}
