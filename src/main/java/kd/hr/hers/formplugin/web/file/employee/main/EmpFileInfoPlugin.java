/*
 * Handles in-place editing of the information panels on an employee file or labor-dispatch file
 * page: basic personal info, education, contact, employment relations, labor contract and domestic
 * region info. Each panel has edit, save and cancel buttons on its own toolbar. itemClick checks
 * modify permission against the entity that getPermEntity picks from the host form id. An edit
 * method then opens an editing child form inside that panel's container and stores the child's
 * page id in the page cache, and the matching save method reads that page id back, runs the
 * child's save operation, and on success closes the child, re-shows the read-only panel and
 * restores the buttons, while cancel only re-shows and restores. For a panel, edit must run before
 * save, and the person, education, contact and region panels also refuse to edit or save while
 * that block has records awaiting review.
 */
package kd.hr.hers.formplugin.web.file.employee.main;

import java.util.EventObject;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.mvc.form.IFormController;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.dao.factory.HRBaseDaoFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.dataservice.person.QueryEduData;
import kd.hr.hers.business.file.servicehelper.EmPFileChangedServiceHelper;
import kd.hr.hers.business.file.servicehelper.EmpFilePermissionServiceHelper;
import kd.hr.hers.common.util.ParameterBean;
import kd.hr.hers.common.util.ShowPamaterInfo;

/**
 * @desc 档案中心-员工档案编辑插件
 */
public class EmpFileInfoPlugin extends HRDynamicFormBasePlugin implements ClickListener {
    /**
     * Keys of the container controls that hold each panel. Edit methods open their child editors
     * into these targets, and the save and cancel paths re-show the read-only views into the same
     * containers, so a key here must match the one used on both paths.
     */
    private static final String EMPFILEDYNAMICPANEL_EDU = "empfiledynamicpanel4";
    private static final String EMPFILEDYNAMICPANEL_PERSON = "empfiledynamicpanel1";
    private static final String EMPFILEDYNAMICPANEL_CONTACT = "empfiledynamicpanel3";
    private static final String EMPFILEDYNAMICPANEL_EMPENTREL = "empfiledynamicpanel9";
    private static final String EMPFILEDYNAMICPANEL_LABORCONTRACT = "empfiledynamicpanel10";
    private static final String EMPFILEDYNAMICPANEL_OTHERPERSON = "empfiledynamicpanel12";
    /**
     * Keys of the toolbar items. In read mode only a panel's edit button is visible; edit shows
     * save and cancel and hides edit, and a successful save or a cancel swaps them back. The cases
     * in itemClick use these same values as literal strings, so renaming a key means changing both
     * places.
     */
    private static final String BTN_EDUEDIT = "edueditbtn";
    private static final String BTN_EDUSAVE = "edusavebtn";
    private static final String BTN_PERSONSAVE = "personsavebtn";
    private static final String BTN_PERSONEDIT = "personeditbtn";
    private static final String BTN_CONTACTEDIT = "contacteditbtn";
    private static final String BTN_CONTACTSAVE = "contactbtnsave";
    private static final String BTN_PERCREBTNSAVE = "percrebtnsave";
    private static final String BTN_EMPENTRELBTNEDIT = "empentreleditbtn";
    private static final String BTN_EMPENTRELBTNSAVE = "empentrelsavebtn";
    private static final String BTN_LABORCONTRACTBTNEDIT = "laborcontractbtnedit";
    private static final String BTN_LABORCONTRACTBTNSAVE = "laborcontractbtnsave";
    private static final String BTN_PERSONOTHEREDIT = "personotheredit";
    private static final String BTN_PERSONOTHERSAVE = "personothersave";
    private static final String BTN_EMPENTRELCANCEL = "empentrelcancelbtn";
    private static final String BTN_LABORCONTRACTCANCEL = "laborcontractbtncancel";
    private static final String BTN_PERSONCANCEL = "personcancelbtn";
    private static final String BTN_PERSONOTHERCANCEL = "personothercancel";
    private static final String BTN_CONTACTCANCEL = "contactcancelbtn";
    private static final String BTN_EDUCANCEL = "educancelbtn";


    @Override
    public void initialize() {
        super.initialize();
    }

