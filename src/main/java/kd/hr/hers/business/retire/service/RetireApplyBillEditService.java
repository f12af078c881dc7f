package kd.hr.hers.business.retire.service;

public class RetireApplyBillEditService {
}
