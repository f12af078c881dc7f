package kd.hr.hers.business.file.factory;

public class ERFileMainPageCnfFactory {
}
