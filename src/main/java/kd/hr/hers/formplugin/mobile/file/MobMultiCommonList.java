/*
 * Formats the cells of a mobile list of an employee's own file records and stops edits on rows
 * that are pending effect. The list's bill form id picks, in packageData, a dispatcher per record
 * type, which picks a formatter by the column's field key. Each formatter only overrides the shown
 * value through setFormatValue and leaves the loaded value alone when no rule applies. Launch
 * settings (entitymap, auditstatus, person, scheduleids, billno) are read from the form show
 * parameter, and beforeShowBill passes three of them on to the opened bill. setModifyPicture keeps
 * a non-empty status id map in the page cache under statusid, so later rows reuse it instead of
 * querying the service again.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.mvc.list.MobileListView;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.file.servicehelper.MobPersonFileServiceHelper;

/**
 * 员工登录Mobile端我的档案列表插件
 */
public class MobMultiCommonList extends AbstractMobListPlugin implements ListRowClickListener {

    /**
     * Column that every record type fills with a new or modified label icon URL, or the text
     * "empty", through setModifyPicture.
     */
    private static final String FIELD_PIC = "picfieldlabel";
    /**
     * Page-cache key for the map of "new" and "modify" id lists that setModifyPicture loads once
     * and then reuses for each row.
     */
    private static final String KEY_STATUSID = "statusid";

    /**
     * Each pair below is a list form id and an entry form id that packageData routes to the same
     * dispatcher.
     */
    private static final String PAGE_HERS_MOBEDULIST = "hers_mobedulist"; // 列表
    private static final String PAGE_HERS_EDUCATIONEXPENTRY = "hers_educationexpentry"; // 分录

    private static final String PAGE_HERS_MOBPERWORKEXTLIST = "hers_mobperworkextlist"; // 列表
    private static final String PAGE_HERS_WORKEXPENTRY = "hers_workexpentry"; // 分录

    private static final String PAGE_HERS_MOBEMPPROEXPLIST = "hers_mobempproexplist"; // 列表
    private static final String PAGE_HERS_PROJECTEXPENTRY = "hers_projectexpentry"; // 分录

    private static final String PAGE_HERS_MOBPERCRELIST = "hers_mobpercrelist"; // 列表
    private static final String PAGE_HERS_PERCREENTRY = "hers_percreentry"; // 分录

    private static final String PAGE_HERS_MOBPERBANKCARDLIST = "hers_mobperbankcardlist"; // 列表
    private static final String PAGE_HERS_BANKCARDENTRY = "hers_bankcardentry"; // 分录

    private static final String PAGE_HERS_MOBPEROCPQUALLIST = "hers_mobperocpquallist"; // 列表
    private static final String PAGE_HERS_OCPQUALENTRY = "hers_ocpqualentry"; // 分录

    private static final String PAGE_HERS_MOBPEREXTCERLIST = "hers_mobperextcerlist"; // 列表
    private static final String PAGE_HERS_EXTCERTIFYENTRY = "hers_extcertifyentry"; // 分录

    private static final String FIELD_TENURETIMETXT = "tenuretimetxt";
    private static final String FIELD_PROJECTTYPE = "projecttype.name";
    private static final String FIELD_SCHOOLTYPE = "schooltype.name";

    private static final String FIELD_CREIMGBG = "creimgbg";
    private static final String FIELD_EXPIRATIONDATE = "expirationdate";
    // 地区
    private static final String FIELD_REGION = "region";

    private static final String FIELD_COUNTRYCODE_SIMPLESPELL = "countrycode.simplespell";

    private static final String FIELD_BANKIMGBG = "bankimgbg";
    private static final String FIELD_BANKDEPOSITNAME = "bankdepositname";
    private static final String FIELD_ISSUINGAUTHORITY = "issuingauthority";

