/*
 * Drives the mobile form for a regularization request bill, covering both starting a new request
 * and viewing an existing one. On new data, afterCreateNewData fills the model from the show
 * parameters "person", "regbilltype" and "hers_empentrel". afterBindData then chooses one of two
 * paths: it either embeds a read-only child bill form, or it prepares the page for entry and fills
 * the header through RegBaseBillMobUtils. Uploaded and removed images are kept as a JSON map in
 * the "imglistmobile" field. Toolbar buttons follow the bill's auditstatus and each successful
 * operation, and save or submit is cancelled when the work summary is empty.
 */
package kd.hr.hers.formplugin.mobile.reg;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.ImageList;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.workflow.engine.impl.util.ViewFlowchartUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.common.regularenum.RegBillTypeEnum;
import kd.hr.hers.formplugin.web.reg.applybill.RegularBaseUtils;

/**
 * @Description 转正申请mobile表单插件
 */

public class RegBaseBillMobPlugin extends AbstractMobBillPlugIn implements UploadListener {
    // 字段:转正意见
    private static final String KEY_REGCOMMENT = "regcomment";
    // 字段:实际转正日期
    private static final String KEY_EFFECTDATE = "effectdate";
    // 字段:工作总结
    private static final String KEY_WORKSUM = "worksum";
    // 字段:转正类别
    private static final String KEY_REGCATEGORY = "regcategory";
    // 字段:拟转正日期
    private static final String KEY_PREACTUALDATE = "preactualdate";
    // 字段:图片编辑
    private static final String KEY_IMAGE_LISTAP = "imagelistap";
    // panel：图片
    private static final String PANEL_IMG = "panelimg";
    // 主菜单：查看流程图
    private static final String BAR_VIEWFLOWCHART = "bar_viewflowchart";
    // 主菜单：新发起
    private static final String BAR_NEW = "bar_new";
    // panel:查看页面
    private static final String PANEL_VIEW = "panelview";
    // 布局面板
    private static final String FLEX_PANELAP = "flexpanelap3";
    // panel:审核查看
    private static final String PANEL_AUDIT_VIEW = "panelauditview";
    // panel:新发起
    private static final String PANEL_NEW = "panelnew";
    // panel:头部布局面板
    private static final String PANEL_HEAD = "panelhead";
    // 图片字段:头部图片
    private static final String HEAD_IMAGEAP = "imageap";
    // panel:右布局主面板
    private static final String RIGHTMAIN_PANEL = "rightmainpanel";
    // panel:头部布局面板
    private static final String TITLEPANEL_FLEX = "titlepanelflex";
    // panel:考试结果
    private static final String PANEL_EAXMRESULT = "paneleaxmresult";
    // panel:考试成绩
    private static final String PANEL_EXAMSCORE = "panelexamscore";
    // 转正意见：同意转正
    private static final String KEY_REG_COMMENT = "1010";

