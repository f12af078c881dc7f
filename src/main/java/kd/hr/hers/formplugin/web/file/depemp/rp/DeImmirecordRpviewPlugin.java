/*
 * On every data bind, embeds the related page hers_immirecord_rp into this view through
 * PageImplantHelper.
 */
package kd.hr.hers.formplugin.web.file.depemp.rp;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.helper.PageImplantHelper;

public class DeImmirecordRpviewPlugin extends HRDynamicFormBasePlugin {

	@Override
	public void initialize() {
		super.initialize();
	}
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		showRecordInfo();
	}

	public void showRecordInfo() {
		PageImplantHelper.showRelatedPageInContainer("hers_immirecord_rp",this.getView());
	}
}
