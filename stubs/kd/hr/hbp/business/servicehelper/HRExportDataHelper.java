// Stands in for the host platform's HR base layer: exports rows as a sheet: its content is made in
// memory, as tab-separated text, and kept by the file service, which gives the url to download it from.
package kd.hr.hbp.business.servicehelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import host.Values;
import kd.bos.context.RequestContext;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;

public final class HRExportDataHelper {
    private HRExportDataHelper() {
    }

    /** A sheet named name: one line of captions, then one line per row, by the columns' keys. */
    public static String getExportExcelUrl(String name, List<Map<String, Object>> rows, List<HRExportHeadObject> heads)
            throws IOException {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < heads.size(); i++) {
            text.append(i == 0 ? "" : "\t").append(heads.get(i).getName());
        }
        text.append('\n');
        for (Map<String, Object> row : rows == null ? List.<Map<String, Object>>of() : rows) {
            for (int i = 0; i < heads.size(); i++) {
                text.append(i == 0 ? "" : "\t").append(Values.format(row.get(heads.get(i).getKey())));
            }
            text.append('\n');
        }
        RequestContext c = RequestContext.get();
        FileItem file = new FileItem(name + ".xls", "/" + c.getTenantId() + "/" + c.getAccountId() + "/export/"
                + name + ".xls", new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.UTF_8)));
        file.setCreateNewFileWhenExists(true);
        FileService service = FileServiceFactory.getAttachmentFileService();
        return service.getUrl(service.upload(file));
    }
}
