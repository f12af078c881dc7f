package kd.hr.hers.business.reg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正征询、考评回复的提交
 * The detail is answered (status 1030) with the opinion of the agree (1) or disagree (0) check box,
 * an exam's star scores with it; when no newest detail of the result is left waiting, the result
 * (any disagree gives 0, else 1; an exam's mean score) and the process's ask or exam status (1030)
 * are settled.
 */
public class RegReplySubmitOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        for (DynamicObject detail : e.getDataEntities()) {
            boolean isAsk = "hers_regaskreply".equals(detail.getDataEntityType().getName());
            HRBaseServiceHelper helper = isAsk ? RegAskServiceHelper.detailsServiceHelper
                    : RegExamServiceHelper.detailsServiceHelper;
            detail.set("status", "1030");
            detail.set("opinion", detail.getBoolean("checkboxagree") ? "1"
                    : detail.getBoolean("checkboxdisagree") ? "0" : null);
            if (!isAsk) {
                detail.set("iscomment", true);
            }
            helper.save(detail);
            Long resultId = detail.getLong("result.id");
            Long employeeId = detail.getLong("bemployee.id");
            Long personId = detail.getLong("person.id");
            QFilter newest = new QFilter("result", "=", resultId).and("isnewest", "=", true);
            if (helper.isExists(new QFilter[]{newest, new QFilter("status", "!=", "1030")})) {
                continue;
            }
            String result = helper.isExists(new QFilter[]{newest, new QFilter("opinion", "=", "0")}) ? "0" : "1";
            if (isAsk) {
                RegAskServiceHelper.updateAskResult(employeeId, personId, result);
                RegProcessServiceHelper.updateWhenAsk(employeeId, personId, "1030");
            } else {
                RegExamServiceHelper.updateExamResult(employeeId, personId, null, result, null,
                        RegExamServiceHelper.getScore(resultId));
                RegProcessServiceHelper.updateWhenExam(employeeId, personId, "1030");
            }
        }
    }
}
