/*
 * Copies a transfer-intention bill's data and attachments into a new transfer bill, and controls
 * its side tabs. On new data, the intention id from the show parameter is stored in the model.
 * Only when that id is a nonzero Long does the plugin generate the bill id early and copy the
 * intention's attachments under it. After binding, tab visibility is set from two flags: add-new
 * status and whether an intention is linked. In add-new-from-intention mode, fields are then
 * filled from the intention bill and from custom params. afterCreateNewData must set "intention"
 * and "id" before afterBindData and attachBindData read them.
 */
package kd.hr.hers.formplugin.web.transfer;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.UploadListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.util.FileNameUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

/**
 * <p>
 * 调动单：可由调动意向单带出信息与附件，并在侧边页签中显示意向单信息。
 * </p>
 */
public class TransferIntenSidebarPlugin extends HRCoreBaseBillEdit implements UploadListener {
    /**
     * logger.
     */
    private static final Log logger = LogFactory.getLog(TransferIntenSidebarPlugin.class);
    /**
     * 首面板
     */
    private static final String RIGHTMAINPANEL = "rightmainpanel";
    /**
     * 页签容器
     */
    private static final String TABAP = "tabap";
    /**
     * 签约与归档
     */
    private static final String TABPAGEAP = "tabpageap";
    /**
     * 调动意向书信息
     */
    private static final String TABINTENBILL = "tabintenbill";
    /**
     * 附件面板
     */
    private static final String ATTACHMENTPANEL = "attachmentpanel";

    /**
     * 附件路径中需去除或替换的特殊字符
     */
    private static final String[] SPECHAR = new String[]{"+", "/", "?", "%", "#", "&", "="};
    /**
     * Unlike SPECHAR, these symbols are replaced with an underscore rather than removed, and only
     * in attachment names.
     */
    private static final String[] SPESYMBOL = new String[]{"%", "=", "+"};

    /**
     * 调动意向单-->调动单
     */
    protected static final Map<String, String> intenToTransferMap;

    static {
        // Keys are intention-bill fields and values are transfer-bill fields. Insertion order
        // fixes the order of the setValue calls in setModelValue.
        Map<String, String> temp = new LinkedHashMap<>();

        // 任职行政组织 任职单位
        temp.put("org", "org");
        temp.put("bcmpemp", "bcmpemp");
        temp.put("bemployee", "bemployee");
        temp.put("person", "person");
        temp.put("bdepemp", "bdepemp");
        temp.put("bhrbu", "bhrbu");
        temp.put("baffiliateadminorg", "baffiliateadminorg");
        temp.put("bempgroup", "bempgroup");
        temp.put("bermanfileid", "bermanfileid");
        temp.put("bermanfilevid", "bermanfilevid");
        temp.put("ajob", "ajob");
        temp.put("description", "description");

        // Exposed as protected, so it is wrapped read-only to stop callers from changing the
        // shared mapping.
        intenToTransferMap = Collections.unmodifiableMap(temp);
    }


    /**
     * Description:新建数据后：记录意向单主键；由意向单打开时生成单据主键并带出附件
     *
     * @param e 事件对象
     * @see EventObject
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 获取调动意向信息单主键
        Object intenId = getView().getFormShowParameter().getCustomParam("intention");
        // Stored even when null, so afterBindData can later derive the same flag from the model.
        getModel().setValue("intention", intenId);
        // Only a nonzero Long counts. A null, 0L or differently boxed value such as Integer means
        // the bill is not from an intention.
        boolean fromInten = intenId instanceof Long && (Long) intenId != 0L;
        if (fromInten) {
            // 生成调动单id
            long billId = ORM.create().genLongId(getView().getEntityId());
            getModel().setValue("id", billId);
            // Must follow the id assignment, because attachBindData reads "id" from the model.
            attachBindData();
        }
    }

    /**
     * Description:数据绑定完成后控制页签并带出意向单数据
     *
     * @param e 事件对象
     * @see EventObject
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Object intenId = getModel().getValue("intention");
        BillShowParameter showParameter = (BillShowParameter) this.getView().getFormShowParameter();
        BillOperationStatus status = showParameter.getBillStatus();
        // 判断是否录单
        boolean isAddNew = BillOperationStatus.ADDNEW.compareTo(status) == 0;
        // 判断是否有意向
        boolean fromInten = intenId instanceof Long && (Long) intenId != 0L;
        // Tabs are arranged first; setModelValue then fills fields only in the
        // add-new-from-intention case.
        tabPageControl(isAddNew, fromInten);
        setModelValue(isAddNew, fromInten);
    }

    /**
     * 页签控制
     *
     * @param isAddNew 是否新增
     * @param fromInten 是否来自意向单
     */
    private void tabPageControl(boolean isAddNew, boolean fromInten) {
        // Every flag pair reaches one branch. New without intention hides the right panel. New
        // with intention shows the intention tab. An existing bill with an intention shows both
        // tabs. An existing bill without one hides the intention tab.
        boolean sign = isAddNew && !fromInten;
        if (sign) {
            this.getView().setVisible(Boolean.FALSE, RIGHTMAINPANEL);
        } else if (isAddNew && fromInten) {
            // 新增状态（引用意向），可查看意向单据信息。
            this.getView().setVisible(Boolean.FALSE, TABPAGEAP);
            this.getView().setVisible(Boolean.TRUE, RIGHTMAINPANEL, TABINTENBILL);
            // 行政组织、员工不可编辑
            this.getView().setEnable(Boolean.FALSE, "org", "personfake");
            // Embeds the intention sidebar form inside TABINTENBILL before that tab is activated.
            setTranIntenSidebar();
            Tab tab = this.getControl(TABAP);
            // 编辑状态
            tab.activeTab(TABINTENBILL);

        } else if (fromInten) {
            this.getView().setVisible(Boolean.TRUE, TABPAGEAP, TABINTENBILL);
            setTranIntenSidebar();
            Tab tab = this.getControl(TABAP);
            // 非编辑状态
            tab.activeTab(TABPAGEAP);
        } else if (!fromInten) {
            this.getView().setVisible(Boolean.TRUE, TABPAGEAP, RIGHTMAINPANEL);
            this.getView().setVisible(Boolean.FALSE, TABINTENBILL);
        }
    }

