/*
 * Fills a contract summary page for one person. It places the related contract page in its
 * container, then reads all of that person's contracts and writes three counts into labels: labor
 * contracts, fixed terms and non-fixed terms. The person id comes from the currentObjectPKId show
 * parameter.
 */
package kd.hr.hers.formplugin.web.file.employee.rp;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.helper.PageImplantHelper;

/**
 * 功能描述: 查看合同信息
 *
 */
public class EmpContractRpViewPlugin extends HRDynamicFormBasePlugin {
	private static final String PAGE_EMPCONTRACT = "hers_empcontract";

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// Passes this view to PageImplantHelper with the page key hers_empcontract_rp.
		PageImplantHelper.showRelatedPageInContainer("hers_empcontract_rp", this.getView());
		String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
		ListShowParameter formShowParameter = new ListShowParameter();
		formShowParameter.setCustomParam("currentObjectPKId", personId);

		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(PAGE_EMPCONTRACT);

		// Only the term and type references are read, and no order is requested because the result
		// is only counted.
		DynamicObject[] contractData = serviceHelper.query("contractterm,contracttype",
				new QFilter[] { new QFilter("person", "=", personId) });

		Label laberTimesap = this.getView().getControl("labertimesap");
		Label fixTermAp = this.getView().getControl("fixedtermap");
		Label noFixedTermap = this.getView().getControl("nofixedtermap");

		// With no contracts, the three labels are not written and keep their existing text.
		if (contractData.length != 0) {
			int fixedTermCount = 0;
			int noFixedTermCount = 0;
			int laborContractCount = 0;
			for (int i = 0; i < contractData.length; i++) {

				DynamicObject contracttermDynamic = (DynamicObject) contractData[i].get("contractterm");
				DynamicObject contracttypeDynamic = (DynamicObject) contractData[i].get("contracttype");
				// A missing term yields a null name, which matches neither comparison below.
				String termName = contracttermDynamic == null ? null : contracttermDynamic.getString("name");
				String typeName = contracttypeDynamic.getString("name");
				// Counts compare localized names, so they follow the current language resource
				// rather than the term number. A term matching neither name is counted in neither
				// fixedTermCount nor noFixedTermCount.
				if (ResManager.loadKDString("固定期限", "EmpContractRpViewPlugin_0", "hr-hers-formplugin").equals(termName)) {
					fixedTermCount++;
				} else if (ResManager.loadKDString("无固定期限", "EmpContractRpViewPlugin_1", "hr-hers-formplugin").equals(termName)) {
					noFixedTermCount++;
				} 
				
				// laborContractCount is counted independently of the term counts, so one contract can add
				// to both.
				if (ResManager.loadKDString("劳动合同", "EmpContractRpViewPlugin_2", "hr-hers-formplugin")
						.equals(typeName)) {
					laborContractCount++;
				} 
			}

			// laborContractCount fills labertimesap, fixedTermCount fills fixedtermap, noFixedTermCount
			// fills nofixedtermap.
			laberTimesap.setText(String.valueOf(laborContractCount));
			fixTermAp.setText(String.valueOf(fixedTermCount));
			noFixedTermap.setText(String.valueOf(noFixedTermCount));
		}

	}

}
