/*
 * Sorts the part-time application bills of a batch submit into can't-submit, to-confirm and
 * can-submit groups. doStrongBatchValidateOnList must run before doSimpleBatchValidateOnList: the
 * strong pass records failures in validateResultDesc, and the weak pass skips every id already
 * there. After both passes, each bill id sits in one of the three lists, and the map holds a
 * message for every bill not in the fit list. Results are read through the count map and the
 * getters, which hand out the live collections.
 */
package kd.hr.hers.business.parttime.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.parttime.validator.ParttimePersonValidateHelper;

/**
 * 兼职申请单列表批量提交的人员校验：强校验（离职流程中、调动到同一岗位、相同兼职）不通过的为不可提交，
 * 弱校验（存在进行中的调动）不通过的为待确认，其余为可提交
 */
public class ParttimePersonValidateServiceHandler {

    /**
     * Rows must carry id, billno, person.name, primaryemployee, aposition, bjob and aadminorg,
     * since the two passes read these fields.
     */
    private final DynamicObject[] bills;

    /**
     * 已有结论的申请单：id与校验结果描述（可提交的没有描述）
     */
    private final Map<Long, String> validateResultDesc = new LinkedHashMap<>();

    /**
     * Holds the ids that failed a strong check. Each pass appends to its lists, so each should run
     * once per handler, or ids repeat in the lists and counts.
     */
    private final List<Long> unfitPersonPkIdList = new ArrayList<>();

    private final List<Long> waitConfirmPersonPkIdList = new ArrayList<>();

    private final List<Long> fitPersonPkIdList = new ArrayList<>();

    /**
     * @param bills 兼职申请单（ParttimeServiceHelper.querySelectedDataByIds的结果）
     */
    public ParttimePersonValidateServiceHandler(DynamicObject[] bills) {
        this.bills = bills;
    }

    /**
     * 强校验：不通过的申请单为不可提交
     *
     * @return 本校验器
     */
    public ParttimePersonValidateServiceHandler doStrongBatchValidateOnList() {
        for (DynamicObject bill : bills) {
            long employeeId = bill.getLong("primaryemployee");
            long positionId = bill.getLong("aposition");
            long jobId = bill.getLong("bjob");
            long adminorgId = bill.getLong("aadminorg");
            String result = ParttimePersonValidateHelper.quitValidate(employeeId);
            // Checks run in the order quitting, transfer to the same post, same part-time post,
            // and stop at the first failure, so only that failure's code and message are kept.
            if (HRStringUtils.equals(result, "0")) {
                result = ParttimePersonValidateHelper.transferValidate(employeeId, positionId, jobId, adminorgId);
            }
            if (HRStringUtils.equals(result, "0")) {
                result = ParttimePersonValidateHelper.parttimeValidate(bill.getString("billno"), employeeId, positionId,
                        jobId, adminorgId);
            }
            if (!HRStringUtils.equals(result, "0")) {
                unfitPersonPkIdList.add(bill.getLong("id"));
                validateResultDesc.put(bill.getLong("id"),
                        ParttimePersonValidateHelper.getValidateMsg(bill.getString("person.name"), result));
            }
        }
        return this;
    }

    /**
     * 弱校验：强校验通过的申请单中，不通过的为待确认，其余为可提交
     *
     * @return 本校验器
     */
    public ParttimePersonValidateServiceHandler doSimpleBatchValidateOnList() {
        for (DynamicObject bill : bills) {
            long id = bill.getLong("id");
            // Bills already judged by the strong pass are left out, so a bill is never both
            // can't-submit and to-confirm.
            if (validateResultDesc.containsKey(id)) {
                continue;
            }
            String result = ParttimePersonValidateHelper.transferingValidate(bill.getLong("primaryemployee"));
            if (HRStringUtils.equals(result, "0")) {
                // Can-submit bills get no entry in validateResultDesc.
                fitPersonPkIdList.add(id);
            } else {
                waitConfirmPersonPkIdList.add(id);
                validateResultDesc.put(id,
                        ParttimePersonValidateHelper.getValidateMsg(bill.getString("person.name"), result));
            }
        }
        return this;
    }

    /**
     * 各校验结果的人数
     *
     * @return fitPersonCount、unFitPersonCount、waitConfirmPersonCount
     */
    public Map<String, Integer> getValidateResult() {
        // Counts are list sizes, so they are all zero before the passes run.
        Map<String, Integer> result = new HashMap<>(4);
        result.put("fitPersonCount", fitPersonPkIdList.size());
        result.put("unFitPersonCount", unfitPersonPkIdList.size());
        result.put("waitConfirmPersonCount", waitConfirmPersonPkIdList.size());
        return result;
    }

    /**
     * Returns the internal list, so changes made by the caller show in later counts.
     */
    public List<Long> getFitPersonPkIdList() {
        return fitPersonPkIdList;
    }

    public List<Long> getWaitConfirmPersonPkIdList() {
        return waitConfirmPersonPkIdList;
    }

    public List<Long> getUnfitPersonPkIdList() {
        return unfitPersonPkIdList;
    }

    public Map<Long, String> getValidateResultDesc() {
        return validateResultDesc;
    }
}
