/*
 * Runs the person index rebuild by hand when the "buttontest" button is clicked, for testing.
 * registerListener attaches the click listener, click filters by control key, and createIndex does
 * the work. Unlike the scheduled task, it empties the history index whenever the monitor returns a
 * non-empty map. It does not delete existing person documents before inserting, so each person is
 * inserted again under its own id.
 */
package kd.hr.hers.formplugin.web.elasticsearch;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.fulltext.FTDataType;
import kd.bos.fulltext.FullTextFactory;
import kd.bos.fulltext.FullTextMonitor;
import kd.bos.fulltext.FullTextUpdater;
import kd.bos.fulltext.MatchProperty;
import kd.bos.fulltext.MonitorValue;
import kd.bos.fulltext.PropertyValue;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.helper.QueryFullSearchHelper;

/**
 * ES全文检索定时任务-测试页面
 */
public class FullTaskTest extends HRDynamicFormBasePlugin {

	private FullTextUpdater fu = FullTextFactory.getFullTextUpdater("hr");

	private FullTextMonitor fm = FullTextFactory.getFullTextMonitor("hr");

	private String allEntityName = "t_hr_allinfo";
	private String userHistory = "t_hr_userhistory";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// The cast requires the form's "buttontest" control to be a Button. The listener must be
		// attached here, or click is never delivered for it.
		Button button = (Button) this.getView().getControl("buttontest");
		button.addClickListener(this);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		// Clicks from any other control reach this method but trigger nothing.
		if (HRStringUtils.equals(source.getKey(), "buttontest")) {
			createIndex();
		}
	}

	/**
	 * 创建索引数据
	 */
	private void createIndex() {

		// 获取所有ES 对应的实体
		Map<String, List<MonitorValue>> hrMap = this.fm.entityNamesMonitor(new String[] {userHistory, allEntityName});
		// The size check is on the map, not on its lists, so the history deletion runs whenever
		// the monitor returns any entry at all.
		if (hrMap.size() != 0) {
			// 全部覆盖,第一步删除之前的数据信息
			List<MonitorValue> historyList = hrMap.get(userHistory);
			// historyList was read before the deletion. A non-empty list therefore still skips
			// re-adding properties, even though its documents have just been removed.
			this.fu.deleteAll(userHistory);
			if (null != historyList && !historyList.isEmpty()) {

			} else {
				MatchProperty numberMp = new MatchProperty("personid", FTDataType.LONG);
				MatchProperty history = new MatchProperty("history", FTDataType.STRING);
				MatchProperty hisstatus = new MatchProperty("hisstatus", FTDataType.STRING);
				MatchProperty createtime = new MatchProperty("createtime", FTDataType.DATE);
				MatchProperty hiscount = new MatchProperty("hiscount", FTDataType.INTEGER);

				this.fu.addProperty(userHistory, new MatchProperty[] { numberMp, history, hisstatus ,createtime,hiscount});
			}
		}
		List<MonitorValue> personList = hrMap.get(allEntityName);
		// A non-empty person list causes no action here, so existing person documents are left in
		// place.
		if (null != personList && !personList.isEmpty()) {
		}
		// The person properties are registered on every click, whatever the monitor returned.
		MatchProperty numberMp = new MatchProperty("personid", FTDataType.LONG);
		MatchProperty personAllInfoMp = new MatchProperty("personallinfo", FTDataType.STRING);
		MatchProperty perregionAllInfoMp = new MatchProperty("perregionlinfo", FTDataType.STRING);
		MatchProperty degreeAllInfoMp = new MatchProperty("degreeallinfo", FTDataType.STRING);
		MatchProperty posorgrelAllInfoMp = new MatchProperty("posorgrelallinfo", FTDataType.STRING);
		this.fu.addProperty(allEntityName, new MatchProperty[] { numberMp, personAllInfoMp, perregionAllInfoMp,
				degreeAllInfoMp, posorgrelAllInfoMp});

		// 插入实例
		DynamicObject[] allInfo = QueryFullSearchHelper.queryPersonInfo();
		// The per-person insert mirrors the scheduled task: the person id is the key, there are
		// four helper calls per person, and the index is refreshed after each insert.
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
	}
}