    /**
     * The cast assumes the control under this key is an ImageList. Registering here routes that
     * control's upload and remove events to upload() and remove() below.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        ImageList image = (ImageList) getView().getControl(KEY_IMAGE_LISTAP);
        image.addUploadListener(this);
    }

    /**
     * Runs only for newly created data, before afterBindData. getEmpEntrelMap returns an empty map
     * when no "hers_empentrel" parameter was passed, so setDefaultValue never receives null.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 构建参数对象
        Map<String, Object> empentrelMap = getEmpEntrelMap();
        // 基本信息
        setDefaultValue(empentrelMap);
    }

    /**
     * Both the view panel and the new panel are hidden first, and then only one path reveals its
     * own panels. The view path runs when the form was opened in VIEW status or with a non-empty
     * "businessKey" parameter. Either way, the existing images, the button state and the records
     * are loaded afterwards.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 设置工作总结为必录项
        setWorkSumMustIput();
        // 更新页面界面
        getView().setVisible(Boolean.FALSE, new String[]{PANEL_VIEW, PANEL_NEW});
        // 显示图片及标题面板
        getView().setVisible(Boolean.TRUE, new String[]{PANEL_IMG, TITLEPANEL_FLEX, KEY_IMAGE_LISTAP});
        // 构建参数对象
        Map<String, Object> empentrelMap = getEmpEntrelMap();
        // 获取页面初始状态
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // The status comes from how the form was opened, not from the bill data, so a saved bill
        // opened for editing takes the new-entry path.
        OperationStatus status = formShowParameter.getStatus();
        // 页面业务主键
        String bizKey = (String)getView().getFormShowParameter().getCustomParam("businessKey");
        // 跳转查看页面
        if (OperationStatus.VIEW.equals(status) || HRStringUtils.isNotEmpty(bizKey)) {
            // This method checks "businessKey" again to choose between the audit container and the
            // plain view container.
            shwoMoBillView();
        } else {
            // 新发起
            // 基本信息
            DynamicObject employeeObj = (DynamicObject)getView().getModel().getValue("bemployee");
            // 没有异动
            if (null != employeeObj && empentrelMap.isEmpty()) {
                // When no employee-relation data came with the show parameters but the model
                // already holds an employee, the data is queried by that employee's id so the
                // header can still be filled.
                empentrelMap =
                    RegBaseBillMobUtils.getInstance().getEmpentrelByEmployee(employeeObj.getString("id"));
            }
            // 更新页面界面
            getView().setVisible(Boolean.TRUE, new String[]{PANEL_NEW, KEY_IMAGE_LISTAP});
            getView().setVisible(Boolean.FALSE, new String[]{RIGHTMAIN_PANEL});
            // In new-entry mode the image list stays editable, while the view path disables it.
            getView().setEnable(Boolean.TRUE, new String[]{KEY_IMAGE_LISTAP});
            // 基本信息
            RegBaseBillMobUtils.getInstance().initHeadPersonInfo(this, empentrelMap);
        }

        // 查询已经存在的附件
        RegularBaseUtils.setMobileImgList(this);
        // 根据状态设置按钮
        initBtnIsvisibe();
        // 显示流单记录
        RegBaseBillMobUtils.getInstance().showRecrod(getView());
    }

    /**
     * 设置工作总结为必录项
     */
    private void setWorkSumMustIput() {
        // 控件:工作总结
        TextEdit workSum = (TextEdit)this.getView().getControl(KEY_WORKSUM);
        // This only marks the control as mandatory on the page. saveOrSubmitValidat makes its own
        // emptiness check and cancels save or submit.
        workSum.setMustInput(Boolean.TRUE);
    }

    /**
     * 查看页面操作
     */
    private void shwoMoBillView() {
        // 页面业务主键
        String bizKey = (String)getView().getFormShowParameter().getCustomParam("businessKey");
        // 更新页面界面
        getView().setVisible(Boolean.TRUE, new String[]{PANEL_VIEW});
        // Images are read-only whenever the bill is shown through the embedded view.
        getView().setEnable(Boolean.FALSE, new String[]{KEY_IMAGE_LISTAP});
        // 显示移动查看页面
        MobileBillShowParameter mobileBillParameter = new MobileBillShowParameter();
        // The bill is shown by a separate form placed inside a container of this page, not by this
        // page's own fields.
        mobileBillParameter.setFormId("hers_regmobbillview");
        // 设置页面打开方式
        mobileBillParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // The container defaults to the view panel. With a businessKey it becomes the audit panel,
        // and the view panel and flexpanelap3 are hidden so that only one container shows the
        // child.
        String targetKey = PANEL_VIEW;
        if (HRStringUtils.isNotEmpty(bizKey)) {
            targetKey = PANEL_AUDIT_VIEW;
            getView().setVisible(Boolean.TRUE, new String[]{PANEL_AUDIT_VIEW});
            getView().setVisible(Boolean.FALSE, new String[]{PANEL_VIEW, FLEX_PANELAP});
        }
        // 装载到指定容器
        mobileBillParameter.getOpenStyle().setTargetKey(targetKey);
        // 单据ID
        Object pkValue = getView().getModel().getDataEntity().getPkValue();
        // The child opens the same record as this page, by its primary key, in VIEW status.
        mobileBillParameter.setPkId(pkValue);
        // 页面组件修改
        mobileBillParameter.setStatus(OperationStatus.VIEW);
        // The child page is looked up by page id only after showForm, and the adjustments below
        // are skipped if no view is found for that id.
        getView().showForm(mobileBillParameter);
        // 获取子页面对象
        IFormView childView = getView().getView(mobileBillParameter.getPageId());
        if (null != childView) {
            // In audit mode, this page's title and right panels and the child's header panel and
            // image are hidden. Otherwise, the child's exam score and result panels are hidden.
            // sendFormAction then pushes the child's changes to the client.
            if (!HRStringUtils.isEmpty(bizKey)) {
                getView().setVisible(Boolean.FALSE, new String[]{TITLEPANEL_FLEX});
                getView().setVisible(Boolean.FALSE, new String[]{RIGHTMAIN_PANEL});
                childView.setVisible(Boolean.FALSE, new String[]{PANEL_HEAD, HEAD_IMAGEAP});
            } else {
                childView.setVisible(Boolean.FALSE, new String[]{PANEL_EXAMSCORE, PANEL_EAXMRESULT});
            }
            // 格式化子页面
            getView().sendFormAction(childView);
        }
    }

