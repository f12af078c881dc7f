package kd.hr.hers.business.file.helper;

public class PageImplantHelper {
}
