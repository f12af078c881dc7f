/*
 * Fills a read-only preview of a person's basic information and marks each field whose value
 * differs from the person's effective record with an add, delete or update icon. beforeBindData
 * loads up to four person records by the id in the "currentObjectPKId" custom parameter, copies
 * their values into the model, and for records whose datastatus is "0" compares each field with
 * the matching effective record; ext fields in the "fs_baseinfo" panel are compared with the
 * "hers_perexthis" row whose datastatus is "1". The results go into the page cache: old and new
 * values under "fs_baseinfo_changevalues", clickable icon keys under "fs_baseinfo_fieldimgkeys".
 * registerListener reads those icon keys to register click listeners again, and a click opens a
 * floating detail form filled from the cached values.
 */
package kd.hr.hers.formplugin.web.file.preview;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FloatingDirection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.field.FieldEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.file.dataservice.person.QueryPersonData;

public class PersonBaseInfoPreviewPlugin extends HRDataBaseEdit {

    private static Log logger = LogFactory.getLog(PersonBaseInfoPreviewPlugin.class);

    /**
     * Comma-separated property lists, each passed to one QueryPersonData query and also split by
     * addSysValueTips into the fields it compares; "datastatus" is in every list so the loaded
     * record can be checked, and it is then skipped during comparison.
     */
    private static String personFields = "name,datastatus";

    private static String perTsPropFields = "healthstatus,marriagestatus,procreatstatus,datastatus";

    private static String perNonTsPropFields = "nameen,formername,nativename,title,gender,birthday,age,height,bloodtype,symbolicanimals,constellation,beginservicedate,birthdaytype,enname,folk,julianbirthday,lunarcalendarbirthday,nationality,datastatus";

    private static String perCreFields = "number,credentialstype,credentialstype,datastatus";

    @Override
    public void registerListener(EventObject e) {
        // Click listeners have to be registered again on each request, so the icon keys cached by
        // an earlier bind are read back here; on the first load the cache is empty and nothing is
        // added.
        super.registerListener(e);
        addFieldImgClickListeners();
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Person values are set and compared first, then ext fields; both write into the same page
        // cache entries, which cacheValueTips merges.
        setPersonBaseInfo();
        addExtValueTips();
    }

    private void addFieldImgClickListeners() {
        String fieldImgKeys = this.getPageCache().get("fs_baseinfo_fieldimgkeys");
        if (HRStringUtils.isEmpty(fieldImgKeys)) {
            return;

        }
        // If the cached JSON cannot be parsed, the error is logged and the empty set stays, so no
        // listeners are added.
        Set<String> imgKeySet = new HashSet<>();
        try {
            imgKeySet = HRJSONUtils.cast(fieldImgKeys, Set.class);
        }
        catch (IOException iOException) {
            logger.error(iOException);
        }
        for (String imgKey : imgKeySet) {
            this.addClickListeners(new String[] { imgKey });
        }
    }

    private void addExtValueTips() {
        // Ext fields are compared only when the model's own record has datastatus "0"; any other
        // value, or an empty one, leaves the ext icons untouched.
        String dataStatus = (String) this.getModel().getValue("datastatus");
        if (HRStringUtils.isEmpty(dataStatus) || !dataStatus.equals("0")) {
            return;
        }
        // The select list always starts with "datastatus," and every ext field key adds a trailing
        // comma, so the buffer is never empty and the trim below always removes exactly one comma,
        // e.g. "datastatus,height," becomes "datastatus,height"; with no ext fields it becomes
        // "datastatus".
        StringBuffer selectFields = new StringBuffer("datastatus,");
        List<String> fieldList = new ArrayList<>();
        Container container = (Container) this.getView().getControl("fs_baseinfo");
        List<Control> items = container.getItems();
        for (Control item : items) {
            // An item whose key ends in "ext" is cast to a Container whose first child must be a
            // FieldEdit; that child's field key is the property to compare.
            if (item.getKey().endsWith("ext")) {
                List<Control> controls = ((Container) item).getItems();
                FieldEdit fieldEdit = (FieldEdit) controls.get(0);
                String fieldKey = fieldEdit.getFieldKey();
                selectFields.append(fieldKey).append(",");
                fieldList.add(fieldKey);
            }
        }
        if (selectFields.length() > 0) {
            selectFields = selectFields.delete(selectFields.length() - 1, selectFields.length());
        }
        // The baseline is the "hers_perexthis" row with datastatus "1" for the same "bo" value as
        // the model; if no row matches, queryOne gives null and addValueTips records nothing.
        QFilter dataStatusFilter = new QFilter("datastatus", "=", "1");
        long boId = ((Long) this.getView().getModel().getValue("bo")).longValue();
        QFilter boFilter = new QFilter("bo", "=", Long.valueOf(boId));
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(getBaseFormId());
        DynamicObject oldDy = serviceHelper.queryOne(selectFields.toString(), new QFilter[] { dataStatusFilter, boFilter });
        // Passing null as the new record makes addValueTips read current values from the page
        // model instead.
        addValueTips(oldDy, null, fieldList);
    }

