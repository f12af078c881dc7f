/*
 * Validates a person before a transfer in two tiers. queryBill finds one bill of a depemp by
 * transfer status, and the strong and normal checks compare it with the current bill number and
 * return a result code. getValidMsg turns a code into text, and getOrgPermMsg builds the
 * no-permission message. Codes 1, 2, 3 and 5 block the transfer, while 4 and 6 ask the user to
 * confirm.
 */
package kd.hr.hers.business.transfer.validator;

import java.text.MessageFormat;
import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 调动人员校验：每个校验通过时返回"0"，否则返回校验结果码，由getValidMsg转为提示。
 * 强校验不通过时不可发起调动，弱校验不通过时由用户确认是否继续。
 */
public class TransferPersonValidateHelper {

    /**
     * Every check returns this when it passes; getValidMsg maps it to an empty string through its
     * default branch.
     */
    private static final String PASS = "0";

    /**
     * 存在调动中的本公司内部调动单
     */
    private static final String TRANSFERING = "1";

    /**
     * 存在离职单据
     */
    private static final String QUIT = "2";

    /**
     * 没有劳动关系
     */
    private static final String NO_ENTREL = "3";

    /**
     * 存在待调动的调动单
     */
    private static final String TO_TRANSFER = "4";

    /**
     * 存在调动中的跨公司调入单
     */
    private static final String IN_TRANSFERING = "5";

    /**
     * 存在待调动的跨公司调入单
     */
    private static final String IN_TO_TRANSFER = "6";

    private TransferPersonValidateHelper() {
    }

    /**
     * 任职的调动中（调动中、待生效）的调动单
     *
     * @param depempId 任职id
     * @param entity   调动单实体
     * @return 调动单；没有时为null
     */
    public static DynamicObject getTransferingBill(long depempId, String entity) {
        // Statuses 1 and 4 count as transferring.
        return queryBill(depempId, entity, "1", "4");
    }

    /**
     * 任职的待调动的调动单
     *
     * @param depempId 任职id
     * @param entity   调动单实体
     * @return 调动单；没有时为null
     */
    public static DynamicObject getToTransferBill(long depempId, String entity) {
        // Status 0 counts as waiting to transfer.
        return queryBill(depempId, entity, "0");
    }

    /**
     * 强校验：存在其他调动中的调动单、存在离职单据、没有劳动关系时不通过
     *
     * @param billno             当前单据编号
     * @param transferingBill    调动中的调动单
     * @param entrelInfo         劳动关系
     * @param entrelDimissionHis 离职单据
     * @return 结果码
     */
    public static String strongValidate(String billno, DynamicObject transferingBill, DynamicObject entrelInfo,
                                        DynamicObject entrelDimissionHis) {
        // Checks run in this order and the first failure wins, so a person with another
        // transferring bill and a quit record gets 1, not 2.
        if (isOtherBill(billno, transferingBill)) {
            return TRANSFERING;
        }
        if (entrelDimissionHis != null) {
            return QUIT;
        }
        // With no blocking bill and no quit record, a missing relation gives 3.
        return entrelInfo == null ? NO_ENTREL : PASS;
    }

    /**
     * 弱校验：存在其他待调动的调动单时不通过
     *
     * @param billno             当前单据编号
     * @param toTransferBill     待调动的调动单
     * @param entrelInfo         劳动关系
     * @param entrelDimissionHis 离职单据（不参与弱校验）
     * @return 结果码
     */
    public static String normalValidate(String billno, DynamicObject toTransferBill, DynamicObject entrelInfo,
                                        DynamicObject entrelDimissionHis) {
        // A found bill with the same number as the current one is the bill itself and does not
        // fail the check.
        return isOtherBill(billno, toTransferBill) ? TO_TRANSFER : PASS;
    }

    /**
     * 调入单强校验：存在其他调动中的跨公司调入单时不通过
     *
     * @param inBillno        当前调入单编号
     * @param transferingBill 调动中的调入单
     * @return 结果码
     */
    public static String strongValidateInBill(String inBillno, DynamicObject transferingBill) {
        return isOtherBill(inBillno, transferingBill) ? IN_TRANSFERING : PASS;
    }

