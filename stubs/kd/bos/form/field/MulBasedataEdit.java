// Stands in for the host platform: the edit of a multi-select basedata field.
package kd.bos.form.field;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class MulBasedataEdit extends BasedataEdit {
    public void setQFilter(QFilter filter) {
        setQFilters(List.of(filter));
    }
}
