// Stands in for the host platform: a column of a list: its field key and caption.
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;

public interface IListColumn {
    String getListFieldKey();

    LocaleString getCaption();
}
