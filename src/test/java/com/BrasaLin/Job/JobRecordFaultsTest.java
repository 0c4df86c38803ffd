package com.BrasaLin.Job;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionModel;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JobRecordFaultsTest
{
	@TempDir
	Path folder;

	// a record made while the project is there keeps all its ranges through a save and a load
	@Test
	void savedRangesLoadBack() throws Exception
	{
		RefractionModel.current();
		JobRecord record = new JobRecord();
		record.addRange(1, 2);
		record.addRange(30, 40);
		String path = folder.resolve("job").toString();
		new File(path).createNewFile();
		JobRecord.save(path, record);

		JobRecord loaded = JobRecord.load(path);
		assertEquals(2, loaded.getRanges().size());
		assertEquals(30, loaded.getRanges().get(1).start);
		assertEquals(40, loaded.getRanges().get(1).end);
		assertNull(loaded.getError());
	}
}