    /**
     * 调入单弱校验：任职存在其他待调动的跨公司调入单时不通过
     *
     * @param depempId 任职id
     * @param inBillno 当前调入单编号
     * @return 结果码
     */
    public static String normalValidateInBill(long depempId, String inBillno) {
        // Looks up the in-bill itself, so callers pass only the depemp and the number.
        return isOtherBill(inBillno, getToTransferBill(depempId, "hers_transferinbill")) ? IN_TO_TRANSFER : PASS;
    }

    /**
     * 校验结果码对应的提示
     *
     * @param validity 结果码
     * @return 提示；通过时为空字符串
     */
    public static String getValidMsg(String validity) {
        // Codes not listed, including 0, give an empty string.
        switch (validity) {
            case TRANSFERING:
                return ResManager.loadKDString("该员工存在调动中的调动单，不可重复发起调动", "TransferPersonValidateHelper_0",
                        "hr-hers-business");
            case QUIT:
                return ResManager.loadKDString("该员工存在离职单据，不可发起调动", "TransferPersonValidateHelper_1",
                        "hr-hers-business");
            case NO_ENTREL:
                return ResManager.loadKDString("该员工没有劳动关系，不可发起调动", "TransferPersonValidateHelper_2",
                        "hr-hers-business");
            case TO_TRANSFER:
                return ResManager.loadKDString("该员工存在待调动的调动单，是否继续？", "TransferPersonValidateHelper_3",
                        "hr-hers-business");
            case IN_TRANSFERING:
                return ResManager.loadKDString("该员工存在调动中的跨公司调入单，不可重复发起调动",
                        "TransferPersonValidateHelper_4", "hr-hers-business");
            case IN_TO_TRANSFER:
                return ResManager.loadKDString("该员工存在待调动的跨公司调入单，是否继续？", "TransferPersonValidateHelper_5",
                        "hr-hers-business");
            default:
                return "";
        }
    }

    /**
     * 没有组织权限的提示：行政组织、人事业务单元中没有权限的一方或两方
     *
     * @param hasOrgPermission      是否有人事业务单元权限
     * @param hasAdminOrgPermission 是否有行政组织权限
     * @param adminOrgName          行政组织名称
     * @param orgName               人事业务单元名称
     * @return 提示
     */
    public static String getOrgPermMsg(boolean hasOrgPermission, boolean hasAdminOrgPermission, String adminOrgName,
                                       String orgName) {
        String permDescription = "";
        // When both are missing, the admin org and the business unit are named together; otherwise
        // only the missing one is named.
        if (!hasAdminOrgPermission && !hasOrgPermission) {
            permDescription = MessageFormat.format(ResManager.loadKDString("行政组织-{0} 和 人事业务单元-{1}",
                    "TransferPersonValidateHelper_6", "hr-hers-business"), adminOrgName, orgName);
        } else if (!hasAdminOrgPermission) {
            permDescription = MessageFormat.format(ResManager.loadKDString("行政组织-{0}",
                    "TransferPersonValidateHelper_7", "hr-hers-business"), adminOrgName);
        } else if (!hasOrgPermission) {
            permDescription = MessageFormat.format(ResManager.loadKDString("人事业务单元-{0}",
                    "TransferPersonValidateHelper_8", "hr-hers-business"), orgName);
        }
        // The chosen description fills the placeholder of the outer sentence.
        return MessageFormat.format(ResManager.loadKDString("检测到你没有 {0} 的权限，请联系管理员授权后再查看",
                "TransferPersonValidateHelper_9", "hr-hers-business"), permDescription);
    }

    private static DynamicObject queryBill(long depempId, String entity, String... transferStatus) {
        // Returns one row with id, billno and transferstatus, or null when none matches.
        return new HRBaseServiceHelper(entity).queryOriginalOne("id,billno,transferstatus", new QFilter[]{
                new QFilter("bdepemp", "=", depempId), new QFilter("transferstatus", "in", Arrays.asList(transferStatus))});
    }

    private static boolean isOtherBill(String billno, DynamicObject bill) {
        // No bill means no conflict; a bill with another number is a different one.
        return bill != null && !HRStringUtils.equals(billno, bill.getString("billno"));
    }
}
