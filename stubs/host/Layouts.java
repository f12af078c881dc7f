// Stands in for the host platform: reads every form layout under layouts/ on the class path.
package host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.entity.MainEntityType;

public final class Layouts {
    private static Map<String, Layout> forms;

    private Layouts() {
    }

    public static synchronized Map<String, Layout> all() {
        if (forms == null) {
            forms = new HashMap<>();
            for (String text : read()) {
                JSONObject json = JSON.parseObject(text, Feature.OrderedField);
                for (String formId : json.keySet()) {
                    forms.computeIfAbsent(formId, Layout::new).merge(json.getJSONObject(formId));
                }
            }
        }
        return forms;
    }

    /** Forgets the layouts read, with the entity types that a run's rows have grown. */
    public static synchronized void reset() {
        forms = null;
    }

    /** The layout of a form; a form no layout names gets an empty one. */
    public static Layout get(String formId) {
        Layout l = all().get(formId);
        return l != null ? l : new Layout(formId);
    }

    public static boolean has(String formId) {
        return all().containsKey(formId);
    }

    /** The entity type that a layout declares for an entity (the form of that id, else the fullest), or null. */
    public static MainEntityType entityType(String entity) {
        Layout byId = all().get(entity);
        if (byId != null && entity.equals(byId.entity) && !byId.fields.isEmpty()) {
            return byId.entityType();
        }
        Layout fullest = all().values().stream().filter(l -> entity.equals(l.entity) && !l.fields.isEmpty())
                .max(java.util.Comparator.<Layout>comparingInt(l -> l.fields.size())
                        .thenComparing(l -> l.formId, java.util.Comparator.reverseOrder()))
                .orElse(null);
        if (fullest == null && byId != null && !byId.fields.isEmpty()) {
            // a form whose rows live in another entity's table, queried by its own id: its fields under its id
            Layout own = new Layout(entity);
            own.type = byId.type;
            own.name = byId.name;
            own.appId = byId.appId;
            own.fields.putAll(byId.fields);
            return own.entityType();
        }
        return fullest == null ? null : fullest.entityType();
    }

    private static List<String> read() {
        List<String> names = new ArrayList<>();
        Map<String, String> texts = new HashMap<>();
        try {
            Enumeration<URL> dirs = Layouts.class.getClassLoader().getResources("layouts");
            while (dirs.hasMoreElements()) {
                URL url = dirs.nextElement();
                if ("file".equals(url.getProtocol())) {
                    File[] files = new File(url.toURI()).listFiles((d, n) -> n.endsWith(".json"));
                    for (File f : files == null ? new File[0] : files) {
                        names.add(f.getName());
                        texts.put(f.getName(), new String(java.nio.file.Files.readAllBytes(f.toPath()),
                                StandardCharsets.UTF_8));
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (JarEntry e : Collections.list(jar.entries())) {
                        if (e.getName().startsWith("layouts/") && e.getName().endsWith(".json")) {
                            try (InputStream in = jar.getInputStream(e)) {
                                names.add(e.getName());
                                texts.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
                            }
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("layouts: " + e.getMessage(), e);
        }
        Collections.sort(names);
        List<String> out = new ArrayList<>();
        for (String n : names) {
            out.add(texts.get(n));
        }
        return out;
    }
}
