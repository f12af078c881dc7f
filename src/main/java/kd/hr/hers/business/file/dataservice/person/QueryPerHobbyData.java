/*
 * Reads a person's hobby data in three forms: the effective hobby record, whose hobbyname holds
 * the chosen hobby ids; the whole hobby catalogue from hbss_hobby; and the person's pending and
 * effective hobby records. getPerHobbyIds relies on the private queryPerHobby and splits its text,
 * while the other two queries stand alone.
 */
package kd.hr.hers.business.file.dataservice.person;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 人员爱好特长数据服务
 */
public class QueryPerHobbyData {

    /**
     * This entity is read both by the effective-record lookup and by the history query.
     */
    private static final String PERHOBBY = "hers_perhobby";

    private QueryPerHobbyData() {
    }

    /**
     * 查询人员已生效的爱好id
     * The person's effective hobby record keeps the chosen hobby ids joined by commas in hobbyname.
     *
     * @param personId 人员id
     * @return 爱好id；没有爱好时为空列表
     */
    public static List<String> getPerHobbyIds(Long personId) {
        DynamicObject perHobby = queryPerHobby(personId);
        List<String> hobbyIds = new ArrayList<>();
        // A missing record or an empty hobbyname gives an empty list, never null.
        if (perHobby != null && HRStringUtils.isNotEmpty(perHobby.getString("hobbyname"))) {
            // Each piece is trimmed, so "1, 2" gives "1" and "2". An empty piece between commas,
            // as in "1,,2", is kept as an empty string, but trailing empty pieces are dropped by
            // String.split.
            for (String hobbyId : perHobby.getString("hobbyname").split(",")) {
                hobbyIds.add(hobbyId.trim());
            }
        }
        return hobbyIds;
    }

    private static DynamicObject queryPerHobby(Long personId) {
        // Reads only id and hobbyname, from the one record whose datastatus is 1, the effective
        // version.
        return new HRBaseServiceHelper(PERHOBBY).queryOriginalOne("id,hobbyname", new QFilter[]{
                new QFilter("person", "=", personId), new QFilter("datastatus", "=", "1")});
    }

    /**
     * 查询全部爱好基础资料
     *
     * @return 爱好（id、name、hobbytype），按爱好类型排序
     */
    public static DynamicObject[] queryBaseHobbyInfo() {
        // With no filter every hobby is returned. Sorting by hobbytype and then id keeps the
        // hobbies of one type together.
        return new HRBaseServiceHelper("hbss_hobby").query("id,name,hobbytype", new QFilter[0], "hobbytype,id");
    }

    /**
     * 查询人员待生效与已生效的爱好特长记录
     *
     * @param personId 人员id
     * @return 爱好特长记录（hobby、interest、letter）
     */
    public static DynamicObject[] queryPerHobbyHisInfo(Long personId) {
        // Unlike queryPerHobby, this query also returns pending ("0") rows, and it returns all
        // rows rather than one.
        return new HRBaseServiceHelper(PERHOBBY).query("", new QFilter[]{new QFilter("person", "=", personId),
                new QFilter("datastatus", "in", Arrays.asList(QueryPersonData.HIS_STATUS))});
    }
}
