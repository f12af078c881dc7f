package kd.hr.hers.business.quit;

import java.util.Date;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.mvc.cache.PageCache;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hers.business.quit.service.QuitDataOperationService;

/**
 * 离职办理确认离职
 * The handler's dates (the page's "savemap") become the transaction bill's actual quit date (its
 * effect date) and last work day, and the application's effect date; the bill is approved (C) and
 * both wait for the effect (quitstatus 3); a quit date that has come takes effect at once on the
 * employment relation (quitstatus 4), as the schedule task effects it later otherwise.
 */
public class QuitTransactAuditPassOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        JSONObject saveMap = new HRPageCache(new PageCache(getOption().getVariableValue("pageid")))
                .get("savemap", JSONObject.class);
        HRBaseServiceHelper tranHelper = new HRBaseServiceHelper("hers_quittransactionbill");
        HRBaseServiceHelper applyHelper = new HRBaseServiceHelper("hers_quitapplybill");
        DynamicObject tran = tranHelper.loadSingle(Long.valueOf(getOption().getVariableValue("transactid")));
        DynamicObject apply = applyHelper.loadSingle(Long.valueOf(getOption().getVariableValue("applyid")));
        Date quitDate = saveMap.getDate("outactualquitdate");
        tran.set("outactualquitdate", quitDate);
        tran.set("effectdate", quitDate);
        tran.set("outactuallastworkdate", saveMap.getDate("outactuallastworkdate"));
        tran.set("actuallastworkdate", saveMap.getDate("outactuallastworkdate"));
        tran.set("outcomment", saveMap.getString("outcomment"));
        tran.set("auditstatus", "C");
        tran.set("quitstatus", "3");
        apply.set("effectdate", quitDate);
        apply.set("quitstatus", "3");
        tranHelper.save(tran);
        if (!quitDate.after(new Date()) && QuitDataOperationService.getInstance()
                .effectPersonFileByBillId(tran.getLong("id"), apply.getLong("bemployee.id"))) {
            tran.set("quitstatus", "4");
            apply.set("quitstatus", "4");
            tranHelper.save(tran);
        }
        applyHelper.save(apply);
    }
}
