package kd.hr.hers.business.file.servicehelper;

public class MobPersonFileServiceHelper {
}
