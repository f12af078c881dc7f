package kd.hr.hers.business.file.helper;

public class DispchFileHelper {
    public static DispchFileHelper getInstance() { return new DispchFileHelper(); }
}
