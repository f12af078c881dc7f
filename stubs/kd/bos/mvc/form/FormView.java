// Stands in for the host platform: the one view class: its controls' state, model, page cache and events.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import host.Host;
import host.Layout;
import host.PageCache;
import host.Values;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.OnGetControlArgs;

public class FormView implements IFormView, IBillView {
    protected final Layout layout;
    protected final FormShowParameter parameter;
    protected FormView parent;
    protected final List<Object> plugins = new ArrayList<>();
    protected AbstractFormDataModel model;
    private final Map<String, Map<String, Object>> state = new TreeMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Map<String, List<Object>>> listeners = new HashMap<>();
    private final PageCache pageCache = new PageCache();
    private OperationStatus status;
    private Object returnData;
    private boolean closed;
    private final List<FormView> children = new ArrayList<>();

    public FormView(Layout layout, FormShowParameter parameter) {
        this.layout = layout;
        this.parameter = parameter;
        this.status = parameter.getStatus();
        this.model = new AbstractFormDataModel(layout.entityType());
        this.model.setListener(e -> fire("propertyChanged", e));
    }

    // ---- the host's side -----------------------------------------------------------------

    public Layout getLayout() {
        return layout;
    }

    public List<Object> getPlugins() {
        return plugins;
    }

    public void setParent(FormView parent) {
        this.parent = parent;
    }

    public List<FormView> getChildren() {
        return children;
    }

    public boolean isClosed() {
        return closed;
    }

    /** What a user sees of one control; kept here, so every instance of the control shares it. */
    public Map<String, Object> controlState(String key) {
        return state.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }

