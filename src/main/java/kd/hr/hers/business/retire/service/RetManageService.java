package kd.hr.hers.business.retire.service;

public class RetManageService {
    private static final RetManageService INSTANCE = new RetManageService();

    public static RetManageService getInstance() {
        return INSTANCE;
    }
}
