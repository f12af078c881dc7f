// Stands in for the host platform: the metadata of a multi-language text field added at run time.
package kd.bos.metadata.entity.commonfield;

public class MuliLangTextField extends Field {
    private String defValue;
    private boolean mutiLine;

    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }

    @Override
    public Object getDefValue() {
        return defValue;
    }

    public void setMutiLine(boolean mutiLine) {
        this.mutiLine = mutiLine;
    }

    @Override
    public String getFieldType() {
        return "MuliLangText";
    }

    @Override
    public String getEditType() {
        return mutiLine ? "TextAreaEdit" : "TextEdit";
    }
}