    /**
     * Compares each field between the baseline (oldDy) and the current values (newDy, or the model
     * when newDy is null), sets an icon on the field's image control, and caches the string forms
     * of both values under that image key. Nothing is recorded or marked when oldDy is null.
     */
    private void addValueTips(DynamicObject oldDy, DynamicObject newDy, List<String> fieldList) {
        Set<String> imgKeySet = new HashSet<>();
        Map<String, Map<String, String>> fieldValueMap = new HashMap<>();
        Object newValue = null;
        for (String field : fieldList) {
            newValue = null;
            String cacheNewValue = "";
            // The change type is decided from the raw values, but the cached "oldValue" and
            // "newValue" are the strings from HRObjectUtils.getStringValue, and handleNullObject
            // turns null into "" so both always hold a string.
            if (newDy != null) {
                newValue = newDy.get(field);
                newValue = handleNullObject(newValue);
                cacheNewValue = getCacheValue(newDy, field);
            }
            else {
                newValue = this.getModel().getValue(field);
                newValue = handleNullObject(newValue);
                cacheNewValue = getCacheValue(this.getModel(), field);
            }
            cacheNewValue = (String) handleNullObject(cacheNewValue);
            // With no baseline the old value is "", so for the ext path a missing row means every
            // field has an empty old value.
            Object oldValue = (oldDy == null) ? "" : oldDy.get(field);
            oldValue = handleNullObject(oldValue);
            String cacheOldValue = getCacheValue(oldDy, field);
            cacheOldValue = (String) handleNullObject(cacheOldValue);
            Map<String, String> changeValueMap = new HashMap<>();
            changeValueMap.put("oldValue", cacheOldValue);
            changeValueMap.put("newValue", cacheNewValue);
            if (null != oldDy) {
                String fieldImgKey = getFieldImgKey(oldDy, field);
                // Added: the baseline is empty and the current value is not. The image gets the
                // add icon but is disabled and left out of the clickable key set, so it opens no
                // detail.
                if (HRObjectUtils.isEmpty(oldValue) && !HRObjectUtils.isEmpty(newValue)) {
                    Image img = (Image) getView().getControl(fieldImgKey);
                    img.setUrl("/icons/pc/label/hr_xz_18_18.png");
                    this.getView().setEnable(Boolean.FALSE, new String[] { fieldImgKey });
                    changeValueMap.put("changeType", "addnew");
                }
                // Deleted: the baseline has a value and the current one is empty; the image is
                // made clickable and its key kept for registerListener.
                if (!HRObjectUtils.isEmpty(oldValue) && HRObjectUtils.isEmpty(newValue)) {
                    Image img = (Image) getView().getControl(fieldImgKey);
                    img.setUrl("/icons/pc/label/hr_sc_18_18.png");
                    img.addClickListener(this);
                    changeValueMap.put("changeType", "delete");
                    imgKeySet.add(fieldImgKey);
                }
                // Updated: both have values that differ according to HRObjectUtils.equals, e.g.
                // height 170 against 175.
                if (!HRObjectUtils.isEmpty(oldValue) && !HRObjectUtils.isEmpty(newValue) && !HRObjectUtils.equals(newValue, oldValue)) {
                    Image img = (Image) getView().getControl(fieldImgKey);
                    img.setUrl("/icons/pc/label/hr_bg_18_18.png");
                    img.addClickListener(this);
                    changeValueMap.put("changeType", "update");
                    imgKeySet.add(fieldImgKey);
                }
                // Unchanged values disable the image; when both sides are empty no branch runs,
                // yet the entry below is still cached with no "changeType".
                if (!HRObjectUtils.isEmpty(oldValue) && !HRObjectUtils.isEmpty(newValue) && HRObjectUtils.equals(newValue, oldValue)) {
                    this.getView().setEnable(Boolean.FALSE, new String[] { fieldImgKey });
                }
                fieldValueMap.put(fieldImgKey, changeValueMap);
            }
        }
        // The cache is written once per call to addValueTips, after all fields of this record are
        // processed.
        cacheValueTips(fieldValueMap, imgKeySet);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Every click handled by this plugin lands here; a key not found in the cached change map
        // opens nothing.
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        viewChangeDetail(key);
    }