    /**
     * Hides every save and cancel button, percrebtnsave included, before data is bound, so each
     * panel starts in read mode with only its edit button shown.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_CONTACTSAVE});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_PERSONSAVE});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_EDUSAVE});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_PERCREBTNSAVE});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_EMPENTRELBTNSAVE});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_LABORCONTRACTBTNSAVE});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_PERSONOTHERSAVE});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_EMPENTRELCANCEL});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_LABORCONTRACTCANCEL});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_PERSONCANCEL});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_PERSONOTHERCANCEL});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_CONTACTCANCEL});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_EDUCANCEL});

    }

    /**
     * Subscribes this plugin to item clicks on each panel toolbar; a button on a bar not listed
     * here never reaches itemClick.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(new String[]{"personinfoeditbar"});
        this.addItemClickListeners(new String[]{"edubtnbar"});
        this.addItemClickListeners(new String[]{"contactbar"});
        this.addItemClickListeners(new String[]{"percrebar"});
        this.addItemClickListeners(new String[]{"empentrelbar"});
        this.addItemClickListeners(new String[]{"laborcontractbar"});
        this.addItemClickListeners(new String[]{"depempbar"});
        this.addItemClickListeners(new String[]{"otherpersonbar"});

    }

    /**
     * Routes a toolbar click by item key. Every edit and save key first asks
     * EmpFilePermissionServiceHelper for modify permission on the permission entity and stops with
     * the standard no-permission message when refused. The cancel keys skip that check, and keys
     * without a case do nothing.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // Resolved before the switch for every click, cancel included, so on a host form other
        // than the two mapped ones any click throws from getPermEntity.
        String permEntity = getPermEntity();
        // Starts true and is overwritten only in the edit and save cases, which test it right
        // away.
        boolean hasPerm = true;
        switch (evt.getItemKey()) {
            case "edueditbtn":
                hasPerm = EmpFilePermissionServiceHelper.hasModifyPerm(permEntity);
                if (!hasPerm) {
                    // Returning here leaves the buttons as they were, so the panel stays in its
                    // current mode.
                    getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
                    return;
                }
                editEduPage();
                break;
            case "edusavebtn":
                hasPerm = EmpFilePermissionServiceHelper.hasModifyPerm(permEntity);
                if (!hasPerm) {
                    getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
                    return;
                }
                saveEduPage();
                break;
            case "personsavebtn":
                hasPerm = EmpFilePermissionServiceHelper.hasModifyPerm(permEntity);
                if (!hasPerm) {
                    getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
                    return;
                }
                savePersonInfoPage();
                break;
            case "personeditbtn":
                hasPerm = EmpFilePermissionServiceHelper.hasModifyPerm(permEntity);
                if (!hasPerm) {
                    getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
                    return;
                }
                editPersonInfoPage();
                break;
            case "contacteditbtn":
                hasPerm = EmpFilePermissionServiceHelper.hasModifyPerm(permEntity);
                if (!hasPerm) {
                    getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
                    return;
                }
                editContactPage();
                break;
            case "contactbtnsave":
                hasPerm = EmpFilePermissionServiceHelper.hasModifyPerm(permEntity);
                if (!hasPerm) {
                    getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
                    return;
                }
                saveContactPage();
                break;
            case "empentreleditbtn":
                hasPerm = EmpFilePermissionServiceHelper.hasModifyPerm(permEntity);
                if (!hasPerm) {
                    getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
                    return;
                }
                editEmpentrelPage();
                break;
            case "empentrelsavebtn":
                hasPerm = EmpFilePermissionServiceHelper.hasModifyPerm(permEntity);
                if (!hasPerm) {
                    getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
                    return;
                }
                saveEmpentrelPage();
                break;
            case "laborcontractbtnedit":
                hasPerm = EmpFilePermissionServiceHelper.hasModifyPerm(permEntity);
                if (!hasPerm) {
                    getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
                    return;
                }
                editLaborContractPage();
                break;
            case "laborcontractbtnsave":
                hasPerm = EmpFilePermissionServiceHelper.hasModifyPerm(permEntity);
                if (!hasPerm) {
                    getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
                    return;
                }
                saveLaborContractPage();
                break;
            case "personotheredit":
                hasPerm = EmpFilePermissionServiceHelper.hasModifyPerm(permEntity);
                if (!hasPerm) {
                    getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
                    return;
                }
                editOtherPerson();
                break;
            case "personothersave":
                hasPerm = EmpFilePermissionServiceHelper.hasModifyPerm(permEntity);
                if (!hasPerm) {
                    getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
                    return;
                }
                saveOtherPerson();
                break;
            // Cancel needs no permission: it saves nothing and only re-shows the panel's stored
            // data.
            case "educancelbtn":
                cancelEdu();
                break;
            case "empentrelcancelbtn":
                cancelEmpentrel();
                break;
            case "laborcontractbtncancel":
                cancelLaborcontract();
                break;
            case "personcancelbtn":
                cancelPersoncancel();
                break;
            case "personothercancel":
                cancelPersonother();
                break;
            case "contactcancelbtn":
                cancelContact();
                break;
        }
    }

    /**
     * 根据当前的formid 获取对应的权限实体
     */
    private String getPermEntity() {
        // Maps the host form to the entity whose permission governs edits. For example, a page
        // opened as hers_empfile is checked against hers_erfilequery, while hers_labdispatchfile
        // is its own permission entity.
        String formId = this.getView().getFormShowParameter().getFormId();
        if (formId.equals("hers_empfile")) {
            return "hers_erfilequery";//员工档案
        } else if (formId.equals("hers_labdispatchfile")) {
            return "hers_labdispatchfile";//劳务派遣档案
        } else {
            // Any other form id is an error rather than a default, so reusing this plugin on a new
            // form needs a branch here.
            throw new KDBizException(ResManager.loadKDString("找不到当前页面对应的权限项实体!", "EmpFileInfoPlugin_0", "hr-hers-formplugin", new Object[0]));
        }
    }

