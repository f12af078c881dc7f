// Stands in for the host platform: a control of a form. What a user would see of it is kept in the view's state.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.mvc.form.FormView;

public class Control {
    protected String key;
    protected IFormView view;
    private final Map<String, Object> own = new LinkedHashMap<>();
    private String entryKey;
    /** Listeners added before a view took the control: kind and listener. */
    private final List<Object[]> pending = new ArrayList<>();

    public Control() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
        if (view instanceof FormView && key != null && !own.isEmpty()) {
            ((FormView) view).controlState(key).putAll(own);
            own.clear();
        }
        if (view instanceof FormView && key != null) {
            pending.forEach(p -> ((FormView) view).addListener((String) p[0], key, p[1]));
            pending.clear();
        }
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    /** What a user sees of this control: text, value, url, visible, ... */
    public Map<String, Object> state() {
        return view instanceof FormView && key != null ? ((FormView) view).controlState(key) : own;
    }

    protected void put(String property, Object value) {
        state().put(property, value);
    }

    public Object get(String property) {
        return state().get(property);
    }

    public void setVisible(boolean visible) {
        put("visible", visible);
    }

    public void setEnable(boolean enable) {
        put("enable", enable);
    }

    public void setCaption(kd.bos.dataentity.entity.LocaleString caption) {
        put("caption", caption == null ? null : caption.getLocaleValue());
    }

    public void addClickListener(ClickListener listener) {
        listen("click", listener);
    }

    public void addItemClickListener(ItemClickListener listener) {
        listen("itemClick", listener);
    }

    public void addUploadListener(UploadListener listener) {
        listen("upload", listener);
    }

    /** Keeps a listener in the view under this control's key, so every instance of the control has it. */
    protected void listen(String kind, Object listener) {
        if (view instanceof FormView) {
            ((FormView) view).addListener(kind, key, listener);
        } else {
            pending.add(new Object[]{kind, listener});
        }
    }

    /** The listeners of one kind registered on this control. */
    protected List<Object> listeners(String kind) {
        return view instanceof FormView ? ((FormView) view).listeners(kind, key) : new ArrayList<>();
    }

    /** The user uploads the file at this url (the launcher gives a file beside its script). */
    public void upload(String url) {
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        UploadEvent e = new UploadEvent(this, new Object[]{uploaded(url, fileName)}, null);
        for (Object l : listeners("upload")) {
            ((UploadListener) l).upload(e);
        }
    }

    /** The user removes the files at these positions at once: the control drops them and its upload listeners hear of them in one event. */
    public void removeUploaded(int... indexes) {
        int[] sorted = indexes.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            removed(sorted[i]);
        }
        UploadEvent e = new UploadEvent(this, null, java.util.Arrays.stream(indexes).boxed().toArray());
        for (Object l : listeners("upload")) {
            ((UploadListener) l).remove(e);
        }
    }

    /** What the control shows less once the file at this position is removed. */
    protected void removed(int index) {
        put("url", null);
    }

    /** What an upload hands on for one file (its url), after the control shows it. */
    protected Object uploaded(String url, String fileName) {
        put("url", url);
        return url;
    }

    /** Sends a client action for this control; the view records it. */
    public void invokeControlMethod(String method, Object... args) {
        if (view instanceof FormView) {
            ((FormView) view).record("client " + key + "." + method + " " + host.Values.format(args));
        }
    }

    public void click() {
        if (view instanceof FormView) {
            ((FormView) view).fireClick(key);
        }
    }

    protected EventObject event() {
        return new EventObject(this);
    }

    public Map<String, Object> createControl() {
        Map<String, Object> m = new LinkedHashMap<>(state());
        m.put("id", key);
        return m;
    }
}
