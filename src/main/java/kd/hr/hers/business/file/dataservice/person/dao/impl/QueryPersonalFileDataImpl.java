package kd.hr.hers.business.file.dataservice.person.dao.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hers.business.file.dataservice.person.dao.IQueryPersonalFileData;

/**
 * 人员档案数据查询实现
 */
public class QueryPersonalFileDataImpl implements IQueryPersonalFileData {

    /**
     * Reads the relation and, through it, the person, company, department, position and job.
     */
    @Override
    public Map<String, Object> queryPersonBasicInfo(Long empposId) {
        Map<String, Object> result = new HashMap<>(16);
        DynamicObject rel = new HRBaseServiceHelper("hers_empposorgrel").queryOriginalOne(
                "person.name,person.number,person.headsculpture,company.name,adminorg.name,position.name,job.name", empposId);
        if (rel == null) {
            return result;
        }
        result.put("PERSONNAME", rel.getString("person.name"));
        result.put("PERSONNUM", rel.getString("person.number"));
        result.put("PERSONHEADIMAGE", rel.getString("person.headsculpture"));
        result.put("COMPANYNAME", rel.getString("company.name"));
        result.put("ADMINORGNAME", rel.getString("adminorg.name"));
        result.put("POSITIONNAME", rel.getString("position.name"));
        result.put("JOBNAME", rel.getString("job.name"));
        return result;
    }
}
