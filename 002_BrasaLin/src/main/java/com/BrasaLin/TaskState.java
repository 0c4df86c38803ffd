/*
 * States a task moves through; Task.setState sets the start and end dates by them.
 */
package com.BrasaLin;

public enum TaskState
{
	Pending, Working, FinishedSuccess, FinishedFailure, FinishedHalted
}
