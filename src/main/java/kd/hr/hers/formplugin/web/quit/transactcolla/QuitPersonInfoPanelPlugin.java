/*
 * Fills the employee information panel of a quit-handling form. Most fields come from custom
 * parameters supplied by the opener; the rest come from one SQL query by person id that reads
 * name, gender, head image, number, contact details and employment relation. beforeBindData
 * switches the view to edit status and then loads everything. registerListener hooks the leader
 * chat vector for clicks. loadPersonInfo stores the leader id in the page cache under
 * "superioruserid", and click reads it back, so a chat can only start after a nonzero leader id
 * was loaded.
 */
package kd.hr.hers.formplugin.web.quit.transactcolla;

import java.sql.ResultSet;
import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.hr.hbp.business.servicehelper.HRCooperateHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.common.constans.HERSChartDataConstans;
import kd.hr.hers.common.quit.constants.HERSQuitConstants;

/**
 * 员工离职办理面板，员工信息
 */
public class QuitPersonInfoPanelPlugin extends HRDynamicFormBasePlugin {

	/**
	 * Gender codes are compared against the queried gender column; any other value, including
	 * null, leaves both gender images hidden.
	 */
	private static final String CODE_MALE = "1";
	private static final String CODE_FEMALE = "2";
	private static final String VECTOR_LEADER_CHAT = "leadervectorchat";

