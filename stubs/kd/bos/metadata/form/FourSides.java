// Stands in for the host platform: the four sides of a border, padding or margin.
package kd.bos.metadata.form;

class FourSides {
    private String top;
    private String right;
    private String bottom;
    private String left;

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public String getBottom() {
        return bottom;
    }

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    @Override
    public String toString() {
        return "(" + (top == null ? "" : "top " + top + ";") + (right == null ? "" : "right " + right + ";")
                + (bottom == null ? "" : "bottom " + bottom + ";") + (left == null ? "" : "left " + left + ";") + ")";
    }
}
