// Stands in for the host platform: the file service: files kept in memory for the run, by path; a
// file's url is the host's address followed by its path.
package kd.bos.fileservice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

import host.Host;
import host.Store;
import kd.bos.url.UrlService;

public class FileService {
    private static final Map<String, byte[]> FILES = new LinkedHashMap<>();
    private static Store run;
    private final String kind;

    FileService(String kind) {
        this.kind = kind;
    }

    /** The files of this run: a new run (a new store) starts with none. */
    private static Map<String, byte[]> files() {
        if (run != Store.get()) {
            run = Store.get();
            FILES.clear();
        }
        return FILES;
    }

    /** Keeps the file's content at its path (or beside it, under a new name); returns the path kept. */
    public synchronized String upload(FileItem item) {
        String path = item.getPath();
        if (item.isCreateNewFileWhenExists()) {
            int dot = path.lastIndexOf('.') > path.lastIndexOf('/') ? path.lastIndexOf('.') : path.length();
            for (int n = 1; files().containsKey(path); n++) {
                path = item.getPath().substring(0, dot) + "(" + n + ")" + item.getPath().substring(dot);
            }
        }
        try (InputStream in = item.getInputStream()) {
            files().put(path, in.readAllBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Host.get().log(kind + " file kept: " + path);
        return path;
    }

    public String[] upload(FileItem[] items) {
        String[] paths = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            paths[i] = upload(items[i]);
        }
        return paths;
    }

    /** The content of the file at a path (or at its url). */
    public synchronized InputStream getInputStream(String path) {
        String key = path.startsWith(UrlService.getDomainContextUrl())
                ? path.substring(UrlService.getDomainContextUrl().length()) : path;
        byte[] content = files().get(key);
        if (content == null) {
            throw new IllegalArgumentException("the file service keeps no file at " + path);
        }
        return new ByteArrayInputStream(content);
    }

    /** The url a client downloads the file at the path from. */
    public String getUrl(String path) {
        return UrlService.getDomainContextUrl() + path;
    }
}
