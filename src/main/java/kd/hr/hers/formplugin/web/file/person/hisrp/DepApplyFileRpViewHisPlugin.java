/*
 * Form plugin that adds no behaviour of its own and inherits everything from
 * HRDynamicFormBasePlugin.
 */
package kd.hr.hers.formplugin.web.file.person.hisrp;

import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class DepApplyFileRpViewHisPlugin extends HRDynamicFormBasePlugin {

	public DepApplyFileRpViewHisPlugin() {
	}

}
