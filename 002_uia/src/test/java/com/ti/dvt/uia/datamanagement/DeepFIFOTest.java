/*
 * Checks DeepFIFO, a byte queue spread over files in a temporary folder. Bytes written in uneven
 * chunks must come back in order, the read position can be moved back, and a closed queue can be
 * saved to a folder and loaded again from its root file.
 */
package com.ti.dvt.uia.datamanagement;

import static org.junit.jupiter.api.Assertions.*;

import com.ti.dvt.uia.utils.MultipleBinaryDataFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeepFIFOTest {
	@TempDir
	Path tmp;

	static byte[] pattern(int length) {
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++)
			data[i] = (byte) (i % 251);
		return data;
	}

	static byte[] readAll(DeepFIFO fifo) throws IOException {
		// Reads everything available in a single call and fails if read returns fewer bytes.
		byte[] out = new byte[(int) fifo.available()];
		assertEquals(out.length, fifo.read(out, 0, out.length));
		return out;
	}

	@Test
	void bytesComeBackInOrderAcrossSubFilesAndSurviveSaveAndLoad() throws Exception {
		File temp = tmp.resolve("temp").toFile();
		assertTrue(temp.mkdir());
		DeepFIFO fifo = new DeepFIFO("fifo", 16, 64, 100, temp.getPath());
		fifo.init();
		byte[] data = pattern(1000);
		// The 1000 bytes go in as 27 chunks of 37 bytes and a last chunk of 1000 - 999 = 1 byte.
		for (int offset = 0; offset < data.length; offset += 37)
			fifo.write(data, offset, Math.min(37, data.length - offset));
		assertEquals(1000, fifo.available());
		assertArrayEquals(data, readAll(fifo));
		// At least ten files in the temp folder show the data was spread over several sub-files.
		assertTrue(temp.list().length >= 10);
		// Moving the read position back to 500 makes the second half readable again.
		fifo.resetReadPosition(500);
		assertArrayEquals(Arrays.copyOfRange(data, 500, 1000), readAll(fifo));

		fifo.close(false);
		String saved = tmp.resolve("saved").toString();
		DeepFIFO.saveTo(fifo, saved);
		DeepFIFO loaded = DeepFIFO.loadFrom(saved + File.separator + MultipleBinaryDataFile.ROOT_FILE_NAME);
		assertArrayEquals(data, readAll(loaded));
		// A loaded queue is read-only, so a write throws IOException.
		assertThrows(IOException.class, () -> loaded.write(1));
	}

	@Test
	void aRootFileNamedWithoutItsFolderLoadsFromTheWorkingFolder() throws Exception {
		DeepFIFO empty = new DeepFIFO("empty", 16, 64, 100, tmp.toString());
		empty.init();
		File root = new File(MultipleBinaryDataFile.ROOT_FILE_NAME);
		// Saving to "." writes the root file into the working folder, and the finally block
		// deletes it again.
		DeepFIFO.saveTo(empty, ".");
		try {
			assertEquals(0, DeepFIFO.loadFrom(root.getName()).available());
		} finally {
			root.delete();
		}
	}
}
