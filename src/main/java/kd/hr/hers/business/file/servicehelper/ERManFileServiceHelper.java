/*
 * Looks up the daily archive (hers_ermanfile) linked to an employment record, either the whole
 * record or only its status.
 */
package kd.hr.hers.business.file.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 日常档案服务
 */
public class ERManFileServiceHelper {

    /**
     * 没有档案时的档案状态
     */
    public static final String NO_FILE_STATUS = "-1";

    /**
     * Holds static helpers only and is never instantiated.
     */
    private ERManFileServiceHelper() {
    }

    /**
     * 根据任职经历查询日常档案
     *
     * @param empposId 任职经历id
     * @return 日常档案；没有时为null
     */
    public static DynamicObject getErmanfile(Long empposId) {
        // Loads the archive with all its fields; getErmanfileStatus reads only the status.
        return new HRBaseServiceHelper("hers_ermanfile").queryOne("",
                new QFilter[]{new QFilter("empposrel", "=", empposId)});
    }

    /**
     * 根据任职经历查询日常档案状态
     *
     * @param empposId 任职经历id
     * @return 档案状态；没有档案时为-1
     */
    public static String getErmanfileStatus(Long empposId) {
        DynamicObject erManFile = new HRBaseServiceHelper("hers_ermanfile").queryOriginalOne("status",
                new QFilter[]{new QFilter("empposrel", "=", empposId)});
        // Returning -1 lets callers tell a missing archive apart from any stored status without
        // checking for null.
        return erManFile == null ? NO_FILE_STATUS : erManFile.getString("status");
    }
}
