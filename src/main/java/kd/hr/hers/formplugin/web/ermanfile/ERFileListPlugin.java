/*
 * Drives the employee file list: it filters rows by labour relation status stage, sets their
 * order, shows the system maximum end date as blank, and opens a file page when a person name is
 * clicked. billListHyperLinkClick loads the clicked file record and passes it to showFilePage.
 * showFilePage picks the target form and captions from loadTitle by file type, then builds the
 * custom parameters. For file type 1010, mainSetParams merges file integrity data into those
 * parameters, so it depends on showFilePage having set customvariables first.
 */
package kd.hr.hers.formplugin.web.ermanfile;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.file.factory.ERFileIntegrityFactory;
import kd.hr.hers.business.file.helper.ERFileIntegrityHelper;

/**
 * 人员档案列表插件
 */
public class ERFileListPlugin extends HRDataBaseList implements ItemClickListener {

    /**
     * Field name of the list column whose hyperlink opens the file page.
     */
    private static final String PERSONNAME = "person_name";

    /**
     * Sent as the tabkey custom parameter to the page opened for file type 1010.
     */
    private static final String FLEXPANELAPCHECKPANEL = "tabpageap";

    /**
     * Keys in the map built by loadTitle: the target form id and the caption prefix for the new
     * tab.
     */
    private static final String KEY_FORMID = "FORMID";

    private static final String KEY_CAPTION_HEAD = "CAPTION";

