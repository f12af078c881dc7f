/*
 * After binding, looks up the leader of the bound administrative organisation through the hrmp
 * haos service and writes the returned id into the leader field; with no organisation the field is
 * left unchanged.
 */
package kd.hr.hers.formplugin.web.file.preview;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 任职经历直接上级字段监听类
 */
public class EmpposorgrelPreviewPlugin extends HRDataBaseEdit {

    @Override
    public void afterBindData(EventObject e) {
        DynamicObject adminorg = (DynamicObject) this.getModel().getValue("adminorg");
        if (adminorg != null) {
            // 设置行政组织负责人字段的值
            Long leader = (Long)HRMServiceHelper.invokeBizService("hrmp", "haos",
                    "IHAOSService", "getAdminOrgLeaderInfo",
                    new Object[]{adminorg.getPkValue().toString()});
            this.getModel().setValue("leader", leader);
        }
    }
}
