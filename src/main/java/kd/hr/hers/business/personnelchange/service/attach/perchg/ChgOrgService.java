package kd.hr.hers.business.personnelchange.service.attach.perchg;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hers.business.personnelchange.service.attach.core.NonTimeSeqAttachService;

/**
 * 离职（退休）后管理部门变更的生效服务
 * The versions of hers_aftadminorghis run from bsed to bsled. A new version that starts after the
 * effective one ends it the day before; one that starts on or before it replaces it. The employee's
 * quit file points at the version that takes effect, its file and non-employment relation take its org.
 */
public class ChgOrgService extends NonTimeSeqAttachService {

    private static final ChgOrgService INSTANCE = new ChgOrgService();

    private ChgOrgService() {
        super("hers_aftadminorghis", "hers_aftadminorg");
    }

    public static ChgOrgService getInstance() {
        return INSTANCE;
    }

    /**
     * 生效一次变更事件的待生效版本
     *
     * @param createEventId 变更事件id（版本的ce）
     */
    public void effectDataHis(long createEventId) {
        for (DynamicObject hisDy : hisHelper.query("", new QFilter[]{new QFilter("ce", "=", createEventId),
                new QFilter("datastatus", "=", "0")}, "bsed")) {
            saveAndEffectDataHis(hisDy);
            QFilter[] byEmployee = {new QFilter("employee", "=", hisDy.getLong("employee"))};
            update("hers_quitfile", byEmployee, "hers_aftadminorghis", hisDy);
            update("hers_ermanfile", byEmployee, "affiliateadminorg", hisDy.get("affiliateadminorg"));
            update("hers_empnonentrel", byEmployee, "affiliateadminorg", hisDy.get("affiliateadminorg"));
        }
    }

    private static void update(String entity, QFilter[] filters, String field, Object value) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject[] rows = helper.query("", filters);
        for (DynamicObject row : rows) {
            row.set(field, value);
        }
        helper.save(rows);
    }

    @Override
    protected void lapse(DynamicObject oldHis, DynamicObject newHis) {
        super.lapse(oldHis, newHis);
        Date newStart = newHis.getDate("bsed");
        if (newStart != null && oldHis.getDate("bsed") != null && oldHis.getDate("bsed").before(newStart)) {
            oldHis.set("bsled", HRDateTimeUtils.addDay(HRDateTimeUtils.truncateDate(newStart), -1L));
        }
    }
}