    public void addListener(String kind, String key, Object listener) {
        List<Object> list = listeners.computeIfAbsent(kind, k -> new HashMap<>())
                .computeIfAbsent(key, k -> new ArrayList<>());
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public List<Object> listeners(String kind, String key) {
        Map<String, List<Object>> byKey = listeners.get(kind);
        List<Object> list = byKey == null ? null : byKey.get(key);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** Calls a plug-in event on every plug-in of the form that has it, in the layout's order. */
    public void fire(String method, Object arg) {
        Host.fire(plugins, method, arg);
    }

    /** A click on a control: heard by the listeners registered on its key. */
    public void fireClick(String key) {
        Control source = getControl(key);
        kd.bos.form.control.events.BeforeClickEvent before = new kd.bos.form.control.events.BeforeClickEvent(source);
        for (Object l : listeners("click", key)) {
            ((kd.bos.form.control.events.ClickListener) l).beforeClick(before);
        }
        if (before.isCancel()) {
            return;
        }
        if (layout.items.containsKey(key)) { // a button bound to an operation runs it before its click is heard
            invokeOperation(layout.items.get(key));
        }
        for (Object l : listeners("click", key)) { // the click is heard as the event its listeners saw before it
            ((kd.bos.form.control.events.ClickListener) l).click(before);
        }
    }

    /** A click on an item of a toolbar or menu; an item the layout binds to an operation runs it. */
    public void fireItemClick(String key, String itemKey) {
        Control source = getControl(key);
        String op = layout.items.get(itemKey);
        kd.bos.form.control.events.BeforeItemClickEvent before =
                new kd.bos.form.control.events.BeforeItemClickEvent(source, itemKey, op);
        List<Object> heard = listeners("itemClick", key);
        if (this instanceof kd.bos.mvc.list.ListView && "toolbarap".equals(key) || layout.isBill() && "tbmain".equals(key)) {
            // a list's own toolbar, and a bill's main toolbar, reach the plug-ins without their registering for it
            plugins.stream().filter(pl -> pl instanceof kd.bos.form.control.events.ItemClickListener
                    && !heard.contains(pl)).forEach(heard::add);
        }
        for (Object l : heard) {
            ((kd.bos.form.control.events.ItemClickListener) l).beforeItemClick(before);
        }
        if (before.isCancel()) {
            return;
        }
        for (Object l : heard) {
            ((kd.bos.form.control.events.ItemClickListener) l).itemClick(
                    new kd.bos.form.control.events.ItemClickEvent(source, itemKey, op));
        }
        if (op != null) {
            invokeOperation(op);
        }
    }

    public void record(String line) {
        Host.get().log(line);
    }

    /** Rows selected in this view: for a form, its own row once it is stored. */
    public ListSelectedRowCollection selectedRows() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        Object pk = model.getDataEntity().getPkValue();
        if (pk != null) {
            rows.add(new kd.bos.entity.datamodel.ListSelectedRow(pk));
        }
        return rows;
    }

    /** Everything a user sees on the form, one line a thing, embedded forms under their form id. */
    public Map<String, String> snapshot() {
        Map<String, String> out = new LinkedHashMap<>();
        out.put("(form)", getFormId() + (status == null ? "" : " " + status));
        if (!parameter.getCustomParams().isEmpty()) {
            out.put("(params)", Values.format(parameter.getCustomParams()));
        }
        for (Map.Entry<String, Map<String, Object>> c : state.entrySet()) {
            for (Map.Entry<String, Object> p : c.getValue().entrySet()) {
                out.put(c.getKey() + "." + p.getKey(), Values.format(p.getValue()));
            }
        }
        snapshotRow("", model.getDataEntity(), out);
        for (FormView child : children) {
            if (!child.closed) {
                String name = child.getFormId() + (children.stream().filter(o -> !o.closed
                        && o.getFormId().equals(child.getFormId())).count() > 1
                        ? "@" + child.getFormShowParameter().getOpenStyle().getTargetKey() : "");
                child.snapshot().forEach((k, v) -> out.put(name + "/" + k, v));
            }
        }
        return out;
    }

    private static void snapshotRow(String prefix, DynamicObject row, Map<String, String> out) {
        for (Map.Entry<String, Object> e : row.values().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) v;
                out.put(prefix + e.getKey() + ".rows", String.valueOf(rows.size()));
                for (int i = 0; i < rows.size(); i++) {
                    snapshotRow(prefix + e.getKey() + "[" + i + "].", rows.get(i), out);
                }
            } else {
                out.put(prefix + e.getKey(), Values.format(row.get(e.getKey())));
            }
        }
    }

    // ---- IFormView -----------------------------------------------------------------------

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return layout.extendsBase ? layout.formId : layout.entity;
    }

    @Override
    public String getFormId() {
        return parameter.getFormId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control c = controls.get(key);
        if (c == null) {
            String type = layout.controlType(key);
            c = Host.newControl(type);
            c.setKey(key);
            c.setView(this);
            controls.put(key, c);
            if (c instanceof kd.bos.form.container.Container && type.contains(":")) {
                for (String item : type.substring(type.indexOf(':') + 1).split(",")) {
                    ((kd.bos.form.container.Container) c).getItems().add(getControl(item));
                }
            }
        }
        OnGetControlArgs args = new OnGetControlArgs(this, key);
        args.setControl(c);
        fire("onGetControl", args);
        if (args.getControl() != null && args.getControl().getView() == null) {
            args.getControl().setView(this); // a control a plug-in supplies serves this view, with its listeners
        }
        return (T) args.getControl();
    }

    @Override
    public void showForm(FormShowParameter p) {
        if (p == null) {
            return; // nothing to show
        }
        Host.get().open(p, this);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String k : keys) {
            controlState(k).put("visible", visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String k : keys) {
            controlState(k).put("enable", enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String k : keys) {
            controlState(k).put(row < 0 ? "enable" : "enable[" + row + "]", enable);
        }
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return Host.get().view(pageId);
    }

    /**
     * The stub gives the same view as getView, unlike the platform, which gives the view without
     * loading its plug-ins.
     */
    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return Host.get().view(pageId);
    }

    /**
     * The stub does nothing here, unlike the platform, which sends the given view's pending client
     * actions with the current response.
     */
    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        Map<String, Object> s = controlState(key);
        metadata.forEach((k, v) -> {
            if ("items".equals(k) && v instanceof List) {
                List<String> keys = new ArrayList<>();
                for (Object item : (List<Object>) v) {
                    Object id = item instanceof Map ? ((Map<String, Object>) item).get("id") : null;
                    if (id != null) {
                        keys.add(id.toString());
                        state.remove(id.toString());
                        updateControlMetadata(id.toString(), (Map<String, Object>) item);
                    }
                }
                dropChildren(key, keys);
                s.put("items", String.join(",", keys));
            } else if (!"id".equals(k)) {
                s.put(k, v);
            }
        });
    }

    /** A container shown anew: its former children that it no longer holds leave the view. */
    private void dropChildren(String key, List<String> kept) {
        Object old = controlState(key).get("items");
        if (old instanceof String && !((String) old).isEmpty()) {
            for (String child : ((String) old).split(",")) {
                if (!kept.contains(child)) {
                    dropChildren(child, new ArrayList<>());
                    state.remove(child);
                }
            }
        }
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        fire("beforeClosed", e);
        if (e.isCancel()) {
            return;
        }
        closed = true;
        Host.get().closed(this);
    }

    @Override
    public void setStatus(OperationStatus status) {
        this.status = status;
        // the show parameter carries the status that plug-ins read back; a bill's status follows it
        getFormShowParameter().setStatus(status);
        if (getFormShowParameter() instanceof kd.bos.bill.BillShowParameter) {
            ((kd.bos.bill.BillShowParameter) getFormShowParameter()).setBillStatus(null);
        }
    }

    @Override
    public OperationStatus getStatus() {
        return status;
    }

    /** A bill's status: a submitted or audited bill shows as read-only. */
    public void setBillStatus(kd.bos.bill.BillOperationStatus billStatus) {
        setStatus(billStatus == kd.bos.bill.BillOperationStatus.ADDNEW ? OperationStatus.ADDNEW
                : billStatus == kd.bos.bill.BillOperationStatus.EDIT ? OperationStatus.EDIT : OperationStatus.VIEW);
    }

    @Override
    public OperationResult invokeOperation(String operationKey) {
        return invokeOperation(operationKey, OperateOption.create());
    }

    @Override
    public OperationResult invokeOperation(String operationKey, OperateOption option) {
        return Host.get().operate(this, operationKey, option);
    }

    @Override
    public void showTipNotification(String message) {
        record("tip: " + message);
    }

    /**
     * The stub ignores the delay, unlike the platform, which shows the tip for that long.
     */
    @Override
    public void showTipNotification(String message, Integer delay) {
        showTipNotification(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        record("success: " + message);
    }

    /**
     * The stub ignores the delay, unlike the platform, which shows the notification for that long.
     */
    @Override
    public void showSuccessNotification(String message, Integer delay) {
        showSuccessNotification(message);
    }

    @Override
    public void showErrorNotification(String message) {
        record("error: " + message);
    }

    @Override
    public void showMessage(String message) {
        record("message: " + message);
    }

    /**
     * The stub ignores the message type, unlike the platform, which shows the message in the style
     * of that type.
     */
    @Override
    public void showMessage(String message, String detail, MessageTypes type) {
        record("message: " + message + (detail == null ? "" : " (" + detail + ")"));
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options) {
        showConfirm(message, options, ConfirmTypes.Default, null);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, options, ConfirmTypes.Default, listener);
    }

    /**
     * The stub joins the title into the message text, unlike the platform, which shows the title
     * apart from the message.
     */
    @Override
    public void showConfirm(String title, String message, MessageBoxOptions options, ConfirmTypes type,
                            ConfirmCallBackListener listener) {
        showConfirm(title + ": " + message, options, type, listener);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type,
                            ConfirmCallBackListener listener) {
        Host.get().confirm(this, message, options, listener);
    }

    /**
     * The stub ignores the button captions, unlike the platform, which labels the dialog's buttons
     * with them.
     */
    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type,
                            ConfirmCallBackListener listener, Map<Integer, String> buttonCaptions) {
        showConfirm(message, options, type, listener);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        showOperationResult(result, "operation");
    }

    @Override
    public void showOperationResult(OperationResult result, String operationName) {
        if (result.isSuccess()) {
            record("success: " + (result.getMessage() == null ? operationName + " done" : result.getMessage()));
        } else {
            for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
                record("error: " + info.getMessage());
            }
            if (result.getAllErrorOrValidateInfo().isEmpty()) {
                record("error: " + result.getMessage());
            }
        }
    }

    @Override
    public void showFieldTip(FieldTip tip) {
        if (tip.isSuccess()) {
            controlState(tip.getFieldKey()).remove("tip");
        } else {
            controlState(tip.getFieldKey()).put("tip", tip.getTip());
        }
    }

    /** The form is bound anew when the user's request ends, as the platform sends it back with the response. */
    @Override
    public void updateView() {
        host.Host.get().updateLater(this);
    }

    /** The form bound anew from its model: the plug-ins' bind events run, a list and the lists in it read their rows. */
    public void bind() {
        fire("beforeBindData", new EventObject(this));
        if (this instanceof kd.bos.mvc.list.ListView) {
            ((kd.bos.mvc.list.ListView) this).load();
        }
        fire("afterBindData", new EventObject(this));
        kd.bos.list.BillList.bindAll(this);
    }

    /**
     * The stub does nothing here, unlike the platform, which refreshes the named control from the
     * model.
     */
    @Override
    public void updateView(String key) {
    }

    /**
     * The stub does nothing here, unlike the platform, which refreshes the named control's cell in
     * the given row from the model.
     */
    @Override
    public void updateView(String key, int row) {
    }

    @Override
    public void createControlIndex(List<Control> list) {
        for (Control c : list) {
            if (c.getKey() != null) {
                c.setView(this);
                controls.put(c.getKey(), c);
            }
            if (c instanceof Container) {
                createControlIndex(((Container) c).getItems());
            }
        }
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    @Override
    public Object getReturnData() {
        return returnData;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) {
        if (serviceClass == IDataModel.class) {
            return (T) model;
        }
        if (serviceClass == IPageCache.class) {
            return (T) getPageCache();
        }
        if (serviceClass == IClientViewProxy.class) {
            return (T) (IClientViewProxy) (action, param) -> record("client " + action + ": " + Values.format(param));
        }
        if (serviceClass == IFormController.class) {
            return (T) (IFormController) () -> fire("registerListener", new EventObject(this));
        }
        return null;
    }

    @Override
    public String getServiceAppId() {
        return layout.appId;
    }

    @Override
    public String getServiceAppId(String pageId) {
        FormView view = Host.get().view(pageId);
        return view == null ? getServiceAppId() : view.getServiceAppId();
    }

    /**
     * The stub does nothing here, unlike the platform, which stores the changed show parameter so
     * that later requests read it back.
     */
    @Override
    public void cacheFormShowParameter() {
    }

    @Override
    public IPageCache getPageCache() {
        return getPageId() == null ? pageCache : Host.get().pageCache(getPageId());
    }

    @Override
    public void activate() {
        Host.get().setCurrent(this);
    }

    @Override
    public void openUrl(String url) {
        record("open url: " + url);
    }

    @Override
    public void download(String url) {
        record("download: " + url);
    }

    public boolean isInContainer() {
        return parameter.getOpenStyle().getShowType() == ShowType.InContainer;
    }
}
