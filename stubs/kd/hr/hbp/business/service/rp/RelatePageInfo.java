// Stands in for the host platform's HR base layer: one related page of a relate-panel set.
package kd.hr.hbp.business.service.rp;

import java.io.Serializable;

public class RelatePageInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String pageNumber;
    private final String pageName;
    private final String pageType;
    private final String mainPropName;

    public RelatePageInfo(String pageNumber, String pageName, String pageType, String mainPropName) {
        this.pageNumber = pageNumber;
        this.pageName = pageName;
        this.pageType = pageType;
        this.mainPropName = mainPropName;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public String getPageName() {
        return pageName;
    }

    public String getPageType() {
        return pageType;
    }

    public String getMainPropName() {
        return mainPropName;
    }
}
