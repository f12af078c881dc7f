/*
 * Controls toolbar button visibility on a transfer bill, which here means only bar_refresh.
 * setButtonVisible first hides it, then decides from transferstatus and auditstatus whether to
 * show it. It runs after data binding and again after any successful operation that
 * TransferCommonPlugin.isModifyToView accepts. A successful discard also triggers the refresh
 * operation.
 */
package kd.hr.hers.formplugin.web.transfer;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

/**
 * 调动单操作按钮控制
 */
public class TransferButtonPlugin extends HRCoreBaseBillEdit {
	private static final String OP_CLOSE = "close";
	private static final String BAR_REFRESH = "bar_refresh"; //刷新

	/**
	 * 绑定数据后设置按钮显隐
	 */
    @Override
    public void afterBindData(EventObject e) {
    	super.afterBindData(e);
    	setButtonVisible();
    }

    /**
     * 设置按钮显隐
     */
	private void setButtonVisible() {
    	//先全部设置成不可见,再按需更改显示
        setAllButtonInvisible();

        //根据调动状态设置按钮显隐
        String transferStatus = (String) this.getModel().getValue("transferstatus");
        // A missing status is read as 0, which matches no case below, so processing goes straight
        // on to the audit status checks.
        if (null == transferStatus) {
            transferStatus = "0";
        }
        switch (transferStatus) {
            //调动完成和终止，不显示操作按钮
            case "2":
            // Statuses 2 and 3 return before auditstatus is read, so the refresh button stays
            // hidden whatever the audit state.
            case "3":
                return;
            case "1":
            case "4":
                // For statuses 1 and 4, refresh is shown here; the audit status methods below only
                // ever set it visible, so they cannot hide it again.
                setAuditStatusButton();
                break;
            default:
                break;
        }

        //根据审核状态设置按钮显隐
        String auditStatus = (String) this.getModel().getValue("auditstatus");
        switch (auditStatus) {
            case "A":
                setSaveStatusButton();
                break;
            case "B":
            	setSubmitStatusButton();
            	break;
            case "G":
            	setToResubmitStatusButton();
                break;
            default:
                break;
        }
	}

    /**
     * 待重新提交状态：按钮显隐
     */
    private void setToResubmitStatusButton() {
        // Audit status G shows refresh only when the form was opened in view status; in any other
        // status it stays hidden.
        if (OperationStatus.VIEW.equals(this.getView().getFormShowParameter().getStatus())) {
        	//显示：刷新
        	getView().setVisible(Boolean.TRUE, BAR_REFRESH);
        }
    }

    /**
     * 调动中、待生效状态:按钮显隐
     */
    private void setAuditStatusButton() {
    	//显示：刷新
    	getView().setVisible(Boolean.TRUE, BAR_REFRESH);
	}

    /**
	 * 已提交状态:按钮显隐
	 */
    private void setSubmitStatusButton() {
    	//显示：刷新
    	getView().setVisible(Boolean.TRUE, BAR_REFRESH);
    }

    /**
     * 保存状态：按钮显隐
     */
    private void setSaveStatusButton() {
        if (OperationStatus.VIEW.equals(this.getView().getFormShowParameter().getStatus())) {
            //显示：刷新
            getView().setVisible(Boolean.TRUE, BAR_REFRESH);
        }
    }

    /**
     * 隐藏全部按钮
     */
    private void setAllButtonInvisible() {
        //刷新
        getView().setVisible(Boolean.FALSE, BAR_REFRESH);
    }

    /**
	 * 操作执行结束事件
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		super.afterDoOperation(e);
		String operateKey = e.getOperateKey();

        if (OP_CLOSE.equals(operateKey)) {
            return;
        }
        OperationResult operationResult = e.getOperationResult();
        // When the operation result is missing or failed, the buttons are left as they were and
        // discard does not trigger a refresh.
        if (null == operationResult || !operationResult.isSuccess()) {
            return;
        }

        if (TransferCommonPlugin.isModifyToView(operateKey)) {
            setButtonVisible();
        }

        if ("discard".equals(operateKey)) {
            //执行刷新功能
            this.getView().invokeOperation("refresh");
		}
	}

}
