/*
 * Before the list is bound, start fills a progress bar and a percent label with the total
 * integrity of a person file, or hides the progress panel. The panel is hidden when the file
 * status for the empposrel parameter is "-1" or when no integrity detail is found. Detail comes
 * from the integrityinfo parameter, or else from customvariables, where it may be recomputed for
 * the current person when the form sits under an hers_empfile view.
 */
package kd.hr.hers.formplugin.web.file.person.main;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.file.factory.ERFileIntegrityFactory;
import kd.hr.hers.business.file.helper.ERFileIntegrityHelper;
import kd.hr.hers.business.file.servicehelper.ERManFileServiceHelper;

public class ProgressBarSample extends HRDataBaseList {

    private static final String KEY_PANEL_PROGRESS = "flexpanelap51";
    private static final String KEY_PROGRESSBAR = "progressbar";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        this.start();
    }

    /**
     * 开始加载进度条
     */
    private void start() {
        IFormView view = this.getView();
        Object emppos = view.getFormShowParameter().getCustomParam("empposrel");
        // Defaults to 0 when empposrel is absent; a value that is present must parse as a long.
        Long empposId = 0L;
        if (null != emppos) {
            empposId = Long.parseLong(emppos.toString());
        }
        //档案状态为-1时不显示进度条
        String fileStatus = ERManFileServiceHelper.getErmanfileStatus(empposId);
        if ("-1".equals(fileStatus)) {
            this.getView().setVisible(Boolean.FALSE, KEY_PANEL_PROGRESS);
            return;
        }

        Map<String, Object> integrityInfo = (Map<String, Object>) view.getFormShowParameter().getCustomParam("integrityinfo");
        Map<String, Object> integrityDetail = null;
        if (integrityInfo != null) {
            integrityDetail = (Map<String, Object>) integrityInfo.get("integritydetail");
        } else {
            integrityInfo = (Map<String, Object>) view.getFormShowParameter().getCustomParam("customvariables");
            if (integrityInfo == null) {
                this.getView().setVisible(Boolean.FALSE, KEY_PANEL_PROGRESS);
                return;
            }
            integrityDetail = (Map<String, Object>) integrityInfo.get("integritydetail");
            // The parent view must exist here; only the grandparent is allowed to be null.
            IFormView relatePageParentView = view.getParentView().getParentView();
            // Recomputes when detail is missing and the parent is hers_empfile, or whenever the
            // grandparent is hers_empfile, replacing any detail already found; a null result keeps
            // the earlier detail.
            if ((integrityDetail == null && "hers_empfile".equals(view.getParentView().getEntityId()))
                    || (relatePageParentView != null && "hers_empfile".equals(relatePageParentView.getEntityId()))) {
                ERFileIntegrityHelper erFileIntegrityHelper = ERFileIntegrityFactory.getERFileIntegrityHelper();
                Object personIdO = view.getFormShowParameter().getCustomParam("currentObjectPKId");
                long personId = personIdO instanceof Long ? (long) personIdO : HRJSONUtils.getLongValOfCustomParam(personIdO);
                Map<String, Object> reCheckIntegrity = erFileIntegrityHelper.getIntegrityInfo(personId, "now");
                if (reCheckIntegrity != null) {
                    integrityDetail = (Map<String, Object>) reCheckIntegrity.get("integritydetail");
                }
            }

        }

        if (integrityDetail == null) {
            this.getView().setVisible(Boolean.FALSE, KEY_PANEL_PROGRESS);
            return;
        }

        // istotal must be a numeric string; a null value makes the BigDecimal constructor below
        // throw.
        String totalIntegrity = (String) integrityDetail.get("istotal");
        // 获取进度条控件
        ProgressBar progressBar = this.getView().getControl(KEY_PROGRESSBAR);
        // 修改进度条的百分比
        BigDecimal progress = (new BigDecimal(totalIntegrity))
                .setScale(0, BigDecimal.ROUND_HALF_EVEN);
        progressBar.setPercent(progress.intValue());
        Label percentLabel = this.getView().getControl("percentlabelap");
        // The label shows the same rounded value as the bar, for example 72%.
        percentLabel.setText(progress.toPlainString() + "%");
    }

}