    //劳动合同编辑
    private void editLaborContractPage() {
        // The contract editor is aimed at the labor-contract panel container and loads an existing
        // contract in EDIT status.
        BaseShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.getOpenStyle().setTargetKey(EMPFILEDYNAMICPANEL_LABORCONTRACT);
        formShowParameter.setFormId("hers_empcontract_view");
        // The person id arrives as a string custom parameter of the host page, for example "123".
        // It is parsed to 123L for the query filter and passed on to the child as a Long.
        String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if (!HRStringUtils.isEmpty(currentId)) {
            Long personId = Long.valueOf(currentId);
            Long pkId = null;
            QFilter filter = new QFilter("person", "=", personId);
            // The latest contract is the one the panel shows, so it is the one edited.
            QFilter isLatestFilter = new QFilter("islatest", "=", "1");
            DynamicObject dy = QueryServiceHelper.queryOne("hers_empcontract_view", "id", new QFilter[]{filter, isLatestFilter});
            // When the person has no latest contract the click is ignored: no editor opens and no
            // message is shown.
            if (dy != null) {
                // The buttons switch to edit mode only when the editor opens, so save always has
                // an editor to save.
                this.getView().setVisible(Boolean.TRUE,new String[]{BTN_LABORCONTRACTCANCEL});
                this.getView().setVisible(Boolean.TRUE,new String[]{BTN_LABORCONTRACTBTNSAVE});
                this.getView().setVisible(Boolean.FALSE,new String[]{BTN_LABORCONTRACTBTNEDIT});
                // The contract id becomes the editor's primary key, so the editor loads that
                // contract instead of starting an empty record.
                pkId = Long.valueOf(dy.getLong("id"));
                formShowParameter.setPkId(pkId);
                formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
                formShowParameter.setCustomParam("currentObjectPKId", personId);
                formShowParameter.setStatus(OperationStatus.EDIT);
                // The page id is read from the parameter before showForm and cached under
                // laborContractPageId. saveLaborContractPage looks up the child view by this key,
                // and a later edit overwrites it.
                String laborContractPageId = formShowParameter.getPageId();
                this.getPageCache().put("laborContractPageId", laborContractPageId);
                this.getView().showForm(formShowParameter);
            }
        }
    }

