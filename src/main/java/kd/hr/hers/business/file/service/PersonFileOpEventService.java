/*
 * Records one file operation event per call: a new record in the entity the caller names, marked
 * as coming from hers with status 1, created and saved, returning the id that the save yields.
 */
package kd.hr.hers.business.file.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;

/**
 * 人员档案操作事件服务
 */
public class PersonFileOpEventService {

    /**
     * 获取人员档案操作事件服务
     *
     * @return 人员档案操作事件服务
     */
    public static PersonFileOpEventService getInstance() {
        return new PersonFileOpEventService();
    }

    /**
     * 记录一次档案操作事件
     *
     * @param eventEntity 事件实体
     * @param sourceType  操作的信息类别
     * @param boId        操作的记录id
     * @return 事件id
     */
    public long addNewEvent(String eventEntity, String sourceType, long boId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(eventEntity);
        DynamicObject event = helper.generateEmptyDynamicObject();
        event.set("sourceapp", "hers");
        event.set("sourceentity", sourceType);
        event.set("sourcebo", boId);
        event.set("status", "1");
        HRBaseUtils.setCreateField(event);
        // The save result is cast to Number and narrowed to long; a non-numeric result throws
        // ClassCastException.
        return ((Number) helper.save(event)).longValue();
    }
}