	/**
	 * 载入所有员工信息到页面
	 *
	 * @param e
	 */
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		this.getView().setStatus(OperationStatus.EDIT);
		this.loadPersonInfo();
	}

	/**
	 * 注册事件
	 *
	 * @param e
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners(VECTOR_LEADER_CHAT);
	}

	@Override
	public void click(EventObject evt) {
		Control view = (Control) evt.getSource();
		String key = view.getKey();
		// Only loadPersonInfo writes this cache entry, and only for a nonzero leader id, so with
		// no leader the click does nothing.
		String superiorId = this.getPageCache().get("superioruserid");
		if (HRStringUtils.equals(key, VECTOR_LEADER_CHAT) && !HRStringUtils.isEmpty(superiorId)) {
			HRCooperateHelper.startYzjChat(superiorId, this.getView());
		}
	}

	/**
	 * 加载页面上所有基本信息
	 */
	private void loadPersonInfo() {
		// 基本信息来自FormShowParameter
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Object personid = formShowParameter.getCustomParam("personid");
		Object departmentid = formShowParameter.getCustomParam("departmentid");
		Object companyid = formShowParameter.getCustomParam("companyid");
		Object positionname = formShowParameter.getCustomParam("positionname");
		// The "leadername" parameter is treated as a numeric id; a non-numeric value makes
		// Long.parseLong below throw NumberFormatException.
		Object leaderid = formShowParameter.getCustomParam("leadername");
		Object jobname = formShowParameter.getCustomParam("jobname");
		Object jobgrade = formShowParameter.getCustomParam("jobgrade");
		Object joblevel = formShowParameter.getCustomParam("joblevel");

		IDataModel model = this.getModel();
		model.setValue("department", departmentid);
		model.setValue("company", companyid);
		model.setValue("department", departmentid);

		// Example: leader "1024" hides "weitianxie", sets the leader field and caches "1024"; a
		// null or "0" leader hides "yunzhijia" and "leader" instead.
		if (leaderid != null && Long.parseLong(leaderid.toString()) != 0L) {
			this.getView().setVisible(Boolean.FALSE, new String[] { "weitianxie" });
			model.setValue("leader", leaderid);
			this.getPageCache().put("superioruserid", leaderid.toString());
		} else {
			this.getView().setVisible(Boolean.FALSE, new String[] { "yunzhijia", "leader" });
		}

		if (jobgrade != null) {
			Label lbljobgrade = this.getView().getControl("jobgrade");
			lbljobgrade.setText(jobgrade.toString());
		}

		if (joblevel != null) {
			Label lbljoblevel = this.getView().getControl("joblevel");
			lbljoblevel.setText(joblevel.toString());
		}

		// A position name wins over the job name for this label, while the "job" label below still
		// receives the job name separately.
		Label lbljobname = this.getView().getControl("lbljobname");
		// 有岗位时显示岗位，否则显示职位
		if (positionname != null) {
			lbljobname.setText(positionname.toString());
			// 岗位字段（替换职位）
			Label lblposition = this.getView().getControl("position");
			lblposition.setText(positionname.toString());
		} else if (jobname != null) {
			lbljobname.setText(jobname.toString());
		}

		if (jobname != null) {
			Label lbljob = this.getView().getControl("job");
			lbljob.setText(jobname.toString());
		}

		// Both gender images are hidden first so that the query callback can reveal at most one of
		// them.
		this.getView().setVisible(Boolean.FALSE, new String[] { "imgmale", "imgfemale" });

		// 未传入人员时不再查询
		if (personid == null) {
			// Without a person id only the parameter-driven fields are shown and no query runs.
			return;
		}

		// Every join is a LEFT JOIN, so a person with no name in this locale, no properties, no
		// employment relation with business status '1' or no contact still returns a row with
		// nulls; several relation or contact rows yield several rows.
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT");
		sql.append(" DISTINCT P.FID PERSONID, PL.FNAME personname, PROP.FGENDER gender, P.FNUMBER personnum,ENTREL.FLABORRELSTATUSID laborstatus,");
		sql.append(" PROP.FHEADSCULPTURE head, ENTREL.FLABORRELTYPEID larborreltype, CONTACT.fphone phone, CONTACT.fperemail peremail");
		sql.append(" FROM");
		sql.append(" T_HRPI_PERSON P");
		sql.append(" LEFT JOIN T_HRPI_PERSON_L PL ON PL.FID = P.FID AND PL.FLOCALEID = ?");
		sql.append(" LEFT JOIN T_HRPI_PERNONTSPROP PROP ON PROP.FID = P.FID");
		sql.append(" LEFT JOIN T_HRPI_EMPENTREL ENTREL ON ENTREL.FPERSONID = P.FID AND ENTREL.FBUSINESSSTATUS = '1'");

		sql.append(" LEFT JOIN T_HRPI_PERCONTACT CONTACT ON CONTACT.FPERSONID = P.FID");
		sql.append(" WHERE P.FID = ? ");

		Long personId = Long.valueOf(personid.toString());
		// Placeholders bind in order: the locale for the name join, then the person id for the
		// WHERE clause.
		String locale = String.valueOf(RequestContext.get().getLang().getLocale());
		HRDBUtil.query(HERSChartDataConstans.DB_ROUTE_HERS, sql.toString(), new Object[] { locale, personId },
				new ResultSetHandler<Long>() {
					@Override
					public Long handle(ResultSet rs) throws Exception {
						// Each row overwrites the same controls, so when several rows match, the
						// last row's values are the ones shown.
						while (rs.next()) {
							String personHeadImage = rs.getString("head");
							String personName = rs.getString("personname");
							String gender = rs.getString("gender");
							String empNumber = rs.getString("personnum");
							// JDBC getLong returns 0 for SQL NULL, which is why the labor checks
							// below compare against 0L.
							Long laborId = rs.getLong("larborreltype");
							Long laborStatusId = rs.getLong("laborstatus");
							String phone = rs.getString("phone");
							String email = rs.getString("peremail");

							Label lblphone = QuitPersonInfoPanelPlugin.this.getView().getControl("phone");
							// The phone is written even when it is null, while the email below is
							// written only when it is non-empty.
							lblphone.setText(phone);

							Label lblemail = QuitPersonInfoPanelPlugin.this.getView().getControl("email");
							if (!HRStringUtils.isEmpty(email)) {
								lblemail.setText(email);
							}

							Image imgHeadSculpture = QuitPersonInfoPanelPlugin.this.getView()
									.getControl("imgheadsculpture");
							// A missing head image falls back to the default portrait path, which
							// is then expanded to a full URL.
							if (HRStringUtils.isEmpty(personHeadImage)) {
								personHeadImage = "/images/pc/emotion/default_person_82_82.png";
							}
							imgHeadSculpture.setUrl(HRImageUrlUtil.getImageFullUrl(personHeadImage));
							QuitPersonInfoPanelPlugin.this.getView().setVisible(Boolean.TRUE,
									new String[] { "imgheadsculpture" });

							Label lblPersonName = QuitPersonInfoPanelPlugin.this.getView().getControl("lblname");
							lblPersonName.setText(personName);

							if (QuitPersonInfoPanelPlugin.CODE_MALE.equals(gender)) {
								QuitPersonInfoPanelPlugin.this.getView().setVisible(Boolean.TRUE,
										new String[] { "imgmale" });
							} else if (QuitPersonInfoPanelPlugin.CODE_FEMALE.equals(gender)) {
								QuitPersonInfoPanelPlugin.this.getView().setVisible(Boolean.TRUE,
										new String[] { "imgfemale" });
							}

							Label lblNumber = QuitPersonInfoPanelPlugin.this.getView().getControl("lblnumber");
							lblNumber.setText(empNumber);

							// A 0 here means no matching employment relation or a null column, so
							// the quit constant is shown instead of an id.
							if (laborId == 0L) {
								QuitPersonInfoPanelPlugin.this.getModel().setValue("labortype",
										HERSQuitConstants.LABORRELTYPE_QUIT);
							} else {
								QuitPersonInfoPanelPlugin.this.getModel().setValue("labortype", laborId);
							}

							if (laborStatusId == 0L) {
								QuitPersonInfoPanelPlugin.this.getModel().setValue("laborstatus",
										HERSQuitConstants.LABORRELSTATUS_QUIT);
							} else {
								QuitPersonInfoPanelPlugin.this.getModel().setValue("laborstatus", laborStatusId);
							}
						}
						// The result carries no data; the query's effect is the view and model
						// updates made inside the loop.
						return 0L;
					}
				});
	}

}
