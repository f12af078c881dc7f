// Stands in for the host platform: a column of a list, from the layout's columns (or the row's fields).
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;

public class ListColumn implements IListColumn {
    private final String listFieldKey;
    private final LocaleString caption;

    public ListColumn(String listFieldKey, LocaleString caption) {
        this.listFieldKey = listFieldKey;
        this.caption = caption;
    }

    @Override
    public String getListFieldKey() {
        return listFieldKey;
    }

    @Override
    public LocaleString getCaption() {
        return caption;
    }
}
