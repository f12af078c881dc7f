package kd.hr.hers.business.file.helper;

public class IntShpFileHelper {
    public static IntShpFileHelper getInstance() { return new IntShpFileHelper(); }
}
