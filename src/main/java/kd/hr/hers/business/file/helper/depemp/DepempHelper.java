package kd.hr.hers.business.file.helper.depemp;

public class DepempHelper {
}
