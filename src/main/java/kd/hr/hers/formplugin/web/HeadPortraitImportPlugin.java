/*
 * Imports a zip archive of head photos uploaded through the form's attachment panel and stores
 * each photo's URL as the head portrait of the matching person. upload() downloads the first
 * uploaded file into memory and walks its entries. It sends each photo to the image file service
 * through uploadFile() and maps the person number (taken from the entry name) to the returned URL.
 * savePersonHeadImg() then writes that URL into "headsculpture" on the person, person-history and
 * two property entities, inside one new transaction.
 */
package kd.hr.hers.formplugin.web;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.session.EncreptSessionUtils;
import kd.bos.util.FileNameUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 头像导入
 * <p>
 */
public class HeadPortraitImportPlugin extends HRDynamicFormBasePlugin implements UploadListener {
    private static final Log logger = LogFactory.getLog(HeadPortraitImportPlugin.class);
    private static String[] speChar = {"+", "/", "?", "%", "#", "&", "="};
    /**
     * Characters that replaceSpeSymbol turns into "_" when the storage path is built.
     */
    private static String[] speSymbol = {"%", "=", "+"};

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering here makes upload() run when files are uploaded to the "attachmentpanelap"
        // panel.
        AttachmentPanel attachmentPanel = (AttachmentPanel)this.getView().getControl("attachmentpanelap");
        attachmentPanel.addUploadListener(this);
    }

    @Override
    public void upload(UploadEvent evt) {
        UploadListener.super.upload(evt);
        Object[] attachs = evt.getUrls();
        HashMap<String, Object> numberUrlMap = new HashMap<>();
        // 暂时限制只导入5M大小的文件
        int limitsiz = 5242880;
        // 获取文件保存路径
        Map<String, Object> map = (Map<String, Object>)attachs[0];
        // Only the first uploaded attachment is read; any further URLs in the same event are
        // ignored.
        String fileUrl = (String)map.get("url");

        InputStream is = null;
        InputStream dis = null;
        ByteArrayInputStream bin = null;
        ZipInputStream zipIn = null;
        try {
            fileUrl = EncreptSessionUtils.encryptSession(fileUrl);
            URL url = new URL(fileUrl);
            is = url.openStream();
            //根据临时文件路径文件流读取文件
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            // The whole zip is copied into memory in 1 KB chunks before unzipping; no size limit
            // applies to the archive itself.
            byte[] buffer = new byte[1024];
            int length = -1;
            while((length = is.read(buffer)) != -1) {
                result.write(buffer,0,length);
            }

            byte[] bufs = result.toByteArray();
            bin = new ByteArrayInputStream(bufs);
            dis = new DataInputStream(bin);
            // Entry names are decoded as GBK instead of the UTF-8 default, so archives whose names
            // are stored in GBK give readable person numbers.
            zipIn = new ZipInputStream(dis, Charset.forName("GBK"));
            ZipEntry entry = null;
            // One 5 MB buffer (5242880 = 5 × 1024 × 1024) is reused for every entry. Only its
            // first len bytes belong to the current entry, which is why the upload below copies
            // just that range.
            byte[] buf = new byte[limitsiz];
            while ((entry = zipIn.getNextEntry()) != null) {
                // Folder entries are skipped, but files inside folders are still imported.
                if (entry.isDirectory()) {
                    continue;
                }
                int readLength = 0;
                int len = 0;
                // Bytes are read one at a time into buf. An entry of exactly 5242880 bytes fits,
                // but one more byte throws, and the catch below abandons the whole import, so no
                // person is updated even if earlier photos were already uploaded.
                while ((readLength = zipIn.read()) != -1) {
                    if (len >= limitsiz) {
                        throw new IOException("zip entry exceeds size limit: " + entry.getName());
                    }
                    buf[len] = (byte) readLength;
                    len++;
                }
                // The image bytes are decoded with the platform charset only for the console
                // output below.
                String xmlContent = new String(buf, 0, len);
                System.out.println("---" + entry.getName());
                System.out.println("---" + xmlContent);
                //上传图片得到url
                // A photo inside a folder is named by the part after the last "/".
                String fileName = entry.getName().substring(entry.getName().lastIndexOf('/') + 1);
                // The person number is the text before the first "-": "1001-photo.jpg" gives
                // "1001". A name without "-", such as "1001.jpg", keeps the whole name as the key.
                // Two photos with the same number both get uploaded, but only the later URL stays
                // in the map.
                String[] fileNames = fileName.split("-");
                // Arrays.copyOf hands uploadFile an array of exactly len bytes of its own, because
                // buf is overwritten by the next entry.
                numberUrlMap.put(fileNames[0],this.uploadFile(fileName, Arrays.copyOf(buf, len)));
            }
            // Runs once, after every entry has been uploaded, so the database is touched only if
            // the whole archive was read without an exception.
            this.savePersonHeadImg(numberUrlMap,this.getNumbers(numberUrlMap));
        } catch (Exception e) {
            logger.error(e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (dis != null) {
                    dis.close();
                }
                if (bin != null) {
                    bin.close();
                }
                if (zipIn != null) {
                    zipIn.close();
                }
            } catch (IOException e) {
                logger.error(e);
            }

        }
    }

    /**
     * 获取人员编号
     * @param numberUrlMap
     * @return
     */
    private Object[] getNumbers(HashMap<String, Object> numberUrlMap){
        // Numbers come out in HashMap iteration order; savePersonHeadImg only uses them in "in"
        // filters, so order does not matter.
        Object[] numbers = new Object[numberUrlMap.size()];
        int i =0;
        for (Map.Entry<String,Object> entry : numberUrlMap.entrySet()) {
            numbers[i] = entry.getKey();
            i++;
        }
        return numbers;
    }

    /***
     * 上传图片到文件库
     * */
    private String uploadFile(String fileName, byte[] buf){
        // The stored path is built from tenant, account, app, form, a fresh UUID and the cleaned
        // file name. For example "1001-a+b.jpg" becomes "1001-a_b.jpg" in the path, while FileItem
        // keeps the original name. The random UUID gives every upload a distinct path, and
        // createNewFileWhenExists(true) is also set. The URL the image service returns is what
        // gets stored on the person.
        ByteArrayInputStream bytIs = new ByteArrayInputStream(buf);
        //租户id
        String tenantId = RequestContext.get().getTenantId();
        //账套id
        String accountId = RequestContext.get().getAccountId();
        //表单标识
        String formId = getView().getEntityId();
        //应用id
        String appId = getView().getServiceAppId(getView().getPageId());
        //数据id
        String pkId = UUID.randomUUID().toString();
        //文件地址
        String path = FileNameUtils.getImageFileName(tenantId, accountId, appId, formId, pkId, replaceSpeSymbol(fileName));
        FileItem fileItem = new FileItem(fileName,path,bytIs);
        fileItem.setCreateNewFileWhenExists(true);
        String upUrl = null;
        FileService service = FileServiceFactory.getImageFileService();
        upUrl = service.upload(fileItem);
        System.out.println("upUrl :" + upUrl);
        return upUrl;
    }

    public static String getEncryptUrl(String url) {
        return EncreptSessionUtils.encryptSession(url);
    }

    /**
     * 更新人员图片
     * @param numberUrlMap
     * @param numbers
     * @return
     */
    private boolean savePersonHeadImg(HashMap<String, Object> numberUrlMap,Object[] numbers){
        // ids has one slot per requested number; numbers with no matching person leave trailing
        // null slots.
        Object[] ids = new Object[numbers.length];
        QFilter idFilter = new QFilter("number", "in", numbers);
        QFilter[] idFilters = {idFilter};
        HRBaseServiceHelper personHelper = new HRBaseServiceHelper("hers_person");
        DynamicObject[] personObjs = personHelper.loadDynamicObjectArray(idFilters);
        HashMap<String, Object> idUrlMap = new HashMap<>();
        int i = 0;
        for (DynamicObject personObj : personObjs) {
            personObj.set("headsculpture",numberUrlMap.get(personObj.get("number")));
            ids[i] = personObj.get("id");

            // A second map keyed by person id is built because the property entities reference a
            // person by "person.id" rather than by number.
            idUrlMap.put(personObj.getString("id"), numberUrlMap.get(personObj.get("number")));
            i++;
        }
        QFilter personFilter = new QFilter("person", "in", ids);
        // Only property-history rows with datastatus "1" get the new photo; the same filter is
        // reused for person history below.
        QFilter datastatusFilter = new QFilter("datastatus", "=", "1");
        QFilter[] filters = {personFilter, datastatusFilter};
        HRBaseServiceHelper hisServiceHelper = new HRBaseServiceHelper("hers_pernontsprophis");
        DynamicObject[] perNonTSPropHisObjs = hisServiceHelper.loadDynamicObjectArray(filters);
        for(DynamicObject perNonTSPropHisObj : perNonTSPropHisObjs){
            perNonTSPropHisObj.set("headsculpture",idUrlMap.get(perNonTSPropHisObj.getString("person.id")));
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_pernontsprop");
        // Current property rows are matched by person alone, with no status filter.
        QFilter[] perfilters = {personFilter};
        DynamicObject[] perNonTSPropObjs = serviceHelper.loadDynamicObjectArray(perfilters);
        for (DynamicObject perNonTSPropObj : perNonTSPropObjs) {
            perNonTSPropObj.set("headsculpture",idUrlMap.get(perNonTSPropObj.getString("person.id")));
        }

        // Person history is matched by number, like the person entity itself.
        QFilter boFilter = new QFilter("number", "in", numbers);
        QFilter[] personfilters = {boFilter, datastatusFilter};
        HRBaseServiceHelper personHisHelper = new HRBaseServiceHelper("hers_personhis");
        DynamicObject[] perHisObjs = personHisHelper.loadDynamicObjectArray(personfilters);
        for (DynamicObject perHisObj : perHisObjs) {
            perHisObj.set("headsculpture",numberUrlMap.get(perHisObj.get("number")));
        }

        // All four updates run in a transaction of their own: history and property rows first,
        // persons last. If any update throws, the transaction is marked for rollback, an error
        // notification is shown and false is returned. The success notification is shown before
        // close() ends the transaction.
        TXHandle txHandle = TX.requiresNew();
        try {
            hisServiceHelper.update(perNonTSPropHisObjs);
            serviceHelper.update(perNonTSPropObjs);
            personHisHelper.update(perHisObjs);
            personHelper.update(personObjs);
            getView().showSuccessNotification(ResManager.loadKDString("上传头像成功！", "HeadPortraitImportPlugin_0", "hr-hers-formplugin", new Object[0]));
        }catch (Exception e){
            logger.error(e);
            getView().showErrorNotification(ResManager.loadKDString("修改头像失败！", "HeadPortraitImportPlugin_1", "hr-hers-formplugin", new Object[0]));
            txHandle.markRollback();
            return false;
        } finally {
            txHandle.close();
        }
        return true;
    }

    /**
     * 限制上传文件名非法字符
     * @param str
     * @return
     */
    private static String replaceSpeChar(String str){
        // Each listed character is deleted outright, for example "a+b=c" becomes "abc".
        for (int i = 0; i < speChar.length; i++) {
            if(str.contains(speChar[i])){
                str = str.replace(speChar[i],"");
            }
        }
        return str;
    }

    /**
     * 限制上传文件名非法字符
     * @param str
     * @return
     */
    private static String replaceSpeSymbol(String str){
        // Each listed symbol becomes "_", for example "a%b=c+d" becomes "a_b_c_d".
        for (int i = 0; i < speSymbol.length; i++) {
            if(str.contains(speSymbol[i])){
                str = str.replace(speSymbol[i],"_");
            }
        }
        return str;
    }
}
