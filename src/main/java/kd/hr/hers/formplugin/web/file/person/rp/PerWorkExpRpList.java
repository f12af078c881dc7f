/*
 * Renders one person's work experience as a list. Before binding, it loads that person's records
 * into an id-keyed map. setFilter limits the grid to the same person with the newest start first,
 * and packageData replaces the display text of several columns with values from the map. The
 * person id comes from the currentObjectPKId custom parameter and must parse as a Long.
 * Double-clicking a row opens that record in a modal, and every operation is gated by a permission
 * check.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.file.servicehelper.EmpFilePermissionServiceHelper;

/**
 * @desc 主要服务于工作经历列表界面
 */
public class PerWorkExpRpList extends HRDataBaseList {

    /**
     * Columns fetched for the cache; packageData reads its cell values from rows holding only
     * these fields.
     */
    private static final String fields = "businesstypeid,reportposition,witness,witnessphone,tenuretime,startdate,enddate";

    /**
     * Filled in beforeBindData and read for each cell in packageData; rebinding overwrites entries
     * with the same id instead of adding duplicates.
     */
    private Map<Long, DynamicObject> perworkexpData = new HashMap<>();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_perworkexp");
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // Long.valueOf throws if the parameter is missing or not numeric, so the list must be
        // opened with the person id set.
        DynamicObject[] results = helper.query(fields, new QFilter[]{new QFilter("person", "=",
                Long.valueOf(personId))});

        for (DynamicObject result : results) {
            perworkexpData.put(result.getLong("id"), result);
        }

    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);

        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String fieldKey = columnDesc.getFieldKey();

        // The row's primary key is used directly as the map key, so it must equal the cached Long
        // id for a hit.
        Object rowId = e.getRowData().getPkValue();

        DynamicObject dynamicObject = perworkexpData.get(rowId);

        //排除工作经历为空的情况
        if (perworkexpData.isEmpty() || dynamicObject == null) {
            // With no cached record for the row, the columns keep their default formatting.
            return;
        }

        switch (fieldKey) {
            case "businesstypeid.name": {
                // String.format turns a null value into the text null. The test below catches
                // that, along with an empty string, and replaces it with the "unknown" label.
                StringBuffer sb = new StringBuffer();
                sb.append(String.format("%s", dynamicObject.get(fieldKey)));
                if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
                    sb = new StringBuffer(ResManager.loadKDString("企业性质:未知", "PerWorkExpRpList_0",
                            "hr-hers-formplugin"));
                }
                e.setFormatValue(sb);
                break;
            }
            // These three columns share setFieldValue, which substitutes the "not filled" label
            // for empty values.
            case ("reportposition"): {
                setFieldValue(e, fieldKey, dynamicObject);
                break;
            }
            case ("witness"): {
                setFieldValue(e, fieldKey, dynamicObject);
                break;
            }
            case ("witnessphone"): {
                setFieldValue(e, fieldKey, dynamicObject);
                break;
            }
            case ("tenuretime"): {
                StringBuffer ssb = new StringBuffer();
                // Without a start date the cell keeps its default value.
                if (dynamicObject.getDate("startdate") == null) {
                    break;
                }
                // Conversion uses the JVM's default zone, so the day boundary depends on the
                // server's zone setting.
                LocalDate startLocalDate = dynamicObject.getDate("startdate").toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                LocalDate endLocalDate;
                if (dynamicObject.getDate("enddate") == null) {
                    // An open-ended record is measured up to today.
                    endLocalDate= LocalDate.now();
                } else {
                    endLocalDate = dynamicObject.getDate("enddate").toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                }
                //两个日期之间相差的年，只计算整年的年数，比如 2.5年，结果是2
                Long yearOffset = ChronoUnit.YEARS.between(startLocalDate, endLocalDate);
                //两个日期之间相差的月，是两个日期之间所有的月数
                Long monthOffset = ChronoUnit.MONTHS.between(startLocalDate, endLocalDate);
                // Under one full year only months are shown; for example, 7 gives 7个月.
                if (yearOffset == 0) {
                    ssb.append(monthOffset);
                    ssb.append(ResManager.loadKDString("个月", "PerWorkExpRpList_1",
                            "hr-hers-formplugin"));
                    e.setFormatValue(ssb);
                    break;
                }
                // MONTHS.between counts all whole months, so removing twelve per whole year leaves
                // the remainder: 29 months with yearOffset 2 gives 5, shown as 2年5个月.
                Long monthSplit = monthOffset - yearOffset * 12;
                ssb.append(yearOffset);
                ssb.append(ResManager.loadKDString("年", "PerWorkExpRpList_2",
                        "hr-hers-formplugin"));
                ssb.append(monthSplit);
                ssb.append(ResManager.loadKDString("个月", "PerWorkExpRpList_1",
                        "hr-hers-formplugin"));

                e.setFormatValue(ssb);

                break;
            }
        }

    }


    /**
     * Builds cell text from the cached value using the same null/empty test as the business type
     * column, but with the "not filled" label.
     */
    private void setFieldValue(PackageDataEvent e, String fieldKey, DynamicObject result) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%s", result.get(fieldKey)));
        if (HRStringUtils.isEmpty(sb.toString()) || "null".equals(sb.toString())) {
            sb = new StringBuffer(ResManager.loadKDString("未填写", "PerWorkExpRpList_3",
                    "hr-hers-formplugin"));
        }
        e.setFormatValue(sb);
    }

    @Override
    public void setFilter(SetFilterEvent setfilterevent) {
        super.setFilter(setfilterevent);

        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // Adds the person restriction to the filters already collected and sorts by start date,
        // then end date, both descending.
        setfilterevent.getQFilters().add(new QFilter("person", "=",
                Long.valueOf(personId)));
        setfilterevent.setOrderBy("startdate desc, enddate desc");
    }


    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        ListShowParameter parameter = (ListShowParameter) this.getView().getFormShowParameter();
        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        // The cast unboxes the key, so the row's primary key must be a Long.
        long selectedFid = (Long) listSelectedRow.getPrimaryKeyValue();
        BaseShowParameter showParameter = new BaseShowParameter();
        // Opens the list's own bill form as a modal on the selected record.
        showParameter.setFormId(parameter.getBillFormId());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setPkId(selectedFid);

        this.getView().showForm(showParameter);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate)args.getSource();
        // Every operation on this list, not only save, is checked against the permission of
        // hers_perworkexp_rpview; without it, an error is shown and the operation is cancelled.
        boolean hasPerm = EmpFilePermissionServiceHelper.hasOpPerm(formOperate,"hers_perworkexp_rpview");
        if(!hasPerm){
            this.getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
            args.setCancel(true);
        }
    }
}
