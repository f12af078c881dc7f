/*
 * Answers an AI command by searching people with the command's parameters and returning the
 * matches as a titled table. A second search with an empty filter gives the full head count. The
 * match count is shown as a total, "N" plus a localized unit, and as a percentage of that head
 * count.
 */
package kd.hr.hers.formplugin.web.file.person;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillWebApiPlugin;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.ai.model.ResponseModel;
import kd.hr.hbp.common.ai.model.TableModel;
import kd.hr.hers.business.file.service.PersonInfoSearchServiceHelper;

public class HRPersonInfoAISearchAPIPlugin extends AbstractBillWebApiPlugin {
    private static final Log logger = LogFactory.getLog(HRPersonInfoAISearchAPIPlugin.class);

    @Override
    public void doAICommand(AICommandEvent e) {
        super.doAICommand(e);
        Map<String, Object> parm = e.getCommand().getParameter();

        ApiResult result = new ApiResult();
        // 调用API返回对应结果数据
        List<Map<String, String>> personInfoList = PersonInfoSearchServiceHelper.getPersonInfoByFilterString(parm);
        // An empty filter map asks the helper for every person, and the size of that list is the
        // denominator of the percentage.
        List<Map<String, String>> allPersonInfoList = PersonInfoSearchServiceHelper.getPersonInfoByFilterString(new HashMap<>());
        int allPerson = allPersonInfoList.size();
        // 返回结果类型table，由前端展示
        TableModel tableModel = new TableModel(ResManager.loadKDString("员工列表", "HRPersonInfoAISearchAPIPlugin_0", "hr-hers-formplugin", new Object[0]), personInfoList);
        int total = personInfoList.size();
        // The total label is the match count followed by a localized unit string, e.g. 25 matches
        // gives "25" plus that unit.
        tableModel.setTotal("" + personInfoList.size() + ResManager.loadKDString("人", "HRPersonInfoAISearchAPIPlugin_1", "hr-hers-formplugin", new Object[0]));
        logger.info(e.getCommand().getCommand());
        tableModel.setTitle(ResManager.loadKDString("员工信息查询", "HRPersonInfoAISearchAPIPlugin_2", "hr-hers-formplugin", new Object[0]));
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        // Example: 25 matches out of 200 gives 25 / 200 * 100 = 12.5, formatted as "12.5". For 1
        // of 3 the result 33.333… is cut to at most two fraction digits, giving "33.33".
        // Separators follow the default locale of NumberFormat.getInstance().
        String percent = numberFormat.format((float) total / (float) allPerson * 100);
        tableModel.setPercent(percent + "%");

        // 写结果到上下文
        ResponseModel responseModel = ResponseModel.createTableResponse(tableModel);
        result.setData(responseModel);
        e.setResult(result);
    }
}
