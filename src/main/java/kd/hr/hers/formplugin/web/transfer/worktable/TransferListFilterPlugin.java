/*
 * Fills default values into the list's common filter fields from custom parameters that the
 * opening form passed in. Each common filter column is matched by field name. Org columns get the
 * "tabletolist_para" ids. When "adminpermission" is present, admin-org columns get those ids as
 * strings: the transfer-in bill uses the after-transfer admin org (aadminorg) and every other bill
 * uses the before-transfer affiliated admin org (baffiliateadminorg).
 */
package kd.hr.hers.formplugin.web.transfer.worktable;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.IListView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 转调列表的动态过滤插件
 */
public class TransferListFilterPlugin extends HRDataBaseList {

	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		// The parent runs first, so the common filter columns are already built when their
		// defaults are set below.
		super.filterContainerInit(args);

		final List<FilterColumn> listFilterColumns =
				args.getFilterContainerInitEvent().getCommonFilterColumns();
		// 可用人事业务单元范围
		final List<Object> hrbuIds = (List<Object>) getView().getFormShowParameter().getCustomParam("tabletolist_para");
		// This parameter is cast straight to a fastjson JSONArray, so the caller must pass it in
		// that form. When it is absent, no admin-org defaults are set.
		JSONArray adminOrgIds = (JSONArray) getView().getFormShowParameter().getCustomParam("adminpermission");
		for (final FilterColumn listFilter : listFilterColumns) {
			// The cast assumes every common filter column is a CommonFilterColumn.
			final CommonFilterColumn commFilter = (CommonFilterColumn) listFilter;
			final String fieldName = commFilter.getFieldName();
			final boolean isOrg = HRStringUtils.equals("org.id", fieldName)
					|| HRStringUtils.equals("org.name", fieldName)
					|| HRStringUtils.equals("org.number", fieldName);
			if (isOrg) {
				// A null or empty id list leaves the org column's own default unchanged.
				if (null != hrbuIds && hrbuIds.size() > 0){
					commFilter.setDefaultValues(hrbuIds);
				}
			}

			// The view must be an IListView for this cast. The bill form id picks which admin-org
			// field gets the defaults.
			String billFormId = ((IListView)(this.getView())).getBillFormId();
			// 调入单按调入后行政组织过滤，其他单据按调出前所属行政组织过滤
			if (adminOrgIds != null) {
				if ("hers_transferinbill".equals(billFormId)) {
					final boolean isAdminOrg = HRStringUtils.equals("aadminorg.id", fieldName)
							|| HRStringUtils.equals("aadminorg.name", fieldName)
							|| HRStringUtils.equals("aadminorg.number", fieldName);
					if (isAdminOrg) {
						// The ids are turned into strings and then an Object array before they are
						// set as defaults.
						List<String> adminList = adminOrgIds.toJavaList(String.class);
						commFilter.setDefaultValues(adminList.toArray());
					}
				} else {
					final boolean isAdminOrg = HRStringUtils.equals("baffiliateadminorg.id", fieldName)
							|| HRStringUtils.equals("baffiliateadminorg.name", fieldName)
							|| HRStringUtils.equals("baffiliateadminorg.number", fieldName);
					if (isAdminOrg) {
						List<String> adminList = adminOrgIds.toJavaList(String.class);
						commFilter.setDefaultValues(adminList.toArray());
					}
				}
			}

		}


	}
}
