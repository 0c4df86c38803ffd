package com.BrasaLin.Refraction;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Action.BaseAction;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class RunActionTest
{
	// a batch job the windows start (delay-time inversion, horizon stack, ...) runs through an action queue on its own thread
	@Test
	void runsTheActionOnAWorkerThread() throws Exception
	{
		CountDownLatch done = new CountDownLatch(1);
		Thread[] ran = new Thread[1];
		BaseAction action = new BaseAction()
		{
			public boolean execute(IProgressMonitor monitor)
			{
				ran[0] = Thread.currentThread();
				done.countDown();
				return true;
			}
		};
		RefractionModel.getInstance().runAction(action);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertNotSame(Thread.currentThread(), ran[0]);
		assertNotNull(action.parentRef);
	}
}
