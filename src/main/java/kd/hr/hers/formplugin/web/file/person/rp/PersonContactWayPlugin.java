/*
 * Shows a person's contact details as a read-only card and opens modal child forms to edit them.
 * On load, beforeBindData fetches the person's latest contact record (datastatus 0 or 1) from
 * hers_percontacthis_rp. It passes that record to four fillers: the fieldset fields, the two
 * emergency-contact label panels, the social-account panel and the other-contact panel. With no
 * record it shows placeholder text and hides those panels instead, and afterBindData then puts the
 * view into VIEW status. Toolbar items and the two emergency panels check modify permission and
 * pending records, then open a child form: by pkId when a record exists, blank otherwise. The
 * person id travels as the custom parameter "currentObjectPKId", read here as a String and passed
 * to child forms as a Long.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.common.HisValidateUtil;
import kd.hr.hers.business.file.dataservice.person.QueryContactData;
import kd.hr.hers.business.file.servicehelper.EmpFilePermissionServiceHelper;

public class PersonContactWayPlugin extends HRDataBaseEdit {
    /**
     * Toolbar item keys that itemClick matches; each opens a different child form for the same
     * hers_percontact_rp target.
     */
    private static final String BTN_EDIT = "editbutton";
    private static final String BTN_SOCIALITY = "socialityeditbutton";

    /**
     * Keys of the two clickable emergency-contact panels; clicking them opens hers_pressure1_rp or
     * hers_pressure2_rp.
     */
    private static final String AP_E1 = "e1panelap";
    private static final String AP_E2 = "e2panelap";
    /**
     * Label keys follow the pattern "label" + record field name, which setPressure builds at run
     * time, so a label renamed here breaks the lookup there too.
     */
    private static final String LBL_NAME1 = "labele1name";
    private static final String LBL_RELATION1 = "labele1relation";
    private static final String LBL_PHONE1 = "labele1phone";
    private static final String LBL_NAME2 = "labele2name";
    private static final String LBL_RELATION2 = "labele2relation";
    private static final String LBL_PHONE2 = "labele2phone";
    /**
     * Container whose child control keys setUrgentInfo treats both as record property names and as
     * model field keys.
     */
    private static final String FIELDSETPANELAP = "fieldsetpanelap";
    private static final String AP_SOCIALITY = "socialitypanelap";
    private static final String SOCIALPANELAP = "socialpanelap";
    /**
     * Placeholder panel, shown only when there is no social data or no contact record at all.
     */
    private static final String FLEXPANELEMPTY = "flexpanelempty";

    private static final String BTN_OTHEREDIT = "othereditbutton";
    private static final String OTHERPANELAP = "otherpanelap";

    private static final String PHONE = "phone";
    private static final String OTHERPHONE = "otherphone";
    private static final String BUSEMAIL = "busemail";
    private static final String PEREMAIL = "peremail";
    private static final String WORKPHONE = "workphone";
    private static final String HOMEADDRESS = "homeaddress";
    private static final String LIVEADDRESS = "liveaddress";
    private static final String POSTCODE = "postcode";
    private static final String TELEPHONE = "telephone";
    private static final String YUNZHIJIA = "yunzhijia";
    private static final String SYSNAME = "sysname";
    private static final String FAX = "fax";

    /**
     * Social account property names; for each one the form needs a "label" + name label and a
     * "social" + name panel, as SocialitytoMap and setSociality look them up by those keys.
     */
    private static final String[] names = {
            "wechat",
            "qq",
            "blog",
            "facebook",
            "whatsapp",
            "skype",
            "linkin",
            "twitter",
            "google"
    };

    /**
     * Field keys that closedCallBack disables after a blank child form closes.
     */
    private static final String[] fields = {
            "phone",
            "otherphone",
            "busemail",
            "peremail",
            "workphone",
            "homeaddress",
            "liveaddress",
            "postcode",
            "telephone",
            "yunzhijia",
            "sysname",
            "fax"
    };

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Item clicks from all four toolbars reach itemClick, which acts only on the three edit
        // button keys.
        this.addItemClickListeners("advcontoolbarap");
        this.addItemClickListeners("pressurebarap");
        this.addItemClickListeners("socialitybarap");
        this.addItemClickListeners("otherbarap");
        // Only these two panels are registered for click events, which click dispatches by key.
        this.addClickListeners(AP_E1);
        this.addClickListeners(AP_E2);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control panel = (Control) evt.getSource();
        String panelkey = panel.getKey();
        // Each panel branch checks modify permission on hers_percontact_rp itself, because
        // updateE1 and updateE2 check only for pending records.
        if (HRStringUtils.equals(AP_E1, panelkey)) {
            boolean hasPerm = EmpFilePermissionServiceHelper.hasModifyPerm("hers_percontact_rp");
            if (!hasPerm) {
                getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
                return;
            }
            updateE1();
        } else if (HRStringUtils.equals(AP_E2, panelkey)) {
            boolean hasPerm = EmpFilePermissionServiceHelper.hasModifyPerm("hers_percontact_rp");
            if (!hasPerm) {
                getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
                return;
            }
            updateE2();
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // 获取人员Id
        String currentId = (String) getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // Without a person id in the show parameters nothing happens at all.
        if (!HRStringUtils.isEmpty(currentId)) {
            Long personId = Long.valueOf(currentId);
            //检查是否已存在待提交或者待审核的记录
            boolean hasUncheckedValue = HisValidateUtil.hasUncheckedValue(personId, "hers_percontact_rp", getView());
            // A pending record for this person blocks every edit button, before any permission
            // check.
            if(hasUncheckedValue){
                return;
            }
            // Whether a contact record already exists decides between opening the child form on
            // that record or blank.
            DynamicObject percontactInfo = QueryContactData.queryPerContactInfo(personId);
            if (percontactInfo != null) {
                //存在则单据编辑
                Long id = percontactInfo.getLong("id");
                // A record without an id opens nothing; setModalParameterShow would also return on
                // a null id.
                if (id == null) return;
                // Permission is checked only inside a matching case, so clicks on other toolbar
                // items never raise a no-permission error.
                switch (evt.getItemKey()) {
                    case BTN_EDIT:
                        boolean hasPerm = EmpFilePermissionServiceHelper.hasModifyPerm("hers_percontact_rp");
                        if (!hasPerm) {
                            getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
                            return;
                        }
                        setModalParameterShow("hers_percontact_rp", "hers_urgentinfo_rp", personId, id, getView());
                        break;
                    case BTN_SOCIALITY:
                        hasPerm = EmpFilePermissionServiceHelper.hasModifyPerm("hers_percontact_rp");
                        if (!hasPerm) {
                            getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
                            return;
                        }
                        setModalParameterShow("hers_percontact_rp", "hers_sociality_rp", personId, id, getView());
                        break;
                    case BTN_OTHEREDIT:
                        hasPerm = EmpFilePermissionServiceHelper.hasModifyPerm("hers_percontact_rp");
                        if (!hasPerm) {
                            getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
                            return;
                        }
                        setModalParameterShow("hers_percontact_rp", "hers_percontact_other", personId, id, getView());
                }
            } else {
                //不存在则单据新增
                String itemKey = evt.getItemKey();
                // In the new-record branch one combined check covers all three keys, giving the
                // same result as the per-case checks above.
                if ((BTN_EDIT.equals(itemKey) || BTN_SOCIALITY.equals(itemKey) || BTN_OTHEREDIT.equals(itemKey))
                        && !EmpFilePermissionServiceHelper.hasModifyPerm("hers_percontact_rp")) {
                    getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
                    return;
                }
                switch (evt.getItemKey()) {
                    case BTN_EDIT:
                        setModalBlankShow("hers_percontact_rp", "hers_urgentinfo_rp", personId, getView());
                        break;
                    case BTN_SOCIALITY:
                        setModalBlankShow("hers_percontact_rp", "hers_sociality_rp", personId, getView());
                        break;
                    case BTN_OTHEREDIT:
                        setModalBlankShow("hers_percontact_rp", "hers_percontact_other", personId, getView());
                        break;
                }
            }
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 常规面板占位面板隐藏
        getView().setVisible(false, FLEXPANELEMPTY);

        // 获取人员Id
        String currentId = (String) getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if (!HRStringUtils.isEmpty(currentId)) {
            Long personId = Long.valueOf(currentId);
            // Every filler reads only properties loaded here, so a field newly shown on the card
            // must also be added to this list.
            String queryFields = "phone," +
                    "otherphone," +
                    "busemail," +
                    "peremail," +
                    "workphone," +
                    "homeaddress," +
                    "liveaddress," +
                    "commuaddress," +
                    "postcode," +
                    "telephone," +
                    "e1name," +
                    "e2name," +
                    "e1relation," +
                    "e1phone," +
                    "e2relation," +
                    "e2phone," +
                    "yunzhijia," +
                    "wechat," +
                    "qq," +
                    "blog," +
                    "facebook," +
                    "whatsapp," +
                    "skype," +
                    "linkin," +
                    "twitter," +
                    "google," +
                    "sysname," +
                    "fax," +
                    "live," +
                    "home," +
                    "commu";
            HRBaseServiceHelper percontactHelper = new HRBaseServiceHelper("hers_percontacthis_rp");
            QFilter personFilter = new QFilter("person", "=", personId);
            //只查询待提交和已生效的数据
            QFilter scheStatusFilter = new QFilter("datastatus", "=", "0");
            QFilter effectStatusFilter = new QFilter("datastatus", "=", "1");
            QFilter isLastFilter = new QFilter("islastversion", "=", "1");
            QFilter statusFilter = scheStatusFilter.or(effectStatusFilter);
            DynamicObject percontact = percontactHelper.queryOne(queryFields, new QFilter[]{personFilter, isLastFilter, statusFilter});

            if (percontact != null) {
                setUrgentInfo(percontact);
                setPressure(percontact);
                setSociality(percontact);
                setOther(percontact);
            } else {
                // No record: the fieldset is hidden, both emergency names get the "empty" text,
                // their phone and relation labels are cleared, and the social and other panels
                // give way to the placeholder.
                getView().setVisible(false, FIELDSETPANELAP);
                Label labele1name = (Label) getView().getControl(LBL_NAME1);
                labele1name.setText(ResManager.loadKDString("暂时为空", "PersonContactWayPlugin_0",
                        "hr-hers-formplugin", new Object[0]));
                Label labele1phone = (Label) getView().getControl(LBL_PHONE1);
                labele1phone.setText("");
                Label labele1relation = (Label) getView().getControl(LBL_RELATION1);
                labele1relation.setText("");

                Label labele2name = (Label) getView().getControl(LBL_NAME2);
                labele2name.setText(ResManager.loadKDString("暂时为空", "PersonContactWayPlugin_0",
                        "hr-hers-formplugin", new Object[0]));
                Label labele2phone = (Label) getView().getControl(LBL_PHONE2);
                labele2phone.setText("");

                Label labele2relation = (Label) getView().getControl(LBL_RELATION2);
                labele2relation.setText("");
                // 社交信息面板隐藏
                getView().setVisible(false, SOCIALPANELAP);
                getView().setVisible(true, FLEXPANELEMPTY);
                // 其他方式面板隐藏
                getView().setVisible(false, OTHERPANELAP);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormView view = (FormView) this.getView();
        // Forcing VIEW status after binding keeps the card read-only however it was opened; edits
        // happen only in the child forms.
        view.setStatus(OperationStatus.VIEW);
    }

    /**
     * 填充自定义控件：紧急联系人信息
     */
    private void setUrgentInfo(DynamicObject percontact) {
        // Walks the fieldset's children in order; every child key is read from the record and
        // written to the model field of the same key.
        getView().setVisible(true, FIELDSETPANELAP);
        Container container = (Container) getView().getControl(FIELDSETPANELAP);
        List<Control> controls = container.getItems();
        int size = controls.size();
        Control control;
        for (int i = 0; i < size; i++) {
            control = controls.get(i);
            String panelKey = control.getKey();
            //详细地址特殊处理
            if (percontact != null && "homeview".equals(panelKey)) {
                IDataModel model = this.getModel();
                Object objLive = percontact.getLong("live");
                if (null != objLive) {
                    //现居住地点详细地址
                    long live = percontact.getLong("live");
                    HRBaseServiceHelper helper = new HRBaseServiceHelper("bd_admindivision");
                    QFilter filter = new QFilter("id", "=", live);
                    DynamicObject city = helper.queryOne("fullname", new QFilter[]{filter});
                    // When no admin division row matches, that view field is left as it was.
                    if (city != null) {
                        model.setValue("liveview", city.getString("fullname") + " " + percontact.getString("liveaddress"));
                    }
                    //户籍详细地址
                    long home = percontact.getLong("home");
                    helper = new HRBaseServiceHelper("bd_admindivision");
                    filter = new QFilter("id", "=", home);
                    city = helper.queryOne("fullname", new QFilter[]{filter});
                    if (city != null) {
                        model.setValue("homeview", city.getString("fullname") + " " + percontact.getString("homeaddress"));
                    }
                    //通讯详细地址
                    long commu = percontact.getLong("commu");
                    helper = new HRBaseServiceHelper("bd_admindivision");
                    filter = new QFilter("id", "=", commu);
                    city = helper.queryOne("fullname", new QFilter[]{filter});
                    if (city != null) {
                        model.setValue("commuview", city.getString("fullname") + " " + percontact.getString("commuaddress"));
                    }
                    // Skips the generic copy below, which would otherwise overwrite homeview with
                    // the raw record value.
                    continue;
                }
            } else if ("liveview".equals(panelKey) || "commuview".equals(panelKey)) {
                continue;
            }

            if (percontact != null) {
                Object value = percontact.get(panelKey);
                // Referenced base data is stored in the model by its id rather than as the object.
                if (value instanceof DynamicObject) {
                    value = ((DynamicObject) value).getLong("id");
                }
                this.getView().getModel().setValue(panelKey, value);
            }
        }
    }

    /**
     * 设置压力面板数据
     */
    private void setPressure(DynamicObject percontact) {
        // The map always holds six keys; values may be null, or an object for the two relations.
        Map<String, Object> map = PressuretoMap(percontact);
        if (map != null) {
            Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                Object entryValue = entry.getValue();
                String entryKey = entry.getKey();  //字段名称
                // A null value is written as a single space so toString below works.
                if (entryValue == null) {
                    entryValue = " ";
                }
                if (entryKey == null) {
                    entryKey = " ";
                }
                // Names fall back to the localized "empty" text when blank.
                if ("e1name".equals(entryKey) || "e2name".equals(entryKey)) {
                    if (HRStringUtils.isEmpty(String.valueOf(entryValue))) {
                        // The label key is derived from the field, e.g. e1name gives labele1name,
                        // which is LBL_NAME1.
                        Label label = (Label) getView().getControl("label" + entryKey);
                        label.setText(ResManager.loadKDString("暂时为空", "PersonContactWayPlugin_0",
                                "hr-hers-formplugin", new Object[0]));
                    } else {
                        Label label = (Label) getView().getControl("label" + entryKey);
                        label.setText(entryValue.toString());
                    }
                } else if ("e1relation".equals(entryKey) || "e2relation".equals(entryKey)) {
                    // Relations show the referenced object's name; anything else, including the
                    // space put in for null, clears the label.
                    if (entryValue instanceof DynamicObject) {
                        String relationName = ((DynamicObject) entryValue).getString("name");
                        Label label = (Label) getView().getControl("label" + entryKey);
                        label.setText(relationName);
                    } else {
                        Label label = (Label) getView().getControl("label" + entryKey);
                        label.setText("");
                    }
                } else {
                    // Phones are shown as text, so a missing phone appears as a single space.
                    Label label = (Label) getView().getControl("label" + entryKey);
                    label.setText(entryValue.toString());
                }
            }
        }
    }

    /**
     * 设置其他联系方式面板
     */
    private void setOther(DynamicObject percontact) {
        // OthertoMap always returns the three keys yunzhijia, sysname and fax, with possibly null
        // values.
        Map<String, Object> map = OthertoMap(percontact);

        // The panel is shown if at least one of the three values is non-empty; the cast assumes
        // every value is a String.
        if (map.values().stream().anyMatch(v -> HRStringUtils.isNotEmpty((String) v))) {
            getView().setVisible(true, OTHERPANELAP);
            Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                String value = (String) entry.getValue();
                String key = entry.getKey();
                if (key == null) {
                    key = " ";
                }
                // Null values are written to the model as a single space, not left null.
                if (value == null) {
                    value = " ";
                }
                this.getView().getModel().setValue(key, value);
            }
        } else {
            getView().setVisible(false, OTHERPANELAP);
        }
    }

    /**
     * 打开第一紧急联系人的编辑或新增窗口
     */
    private void updateE1() {
        // 获取人员Id
        String currentId = (String) getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // Same guard order as itemClick: person id, pending-record check, then edit or new; the
        // caller click has already checked permission.
        if (!HRStringUtils.isEmpty(currentId)) {
            Long personId = Long.valueOf(currentId);
            //检查是否已存在待提交或者待审核的记录
            if (HisValidateUtil.hasUncheckedValue(personId, "hers_percontact_rp", getView())) {
                return;
            }
            DynamicObject percontactInfo = QueryContactData.queryPerContactInfo(personId);
            if (percontactInfo != null) {
                //存在则单据编辑
                Long id = percontactInfo.getLong("id");
                // The id is not checked here; setModalParameterShow returns silently for null.
                setModalParameterShow("hers_percontact_rp", "hers_pressure1_rp", personId, id, getView());
            } else {
                //不存在则单据新增
                setModalBlankShow("hers_percontact_rp", "hers_pressure1_rp", personId, getView());
            }
        }
    }

    /**
     * 打开第二紧急联系人的编辑或新增窗口
     */
    private void updateE2() {
        // 获取人员Id
        String currentId = (String) getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if (!HRStringUtils.isEmpty(currentId)) {
            Long personId = Long.valueOf(currentId);
            //检查是否已存在待提交或者待审核的记录
            if (HisValidateUtil.hasUncheckedValue(personId, "hers_percontact_rp", getView())) {
                return;
            }
            DynamicObject percontactInfo = QueryContactData.queryPerContactInfo(personId);
            if (percontactInfo != null) {
                //存在则单据编辑
                Long id = percontactInfo.getLong("id");
                setModalParameterShow("hers_percontact_rp", "hers_pressure2_rp", personId, id, getView());
            } else {
                //不存在则单据新增
                setModalBlankShow("hers_percontact_rp", "hers_pressure2_rp", personId, getView());
            }
        }
    }


    /**
     * 填充自定义控件：社交信息
     */
    private void setSociality(DynamicObject percontact) {
        // Building the map also shows or hides each per-account panel; the map keeps only
        // non-empty accounts.
        Map<String, Object> map = SocialitytoMap(percontact);
        // At least one account: the container is shown, its labels filled, and the placeholder
        // swapped for the social panel.
        if (map != null && map.size() > 0) {
            getView().setVisible(true, AP_SOCIALITY);
            Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                String value = (String) entry.getValue();
                String key = entry.getKey();
                Label label = (Label) getView().getControl("label" + key);
                label.setText(value);
            }
            getView().setVisible(false, FLEXPANELEMPTY);
            getView().setVisible(true, SOCIALPANELAP);
        } else {
            // No accounts: the social panel is hidden and the placeholder shown with a no-data
            // image.
            getView().setVisible(false, SOCIALPANELAP);
            getView().setVisible(true, FLEXPANELEMPTY);
            Image imgNodata = ((Image) getView().getControl("imgnodata"));
            imgNodata.setUrl("/public/img/e7b3e1d2.no_data_rows.png");
        }
    }

    /**
     * 把对象数据放入到map中
     */
    private Map<String, Object> PressuretoMap(DynamicObject percontact) {
        // Relations are kept as raw objects so setPressure can resolve their names; all six keys
        // are always put, even when null.
        Map<String, Object> map = new HashMap<>();

        String e1name = percontact.getString("e1name");  //获取第一紧急联系人姓名值并放入到map
        map.put("e1name", e1name);
        Object e1relation = percontact.get("e1relation");  //获取第一紧急联系人与本人关系值并放入到map
        map.put("e1relation", e1relation);
        String e1phone = percontact.getString("e1phone");  //获取第一紧急联系人联系电话值并放入到map
        map.put("e1phone", e1phone);
        String e2name = percontact.getString("e2name");  //获取第二紧急联系人姓名值并放入到map
        map.put("e2name", e2name);
        Object e2relation = percontact.get("e2relation");  //获取第二紧急联系人与本人关系值并放入到map
        map.put("e2relation", e2relation);
        String e2phone = percontact.getString("e2phone");//获取第二紧急联系人联系电话值并放入到map
        map.put("e2phone", e2phone);
        return map;
    }

    /**
     * 把对象数据放入到map中
     */
    private Map<String, Object> SocialitytoMap(DynamicObject percontact) {
        Map<String, Object> map = new HashMap<>();
        // E.g. with only wechat set, panel socialwechat is shown, the other eight are hidden, and
        // the map is {wechat=value}.
        for (int i = 0; i < names.length; i++) {
            String value = percontact.getString(names[i]);  // 获取社交账号
            hidePanel(value, "social" + names[i]);
            if (HRStringUtils.isNotEmpty(value)) {
                map.put(names[i], value);
            }
        }
        return map;
    }

    /**
     * 把对象数据放入到map中
     */
    private Map<String, Object> OthertoMap(DynamicObject percontact) {
        // Unlike SocialitytoMap, null and empty values are kept, and setOther decides visibility.
        Map<String, Object> map = new HashMap<>();

        String yunzhijia = percontact.getString("yunzhijia");  // 获取云之家
        map.put("yunzhijia", yunzhijia);

        String sysname = percontact.getString("sysname");
        map.put("sysname", sysname);

        String fax = percontact.getString("fax"); // 传真
        map.put("fax", fax);

        return map;
    }

    /**
     * 值为空时隐藏标识为panelName的面板，否则显示
     */
    private void hidePanel(String str, String panelName) {
        // Blank input hides the panel, anything else shows it, so each call sets the panel's state
        // explicitly.
        if (HRStringUtils.isEmpty(str)) {
            getView().setVisible(false, panelName);
        } else {
            getView().setVisible(true, panelName);
        }
    }


    /**
     * 以模态框显示子单据的编辑窗口，子单据id为空时不打开
     *
     * @param targetKey:父单据标识,formId:子单据标识,personId:人员id,id:子单据id
     */
    public static void setModalParameterShow(String targetKey, String formId, Long personId, Long id, IFormView iFormView) {
        // Static, with the view passed in; setting pkId makes the child open on the existing
        // record, and unlike setModalBlankShow no close callback is attached.
        if (id == null) return;
        BaseShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.getOpenStyle().setTargetKey(targetKey);
        formShowParameter.setFormId(formId);
        formShowParameter.setPkId(id);
        formShowParameter.setCustomParam("currentObjectPKId", personId);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        iFormView.showForm(formShowParameter);
    }

    /**
     * 以模态框显示子单据
     *
     * @param targetKey:父单据标识,formId:子单据标识,personId:人员id,展示新增页面
     */

    public void setModalBlankShow(String targetKey, String formId, Long personId, IFormView iFormView) {

        // No pkId is set, so the child opens as a new record, with only the person id passed
        // along.
        BaseShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.getOpenStyle().setTargetKey(targetKey);
        formShowParameter.setFormId(formId);
        formShowParameter.setCustomParam("currentObjectPKId", personId);
        // The callback goes to this plugin under the action id hers_sociality_rp whatever formId
        // is opened, so closedCallBack runs after any blank child closes.
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "hers_sociality_rp"));
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        iFormView.showForm(formShowParameter);
    }

    /**
     * 弹窗关闭回调
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Runs whenever a child form opened with a callback closes. It disables every field listed
        // in fields, whatever the child form did.
        for (int i = 0; i < fields.length; i++) {
            getView().setEnable(false, fields[i]);
        }
    }
}
