package kd.hr.hers.business.file.dataservice.depemp;

public class QueryEmpentrelData {
}
