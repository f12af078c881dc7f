// Stands in for the host platform: the launcher. It reads a run script line by line, does the host's part
// for each command, and prints after each line what a user would see change.
package host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.ContextMenuClickEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public final class Launcher {
    private final StringBuilder out = new StringBuilder();
    private Map<String, String> seen = new LinkedHashMap<>();
    private FormView seenView;

    private static Path runDir;

    private Launcher(Path baseDir) {
        runDir = baseDir;
    }

    /** A file that a script names, beside the script. */
    static Path file(String name) {
        return runDir.resolve(name);
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: Launcher SCRIPT");
            System.exit(2);
        }
        System.out.print(run(Paths.get(args[0])));
    }

    /** Runs a script file in a new run (empty store, database, forms) and returns what it printed. */
    public static String run(Path script) throws IOException {
        String text = new String(Files.readAllBytes(script), StandardCharsets.UTF_8);
        return run(text, script.toAbsolutePath().getParent());
    }

    public static String run(String script, Path baseDir) {
        Layouts.reset();
        Store.reset();
        Host.reset();
        Sql.reset();
        RequestContext.signIn(1L, "", 1L);
        Launcher l = new Launcher(baseDir);
        for (String line : script.split("\\r?\\n")) {
            l.line(line.trim());
        }
        return l.out.toString();
    }

    private void line(String line) {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        out.append("> ").append(line).append('\n');
        try {
            command(words(line));
            Host.get().updatePending();
        } catch (Throwable t) {
            Throwable c = t;
            while (c.getCause() != null && c.getMessage() == null) {
                c = c.getCause();
            }
            out.append("  ! ").append(c.getClass().getSimpleName()).append(": ").append(c.getMessage()).append('\n');
        }
        for (String event : Host.get().drain()) {
            out.append("  * ").append(event).append('\n');
        }
        report(false);
    }

    private void report(boolean all) {
        FormView now = Host.get().current();
        if (now != seenView) {
            if (now != null) {
                out.append("  (on ").append(now.getFormId()).append(")\n");
            }
            seen = new LinkedHashMap<>();
            seenView = now;
        }
        if (now == null) {
            return;
        }
        Map<String, String> snap = now.snapshot();
        for (Map.Entry<String, String> e : snap.entrySet()) {
            if (all || !e.getValue().equals(seen.get(e.getKey()))) {
                out.append("  ").append(e.getKey()).append(" = ").append(e.getValue()).append('\n');
            }
        }
        for (String k : seen.keySet()) {
            if (!snap.containsKey(k)) {
                out.append("  ").append(k).append(" = (gone)\n");
            }
        }
        seen = snap;
    }

    /** The words of a line; a word written in double quotes keeps a mark, so that it stays text. */
    private static List<String> words(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder w = new StringBuilder();
        boolean quoted = false;
        boolean any = false;
        boolean text = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                any = true;
                text = true;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (any) {
                    words.add(text ? TEXT + w : w.toString());
                }
                w.setLength(0);
                any = false;
                text = false;
            } else {
                w.append(c);
                any = true;
            }
        }
        if (any) {
            words.add(text ? TEXT + w : w.toString());
        }
        return words;
    }

    /** Marks a word that was quoted: a value that stays text. */
    private static final String TEXT = "\u0001";

    private FormView current() {
        FormView v = Host.get().current();
        if (v == null) {
            throw new IllegalStateException("no form is open");
        }
        return v;
    }

    /** Runs one command; its words still carry the quote marks, which only open reads. */
    private void command(List<String> marked) throws Exception {
        List<String> w = new ArrayList<>();
        for (String word : marked) {
            w.add(word.replace(TEXT, ""));
        }
        String cmd = w.get(0);
        kd.bos.context.OperationContext.get().setOpMethod(cmd);
        switch (cmd) {
            case "data":
                Store.get().seed(file(w.get(1)));
                break;
            case "sql":
                Sql.seed(file(w.get(1)));
                break;
            case "user":
                RequestContext.signIn(Long.parseLong(w.get(1)), w.size() > 2 ? w.get(2) : "",
                        w.size() > 3 ? Long.parseLong(w.get(3)) : 1L);
                break;
            case "open":
                open(marked);
                break;
            case "click":
                current().fireClick(w.get(1));
                break;
            case "item":
                current().fireItemClick(w.get(1), w.get(2));
                break;
            case "menu":
                current().fire("contextMenuClick", new ContextMenuClickEvent(current(), w.get(1)));
                break;
            case "set":
                if (current().getModel().getProperty(w.get(1)) instanceof kd.bos.entity.property.BasedataProp) {
                    kd.bos.context.OperationContext.get().setOpMethod("setItemByIdFromClient");
                }
                current().getModel().setValue(w.get(1), "null".equals(w.get(2)) ? null : w.get(2),
                        w.size() > 3 ? Integer.parseInt(w.get(3)) : -1);
                break;
            case "op":
                current().invokeOperation(w.get(1));
                break;
            case "row":
                row(w.get(1), Integer.parseInt(w.get(2)));
                break;
            case "closed":
                FormView v = current();
                Object data = w.size() > 2 ? JSON.parse(String.join(" ", w.subList(2, w.size()))) : null;
                ClosedCallBackEvent e = new ClosedCallBackEvent(v, w.get(1), data);
                v.fire("closedCallBack", e);
                break;
            case "confirm":
                Host.get().answer(w.get(1), "yes".equalsIgnoreCase(w.get(2)) || "ok".equalsIgnoreCase(w.get(2)));
                break;
            case "close":
                current().close();
                break;
            case "back":
                Host.get().setCurrent((FormView) current().getParentView());
                break;
            case "focus":
                focus(w.get(1));
                break;
            case "show":
                seenView = null;
                FormView now = Host.get().current();
                if (now != null) {
                    out.append("  (on ").append(now.getFormId()).append(")\n");
                }
                seenView = now;
                seen = new LinkedHashMap<>();
                report(true);
                break;
            default:
                if (!Commands.run(w, this::current)) {
                    throw new IllegalArgumentException("unknown command " + cmd);
                }
        }
    }

    /** open FORMID [pkid=ID] [status=VIEW|EDIT|ADDNEW] [billFormId=ID] [name=value ...] */
    private void open(List<String> w) {
        Map<String, Object> params = new LinkedHashMap<>();
        for (String p : w.subList(2, w.size())) {
            int eq = p.indexOf('=');
            String v = p.substring(eq + 1);
            params.put(p.substring(0, eq).replace(TEXT, ""), p.startsWith(TEXT) ? v : value(v));
        }
        String formId = w.get(1).replace(TEXT, "");
        Layout layout = Layouts.get(formId);
        FormShowParameter p;
        if (params.containsKey("billFormId") || layout.type.endsWith("list")) {
            ListShowParameter lp = layout.isMobile() || "bos_moblist".equals(formId) ? new MobileListShowParameter()
                    : new ListShowParameter();
            lp.setBillFormId(params.containsKey("billFormId") ? (String) params.remove("billFormId") : formId);
            p = lp;
        } else if (params.containsKey("pkid") || layout.isBill()) {
            BillShowParameter bp = layout.isMobile() ? new kd.bos.bill.MobileBillShowParameter() : new BillShowParameter();
            bp.setPkId(params.remove("pkid"));
            p = bp;
        } else {
            p = layout.isMobile() ? new kd.bos.form.MobileFormShowParameter() : new FormShowParameter();
        }
        p.setFormId(formId);
        if (params.containsKey("status")) {
            p.setStatus(OperationStatus.valueOf(String.valueOf(params.remove("status"))));
        }
        p.setCustomParams(params);
        p.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        Host.get().open(p, null);
    }

    static Object value(String s) {
        if (s.matches("-?\\d{1,18}")) {
            return Long.parseLong(s);
        }
        if ("true".equals(s) || "false".equals(s)) {
            return Boolean.parseBoolean(s);
        }
        if (s.startsWith("{") && s.endsWith("}")) {
            return JSON.parseObject(s);
        }
        if (s.startsWith("[") && s.endsWith("]")) {
            return JSON.parseArray(s);
        }
        return s;
    }

    /** row KEY ROW: a tap on a list row, or the focus moving to a row of an entry grid. */
    private void row(String key, int row) {
        FormView v = current();
        if (v instanceof ListView) {
            ((ListView) v).rowClick(key, row, false);
            return;
        }
        v.getModel().setEntryCurrentRowIndex(key, row);
        Commands.entryRowClick(v, key, row);
    }

    private void focus(String formId) {
        for (FormView v : Host.get().views()) {
            if ((v.getFormId().equals(formId) || formId.equals(v.getFormId() + "@"
                    + v.getFormShowParameter().getOpenStyle().getTargetKey())) && !v.isClosed()) {
                Host.get().setCurrent(v);
                return;
            }
        }
        throw new IllegalArgumentException("no open form " + formId);
    }
}
