// Stands in for the host platform's HR base layer: the base of HR plug-ins of this kind.
package kd.hr.hbp.formplugin.web;

public abstract class HRDataBaseEdit extends kd.bos.bill.AbstractBillPlugIn {
}