    /**
     * 打开档案页面时，匹配档案类型，获取一些定制值
     *
     * @param fileType typeValue
     * @return Map<String, Object>
     */
    private Map<String, Object> loadTitle(String fileType) {
        // Returns a new map per call, or null for an empty or unknown file type, in which case
        // showFilePage shows a message instead of opening a form. Codes 1020 and 1150 give the
        // same form and entity type id. 1090 sets no hbss_entitytype_id, so showFilePage leaves
        // that parameter out for it. The lowercase "caption" key holds the caption passed in the
        // custom parameters, separate from the tab caption under KEY_CAPTION_HEAD.
        if (HRStringUtils.isEmpty(fileType)) {
            return null;
        }
        switch (fileType) {
            case "1010":
                Map<String, Object> mainParams = new HashMap<>(16);
                mainParams.put(KEY_FORMID, "hers_empfile");
                mainParams.put(KEY_CAPTION_HEAD, ResManager.loadKDString("人员档案 - ",
                        "ERFileListPlugin_0",
                        "hr-hers-formplugin"));
                mainParams.put("hbss_entitytype_id", "1050");
                mainParams.put("caption", ResManager.loadKDString("档案信息 - ",
                        "ERFileListPlugin_1",
                        "hr-hers-formplugin"));
                return mainParams;
            case "1020":
                Map<String, Object> partTimeParams = new HashMap<>(16);
                partTimeParams.put(KEY_FORMID, "hers_parttimefile");
                partTimeParams.put(KEY_CAPTION_HEAD, ResManager.loadKDString("人员档案 - ",
                        "ERFileListPlugin_0",
                        "hr-hers-formplugin"));
                partTimeParams.put("hbss_entitytype_id", "1090");
                partTimeParams.put("caption", ResManager.loadKDString("档案信息 - ",
                        "ERFileListPlugin_1",
                        "hr-hers-formplugin"));
                return partTimeParams;
            case "1090":
                Map<String, Object> intShpParams = new HashMap<>(16);
                intShpParams.put(KEY_FORMID, "hers_intshpfilemain");
                intShpParams.put(KEY_CAPTION_HEAD, ResManager.loadKDString("人员档案 - ",
                        "ERFileListPlugin_0",
                        "hr-hers-formplugin"));
                intShpParams.put("caption", ResManager.loadKDString("档案信息 - ",
                        "ERFileListPlugin_1",
                        "hr-hers-formplugin"));
                return intShpParams;
            case "1140":
                Map<String, Object> disptchParams = new HashMap<>(16);
                disptchParams.put(KEY_FORMID, "hers_labdispatchfile");
                disptchParams.put(KEY_CAPTION_HEAD, ResManager.loadKDString("人员档案 - ",
                        "ERFileListPlugin_0",
                        "hr-hers-formplugin"));
                disptchParams.put("hbss_entitytype_id", "1070");
                disptchParams.put("caption", ResManager.loadKDString("档案信息 - ",
                        "ERFileListPlugin_1",
                        "hr-hers-formplugin"));
                return disptchParams;
            case "1150":
                Map<String, Object> partTimeDispatchParams = new HashMap<>(16);
                partTimeDispatchParams.put(KEY_FORMID, "hers_parttimefile");
                partTimeDispatchParams.put(KEY_CAPTION_HEAD, ResManager.loadKDString("人员档案 - ",
                        "ERFileListPlugin_0",
                        "hr-hers-formplugin"));
                partTimeDispatchParams.put("hbss_entitytype_id", "1090");
                partTimeDispatchParams.put("caption", ResManager.loadKDString("档案信息 - ",
                        "ERFileListPlugin_1",
                        "hr-hers-formplugin"));
                return partTimeDispatchParams;
            default:
                return null;
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // 按劳动关系状态阶段过滤
        QFilter qfilter = new QFilter("hers_empentrel.laborreltype.labrelstatusprd.id", "=", 1020L);
        // Appended to the event's filter list next to any filters already there; sorting by person
        // number first keeps each person's rows together.
        e.getQFilters().add(qfilter);
        e.setOrderBy("person.number,status desc,hers_empposorgrel.isprimary desc");
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        if (HRStringUtils.equals(PERSONNAME, args.getHyperLinkClickEvent().getFieldName())) {
            // The default hyperlink handling is cancelled and replaced by opening the file page.
            args.setCancel(true);
            IListView listview = (IListView) this.getView();
            // The focused row's primary key is the employee file id.
            long erFileId = (Long) (listview.getFocusRowPkId());

            HRBaseServiceHelper erFileHelper = new HRBaseServiceHelper("hers_ermanfile");
            // Only the fields read by showFilePage and mainSetParams are queried.
            String queryField = "id,filetype,person,employee,depemp,cmpemp,empposrel,person.name";
            // 查询档案信息
            DynamicObject erFileDy = erFileHelper.queryOriginalOne(queryField, Long.valueOf(erFileId));

            this.showFilePage(erFileDy);
        }
    }


    private void showFilePage(DynamicObject erFileDy) {
        String fileType = erFileDy.getString("filetype");
        Map<String, Object> pageParams = this.loadTitle(fileType);
        // 没配页面就不让弹
        if (pageParams == null) {
            this.getView().showMessage(
                    ResManager.loadKDString("该档案类型的档案页面未配置，请联系管理员",
                            "ERFileListPlugin_2",
                            "hr-hers-formplugin"));
            return;
        }
        // The same five ids appear as top-level custom parameters and, through this one shared
        // map, under customvariables.
        Map<String, Object> personIdParams = new HashMap<>();
        personIdParams.put("person", erFileDy.getString("person"));
        personIdParams.put("employee", erFileDy.getString("employee"));
        personIdParams.put("depemp", erFileDy.getString("depemp"));
        personIdParams.put("cmpemp", erFileDy.getString("cmpemp"));
        personIdParams.put("empposrel", erFileDy.getString("empposrel"));
        // 人员相关id同时放在自定义参数和customvariables中
        Map<String, Object> customParams = new HashMap<>(personIdParams);
        customParams.put("customvariables", personIdParams);
        customParams.put("currentObjectPKId", erFileDy.getString("person"));
        // The file's own id goes into both dispch_object_pkid and partfilepkid.
        customParams.put("dispch_object_pkid", erFileDy.getLong("id"));
        customParams.put("partfilepkid", erFileDy.getLong("id"));
        Object entitytype = pageParams.get("hbss_entitytype_id");
        if (!HRObjectUtils.isEmpty(entitytype)) {
            customParams.put("hbss_entitytype_id", entitytype);
        }
        String personName = erFileDy.getString("person.name");
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setFormId(pageParams.get(KEY_FORMID).toString());
        // The tab caption is the caption head followed by the person name, and the "caption"
        // custom parameter is built the same way from the other prefix.
        formShowParameter.setCaption(pageParams.get(KEY_CAPTION_HEAD) + personName);
        customParams.put("caption", pageParams.get("caption") + personName);
        formShowParameter.setCustomParams(customParams);
        // This must come after setCustomParams, because mainSetParams reads customvariables back
        // from the show parameter.
        if (HRStringUtils.equals(fileType, "1010")) {
            this.mainSetParams(erFileDy, formShowParameter);
        }

        this.getView().showForm(formShowParameter);

    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        // Only the enddate column is changed: an end date equal to the system maximum date is
        // shown blank, while null and any other date keep their normal format.
        if ("enddate".equals(columnDesc.getFieldKey())) {
            Timestamp endDate = (Timestamp) e.getRowData().get("enddate");
            Date maxDate = HRDateTimeUtils.getSysMaxDate();
            if (endDate != null) {
                if (endDate.getTime() == maxDate.getTime()) {
                    e.setFormatValue("");
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void mainSetParams(DynamicObject erFileDy, FormShowParameter showParameter) {
        String personId = erFileDy.getString("person");
        ERFileIntegrityHelper erFileIntegrityHelper = ERFileIntegrityFactory.getERFileIntegrityHelper();
        // Integrity info is fetched for the person id at "now", so the person value must parse as
        // a long.
        Map<String, Object> integrityInfo = erFileIntegrityHelper.getIntegrityInfo(Long.valueOf(personId), "now");
        LinkedHashMap<String, Object> customVariableMap = new LinkedHashMap<>();
        customVariableMap.put("empposrel", erFileDy.getString("empposrel"));
        // 将完整度信息作为初始化数据带出去
        if (integrityInfo != null) {
            LinkedHashMap<String, Object> integrityParam = new LinkedHashMap<>(integrityInfo);
            showParameter.setCustomParam("integrityinfo", integrityParam);
            // Merge order matters: empposrel first, then the integrity info, then the existing
            // customvariables, so on a shared key the person ids from showFilePage win over
            // integrity values.
            customVariableMap.putAll(integrityInfo);
        }
        showParameter.setCustomParam("tabkey", FLEXPANELAPCHECKPANEL);
        customVariableMap.putAll((Map<String, Object>) showParameter.getCustomParam("customvariables"));
        // Replaces the customvariables map set in showFilePage with the merged map; the top-level
        // person id parameters stay as they were.
        showParameter.setCustomParam("customvariables", customVariableMap);
    }

}