    /**
     * Does nothing unless the bill is new and opened from an intention.
     */
    private void setModelValue(boolean isAddNew, boolean fromInten) {
        // 编辑状态
        if (isAddNew && fromInten) {

            Object intenId = getModel().getValue("intention");
            HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_tranintentionbill");
            String selectField = "org,person,bcmpemp,bemployee,bdepemp,bhrbu,"
                    + "baffiliateadminorg,bempgroup,bermanfileid,bermanfilevid,"
                    + "apcompany,apadminorg,apposition,ajob,"
                    + "socialinsucity,cumulafundcity,trandate,transferreason,description";
            // Loads one intention bill by primary key, with only the listed fields selected.
            DynamicObject intenBillObject = helper.queryOne(selectField, intenId);
            intenToTransferMap.forEach((intenPropName, tranPropName) -> {
                Object intenPropValue = intenBillObject.get(intenPropName);
                if (intenPropValue instanceof DynamicObject) {
                    // Reference fields come back as DynamicObject and are reduced to their id, so
                    // setValue receives a key. Plain values pass through unchanged.
                    intenPropValue = ((DynamicObject) intenPropValue).getLong("id");
                }
                getModel().setValue(tranPropName, intenPropValue);
            });

            // 根据岗位带出组织
            Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
            // Company, admin org and position come from custom params, not from the queried bill.
            // Each value is written to both the ap* and a* fields.
            getModel().setValue("apcompany", customParams.get("apcompany"));
            getModel().setValue("apadminorg", customParams.get("apadminorg"));
            getModel().setValue("apposition", customParams.get("apposition"));

            getModel().setValue("acompany", customParams.get("apcompany"));
            getModel().setValue("aadminorg", customParams.get("apadminorg"));
            getModel().setValue("aposition", customParams.get("apposition"));
            // 承诺调出日期
            getModel().setValue("ptransferoutdate", customParams.get("trandate"));
            // 调动原因
            getModel().setValue("transferreason", customParams.get("transferreason"));
            // Fills the employee field that tabPageControl locked, from the intention's person
            // reference.
            getModel().setValue("personfake", intenBillObject.getDynamicObject("person").getLong("id"));
        }
    }