    private void viewChangeDetail(String key) {
        // An empty cache means no comparison has run for this page, so there is nothing to show.
        String fieldValueStr = getPageCache().get("fs_baseinfo_changevalues");
        if (HRStringUtils.isEmpty(fieldValueStr)) {
            return;
        }
        Map<String, Map<String, Object>> fieldValueMap = null;
        try {
            // A parse failure is logged and leaves the map null, which the check below treats like
            // a missing key.
            fieldValueMap = HRJSONUtils.cast(fieldValueStr, Map.class);
        }
        catch (IOException iOException) {
            logger.error(iOException);
        }
        if (fieldValueMap != null && fieldValueMap.containsKey(key)) {
            Map<String, Object> changeValueMap = fieldValueMap.get(key);
            Object newValue = changeValueMap.get("newValue");
            Object oldValue = changeValueMap.get("oldValue");
            String changeType = (String) changeValueMap.get("changeType");
            // The detail form floats at the bottom right of the clicked image, opens in view
            // status without a title, and receives the cached old value, new value and change type
            // as custom parameters; "changeType" is null for an entry where both values are empty.
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("hers_fieldchangedetail_pv");
            formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
            formShowParameter.getOpenStyle().setFloatingDirection(FloatingDirection.BottomRight);
            formShowParameter.setShowTitle(false);
            formShowParameter.getOpenStyle().setTargetKey(key);
            formShowParameter.setStatus(OperationStatus.VIEW);
            formShowParameter.setCustomParam("newValue", newValue);
            formShowParameter.setCustomParam("oldValue", oldValue);
            formShowParameter.setCustomParam("changeType", changeType);
            getView().showForm(formShowParameter);
        }
    }

    private String getBaseFormId() {
        return "hers_perexthis";
    }

    private String getCacheValue(Object obj, String field) {
        return HRObjectUtils.getStringValue(obj, field);
    }

    /**
     * Turns a null value into "" so that emptiness checks and cached strings never see null.
     */
    private Object handleNullObject(Object obj) {
        if (obj == null || obj.toString() == null)
            obj = "";
        return obj;
    }

