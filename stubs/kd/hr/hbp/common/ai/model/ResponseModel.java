// Stands in for the host platform's HR base layer: the answer to an AI command: its kind and its content.
package kd.hr.hbp.common.ai.model;

public class ResponseModel {
    private final String type;
    private final Object data;

    private ResponseModel(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    public static ResponseModel createTableResponse(TableModel table) {
        return new ResponseModel("table", table);
    }

    public String getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
