package kd.hr.hers.business.file.dataservice.person.dao;

import java.util.Map;

/**
 * 人员档案数据查询
 */
public interface IQueryPersonalFileData {

    /**
     * 根据任职经历id查询人员基本信息
     *
     * @param empposId 任职经历id
     * @return 人员基本信息，键为大写字段名；没有该任职经历时为空Map
     */
    Map<String, Object> queryPersonBasicInfo(Long empposId);
}
