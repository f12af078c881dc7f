// Stands in for the host platform: an import plug-in: it reads the import's files into bills (resolve),
// then the import hands it each bill to import.
package kd.bos.entity.plugin;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;

public interface IImportPlugin {
    /** The import's parameters: "ImportConf" is its ImportConfig. */
    void init(Map<String, Object> importParams);

    BillEntityType getImportMainEntityType(String billFormId);

    BillEntityType getImportMainEntityType(String billFormId, DynamicObject templateData);

    /** Reads each file (by its path, with its log) into its queue of bills; dataHandler imports one bill. */
    boolean resolve(Map<String, ImportLogger> urls,
                    BiFunction<Map<String, Object>, Map<String, Object>, List<ImportLogger.ImportLog>> dataHandler);

    boolean beforeImportData(Map<String, Object> data, Map<String, Object> option, List<ImportLogger.ImportLog> logs);

    /** Imports one bill; the ids of what it saved. */
    List<Object> importData(Map<String, Object> data, Map<String, Object> option, List<ImportLogger.ImportLog> logs);

    void afterImportData(List<Object> pkIds, List<ImportLogger.ImportLog> logs);
}
