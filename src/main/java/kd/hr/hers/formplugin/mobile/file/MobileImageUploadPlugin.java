/*
 * Keeps the image URLs of a mobile form in the page cache under "imgurl", as a map from image-list
 * control key to its list of URLs, and writes them as attachments when the save button is pressed.
 * After data binding, a saved record's stored images are loaded into that map and shown in their
 * controls. Upload and remove events on "imagelistap" then append to or delete from the cached
 * list. On "bar_save", saveImg sends the whole map for the entity id found under "newentityid" and
 * clears the cache. The cache is the only state the handlers share, so each handler reads the map
 * and puts it back after every change.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.form.control.Control;
import kd.bos.form.control.ImageList;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.hr.hbp.business.servicehelper.HRImageAttachmentHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.file.helper.HERSPageHelper;

/**
 * @Description 移动端图片上传插件
 * 
 */
public class MobileImageUploadPlugin extends AbstractMobBillPlugIn implements UploadListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering this plugin as the upload listener of "imagelistap" is what routes that
        // control's upload and remove events to the methods below.
        ImageList imageList = this.getControl("imagelistap");
        imageList.addUploadListener(this);
        this.addClickListeners("bar_save");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        // An id of 0 means the record has not been saved yet, so there are no stored images to
        // load; the cast assumes the id value is never null.
        long vid = (long)this.getModel().getValue("id");
        if (vid != 0 && HERSPageHelper.getExtendFormKey(this.getView()) != null) {
            Map<String, List<String>> returnImgMap = HRImageAttachmentHelper.getImageAttms("hers_imgattm",
                vid,
                HERSPageHelper.getExtendFormKey(this.getView()));
            // The result is cached before the controls are filled, so images uploaded later in
            // this session are added to the ones already stored rather than replacing them.
            pageCache.put("imgurl", returnImgMap);
            if (null != returnImgMap && !returnImgMap.isEmpty()) {
                for (Map.Entry<String, List<String>> entry : returnImgMap.entrySet()) {
                    // Each key of the returned map is treated as the key of an ImageList control
                    // on this form; its URL list is copied into an array for setImageUrls.
                    ImageList imageList = this.getControl(entry.getKey());
                    String[] imageUrls = entry.getValue().toArray(new String[0]);
                    imageList.setImageUrls(imageUrls);
                }
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        if ("bar_save".equals(control.getKey())) {
            HRPageCache pageCache = new HRPageCache(this.getPageCache());
            // The entity id comes from "newentityid" in the page cache, not from the model; without
            // one (a new record) there is nothing to attach the images to.
            Long newEntityId = pageCache.get("newentityid", Long.class);
            if (newEntityId != null) {
                this.saveImg(newEntityId);
            }
        }

    }

    @Override
    public void upload(UploadEvent evt) {
        Control source = (Control)evt.getSource();
        if (HRStringUtils.equals(source.getKey(), "imagelistap")) {
            // The event returns an Object array; it is copied into a mutable list, and the raw
            // cast on the next line relabels it without converting, so every element must already
            // be a String.
            List<Object> imageUrls = new ArrayList(Arrays.asList(evt.getUrls()));
            List<String> convertUrl = (List<String>)(List)imageUrls;
            HRPageCache pageCache = new HRPageCache(this.getPageCache());
            Map<String, List<String>> imageUrl = pageCache.get("imgurl", Map.class);
            if (imageUrl == null) {
                imageUrl = new HashMap<>();
                imageUrl.put("imagelistap", convertUrl);
                pageCache.put("imgurl", imageUrl);
            } else {
                // The map can exist without this key, for example when afterBindData cached only
                // other controls; a cached [a] followed by an upload of [b, c] becomes [a, b, c].
                List<String> oldUrl = imageUrl.get("imagelistap");
                if (oldUrl == null) {
                    oldUrl = new ArrayList<>();
                }
                oldUrl.addAll(convertUrl);
                imageUrl.put("imagelistap", oldUrl);
                pageCache.put("imgurl", imageUrl);
            }
        }
    }

    public void remove(UploadEvent evt) {
        Control source = (Control)evt.getSource();
        if (HRStringUtils.equals(source.getKey(), "imagelistap")) {
            // Indexes are positions in the cached list and are assumed to match the order of the
            // control's images.
            List<Integer> imageIndices = new ArrayList(evt.getIndexes().length);
            for (Object index : evt.getIndexes()) {
                imageIndices.add((Integer)index);
            }
            HRPageCache pageCache = new HRPageCache(this.getPageCache());
            Map<String, List<String>> imageUrl = pageCache.get("imgurl", Map.class);
            // With nothing cached there is no list to remove from, so the event is ignored.
            if (imageUrl == null) {
                return;
            }
            List<String> oldUrl = imageUrl.get("imagelistap");
            // Removing from the highest index down keeps the lower positions valid: with [a, b, c,
            // d] and indexes [1, 3], removing 3 then 1 leaves [a, c], whereas removing 1 first
            // would leave index 3 past the end. The int loop variable makes remove take a
            // position, not an object.
            imageIndices.sort(Collections.reverseOrder());
            for (int i : imageIndices) {
                oldUrl.remove(i);
            }
            imageUrl.put("imagelistap", oldUrl);
            pageCache.put("imgurl", imageUrl);
        }
    }

    /**
     * Builds one attachment target naming the "imagelistap" key, the extended form key and the
     * entity id, and uploads the whole cached map to "hers_imgattm" for it.
     */
    private void saveImg(long entityId) {
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        Map<String, List<String>> imageUrl = pageCache.get("imgurl", Map.class);
        if (imageUrl == null) {
            return;
        }
        // An empty map uploads nothing and stays in the cache.
        if (imageUrl.size() != 0) {
            List<Map<String, Object>> attmDataList = new ArrayList<>();
            Map<String, Object> attmData = new HashMap<>();
            attmData.put("attmkey", "imagelistap");
            attmData.put("entityid", HERSPageHelper.getExtendFormKey(this.getView()));
            attmData.put("id", entityId);
            attmDataList.add(attmData);
            HRImageAttachmentHelper.uploadImage("hers_imgattm", attmDataList, imageUrl);
            // Clearing the cache means a second save with no new uploads returns at the null check
            // above and uploads nothing.
            pageCache.remove("imgurl");
        }
    }
}