    /**
     * 获取异动前没有定义属性信息
     *
     * @return 异动前信息
     */
    private Map<String, Object> getEmpEntrelMap() {
        // The unchecked cast assumes the parameter holds a map. A new empty HashMap stands in when
        // the parameter is absent, so callers can use isEmpty and get without null checks.
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Map<String, Object> empentrelMap =
            (Map<String, Object>)formShowParameter.getCustomParam("hers_empentrel");
        Map<String, Object> emptyMap = new HashMap<>(16);
        return null == empentrelMap ? emptyMap : empentrelMap;
    }

    /**
     * 基本信息赋初始值
     * 
     * @param empentrelMap
     *            异动前的界面值
     */
    private void setDefaultValue(Map<String, Object> empentrelMap) {
        // 获取主的员工信息
        Long personId = (Long)getView().getFormShowParameter().getCustomParam("person");
        // 单据类型
        String regBillType = (String)getView().getFormShowParameter().getCustomParam("regbilltype");
        // 个人
        getView().getModel().setValue("regbilltype",
            HRStringUtils.isEmpty(regBillType) ? RegBillTypeEnum.EMP.getStatus() : regBillType);
        // 默认设置基础信息
        getView().getModel().setValue("person", personId);
        // 默认设置任职经历
        getView().getModel().setValue("bemployee", (Long)empentrelMap.get("employee"));
        // 设置移动转正申请单
        RegularBaseUtils.setBaseFieldValue(this);
        // 是否移动发起
        getView().getModel().setValue("ismobile", "1");
        // 转正类别默认值
        getView().getModel().setValue(KEY_REGCATEGORY, KEY_REG_COMMENT);
        // 获取员工信息
        DynamicObject personObj = (DynamicObject)getView().getModel().getValue("person");
        // 当前信息
        if (null == personObj) {
            // Before this point, regbilltype defaults to the EMP status when the parameter is
            // empty, and regcategory defaults to "1010". The person reference is read back after
            // setting the Long id; when it cannot be resolved, the hidden fields, bemployee and
            // the employee-relation fields are cleared. The date defaults below are then skipped.
            RegularBaseUtils.setHiddenFieldValue(getView().getModel(), null, Boolean.TRUE);
            getView().getModel().setValue("bemployee", null);
            RegularBaseUtils.setEmpentrelFieldValue(this, null, Boolean.TRUE);
            return;
        }
        // 构建数据
        Map<String, Object> orgMessageMap = RegularBaseUtils.setERFileRel(this, personObj);
        // The organization data derived from the person fills the hidden fields. Both the planned
        // and the actual regularization dates take "preregulardate", so effectdate starts equal to
        // preactualdate. If the map lacks these keys, the fields are set to null.
        RegularBaseUtils.setHiddenFieldValue(this.getModel(), orgMessageMap, Boolean.FALSE);
        // 入职日期
        getView().getModel().setValue("entrydate", empentrelMap.get("startdate"));
        // 试用期限
        getView().getModel().setValue("probation", empentrelMap.get("probation"));
        // 计量单位
        getView().getModel().setValue("probationunit", empentrelMap.get("probationunit"));
        // 拟转正日期
        getView().getModel().setValue("preactualdate", empentrelMap.get("preregulardate"));
        // 实际转正日期
        getView().getModel().setValue("effectdate", empentrelMap.get("preregulardate"));
    }

