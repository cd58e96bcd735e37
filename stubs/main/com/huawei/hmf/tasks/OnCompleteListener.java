package com.huawei.hmf.tasks;

/** Stand-in for the Huawei task listener (HMS Core SDK, not served). */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
