/*
 * Handles the list of quit transaction bills: toolbar operations, the person-name hyperlink and
 * row double-clicks. After an operation succeeds, the print key opens a modal tips form with
 * counts of the selected bills whose status allows printing. The urge key opens a modal urge form
 * for a single bill whose status is "2". The hyperlink and double-click paths both cancel the
 * platform default and go through clickName, which checks view permission and then opens the bill
 * in a new main tab. Each action reads the current selection from the list view when it runs, and
 * no state is kept between calls.
 */
package kd.hr.hers.formplugin.web.quit.transactcolla;

import java.io.IOException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRPermissionServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.common.constans.HERSChartDataConstans;

/**
 * 离职办理列表
 */
public class QuitTransactList extends HRDataBaseList {

    /**
     * Used only to log a failure to serialize the printable ids in printBill.
     */
    private static Log logger = LogFactory.getLog(QuitTransactList.class);

    private static final String TBLPRINT = "tblprintquitcert";

    private static final String TBLRETAIN = "tblretainsuccess";

    private static final String TBLQUIT = "tblquitconfirm";

    /**
     * 姓名
     */
    private static final String PERSON_NAME = "person_name";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // These toolbar keys are registered so that item clicks on them reach this plugin's
        // listener chain.
        this.addItemClickListeners(TBLRETAIN);
        this.addItemClickListeners(TBLPRINT);
        this.addItemClickListeners(TBLQUIT);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A missing or failed result skips both branches, so the tips and urge forms open only
        // after the operation itself succeeded.
        if(operationResult != null && operationResult.isSuccess()){
            switch (afterDoOperationEventArgs.getOperateKey()) {
                //离职证明
                case "donothing_print":
                    IListView view = (IListView) this.getView();
                    ListSelectedRowCollection lr = view.getSelectedRows();
                    // printBill does not check for an empty selection itself, so this guard must
                    // run before it.
                    if (lr.size() < 1) {
                        view.showErrorNotification(ResManager.loadKDString("未选择数据，请选择数据再进行操作", "QuitTransactList_0", "hr-hers-formplugin", new Object[0]));
                        return;
                    }
                    this.printBill();
                    break;
                //待办理的数据可以进入到催办流程
                case "donothing_urge":
                    toRetrainPage();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 催办，打开催办页面
     */
    private void toRetrainPage() {
        // Needs exactly one selected row; two or more rows and no rows each get their own error
        // message.
        IListView view = (IListView) this.getView();
        ListSelectedRowCollection lr = view.getSelectedRows();
        if(lr.size()>1){
            this.getView().showErrorNotification(
                    ResManager.loadKDString("一次只能操作一条数据",
                    "QuitTransactList_1", "hr-hers-formplugin", new Object[0]));
            return;
        }else if(lr.size()==1){

            // 获取当前选中行的主键id
            Long id = (Long) lr.get(0).getPrimaryKeyValue();
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hers_quittransactionbill");
            // Loads only the status, id and person of the bill; dy is null when the selected key
            // no longer matches a bill.
            DynamicObject dy = hrBaseServiceHelper.queryOne("quitstatus,id,person",id);
            if (dy == null) {

                this.getView().showErrorNotification(
                        ResManager.loadKDString("单据信息已经损坏，请维护",
                        "QuitTransactList_2", "hr-hers-formplugin", new Object[0]));
                return;
            }
            String quitStatus = dy.getString("quitstatus");
            // Only status "2", which QuitTransactShowList's filter labels 离职办理中, may be urged;
            // every other status gets an error.
            if ("2".equals(quitStatus)) {
                DynamicObject perDy = dy.getDynamicObject("person");
                // The person id is passed as a string while the bill id below stays a Long, so the
                // urge form must read the two parameters in those types.
                Long personId = perDy.getLong("id");

                // 打开催办页面
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId("hers_quiturge_step1");
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                formShowParameter.setCustomParam("person", personId.toString());
                // 来源标记，来源离职办理事物
                formShowParameter.setCustomParam("sourceflag", "fromQuitTransact");
                formShowParameter.setCustomParam("id", id);
                // The callback key equals the target form id, so the close handler can tell that
                // the urge form is the one that returned.
                formShowParameter.setCloseCallBack(new CloseCallBack(this,"hers_quiturge_step1"));

                getView().showForm(formShowParameter);
            }else{
                this.getView().showErrorNotification(
                        ResManager.loadKDString("只能操作离职状态为【离职办理中】的单据",
                        "QuitTransactList_3", "hr-hers-formplugin", new Object[0]));
                return;
            }
        }else{
            this.getView().showErrorNotification(
                    ResManager.loadKDString("没有选中数据，请选择一条数据进行操作",
                    "QuitTransactList_4", "hr-hers-formplugin", new Object[0]));
            return;
        }
    }

    /**
     * For each selected row, reads the raw status straight from t_hers_quittransactbill. all
     * counts every status row found, and ok counts those equal to "3" or "4", whose keys go into
     * printdatas. For example, three bills with statuses 2, 3 and 4 give all=3, ok=2 and two ids.
     * A key with no table row adds nothing to either count.
     */
    private void printBill() {
        FormShowParameter fs = new FormShowParameter();
        String formId = "hers_quitprovetips";
        fs.setFormId(formId);
        fs.getOpenStyle().setShowType(ShowType.Modal);
        IListView view = (IListView) this.getView();
        ListSelectedRowCollection lr = view.getSelectedRows();
        int ok = 0;
        int all = 0;
        List<Long> printDatas = new ArrayList<>();
        for (ListSelectedRow row : lr) {
            String sql = "select fquitstatus from t_hers_quittransactbill where FID = ?";
            Object[] params = new Object[]{(Long) row.getPrimaryKeyValue()};
            // Runs one query per selected row, filtered by primary key, so each result list
            // normally holds zero or one status.
            List<String> statusArray = HRDBUtil.query(HERSChartDataConstans.DB_ROUTE_HERS, sql, params, new ResultSetHandler<List<String>>() {
                @Override
                public List<String> handle(ResultSet rs) throws Exception {
                    List<String> result = new ArrayList<>(10);
                    while (rs.next()) {
                        result.add(rs.getString("fquitstatus"));
                    }
                    return result;
                }
            });
            all += statusArray.size();
            for (String status : statusArray) {
                if ("4".equals(status) || "3".equals(status)) {
                    ok++;
                    printDatas.add((Long)row.getPrimaryKeyValue());
                }
            }
        }
        fs.setCustomParam("ok", ok);
        fs.setCustomParam("all", all);
        // If JSON serialization fails, the error is only logged and the form still opens with ok
        // and all but without printdatas.
        try {
            fs.setCustomParam("printdatas", HRJSONUtils.toString(printDatas.toArray(new Long[printDatas.size()])));
        } catch (IOException e) {
            logger.error(e);
        }
        this.getView().showForm(fs);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        HyperLinkClickEvent hyperLinkClickEvent = args.getHyperLinkClickEvent();
        switch(hyperLinkClickEvent.getFieldName()) {
            case PERSON_NAME:
                args.setCancel(true);
                BillList billListSource = (BillList) hyperLinkClickEvent.getSource();
                // The key comes from the source list's current selected row, which is the row
                // whose link was clicked.
                Long billKey = (Long) billListSource.getCurrentSelectedRowInfo().getPrimaryKeyValue();
                clickName(billKey);
                break;
            default:
                break;
        }
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        // 取消默认的双击事件，改为打开离职办理单
        evt.setCancel(true);
        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        Long billKey =(Long) listSelectedRow.getPrimaryKeyValue();
        clickName(billKey);
    }

    /**
     * Throws KDBizException when the user lacks the permission, which aborts before any bill is
     * queried or opened. The user id is parsed from the request context's string form.
     */
    private void clickName(Long billKey) {
        // 获取当前用户的id
        long userId = Long.parseLong(RequestContext.get().getUserId());
        // 验证是否有查看权限，如果有查看权限，则继续执行，否则跳出
        boolean hasPerm = HRPermissionServiceHelper.hasPerm(userId, "1830FD9OF/PY", "hers_quittransactionbill", "1830FD9OF/PY");
        if(!hasPerm){
            // 抛出无权限异常提示。
            throw new KDBizException(ResManager.loadKDString("无查看权限！",
                    "QuitTransactList_5", "hr-hers-formplugin", new Object[0]));
        }

        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hers_quittransactionbill");
        QFilter qFilter = new QFilter("id", "=", billKey);
        // Fetches the person only to build the tab caption from person.name.
        DynamicObject quitTransactDynamicObject = hrBaseServiceHelper.queryOne("id,person", new QFilter[]{qFilter});

        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("hers_quittransactionbill");
        // The caption is the localized prefix followed by the name, for example "离职办理 - " plus the
        // person's name.
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // 设置打开页面标题
        billShowParameter.setCaption(ResManager.loadKDString("离职办理 - ",
                "QuitTransactList_6", "hr-hers-formplugin", new Object[0])+quitTransactDynamicObject.getString("person.name"));
        billShowParameter.setPkId(billKey);
        this.getView().showForm(billShowParameter);
    }
}
