/*
 * Receives a task's outcome: its result object, its exception, or a cancel with no value.
 */
package com.bridania.webservicetask;

/**
 * Answer of a web service task: the reply, the error, or the cancel.
 */
public interface TaskFinish {

	void OnTaskFihishedEvent(Object result);

	void OnTasKError(Exception result);

	void OnTaskCancel();

}
