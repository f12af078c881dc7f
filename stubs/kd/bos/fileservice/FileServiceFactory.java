// Stands in for the host platform: gives the file services for attachments and images.
package kd.bos.fileservice;

public final class FileServiceFactory {
    private FileServiceFactory() {
    }

    public static FileService getAttachmentFileService() {
        return new FileService("attachment");
    }

    public static FileService getImageFileService() {
        return new FileService("image");
    }
}