    /**
     * Copies entitymap, auditstatus and person from this list's show parameter onto the bill form
     * about to open, so the opened bill works with the same settings and person; person is read
     * through HRJSONUtils into a Long before being passed on.
     */
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        Map<String, Object> mobCnfMap = (Map<String, Object>) this.getView().getFormShowParameter().getCustomParam("entitymap");
        String auditStatus = (String) this.getView().getFormShowParameter().getCustomParam("auditstatus");
        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
        e.getParameter().setCustomParam("auditstatus", auditStatus);
        e.getParameter().setCustomParam("entitymap", mobCnfMap);
        e.getParameter().setCustomParam("person", personId);

    }

    @Override
    public void afterBindData(EventObject e) {
        // Calls the base handler first, then hides the panel on the bound view.
        super.afterBindData(e);
        // 设置面板不可见
        this.getView().setVisible(Boolean.FALSE,"flexpanelap");
    }

    @Override
    public void listRowClick(ListRowClickEvent evt) {
        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        Object primaryKeyValue = listSelectedRow.getPrimaryKeyValue();
        // A single click on a row whose primary key is listed in scheduleids is cancelled, and the
        // helper has already shown the error notice.
        boolean isScheduleData = this.checkIsScheduleData(primaryKeyValue);
        if (isScheduleData) {
            evt.setCancel(true);
        }
    }

    public void listRowDoubleClick(ListRowClickEvent evt) {
        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        Object primaryKeyValue = listSelectedRow.getPrimaryKeyValue();
        // Double clicks get the same check as single clicks, so a pending row cannot be opened
        // either way.
        boolean isScheduleData = this.checkIsScheduleData(primaryKeyValue);
        if (isScheduleData) {
            evt.setCancel(true);
        }
    }

    /**
     * Returns true and shows a notice saying the data is pending effect and cannot be edited when
     * the key's string form is in the scheduleids parameter. For example, key 123L matches the
     * entry "123". With no scheduleids parameter every row is treated as editable. pkId must not
     * be null.
     */
    private boolean checkIsScheduleData(Object pkId) {
        List<String> scheduleIds = (List<String>) this.getView().getFormShowParameter().getCustomParam("scheduleids");
        if (scheduleIds != null && scheduleIds.contains(pkId.toString())) {
            this.getView().showErrorNotification(ResManager.loadKDString("该数据是待生效状态，不可编辑！", "MobMultiCommonList_0", "hr-hers-formplugin", new Object[0]));
            return true;
        }
        return false;
    }

    @Override
    public void packageData(PackageDataEvent e) {
        // The show parameter is cast to ListShowParameter; its bill form id selects the
        // dispatcher, and any id not listed leaves every column as loaded.
        String billFormId = ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId();
        switch (billFormId) {
            // Each list id has an empty case that falls through into its entry id's case, so both
            // forms reach the same dispatcher.
            case PAGE_HERS_MOBEDULIST:
                // 教育经历
            case PAGE_HERS_EDUCATIONEXPENTRY:
                eduPackageData(e);
                break;
            case PAGE_HERS_MOBPERCRELIST:
                // 证件信息
            case PAGE_HERS_PERCREENTRY:
                perCrePackageData(e);
                break;
            case PAGE_HERS_MOBPERBANKCARDLIST:
                // 银行卡信息
            case PAGE_HERS_BANKCARDENTRY:
                perBankCardPackageData(e);
                break;
            case PAGE_HERS_MOBPEROCPQUALLIST:
                // 职业资格
            case PAGE_HERS_OCPQUALENTRY:
                perOcpQualPackageData(e);
                // 外部证书
            case PAGE_HERS_MOBPEREXTCERLIST:
            case PAGE_HERS_EXTCERTIFYENTRY:
                perExtCerPackageData(e);
                break;
            case PAGE_HERS_MOBPERWORKEXTLIST:
                // 工作经历
            case PAGE_HERS_WORKEXPENTRY:
                perWorkExtPackageData(e);
                break;
            case PAGE_HERS_MOBEMPPROEXPLIST:
                // 项目经历
            case PAGE_HERS_PROJECTEXPENTRY:
                empProExpPackageData(e);
                break;
            default:
                break;
        }
    }

    private void perExtCerPackageData(PackageDataEvent e) {
        // The event's source is the column descriptor; its field key chooses the formatter, and
        // other columns keep their loaded values.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        switch (fieldKey) {
            case (FIELD_PIC):
                this.setModifyPicture(e);
                break;
            default:
                break;
        }
    }

    private void perOcpQualPackageData(PackageDataEvent e) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        switch (fieldKey) {
            case (FIELD_PIC):
                this.setModifyPicture(e);
                break;
            default:
                break;
        }
    }

    private void perBankCardPackageData(PackageDataEvent e) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        switch (fieldKey) {
            case (FIELD_BANKIMGBG):
                this.setBankBackgroundImg(e);
                break;
            case (FIELD_BANKDEPOSITNAME):
                this.setBankName(e);
                break;
            case (FIELD_PIC):
                this.setModifyPicture(e);
                break;
            default:
                break;
        }
    }

    private void perCrePackageData(PackageDataEvent e) {
        // Credential cells get a "not filled" text for blank region, authority or country code, a
        // background image by credential type, and special handling of the expiry date.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        switch (fieldKey) {
            //地区
            case (FIELD_REGION):
                this.setRegion(e, fieldKey);
                break;
            case FIELD_ISSUINGAUTHORITY:
            case (FIELD_COUNTRYCODE_SIMPLESPELL):
                this.setEmptyValueNotFillIn(e, fieldKey);
                break;
            case (FIELD_CREIMGBG):
                this.setCreBackgroundImg(e);
                break;
            case (FIELD_EXPIRATIONDATE):
                // Order matters: a null date first gets "not filled", then setExpirationDate may
                // replace that with "long-term valid", so the no-fixed-term flag wins when both
                // apply.
                this.setEmptyValueNotFillIn(e, fieldKey);
                this.setExpirationDate(e);
                break;
            case (FIELD_PIC):
                this.setModifyPicture(e);
                break;
            default:
                break;
        }
    }

    private void eduPackageData(PackageDataEvent e) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        switch (fieldKey) {
            case (FIELD_SCHOOLTYPE):
                this.setSchoolType(e);
                break;
            case (FIELD_PIC):
                this.setModifyPicture(e);
                break;
            default:
                break;
        }
    }

    private void perWorkExtPackageData(PackageDataEvent e) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        switch (fieldKey) {
            case (FIELD_TENURETIMETXT):
                this.setTenureTimeText(e);
                break;
            case (FIELD_PIC):
                this.setModifyPicture(e);
                break;
            default:
                break;
        }
    }

    private void empProExpPackageData(PackageDataEvent e) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        switch (fieldKey) {
            case (FIELD_PIC):
                this.setModifyPicture(e);
                break;
            case (FIELD_PROJECTTYPE):
                this.setProjectType(e);
                break;
            default:
                break;
        }
    }


    /**
     * 当地区为空时显示未填写
     */
    private void setRegion(PackageDataEvent e, String fieldKey) {
        String region = e.getRowData().getString(fieldKey);
        // Uses HRStringUtils.isEmpty, so an empty region counts as not filled here, while
        // setEmptyValueNotFillIn reacts only to null.
        if (HRStringUtils.isEmpty(region)) {
            e.setFormatValue(ResManager.loadKDString("未填写", "MobMultiCommonList_2", "hr-hers-formplugin", new Object[0]));
        }
    }

    /**
     * Replaces the cell with a coarse duration from start to end date computed by HRDateTimeUtils;
     * if either date is missing the cell keeps its loaded text.
     */
    private void setTenureTimeText(PackageDataEvent e) {
        DynamicObject rowData = e.getRowData();
        Date startDate = rowData.getDate("startdate");
        Date endDate = rowData.getDate("endDate");
        if (startDate != null && endDate != null) {
            String coarseDuration = HRDateTimeUtils.getCoarseDuration(startDate, endDate);
            e.setFormatValue(coarseDuration);
        }
    }

    private void setBankBackgroundImg(PackageDataEvent e) {
        DynamicObject rowData = e.getRowData();
        // Chooses a card background by testing whether the localized bank name contains each of
        // five resource names in a fixed order; the first match wins, any other name gets the
        // general image, and a row with no bank name is left as loaded.
        ILocaleString bankDeposit = rowData.getLocaleString("bankdeposit.name");
        if (null != bankDeposit) {
            String bankName = bankDeposit.getLocaleValue();
            if (bankName.contains(ResManager.loadKDString("工商银行", "MobMultiCommonList_3", "hr-hers-formplugin", new Object[0]))) {
                // Image URLs are the domain context URL followed by a static path under the mobile
                // business picture folder.
                e.setFormatValue(UrlService.getDomainContextUrl() + "/images/mobile/business_pic/hr_gsyh_280_150.png");
            } else if (bankName.contains(ResManager.loadKDString("农业银行", "MobMultiCommonList_4", "hr-hers-formplugin", new Object[0]))) {
                e.setFormatValue(UrlService.getDomainContextUrl() + "/images/mobile/business_pic/hr_nyyh_280_150.png");
            } else if (bankName.contains(ResManager.loadKDString("建设银行", "MobMultiCommonList_5", "hr-hers-formplugin", new Object[0]))) {
                e.setFormatValue(UrlService.getDomainContextUrl() + "/images/mobile/business_pic/hr_jsyh_280_150.png");
            } else if (bankName.contains(ResManager.loadKDString("中国银行", "MobMultiCommonList_6", "hr-hers-formplugin", new Object[0]))) {
                e.setFormatValue(UrlService.getDomainContextUrl() + "/images/mobile/business_pic/hr_zgyh_280_150.png");
            } else if (bankName.contains(ResManager.loadKDString("招商银行", "MobMultiCommonList_7", "hr-hers-formplugin", new Object[0]))) {
                e.setFormatValue(UrlService.getDomainContextUrl() + "/images/mobile/business_pic/hr_zsyh_280_150.png");
            } else {
                e.setFormatValue(UrlService.getDomainContextUrl() + "/images/mobile/business_pic/hr_qtyh_280_150.png");
            }
        }
    }

    private void setCreBackgroundImg(PackageDataEvent e) {
        DynamicObject rowData = e.getRowData();
        // The credential type number selects one of two specific background images; every other
        // number falls to the default image.
        String typeNumber = rowData.getString("credentialstype.number");
        switch (typeNumber) {
            case "1010_S":
                e.setFormatValue(UrlService.getDomainContextUrl() + "/images/mobile/business_pic/hr_hz_346_150.png");
                break;
            case "1020_S":
                e.setFormatValue(UrlService.getDomainContextUrl() + "/images/mobile/business_pic/hr_hz1_346_150.png");
                break;
            default:
                e.setFormatValue(UrlService.getDomainContextUrl() + "/images/mobile/business_pic/hr_tyzj_346_150.png");
        }
    }

    /**
     * 字段为空时显示未填写
     */
    private void setEmptyValueNotFillIn(PackageDataEvent e, String fieldKey) {
        // Only a null value counts as not filled; a non-null value, even an empty string, is shown
        // as loaded.
        Object dyObject = e.getRowData().get(fieldKey);
        if (dyObject == null) {
            e.setFormatValue(ResManager.loadKDString("未填写", "MobMultiCommonList_2", "hr-hers-formplugin", new Object[0]));
        }
    }

    private void setExpirationDate(PackageDataEvent e) {
        DynamicObject rowData = e.getRowData();
        // Returns early, leaving the cell unchanged, when the row's entity type has no
        // isnofixedterm property, so the same formatter can serve credential rows whose entity
        // lacks that flag.
        boolean isExist = rowData.getDataEntityType().getProperties().containsKey("isnofixedterm");
        if (!isExist) {
            return;
        }
        boolean isnofixedterm = rowData.getBoolean("isnofixedterm");
        if (isnofixedterm) {
            e.setFormatValue(ResManager.loadKDString("长期有效", "MobMultiCommonList_8", "hr-hers-formplugin", new Object[0]));
        }
    }

    private void setBankName(PackageDataEvent e) {
        DynamicObject rowData = e.getRowData();
        ILocaleString bankDeposit = rowData.getLocaleString("bankdeposit.name");
        if (null != bankDeposit) {
            // Uses the same ordered containment tests and resource keys as setBankBackgroundImg,
            // so the name and the background always agree; a stored name that contains a resource
            // name plus more text shows just the resource name, and unmatched names show the
            // "other bank" text.
            String bankName = bankDeposit.getLocaleValue();
            if (bankName.contains(ResManager.loadKDString("工商银行", "MobMultiCommonList_3", "hr-hers-formplugin", new Object[0]))) {
                e.setFormatValue(ResManager.loadKDString("工商银行", "MobMultiCommonList_3", "hr-hers-formplugin", new Object[0]));
            } else if (bankName.contains(ResManager.loadKDString("农业银行", "MobMultiCommonList_4", "hr-hers-formplugin", new Object[0]))) {
                e.setFormatValue(ResManager.loadKDString("农业银行", "MobMultiCommonList_4", "hr-hers-formplugin", new Object[0]));
            } else if (bankName.contains(ResManager.loadKDString("建设银行", "MobMultiCommonList_5", "hr-hers-formplugin", new Object[0]))) {
                e.setFormatValue(ResManager.loadKDString("建设银行", "MobMultiCommonList_5", "hr-hers-formplugin", new Object[0]));
            } else if (bankName.contains(ResManager.loadKDString("中国银行", "MobMultiCommonList_6", "hr-hers-formplugin", new Object[0]))) {
                e.setFormatValue(ResManager.loadKDString("中国银行", "MobMultiCommonList_6", "hr-hers-formplugin", new Object[0]));
            } else if (bankName.contains(ResManager.loadKDString("招商银行", "MobMultiCommonList_7", "hr-hers-formplugin", new Object[0]))) {
                e.setFormatValue(ResManager.loadKDString("招商银行", "MobMultiCommonList_7", "hr-hers-formplugin", new Object[0]));
            } else {
                e.setFormatValue(ResManager.loadKDString("其他银行", "MobMultiCommonList_9", "hr-hers-formplugin", new Object[0]));
            }
        }
    }

    private void setProjectType(PackageDataEvent e) {
        DynamicObject rowData = e.getRowData();
        // Tests the projecttype reference rather than the name column being formatted; a missing
        // reference shows the "other" text, otherwise the loaded name stays.
        Object projectType = rowData.get("projecttype");
        if (projectType == null) {
            e.setFormatValue(ResManager.loadKDString("其他", "MobMultiCommonList_1", "hr-hers-formplugin", new Object[0]));
        }
    }

    private void setSchoolType(PackageDataEvent e) {
        DynamicObject rowData = e.getRowData();
        // Same rule as setProjectType, applied to the schooltype reference.
        Object schoolType = rowData.get("schooltype");
        if (schoolType == null) {
            e.setFormatValue(ResManager.loadKDString("其他", "MobMultiCommonList_1", "hr-hers-formplugin", new Object[0]));
        }
    }

    private void setModifyPicture(PackageDataEvent e) {
        // billno is optional; without it 0 is passed to the service, and a value whose text is not
        // a number makes Long.valueOf throw NumberFormatException.
        Object billNoObj = this.getView().getFormShowParameter().getCustomParam("billno");
        Long billNo = 0L;
        if (billNoObj != null) {
            billNo = Long.valueOf(billNoObj.toString());
        }

        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        // The map is looked up in the page cache first, so the service call below runs only while
        // nothing has been cached.
        Map<String, Object> statusIdMap = pageCache.get(KEY_STATUSID, Map.class);
        if (statusIdMap == null) {
            Map<String, Object> mobCnfMap = (Map<String, Object>) this.getView().getFormShowParameter().getCustomParam("entitymap");
            Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
            // 获取实体标识
            String entityName = (String) mobCnfMap.get("entityidentity");
            String billFormId = ((MobileListView) this.getView()).getBillFormId();
            // The result is expected to hold string id lists under "new" and "modify", which are
            // read after the cache step.
            statusIdMap = MobPersonFileServiceHelper.queryChangeBillDiffStatusIdMap(billNo, personId, entityName + "his", billFormId);
            if (statusIdMap == null || statusIdMap.isEmpty()) {
                // With no differences the cell shows the text "empty"; nothing is cached, so the
                // next row queries the service again.
                e.setFormatValue("empty");
                return;
            }
            // Only a non-empty map is cached, which lets later rows on the same page skip the
            // query.
            pageCache.put(KEY_STATUSID, statusIdMap);
        }

        List<String> newIdList = (List<String>) statusIdMap.get("new");
        List<String> modifyIdList = (List<String>) statusIdMap.get("modify");
        // The row key's string form is compared with the string id lists; "new" is tested first,
        // so an id in both lists gets the new label.
        String pkValue = e.getRowData().getPkValue().toString();
        if (newIdList.contains(pkValue)) {
            e.setFormatValue(UrlService.getDomainContextUrl() + "/icons/mobile/label/hr_xz_70_70.png");
        } else if (modifyIdList.contains(pkValue)) {
            e.setFormatValue(UrlService.getDomainContextUrl() + "/icons/mobile/label/hr_bg_70_70.png");
        } else {
            // Rows that are neither new nor modified get the text "empty" rather than an icon URL.
            e.setFormatValue("empty");
        }
    }

}
