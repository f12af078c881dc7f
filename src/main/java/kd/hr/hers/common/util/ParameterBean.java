/*
 * Plain holder for the settings of editing one information block: the edit and save buttons, the
 * container and form that show the editor, the record being edited, and the cache key for the
 * editor's page id. It has no logic, and every field starts as null.
 */
package kd.hr.hers.common.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 信息块编辑参数：编辑、保存按钮，目标容器，编辑页面，编辑的数据，编辑页面id的缓存键
 */
public class ParameterBean {

    private String editButton;

    private String saveButton;

    private String targetKey;

    private String formId;

    /**
     * The setter stores the reference it is given, so later changes to that DynamicObject are seen
     * through getObject.
     */
    private DynamicObject object;

    /**
     * Holds the cache key, not the page id itself.
     */
    private String cacheId;

    public String getEditButton() {
        return editButton;
    }

    public void setEditButton(String editButton) {
        this.editButton = editButton;
    }

    public String getSaveButton() {
        return saveButton;
    }

    public void setSaveButton(String saveButton) {
        this.saveButton = saveButton;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public DynamicObject getObject() {
        return object;
    }

    public void setObject(DynamicObject object) {
        this.object = object;
    }

    public String getCacheId() {
        return cacheId;
    }

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }
}
