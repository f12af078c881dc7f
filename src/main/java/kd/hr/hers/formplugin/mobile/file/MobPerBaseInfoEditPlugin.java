/*
 * Builds a mobile form for editing a person's basic information, where the fields are not fixed in
 * the form design but generated on each open from the "fieldinfolist" show parameter or, when that
 * is absent, from mobile file configuration 1010. getEntityType registers one model property per
 * shown field, loadCustomControlMetas and beforeBindData lay out one row per field through
 * createDynamicPanel, and onGetControl supplies the matching edit control for each generated key.
 * createDynamicPanel stores the per-type field-key lists, the change-bill values and the
 * change-bill flag in the "hers" app cache under keys ending with the page id. setPersonInfoValue,
 * setFieldDisable, onGetControl and saveData read those entries back, and beforeClosed removes
 * them. Saving checks contact formats and required fields, then passes a flat map keyed by apKey
 * to the file transaction helper.
 */
package kd.hr.hers.formplugin.mobile.file;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.AdminDivisionEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.PictureEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRHistoryHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.file.factory.ERFileChangeBillFactory;
import kd.hr.hers.business.file.helper.ERFileTransactionHelper;
import kd.hr.hers.business.file.service.person.ERFileMobCnfService;
import kd.hr.hers.business.file.servicehelper.MobPersonFileServiceHelper;

/**
 * 功能描述： 员工档案-手机端-人员基础信息编辑
 *
 */
public class MobPerBaseInfoEditPlugin extends AbstractMobFormPlugin implements AfterF7SelectListener, UploadListener {
    private static final Log logger = LogFactory.getLog(MobPerBaseInfoEditPlugin.class);

    //disenablefield、basedatafieldkey等为缓存数据的key
    //禁用字段
    private static final String KEY_DISENABLEFIELD = "disenablefield";
    //基础资料类型字段
    private static final String KEY_BASEDATAFIELDKEY = "basedatafieldkey";
    // 动态创建panel的divid
    private static final String FLEX_FIELDS = "flexfields";
    //文本字段
    private static final String KEY_TEXTFIELDKEY = "textfieldkey";
    //整数字段
    private static final String KEY_BIGINTFIELDKEY = "bigintfieldkey";
    //日期字段
    private static final String KEY_DATEFIELDKEY = "datefieldkey";
    //布尔类型字段
    private static final String KEY_BOOLFIELDKEY = "boolfieldkey";
    //下拉字段
    private static final String KEY_COMBOFIELDKEY = "combofieldkey";
    //数值字段
    private static final String KEY_INTEGERFIELDKEY = "integerfieldkey";
    //多语言字段
    private static final String KEY_MULILANGFIELDKEY = "mulilangfieldkey";
    //行政区字段
    private static final String KEY_ADMINDIVFIELDKEY = "admindivfieldkey";
    //图片字段
    private static final String KEY_PICTUREFIELDKEY = "picturefieldkey";
    //所有字段
    private static final String KEY_ALLFIELDKEYS = "allfieldkeys";
    //所有必录字段
    private static final String KEY_MUSTINPUTFIELD = "mustinputfield";
    //保存按钮
    private static final String BTN_SAVE = "btn_save";
    //关闭图标
    private static final String IMG_CLOSE = "imgclose";
    //头像key
    private static final String KEY_HEADSCULPTURE = "hers_pernontsprop_headsculpture";
    // 整体panel的divid
    private static final String FLEX_OPERATE = "flexoperate";
    // 顶部全家福panel的divid
    private static final String FLEX_HEAD = "flexhead";
    //缓存字段数据的前缀
    private static final String CACHE_FIELDS = "cachefields_";
    //缓存是否来自变动单前缀
    private static final String CACHE_ISCHANGEBILL = "ischangebill";
    //已提交提示panel的divid
    private static final String FLEX_TOPTIPS = "flextoptips";
    //生日整panel的divid
    private static final String FLEX_BIRTHDAY = "flexbirthday";
    //字段对应变动缓存前缀
    private static final String CACHE_FIELDS_CHANG = "fieldschangmap_";
    //生日label的divid
    private static final String LBL_BIRTHDAY = "lblbirthday";
    //头像字段key
    private static final String FIELD_HEADSCULPTURE = "headsculpture";
    //生日弹框页面标识
    private static final String PAGE_HERS_MOBBIRTHDAYEDIT = "hers_mobbirthdayedit";
    //公历生日
    private static final String FIELD_JULIANBIRTHDAY = "hers_pernontsprop_julianbirthday";
    //农历生日
    private static final String FIELD_LUNARCALENDARBIRTHDAY = "hers_pernontsprop_lunarcalendarbirthday";
    //生日类型
    private static final String FIELD_BIRTHDAYTYPE = "hers_pernontsprop_birthdaytype";
    //完善度方案id
    private static final long COMPLAN_ID = 1010L;
    //头像完善度lable的divid
    private static final String LBL_HEADDOTS = "lblheaddots";