    //人员基础信息编辑
    private void editPersonInfoPage() {
        BaseShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.getOpenStyle().setTargetKey(EMPFILEDYNAMICPANEL_PERSON);
        formShowParameter.setFormId("hers_person_view");
        String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // Refuses to open the editor while EmPFileChangedServiceHelper reports data awaiting
        // review for this person; the buttons are left in read mode.
        boolean canEdit = EmPFileChangedServiceHelper.canEditPersonInfo(Long.parseLong(currentId));
        if (!canEdit) {
            this.getView().showErrorNotification(ResManager.loadKDString("该信息块中有待审核数据，为了确保数据准确性，建议先审核完成后再进行编辑", "EmpFileInfoPlugin_1", "hr-hers-formplugin", new Object[0]));
            return;
        }
        // The buttons switch to edit mode before the record lookup, so they switch even if no
        // extension row is found below.
        this.getView().setVisible(Boolean.TRUE,new String[]{BTN_PERSONCANCEL});
        this.getView().setVisible(Boolean.TRUE,new String[]{BTN_PERSONSAVE});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_PERSONEDIT});
        if (!HRStringUtils.isEmpty(currentId)) {
            Long personId = Long.valueOf(currentId);
            formShowParameter.setCustomParam("currentObjectPKId", personId);
            formShowParameter.setStatus(OperationStatus.EDIT);
            // Cached under personPageId for savePersonInfoPage, which finds the child view by this
            // key.
            String personPageId = formShowParameter.getPageId();
            this.getPageCache().put("personPageId", personPageId);
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            // The editor's record is the person's hers_perext row, found by person.id, not the
            // person row itself.
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_perext");
            QFilter filter = new QFilter("person.id", "=", Long.valueOf(currentId));
            DynamicObject dy = serviceHelper.queryOriginalOne("id", new QFilter[]{filter});
            // Without a matching row no pkId is set, and the editor still opens with no record id
            // given.
            if (dy != null) {
                long perextId = dy.getLong("id");
                formShowParameter.setPkId(perextId);
            }
            this.getView().showForm(formShowParameter);
        }
    }

    //境内异地地区信息编辑
    private void editOtherPerson() {
        BaseShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.getOpenStyle().setTargetKey(EMPFILEDYNAMICPANEL_OTHERPERSON);
        formShowParameter.setFormId("hers_perregioninfo_view");
        String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // Any history row for this person with the unreviewed status blocks editing; queryOne only
        // has to find one, so only the id is selected.
        QFilter personFilter = new QFilter("person","=",Long.valueOf(currentId));
        QFilter isCheckedFilter = new QFilter("datastatus", "=", "0");// 0 未审核
        QFilter[] qFilters = new QFilter[]{personFilter,isCheckedFilter};
        String selectProperties = "id";
        DynamicObject object = HRBaseDaoFactory.getInstance("hers_perregionhis_pv").queryOne(selectProperties,qFilters);
        if (object != null){
            this.getView().showErrorNotification(ResManager.loadKDString("该信息块中有待审核数据，为了确保数据准确性，建议先审核完成后再进行编辑", "EmpFileInfoPlugin_1", "hr-hers-formplugin", new Object[0]));
            return;
        }

        // Reached only when no unreviewed history row exists, so the panel is switched to edit
        // mode only when editing is allowed.
        this.getView().setVisible(Boolean.TRUE,new String[]{BTN_PERSONOTHERCANCEL});
        this.getView().setVisible(Boolean.TRUE,new String[]{BTN_PERSONOTHERSAVE});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_PERSONOTHEREDIT});
        if (!HRStringUtils.isEmpty(currentId)) {
            Long personId = Long.valueOf(currentId);
            Long pkId = null;
            QFilter filter = new QFilter("person", "=", personId);
            // The pending check reads the history entity, but the editor's record comes from
            // hers_perregioninfo_view. If none exists the editor opens without a pkId.
            DynamicObject dy = QueryServiceHelper.queryOne("hers_perregioninfo_view", "id", new QFilter[]{filter});
            if (dy != null) {
                pkId = Long.valueOf(dy.getLong("id"));
                formShowParameter.setPkId(pkId);
            }
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.setCustomParam("currentObjectPKId", personId);
            formShowParameter.setStatus(OperationStatus.EDIT);
            String otherPersonPageId = formShowParameter.getPageId();
            // saveOtherPerson reads this exact key string, ohterPersonPageId, so the two must stay
            // identical.
            this.getPageCache().put("ohterPersonPageId", otherPersonPageId);
            this.getView().showForm(formShowParameter);
        }
    }

    //任职经历编辑
    private void editEmpentrelPage() {
        // No pending-review check applies to this panel. The buttons switch to edit mode first,
        // even when the host page carries no person id and no editor opens.
        this.getView().setVisible(Boolean.TRUE,new String[]{BTN_EMPENTRELCANCEL});
        this.getView().setVisible(Boolean.TRUE,new String[]{BTN_EMPENTRELBTNSAVE});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_EMPENTRELBTNEDIT});
        BaseShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.getOpenStyle().setTargetKey(EMPFILEDYNAMICPANEL_EMPENTREL);
        formShowParameter.setFormId("hers_empentrel_view");
        String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if (!HRStringUtils.isEmpty(currentId)) {
            Long personId = Long.valueOf(currentId);
            Long pkId = null;
            QFilter filter = new QFilter("person", "=", personId);
            // Takes one employment-relation row for the person as the editor's record. With none,
            // the editor opens without a pkId.
            DynamicObject dy = QueryServiceHelper.queryOne("hers_empentrel_view", "id", new QFilter[]{filter});
            if (dy != null) {
                pkId = Long.valueOf(dy.getLong("id"));
                formShowParameter.setPkId(pkId);
            }
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.setCustomParam("currentObjectPKId", personId);
            formShowParameter.setStatus(OperationStatus.EDIT);
            String empentrelPageId = formShowParameter.getPageId();
            // Cached under empentrelPageId for saveEmpentrelPage.
            this.getPageCache().put("empentrelPageId", empentrelPageId);
            this.getView().showForm(formShowParameter);
        }
    }

    //教育经历编辑
    private void editEduPage() {
        String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // Pending review for this panel is checked against the education history entity
        // hers_pereduexphis.
        boolean canEdit = EmPFileChangedServiceHelper.canEditSpecialPage(Long.parseLong(currentId),"hers_pereduexphis");
        if(!canEdit){
            this.getView().showErrorNotification(ResManager.loadKDString("该信息块中有待审核数据，为了确保数据准确性，建议先审核完成后再进行编辑", "EmpFileInfoPlugin_1", "hr-hers-formplugin", new Object[0]));
            return;
        }
        // Only cancel is shown here. setParameter shows save and hides edit, and it runs only when
        // a highest-education record exists. Without one, the panel shows edit and cancel together
        // and no editor opens.
        this.getView().setVisible(Boolean.TRUE,new String[]{BTN_EDUCANCEL});
        // The bean carries the button keys, target container, form id, record and cache key, which
        // setParameter applies.
        ParameterBean bean = new ParameterBean();
        bean.setEditButton(BTN_EDUEDIT);
        bean.setSaveButton(BTN_EDUSAVE);
        bean.setTargetKey(EMPFILEDYNAMICPANEL_EDU);
        bean.setFormId("hers_educationexp_update");
        if (!HRStringUtils.isEmpty(currentId)) {
            Long personId = Long.valueOf(currentId);
            // The editor targets the single record returned by
            // QueryEduData.queryPersonHighestEduInfo; setParameter uses its id as the editor's
            // pkId.
            DynamicObject object = QueryEduData.queryPersonHighestEduInfo(personId);
            if (object != null) {
                bean.setObject(object);
                // eduPageId is the key saveEduPage later reads to find the child view.
                bean.setCacheId("eduPageId");
                setParameter(bean, personId);
            }
        }
    }

    //联系信息编辑
    private void editContactPage() {
        String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // Pending review for contact info is checked against hers_percontacthis.
        boolean canEdit = EmPFileChangedServiceHelper.canEditSpecialPage(Long.parseLong(currentId),"hers_percontacthis");
        if(!canEdit){
            this.getView().showErrorNotification(ResManager.loadKDString("该信息块中有待审核数据，为了确保数据准确性，建议先审核完成后再进行编辑", "EmpFileInfoPlugin_1", "hr-hers-formplugin", new Object[0]));
            return;
        }
        this.getView().setVisible(Boolean.TRUE,new String[]{BTN_CONTACTCANCEL});
        this.getView().setVisible(Boolean.TRUE,new String[]{BTN_CONTACTSAVE});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_CONTACTEDIT});
        BaseShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.getOpenStyle().setTargetKey(EMPFILEDYNAMICPANEL_CONTACT);
        // The editor form hers_percontactv_update is also the entity queried for the record id.
        // The read-only view re-shown on save or cancel is hers_percontact_view.
        formShowParameter.setFormId("hers_percontactv_update");
        if (!HRStringUtils.isEmpty(currentId)) {
            Long personId = Long.valueOf(currentId);
            Long pkId = null;
            QFilter filter = new QFilter("person", "=", personId);
            // One contact row for the person becomes the editor's record; with none the editor
            // opens without a pkId.
            DynamicObject dy = QueryServiceHelper.queryOne("hers_percontactv_update", "id", new QFilter[]{filter});
            if (dy != null) {
                pkId = Long.valueOf(dy.getLong("id"));
                formShowParameter.setPkId(pkId);
            }
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.setCustomParam("currentObjectPKId", personId);
            String contactPageId = formShowParameter.getPageId();
            // Cached under contactPageId for saveContactPage.
            this.getPageCache().put("contactPageId", contactPageId);
            this.getView().showForm(formShowParameter);
        }
    }

    //人员基础信息保存
    private void savePersonInfoPage() {
        String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // The pending-review check is repeated at save time because review data can appear between
        // edit and save. When it refuses, the editor and the save and cancel buttons stay in
        // place.
        boolean canEdit = EmPFileChangedServiceHelper.canEditPersonInfo(Long.parseLong(currentId));//人员信息块
        if (!canEdit) {
            this.getView().showErrorNotification(ResManager.loadKDString("该信息块中有待审核数据，为了确保数据准确性，建议先审核完成后再进行编辑", "EmpFileInfoPlugin_1", "hr-hers-formplugin", new Object[0]));
            return;
        }
        // Page id stored by editPersonInfoPage; savePage looks up the child view with it.
        String personPageId = this.getPageCache().get("personPageId");
        Boolean flag = savePage(EMPFILEDYNAMICPANEL_PERSON, "hers_person_view", personPageId);
        // The buttons go back to read mode only on success. On validation errors the editor stays
        // open with save and cancel visible, so the user can correct and retry.
        if (flag.booleanValue()) {
            this.getView().setVisible(Boolean.TRUE,new String[]{BTN_PERSONEDIT});
            this.getView().setVisible(Boolean.FALSE,new String[]{BTN_PERSONSAVE});
            this.getView().setVisible(Boolean.FALSE,new String[]{BTN_PERSONCANCEL});
        }
    }

    //教育经历保存
    private void saveEduPage() {
        String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        boolean canEdit = EmPFileChangedServiceHelper.canEditSpecialPage(Long.parseLong(currentId),"hers_pereduexphis");
        if(!canEdit){
            this.getView().showErrorNotification(ResManager.loadKDString("该信息块中有待审核数据，为了确保数据准确性，建议先审核完成后再进行编辑", "EmpFileInfoPlugin_1", "hr-hers-formplugin", new Object[0]));
            return;
        }
        // This save does not use savePage. The education panel is re-shown through
        // listParameterShow with the hbp_cardviewtpl template, and the child's btnsave is not
        // clicked on this path.
        String eduPageId = this.getPageCache().get("eduPageId");
        IFormView childView = this.getView().getView(eduPageId);
        IFormController formController = childView.getService(IFormController.class);
        // The child view is fetched again by page id, so its controller registers listeners before
        // the save operation runs on it.
        formController.registerListener();
        OperationResult result = childView.invokeOperation("save");
        List<IOperateInfo> errOpList = result.getAllErrorOrValidateInfo();
        // Any error or validation entry counts as failure. The result is shown, and the editor and
        // buttons stay as they are.
        if (errOpList.size() > 0) {
            this.getView().showOperationResult(result, ResManager.loadKDString("保存", "EmpFileInfoPlugin_2", "hr-hers-formplugin", new Object[0]));
            return;
        }
        this.getView().showSuccessNotification(ResManager.loadKDString("保存成功！", "EmpFileInfoPlugin_3", "hr-hers-formplugin", new Object[0]));
        // Closed only after the success notice; the read-only education view is then rebuilt for
        // the person.
        childView.close();
        if (!HRStringUtils.isEmpty(currentId)) {
            Long personId = Long.valueOf(currentId);
            ShowPamaterInfo.listParameterShow(EMPFILEDYNAMICPANEL_EDU, "hbp_cardviewtpl", personId, "hers_pereduexp_view", this.getView());
        }
        // Restores read mode the same way cancelEdu does, so save and cancel leave the toolbar
        // identical.
        this.getView().setVisible(Boolean.TRUE,new String[]{BTN_EDUEDIT});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_EDUSAVE});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_EDUCANCEL});
    }

    //联系信息保存
    private void saveContactPage() {
        String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        boolean canEdit = EmPFileChangedServiceHelper.canEditSpecialPage(Long.parseLong(currentId),"hers_percontacthis");
        if(!canEdit){
            this.getView().showErrorNotification(ResManager.loadKDString("该信息块中有待审核数据，为了确保数据准确性，建议先审核完成后再进行编辑", "EmpFileInfoPlugin_1", "hr-hers-formplugin", new Object[0]));
            return;
        }
        String contactPageId = this.getPageCache().get("contactPageId");
        // Saves the hers_percontactv_update child but re-shows the panel with
        // hers_percontact_view.
        Boolean flag = this.savePage(EMPFILEDYNAMICPANEL_CONTACT, "hers_percontact_view", contactPageId);
        // On failure savePage returns false and the buttons stay in edit mode.
        if (flag.booleanValue()) {
            this.getView().setVisible(Boolean.TRUE,new String[]{BTN_CONTACTEDIT});
            this.getView().setVisible(Boolean.FALSE,new String[]{BTN_CONTACTSAVE});
            this.getView().setVisible(Boolean.FALSE,new String[]{BTN_CONTACTCANCEL});
        }
    }

    //劳动合同保存
    private void saveLaborContractPage() {
        // No pending-review check applies to contracts. The page id cached by
        // editLaborContractPage is used as is.
        String laborContractPageId = this.getPageCache().get("laborContractPageId");
        Boolean flag = this.savePage(EMPFILEDYNAMICPANEL_LABORCONTRACT, "hers_empcontract_view", laborContractPageId);
        // Buttons return to read mode only when savePage reports success.
        if (flag.booleanValue()) {
            this.getView().setVisible(Boolean.TRUE,new String[]{BTN_LABORCONTRACTBTNEDIT});
            this.getView().setVisible(Boolean.FALSE,new String[]{BTN_LABORCONTRACTBTNSAVE});
            this.getView().setVisible(Boolean.FALSE,new String[]{BTN_LABORCONTRACTCANCEL});
        }
    }

    //任职经历保存
    private void saveEmpentrelPage() {
        String empentrelPageId = this.getPageCache().get("empentrelPageId");
        // Looks up the child opened by editEmpentrelPage, and registers its controller's listeners
        // before the button click and operation below.
        IFormView childView = this.getView().getView(empentrelPageId);
        IFormController formController = childView.getService(IFormController.class);
        formController.registerListener();
        // On this path the child's btnsave is clicked before the save operation runs, whereas
        // savePage clicks it only after a successful save.
        Button button = (Button) childView.getControl("btnsave");
        button.click();
        OperationResult result = childView.invokeOperation("save");
        // The operation result is shown on both success and failure; this path has no separate
        // success notice.
        this.getView().showOperationResult(result, ResManager.loadKDString("保存", "EmpFileInfoPlugin_2", "hr-hers-formplugin", new Object[0]));
        List<IOperateInfo> errOpList = result.getAllErrorOrValidateInfo();
        // On errors the editor stays open and the buttons stay in edit mode.
        if (errOpList.size() > 0) {
            return;
        }
        childView.close();
        String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if (!HRStringUtils.isEmpty(currentId)) {
            Long personId = Long.valueOf(currentId);
            // Re-shows the read view with setBasePamaterShow, passing null as its fourth argument,
            // the same call cancelEmpentrel makes.
            ShowPamaterInfo.setBasePamaterShow(EMPFILEDYNAMICPANEL_EMPENTREL, "hers_empentrel_view", personId, null, this.getView());
        }
        this.getView().setVisible(Boolean.TRUE,new String[]{BTN_EMPENTRELBTNEDIT});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_EMPENTRELBTNSAVE});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_EMPENTRELCANCEL});
    }

    //境内异地保存
    private void saveOtherPerson() {
        String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        QFilter personFilter = new QFilter("person","=",Long.valueOf(currentId));
        // Same rule as editOtherPerson: one history row for this person with datastatus 0 stops
        // the save before the child view is touched.
        QFilter isCheckedFilter = new QFilter("datastatus", "=", "0");
        QFilter[] qFilters = new QFilter[]{personFilter,isCheckedFilter};
        String selectProperties = "id";
        DynamicObject object = HRBaseDaoFactory.getInstance("hers_perregionhis_pv").queryOne(selectProperties,qFilters);
        if (object != null){
            this.getView().showErrorNotification(ResManager.loadKDString("该信息块中有待审核数据，为了确保数据准确性，建议先审核完成后再进行编辑", "EmpFileInfoPlugin_1", "hr-hers-formplugin", new Object[0]));
            return;
        }
        // Read with the same key string that editOtherPerson wrote.
        String otherPersonPageId = this.getPageCache().get("ohterPersonPageId");
        IFormView childView = this.getView().getView(otherPersonPageId);
        IFormController formController = childView.getService(IFormController.class);
        formController.registerListener();
        // The save operation runs on the child directly, without clicking its btnsave.
        OperationResult result = childView.invokeOperation("save");
        List<IOperateInfo> errOpList = result.getAllErrorOrValidateInfo();
        if (errOpList.size() > 0) {
            this.getView().showOperationResult(result, ResManager.loadKDString("保存", "EmpFileInfoPlugin_2", "hr-hers-formplugin", new Object[0]));
            return;
        }
        // The success notice comes before the child is closed and the panel is rebuilt with
        // setBasePamaterShow.
        this.getView().showSuccessNotification(ResManager.loadKDString("保存成功！", "EmpFileInfoPlugin_3", "hr-hers-formplugin", new Object[0]));
        childView.close();
        if (!HRStringUtils.isEmpty(currentId)) {
            Long personId = Long.valueOf(currentId);
            ShowPamaterInfo.setBasePamaterShow(EMPFILEDYNAMICPANEL_OTHERPERSON, "hers_perregioninfo_view", personId, null, this.getView());
        }
        this.getView().setVisible(Boolean.TRUE,new String[]{BTN_PERSONOTHEREDIT});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_PERSONOTHERSAVE});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_PERSONOTHERCANCEL});
    }

    //教育经历取消
    private void cancelEdu() {
        // Discards edits by rebuilding the read-only education view in the panel. The child page
        // is neither saved nor closed here, and its cached page id is left for the next edit to
        // overwrite.
        String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if (!HRStringUtils.isEmpty(currentId)) {
            Long personId = Long.valueOf(currentId);
            ShowPamaterInfo.listParameterShow(EMPFILEDYNAMICPANEL_EDU, "hbp_cardviewtpl", personId, "hers_pereduexp_view",this.getView());
        }
        // The buttons are restored even when no person id is present.
        this.getView().setVisible(Boolean.TRUE,new String[]{BTN_EDUEDIT});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_EDUSAVE});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_EDUCANCEL});
    }

    //任职经历取消
    private void cancelEmpentrel() {
        String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if (!HRStringUtils.isEmpty(currentId)) {
            Long personId = Long.valueOf(currentId);
            // Uses the same re-show call as saveEmpentrelPage, so cancel leaves the panel looking
            // as it does after a save.
            ShowPamaterInfo.setBasePamaterShow(EMPFILEDYNAMICPANEL_EMPENTREL, "hers_empentrel_view", personId, null, this.getView());
        }
        this.getView().setVisible(Boolean.TRUE,new String[]{BTN_EMPENTRELBTNEDIT});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_EMPENTRELBTNSAVE});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_EMPENTRELCANCEL});
    }

    //劳动合同取消
    private void cancelLaborcontract() {
        String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if (!HRStringUtils.isEmpty(currentId)) {
            Long personId = Long.valueOf(currentId);
            // setPamaterShow is also the call savePage makes after a successful contract save.
            ShowPamaterInfo.setPamaterShow(EMPFILEDYNAMICPANEL_LABORCONTRACT, "hers_empcontract_view", personId,this.getView());
        }
        this.getView().setVisible(Boolean.TRUE,new String[]{BTN_LABORCONTRACTBTNEDIT});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_LABORCONTRACTBTNSAVE});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_LABORCONTRACTCANCEL});
    }

    //人员基础信息取消
    private void cancelPersoncancel() {
        String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if (!HRStringUtils.isEmpty(currentId)) {
            Long personId = Long.valueOf(currentId);
            // Re-shows hers_person_view, the same view savePersonInfoPage passes to savePage.
            ShowPamaterInfo.setPamaterShow(EMPFILEDYNAMICPANEL_PERSON, "hers_person_view", personId,this.getView());
        }
        this.getView().setVisible(Boolean.TRUE,new String[]{BTN_PERSONEDIT});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_PERSONSAVE});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_PERSONCANCEL});

    }

    //境内异地取消
    private void cancelPersonother() {
        String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if (!HRStringUtils.isEmpty(currentId)) {
            Long personId = Long.valueOf(currentId);
            // Same re-show call as saveOtherPerson, with null as the fourth argument.
            ShowPamaterInfo.setBasePamaterShow(EMPFILEDYNAMICPANEL_OTHERPERSON, "hers_perregioninfo_view", personId, null, this.getView());
        }
        this.getView().setVisible(Boolean.TRUE,new String[]{BTN_PERSONOTHEREDIT});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_PERSONOTHERSAVE});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_PERSONOTHERCANCEL});

    }

    //联系信息取消
    private void cancelContact() {
        String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if (!HRStringUtils.isEmpty(currentId)) {
            Long personId = Long.valueOf(currentId);
            // Re-shows hers_percontact_view, not the hers_percontactv_update editor form.
            ShowPamaterInfo.setPamaterShow(EMPFILEDYNAMICPANEL_CONTACT, "hers_percontact_view", personId,this.getView());
        }
        this.getView().setVisible(Boolean.TRUE,new String[]{BTN_CONTACTEDIT});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_CONTACTSAVE});
        this.getView().setVisible(Boolean.FALSE,new String[]{BTN_CONTACTCANCEL});
    }

    //保存子页面，成功后关闭子页面并重新展示信息块
    private Boolean savePage(String target, String formId, String pageId) {
        // Shared save path for the person, contact and labor-contract panels. target and formId
        // say where and which read-only view to re-show, and pageId names the child view to save.
        IFormView childView = this.getView().getView(pageId);
        IFormController formController = childView.getService(IFormController.class);
        formController.registerListener();
        // Runs the child's save operation directly and reads its result instead of relying on the
        // child's own button handling.
        OperationResult result = childView.invokeOperation("save");

        List<IOperateInfo> errOpList = result.getAllErrorOrValidateInfo();
        // Returns false on any error or validation entry and leaves the child open, so callers
        // keep the save and cancel buttons visible.
        if (errOpList.size() > 0) {
            this.getView().showOperationResult(result, ResManager.loadKDString("保存", "EmpFileInfoPlugin_2", "hr-hers-formplugin", new Object[0]));
            return Boolean.valueOf(false);
        }
        this.getView().showSuccessNotification(ResManager.loadKDString("保存成功！", "EmpFileInfoPlugin_3", "hr-hers-formplugin", new Object[0]));
        // The child's btnsave is clicked only after the save succeeded and before the child is
        // closed.
        Button button = (Button) childView.getControl("btnsave");
        button.click();
        childView.close();
        String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // The panel is re-shown only when a person id is present, but true is returned either way,
        // so callers restore the buttons after every successful save.
        if (!HRStringUtils.isEmpty(currentId)) {
            Long personId = Long.valueOf(currentId);
            ShowPamaterInfo.setPamaterShow(target, formId, personId,this.getView());
            return Boolean.valueOf(true);
        }
        return Boolean.valueOf(true);
    }

    //切换按钮状态，并在目标容器中打开编辑页面
    private void setParameter(ParameterBean bean, Long personId) {
        // Used only by the education edit path. Edit is hidden and save shown before the record
        // check, so the buttons switch even when the bean has no object.
        this.getView().setVisible(Boolean.TRUE,new String[]{bean.getSaveButton()});
        this.getView().setVisible(Boolean.FALSE,new String[]{bean.getEditButton()});
        BaseShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.getOpenStyle().setTargetKey(bean.getTargetKey());
        formShowParameter.setFormId(bean.getFormId());
        DynamicObject object = bean.getObject();
        // With no record no editor opens and nothing is cached.
        if (object != null) {
            Long id = Long.valueOf(object.getLong("id"));
            formShowParameter.setPkId(id);
            // The cache key comes from the bean, so the matching save path must read the same key,
            // eduPageId for education.
            String pageId = formShowParameter.getPageId();
            this.getPageCache().put(bean.getCacheId(), pageId);
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.setCustomParam("currentObjectPKId", personId);
            this.getView().showForm(formShowParameter);
        }
    }

}
