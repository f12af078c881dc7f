// Stands in for the host platform: an operation run from a form (save, submit, delete, ...).
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public class FormOperate extends AbstractOperate {
    private static final String[] PACKAGES = {"kd.bos.form.operate.", "kd.bos.entity.operate."};

    public FormOperate(String operateKey, IFormView view, OperateOption option, ListSelectedRowCollection selected) {
        super(operateKey, view, option, selected);
    }

    /** The operation of that type as the host runs it: its own class (New, Modify, ...) where there is one. */
    public static FormOperate of(String operateKey, IFormView view, OperateOption option,
                                 ListSelectedRowCollection selected) {
        String name = operateKey.isEmpty() ? "" : Character.toUpperCase(operateKey.charAt(0)) + operateKey.substring(1);
        for (String pkg : PACKAGES) {
            try {
                Class<?> c = Class.forName(pkg + name);
                if (FormOperate.class.isAssignableFrom(c)) {
                    return (FormOperate) c.getConstructor(String.class, IFormView.class, OperateOption.class,
                            ListSelectedRowCollection.class).newInstance(operateKey, view, option, selected);
                }
            } catch (ReflectiveOperationException | LinkageError e) {
                // no class for this type in that package
            }
        }
        return new FormOperate(operateKey, view, option, selected);
    }
}