    /**
     * Only effectdate and worksum changes are handled, and both mark the model as changed. On an
     * effectdate change, the category is recomputed only while regcomment's id equals "1010".
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // 转正意见
        DynamicObject regCommentObj = (DynamicObject)getView().getModel().getValue(KEY_REGCOMMENT);
        switch (e.getProperty().getName()) {
            // 实际转正日期发生变更
            case KEY_EFFECTDATE:
                // 同意转正时根据实际转正日期设置转正类别
                if (null != regCommentObj && HRStringUtils.equals(KEY_REG_COMMENT, regCommentObj.getString("id"))) {
                    Date preactualDate = (Date)getView().getModel().getValue(KEY_PREACTUALDATE);
                    Date effectDate = (Date)getView().getModel().getValue(KEY_EFFECTDATE);
                    // 实际转正日期<拟转正日期 --> 提前转正
                    if (null != effectDate && null != preactualDate && effectDate.before(preactualDate)) {
                        // The comparison is strict. An actual date one day before the planned date
                        // gives 1020, the same day gives 1030, and a null date on either side also
                        // gives 1030.
                        getView().getModel().setValue(KEY_REGCATEGORY, 1020L);
                    } else {
                        getView().getModel().setValue(KEY_REGCATEGORY, 1030L);
                    }
                }
                // 设置为修改为true标识数据发生变化
                this.getView().getModel().setDataChanged(Boolean.TRUE);
                break;
            case KEY_WORKSUM:
                // 设置为修改为true标识数据发生变化
                this.getView().getModel().setDataChanged(Boolean.TRUE);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        // save_mobile and submit share the same validation, which may cancel the operation.
        // viewflowchart and new always cancel the platform operation after doing their own work.
        FormOperate formOperate = (FormOperate)e.getSource();
        switch (formOperate.getOperateKey()) {
            case "save_mobile":
                saveOrSubmitValidat(e);
                break;
            case "submit":
                saveOrSubmitValidat(e);
                break;
            // 查看流程图
            case "viewflowchart":
                // 单据ID
                Object pkValue = getView().getModel().getDataEntity().getPkValue();
                // The workflow process instance is found from the bill's primary key. The chart is
                // opened directly, and the operation is then cancelled so nothing else runs.
                Long wfprocInstId = RegBaseBillMobUtils.getInstance().getWfprocInstId(String.valueOf(pkValue));
                ViewFlowchartUtil.viewFlowChartOnMobile(getView(), String.valueOf(wfprocInstId));
                e.setCancel(Boolean.TRUE);
                break;
            // 新发起单据
            case "new":
                // 基本信息
                DynamicObject employeeObj = (DynamicObject)getView().getModel().getValue("bemployee");
                // 基本信息
                DynamicObject personObj = (DynamicObject)getView().getModel().getValue("person");
                // A new bill is opened only when both the employee and the person are set. The
                // duplicate check is given no event and no bill number, and the employee-relation
                // data is re-queried for the employee rather than taken from the current page.
                if (null != employeeObj && null != personObj) {
                    String employeeStr = employeeObj.getString("id");
                    // 验证是否存在重复的转正单
                    RegBaseBillMobUtils.getInstance().validatRegMobileBill(null, Long.parseLong(employeeStr), null);
                    // 异动的信息
                    Map<String, Object> empentrelObjMap =
                        RegBaseBillMobUtils.getInstance().getEmpentrelByEmployee(employeeStr);
                    // 打开窗口
                    RegBaseBillMobUtils.getInstance().showRegMoblieBill(empentrelObjMap, this, personObj.getLong("id"),
                        null, OperationStatus.ADDNEW);
                }
                // The cancel applies even when nothing was opened, so "new" never runs as a
                // platform operation.
                e.setCancel(Boolean.TRUE);
                break;
            default:
                break;
        }
    }

    /**
     * 保存或提交前验证
     * 
     * @param e
     *            事件对象
     */
    private void saveOrSubmitValidat(BeforeDoOperationEventArgs e) {

        // An empty work summary cancels the operation, shows an error notification and returns
        // before the duplicate-bill check.
        String workSum = (String)getView().getModel().getValue(KEY_WORKSUM);
        // 验证必填
        if (HRStringUtils.isEmpty(workSum)) {
            e.setCancel(Boolean.TRUE);
            this.getView()
                .showErrorNotification(
                    ResManager.loadKDString("请填写工作总结", "RegBaseBillMobPlugin_4", "hr-hers-formplugin", new Object[0]));
            return;
        }
        DynamicObject personObj = (DynamicObject)getView().getModel().getValue("person");
        // The duplicate check runs only when a person and an employee are set. It receives the
        // event so it can cancel, along with this bill's number.
        if (null != personObj) {
            DynamicObject employeeObj = (DynamicObject)getView().getModel().getValue("bemployee");
            String billNo = (String)getView().getModel().getValue("billno");
            if (null != employeeObj) {
                RegBaseBillMobUtils.getInstance().validatRegMobileBill(e, employeeObj.getLong("id"), billNo);
            }
        }
    }