    /**
     * Description: 由调动意向单进入单据时，将意向单的附件同时给单据带上
     */
    private void attachBindData() {
        // 意向书
        Object intenId = getModel().getValue("intention");
        // Reads the attachments on the intention bill's ATTACHMENTPANEL. Each is a map with name,
        // url, uid and size.
        List<Map<String, Object>> attachs = AttachmentServiceHelper.getAttachments("hers_tranintentionbill", intenId,
                ATTACHMENTPANEL);
        FileService service = FileServiceFactory.getAttachmentFileService();
        String tenantId = RequestContext.get().getTenantId();
        String accountId = RequestContext.get().getAccountId();
        String formId = getView().getEntityId();
        Object pkId = getModel().getValue("id");
        // With no attachments, both arrays are empty and the upload and save calls receive
        // nothing.
        int attachSize = attachs.size();
        FileItem[] fileItems = new FileItem[attachSize];
        DynamicObject[] attachObjects = new DynamicObject[attachSize];
        HRBaseServiceHelper attachServiceHelper = new HRBaseServiceHelper("bos_attachment");
        // An IOException on any attachment ends the method before the upload, so no attachment
        // rows are saved.
        try {
            for (int i = 0; i < attachSize; i++) {
                Map<String, Object> attach = attachs.get(i);
                String attachmentName = (String) attach.get("name");
                // Builds the storage path from tenant, account, app "hers", form id, bill id and a
                // cleaned name. For example, "a+b=c.pdf" becomes "a_b_c.pdf".
                String path = FileNameUtils.getAttachmentFileName(tenantId, accountId, "hers", formId,
                        replaceSpeChar(String.valueOf(pkId)), replaceSpeSymbol(attachmentName));
                // 设置url
                URL url = new URL((String) attach.get("url"));
                // Opens the source file's stream now; it is read when service.upload runs.
                fileItems[i] = new FileItem(attachmentName, path, url.openStream());
                attachObjects[i] = newAttachObject(attachServiceHelper, attach, formId, path, pkId);
            }
        } catch (IOException e) {
            // The error is logged, and no attachment is uploaded or saved.
            logger.error(e);
            return;
        }

        // Runs the upload and save in a new transaction that is independent of any outer one.
        try (TXHandle h = TX.requiresNew()) {
            try {
                service.upload(fileItems);
                attachServiceHelper.save(attachObjects);
            } catch (Throwable e) {
                // Marks rollback before rethrowing so the transaction is rolled back when the
                // handle closes.
                h.markRollback();
                throw e;
            }
        }

        // 刷新附件面板
        this.getView().updateView(ATTACHMENTPANEL);

    }

    /**
     * 在意向单页签中显示调动意向侧边栏
     */
    private void setTranIntenSidebar() {
        // Opens form "hers_tranintensidebar" in the container, passing the intention id so it can
        // show that bill.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hers_tranintensidebar");
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // 设置在tab容器中
        formShowParameter.getOpenStyle().setTargetKey(TABINTENBILL);
        // Callers invoke this only when fromInten is true, so the value here is a Long.
        Long intenId = (Long) getModel().getValue("intention");
        formShowParameter.setCustomParam("intention", intenId);
        this.getView().showForm(formShowParameter);
    }

    /**
     * Builds one bos_attachment row that links a copied file to this bill under ATTACHMENTPANEL.
     */
    private DynamicObject newAttachObject(HRBaseServiceHelper attachServiceHelper, Map<String, Object> attach,
                                          String formId, String path, Object pkId) {
        DynamicObject attachObject = attachServiceHelper.generateEmptyDynamicObject();
        String attachmentName = (String) attach.get("name");
        // A fresh id per row keeps each copy separate from the intention bill's attachment rows.
        Object id = ORM.create().genLongId("bos_attachment");
        attachObject.set("id", id);
        // uid
        attachObject.set("FNUMBER", attach.get("uid"));
        // 单据名称
        attachObject.set("FBillType", formId);
        // 单据主键
        attachObject.set("FInterID", pkId);
        // 日期
        Date today = new Date();
        attachObject.set("FModifyTime", today);
        attachObject.set("fcreatetime", today);

        // 别名
        attachObject.set("FaliasFileName", attachmentName);
        // 附件名
        attachObject.set("FAttachmentName", attachmentName);
        // 后缀
        attachObject.set("FExtName", attachmentName.substring(attachmentName.lastIndexOf(46) + 1));
        // 尺寸
        attachObject.set("FATTACHMENTSIZE", attach.get("size"));

        // Uses the same path given to the FileItem, which ties the row to the uploaded file.
        attachObject.set("FFileId", path);
        // 创建人
        attachObject.set("FCREATEMEN", RequestContext.get().getUserId());
        // 附件面板
        attachObject.set("fattachmentpanel", ATTACHMENTPANEL);
        // 有效
        attachObject.set("fbillstatus", "1");
        return attachObject;
    }

    /**
     * Description:去除特殊字符
     */
    private static String replaceSpeChar(String str) {
        // Removes each listed character in turn. For example, "12/3?" becomes "123".
        for (int i = 0; i < SPECHAR.length; ++i) {
            if (str.contains(SPECHAR[i])) {
                str = str.replace(SPECHAR[i], "");
            }
        }

        return str;
    }

    private static String replaceSpeSymbol(String str) {
        // Replaces each listed symbol with "_". For example, "50%=x" becomes "50__x".
        for (int i = 0; i < SPESYMBOL.length; ++i) {
            if (str.contains(SPESYMBOL[i])) {
                str = str.replace(SPESYMBOL[i], "_");
            }
        }

        return str;
    }

}
