// Stands in for the host platform: how a full-text filter compares: MATCH (a text holds the words,
// other values are equal), NOTNULL (the field has a value).
package kd.bos.fulltext;

public enum FTCompare {
    MATCH, NOTNULL
}