    /**
     * Only the image list control is handled. Its new URLs are appended under the "imagelistap"
     * key of the JSON map held in "imglistmobile". For example, stored ["a"] plus an upload of
     * ["b","c"] gives ["a","b","c"].
     */
    @Override
    public void upload(UploadEvent e) {
        Control source = (Control)e.getSource();
        Object[] urls = e.getUrls();
        switch (source.getKey()) {
            case KEY_IMAGE_LISTAP:
                List<String> imgUrlList = Lists.newArrayListWithCapacity(urls.length);
                for (int i = 0; i < urls.length; i++) {
                    imgUrlList.add((String)urls[i]);
                }
                Map<String, List<String>> imageUrlMap = new HashMap<>(64);
                String imageUrlStr = (String)this.getView().getModel().getValue("imglistmobile");
                // 已有图片时追加
                if (!HRStringUtils.isEmpty(imageUrlStr)) {
                    // Existing JSON is read back and extended in place. This relies on the stored
                    // map already having an "imagelistap" entry.
                    imageUrlMap = (Map<String, List<String>>)SerializationUtils.fromJsonString(imageUrlStr, Map.class);
                    imageUrlMap.get(KEY_IMAGE_LISTAP).addAll(imgUrlList);
                } else {
                    // With no stored value, a fresh map holds just this upload's URLs.
                    imageUrlMap.put(KEY_IMAGE_LISTAP, imgUrlList);
                }
                this.getView().getModel().setValue("imglistmobile", SerializationUtils.toJsonString(imageUrlMap));

                break;
            default:
                break;
        }
    }

    @Override
    public void remove(UploadEvent evt) {
        Control source = (Control)evt.getSource();
        if (HRStringUtils.equals(source.getKey(), KEY_IMAGE_LISTAP)) {
            // The indexes arrive as Objects and are cast to Integer. When "imglistmobile" is
            // empty, nothing is removed.
            Object[] indexes = evt.getIndexes();
            List<Integer> imageIndices = Lists.newArrayListWithCapacity(indexes.length);
            for (Object index : indexes) {
                imageIndices.add((Integer)index);
            }
            String imageUrlStr = (String)this.getView().getModel().getValue("imglistmobile");
            if (!HRStringUtils.isEmpty(imageUrlStr)) {
                Map<String, List<String>> imageUrlMap =
                    (Map<String, List<String>>)SerializationUtils.fromJsonString(imageUrlStr, Map.class);
                // 已经存在的集合
                List<String> oldUrl = imageUrlMap.get(KEY_IMAGE_LISTAP);
                // For example, with [a, b, c] and indexes 0 and 2, the descending sort gives 2
                // then 0, which removes c and then a and leaves [b].
                imageIndices.sort(Collections.reverseOrder());
                for (Integer imageIndex : imageIndices) {
                    // The int cast selects List.remove(int). Without it, remove(Object) would
                    // search the String URLs for an Integer and remove nothing. Indexes are
                    // applied from the highest down, so each still points at its image.
                    oldUrl.remove((int)imageIndex);
                }
                // The trimmed list is written back and the whole map is re-serialized into the
                // same field.
                imageUrlMap.put(KEY_IMAGE_LISTAP, oldUrl);
                this.getView().getModel().setValue("imglistmobile", SerializationUtils.toJsonString(imageUrlMap));
            }
        }
    }

