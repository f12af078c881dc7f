package kd.hr.hers.business.retire.service;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;

/**
 * 退休申请单编辑服务
 */
public class RetireApplyBillEditService {

    /**
     * 从人员非时序属性带到单据的字段
     */
    private static final List<String> PERSON_FIELDS = Arrays.asList("gender", "birthday", "age", "beginservicedate",
            "nationality", "nativeplace", "regresidence");

    private static final String DEFAULT_HEAD = "/images/pc/emotion/default_person_82_82.png";

    private RetireApplyBillEditService() {
    }

    /**
     * 发起退休前校验人员的进行中事务
     * A person may not have another retirement application that is not discarded or rejected, a
     * quit bill in progress, or a transfer that is pending, running or waiting to take effect.
     *
     * @param personId 人员id，0为未选人员
     * @param billNo   当前单据编号，新单据为null
     * @return 提示信息；可以发起时为空字符串
     */
    public static String checkTransactionalBeforeEdit(long personId, Object billNo) {
        if (personId == 0L) {
            return "";
        }
        DynamicObject person = new HRBaseServiceHelper("hers_person").queryOriginalOne("name",
                new QFilter[]{new QFilter("id", "=", personId)});
        String personName = person == null ? "" : person.getString("name");
        QFilter personFilter = new QFilter("person", "=", personId);
        QFilter retireFilter = new QFilter("auditstatus", "not in", Arrays.asList("E", "F"));
        if (billNo != null) {
            retireFilter.and(new QFilter("billno", "!=", billNo));
        }
        DynamicObject retireBill = new HRBaseServiceHelper("hers_retireapplybill").queryOriginalOne("billno",
                new QFilter[]{personFilter, retireFilter});
        if (retireBill != null) {
            return MessageFormat.format(ResManager.loadKDString("{0}已存在退休申请单{1}，不可重复发起退休",
                    "RetireApplyBillEditService_0", "hr-hers-business"), personName, retireBill.getString("billno"));
        }
        DynamicObject quitBill = new HRBaseServiceHelper("hers_quitapplybill").queryOriginalOne("billno",
                new QFilter[]{personFilter, new QFilter("auditstatus", "in", Arrays.asList("A", "B", "C", "D", "G"))});
        if (quitBill != null) {
            return MessageFormat.format(ResManager.loadKDString("{0}存在离职单据{1}，不可发起退休",
                    "RetireApplyBillEditService_1", "hr-hers-business"), personName, quitBill.getString("billno"));
        }
        DynamicObject transferBill = new HRBaseServiceHelper("hers_basetransferbill").queryOriginalOne("billno",
                new QFilter[]{personFilter, new QFilter("transferstatus", "in", Arrays.asList("0", "1", "4"))});
        if (transferBill != null) {
            return MessageFormat.format(ResManager.loadKDString("{0}存在进行中的调动单据{1}，不可发起退休",
                    "RetireApplyBillEditService_2", "hr-hers-business"), personName, transferBill.getString("billno"));
        }
        return "";
    }

    /**
     * 设置单据头信息
     * The head labels show the bill number, the person, the filler, the fill date and the HR BU;
     * the head image shows the person's photo.
     *
     * @param model 单据模型
     * @param view  单据视图
     */
    public static void setBillHeadFieldInfo(IDataModel model, IFormView view) {
        setLabelText(view, "lblbillno", model.getValue("billno"));
        setLabelText(view, "lblpersonname", model.getValue("person"));
        setLabelText(view, "lblcreator", model.getValue("filliner"));
        setLabelText(view, "lblcreatetime", model.getValue("fillindate"));
        setLabelText(view, "lblhrbuap", model.getValue("org"));
        DynamicObject person = (DynamicObject) model.getValue("person");
        setImage(view, "imghead", person == null ? null : person.getString("headsculpture"));
    }

    private static void setLabelText(IFormView view, String labelKey, Object value) {
        Control control = view.getControl(labelKey);
        if (!(control instanceof Label)) {
            return;
        }
        String text;
        if (value instanceof DynamicObject) {
            text = ((DynamicObject) value).getString("name");
        } else if (value instanceof Date) {
            text = HRDateTimeUtils.formatDate((Date) value);
        } else {
            text = value == null ? "" : String.valueOf(value);
        }
        ((Label) control).setText(text);
    }

