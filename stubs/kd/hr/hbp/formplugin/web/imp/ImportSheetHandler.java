// Stands in for the host platform: SKELETON.
package kd.hr.hbp.formplugin.web.imp;

public class ImportSheetHandler {
}
