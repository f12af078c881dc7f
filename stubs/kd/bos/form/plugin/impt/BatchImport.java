// Stands in for the host platform: runs an import (the launcher's `import` command): the file goes to the
// file service, the import plug-in reads it into bills, then each bill is imported with the user's options;
// the run records each bill's messages and the ids imported.
package kd.bos.form.plugin.impt;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BiFunction;

import host.Host;
import host.Values;
import kd.bos.entity.plugin.IImportPlugin;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;

public final class BatchImport {
    private BatchImport() {
    }

    public static void run(String pluginClass, String formId, Path file, Map<String, Object> option) throws Exception {
        IImportPlugin plugin = (IImportPlugin) Class.forName(pluginClass).getDeclaredConstructor().newInstance();
        String path;
        try (InputStream in = Files.newInputStream(file)) {
            path = FileServiceFactory.getAttachmentFileService().upload(new FileItem(file.getFileName().toString(),
                    "import/" + file.getFileName(), in));
        }
        ImportConfig conf = new ImportConfig();
        conf.getDataQueues().put(path, new LinkedBlockingQueue<>());
        Map<String, Object> params = new HashMap<>();
        params.put("ImportConf", conf);
        plugin.init(params);
        plugin.getImportMainEntityType(formId);
        Map<String, ImportLogger> urls = new LinkedHashMap<>();
        urls.put(path, new ImportLogger(path));
        List<Object> pkIds = new ArrayList<>();
        BiFunction<Map<String, Object>, Map<String, Object>, List<ImportLogger.ImportLog>> handler = (data, opt) -> {
            List<ImportLogger.ImportLog> logs = new ArrayList<>();
            if (plugin.beforeImportData(data, opt, logs)) {
                List<Object> ids = plugin.importData(data, opt, logs);
                if (ids != null) {
                    pkIds.addAll(ids);
                }
            }
            return logs;
        };
        plugin.resolve(urls, handler);
        List<ImportLogger.ImportLog> all = new ArrayList<>();
        for (ImportBillData bill : conf.getDataQueues().get(path)) {
            List<ImportLogger.ImportLog> logs = handler.apply(bill.getData(), option);
            for (ImportLogger.ImportLog log : logs) {
                Host.get().log("import " + path + " row " + bill.getStartIndex() + ": " + log);
            }
            all.addAll(logs);
        }
        plugin.afterImportData(pkIds, all);
        Host.get().log("import " + path + " into " + formId + ": " + Values.format(pkIds));
    }
}
