// Stands in for the host platform: the view of a mobile list.
package kd.bos.mvc.list;

import host.Layout;
import kd.bos.list.ListShowParameter;

public class MobileListView extends ListView {
    public MobileListView(Layout billLayout, ListShowParameter parameter) {
        super(billLayout, parameter);
    }
}