    private void setPersonBaseInfo() {
        // Without a person id no record is loaded and no person icons are set; each setter below
        // loads and compares its own record independently.
        Long personId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("currentObjectPKId"));
        if (personId != null) {
            setPerson(personId);
            setPerTsProp(personId);
            setPerNonTsProp(personId);
            setPerCre(personId);
        }
    }

    private void setPerson(long personId) {
        // Both the person record and its effective counterpart are queried before the null check;
        // a null effective record only means no icons are set in addValueTips.
        DynamicObject personHisDy = QueryPersonData.queryPersonHis(personFields, personId);
        DynamicObject personHisEffectDy = QueryPersonData.queryPersonHisEffect(personFields, personId);
        if (personHisDy == null) {
            return;
        }
        String personName = personHisDy.getString("name");
        this.getView().getModel().setValue("personname", personName);
        addSysValueTips(personHisDy, personHisEffectDy, personFields);
    }

    private void setPerTsProp(long personId) {
        DynamicObject perTsPropHisDy = QueryPersonData.queryPerTsPropHis(perTsPropFields, personId);
        DynamicObject perTsPropHisEffectDy = QueryPersonData.queryPerTsPropHisEffect(perTsPropFields, personId);
        if (perTsPropHisDy == null) {
            return;
        }
        // Reference fields are written to the model as their ids, with 0 when the reference is
        // empty.
        DynamicObject healthStatusDy = perTsPropHisDy.getDynamicObject("healthstatus");
        long healthStatusId = (healthStatusDy != null) ? healthStatusDy.getLong("id") : 0L;
        DynamicObject marriageStatusDy = perTsPropHisDy.getDynamicObject("marriagestatus");
        long marriageStatusId = (marriageStatusDy != null) ? marriageStatusDy.getLong("id") : 0L;
        DynamicObject procreatStatusDy = perTsPropHisDy.getDynamicObject("procreatstatus");
        long procreatStatusId = (procreatStatusDy != null) ? procreatStatusDy.getLong("id") : 0L;
        this.getView().getModel().setValue("healthstatus", Long.valueOf(healthStatusId));
        this.getView().getModel().setValue("marriagestatus", Long.valueOf(marriageStatusId));
        this.getView().getModel().setValue("procreatstatus", Long.valueOf(procreatStatusId));
        addSysValueTips(perTsPropHisDy, perTsPropHisEffectDy, perTsPropFields);
    }

    private void setPerNonTsProp(long personId) {
        DynamicObject perNonTsPropHisDy = QueryPersonData.queryPerNonTsPropHis(perNonTsPropFields, personId);
        DynamicObject perNonTsPropHisEffectDy = QueryPersonData.queryPerNonTsPropHisEffect(perNonTsPropFields, personId);
        if (perNonTsPropHisDy == null) {
            return;
        }
        String nameEN = perNonTsPropHisDy.getString("nameen");
        String formerName = perNonTsPropHisDy.getString("formername");
        String nativeName = perNonTsPropHisDy.getString("nativename");
        String title = perNonTsPropHisDy.getString("title");
        String gender = perNonTsPropHisDy.getString("gender");
        Date birthday = perNonTsPropHisDy.getDate("birthday");
        int age = perNonTsPropHisDy.getInt("age");
        int height = perNonTsPropHisDy.getInt("height");
        String bloodtype = perNonTsPropHisDy.getString("bloodtype");
        DynamicObject symbolicanimalsDy = perNonTsPropHisDy.getDynamicObject("symbolicanimals");
        long symbolicanimalsId = (symbolicanimalsDy != null) ? symbolicanimalsDy.getLong("id") : 0L;
        DynamicObject constellationDy = perNonTsPropHisDy.getDynamicObject("constellation");
        long constellationId = (constellationDy != null) ? constellationDy.getLong("id") : 0L;
        Date beginserviceDate = perNonTsPropHisDy.getDate("beginservicedate");
        String enname = perNonTsPropHisDy.getString("enname");
        DynamicObject folkDy = perNonTsPropHisDy.getDynamicObject("folk");
        long folkId = (folkDy != null) ? folkDy.getLong("id") : 0L;
        String birthdayType = perNonTsPropHisDy.getString("birthdaytype");
        Date julianbirthday = perNonTsPropHisDy.getDate("julianbirthday");
        Date lunarcalendarbirthday = perNonTsPropHisDy.getDate("lunarcalendarbirthday");
        DynamicObject nationalityDy = perNonTsPropHisDy.getDynamicObject("nationality");
        long nationalityId = (nationalityDy != null) ? nationalityDy.getLong("id") : 0L;
        this.getView().getModel().setValue("nameen", nameEN);
        this.getView().getModel().setValue("formername", formerName);
        this.getView().getModel().setValue("nativename", nativeName);
        this.getView().getModel().setValue("title", title);
        this.getView().getModel().setValue("gender", gender);
        this.getView().getModel().setValue("birthday", birthday);
        this.getView().getModel().setValue("age", Integer.valueOf(age));
        this.getView().getModel().setValue("height", Integer.valueOf(height));
        this.getView().getModel().setValue("bloodtype", bloodtype);
        this.getView().getModel().setValue("constellation", Long.valueOf(constellationId));
        this.getView().getModel().setValue("beginservicedate", beginserviceDate);
        this.getView().getModel().setValue("enname", enname);
        this.getView().getModel().setValue("folk", Long.valueOf(folkId));
        this.getView().getModel().setValue("symbolicanimals", Long.valueOf(symbolicanimalsId));
        this.getView().getModel().setValue("birthdaytype", birthdayType);
        this.getView().getModel().setValue("julianbirthday", julianbirthday);
        this.getView().getModel().setValue("lunarcalendarbirthday", lunarcalendarbirthday);
        this.getView().getModel().setValue("nationality", Long.valueOf(nationalityId));
        // "fieldgrouppanelap9" is always hidden; of ap10 and ap11, ap10 is hidden when the
        // birthday type is "1", otherwise ap11.
        this.getView().setVisible(Boolean.FALSE, new String[] { "fieldgrouppanelap9" });
        if (HRStringUtils.equals(birthdayType, "1")) {
            this.getView().setVisible(Boolean.FALSE, new String[] { "fieldgrouppanelap10" });
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[] { "fieldgrouppanelap11" });
        }
        addSysValueTips(perNonTsPropHisDy, perNonTsPropHisEffectDy, perNonTsPropFields);
    }

    private void setPerCre(long personId) {
        DynamicObject dy = QueryPersonData.queryPerCreHis(perCreFields, personId);
        DynamicObject oldDy = QueryPersonData.queryPerCreHisEffect(perCreFields, personId);
        if (dy == null) {
            return;
        }
        String number = dy.getString("number");
        // The credentials number is written to the model field "credentialsnumber", which is why
        // getFieldImgKey maps "number" on "hers_percrehis" to "credentialsnumberimg".
        long credentialstypeId = dy.getLong("credentialstype.id");
        this.getView().getModel().setValue("credentialsnumber", number);
        this.getView().getModel().setValue("credentialstype", Long.valueOf(credentialstypeId));
        addSysValueTips(dy, oldDy, perCreFields);
    }

    private void addSysValueTips(DynamicObject dy, DynamicObject oldDy, String fields) {
        // Only a loaded record with datastatus "0" is compared; the effective record is then
        // passed as the baseline and the loaded record as the new values.
        String dataStatus = dy.getString("datastatus");
        if (HRStringUtils.isEmpty(dataStatus) || !dataStatus.equals("0")) {
            return;
        }
        String[] fieldArray = fields.split(",");
        List<String> fieldList = new ArrayList<>();
        // The field list is taken from the same string used for the query, minus "datastatus"; for
        // perTsPropFields this leaves healthstatus, marriagestatus and procreatstatus.
        for (int i = 0, length = fieldArray.length; i < length; i++) {
            if (!fieldArray[i].equals("datastatus"))
                fieldList.add(fieldArray[i]);
        }
        addValueTips(oldDy, dy, fieldList);
    }

    private void cacheValueTips(Map<String, Map<String, String>> map, Set<String> set) {
        String fieldValueStr = getPageCache().get("fs_baseinfo_changevalues");
        // Entries already cached by an earlier call are merged in; with putAll, a cached entry
        // replaces a new one that has the same image key.
        if (!HRStringUtils.isEmpty(fieldValueStr)) {
            Map<String, Map<String, String>> fieldValueMap = null;
            try {
                fieldValueMap = HRJSONUtils.cast(fieldValueStr, Map.class);
            }
            catch (IOException iOException) {
                logger.error(iOException);
            }
            if (fieldValueMap != null) {
                map.putAll(fieldValueMap);
            }
        }
        String cacheValueStr = "";
        try {
            // If serialization fails the error is logged and "" is stored, which clears the cached
            // change map for later requests.
            cacheValueStr = HRJSONUtils.toString(map);
        }
        catch (IOException iOException) {
            logger.error(iOException);
        }
        this.getPageCache().put("fs_baseinfo_changevalues", cacheValueStr);
        String fieldImgKeysStr = getPageCache().get("fs_baseinfo_fieldimgkeys");
        // Clickable keys from earlier calls are added to the new set, so the set only grows during
        // one bind.
        if (!HRStringUtils.isEmpty(fieldImgKeysStr)) {
            Set<String> imgKeySet = null;
            try {
                imgKeySet = HRJSONUtils.cast(fieldImgKeysStr, Set.class);
            }
            catch (IOException iOException) {
                logger.error(iOException);
            }
            if (imgKeySet != null) {
                set.addAll(imgKeySet);
            }
        }
        String cacheImgKeyStr = "";
        try {
            cacheImgKeyStr = HRJSONUtils.toString(set);
        }
        catch (IOException iOException) {
            logger.error(iOException);
        }
        getPageCache().put("fs_baseinfo_fieldimgkeys", cacheImgKeyStr);
    }

    /**
     * Returns the image control key for a field, normally the field name plus "img", e.g. "gender"
     * gives "genderimg".
     */
    private String getFieldImgKey(DynamicObject dy, String field) {
        if (null != dy) {
            String name = dy.getDataEntityType().getName();
            if (HRStringUtils.isNotEmpty(name)) {
                // Two record fields are shown under different model keys: "name" on
                // "hers_personhis" maps to "personnameimg" and "number" on "hers_percrehis" maps
                // to "credentialsnumberimg"; the same field names on other entities fall through
                // to the default.
                switch (field) {
                    case "name":
                        if (name.equals("hers_personhis"))
                            return "personnameimg";
                        break;
                    case "number":
                        if (name.equals("hers_percrehis"))
                            return "credentialsnumberimg";
                        break;
                }
            }
            return field + "img";
        }
        // A null record yields the plain key "img"; addValueTips only calls this when its baseline
        // is not null.
        return "img";
    }
}
