package com.BrasaLin;

// Holder of a running AbstractWorkerTask (AbstractWorkerTask.ownerRef).
public interface TaskOwner
{
}
