/*
 * Drives the view of a file change bill. After binding, it fills the header with the person's
 * photo and organisation details, hides panels whose entries are empty, sets the toolbar buttons
 * from the audit status, and colours the changed cells in each entry grid. Toolbar clicks either
 * approve the bill or open a repulse page through helper factories, then re-run the button logic
 * in its post-operation mode. The repulse page's close callback shows a success notice. The static
 * entry list is shared by the hiding and colouring steps.
 */
package kd.hr.hers.formplugin.web.file.person.worktable.filechange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.dataservice.person.factory.HersDataFactory;
import kd.hr.hers.business.file.factory.ERFileChangeBillFactory;
import kd.hr.hers.business.file.helper.ERFileChangeBillHelper;
import kd.hr.hers.business.file.helper.ERFileTransactionHelper;

public class FileChangeBillPlugin extends HRDynamicFormBasePlugin {
    private static Log logger;

    static {
        logger = LogFactory.getLog(FileChangeBillPlugin.class);
    }

    /**
     * Each key is used three ways: as a model entry name, as the key of its grid control, and,
     * with "panel" appended, as the key of the panel that holds the grid. The head picture entry
     * is not in this list and is handled separately.
     */
    private static final String[] entryEntitys = {
            "personbasicentry",// 基础信息
            "percreentry",//证件档案
            "practqualentry",// 专业资格
            "projectexpentry",// 项目经验
            "extcertifyentry",// 持证情况
            "protitleentry",// 职称证书
            "lgabilityentry",// 语言能力
            "proskillevaentry",// 技能评估
            "ocpqualentry",// 从业资格
            "socialrelentry",// 社会关系
            "workexpentry",// 工作经历
            "educationexpentry",// 教育经历
            "bankcardentry",// 银行卡
            "hobbyentry",// 兴趣爱好
            "immcreentry",// 移民信息
            "appraiseentry"// 人才评价
    };

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        String[] itemKeys = {"tbmain"};
        // Listening on the "tbmain" toolbar is what routes "bar_approve" and "bar_repulse" clicks
        // to itemClick.
        this.addItemClickListeners(itemKeys);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IDataModel model = getModel();
        // The changed flag is read before the display steps run. If it was clear, it is cleared
        // again at the end, so the bill does not look modified just because it was displayed.
        boolean isChanged = model.getDataChanged();

        // 加载单据头部
        this.loadBillTopInfo();

        // 隐藏空分录
        this.hidenEmptyEntry();

