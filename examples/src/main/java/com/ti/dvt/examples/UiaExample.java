package com.ti.dvt.examples;

import com.ti.dvt.uia.datamanagement.UIABuffer;
import com.ti.dvt.uia.dp.KernelObjLookupManager;
import com.ti.dvt.uia.dp.SymbolTable;
import com.ti.dvt.uia.utils.MultipleBinaryDataFile;
import com.ti.uia.host.decoder.DefaultLookupManager;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Does the host's part for the uia part: writes bytes through a buffer's write port, saves the
 * buffer to a folder (the first argument, else a new temporary folder), loads it read-only and
 * reads the bytes back; then names two kernel objects of the bundled demo program.
 */
public class UiaExample {

	public static void main(String[] args) throws Exception {
		String folder = (args.length > 0) ? args[0] : Files.createTempDirectory("uia-example").toString();
		UIABuffer buffer = UIABuffer.createFIFO("example", UIABuffer.createDir(folder, new String[] { "temp" }));
		byte[] message = "event log from the target".getBytes(StandardCharsets.US_ASCII);
		buffer.getWritePort().write(message);
		buffer.getWritePort().flush();
		System.out.println("Wrote " + buffer.getReceived() + " bytes: " + new String(message, StandardCharsets.US_ASCII));
		String saved = UIABuffer.createDir(folder, new String[] { "saved" });
		buffer.saveBufferTo(saved);
		buffer.close(false);
		String rootFile = saved + File.separator + MultipleBinaryDataFile.ROOT_FILE_NAME;
		System.out.println("Saved to " + rootFile);

		UIABuffer loaded = UIABuffer.createReadOnlyBuffer("example", rootFile);
		byte[] back = new byte[(int) loaded.getAvailable()];
		int read = loaded.getReadPort().read(back, 0, back.length);
		System.out.println("Read back " + read + " bytes: " + new String(back, 0, read, StandardCharsets.US_ASCII));

		SymbolTable symbols = new SymbolTable();
		symbols.setSymbolSource(SymbolTable.SymbolSource.OFS);
		symbols.setObjFileName(DatamodelExample.resource("demo.lst"));
		KernelObjLookupManager names = new KernelObjLookupManager("kernel objects");
		names.setDefaultLookupMgr(new DefaultLookupManager(symbols));
		names.setCpuName("CPU1");
		System.out.println("Task 0x3000: " + names.lookupTaskNameEx(BigInteger.valueOf(0x3000)));
		System.out.println("Task 0x3010 running 0x1010: " + names.lookupTaskNameEx(BigInteger.valueOf(0x3010), BigInteger.valueOf(0x1010)));
	}
}