    /**
     * 根据状态设置可见的按钮
     */
    private void initBtnIsvisibe() {
        // 单据状态
        String auditStatus = (String)this.getView().getModel().getValue("auditstatus");
        // 首先设置查看流程图，新发起不可见
        getView().setVisible(Boolean.FALSE, new String[]{BAR_NEW, BAR_VIEWFLOWCHART});
        // 根据单据状态判断按钮显示
        if (!HRStringUtils.isEmpty(auditStatus)) {
            // The "new" and view-flowchart buttons are always hidden first, and each status then
            // passes its own button list. Status F passes null, while an empty or unlisted status
            // keeps only that initial hiding.
            switch (auditStatus) {
                case "A":
                    // 设置可见按钮--保存和提交
                    RegularBaseUtils.setVisibleBtn(this, new String[]{"bar_save", "bar_submit"});
                    break;
                case "E":
                    // 设置可见按钮--查看流程图和新发起
                    RegularBaseUtils.setVisibleBtn(this, new String[]{BAR_NEW, "bar_viewflowchart"});
                    break;
                case "D":
                case "C":
                    RegularBaseUtils.setVisibleBtn(this, new String[]{"bar_viewflowchart"});
                    break;
                case "F":
                    RegularBaseUtils.setVisibleBtn(this, null);
                    break;
                case "B":
                    RegularBaseUtils.setVisibleBtn(this, new String[]{"bar_unsubmit", "bar_viewflowchart"});
                    break;
                case "G":
                    RegularBaseUtils.setVisibleBtn(this, new String[]{"bar_edit", "bar_viewflowchart"});
                    break;
                default:
                    break;
            }
        }

        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // This runs after the switch. For a bill in status A opened in EDIT status, it forces save
        // visible and edit hidden, whatever the switch set.
        if (OperationStatus.EDIT.equals(status) && HRStringUtils.equals(auditStatus, "A")) {
            getView().setVisible(Boolean.TRUE, new String[]{"bar_save"});
            getView().setVisible(Boolean.FALSE, new String[]{"bar_edit"});
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        OperationResult operationResult = e.getOperationResult();
        // Failed operations, or a null result, leave the buttons untouched. Only the four keys
        // below change them.
        if (null != operationResult && operationResult.isSuccess()) {
            switch (e.getOperateKey()) {
                // 提交成功
                case "submit":
                    // 设置不可见按钮--新发起和查看流程图
                    getView().setVisible(Boolean.FALSE, new String[]{BAR_NEW, BAR_VIEWFLOWCHART});
                    // 设置可见按钮--查看流程图
                    RegularBaseUtils.setVisibleBtn(this, new String[]{BAR_VIEWFLOWCHART});
                    // submit shows the success page after its buttons have been set.
                    this.showSubmitSuccess();
                    break;
                // 编辑成功
                case "edit":
                    // 设置状态为编辑
                    getView().setStatus(OperationStatus.EDIT);
                    // 设置不可见按钮--新发起和查看流程图
                    getView().setVisible(Boolean.FALSE, new String[]{BAR_NEW, BAR_VIEWFLOWCHART});
                    getView().setVisible(Boolean.TRUE, new String[]{KEY_IMAGE_LISTAP, PANEL_IMG});
                    // 设置可见按钮--提交和保存
                    RegularBaseUtils.setVisibleBtn(this, new String[]{"bar_submit", "bar_save"});
                    break;
                // 撤回
                case "unsubmit_form":
                    // 设置不可见按钮--新发起和查看流程图
                    getView().setVisible(Boolean.FALSE, new String[]{BAR_NEW, BAR_VIEWFLOWCHART});
                    // 设置可见按钮--编辑和提交
                    RegularBaseUtils.setVisibleBtn(this, new String[]{"bar_edit", "bar_submit"});
                    break;
                // 作废
                case "discard":
                    // 设置不可见按钮--新发起和查看流程图
                    getView().setVisible(Boolean.FALSE, new String[]{BAR_NEW, BAR_VIEWFLOWCHART});
                    RegularBaseUtils.setVisibleBtn(this, null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 提交之后显示信息
     */
    private void showSubmitSuccess() {
        // The message map from the helper is extended with the picture path and localized texts
        // keyed by the control names of the hers_regmobmessage page. The current bill entity is
        // registered under "regularform" before that page is opened.
        RegBaseBillMobUtils regBaseBillMobUtils = RegBaseBillMobUtils.getInstance();
        // warnmessage
        Map<String, Object> paramMap = regBaseBillMobUtils.getWarnMessage();
        // 显示图片
        paramMap.put(HEAD_IMAGEAP, "/images/mobile/emotion/hr_tjcg_78_80.png");
        // 您的转正已提交
        paramMap.put("lblmessageone",
            ResManager.loadKDString("您的转正申请已提交", "RegBaseBillMobPlugin_0", "hr-hers-formplugin", new Object[0]));
        // 请您耐心等待审核
        paramMap.put("lblmessagetwo",
            ResManager.loadKDString("请您耐心等待HR审核", "RegBaseBillMobPlugin_1", "hr-hers-formplugin", new Object[0]));
        // 返回
        paramMap.put("btngoback",
            ResManager.loadKDString("返回首页", "RegBaseBillMobPlugin_2", "hr-hers-formplugin", new Object[0]));
        // 查看转正单
        paramMap.put("btnrebbill",
                ResManager.loadKDString("查看我的转正申请", "RegBaseBillMobPlugin_3", "hr-hers-formplugin", new Object[0]));
        // 设置其他参数，用于处理后续返回按钮的显示
        regBaseBillMobUtils.setMessageMap(paramMap, new DynamicObject[] {this.getView().getModel().getDataEntity()}, "regularform");
        // 显示自定义页面
        regBaseBillMobUtils.showgPage("hers_regmobmessage", this, paramMap);
    }

}