        // 根据操作隐藏按钮
        this.afterOperateHideBtn(null);
        // 设置分录字段颜色
        this.setEntryColor();
        // 设置状态为已保存状态
        if (!isChanged) {
            model.setDataChanged(false);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        IFormView view = this.getView();
        String actionId = closedCallBackEvent.getActionId();
        // Only the callback with this action id is handled. Its return data is expected to be a
        // map whose "repulseflag" entry decides whether the notice appears.
        if ("hers_filechangerepulse".equals(actionId)) {
            @SuppressWarnings("unchecked") Map<String, Boolean> repulseMap = (Map<String, Boolean>) closedCallBackEvent.getReturnData();
            if (repulseMap != null) {
                Boolean repulseflag = repulseMap.get("repulseflag");
                if (repulseflag) {
                    view.showSuccessNotification(ResManager.loadKDString("打回成功", "FileChangeBillPlugin_0", "hr-hers-formplugin", new Object[0]));
                }
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        // 获取异动申请单助手
        ERFileTransactionHelper transactionHelper = ERFileChangeBillFactory.getERFileTransactionHelper();
        ERFileChangeBillHelper changeBillHelper = ERFileChangeBillFactory.getERFileChangeBillHelper();

        switch (itemKey) {
            // 审核通过
            case "bar_approve":
                // The bill is approved by its own id. The success notice and the switch of buttons
                // to post-operation mode happen only if the call returns normally.
                transactionHelper.checkPassBill((Long) model.getValue("id"));
                view.showSuccessNotification(ResManager.loadKDString("审核成功", "FileChangeBillPlugin_1", "hr-hers-formplugin", new Object[0]));
                this.afterOperateHideBtn("bar_approve");
                break;
            // 打回
            case "bar_repulse":
                List<Long> repulseList = new ArrayList<>();
                repulseList.add((Long) model.getValue("id"));
                changeBillHelper.showRepulsePage(this, repulseList);
                // The buttons are switched as soon as the repulse page opens, before its close
                // callback reports the outcome.
                this.afterOperateHideBtn("bar_repulse");
                break;
            default:
                break;
        }
    }

    /**
     * With a null operation, the buttons follow the audit status: status "B" hides only close, and
     * any other status hides approve and repulse. With any non-null operation, both action buttons
     * are hidden and close is shown. Buttons not named here keep whatever visibility the form
     * defines.
     */
    private void afterOperateHideBtn(String operate) {
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        if (operate == null) {
            String auditStatus = (String) model.getValue("auditstatus");
            if ("B".equals(auditStatus)) {
                view.setVisible(Boolean.FALSE, new String[]{"bar_close"});
            } else {
                view.setVisible(Boolean.FALSE, new String[]{"bar_approve"});
                view.setVisible(Boolean.FALSE, new String[]{"bar_repulse"});
            }
        } else {
            view.setVisible(Boolean.FALSE, new String[]{"bar_approve"});
            view.setVisible(Boolean.FALSE, new String[]{"bar_repulse"});
            view.setVisible(Boolean.TRUE, new String[]{"bar_close"});
        }
    }

    /**
     * 隐藏空分录
     */
    private void hidenEmptyEntry() {
        // An entry with no rows hides its panel, so "bankcardentry" hides "bankcardentrypanel".
        for (String entryEntity : entryEntitys) {
            DynamicObjectCollection collection = this.getModel().getEntryEntity(entryEntity);
            if (collection.size() == 0) {
                this.getView().setVisible(Boolean.FALSE, new String[]{entryEntity + "panel"});
            }
        }

        DynamicObjectCollection headCollection = this.getModel().getEntryEntity("headpicentry");
        if (headCollection.size() == 0) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"headpicentrypanel"});
        } else {
            // Only the first head picture row is read. Its stored before and after image keys are
            // turned into full URLs for the two image controls.
            DynamicObject dynamicObject = headCollection.get(0);
            String beforeHeadKey = dynamicObject.getString("beforeheadpic");
            String afterHeadKey = dynamicObject.getString("afterheadpic");
            Image headBeforeAp = (Image) this.getView().getControl("beforeheadap");
            Image headAfterAp = (Image) this.getView().getControl("afterheadap");
            headBeforeAp.setUrl(HRImageUrlUtil.getImageFullUrl(beforeHeadKey));
            headAfterAp.setUrl(HRImageUrlUtil.getImageFullUrl(afterHeadKey));
        }
    }

    /**
     * 修改字段对应的控件的颜色标记
     */
    private void setEntryColor() {
        IDataModel model = this.getModel();
        for (String entryEntity : entryEntitys) {
            // The basic info entry is left out of colouring, although hidenEmptyEntry can still
            // hide it when it is empty.
            if (!"personbasicentry".equals(entryEntity)) {
                DynamicObjectCollection collection = model.getEntryEntity(entryEntity);
                if (collection.size() > 0) {
                    EntryGrid entryGrid = this.getControl(entryEntity);
                    List<CellStyle> cellStyleList = new ArrayList<>();
                    ERFileChangeBillHelper changeBillHelper = ERFileChangeBillFactory.getERFileChangeBillHelper();
                    // The helper supplies a prefix for each entry. Each row stores its changed
                    // field names as JSON in the prefix plus "changeidenti", and each name is
                    // prefixed again to form the cell key. With prefix p, a stored set ["x"]
                    // colours the cell "px" in that row.
                    String entryFlag = changeBillHelper.getEntryFlagByEntryName(entryEntity);
                    for (int i = 0; i < collection.size(); i++) {
                        // 取出标识的修改信息字段
                        String changeKeys = collection.get(i).getString(entryFlag + "changeidenti");
                        // A row whose JSON fails to parse is logged and skipped, and the remaining
                        // rows are still coloured.
                        try {
                            // 解析修改信息
                            Set<String> changeFieldSet = HRJSONUtils.cast(changeKeys, Set.class);
                            // 设置每个已修改字段字体颜色以作标识
                            for (String changeField : changeFieldSet) {
                                CellStyle cellStyle = new CellStyle();
                                cellStyle.setRow(i);
                                cellStyle.setFieldKey(entryFlag + changeField);
                                cellStyle.setForeColor("#26B175");
                                cellStyleList.add(cellStyle);
                            }
                        } catch (IOException e) {
                            logger.error(e);
                        }
                    }
                    // Styles for all rows of one grid are collected first and applied in a single
                    // call.
                    entryGrid.setCellStyle(cellStyleList);
                }
            }
        }
    }

    /**
     * 加载单据头部信息
     */
    private void loadBillTopInfo() {
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        DynamicObject person = (DynamicObject) model.getValue("person");

        HRBaseServiceHelper empposoHelper = new HRBaseServiceHelper("hers_empposorgrel");
        QFilter personFilter = new QFilter("person", "=", person.getLong("id"));
        QFilter isprimaryFilter = new QFilter("isprimary", "=", Boolean.TRUE);
        QFilter businessFilter = new QFilter("businessstatus", "=", "1");
        // The primary relation with businessstatus "1" keys the basic-info lookup by its id, not the
        // person id. A person without one (left or not yet active) gets id 0, which finds no basic
        // info, so the header keeps the default picture.
        DynamicObject empposoDy = empposoHelper.queryOriginalOne("id", new QFilter[]{personFilter, isprimaryFilter, businessFilter});
        long empposId = empposoDy == null ? 0L : empposoDy.getLong("id");

        // 获取人员档案基础信息
        Map<String, Object> personInfo = HersDataFactory.getPersonDataInstance().queryPersonBasicInfo(empposId);

        Image headPic = (Image) view.getControl("personheadimage");
        Label personNameAp = (Label) view.getControl("personname");
        Label adminorgAp = (Label) view.getControl("adminorgname");
        Label personPhoneAp = (Label) view.getControl("personphone");
        Label positionNameAp = (Label) view.getControl("positionname");

        // The basic info map uses upper-case keys. Any missing key yields null, which the empty
        // checks below treat as empty.
        String imgUrl = (String) personInfo.get("PERSONHEADIMAGE");
        String personName = (String) personInfo.get("PERSONNAME");
        String adminorgName = (String) personInfo.get("ADMINORGNAME");
        String positionName = (String) personInfo.get("POSITIONNAME");
        String jobName = (String) personInfo.get("JOBNAME");
        String personPhone = (String) personInfo.get("PERSONPHONE");

        // With no stored image, a fixed default picture path is used.
        if (!HRStringUtils.isEmpty(imgUrl)) {
            headPic.setUrl(HRImageUrlUtil.getImageFullUrl(imgUrl));
        } else {
            headPic.setUrl("/images/pc/emotion/default_person_82_82.png");
        }
        // An empty value leaves the label text unchanged rather than clearing it.
        if (!HRStringUtils.isEmpty(personName)) {
            personNameAp.setText(personName);
        }
        if (!HRStringUtils.isEmpty(adminorgName)) {
            adminorgAp.setText(adminorgName);
        }
        // The position name falls back to the job name, which is set even if it is empty or null.
        if (!HRStringUtils.isEmpty(positionName)) {
            positionNameAp.setText(positionName);
        } else {
            positionNameAp.setText(jobName);
        }

        if (!HRStringUtils.isEmpty(personPhone)) {
            personPhoneAp.setText(personPhone);
        }
    }
}
