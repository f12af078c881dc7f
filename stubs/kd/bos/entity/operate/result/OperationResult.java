// Stands in for the host platform: what an operation did: success, the rows it touched, its messages.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult implements kd.bos.entity.operate.IOperationResult {
    private boolean success = true;
    private String message;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<IOperateInfo> allErrorOrValidateInfo = new ArrayList<>();
    private boolean showMessage = true;
    private int billCount;
    /** The errors found on the rows, as one validation's result. */
    private final kd.bos.entity.validate.ValidateResultCollection validateResult =
            new kd.bos.entity.validate.ValidateResultCollection();

    @Override
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public void setSuccessPkIds(List<Object> ids) {
        successPkIds.clear();
        successPkIds.addAll(ids);
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return allErrorOrValidateInfo;
    }

    /**
     * In this stub, getAllErrorInfo returns the same list as getAllErrorOrValidateInfo. In the
     * platform, only getAllErrorOrValidateInfo also gathers the validation result's errors.
     */
    public List<IOperateInfo> getAllErrorInfo() {
        return allErrorOrValidateInfo;
    }

    public void addErrorInfo(IOperateInfo info) {
        allErrorOrValidateInfo.add(info);
        success = false;
        if (info instanceof OperateErrorInfo) {
            if (validateResult.getValidateErrors().isEmpty()) {
                validateResult.getValidateErrors().add(new kd.bos.entity.validate.ValidateResult());
            }
            validateResult.getValidateErrors().get(0).getAllErrorInfo().add((OperateErrorInfo) info);
        }
    }

    public kd.bos.entity.validate.ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    /** How many rows the operation was run on. */
    public int getBillCount() {
        return billCount;
    }

    public void setBillCount(int billCount) {
        this.billCount = billCount;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }
}
