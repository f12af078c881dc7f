/*
 * Rebuilds the "hr" full-text index of person records as a scheduled job. execute first asks the
 * monitor which of the two entity indexes hold entries. It registers the five history properties
 * only when the history index reports none, and clears the person index if it has entries. It then
 * re-registers the five person properties and inserts one document per person returned by
 * QueryFullSearchHelper. PersonFullsearchPlugin reads and writes the history index by these same
 * property names.
 */
package kd.hr.hers.formplugin.web.elasticsearch;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.fulltext.FTDataType;
import kd.bos.fulltext.FullTextFactory;
import kd.bos.fulltext.FullTextMonitor;
import kd.bos.fulltext.FullTextUpdater;
import kd.bos.fulltext.MatchProperty;
import kd.bos.fulltext.MonitorValue;
import kd.bos.fulltext.PropertyValue;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hers.business.file.helper.QueryFullSearchHelper;

/**
 * ES全文检索定时任务
 */
public class FullSearchTask extends AbstractTask {

	private Log logger = LogFactory.getLog(FullSearchTask.class);

	/**
	 * The updater and the monitor both bind to the "hr" full-text source, so the entity names used
	 * below refer to the same store.
	 */
	private FullTextUpdater fu = FullTextFactory.getFullTextUpdater("hr");

	private FullTextMonitor fm = FullTextFactory.getFullTextMonitor("hr");

	private static final String allEntityName = "t_hr_allinfo";
	private static final String userHistory = "t_hr_userhistory";

	/**
	 * Rebuilds the t_hr_allinfo index from every person on each run. The history index only has
	 * properties added when the monitor reports no entries for it. Any exception is logged with
	 * its stack trace and rethrown so the run fails.
	 */
	@Override
	public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
		try {

			// 获取所有ES 对应的实体
			Map<String, List<MonitorValue>> hrMap = this.fm.entityNamesMonitor(new String[] { userHistory , allEntityName });

			// A missing key and an empty list are treated alike, so a history index the monitor
			// does not report at all still gets its properties registered.
			List<MonitorValue> historyList = hrMap.get(userHistory);
			if (null != historyList && !historyList.isEmpty()) {

			} else {
				MatchProperty numberMp = new MatchProperty("personid", FTDataType.LONG);
				MatchProperty history = new MatchProperty("history", FTDataType.STRING);
				MatchProperty hisstatus = new MatchProperty("hisstatus", FTDataType.STRING);
				MatchProperty createtime = new MatchProperty("createtime", FTDataType.DATE);
				MatchProperty hiscount = new MatchProperty("hiscount", FTDataType.INTEGER);

				this.fu.addProperty(userHistory, new MatchProperty[] { numberMp, history, hisstatus ,createtime,hiscount});
			}

			List<MonitorValue> personList = hrMap.get(allEntityName);
			if (null != personList && !personList.isEmpty()) {
				// Because the index is emptied before the insert loop, only persons returned by
				// the current query are present after the run.
				this.fu.deleteAll(allEntityName);
			}

			MatchProperty numberMp = new MatchProperty("personid", FTDataType.LONG);
			MatchProperty personAllInfoMp = new MatchProperty("personallinfo", FTDataType.STRING);
			MatchProperty perregionAllInfoMp = new MatchProperty("perregionlinfo", FTDataType.STRING);
			MatchProperty degreeAllInfoMp = new MatchProperty("degreeallinfo", FTDataType.STRING);
			MatchProperty posorgrelAllInfoMp = new MatchProperty("posorgrelallinfo", FTDataType.STRING);
			this.fu.addProperty(allEntityName, new MatchProperty[] {numberMp, personAllInfoMp ,perregionAllInfoMp ,degreeAllInfoMp ,posorgrelAllInfoMp});

			// 插入实例
			DynamicObject[] allInfo = QueryFullSearchHelper.queryPersonInfo();
			// Each person's id serves as both the document key and the personid property. The four
			// text fields come from four separate helper calls per person, and the index is
			// refreshed after every single insert.
			for (int i = 0; i < allInfo.length; i++) {
				long personId = allInfo[i].getLong("id");
				PropertyValue[] allPersonInfo = new PropertyValue[5];
				allPersonInfo[0] = new PropertyValue("personid", FTDataType.LONG, personId);
				allPersonInfo[1] = new PropertyValue("personallinfo", FTDataType.STRING,
						new String(QueryFullSearchHelper.setPersonAllInfo(personId)));
				allPersonInfo[2] = new PropertyValue("perregionlinfo", FTDataType.STRING,
						new String(QueryFullSearchHelper.setPerregionAllInfo(personId)));
				allPersonInfo[3] = new PropertyValue("degreeallinfo", FTDataType.STRING,
						new String(QueryFullSearchHelper.setDegreeAllInfo(personId)));
				allPersonInfo[4] = new PropertyValue("posorgrelallinfo", FTDataType.STRING,
						new String(QueryFullSearchHelper.setPosorgrelAllInfo(personId)));
				this.fu.insert(allEntityName, personId, allPersonInfo);
				fu.refresh();
			}

			// Logs the monitor result at error level after the inserts complete.
			logger.error(hrMap.toString());
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// Wrapping in RuntimeException lets checked exceptions from the full-text calls leave
			// execute, which declares only KDException.
			throw new RuntimeException(e);
		}
	}
}
