/*
 * Checks UIABuffer in its modes: a FIFO stream, a write-before-read buffer whose read port stays
 * locked until lockRead(false), a write-only buffer without a read port, and read-only buffers
 * loaded from a saved folder. It also checks trimming by circular size. Each test keeps its
 * sub-files in its own temporary folder, and saved folders are read back through their root file.
 */
package com.ti.dvt.uia.datamanagement;

import static org.junit.jupiter.api.Assertions.*;

import com.ti.dvt.uia.utils.MultipleBinaryDataFile;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UIABufferTest {
	@TempDir
	Path tmp;

	static byte[] read(UIABuffer buffer, int length) throws Exception {
		byte[] out = new byte[length];
		// Fails unless the read port delivers all requested bytes in one call.
		assertEquals(length, buffer.getReadPort().read(out, 0, length));
		return out;
	}

	@Test
	void streamBufferPassesBytesFromWritePortToReadPortAndRoundTripsThroughAFolder() throws Exception {
		UIABuffer buffer = UIABuffer.createFIFO("stream", tmp.toString());
		byte[] data = DeepFIFOTest.pattern(3000);
		buffer.getWritePort().write(data);
		// bytesAvailable reports all 3000 written bytes before any read.
		assertEquals(3000, buffer.getReadPort().bytesAvailable());
		assertArrayEquals(data, read(buffer, 3000));

		buffer.getWritePort().write(7);
		// The extra byte is flushed before saving, so the saved copy holds 3000 + 1 = 3001 bytes.
		buffer.getWritePort().flush();
		// Creates the nested folders runs/one under the temp folder and returns their path.
		String saved = UIABuffer.createDir(tmp.toString(), new String[] { "runs", "one" });
		assertTrue(new File(saved).isDirectory());
		buffer.saveBufferTo(saved);
		buffer.close(false);
		UIABuffer loaded = UIABuffer.createReadOnlyBuffer("loaded", saved + File.separator + MultipleBinaryDataFile.ROOT_FILE_NAME);
		// A read-only buffer has no write port.
		assertNull(loaded.getWritePort());
		assertEquals(3001, loaded.getAvailable());
		assertEquals(7, read(loaded, 3001)[3000]);

		// A root file that does not exist gives a buffer with no read port and nothing available,
		// not an exception.
		UIABuffer missing = UIABuffer.createReadOnlyBuffer("missing", tmp.resolve("none").resolve("root.txt").toString());
		assertNull(missing.getReadPort());
		assertEquals(0, missing.getAvailable());
	}

	@Test
	void writeBeforeReadAndWriteOnlyModesLimitTheReadPort() throws Exception {
		UIABuffer buffer = UIABuffer.createWriteBeforeReadBuffer("wbr", tmp.toString());
		buffer.getWritePort().write(new byte[] { 1, 2, 3, (byte) 0xC8 });
		// While reading is locked, a block read gives 0 bytes and read() gives -1, even though
		// data was written.
		assertEquals(0, buffer.getReadPort().read(new byte[3], 0, 3));
		assertEquals(-1, buffer.getReadPort().read());
		buffer.lockRead(false);
		assertArrayEquals(new byte[] { 1, 2, 3 }, read(buffer, 3));
		// 0xC8 comes back as 200 because read() returns the byte as an unsigned value.
		assertEquals(0xC8, buffer.getReadPort().read());
		assertEquals(-1, buffer.getReadPort().read());

		UIABuffer writeOnly = UIABuffer.createWriteOnlyBuffer("wo", tmp.toString());
		assertNull(writeOnly.getReadPort());
		writeOnly.getWritePort().write(DeepFIFOTest.pattern(64));
		writeOnly.close(false);
		// A write after close does not throw and is not counted, so the received count stays 64.
		writeOnly.getWritePort().write(1);
		assertEquals(64, writeOnly.getReceived());
		String saved = tmp.resolve("batch").toString();
		writeOnly.saveBufferTo(saved);
		UIABuffer loaded = UIABuffer.createReadOnlyBuffer("batch", saved + File.separator + MultipleBinaryDataFile.ROOT_FILE_NAME);
		assertArrayEquals(DeepFIFOTest.pattern(64), read(loaded, 64));
	}

	@Test
	void circularSizeTrimsWholeLeadingSubFiles() throws Exception {
		UIABuffer buffer = UIABuffer.createFIFO("circular", tmp.toString());
		// Sub-files hold 100 bytes, so 350 bytes written in flushed 50-byte pieces fill three
		// files and half of a fourth.
		buffer.setTempFileSize(100);
		byte[] data = DeepFIFOTest.pattern(350);
		for (int offset = 0; offset < 350; offset += 50) {
			buffer.getWritePort().write(data, offset, 50);
			buffer.getWritePort().flush();
		}
		// Four sub-files hold 100 + 100 + 100 + 50 bytes.
		assertEquals(4, tmp.toFile().list().length);
		// Until it is set, the circular size is Long.MAX_VALUE, so nothing is trimmed.
		assertEquals(Long.MAX_VALUE, buffer.getCircularSize());
		buffer.setCircularSize(100);
		// With a limit of 100 bytes, the first two sub-files are deleted. The third stays, but
		// only its last 50 bytes remain available, so bytes 250 through 349 can be read.
		buffer.trimCircularBuff(0);
		assertEquals(2, tmp.toFile().list().length);
		assertEquals(100, buffer.getAvailable());
		assertArrayEquals(Arrays.copyOfRange(data, 250, 350), read(buffer, 100));
	}
}
