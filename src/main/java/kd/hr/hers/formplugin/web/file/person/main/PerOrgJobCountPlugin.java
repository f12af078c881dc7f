/*
 * Button handler for a job structure analysis form. Clicks on insertap and updateap are registered
 * and sent to insertData and updateData. No transaction is opened around either call.
 */
package kd.hr.hers.formplugin.web.file.person.main;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 岗位结构分析
 */
public class PerOrgJobCountPlugin extends HRDataBaseEdit {
    /**
     * 插入数据按钮
     */
    private static final String INSERT_BTN = "insertap";

    /**
     * 更新数据按钮
     */
    private static final String UPDATE_BTN = "updateap";

    /**
     *父组织id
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




    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        String[] buttons = {INSERT_BTN,UPDATE_BTN};
        // These two keys are the only click listeners added by this plugin.
        this.addClickListeners(buttons);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        // Keys other than the two buttons match no case and do nothing beyond the base click
        // handling.
        switch (key) {
            case INSERT_BTN:
                insertData();
                break;
            case UPDATE_BTN:
                updateData();
                break;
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
