// Stands in for the host platform: a common filter column on a date: a chosen value is a range of dates.
package kd.bos.filter;

public class CommonDateFilterColumn extends CommonFilterColumn {
}
