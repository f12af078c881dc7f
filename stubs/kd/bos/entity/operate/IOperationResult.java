// Stands in for the host platform: what an operation did, as its callers read it.
package kd.bos.entity.operate;

public interface IOperationResult {
    boolean isSuccess();
}
