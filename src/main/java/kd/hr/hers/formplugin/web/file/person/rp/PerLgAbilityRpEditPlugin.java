/*
 * Edits all of one person's language ability records at once in an entry grid. beforeBindData
 * queries the records for the person id in "currentObjectPKId", ordered by id, and copies each one
 * into a new grid row. When the save button is clicked, updateEntity queries the records again in
 * the same order, copies row i back onto record i and saves them, then refreshes the parent and
 * closes. The pairing by position holds only while the grid keeps its rows in the order they were
 * loaded.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.common.HisValidateUtil;

/**
 * @Description： 人员附加-语言能力,全部编辑。
 */
public class PerLgAbilityRpEditPlugin extends HRDynamicFormBasePlugin {

    private static final String ENTRYENTITY = "entryentity";
    private static final String BTN_SAVE = "btnsave";
    private static final String FAMILIARITY = "familiarity";
    private static final String ISWORK = "iswork";
    private static final String LISTEN = "listen";
    private static final String SPEAK = "speak";
    private static final String READ = "read";
    private static final String WRITE = "write";
    private static final String LANGUAGE = "language";

    /**
     * Appending a char to a String concatenates it, so this gives
     * "familiarity,iswork,listen,speak,read,write,language".
     */
    private static final String QUERY_FIELD = FAMILIARITY + ',' + ISWORK + ',' + LISTEN + ',' +  SPEAK + ',' + READ + ',' + WRITE + ',' + LANGUAGE;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 保存按钮监听
        Button button = this.getView().getControl("btnsave");
        // This registers the plugin on the save button so that click() receives the button's
        // clicks.
        button.addClickListener(this);

    }


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Filling the grid before binding lets the bound view show the loaded rows.
        setEntryEntity();
    }

    /**
     * 编辑页面，调出全部数据
     */
    private void setEntryEntity() {
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");

        // The query is sorted by id, and updateEntity relies on that same order to match grid rows
        // to records.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_perlgability_rp");
        // 根据personId查询数据
        DynamicObject[] totalData = helper.query(QUERY_FIELD, new QFilter[]{new QFilter("person", "=", personId)}, "id");
        // 获取表单数据模型
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // 获取entryentity
        DynamicObjectCollection collection = dataEntity.getDynamicObjectCollection(ENTRYENTITY);
        // 删除默认数据
        collection.remove(0);
        // 填入数据
        for (int i = 0; i < totalData.length; i++) {
            // The grid's default first row is removed before this loop, so each record becomes a
            // new row in query order and row index i holds record i.
            DynamicObject dynamicObject = collection.addNew();
            dynamicObject.set(LANGUAGE, totalData[i].get(LANGUAGE));
            dynamicObject.set(FAMILIARITY, totalData[i].get(FAMILIARITY));
            dynamicObject.set(ISWORK, totalData[i].get(ISWORK));
            dynamicObject.set(LISTEN, totalData[i].get(LISTEN));
            dynamicObject.set(SPEAK, totalData[i].get(SPEAK));
            dynamicObject.set(READ, totalData[i].get(READ));
            dynamicObject.set(WRITE, totalData[i].get(WRITE));
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        if (HRStringUtils.equals(source.getKey(), BTN_SAVE)) {
            // Saving refreshes and notifies the parent view, then closes this dialog.
            updateEntity();
        }
    }

    /**
     * 更新逻辑
     */
    private void updateEntity() {
        // 获取人员id
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // 验证存在失效信息
        boolean hasUncheckedValue = HisValidateUtil.hasUncheckedValue(Long.parseLong(personId), "hers_perlgability_rp", this.getView());
        // If the history check reports unchecked values, saving stops and the dialog stays open.
        if (hasUncheckedValue) {
            return;
        }

        // The records are queried again in id order so that sumData[i] is the record that was
        // loaded into row i.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_perlgability_rp");
        // 根据personId查询数据
        DynamicObject[] sumData = helper.query(QUERY_FIELD, new QFilter[]{new QFilter("person", "=", personId)}, "id");
        // 获取表单数据模型
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // 获取entryentity
        DynamicObjectCollection collection = dataEntity.getDynamicObjectCollection(ENTRYENTITY);

        // 填入数据
        for (int i = 0; i < sumData.length; i++) {
            DynamicObject dataBase = sumData[i];
            // Rows are matched by index only up to the number of stored records; grid rows beyond
            // that count are not written back.
            DynamicObject dataEntry = collection.get(i);
            dataBase.set(LANGUAGE, dataEntry.get(LANGUAGE));
            dataBase.set(FAMILIARITY, dataEntry.get(FAMILIARITY));
            dataBase.set(ISWORK, dataEntry.get(ISWORK));
            dataBase.set(LISTEN, dataEntry.get(LISTEN));
            dataBase.set(SPEAK, dataEntry.get(SPEAK));
            dataBase.set(READ, dataEntry.get(READ));
            dataBase.set(WRITE, dataEntry.get(WRITE));
        }
        // 更新人员附加表数据
        helper.update(sumData);
        // The parent view is refreshed and sent the form action before this dialog closes, so the
        // list behind it shows the saved values.
        this.getView().getParentView().updateView();
        this.getView().sendFormAction(this.getView().getParentView());
        this.getView().close();
    }
}
