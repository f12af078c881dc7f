/*
 * Fills the left panel of the quit collaboration form before data binding. It reads the quit
 * transaction bill id held in the model field quittransactentry and loads that bill with one
 * query. It then embeds the person info card and the bill info and quit info forms into their flex
 * panels. Last, it copies the bill's HR business unit, admin org and employee group into the model
 * without leaving the form marked as changed.
 */
package kd.hr.hers.formplugin.web.quit.transactcolla;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.quit.QuitTransactCollaHelper;
import kd.hr.hers.common.transfer.util.HERSQuitCommonUtil;

public class QuitCollaLeftContentPlugin extends HRDynamicFormBasePlugin {
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        embedAllLeftFormView();
    }

    /**
     * 内嵌加载所有面板下的formView
     */
    private void embedAllLeftFormView() {
        Long quitTransactEntry = (Long) getModel().getValue("quittransactentry");
        // A null or zero id skips all loading, so the panels stay empty.
        if (null != quitTransactEntry && 0 != quitTransactEntry.longValue()) {
            final String SELECT_PROPERTIES = "id, billno, applier, barcode, org, applier.picturefield, applier.name, " +
                    "applytype, bhrbu, baffiliateadminorg, bempgroup, " +
                    "applydate, person, quitstatus, quitentryofpertag, quittype, prequittype,expectpos," +
                    "expectjob,bcompany,expectdep, " +
                    "expectquitdate, lastworkdate,, iscompensation, " +
                    "isprotocol,effectdate, protocoldesc, agencydesc, compensationdesc," +
                    " leader, expectjobgrade, expectjoblevel";
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hers_quittransactionbill");
            QFilter qFilter = new QFilter("id", "=", quitTransactEntry);
            DynamicObject dataEntity = hrBaseServiceHelper.queryOne(SELECT_PROPERTIES, new QFilter[]{qFilter});

            if (null != dataEntity) {
                // 加载人在组织信息卡
                FormShowParameter formShowParameter = HERSQuitCommonUtil.getShowQuitPersonIfoPanelParameter(dataEntity);
                formShowParameter.getOpenStyle().setTargetKey("personinfoflex");
                getView().showForm(formShowParameter);
            }
            // 离职办理单信息卡
            QuitTransactCollaHelper.embedFormView(dataEntity, "quitbillinfoflex", "hers_quitbillinfo", getView());
            // 所有离职信息卡
            QuitTransactCollaHelper.embedFormView(dataEntity, "quitinfoflex", "hers_quitinfo", getView());

            if (dataEntity != null) {
                // 动态填充员工的人事业务字段
                setERManFileView(dataEntity);
            }
        }
    }

    private void setERManFileView(DynamicObject dataEntity) {
        // The dirty flag is read before the setValue calls. If the form was clean before, it is
        // reset to clean afterwards, so these filled-in values do not count as user edits. A form
        // that was already dirty stays dirty.
        boolean isChanged = getView().getModel().getDataChanged();
        getModel().setValue("hrbu", dataEntity.get("bhrbu"));
        getModel().setValue("affiliateadminorg", dataEntity.get("baffiliateadminorg"));
        getModel().setValue("empgroup", dataEntity.get("bempgroup"));
        if (!isChanged) {
            getView().getModel().setDataChanged(false);
        }
    }
}
