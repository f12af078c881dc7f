package kd.hr.hers.business.reg;

public class RegAskServiceHelper {
}
