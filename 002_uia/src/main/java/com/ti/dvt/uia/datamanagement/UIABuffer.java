/*
 * Wraps a disk-backed DeepFIFO behind an OutputStream write port and an InputStream read port, in
 * one of four modes. Callers get an instance from a static factory, which sets the root path and
 * then calls init. init builds or loads the DeepFIFO, maps the buffer Mode to the matching
 * DeepFIFO IOMode, and creates only the ports that mode allows. Both inner port classes forward
 * every call to the shared buffer field, so they see the same data and positions. The
 * circular-size, trim and read-lock operations act on the FIFO's file buffer and are skipped when
 * there is none.
 */
package com.ti.dvt.uia.datamanagement;

import com.ti.uia.host.core.OutputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class UIABuffer {
    public static enum Mode {
        Stream,     // read/write stream capable, seek back is possible
        WriteOnly,  // one write port only; when closed, can be saved and processed by batch mode
        ReadOnly,   // one read port only; loaded from disk
        WriteBeforeRead; // write port will release read port to read: after write finish, read can be started.
    };
    /**
     * 256 * 1024 * 1024 = 268,435,456 bytes, which still fits in an int; each new instance copies
     * it into tempFileSize.
     */
    public static int defaultTempFileSize=256*1024*1024;

    protected  ReadPort readPort =null;
    protected WritePort writePort=null;
    protected    DeepFIFO   buffer=null;
    String name;
    String tempRoot=null;
    protected   int inputCacheBlockSize = 1024*1024;
    protected   int	outputCacheBlockSize = 32*1024;
    protected int tempFileSize = defaultTempFileSize;
    protected Mode mode=Mode.Stream;
    protected String rootFile=null;
    protected String sourceLogger;
	public Properties customProperties=new Properties();


    /**
     * rootFile must be assigned before init, because ReadOnly init loads the buffer from it
     * instead of creating a new DeepFIFO.
     */
    public static UIABuffer createReadOnlyBuffer(String name, String rootFile){
        UIABuffer newBuffer = new UIABuffer();
        newBuffer.rootFile=rootFile;
        newBuffer.init(name, Mode.ReadOnly);
        return newBuffer;
    }
    /**
     * tempRoot is set before init because init passes it to the DeepFIFO constructor; the same
     * holds for the two factories below.
     */
    public static UIABuffer createWriteOnlyBuffer(String name, String rootDir){
        UIABuffer newBuffer = new UIABuffer();
        newBuffer.setTempRoot(rootDir);
        newBuffer.init(name, Mode.WriteOnly);
        return newBuffer;
    }
    public static UIABuffer createFIFO(String name, String rootDir){
        UIABuffer newBuffer = new UIABuffer();
        newBuffer.setTempRoot(rootDir);
        newBuffer.init(name, Mode.Stream);
        return newBuffer;
    }
    public static UIABuffer createWriteBeforeReadBuffer(String name, String rootDir){
        UIABuffer newBuffer = new UIABuffer();
        newBuffer.setTempRoot(rootDir);
        newBuffer.init(name, Mode.WriteBeforeRead);
        return newBuffer;
    }
    /**
     * A ReadOnly buffer always passes discard=false to DeepFIFO.close. Stopping the write port
     * afterwards makes any later write on it return without touching the closed buffer.
     */
    public void close (boolean discard) throws IOException {
        if(mode==Mode.ReadOnly)discard=false;
        buffer.close(discard);
        if(writePort!=null)writePort.stop();
    }
    public ReadPort getReadPort() {
        return readPort;
    }
    public WritePort getWritePort() {
        return writePort;
    }
    /**
     * The DeepFIFO is built from the cache sizes, tempFileSize and tempRoot as they stand when
     * init runs. Changing the cache-size fields later does not resize it.
     */
    public void init (String name, Mode mode){
        this.name=name;
        this.mode=mode;
        if(mode==Mode.ReadOnly)
			try {
				loadBufferFrom(this.rootFile);
			}  catch (FileNotFoundException e) {
				// On a missing file, buffer stays null and neither port is created, so getReadPort
				// and getWritePort both return null.
				buffer = null;
				return;
			}
        else buffer = new DeepFIFO(name, inputCacheBlockSize, outputCacheBlockSize, tempFileSize, tempRoot);
        // WriteBeforeRead also locks reading at once, so readers stay blocked until
        // lockRead(false) is called once writing has finished.
        if(mode==Mode.Stream) buffer.ioMode= DeepFIFO.IOMode.Stream;
        else if(mode==Mode.ReadOnly) buffer.ioMode= DeepFIFO.IOMode.ReadOnly;
        else if(mode==Mode.WriteOnly) buffer.ioMode= DeepFIFO.IOMode.WriteOnly;
        else if(mode==Mode.WriteBeforeRead){ buffer.ioMode= DeepFIFO.IOMode.WriteBeforeRead; buffer.lockRead(true);}
        else assert(false);
        // The IOMode must be set before buffer.init, because it is assigned on the line above and
        // init runs afterwards.
        buffer.init();
        // ReadOnly gets only a read port and WriteOnly only a write port; Stream and
        // WriteBeforeRead get both.
        if(mode!=Mode.ReadOnly)this.writePort = new WritePort();
        if(mode!=Mode.WriteOnly)readPort = new ReadPort();
    }
    public void saveBufferTo(String dir) throws FileNotFoundException{
        DeepFIFO.saveTo(buffer, dir);
    }
    public void loadBufferFrom(String rootFile) throws FileNotFoundException{
        this.buffer = DeepFIFO.loadFrom(rootFile);
    }
    public class WritePort extends OutputStream{
        /**
         * While inactive, every write overload returns silently, so the data is dropped rather
         * than raising an error.
         */
        boolean active=true;
        /**
         * Does nothing, so closing the stream neither stops the port nor closes the buffer; use
         * UIABuffer.close for that.
         */
        public void close() {
        }
        public void flush() {
            buffer.flushWriteCache();
        }
        public void write(int b) throws IOException {
            if (!active) return;
            buffer.write(b);
        }
        public void write(byte[] b) throws IOException {
            if (!active) return;
            buffer.write(b);
        }
        public void write(byte[] b, int offset, int length) throws IOException {
            if (!active) return;
            buffer.write(b, offset, length);
        }
        public void start(){
            active=true;
        }
        public void stop(){
            active=false;
        }
    }
    /**
     * close and reset do nothing here. Repositioning is done through resetReadPosition, which
     * moves the shared buffer's read position.
     */
    public class ReadPort extends InputStream{
        @Override
        public long bytesAvailable() throws IOException {
            return buffer.available();
        }
        @Override
        public void close() throws IOException {
        }
        @Override
        public int read(byte[] b, int offset, int length) throws IOException {
            return buffer.read(b, offset, length);
        }
        @Override
        public int read() throws IOException {
            return buffer.read();
        }
        @Override
        public void reset() throws IOException {
        }
        public void resetReadPosition(long pos){
            buffer.resetReadPosition(pos);
        }
    }
    public String getTempRoot() {
        return tempRoot;
    }
    public void setTempRoot(String tempRoot) {
        this.tempRoot = tempRoot;
    }
    public int getInputCacheBlockSize() {
        return inputCacheBlockSize;
    }
    public void setInputCacheBlockSize(int inputCacheBlockSize) {
        this.inputCacheBlockSize = inputCacheBlockSize;
    }
    public int getOutputCacheBlockSize() {
        return outputCacheBlockSize;
    }
    public void setOutputCacheBlockSize(int outputCacheBlockSize) {
        this.outputCacheBlockSize = outputCacheBlockSize;
    }
    public int getTempFileSize() {
        return tempFileSize;
    }
    /**
     * Also forwards the size to the existing buffer, so buffer must be non-null when this is
     * called.
     */
    public void setTempFileSize(int tempFileSize) {
        this.tempFileSize = tempFileSize;
        this.buffer.setFileBuffSize(tempFileSize);
    }
    /**
     * Long.MAX_VALUE means no limit and is returned when there is no buffer or no file buffer.
     */
    public long getCircularSize() {
        if(this.buffer!=null && this.buffer.getFileBuff()!=null)return this.buffer.getFileBuff().getCircularSize();
        return Long.MAX_VALUE;
    }
    public void setCircularSize(long value) {
        if(this.buffer==null || this.buffer.getFileBuff()==null)return;
        this.buffer.getFileBuff().setCircularSize(value);
    }
    public void resetCircularSize() {
        if(this.buffer==null || this.buffer.getFileBuff()==null)return;
        this.buffer.getFileBuff().resetCircularSize();
    }
    /**
     * Example: with 1000 bytes available and a circular size of 600, pos = 400, and trimHead(400,
     * modulo) drops the oldest bytes. If available is 600 or less, pos <= 0 and nothing is
     * trimmed.
     */
    public void trimCircularBuff(int modulo) {
        if(this.buffer==null || this.buffer.getFileBuff()==null)return;
        if(this.getCircularSize()<=0)return;
        long pos = (long)this.getAvailable()-this.getCircularSize();
        if(pos<=0)return;
        this.buffer.trimHead(pos, modulo);
    }
    /**
     * The assert only fires when assertions are enabled; the mode check after it makes the call a
     * no-op in any other mode.
     */
    public void lockRead(boolean flag) {
        assert(mode==Mode.WriteBeforeRead);
        if(mode!=Mode.WriteBeforeRead)return;
        if(this.buffer==null || this.buffer.getFileBuff()==null)return;
        this.buffer.lockRead(flag);
    }

	public Mode getMode() {
		return mode;
	}
	public void setMode(Mode mode) {
		this.mode = mode;
	}
	public String getSourceLogger() {
		return sourceLogger;
	}
	public void setSourceLogger(String sourceLogger) {
		this.sourceLogger = sourceLogger;
	}   
    public static String createDir(String root, String[]subdirs){
        return createDir(root, Arrays.asList(subdirs));
    }
    /**
     * Creates root and then each subdir in turn, one level at a time with mkdir, so root's parent
     * must already exist. Existing directories are kept. Returns null at the first failure.
     * Example: root "/tmp/a" with ["b","c"] gives "/tmp/a/b/c".
     */
    public static String createDir(String root, List<String>subdirs){
        String path = root;
        File file = new File(path);
        if(!file.exists())if(!file.mkdir())return null;
        for(String subdir : subdirs){
            path+=File.separator+subdir;
            file = new File(path);
            if(!file.exists())if(!file.mkdir())return null;
        }
        return path;
    }
	/**
	 * Returns 0 when no buffer exists, for example after a failed ReadOnly load.
	 */
	public long getAvailable() {
		long available=0;
		if(buffer!=null) available = buffer.available();
		return available;
	}
	public long getReceived() {
		long received=0;
		if(buffer!=null) received = buffer.getReceived();
		return received;
	}
}