    //界面初始化时调用
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The three keys registered here are the ones click dispatches on: save runs validation
        // and saving, the close image hides the submitted tip, and the birthday panel opens the
        // birthday popup.
        this.addClickListeners("btn_save", "imgclose", FLEX_BIRTHDAY);
    }

    //创建动态属性面板
    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        // The show parameter is the event source, so the person, bill number and field list can be
        // read before the view has bound any data.
        FormShowParameter params = (FormShowParameter)e.getSource();

        // Besides returning the panel metadata, createDynamicPanel rewrites the cached field-key
        // lists and change map for this page id, which later steps such as onGetControl depend on.
        FlexPanelAp fieldAp = createDynamicPanel(params);

        Map<String, Object> dataMap = new HashMap(5);
        // Only the id and the generated items are sent, so the rows are merged into the existing
        // container whose key is "flexfields" instead of defining a new control.
        dataMap.put("id", FLEX_FIELDS);
        //对于createControl生成的Map,属性值getItems有值
        dataMap.put("items", fieldAp.createControl().get("items"));

        e.getItems().add(dataMap);
    }

    //返回值绑定前调用，每次刷新界面都会调用
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // No reference to the panel from loadCustomControlMetas is kept, so it is built again
        // here; because createDynamicPanel reads the cached change map first, this second pass
        // reuses the same change-bill values.
        FlexPanelAp fieldAp = createDynamicPanel(getView().getFormShowParameter());
        Container fldPanel = getView().getControl(FLEX_FIELDS);
        //将动态生成的控件加入字段面板并建立控件索引
        fldPanel.getItems().addAll(((Container)fieldAp.buildRuntimeControl()).getItems());
        getView().createControlIndex(fldPanel.getItems());

        //设置上级页面传过来的字段值
        setPersonInfoValue();
        //设置头像
        setHeadSculptureValue();
    }

    /**
     * 如果头像字段没值，则显示默认值
     */
    private void setHeadSculptureValue() {
        // The property exists only when the head sculpture field, field key
        // "hers_pernontsprop.headsculpture", was among the shown fields, since registDynamicProps
        // turns that key into apKey "hers_pernontsprop_headsculpture".
        IDataEntityProperty property = getModel().getProperty(KEY_HEADSCULPTURE);
        if (null != property) {
            String headSculpture = (String)getModel().getValue(KEY_HEADSCULPTURE);
            // An empty stored picture falls back to the default person image so the head panel
            // never shows a blank picture; a non-empty one is copied into the "headsculpture"
            // control that saveData later reads from.
            if (HRStringUtils.isEmpty(headSculpture)) {
                this.getModel().setValue(FIELD_HEADSCULPTURE, "/images/pc/emotion/default_person_82_82.png");
            } else {
                this.getModel().setValue(FIELD_HEADSCULPTURE, headSculpture);
            }
        }
    }

    //返回值绑定后调用
    @Override
    public void afterBindData(final EventObject e) {
        super.afterBindData(e);
        //设置字段禁用
        setFieldDisable();
        //设置字段显隐
        setFieldVisible();

        //去除脏值标记
        getModel().setDataChanged(false);
        //设置界面为编辑状态
        getView().setStatus(OperationStatus.EDIT);
        // saveData disables the save button while it works, so it is enabled again every time data
        // is rebound.
        this.getView().setEnable(Boolean.TRUE, BTN_SAVE);
    }

    //注册界面控件点击事件
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        // The source key decides the action; picture controls and the birthday container also
        // register this plugin as click listener in onGetControl, but only the three keys below do
        // anything.
        String key = source.getKey();

        if (HRStringUtils.equals(key, BTN_SAVE)) {

            // 保存前做校验
            boolean validate = validate();
            // Only the five contact fields are checked here; required-field checks run later
            // inside saveData, after base-data ids have been written back.
            if (validate) {
                // 保存
                saveData();
            }

        } else if (HRStringUtils.equals(key, IMG_CLOSE)) {

            // 隐藏提示
            getView().setVisible(false, FLEX_TOPTIPS);

        } else if (HRStringUtils.equals(key, FLEX_BIRTHDAY)) {

            //点击生日时，弹出生日选择项
            showBirthdayEdit();
        }
    }

    /**
     * 设置上级页面传过来的字段值
     *
     */
    private void setPersonInfoValue() {
        // The person id comes from the "person" custom param and is also stored in the model so it
        // is present in the bound data.
        Long personId =
            HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
        this.getModel().setValue("person", personId);
        //所有基础信息实体的最新bo
        Map<String, Object> infoMap = MobPersonFileServiceHelper.getAllBaseInfoFeilds(personId);
        //所有基础信息实体bo
        Map<String, Object> infoFieldsMap = (Map<String, Object>)infoMap.get("baseinfofields");

        // The change map was cached by createDynamicPanel under "fieldschangmap_" plus the page
        // id; when nothing is cached the map stays empty and every field falls back to the stored
        // history value.
        IHRAppCache appCache = HRAppCache.get("hers");
        String pageId = this.getView().getFormShowParameter().getPageId();
        String cacheContent = appCache.get(CACHE_FIELDS_CHANG + pageId, String.class);
        Map<String, Object> fieldChangeMap = new HashMap<>();
        if (cacheContent != null) {
            fieldChangeMap = SerializationUtils.fromJsonString(cacheContent, Map.class);
        }

        // The field list must come from the same source as in createDynamicPanel and
        // registDynamicProps, or the apKeys set here would not match registered properties.
        List<Map<String, Object>> showFieldsList =
            (List<Map<String, Object>>)this.getView().getFormShowParameter().getCustomParam("fieldinfolist");
        if (showFieldsList == null) {
            showFieldsList = this.getShowFields();
        }

        for (Map<String, Object> fieldMap : showFieldsList) {
            String fieldKey = (String)fieldMap.get("fieldkey");

            // A field key has the form entity.field or entity.field,extra; for
            // "hers_percontact.phone" nameKeys is ["hers_percontact", "phone"], fieldNameValue is
            // ["phone"] and the history entity name becomes "hers_percontacthis".
            String[] nameKeys = fieldKey.split("\\.");
            String hisEntityName = nameKeys[0] + "his";
            String[] fieldNameValue = nameKeys[1].split(",");

            DynamicObject hisDyObj = (DynamicObject)infoFieldsMap.get(hisEntityName);
            // Fields whose entity has no history record or whose property is missing are skipped,
            // the same way the panel and property registration skip them.
            if (hisDyObj == null) {
                continue;
            }
            IDataEntityProperty entityProperty = hisDyObj.getDataEntityType().getProperties().get(fieldNameValue[0]);
            if (entityProperty == null) {
                continue;
            }
            // apKey joins entity and field with an underscore, so "hers_percontact.phone" becomes
            // "hers_percontact_phone", the key used for the model property and the control.
            String apKey = nameKeys[0] + "_" + fieldNameValue[0];
            if (fieldChangeMap != null) {
                //处理变动单
                String key = fieldKey.split(",")[0];
                Object alterValue = fieldChangeMap.get(key);
                if (null != alterValue) {
                    // A comma part in the field key marks a base-data field, whose change value is
                    // an id and must be parsed as a Long before setting it.
                    if (fieldNameValue.length > 1) {
                        //如果是基础资料
                        getModel().setValue(apKey, Long.valueOf(alterValue.toString()));
                    } else {
                        getModel().setValue(apKey, alterValue.toString());
                    }
                    // The hidden "_id" property exists only for base-data and city fields, so only
                    // those also get the raw id stored, which saveData later writes back into the
                    // field.
                    DynamicProperty idProperty = getModel().getDataEntityType().getProperty(apKey + "_id");
                    if (idProperty != null) {
                        idProperty.setValueFast(getModel().getDataEntity(), Long.valueOf(alterValue.toString()));
                    }
                    // A value from the change bill takes priority, so the history value for this
                    // field is not read at all.
                    continue;
                }
            }
            Object fieldValue = hisDyObj.get(fieldNameValue[0]);
            // A null value or one whose text is empty leaves the model field unset rather than
            // writing an empty value.
            if (fieldValue != null && !HRStringUtils.isEmpty(fieldValue.toString())) {
                if (fieldValue instanceof DynamicObject) {
                    // Base-data values arrive as objects; only their id is stored, both in the
                    // field and in its hidden "_id" property that saveData reads.
                    Long entityId = ((DynamicObject)fieldValue).getLong("id");
                    getModel().setValue(apKey, entityId);
                    DynamicProperty idProperty = getModel().getDataEntityType().getProperty(apKey + "_id");
                    idProperty.setValueFast(getModel().getDataEntity(), entityId);
                } else {
                    getModel().setValue(apKey, fieldValue);
                }
            }
        }

    }

    //设置字段显隐
    private void setFieldVisible() {
        //有全家福panel，隐藏头像
        getView().setVisible(false, KEY_HEADSCULPTURE);
        //隐藏头像label
        getView().setVisible(false, KEY_HEADSCULPTURE + "l");
        //隐藏头像整行panel
        getView().setVisible(false, KEY_HEADSCULPTURE + "row");

        //隐藏头像完善度标志
        List<String> perInfoCompleteFields = MobPersonFileServiceHelper.getPerInfoCompleteFields(COMPLAN_ID);
        // The completeness dot next to the head picture is shown only when the head sculpture
        // field counts towards completeness plan 1010.
        if (!perInfoCompleteFields.contains(KEY_HEADSCULPTURE)) {
            getView().setVisible(false, LBL_HEADDOTS);
        }

        //如果没有头像字段，则隐藏头像
        IDataEntityProperty property = this.getModel().getProperty(KEY_HEADSCULPTURE);
        // Without a registered head sculpture property the whole head panel is hidden, since
        // setHeadSculptureValue left it empty.
        if (property == null) {
            getView().setVisible(false, FLEX_HEAD);
        }

        //隐藏按钮panel
        List<Map<String, Object>> showFieldsList =
                (List<Map<String, Object>>)this.getView().getFormShowParameter().getCustomParam("fieldinfolist");
        // A field list in the show parameter means the page was opened from a change bill, and in
        // that case the save button panel is hidden.
        if (showFieldsList != null) {
            getView().setVisible(false, FLEX_OPERATE);
        }

        // The birthday panel replaces the separate fields only when all three birthday properties
        // were registered; if any one is missing, the panel is hidden and the plain fields stay
        // visible.
        boolean containsBirthdayKey = this.getModel().getDataEntityType().getProperties().containsKey(FIELD_JULIANBIRTHDAY)&&
                this.getModel().getDataEntityType().getProperties().containsKey(FIELD_LUNARCALENDARBIRTHDAY)&&
                this.getModel().getDataEntityType().getProperties().containsKey(FIELD_BIRTHDAYTYPE);

        if (containsBirthdayKey) {
            //有生日panel,隐藏公历生日
            getView().setVisible(false, FIELD_JULIANBIRTHDAY);
            //隐藏公历生日label
            getView().setVisible(false, FIELD_JULIANBIRTHDAY + "l");
            //隐藏公历生日整行panel
            getView().setVisible(false, FIELD_JULIANBIRTHDAY + "row");
            //隐藏农历生日
            getView().setVisible(false, FIELD_LUNARCALENDARBIRTHDAY);
            //隐藏农历生日label
            getView().setVisible(false, FIELD_LUNARCALENDARBIRTHDAY + "l");
            //隐藏农历生日整行panel
            getView().setVisible(false, FIELD_LUNARCALENDARBIRTHDAY + "row");
            //隐藏生日类型
            getView().setVisible(false, FIELD_BIRTHDAYTYPE);
            //隐藏生日类型label
            getView().setVisible(false, FIELD_BIRTHDAYTYPE + "l");
            //隐藏生日类型整行panel
            getView().setVisible(false, FIELD_BIRTHDAYTYPE + "row");

            //设置生日spanel数据
            String birthdayType = (String) getModel().getValue(FIELD_BIRTHDAYTYPE);
            // The label text is derived from the values loaded by setPersonInfoValue, which
            // already ran in beforeBindData.
            Date julianBirthday = (Date) getModel().getValue(FIELD_JULIANBIRTHDAY);
            Date lunarCalendarBirthday = (Date) getModel().getValue(FIELD_LUNARCALENDARBIRTHDAY);
            setPersonBirthday(birthdayType, julianBirthday, lunarCalendarBirthday);
        } else {
            //隐藏生日panel
            getView().setVisible(false, FLEX_BIRTHDAY);
            //隐藏生日panel最外层
            getView().setVisible(false, FLEX_BIRTHDAY + "row");
        }
    }

    //设置字段禁用
    private void setFieldDisable() {
        IHRAppCache appCache = HRAppCache.get("hers");
        String pageId = this.getView().getFormShowParameter().getPageId();
        // The field lists are read from the cache written by createDynamicPanel for this page id,
        // so this must run after the panel has been built.
        String cacheFieldContent = appCache.get(CACHE_FIELDS + pageId, String.class);
        // The audit status comes from the opener as a custom param; per the existing comment, "B"
        // means the data is in a submitted approval flow.
        String auditStatus = (String)this.getView().getFormShowParameter().getCustomParam("auditstatus");

        Map<String, List<String>> cacheFieldMap = new HashMap<>();
        if (cacheFieldContent != null) {
            cacheFieldMap = SerializationUtils.fromJsonString(cacheFieldContent, Map.class);
        }
        List<String> disEnableFields = cacheFieldMap.get(KEY_DISENABLEFIELD);
        List<String> allFieldKeys = cacheFieldMap.get(KEY_ALLFIELDKEYS);

        // By default only fields configured as not editable, or whose history entity is scheduled,
        // are disabled.
        String[] fieldKeys = disEnableFields.toArray(new String[0]);
        // The submitted tip is hidden first and shown again below only for a submitted record that
        // was not opened from a change bill.
        getView().setVisible(false, FLEX_TOPTIPS);

        if (HRStringUtils.equals(auditStatus, "B")) {
            //提交流程中

            //禁用所有字段
            fieldKeys = allFieldKeys.toArray(new String[0]);

            // The flag was cached by isFromChangeBill when the panel was built.
            Boolean isFromChgBill = appCache.get(CACHE_ISCHANGEBILL + pageId, boolean.class);
            if (!isFromChgBill) {
                //非变动单提交过来，设置为查看态
                this.getView().setStatus(OperationStatus.VIEW);
                //显示提示
                this.getView().setVisible(true, FLEX_TOPTIPS);
            }
            //隐藏保存按钮
            getView().setVisible(false, FLEX_OPERATE);
        }
        //禁用不可编辑的字段
        this.getView().setEnable(false, fieldKeys);
    }

    //显示生日修改界面
    private void showBirthdayEdit() {
        // The popup gets the person id and the current birthday values, so it can start from what
        // the form shows.
        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));

        Date julianBirthday = (Date) getModel().getValue(FIELD_JULIANBIRTHDAY);
        Date lunarCalendarBirthday = (Date) getModel().getValue(FIELD_LUNARCALENDARBIRTHDAY);
        String birthdayType = (String) getModel().getValue(FIELD_BIRTHDAYTYPE);

        Map<String, Object> dataMap = new HashMap(5);
        // Dates travel as epoch milliseconds and missing dates as null; closedCallBack converts
        // the returned milliseconds back into dates.
        dataMap.put("julianbirthday", julianBirthday != null ? julianBirthday.getTime() : null);
        dataMap.put("lunarcalendarbirthday", lunarCalendarBirthday != null ? lunarCalendarBirthday.getTime() : null);
        dataMap.put("birthdaytype", birthdayType);

        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId(PAGE_HERS_MOBBIRTHDAYEDIT);
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setCustomParam("person", personId);
        showParameter.setCustomParam("entitymap", dataMap);
        // The action id equals the popup page id, which is how closedCallBack recognises the
        // popup's return.
        showParameter.setCloseCallBack(new CloseCallBack(this, PAGE_HERS_MOBBIRTHDAYEDIT));
        this.getView().showForm(showParameter);
    }

    //校验手机号-邮箱格式
    private boolean validate() {
        // The fields are checked in a fixed order and the first failure shows its error and stops,
        // so at most one error is shown per save click.
        String phone = (String) getModel().getValue("hers_percontact_phone");
        String validateRes = checkPhoneOrEmail(phone, "validatePhoneHERS");
        if (StringUtils.isNotEmpty(validateRes)) {
            showValiPhoneEmailError("hers_percontact_phone");
            return Boolean.FALSE;
        }

        String otherPhone = (String) getModel().getValue("hers_percontact_otherphone");
        validateRes = checkPhoneOrEmail(otherPhone, "validatePhoneHERS");
        if (StringUtils.isNotEmpty(validateRes)) {
            showValiPhoneEmailError("hers_percontact_otherphone");
            return Boolean.FALSE;
        }

        String e1Phone = (String) getModel().getValue("hers_percontact_e1phone");
        validateRes = checkPhoneOrEmail(e1Phone, "validatePhoneHERS");
        if (StringUtils.isNotEmpty(validateRes)) {
            showValiPhoneEmailError("hers_percontact_e1phone");
            return Boolean.FALSE;
        }

        String busemail = (String) getModel().getValue("hers_percontact_busemail");
        // Email fields use the email check method of the service; the three phone fields above use
        // the phone check.
        validateRes = checkPhoneOrEmail(busemail, "validateEmailHERS");
        if (StringUtils.isNotEmpty(validateRes)) {
            showValiPhoneEmailError("hers_percontact_busemail");
            return Boolean.FALSE;
        }

        String peremail = (String) getModel().getValue("hers_percontact_peremail");
        validateRes = checkPhoneOrEmail(peremail, "validateEmailHERS");
        if (StringUtils.isNotEmpty(validateRes)) {
            showValiPhoneEmailError("hers_percontact_peremail");
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    //弹出错误信息
    private void showValiPhoneEmailError(String fieldKey) {
        // The error names the field by its display name in the current locale, so the key must
        // belong to a control that is a FieldEdit.
        FieldEdit fieldEdit = (FieldEdit) this.getView().getControl(fieldKey);
        String displayName = fieldEdit.getProperty().getDisplayName().getLocaleValue();
        this.getView().showErrorNotification(displayName + ResManager.loadKDString("格式有误，请重新填写", "MobPerBaseInfoEditPlugin_4", "hr-hers-formplugin"));
    }

    /**
     * 校验手机号/邮箱的格式
     */
    private String checkPhoneOrEmail(String value, String methodName) {
        // The person id goes to the remote check together with the value.
        Long personId =
                HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));

        String msg = "";
        // An empty or null value is never sent to the service and yields an empty message, so
        // blank contact fields pass this check.
        if (!HRStringUtils.isEmpty(value)) {
            // Surrounding spaces are removed before the check, but the trimmed value is not
            // written back to the model.
            value = value.trim();
            Map<String, Object> valiResult =
                    (Map<String, Object>)HRMServiceHelper.invokeHRService("hers", "IHERSService", methodName,
                            new Object[]{personId, value});
            // A non-empty "msg" in the service result counts as a validation failure in validate.
            msg = (String)valiResult.get("msg");
        }

        return msg;
    }

    //保存操作
    private void saveData() {
        // The button is disabled for the duration of the save and re-enabled only if
        // required-field checks fail; on success the form closes.
        this.getView().setEnable(false, BTN_SAVE);
        IHRAppCache appCache = HRAppCache.get("hers");
        String pageId = this.getView().getFormShowParameter().getPageId();
        // Field lists come from the cache written by createDynamicPanel; base-data, required and
        // all-field keys are needed below.
        String cacheContent = appCache.get(CACHE_FIELDS + pageId, String.class);
        Map<String, List<String>> cacheFieldMap = new HashMap<>();
        if (cacheContent != null) {
            cacheFieldMap = SerializationUtils.fromJsonString(cacheContent, Map.class);
        }
        List<String> baseDataFieldKeys = cacheFieldMap.get(KEY_BASEDATAFIELDKEY);
        List<String> mustInputField = cacheFieldMap.get(KEY_MUSTINPUTFIELD);
        List<String> allFieldKeys = cacheFieldMap.get(KEY_ALLFIELDKEYS);

        for (String baseDataFieldKey : baseDataFieldKeys) {
            // Fields without a hidden "_id" property are skipped; for the others the id kept there
            // by setPersonInfoValue or afterF7Select is written back into the field.
            DynamicProperty idProperty = getModel().getDataEntityType().getProperty(baseDataFieldKey + "_id");
            if (idProperty == null) {
                continue;
            }
            Long baseDataId = (Long)idProperty.getValueFast(getModel().getDataEntity());
            //将缓存的id值写回基础资料字段
            getModel().setValue(baseDataFieldKey, baseDataId);
        }
        // Required fields are checked after the write-back so that base-data fields restored from
        // their ids are not reported as empty.
        boolean isPass = validMustInputField(mustInputField);
        if (!isPass) {
            this.getView().setEnable(true, BTN_SAVE);
            return;
        }

        Map<String, Object> saveData = new HashMap<>(5);
        // The save map is keyed by apKey, for example "hers_percontact_phone", one entry per
        // generated field.
        for (String fieldKey : allFieldKeys) {
            saveData.put(fieldKey, getModel().getValue(fieldKey));
        }

        // The picture is taken from the "headsculpture" control's original picture, and that value
        // overwrites whatever the generated head sculpture field held.
        PictureEdit pictureEdit = (PictureEdit)this.getControl("headsculpture");
        String originalPicture = pictureEdit.getOriginalPictrue();
        saveData.put("hers_pernontsprop_headsculpture", originalPicture);

        // The person id is added so the transaction helper knows whose data the flat map belongs
        // to.
        Long personId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("person"));
        saveData.put("person", personId);

        ERFileTransactionHelper transactionHelper = ERFileChangeBillFactory.getERFileTransactionHelper();
        // All changed values are handed over in one call; this plugin does not check its result.
        transactionHelper.modifyDataBySingle(saveData);

        this.getView().showSuccessNotification(ResManager.loadKDString("保存成功", "MobPerBaseInfoEditPlugin_0", "hr-hers-formplugin"));
        
        // The parent view is refreshed and sent the form action before closing, so it shows the
        // saved data.
        this.getView().getParentView().updateView();
        this.getView().sendFormAction(this.getView().getParentView());
        this.getView().close();
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Only the birthday popup's return is handled here; other action ids fall through to the
        // base class only.
        String actionId = closedCallBackEvent.getActionId();

        if (HRStringUtils.equals(actionId, PAGE_HERS_MOBBIRTHDAYEDIT)) {
            Map<String, Object> returnDataMap = (Map<String, Object>)closedCallBackEvent.getReturnData();
            // A null return means the popup closed without data, and the model and label stay
            // unchanged.
            if(returnDataMap == null) {
                return;
            }
            Long julianBirthdayTime = (Long) returnDataMap.get("julianbirthday");
            Long lunarCalendarBirthdayTime = (Long) returnDataMap.get("lunarcalendarbirthday");
            String birthdayType = (String) returnDataMap.get("birthdaytype");
            Date julianBirthday = null, lunarCalendarBirthday = null;

            // Each returned value is written only when present, so a date the popup left out keeps
            // its current model value.
            if (julianBirthdayTime != null) {
                julianBirthday = new Date(julianBirthdayTime.longValue());
                getModel().setValue(FIELD_JULIANBIRTHDAY, julianBirthday);
            }

            if (lunarCalendarBirthdayTime != null) {
                lunarCalendarBirthday = new Date(lunarCalendarBirthdayTime.longValue());
                getModel().setValue(FIELD_LUNARCALENDARBIRTHDAY, lunarCalendarBirthday);
            }

            if (birthdayType != null) {
                getModel().setValue(FIELD_BIRTHDAYTYPE, birthdayType);
            }

            // The label is refreshed from the returned values; a date missing from the return is
            // passed as null and leaves the label text as it was.
            setPersonBirthday(birthdayType, julianBirthday, lunarCalendarBirthday);
        }
    }

    /**
     * 校验所有的必录项，不能为空
     */
    private boolean validMustInputField(List<String> mustInputField) {
        // Fields are checked in cached order and the first empty one stops the loop, so only one
        // error shows at a time.
        boolean isPass = true;
        for (String inputFieldKey : mustInputField) {
            FieldEdit fieldEdit = (FieldEdit)this.getControl(inputFieldKey);
            String displayName = fieldEdit.getProperty().getDisplayName().getLocaleValue();
            Object fieldObj = getModel().getValue(inputFieldKey);

            // A value counts as empty when it is null or its text is empty; a base-data object
            // with an id is not empty.
            if (fieldObj == null || HRStringUtils.isEmpty(fieldObj.toString())) {
                this.getView()
                        .showErrorNotification(displayName + ResManager.loadKDString("不能为空", "MobPerBaseInfoEditPlugin_1", "hr-hers-formplugin"));
                isPass = false;
                break;
            }
        }

        return isPass;
    }

    private void setPersonBirthday(String birthdayType, Date julianBirthday, Date lunarCalendarBirthday) {
        // Without a birthday type nothing is shown, even if a date is set.
        if (birthdayType == null) {
            return;
        }
        Label lblBirthday =  this.getView().getControl(LBL_BIRTHDAY);
        // Type "0" shows the Gregorian date with its suffix; any other type shows the lunar date
        // instead, in the format yyyy-MM-dd followed by the suffix.
        if ("0".equals(birthdayType)) {
            if (julianBirthday != null) {
                lblBirthday.setText(HRDateTimeUtils.format(julianBirthday, "yyyy-MM-dd") +
                        ResManager.loadKDString("(公历)", "MobPerBaseInfoEditPlugin_2", "hr-hers-formplugin"));
            }
        } else {
            if (lunarCalendarBirthday != null) {
                lblBirthday.setText(HRDateTimeUtils.format(lunarCalendarBirthday, "yyyy-MM-dd") +
                        ResManager.loadKDString("(农历)", "MobPerBaseInfoEditPlugin_3", "hr-hers-formplugin"));
            }
        }
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);

        // Each control key the view asks for is matched against the cached per-type lists to build
        // the right edit control for a generated field.
        String key = e.getKey();
        IHRAppCache appCache = HRAppCache.get("hers");
        String pageId = this.getView().getFormShowParameter().getPageId();

        String cacheContent = appCache.get(CACHE_FIELDS + pageId, String.class);
        // Without cached field lists no generated control is supplied and the base class result
        // stands.
        if (cacheContent == null) {
            return;
        }

        Map<String, List<String>> cacheFieldMap = SerializationUtils.fromJsonString(cacheContent, Map.class);

        List<String> baseDataKeys = cacheFieldMap.get(KEY_BASEDATAFIELDKEY);
        List<String> textFieldKeys = cacheFieldMap.get(KEY_TEXTFIELDKEY);
        List<String> bigIntFieldKeys = cacheFieldMap.get(KEY_BIGINTFIELDKEY);
        List<String> dateFieldKeys = cacheFieldMap.get(KEY_DATEFIELDKEY);
        List<String> boolFieldKeys = cacheFieldMap.get(KEY_BOOLFIELDKEY);
        List<String> comboFieldKeys = cacheFieldMap.get(KEY_COMBOFIELDKEY);
        List<String> integerFieldKeys = cacheFieldMap.get(KEY_INTEGERFIELDKEY);
        List<String> muliLangFieldKeys = cacheFieldMap.get(KEY_MULILANGFIELDKEY);
        List<String> adminDivFieldKeys = cacheFieldMap.get(KEY_ADMINDIVFIELDKEY);
        List<String> pictureFieldKeys = cacheFieldMap.get(KEY_PICTUREFIELDKEY);

        // The lists are tested in a fixed order and only the first match builds a control; keys in
        // no list, such as fixed form controls, are left to the base class.
        MobPerBaseInfoDynamicField dynamicField = new MobPerBaseInfoDynamicField();
        if (baseDataKeys.contains(key)) {
            BasedataEdit basedataEdit = dynamicField.getBasedataEdit(key, this);
            // Base-data controls notify this plugin after a selection so afterF7Select can keep
            // the hidden "_id" property in step.
            basedataEdit.addAfterF7SelectListener(this);
            e.setControl(basedataEdit);

        } else if (textFieldKeys.contains(key) || muliLangFieldKeys.contains(key)) {
            TextEdit textEdit = dynamicField.getTextEdit(key, this);
            e.setControl(textEdit);

        } else if (bigIntFieldKeys.contains(key) || integerFieldKeys.contains(key)) {
            DecimalEdit decimalEdit = dynamicField.getDecimalEdit(key, this);
            e.setControl(decimalEdit);

        } else if (dateFieldKeys.contains(key)) {
            DateEdit dateEdit = dynamicField.getDateEdit(key, this);
            e.setControl(dateEdit);

        } else if (boolFieldKeys.contains(key)) {
            FieldEdit fieldEdit = dynamicField.getFieldEdit(key, this);
            e.setControl(fieldEdit);

        } else if (comboFieldKeys.contains(key)) {
            ComboEdit comboEdit = dynamicField.getComboEdit(key, this);
            e.setControl(comboEdit);

        } else if (adminDivFieldKeys.contains(key)) {
            AdminDivisionEdit adminDivisionEdit = dynamicField.getAdminDivisionEdit(key, this);
            e.setControl(adminDivisionEdit);

        } else if (pictureFieldKeys.contains(key)) {
            PictureEdit pictureEdit = dynamicField.getPictureEdit(key, this);
            //注册图片控件的点击监听
            pictureEdit.addClickListener(this);
            e.setControl(pictureEdit);

        } else if (FLEX_BIRTHDAY.contains(key)) {
            // The birthday container is clickable so a tap on it opens the birthday popup through
            // click.
            Container birthdayFlex = dynamicField.getContainer(key, this);
            birthdayFlex.addClickListener(this);
            e.setControl(birthdayFlex);
        } else if (key.contains(LBL_BIRTHDAY)) {
            Label lblBirthday = dynamicField.getLabel(key, this);
            e.setControl(lblBirthday);
        }

    }

    @Override
    public void afterF7Select(AfterF7SelectEvent evt) {
        //基础资料控件选择值触发事件
        ListSelectedRowCollection listSelectedRowCollection = evt.getListSelectedRowCollection();
        // Only the first selected primary key is kept; saveData later writes it back into the
        // field from the hidden "_id" property.
        Object[] primaryKeyValues = listSelectedRowCollection.getPrimaryKeyValues();

        String fieldKey = ((Control)evt.getSource()).getKey();
        // The hidden property key is the control key plus "_id", registered for base-data and city
        // fields in registDynamicProps.
        DynamicProperty idProperty = getModel().getDataEntityType().getProperty(fieldKey + "_id");
        idProperty.setValueFast(getModel().getDataEntity(), primaryKeyValues[0]);
    }

    @Override
    public void getEntityType(GetEntityTypeEventArgs e) {
        // The original entity type is cloned and the dynamic properties are registered on the
        // clone, which then becomes the form's entity type.
        MainEntityType oldMainType = e.getOriginalEntityType();
        MainEntityType newMainType = null;
        try {
            newMainType = (MainEntityType)oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            // A failed clone is rethrown as a KDException carrying the clone error's message.
            throw new KDException(exp, new ErrorCode("MobPerBaseInfoEditPlugin", exp.getMessage()), new Object[0]);
        }

        //动态注册属性
        this.registDynamicProps(newMainType);
        e.setNewEntityType(newMainType);
    }

    @Override
    public void createNewData(BizDataEventArgs e) {
        // New data is an empty object of the model's current type, so it already carries every
        // property registered in getEntityType.
        DynamicObject dataEntity = new DynamicObject(this.getModel().getDataEntityType());
        e.setDataEntity(dataEntity);
    }

    //动态注册控件属性
    private void registDynamicProps(MainEntityType newMainType) {
        // The person and field list are read the same way as in createDynamicPanel and
        // setPersonInfoValue, so all three derive the same apKeys.
        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
        List<Map<String, Object>> showFieldsList =
            (List<Map<String, Object>>)this.getView().getFormShowParameter().getCustomParam("fieldinfolist");
        if (showFieldsList == null) {
            showFieldsList = this.getShowFields();
        }

        //获取人员基础信息集实体bo
        Map<String, Object> infoMap = MobPersonFileServiceHelper.getAllBaseInfoFeilds(personId);
        // The history record of each entity supplies the property type and display name that the
        // new property copies.
        Map<String, Object> infoFieldsMap = (Map<String, Object>)infoMap.get("baseinfofields");
        MobPerBaseInfoDynamicField dynamicField = new MobPerBaseInfoDynamicField();

        for (Map<String, Object> fieldMap : showFieldsList) {
            String fieldKey = (String)fieldMap.get("fieldkey");
            String[] nameKeys = fieldKey.split("\\.");
            String[] fieldNameValue = nameKeys[1].split(",");
            String hisEntityName = nameKeys[0] + "his";

            DynamicObject hisDyObj = (DynamicObject)infoFieldsMap.get(hisEntityName);

            // Unknown properties are skipped, so they get neither a model property nor, in
            // createDynamicPanel, a row.
            IDataEntityProperty entityProperty = hisDyObj.getDataEntityType().getProperties().get(fieldNameValue[0]);
            if (entityProperty == null) {
                continue;
            }

            Class entityClass = entityProperty.getClass();
            String displayName = entityProperty.getDisplayName().getLocaleValue();
            String apKey = nameKeys[0] + "_" + fieldNameValue[0];

            // The property class name picks the matching property type; classes with no case get
            // no property.
            switch (entityClass.getSimpleName()) {
                case "BasedataProp":
                case "CityProp":
                    BasedataProp basedataProp = dynamicField.getBasedataProp((BasedataProp)entityProperty, displayName, apKey);
                    // Base-data and city fields register a base-data property plus a long property
                    // apKey + "_id" that holds the selected primary key.
                    newMainType.registerComplexProperty(basedataProp);
                    //基础前端还存储主键值，所以得给分配一个id字段
                    LongProp idProp = dynamicField.getLongProp(displayName + "_id", apKey + "_id");
                    newMainType.registerSimpleProperty(idProp);
                    break;
                case "TextProp":
                    TextProp textProp = dynamicField.getTextProp(displayName, apKey);
                    newMainType.registerSimpleProperty(textProp);
                    break;
                // Long fields are registered as long properties here, though createDynamicPanel
                // lays them out with the big-integer control.
                case "LongProp":
                    LongProp longProp = dynamicField.getLongProp(displayName, apKey);
                    newMainType.registerSimpleProperty(longProp);
                    break;
                case "BigIntProp":
                    BigIntProp bigIntProp = dynamicField.getBigIntProp(displayName, apKey);
                    newMainType.registerSimpleProperty(bigIntProp);
                    break;
                case "DateProp":
                    DateProp dateProp = dynamicField.getDateProp(displayName, apKey);
                    newMainType.registerSimpleProperty(dateProp);
                    break;
                case "BooleanProp":
                    BooleanProp booleanProp = dynamicField.getBooleanProp(displayName, apKey);
                    newMainType.registerSimpleProperty(booleanProp);
                    break;
                case "ComboProp":
                    ComboProp comboProp = dynamicField.getComboProp(displayName, apKey);
                    newMainType.registerSimpleProperty(comboProp);
                    break;
                case "IntegerProp":
                    IntegerProp integerProp = dynamicField.getIntegerProp(displayName, apKey);
                    newMainType.registerSimpleProperty(integerProp);
                    break;
                case "MuliLangTextProp":
                    MuliLangTextProp muliLangTextProp = dynamicField.getMuliLangTextProp(displayName, apKey);
                    newMainType.registerSimpleProperty(muliLangTextProp);

                    //在多语言类型中注册对应的文本字段，并关联到多语言属性
                    DynamicObjectType localeDt = (DynamicObjectType)newMainType.getOrCreateLocaleType();
                    TextProp muliTextProp = dynamicField.getTextProp(displayName, apKey);
                    localeDt.registerSimpleProperty(muliTextProp);
                    DynamicCollectionProperty localeProp = newMainType.getLocaleProperty();
                    muliLangTextProp.setLocaleProperty(localeProp, muliTextProp);
                    break;
                case "AdminDivisionProp":
                    AdminDivisionProp adminDivisionProp = dynamicField.getAdminDivisionProp(displayName, apKey);
                    newMainType.registerSimpleProperty(adminDivisionProp);
                    break;
                case "PictureProp":
                    PictureProp pictureProp = dynamicField.getPictureProp(displayName, apKey);
                    newMainType.registerSimpleProperty(pictureProp);
                    break;
            }
        }

    }

    /**
     * 判断当前界面是否来源于变动单跳转过来的
     */
    private boolean isFromChangeBill(FormShowParameter params) {
        // The flag is keyed by page id so several open pages keep separate values.
        String pageId = params.getPageId();

        IHRAppCache appCache = HRAppCache.get("hers");
        List<Map<String, Object>> showFieldsList =
                (List<Map<String, Object>>)params.getCustomParam("fieldinfolist");
        boolean isFromChangeBill = false;
        // The page counts as opened from a change bill exactly when the opener passed a field
        // list.
        if (showFieldsList != null) {
            isFromChangeBill = true;
        }

        // The flag is cached because setFieldDisable later needs it and only has the view, not
        // these params.
        appCache.put(CACHE_ISCHANGEBILL + pageId, isFromChangeBill);
        return isFromChangeBill;
    }

    //动态创建panel
    private FlexPanelAp createDynamicPanel(FormShowParameter params) {
        IHRAppCache appCache = HRAppCache.get("hers");
        Long personId = HRJSONUtils.getLongValOfCustomParam(params.getCustomParam("person"));
        // The bill number is optional; null or zero falls back to the person's change bill from
        // the service helper.
        Long billNo = HRJSONUtils.getLongValOfCustomParam(params.getCustomParam("billno"));

        List<Map<String, Object>> showFieldsList =
            (List<Map<String, Object>>)params.getCustomParam("fieldinfolist");
        if (showFieldsList == null) {
            showFieldsList = this.getShowFields();
        }

        if (billNo == null || billNo == 0) {
            // This query may also return null, which means there is no change bill to show.
            billNo = MobPersonFileServiceHelper.queryChangeBillNo(personId);
        }
        //保存字段变动数据到缓存
        String pageId = params.getPageId();

        Map<String, Object> fieldChangeMap = new HashMap<>();
        // With a bill the cached change map is preferred, so repeated panel builds for one page
        // query the bill only once; without a bill any stale map is removed.
        if (billNo != null) {
            //优先读取缓存中的字段变动数据
            String cacheContent = appCache.get(CACHE_FIELDS_CHANG + pageId, String.class);
            if (cacheContent != null) {
                fieldChangeMap = SerializationUtils.fromJsonString(cacheContent, Map.class);
            }

            // An empty cached map also counts as missing and triggers a fresh query, so a bill
            // with no changes is queried on each build.
            if (fieldChangeMap.isEmpty()) {
                fieldChangeMap = getPersonChangeField(billNo);
                appCache.put(CACHE_FIELDS_CHANG + pageId, SerializationUtils.toJsonString(fieldChangeMap));
            }
        } else {
            appCache.remove(CACHE_FIELDS_CHANG + pageId);
        }

        // The key set is used to mark changed fields, for example "hers_percontact.phone" when the
        // bill changes that field.
        Set<String> fieldChangeList = fieldChangeMap != null ? fieldChangeMap.keySet() : new HashSet<>();

        //所有基础信息实体的最新bo
        Map<String, Object> infoMap = MobPersonFileServiceHelper.getAllBaseInfoFeilds(personId);
        //schedulehisentity中的历史实体标识
        List<String> scheduleEntityNames = (List)infoMap.get("schedulehisentity");
        //所有基础信息实体bo
        Map<String, Object> infoFieldsMap = (Map<String, Object>)infoMap.get("baseinfofields");
        //获取完善度字段
        List<String> perInfoCompleteFields = MobPersonFileServiceHelper.getPerInfoCompleteFields(COMPLAN_ID);
        //动态创建字段实体
        MobPerBaseInfoDynamicField dynamicField = new MobPerBaseInfoDynamicField();

        FlexPanelAp fieldPanel = dynamicField.customAllFieldFlexAp(FLEX_FIELDS);
        List<String> disEnableField = new ArrayList<>();
        List<String> mustInputField = new ArrayList<>();
        List<String> baseDataFieldKeys = new ArrayList<>();
        List<String> textFieldKeys = new ArrayList<>();
        List<String> bigIntFieldKeys = new ArrayList<>();
        List<String> dateFieldKeys = new ArrayList<>();
        List<String> boolFieldKeys = new ArrayList<>();
        List<String> comboFieldKeys = new ArrayList<>();
        List<String> integerFieldKeys = new ArrayList<>();
        List<String> muliLangFieldKeys = new ArrayList<>();
        List<String> adminDivFieldKeys = new ArrayList<>();
        List<String> pictureFieldKeys = new ArrayList<>();
        // The lists are filled together in one pass and then cached as a single map, so their
        // order follows the shown field order.
        List<String> allFieldKeys = Lists.newArrayListWithCapacity(showFieldsList.size());

        // rowIndex counts only rows actually added, giving container ids "field0", "field1" and so
        // on without gaps.
        int rowIndex = 0;

        // Calling this also caches the change-bill flag for the page.
        boolean isFromChgBill = isFromChangeBill(params);
        for (Map<String, Object> fieldMap : showFieldsList) {
            String fieldKey = (String)fieldMap.get("fieldkey");
            // Both flags are unboxed from the field map, so each entry must carry "isfieldedit"
            // and "isfieldinput".
            boolean isFieldEdit = (boolean)fieldMap.get("isfieldedit");
            boolean isInput = (boolean)fieldMap.get("isfieldinput");

            boolean isChange = false;
            // A field is marked as changed only when the page is not opened from a change bill and
            // the change data contains its fieldkey without the ",extra" part.
            if (!isFromChgBill && fieldChangeList.contains(fieldKey.split(",")[0])) {
                isChange = true;
            }

            String[] nameKeys = fieldKey.split("\\.");
            String[] fieldNameValue = nameKeys[1].split(",");
            // The history entity name comes from the helper here, while setPersonInfoValue and
            // registDynamicProps append "his" themselves.
            String hisEntityName = HRHistoryHelper.convertCurrentEntityToHis(nameKeys[0]);
            //历史实体在schedulehisentity中时，字段不可编辑
            if (scheduleEntityNames.contains(hisEntityName)) {
                isFieldEdit = false;
            }

            DynamicObject hisDyObj = (DynamicObject)infoFieldsMap.get(hisEntityName);

            // The property of the current history record decides the field type; a name the entity
            // does not have skips the field.
            IDataEntityProperty entityProperty = hisDyObj.getDataEntityType().getProperties().get(fieldNameValue[0]);
            if (entityProperty == null) {
                continue;
            }

            Class entityClass = entityProperty.getClass();
            FieldAp fieldAp = new FieldAp();

            String displayName = entityProperty.getDisplayName().getLocaleValue();
            String apKey = nameKeys[0] + "_" + fieldNameValue[0];

            //居住地址字段不处理
            if (apKey.contains("livecountryid") || apKey.contains("liveproviceid") || apKey.contains("livecityid")) {
                continue;
            }

            // The disabled, required and all-field lists are filled before the type switch, so
            // they include fields whose type has no case.
            if (!isFieldEdit) {
                //存储禁用字段
                disEnableField.add(apKey);
            }
            if (isInput) {
                //存储必填字段
                mustInputField.add(apKey);
            }
            allFieldKeys.add(apKey);

            //生日特殊处理
            if (apKey.contains("julianbirthday")) {
                FlexPanelAp flexPanelAp = dynamicField.customBirthdayPanelAp(FLEX_BIRTHDAY);
                FlexPanelAp rowFlexAp = dynamicField.customRowFlexAp(FLEX_BIRTHDAY + "row");
                FlexPanelAp fieldFlexAp = dynamicField.customFieldFlexAp("field" + "flexbirthday");

                fieldFlexAp.getItems().add(flexPanelAp);

                if (perInfoCompleteFields.contains(apKey)) {
                    LabelAp dotsLabelAp = dynamicField.customCompleteDotsLabelAp(FLEX_BIRTHDAY + "dots");
                    rowFlexAp.getItems().add(dotsLabelAp);
                }
                rowFlexAp.getItems().add(fieldFlexAp);
                fieldPanel.getItems().add(rowFlexAp);

                LabelAp lineLabelAp = dynamicField.customLineLabelAp(FLEX_BIRTHDAY + "l");
                fieldPanel.getItems().add(lineLabelAp);
            }

            // Each case builds the field layout and records the apKey in its type list, the list
            // onGetControl uses to choose the control.
            switch (entityClass.getSimpleName()) {
                case "BasedataProp":
                case "CityProp":
                    String baseEntityId = ((BasedataProp)entityProperty).getBaseEntityId();
                    fieldAp = dynamicField.customBaseDataFieldAp(apKey, baseEntityId, displayName, isInput, isChange);
                    baseDataFieldKeys.add(apKey);
                    break;
                case "TextProp":
                    fieldAp = dynamicField.customTextFieldAp(apKey, displayName, isInput, isChange);
                    textFieldKeys.add(apKey);
                    break;
                case "LongProp":
                case "BigIntProp":
                    fieldAp = dynamicField.customBigIntFieldAp(apKey, displayName, isInput, isChange);
                    bigIntFieldKeys.add(apKey);
                    break;
                case "DateProp":
                    fieldAp = dynamicField.customDateFieldAp(apKey, displayName, isInput, isChange);
                    dateFieldKeys.add(apKey);
                    break;
                case "BooleanProp":
                    fieldAp = dynamicField.customCheckBoxFieldAp(apKey, displayName, isInput, isChange);
                    boolFieldKeys.add(apKey);
                    // Checkbox fields also push their control metadata to the view straight away.
                    this.getView().updateControlMetadata(fieldAp.getKey(), fieldAp.createControl());
                    break;
                case "ComboProp":
                    // Combo options are copied from the property's value items into layout items
                    // with the same caption, value and image.
                    List<ValueMapItem> comboItems =  ((ComboProp)entityProperty).getComboItems();
                    List<ComboItem> items =
                        Lists.newArrayListWithCapacity(comboItems.size());
                    for (ValueMapItem comboItem : comboItems) {
                        ComboItem item = new ComboItem();
                        item.setImageKey(comboItem.getImageKey());
                        item.setCaption(comboItem.getName());
                        item.setValue(comboItem.getValue());
                        items.add(item);
                    }
                    fieldAp = dynamicField.customComboFieldAp(apKey, items, displayName, isInput, isChange);
                    comboFieldKeys.add(apKey);
                    break;
                case "IntegerProp":
                    fieldAp = dynamicField.customIntegerFieldAp(apKey, displayName, isInput, isChange);
                    integerFieldKeys.add(apKey);
                    break;
                case "MuliLangTextProp":
                    fieldAp = dynamicField.customMulilangTextFieldAp(apKey, displayName, isInput, isChange);
                    muliLangFieldKeys.add(apKey);
                    break;
                case "AdminDivisionProp":
                    fieldAp = dynamicField.customAdminDivisionFieldAp(apKey, displayName, isInput, isChange);
                    adminDivFieldKeys.add(apKey);
                    break;
                case "PictureProp":
                    fieldAp = dynamicField.customPicFieldAp(apKey, displayName, isInput, isChange);
                    pictureFieldKeys.add(apKey);
                    break;
            }

            // When no case matched, fieldAp is still the blank one created above, and its key is
            // checked so such fields get no row.
            if (fieldAp.getKey() != null) {

                // Each row holds an optional completeness dot and a container with the field,
                // followed by a line label keyed apKey + "l".
                FlexPanelAp rowFlexAp = dynamicField.customRowFlexAp(apKey + "row");
                FlexPanelAp fieldFlexAp = dynamicField.customFieldFlexAp("field" + rowIndex);
                fieldFlexAp.getItems().add(fieldAp);

                if (perInfoCompleteFields.contains(apKey)) {
                    LabelAp dotsLabelAp = dynamicField.customCompleteDotsLabelAp(apKey + "dots");
                    rowFlexAp.getItems().add(dotsLabelAp);
                }
                rowFlexAp.getItems().add(fieldFlexAp);
                fieldPanel.getItems().add(rowFlexAp);

                LabelAp lineLabelAp = dynamicField.customLineLabelAp(apKey + "l");
                fieldPanel.getItems().add(lineLabelAp);
                rowIndex++;
            }

        }
        // The whole map replaces the previous cache entry for this page, so every build leaves
        // lists that match its own field layout.
        Map<String, List<String>> cacheFieldMap = new HashMap<>();
        cacheFieldMap.put(KEY_DISENABLEFIELD, disEnableField);
        cacheFieldMap.put(KEY_MUSTINPUTFIELD, mustInputField);
        cacheFieldMap.put(KEY_BASEDATAFIELDKEY, baseDataFieldKeys);
        cacheFieldMap.put(KEY_TEXTFIELDKEY, textFieldKeys);
        cacheFieldMap.put(KEY_BIGINTFIELDKEY, bigIntFieldKeys);
        cacheFieldMap.put(KEY_DATEFIELDKEY, dateFieldKeys);
        cacheFieldMap.put(KEY_BOOLFIELDKEY, boolFieldKeys);
        cacheFieldMap.put(KEY_COMBOFIELDKEY, comboFieldKeys);
        cacheFieldMap.put(KEY_INTEGERFIELDKEY, integerFieldKeys);
        cacheFieldMap.put(KEY_MULILANGFIELDKEY, muliLangFieldKeys);
        cacheFieldMap.put(KEY_PICTUREFIELDKEY, pictureFieldKeys);
        cacheFieldMap.put(KEY_ADMINDIVFIELDKEY, adminDivFieldKeys);
        cacheFieldMap.put(KEY_ALLFIELDKEYS, allFieldKeys);

        appCache.put(CACHE_FIELDS + pageId, SerializationUtils.toJsonString(cacheFieldMap));

        return fieldPanel;
    }

    //获取需要展示的字段集合-来源于移动端档案配置
    private List<Map<String, Object>> getShowFields() {
        // The mobile file configuration id is fixed; only its "hers_baseinfo" entry supplies the
        // basic information fields.
        long erfileCnfId = 1010L;

        ERFileMobCnfService erFileMobCnfService = new ERFileMobCnfService();
        List<Map<String, Object>> fileMobCnf = erFileMobCnfService.getFileMobCnf(erfileCnfId);
        Map<String, Object> personInfoMap = new HashMap<>();
        for (int i = 0; i < fileMobCnf.size(); i++) {
            Map<String, Object> mobCnfMap = fileMobCnf.get(i);
            String entryEntryName = (String)mobCnfMap.get("entityidentity");
            // Only the first matching entry is used; without one the map stays empty and no fields
            // are shown.
            if (HRStringUtils.equals(entryEntryName, "hers_baseinfo")) {
                personInfoMap = mobCnfMap;
                break;
            }
        }
        List<Map<String, Object>> fieldInfoList = (List<Map<String, Object>>)personInfoMap.get("fieldinfo");

        List<Map<String, Object>> showFieldList = new ArrayList<>();
        // A missing or empty field list gives an empty result, so the form shows no generated
        // fields.
        if (fieldInfoList == null || fieldInfoList.size() == 0) {
            return showFieldList;
        }
        for (Map<String, Object> fieldInfoMap : fieldInfoList) {
            // Only fields flagged "isfieldshow" are kept; the flag is unboxed, so every entry must
            // carry it.
            boolean isFieldShow = (boolean)fieldInfoMap.get("isfieldshow");
            if (isFieldShow) {
                showFieldList.add(fieldInfoMap);
            }
        }

        //根据字段排序值进行排序
        showFieldList.sort(new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                Integer o1Order = (Integer)o1.get("fieldorder");
                Integer o2Order = (Integer)o2.get("fieldorder");
                // An entry without "fieldorder" compares as equal to any other entry instead of
                // failing.
                if (o1Order == null || o2Order == null) {
                    return 0;
                }

                return o1Order.compareTo(o2Order);
            }
        });

        return showFieldList;
    }

    /**
     * 获取人员异动信息集中字段变动的字段对应值
     */
    private Map<String, Object> getPersonChangeField(Long billNo) {
        Map<String, Object> fieldChangeMap = new HashMap<>();
        // A null bill yields an empty map, so callers treat it as no changes.
        if (billNo == null) {
            return fieldChangeMap;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_empfilechangebill");
        QFilter idfilter = new QFilter("id", "=", billNo);
        QFilter[] filters = { idfilter };
        // Only the bill id, the head picture entry and the basic info change rows with their
        // change key, entity number and new value are loaded.
        String select = "id,"
            + "headpicentry,"
            + "personbasicentry,"
            + "headpicentry.afterheadpic,"
            + "personbasicentry.bichangeidenti,"
            + "personbasicentry.entrynumber,"
            + "personbasicentry.afteralter";
        DynamicObject chgBillDyObject = serviceHelper.queryOne(select, filters);

        // The first head picture row's new picture is stored under the head sculpture field key,
        // so setPersonInfoValue shows it instead of the stored picture.
        DynamicObjectCollection headPicEntry = chgBillDyObject.getDynamicObjectCollection("headpicentry");

        //存储头像
        if (headPicEntry != null && !headPicEntry.isEmpty()) {
            String afterheadPic = headPicEntry.get(0).getString("afterheadpic");
            fieldChangeMap.put("hers_pernontsprop.headsculpture", afterheadPic);
        }

        DynamicObjectCollection personBasicEntry = chgBillDyObject.getDynamicObjectCollection("personbasicentry");

        for (DynamicObject perBasicObj : personBasicEntry) {
            String fieldName = perBasicObj.getString("bichangeidenti");
            String entityName = perBasicObj.getString("entrynumber");
            String alterValue = perBasicObj.getString("afteralter");

            // The change key may carry a comma part; for "fld,123" on entity "ent" the key is
            // "ent.fld" and the stored value is "123" instead of the "afteralter" text.
            String[] fieldNames = fieldName.split(",");
            String key = entityName + "." + fieldNames[0];

            if (fieldNames.length > 1) {
                fieldChangeMap.put(key, fieldNames[1]);
            } else {
                fieldChangeMap.put(key, alterValue);
            }
        }

        return fieldChangeMap;
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // The three cache entries written for this page id are removed on close so they do not
        // outlive the page.
        String pageId = this.getView().getFormShowParameter().getPageId();
        IHRAppCache appCache = HRAppCache.get("hers");
        //清除缓存里的字段变动数据
        appCache.remove(CACHE_FIELDS_CHANG + pageId);
        appCache.remove(CACHE_FIELDS + pageId);
        appCache.remove(CACHE_ISCHANGEBILL + pageId);
    }
}
