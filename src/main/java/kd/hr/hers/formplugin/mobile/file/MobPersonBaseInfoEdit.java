/*
 * Edits a person's base information on a mobile form whose entity type is rebuilt with renamed
 * properties. getEntityType clones the original type and renames properties by substring rules, so
 * the renamed names carry a "hers_" marker. afterCreateNewData sets the person and caches the
 * names of configured fields whose history entity holds data. afterBindData hides every property
 * whose name contains "hers_" and then shows the configured fields. getShowFields supplies the
 * configured fields to both callers, reading the mobile configuration each time it is called.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.property.DateProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.file.factory.ERFileChangeBillFactory;
import kd.hr.hers.business.file.service.person.ERFileMobCnfService;
import kd.hr.hers.business.file.servicehelper.MobPersonFileServiceHelper;

public class MobPersonBaseInfoEdit extends AbstractMobFormPlugin {

    /**
     * showfieldname 展示字段名
     */
    private static final String KEY_SHOWFIELDNAME = "showfieldname";

    /**
     * btn_save 保存按钮
     */
    private static final String BTN_SAVE = "btn_save";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{BTN_SAVE});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // Reacts only to the control whose key equals btn_save exactly.
        if (HRStringUtils.equals(key, BTN_SAVE)) {
            ERFileChangeBillFactory.getERFileTransactionHelper();
        }
    }


    /**
     * 新增逻辑
     * @param e 事件
     */
    public void createNewData(BizDataEventArgs e) {
        this.getModel().getDataEntityType();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        //获取人员id
        Long personId = HRJSONUtils.getLongValOfCustomParam(
                getView().getFormShowParameter().getCustomParam("person"));
        HRPageCache pageCache  = new HRPageCache(getPageCache());
        //设置人员
        this.getModel().setValue("person", personId);
        //获取基本信息各历史实体数据
        Map<String, Object> infoFeildsMap = MobPersonFileServiceHelper.getAllBaseInfoFeilds(personId);
        //获取个人信息配置的字段
        List<Map<String, Object>> showFieldsList = this.getShowFields();
        List<String> showFieldNameList = new ArrayList<>(showFieldsList.size());
        //循环所有显示字段，记录存在历史数据的字段名
        for(Map<String, Object> fieldMap : showFieldsList){
            String fieldKey = (String) fieldMap.get("fieldkey");
            //分割历史实体名和字段名
            String[] nameKeys = fieldKey.split("\\.");
            String hisEntityName = nameKeys[0] + "his";
            //取出历史数据实体
            DynamicObject hisDyObj = (DynamicObject) infoFeildsMap.get(hisEntityName);
            // A field is skipped when the person has no record in its history entity, so it never
            // reaches the cached name list.
            if(hisDyObj == null){
                continue;
            }
            String propName = nameKeys[0] + "_" + nameKeys[1];
            showFieldNameList.add(propName);
        }
        // The cached list holds only fields that are both configured to show and backed by history
        // data.
        pageCache.put(KEY_SHOWFIELDNAME, showFieldNameList);
    }



    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //获取实体属性集合
        DataEntityPropertyCollection properties = this.getModel().getDataEntityType().getProperties();
        // Hiding must run before showing; in the reverse order the configured fields would be
        // hidden again.
        for(IDataEntityProperty property : properties){
            String name = property.getName();
            if(name.contains("hers_")) {
                this.getView().setVisible(Boolean.FALSE, name);
            }
        }

        //获取配置的显示字段
        List<Map<String, Object>> showFieldsList = this.getShowFields();
        for(Map<String, Object> fieldMap : showFieldsList){
            String fieldKey = (String) fieldMap.get("fieldkey");
            //分割历史实体名和字段名
            String[] nameKeys = fieldKey.split("\\.");
            String propName = nameKeys[0] + "_" + nameKeys[1];
            // Visibility is keyed by "entity_field", so the form needs a control with exactly that
            // key for each configured field.
            this.getView().setVisible(Boolean.TRUE, propName);
        }
    }

    public void getEntityType(GetEntityTypeEventArgs e) {
        MainEntityType oldMainType = e.getOriginalEntityType();
        MainEntityType newMainType = null;
        try {
            // Cloning keeps the original entity type unchanged while this form renames properties
            // on its own copy; a clone failure is rethrown as a KDException carrying the exception
            // message.
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            throw new KDException(exp,
                    new ErrorCode("MobPerBaseInfoEditPlugin", exp.getMessage()), new Object[0]);
        }
        //重写属性名
        this.reSetPropsName(newMainType);
        e.setNewEntityType(newMainType);
    }

    /**
     * 重写属性名
     * @param newMainType 复制出的主实体类型
     */
    private void reSetPropsName(MainEntityType newMainType){
        //非时序属性名称前缀
        final String PERNONTSPROP_FLAG = "no_";
        final String PERNONTSPROP_PREFIX = "hers_pernontsprop_";
        //人员区域名称前缀
        final String PERREGION_FLAG = "reg_";
        final String PERREGION_FLAG2 = "perregion_";
        final String PERREGION_PREFIX = "hers_perregion_";
        final String PERSON_FLAG = "person_";
        //个人信息扩展名称前缀
        final String PEREXT_FLAG = "perext_";
        //时序属性名称前缀
        final String PERTSPROP_FLAG = "pertsprop_";
        final String PERCONTACT_FLAG = "percontact_";
        final String HERS_PREFIX = "hers_";
        //获取实体属性集合
        DataEntityPropertyCollection properties = newMainType.getProperties();
        for(IDataEntityProperty property : properties){
            String name = property.getName();
            DynamicProperty dynamicProperty = newMainType.getProperty(name);

            if(dynamicProperty instanceof DateProp){
                System.out.println(name);
            }
            //替换为非时序属性前缀
            if(name.contains(PERNONTSPROP_FLAG)){
                // replace swaps every occurrence, and this rule runs before the others; for
                // example "person_no_x" becomes "person_hers_pernontsprop_x" and never receives
                // the plain "hers_" prefix.
                String newName = name.replace(PERNONTSPROP_FLAG, PERNONTSPROP_PREFIX);
                dynamicProperty.setName(newName);
                continue;
            }
            // The "reg_" rule is tested before "perregion_", but "perregion_" does not contain
            // "reg_", so such names fall through to the prefix rule below.
            if(name.contains(PERREGION_FLAG)){
                String newName = name.replace(PERREGION_FLAG, PERREGION_PREFIX);
                dynamicProperty.setName(newName);
                continue;
            }

            if(name.contains(PERSON_FLAG)
                    || name.contains(PEREXT_FLAG)
                    || name.contains(PERTSPROP_FLAG)
                    || name.contains(PERCONTACT_FLAG)
                    || name.contains(PERREGION_FLAG2)) {
                // For example "perext_phone" becomes "hers_perext_phone", which afterBindData then
                // hides unless it is configured to show.
                String newName = HERS_PREFIX + name;
                dynamicProperty.setName(newName);
                continue;
            }
        }
    }

    /**
     * 获取基本信息中配置为显示的字段
     * @return List<Map<String, Object>>
     */
    private List<Map<String, Object>> getShowFields(){
        ERFileMobCnfService erFileMobCnfService = new ERFileMobCnfService();
        // Reads the mobile file configuration for the fixed id 1010 and takes the first entry
        // whose entityidentity is hers_baseinfo.
        List<Map<String, Object>> fileMobCnf = erFileMobCnfService.getFileMobCnf(1010L);
        Map<String, Object> personInfoMap = null;
        for(int i = 0; i < fileMobCnf.size(); ++i){
            Map<String, Object> mobCnfMap = fileMobCnf.get(i);
            String entryEntryName = (String) mobCnfMap.get("entityidentity");
            if(HRStringUtils.equals(entryEntryName, "hers_baseinfo")){
                personInfoMap = mobCnfMap;
                break;
            }
        }
        //未获取到基本信息实体配置
        if(personInfoMap == null){
            // Without that entry, callers get an empty list, so afterCreateNewData caches nothing
            // and afterBindData shows no field after hiding.
            return new ArrayList<>();
        }
        List<Map<String, Object>> fieldInfoList = (List<Map<String, Object>>) personInfoMap.get("fieldinfo");
        List<Map<String, Object>> showFieldList = new ArrayList<>();
        for(Map<String, Object> fieldInfoMap : fieldInfoList){
            // Each fieldinfo entry must carry a non-null Boolean under isfieldshow, since it is
            // unboxed here.
            boolean isFieldShow = (Boolean) fieldInfoMap.get("isfieldshow");
            if(isFieldShow){
                showFieldList.add(fieldInfoMap);
            }
        }
        return showFieldList;
    }

}
