// Stands in for the host platform: opens forms from their layouts, runs the plug-ins' life cycle and operations.
package host;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.MobileListView;

public final class Host {
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control", "kd.bos.form.field",
        "kd.bos.form.container", "kd.bos.ext.form.control", "kd.bos.ext.form.container", "kd.bos.form.chart", "kd.bos.form.chart.radar",
        "kd.bos.list", "kd.bos.filter", "kd.bos.report", "kd.bos.form.control.chart"};
    private static Host current = new Host();
    private final List<String> log = new ArrayList<>();
    private final Map<String, FormView> views = new LinkedHashMap<>();
    private final Map<String, Object[]> confirms = new LinkedHashMap<>();
    private final Map<String, PageCache> pageCaches = new LinkedHashMap<>();
    private FormView currentView;
    /** The forms to bind anew when the user's request ends, and the close callbacks that follow it. */
    private final java.util.Set<FormView> toUpdate = new java.util.LinkedHashSet<>();
    private final List<Runnable> afterRequest = new ArrayList<>();
    private long pages;
    /** The row that a list's copy opens its new bill from, until that bill has its data. */
    private Object copyOf;

    public static Host get() {
        return current;
    }

    /** A new run: no forms open, nothing logged. */
    public static void reset() {
        current = new Host();
    }

    public void log(String line) {
        log.add(line);
    }

    /** What happened since the last call: messages, shown and closed forms, client actions. */
    public List<String> drain() {
        List<String> out = new ArrayList<>(log);
        log.clear();
        return out;
    }

    public void updateLater(FormView view) {
        toUpdate.add(view);
    }

    /** At the end of a request, the forms that asked for it are bound anew (a closed one no more). */
    public void updatePending() {
        List<FormView> pending = new ArrayList<>(toUpdate);
        toUpdate.clear();
        pending.stream().filter(v -> !v.isClosed()).forEach(FormView::bind);
        while (!afterRequest.isEmpty()) {
            afterRequest.remove(0).run();
            updatePending();
        }
    }

    public FormView current() {
        return currentView;
    }

    public void setCurrent(FormView view) {
        currentView = view;
    }

    public FormView view(String pageId) {
        return views.get(pageId);
    }

    public List<FormView> views() {
        return new ArrayList<>(views.values());
    }

    /** The page cache kept under a page id for the run: a form's own, or one that plug-ins share by name. */
    public PageCache pageCache(String pageId) {
        return pageCaches.computeIfAbsent(pageId, k -> new PageCache());
    }

    // ---- opening a form ------------------------------------------------------------------

    /** A new page id for a form, as a parameter gets one before it is shown. */
    public String newPageId(String formId) {
        return formId + "#" + (++pages);
    }

    /** Opens a form as the host does: plug-ins, life cycle, data; returns null when a plug-in cancels. */
    public FormView open(FormShowParameter p, FormView parent) {
        // custom parameters reach the form as the client hands them back: a list or a set as a JSON array,
        // a data row as a JSON object of its fields
        p.getCustomParams().replaceAll((k, v) -> v instanceof DynamicObject ? Store.toJson((DynamicObject) v) : asSent(v));
        FormView view = create(p);
        if (views.containsKey(p.getPageId())) {
            p.setPageId(newPageId(p.getFormId()));
        }
        if (parent != null) {
            p.setParentPageId(parent.getPageId());
            p.setParentFormId(parent.getFormId());
            view.setParent(parent);
        }
        for (String className : plugins(view)) {
            Object plugin = newPlugin(className);
            invoke(plugin, "setView", view);
            view.getPlugins().add(plugin);
        }
        fire(view.getPlugins(), "initialize", null);
        fire(view.getPlugins(), "registerListener", new EventObject(view));
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(p);
        fire(view.getPlugins(), "preOpenForm", pre);
        if (pre.isCancel()) {
            log("not opened " + p.getFormId() + (pre.getCancelMessage() == null ? "" : ": " + pre.getCancelMessage()));
            return null;
        }
        LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(p);
        fire(view.getPlugins(), "loadCustomControlMetas", metas);
        for (Map<String, Object> item : metas.getItems()) {
            if (item.get("id") != null) {
                view.updateControlMetadata(String.valueOf(item.get("id")), item);
            }
        }
        kd.bos.entity.datamodel.events.GetEntityTypeEventArgs types =
                new kd.bos.entity.datamodel.events.GetEntityTypeEventArgs(view, view.getModel().getDataEntityType());
        fire(view.getPlugins(), "getEntityType", types);
        if (types.getNewEntityType() != null) {
            ((kd.bos.entity.datamodel.AbstractFormDataModel) view.getModel()).setEntityType(types.getNewEntityType());
        }
        views.put(p.getPageId(), view);
        boolean embedded = p.getOpenStyle().getShowType() == ShowType.InContainer;
        if (embedded && parent != null) {
            String target = p.getOpenStyle().getTargetKey();
            parent.getChildren().removeIf(old -> target != null
                    && target.equals(old.getFormShowParameter().getOpenStyle().getTargetKey())
                    && views.remove(old.getPageId()) != null);
            if (currentView != null && currentView.getParentView() == parent && currentView.isInContainer()
                    && !parent.getChildren().contains(currentView)) {
                currentView = view; // the user stays on the page shown anew in the place of the one replaced
            }
            parent.getChildren().add(view);
        }
        Object pk = p instanceof BillShowParameter ? ((BillShowParameter) p).getPkId() : null;
        log("open " + p.getFormId() + (pk == null ? "" : " pk=" + pk) + (embedded ? " in " + parent.getFormId() + "." + p.getOpenStyle().getTargetKey()
                : "") + (Layouts.has(p.getFormId()) || view instanceof ListView ? "" : " (no layout)"));
        if (!embedded) {
            currentView = view;
        }
        loadData(view, p, metas.fieldDefaults());
        // the platform makes the plug-ins anew for each later request, so they register again with the data loaded
        fire(view.getPlugins(), "registerListener", new EventObject(view));
        view.bind();
        return view;
    }

    /** A parameter value as it comes back from the client: collections as JSON arrays, also inside maps. */
    private static Object asSent(Object v) {
        if (v instanceof java.util.Collection && !(v instanceof com.alibaba.fastjson.JSONArray)) {
            com.alibaba.fastjson.JSONArray a = new com.alibaba.fastjson.JSONArray();
            ((java.util.Collection<?>) v).forEach(x -> a.add(asSent(x)));
            return a;
        }
        if (v instanceof Map && !(v instanceof com.alibaba.fastjson.JSONObject)) {
            Map<Object, Object> m = new LinkedHashMap<>();
            ((Map<?, ?>) v).forEach((x, y) -> m.put(x, asSent(y)));
            return m;
        }
        return v;
    }

    private static FormView create(FormShowParameter p) {
        if (p instanceof ListShowParameter) {
            ListShowParameter lp = (ListShowParameter) p;
            Layout bill = Layouts.get(lp.getBillFormId() != null ? lp.getBillFormId() : p.getFormId());
            return p instanceof MobileListShowParameter ? new MobileListView(bill, lp) : new ListView(bill, lp);
        }
        Layout layout = Layouts.get(p.getFormId());
        if (layout.type.equals("list") || layout.type.equals("mobilelist")) {
            ListShowParameter lp = layout.isMobile() ? new MobileListShowParameter() : new ListShowParameter();
            lp.setFormId(p.getFormId());
            lp.setBillFormId(p.getFormId());
            lp.setCustomParams(p.getCustomParams());
            lp.setOpenStyle(p.getOpenStyle());
            lp.setCloseCallBack(p.getCloseCallBack());
            return layout.isMobile() ? new MobileListView(layout, lp) : new ListView(layout, lp);
        }
        if (layout.type.equals("mobilebill")) {
            return new MobileBillView(layout, p);
        }
        return layout.isBill() ? new BillView(layout, p) : new FormView(layout, p);
    }

    private static List<String> plugins(FormView view) {
        if (!(view instanceof ListView)) {
            return view.getLayout().plugins;
        }
        // a list opened in a list form of its own (a tree list, ...) has that form's list plug-ins too
        List<String> out = new ArrayList<>();
        String formId = view.getFormShowParameter().getFormId();
        if (formId != null && !formId.equals(view.getLayout().formId) && Layouts.has(formId)) {
            out.addAll(Layouts.get(formId).listPlugins);
            if (view instanceof MobileListView) {
                return out; // a mobile list form has its own list plug-ins alone: the bill's are those of its PC list
            }
        }
        out.addAll(view.getLayout().listPlugins);
        return out;
    }

    private void loadData(FormView view, FormShowParameter p, Map<String, Object> fieldDefaults) {
        if (view instanceof ListView) {
            return; // a list reads its rows when it binds, after beforeBindData
        }
        kd.bos.entity.datamodel.AbstractFormDataModel model =
                (kd.bos.entity.datamodel.AbstractFormDataModel) view.getModel();
        Object pk = p instanceof BillShowParameter ? ((BillShowParameter) p).getPkId() : null;
        // a form that is no bill, given the key of no stored row, starts with new data
        if (pk != null && !Values.same(pk, 0L)
                && (view.getLayout().isBill() || Store.get().load(view.getLayout().entity, pk) != null)) {
            DynamicObject row = Store.get().load(view.getLayout().entity, pk);
            if (row == null) {
                log("error: " + view.getLayout().entity + " has no row " + pk);
            } else {
                model.setDataEntity(model.typed(row));
            }
            fire(view.getPlugins(), "afterLoadData", new EventObject(view));
        } else {
            BizDataEventArgs biz = new BizDataEventArgs(view);
            fire(view.getPlugins(), "createNewData", biz);
            if (biz.getDataEntity() instanceof DynamicObject) {
                model.setDataEntity((DynamicObject) biz.getDataEntity());
            }
            if (copyOf != null) { // a copy starts from the copied row's values, under new ids
                model.setDataEntity(model.typed(Store.get().load(view.getLayout().entity, copyOf)));
                newIds(model.getDataEntity());
                copyOf = null;
            }
            // a new bill takes its number from the code rule of its entity, when the store has one
            String number = view.getLayout().isBill() && kd.bos.dataentity.utils.StringUtils.isEmpty(model.getDataEntity().getString("billno"))
                    ? kd.bos.servicehelper.coderule.CodeRuleServiceHelper.readNumber(view.getFormId(),
                    model.getDataEntity(), null) : null;
            if (number != null) {
                model.getDataEntity().set("billno", number);
            }
            view.getLayout().defaults.forEach(model.getDataEntity()::set); // the default values that its layout gives
            fieldDefaults.forEach((k, v) -> {
                if (model.getDataEntity().containsProperty(k)) {
                    model.getDataEntity().set(k, kd.bos.entity.datamodel.AbstractFormDataModel.convert(
                            (kd.bos.dataentity.metadata.dynamicobject.DynamicProperty) model.getProperty(k), v));
                }
            });
            fire(view.getPlugins(), "afterCreateNewData", new EventObject(view));
        }
        model.setDataChanged(false);
    }

    /** A form closed: its parent's plug-in named in the close callback hears it, with the returned data. */
    public void closed(FormView view) {
        log("closed " + view.getFormId());
        views.remove(view.getPageId());
        FormView parent = (FormView) view.getParentView();
        if (currentView == view) {
            currentView = parent;
        }
        kd.bos.form.CloseCallBack cb = view.getFormShowParameter().getCloseCallBack();
        if (cb != null && parent != null) { // the client reports the close in a request of its own
            afterRequest.add(() -> {
                ClosedCallBackEvent e = new ClosedCallBackEvent(view, cb.getActionId(), view.getReturnData());
                e.setView(view);
                for (Object plugin : parent.getPlugins()) {
                    if (cb.getClassName() == null || cb.getClassName().equals(plugin.getClass().getName())) {
                        invoke(plugin, "closedCallBack", e);
                    }
                }
            });
        }
    }

    // ---- confirms ------------------------------------------------------------------------

    public void confirm(FormView view, String message, MessageBoxOptions options, ConfirmCallBackListener l) {
        String id = l == null ? "" : l.getCallBackId();
        confirms.put(id, new Object[]{view, options, l});
        log("confirm [" + id + "]: " + message);
    }

    /** The user answers a confirm box: its listener's plug-in hears the answer. */
    public void answer(String callBackId, boolean yes) {
        Object[] c = confirms.remove(callBackId);
        if (c == null) {
            throw new IllegalArgumentException("no confirm is open with callback id " + callBackId);
        }
        FormView view = (FormView) c[0];
        boolean yesNo = c[1] == MessageBoxOptions.YesNo || c[1] == MessageBoxOptions.YesNoCancel;
        // the OK of an OK/Cancel box answers Yes, as the client sends it
        MessageBoxResult r = yes ? MessageBoxResult.Yes : (yesNo ? MessageBoxResult.No : MessageBoxResult.Cancel);
        ConfirmCallBackListener l = (ConfirmCallBackListener) c[2];
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(view, callBackId, r);
        for (Object plugin : view.getPlugins()) {
            if (l == null || l.getClassName() == null || l.getClassName().equals(plugin.getClass().getName())) {
                invoke(plugin, "confirmCallBack", e);
            }
        }
    }

    // ---- operations ----------------------------------------------------------------------

    /**
     * Runs an operation from a view: the plug-ins' beforeDoOperation may cancel it; save, submit and
     * audit store the form's row (a bill's status moves to A, B or C), delete removes the selected
     * rows, refresh reloads; then afterDoOperation.
     */
    public OperationResult operate(FormView view, String opKey, OperateOption option) {
        ListSelectedRowCollection selected = view.selectedRows();
        FormOperate source = FormOperate.of(opKey, view, option, selected);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(source, selected);
        fire(view.getPlugins(), "beforeDoOperation", before);
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            result.setSuccess(false);
            result.setMessage(before.getCancelMessage());
            log("op " + opKey + ": cancelled" + (before.getCancelMessage() == null ? "" : ": " + before.getCancelMessage()));
            return result;
        }
        selected = before.getListSelectedData();
        try {
            serverPlugins(view, opKey, source.getOption(), selected);
            execute(view, opKey, option, selected, result);
        } catch (RuntimeException ex) {
            result.addErrorInfo(new OperateErrorInfo(ex.getMessage(), null));
        }
        log("op " + opKey + ": " + (result.isSuccess() ? "done" : "failed " + result.getAllErrorInfo().stream()
                .map(i -> i.getMessage()).reduce((a, b) -> a + "; " + b).orElse("")));
        fire(view.getPlugins(), "afterDoOperation", new AfterDoOperationEventArgs(source, opKey, result, selected));
        if (view instanceof ListView && "refresh".equals(view.getLayout().operations.getOrDefault(opKey, opKey))) {
            view.bind(); // a list's refresh binds it anew
        } else if (view instanceof ListView) {
            ((ListView) view).load();
        }
        return result;
    }

    /** The operation's server plug-ins that the layout names, on the form's bill or the list's selected bills. */
    private static void serverPlugins(FormView view, String opKey, OperateOption option, ListSelectedRowCollection selected) {
        List<String> classes = view.getLayout().opPlugins.get(opKey);
        if (classes == null) {
            return;
        }
        DynamicObject[] bills = view instanceof ListView
                ? java.util.Arrays.stream(selected.getPrimaryKeyValues()).map(pk -> Store.get().load(view.getEntityId(), pk))
                        .filter(java.util.Objects::nonNull).toArray(DynamicObject[]::new)
                : new DynamicObject[] {view.getModel().getDataEntity()};
        for (String c : classes) {
            kd.bos.entity.plugin.AbstractOperationServicePlugIn p = (kd.bos.entity.plugin.AbstractOperationServicePlugIn) newPlugin(c);
            p.setOption(option);
            p.beginOperationTransaction(new kd.bos.entity.plugin.args.BeginOperationTransactionArgs(opKey, bills));
        }
    }

    private static void execute(FormView view, String opKey, OperateOption option, ListSelectedRowCollection selected, OperationResult r) {
        String entity = view.getEntityId();
        DynamicObject data = view.getModel().getDataEntity();
        String type = view.getLayout().operations.getOrDefault(opKey, opKey);
        String field = statusField(data);
        switch (type) {
            case "save":
            case "savedata": // the HR base forms' save
            case "submit":
            case "audit":
            case "submiteffect":
                String status = "save".equals(type) ? "A" : "submit".equals(type) ? "B" : "C";
                if (view instanceof ListView) { // a list's submit or audit moves each selected bill
                    // the regularization list's submit is given its bills in the option hers_regbasebill_mob
                    Object[] pks = "submit".equals(type) && option != null && option.containsVariable("hers_regbasebill_mob")
                            ? com.alibaba.fastjson.JSON.parseArray(option.getVariableValue("hers_regbasebill_mob")).toArray()
                            : selected.getPrimaryKeyValues();
                    setStatus(entity, pks, "save".equals(type) || "savedata".equals(type) ? null : status, "submit".equals(type), r);
                    break;
                }
                if (data.containsProperty(field)) {
                    data.set(field, status);
                }
                r.getSuccessPkIds().add(Store.get().save(entity, data));
                view.getModel().setDataChanged(false);
                if (view instanceof BillView && view.getStatus() == kd.bos.bill.OperationStatus.ADDNEW) {
                    view.setStatus(kd.bos.bill.OperationStatus.EDIT); // a stored new bill shows as an existing one
                }
                break;
            case "unsubmit":
            case "unaudit":
                if (view instanceof ListView) {
                    setStatus(entity, selected.getPrimaryKeyValues(), "unsubmit".equals(type) ? "A" : "B", false, r);
                } else if (data.containsProperty(field)) {
                    data.set(field, "unsubmit".equals(type) ? "A" : "B");
                    r.getSuccessPkIds().add(Store.get().save(entity, data));
                }
                break;
            case "delete":
                for (Object pk : selected.getPrimaryKeyValues()) {
                    if (Store.get().delete(entity, pk)) {
                        r.getSuccessPkIds().add(pk);
                    }
                }
                break;
            case "refresh":
                if (!(view instanceof ListView) && data.getPkValue() != null) {
                    view.getModel().load(data.getPkValue());
                    // the reloaded row is bound anew, as when the form opened
                    fire(view.getPlugins(), "afterLoadData", new EventObject(view));
                    view.bind();
                }
                break;
            case "close":
                view.close();
                break;
            case "copy": // a list's copy: a new bill of its form that starts from the focused row
                if (view instanceof ListView) {
                    current.copyOf = ((ListView) view).getFocusRowPkId();
                    ((ListView) view).showBill(null, kd.bos.bill.OperationStatus.ADDNEW);
                    current.copyOf = null;
                }
                break;
            case "new":
            case "modify":
                if (view instanceof ListView) {
                    ((ListView) view).showBill("new".equals(opKey) ? null : ((ListView) view).getFocusRowPkId(),
                            "new".equals(opKey) ? kd.bos.bill.OperationStatus.ADDNEW : kd.bos.bill.OperationStatus.EDIT);
                    break;
                }
                if ("modify".equals(opKey)) {
                    break; // a form's modify keeps its data; the form is edited in place
                }
                view.getModel().createNewData();
                fire(view.getPlugins(), "afterCreateNewData", new EventObject(view));
                break;
            default:
                break;
        }
    }

    /** A copied row and its entry rows lose their ids, so that a save stores them as new rows. */
    private static void newIds(DynamicObject row) {
        row.set("id", 0L);
        for (Object v : row.values().values()) {
            if (v instanceof kd.bos.dataentity.entity.DynamicObjectCollection) {
                for (DynamicObject entryRow : (kd.bos.dataentity.entity.DynamicObjectCollection) v) {
                    newIds(entryRow);
                }
            }
        }
    }

    /** Moves bills of a list to a status (none: leaves them as they are); a submit moves drafts (A) and returned bills (G) only. */
    private static void setStatus(String entity, Object[] pks, String status, boolean submit, OperationResult r) {
        if (status == null) {
            return;
        }
        for (Object pk : pks) {
            DynamicObject row = Store.get().load(entity, pk);
            String field = row == null ? null : statusField(row);
            if (field != null && row.containsProperty(field) && submit && !"A".equals(row.getString(field))
                    && !"G".equals(row.getString(field))) {
                r.addErrorInfo(new OperateErrorInfo(row.getString("billno") + "：只能提交暂存或待重新提交的单据", pk));
            } else if (field != null && row.containsProperty(field)) {
                row.set(field, status);
                r.getSuccessPkIds().add(Store.get().save(entity, row));
            }
        }
    }

    /** A bill's status field: the one its layout types BillStatus, else billstatus. */
    private static String statusField(DynamicObject data) {
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : data.getDataEntityType().getProperties()) {
            if (p instanceof kd.bos.dataentity.metadata.dynamicobject.DynamicProperty
                    && "BillStatus".equals(((kd.bos.dataentity.metadata.dynamicobject.DynamicProperty) p).getFieldType())) {
                return p.getName();
            }
        }
        return "billstatus";
    }

    // ---- plug-ins and controls -----------------------------------------------------------

    private static Object newPlugin(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw unwrap(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("layout names plug-in " + className + ": " + e, e);
        }
    }

    /** A control of the type the layout gives: a class of that name in the control packages. */
    public static Control newControl(String type) {
        if (type != null) {
            type = type.split(":")[0];
            List<String> names = new ArrayList<>();
            if (type.contains(".")) {
                names.add(type);
            }
            for (String pkg : CONTROL_PACKAGES) {
                names.add(pkg + "." + type);
            }
            for (String n : names) {
                try {
                    Class<?> c = Class.forName(n);
                    if (Control.class.isAssignableFrom(c)) {
                        return (Control) c.getDeclaredConstructor().newInstance();
                    }
                } catch (ReflectiveOperationException | LinkageError e) {
                    // not in this package
                }
            }
            if (type.endsWith("Edit")) {
                return new kd.bos.form.field.FieldEdit();
            }
        }
        return new Control();
    }

    /** Calls an event on each plug-in that has a public method of that name taking the argument. */
    public static void fire(List<Object> plugins, String method, Object arg) {
        for (Object p : new ArrayList<>(plugins)) {
            invoke(p, method, arg);
        }
    }

    public static boolean invoke(Object target, String method, Object arg) {
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(method)) {
                continue;
            }
            boolean fits = arg == null ? m.getParameterCount() == 0
                    : m.getParameterCount() == 1 && m.getParameterTypes()[0].isInstance(arg);
            if (fits) {
                try {
                    if (arg == null) {
                        m.invoke(target);
                    } else {
                        m.invoke(target, arg);
                    }
                    return true;
                } catch (InvocationTargetException e) {
                    throw unwrap(e);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return false;
    }

    private static RuntimeException unwrap(InvocationTargetException e) {
        Throwable t = e.getCause();
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        return new IllegalStateException(t);
    }
}
