package com.BrasaLin;

// Hears that a job record of the store changed (originalTask null: added; newTask null: removed).
public interface RecordListener
{
	void onRecordChanged(String taskId, Task originalTask, Task newTask);
}
