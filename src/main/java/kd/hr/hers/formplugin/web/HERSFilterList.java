/*
 * Supplies the admin-org and business-unit filter settings that the HR list base class asks for,
 * chosen by the bill form id of the list being shown. Each of the three lookup getters reads that
 * id from the list show parameter and fetches one key from the JSON registered for it in
 * HERSFilterPropContainer. The business-unit app id is a fixed value for every list.
 */
package kd.hr.hers.formplugin.web;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRFilterList;

public class HERSFilterList extends HRFilterList {

    private static final Log logger = LogFactory.getLog(HERSFilterList.class);

    @Override
    protected String getAdminOrgFilterField(){
        // Assumes the view was opened as a list, since the show parameter is cast to
        // ListShowParameter.
        ListShowParameter listParameter = (ListShowParameter)this.getView().getFormShowParameter();
        String billFormId = listParameter.getBillFormId();

        return getFilterPropValue(billFormId, "adminorgfilterfield");
    }

    @Override
    protected String getBUFilterField(){
        ListShowParameter listParameter = (ListShowParameter)this.getView().getFormShowParameter();
        String billFormId = listParameter.getBillFormId();

        return getFilterPropValue(billFormId, "bufilterfield");
    }

    @Override
    protected String getBUFilterAppId(){
        return "1830FD9OF/PY";
    }

    @Override
    protected String getBUFilterEntityName()  {
        ListShowParameter listParameter = (ListShowParameter)this.getView().getFormShowParameter();
        String billFormId = listParameter.getBillFormId();

        return getFilterPropValue(billFormId, "bufilterentityname");
    }

    /**
     * Returns "" whenever there is no value: for "hers_quittransactbill" with "bufilterfield" the
     * JSON has only adminorgfilterfield, so the result is "", while "hers_quitfilequerylist" with
     * "adminorgfilterfield" yields "hers_ermanfile.affiliateadminorg".
     */
    private String getFilterPropValue(String billFormId, String filterPropKey) {
        String filterPropJson = "";
        Map<String, String> filterPropMap = HERSFilterPropContainer.getFilterPropMap();
        if(filterPropMap.containsKey(billFormId)) {
            filterPropJson = filterPropMap.get(billFormId);
        }
        // An unregistered bill form returns "" without any JSON parsing.
        if(HRStringUtils.isEmpty(filterPropJson)){
            return filterPropJson;
        }
        Map<String,String> filterPropDetailMap = null;
        try {
            filterPropDetailMap = (Map<String,String>) HRJSONUtils.cast(filterPropJson, HashMap.class);
        } catch (IOException e) {
            // A parse failure is only logged; the map stays null, so the method falls through to
            // return "".
            logger.error(e);
        }

        String filterPropValue = "";
        if(filterPropDetailMap != null && filterPropDetailMap.containsKey(filterPropKey)) {
            filterPropValue = filterPropDetailMap.get(filterPropKey);
        }
        return filterPropValue;
    }
}
