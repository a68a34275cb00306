/*
 * A callback that receives a finished task's result together with the caller's fromCalling code.
 */
package com.sylatec.utility;

public interface AsyncTaskCompleteListener<T> {
    public void onTaskComplete(T result,int fromCalling);
}
