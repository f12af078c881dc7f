// Stands in for the host platform: the kinds of value a full-text index holds.
package kd.bos.fulltext;

public enum FTDataType {
    STRING, LONG, INTEGER, DATE
}
