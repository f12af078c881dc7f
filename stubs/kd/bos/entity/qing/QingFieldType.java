// Stands in for the host platform: the types of an analysis provider's fields, by their number.
package kd.bos.entity.qing;

public enum QingFieldType {
    String(1);

    private final int number;

    QingFieldType(int number) {
        this.number = number;
    }

    public int toNumber() {
        return number;
    }
}
