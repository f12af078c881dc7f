package kd.hr.hers.business.file.dataservice.employee;

public class QueryDepempData {
}