    private static void setImage(IFormView view, String imageKey, String imageUrl) {
        Control control = view.getControl(imageKey);
        if (control instanceof Image) {
            ((Image) control).setUrl(imageUrl == null || imageUrl.isEmpty() ? DEFAULT_HEAD
                    : HRImageUrlUtil.getImageFullUrl(imageUrl));
        }
    }

    /**
     * 从提前退休列表带入组织信息
     * The person's file gives the bill's HR BU (org), its HR BU, admin org and employee group before
     * retirement, and the defaults of the post-retirement ones.
     *
     * @param model      单据模型
     * @param personJson 人员档案（org、affiliateadminorg、empgroup 为id）
     */
    public static void setOrgInfoOnPreRetire(IDataModel model, JSONObject personJson) {
        model.setValue("org", personJson.get("org"));
        model.setValue("bhrbu", personJson.get("org"));
        model.setValue("baffiliateadminorg", personJson.get("affiliateadminorg"));
        model.setValue("bempgroup", personJson.get("empgroup"));
        model.setValue("ahrbu", personJson.get("org"));
        model.setValue("aaffiliateadminorg", personJson.get("affiliateadminorg"));
        model.setValue("aempgroup", personJson.get("empgroup"));
    }

    /**
     * 设置退休人员信息卡片
     * The person's gender, birthday, age, service start, nationality, native place and registered
     * residence are copied onto the bill (cleared without a person); the card shows the photo.
     *
     * @param view     单据视图
     * @param model    单据模型
     * @param personId 人员id，0为未选人员
     */
    public static void setPersonInfo(IFormView view, IDataModel model, long personId) {
        DynamicObject personProp = personId == 0L ? null : CommonQueryService.queryPernontspropByPersonId(personId);
        for (String field : PERSON_FIELDS) {
            if (model.getProperty(field) != null) {
                model.setValue(field, personProp == null ? null : personProp.get(field));
            }
        }
        DynamicObject person = personId == 0L ? null
                : new HRBaseServiceHelper("hers_person").queryOriginalOne("headsculpture",
                new QFilter[]{new QFilter("id", "=", personId)});
        setImage(view, "imghead", person == null ? null : person.getString("headsculpture"));
    }

    /**
     * 设置汇报上级
     * Up to two direct superiors by the administrative reporting line of the employee's primary
     * position are shown with their photos; without any, the tag says so and the slots hide.
     *
     * @param view     视图
     * @param personId 人员id
     * @param employId 雇佣关系id
     */
    public static void setSuperiorInfo(IFormView view, long personId, long employId) {
        DynamicObject posOrgRel = new HRBaseServiceHelper("hers_empposorgrel").queryOriginalOne("id",
                new QFilter[]{new QFilter("employee", "=", employId), new QFilter("isprimary", "=", "1")},
                "startdate desc");
        Map<Long, List<Long>> leaders = (Map<Long, List<Long>>) HRMServiceHelper.invokeBizService("hrmp", "hbss",
                "IHBSSService", "getSuperiorByAdministrativeReport",
                personId, null, posOrgRel == null ? null : posOrgRel.getLong("id"));
        List<Long> leaderIds = leaders == null || leaders.isEmpty() ? null : leaders.values().iterator().next();
        DynamicObject[] leaderDys = leaderIds == null || leaderIds.isEmpty() ? new DynamicObject[0]
                : new HRBaseServiceHelper("hers_person").queryOriginalArray("id,name,headsculpture",
                new QFilter[]{new QFilter("id", "in", leaderIds)});
        if (leaderDys.length == 0) {
            setLabelText(view, "lblsuptag", ResManager.loadKDString("直接上级：暂无信息", "RetireApplyBillEditService_3",
                    "hr-hers-business"));
            view.setVisible(Boolean.FALSE, "lblleadername1", "lblleadername2", "imgsuphead1", "imgsuphead2");
            return;
        }
        for (int i = 1; i <= 2; i++) {
            if (leaderDys.length >= i) {
                setLabelText(view, "lblleadername" + i, leaderDys[i - 1].getString("name"));
                setImage(view, "imgsuphead" + i, leaderDys[i - 1].getString("headsculpture"));
            } else {
                view.setVisible(Boolean.FALSE, "lblleadername" + i, "imgsuphead" + i);
            }
        }
    }
}
