package kd.hr.hers.business.file.helper.employee;

public class EmployeeHelper {
}
