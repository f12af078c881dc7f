/*
 * Before data binding, sets the card's encouragement-title label to the text EncourageTitleUtils
 * returns for the "hers_regulargrid" key.
 */
package kd.hr.hers.formplugin.web.reg.worktable;

import java.util.EventObject;

import kd.bos.form.control.Label;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.common.EncourageTitleUtils;

/**
 * 转正卡片激励标题插件
 */
public class RegReportCardPlugin extends HRDataBaseEdit {
    private static final String KEY_LBLENCOURAGETITLE = "lblencouragetitle";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        initEncourageTitle();
    }

    private void initEncourageTitle() {
        String description = EncourageTitleUtils.getEncourageTitle(new String[] { "hers_regulargrid" });
        Label labelTitle = (Label)getControl(KEY_LBLENCOURAGETITLE);
        labelTitle.setText(description);
    }
}
