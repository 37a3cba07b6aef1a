package com.ti.dvt.uia.datamanagement;

import com.ti.dvt.uia.utils.MultipleBinaryDataFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A bi-directional buffer interface that combines the behavior of the regular 
 * buffers (e.g. {@link java.nio.channels.ByteChannel}) backed by RAM (or not)
 * in the {@link ByteBuffer} class, as well the unlimited storage supplied in the
 * {@link java.io.InputStream} and {@link java.io.OutputStream} classes.
 * <p>
 * Writes go to an in-memory ping-pong cache which spills into a chain of
 * temporary files; reads are served sequentially from memory-mapped blocks
 * of those files.
 */
public class DeepFIFO {
	/**
	 * Magic number indicating the buffer size is unlimited
	 */
	public static final int Unlimited = -1;
	
	/**
	 * Magic number indicating the buffer size is non-existent
	 */
	public static final int Zero = 0;
	
	/**
	 * Default cache size in bytes
	 */
	public static final int DefaultCacheSize = 1*1024*1024;
	
	/**
	 * Determines if the buffer has been locked against reading. 
	 * Requires a locking before writing is complete.
	 */
	private boolean readLock = false;
	
	/**
	 * The first (earliest) readable buffer position to prevent reading in suspended areas.
	 */
	private long absStartRdPos = 0;
	
	/**
	 * Maximum buffer size: helps to limit the actual amount of memory
	 */
	protected long maxBufferSize = Long.MAX_VALUE;
	
	/**
	 * IO mode of the buffer; defaults to IOMode.Stream.
	 */
	IOMode ioMode = IOMode.Stream;
	
	/*
	 * Associated memory cache.
	 */
	private WriteMemoryCache wrCache = null;
	
	/*
	 * Associated file buffer.
	 */
	private FileBuffer  fileBuff = null;
    private long rdPos = 0; 	// read cursor
	private long received = 0;	// total bytes received from write() calls
	
    private String name = "DvtBuffer"; //a descriptive name
	private int wrCacheSize = DeepFIFO.DefaultCacheSize;
	private int rdCacheSize = DeepFIFO.DefaultCacheSize;
	private int fileBuffSize = Integer.MAX_VALUE; //We use file IO by default; max size of each sub-file
	private String buffRootPath = ""; //This is the root to where we will create FileBuffers if the fileBuffSize > 0
	
	private byte[] singleByte = new byte[1];
	
	/**
	 * Creates a new DeepFIFO with default options
	 */
    public DeepFIFO(String name) {
		setName(name);
	}
    
    /**
     * Creates a new DeepFIFO with default options except for the root tmp dir
     * @param name
     * @param buffRootPath
     */
    public DeepFIFO(String name, String buffRootPath) {
		setName(name);
		setBuffRootPath(buffRootPath);
	}
    
    /**
     * Creates a new DeepFIFO
     * @param name string moniker for this trace circular buffer
     * @param wrCacheSize cache size for in-memory.
     */
    public DeepFIFO(String name, int wrCacheSize, int rdCacheSize, int fileBuffSize, String buffRootPath) {
		setName(name);
		setWrCacheSize(wrCacheSize);
		setRdCacheSize(rdCacheSize);
		setFileBuffSize(fileBuffSize);
		setBuffRootPath(buffRootPath);
	}
    
   /**
    * Nothing is allocated by the constructors. init() must run before any write, and in ReadOnly
    * mode it creates neither cache nor file buffer.
    */
   public void init() {
	   if (ioMode != IOMode.ReadOnly) {
            wrCache = new WriteMemoryCache(wrCacheSize);
            fileBuff = new FileBuffer(buffRootPath, fileBuffSize);
        }
	}
   
	public void close(boolean discard) {
		// Cached bytes are flushed before the files are closed; otherwise they would never reach
		// disk.
		flushWriteCache();
		fileBuff.close(discard);
		return;
	}

	/**
	 * Flush the write buffer cache to the on-disk buffer.
	 */
	public synchronized void flushWriteCache() {
		if (wrCache != null) {
			try {
				wrCache.flushToFile();
			} catch (IOException e) {
			}
		}
	}


	/*
	 * Checks if the buffer can support the requested length for 
	 * reading.  Will flush the data in the cache if necessary.
	 */
	boolean checkReadable(int size) {
		// Bytes still in the write cache are not readable. Example: 50 unread in the file, 200 in
		// the cache, size 100: the first check fails, 250 >= 100 forces a flush, and the second
		// check passes. If even the total is short, nothing is flushed.
		long inFile = availableInFile();
		if (inFile >= size) return true;
		
		long overall = received - rdPos;
		if (overall >= size ) flushWriteCache();

		inFile = availableInFile();
		if (inFile >= size) return true;
		
		return false;
	}

	/**
	 * Returns the number of bytes which can be read until end of buffer upon read() calls.
	 * @return
	 */
	public long available() {
		return received - rdPos;
	}
	
	public void resetReadPosition(long pos) {
		// The clamps run in this order, so absStartRdPos wins last: a position before the released
		// head moves up to the first byte still kept.
		if (pos > received) pos = received;
		if (pos < 0) pos = 0;
		if (pos < absStartRdPos) pos = absStartRdPos;
		rdPos = pos;
		// Resetting the file buffer drops the current mapping, so the next read remaps at the new
		// position.
		fileBuff.resetReadPosition(pos);
	}
	
	public long availableInFile() {
        return fileBuff.wrPos - fileBuff.rdPos;
	}
	
    /**
     * Implements InputStream read API primitive
     * @return
     * @throws IOException
     */
    public int read() throws IOException {
        if (read(singleByte) <= 0) return -1;
        return singleByte[0] & 0xFF;
    }
    
    /**
     * Implements InputStream read API read
     * @param b buffer to put read data
     * @return number of bytes actually read
     * @throws IOException
     */
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }
    
    /**
     * Implements InputStream read API read
     * @param b buffer to put read data
     * @param offset offset within buffer start destination 
     * @param length
     * @return
     * @throws IOException
     */
    public int read(byte[] b, int offset, int length) throws IOException {
		if (ioMode == IOMode.WriteOnly) 
		    throw new IOException();
		else if (ioMode == IOMode.WriteBeforeRead && readLock) 
			return 0; // nothing is available
		
		checkReadable(length);
		
		int rdLen = 0;

        // rdPos advances only by what the file buffer returned, so a short read leaves the cursor
        // at the first unread byte.
        if (rdPos < fileBuff.wrPos)
               rdLen = fileBuff.read(b, offset, length);

		rdPos += rdLen;
		return rdLen;
	}

    /**
     * Implements OutputStream write API primitive
     * @param b int to write
     * @return number of bytes written (0 or 1)
     * @throws IOException
     */
    public int write(int b) throws IOException {
        singleByte[0] = (byte) b;
        return write(singleByte);
    }
    
    /**
     * Implements OutputStream write API write
     * @param b array of bytes to write
     * @return number of bytes written 
     * @throws IOException
     */
    public int write(byte[] b) throws IOException {
        return write(b, 0, b.length);
    }
    
    /**
     * Implements OutputStream write API write
     * @param b array of bytes to write
     * @param offset
     * @param length
     * @return number of bytes written
     * @throws IOException
     */
    public int write(byte[] b, int offset, int length) throws IOException {
		if (ioMode == IOMode.ReadOnly) 
		    throw new IOException();
		else if (ioMode == IOMode.WriteBeforeRead && !readLock) {
			assert (false);
		}
		
		// The limit is checked only before a write, so one call can carry received past
		// maxBufferSize. After that, every write returns 0.
		if (received >= maxBufferSize) return 0; // nothing is available

		int written = wrCache.write(b, offset, length);
		assert (written == length);
		received += written;
		
		return written;
	}

	private void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getRdCacheSize() {
		return rdCacheSize;
	}

	public void setRdCacheSize(int cacheSize) {
		this.rdCacheSize = cacheSize;
	}

	public int getWrCacheSize() {
		return wrCacheSize;
	}

	public void setWrCacheSize(int cacheSize) {
		this.wrCacheSize = cacheSize;
	}

	public int getFileBuffSize() {
		return fileBuffSize;
	}

	public void setFileBuffSize(int fileBuffSize) {
		this.fileBuffSize = fileBuffSize;
		// A live file buffer takes the new capacity at once; it applies from the next rollover
		// check.
		if (fileBuff != null) {
			fileBuff.fileCapacity = fileBuffSize;
		}
	}

	public String getBuffRootPath() {
		return buffRootPath;
	}

	public void setBuffRootPath(String buffRootPath) {
		this.buffRootPath = buffRootPath;
	}

	public static int getDefaultCacheSize() {
		return DeepFIFO.DefaultCacheSize;
	}

	/**
	 * Cache manager for writing buffers
	 *
	 */
	class WriteMemoryCache {

		private ByteBuffer cachePing = null;
		private ByteBuffer cachePong = null;
		private ByteBuffer cache = null;
		Lock lock = new ReentrantLock();

		/**
		 * Simple cache for fixed rate, non-overlapping action read once write once.
		 * Creates a cache for constant memory for disk buffer.
		 * 
		 * @param capacity
		 *            in bytes
		 */
		public WriteMemoryCache(int capacity) {

			cache = null;

			// check boundaries
			if (capacity < 0)
				capacity = DeepFIFO.DefaultCacheSize;
			if (capacity == 0)
				return; // no cache

			cachePing = ByteBuffer.allocate(capacity);
			cachePong = ByteBuffer.allocate(capacity);

			// choose the first one
			cache = cachePing;

			clear();
		}

		/*
		 * Switches the ping pong buffers while keeping the newly filled array
		 * onto the disk.
		 */
		private void togglePingPong() throws IOException {
			assert (cache.remaining() == 0);
			// time to warp around and switch buffers
			if (cache == cachePing) {
				cache = cachePong;
				transferBlockToFile(cachePing);
			} else {
				cache = cachePing;
				transferBlockToFile(cachePong);
			}
		}

		ByteBuffer getNonWritingBuffer() {
			if (cache == cachePing) {
				return cachePong;
			} else {
				return cachePing;
			}
		}

		public boolean hasBlockFilled() {
			return getNonWritingBuffer().remaining() == 0;
		}

		protected void clear() {
			cache.clear();

		}

		public int getWrPosition() {
			return cache.position();
		}

		public int getWrRemaining() {
			return cache.remaining() + getNonWritingBuffer().remaining();
		}

		/**
		 * Stores buffer to internal cache, spilling into the file buffer
		 * when the cache cannot hold it.
		 * 
		 * @param b
		 * @return
		 */
		public synchronized int write(byte[] b, int offset, int length)
				throws IOException {
			lock.lock();
			try {
				int written = 0;
				int toMemory = 0;
				// The block filled by the previous write is only flushed here, on the next write,
				// so a full block can sit in memory until then.
				if (cache.remaining() == 0)  {
					togglePingPong();
				}

				// getWrRemaining() counts both halves, and the idle half was cleared by its last
				// transfer, so it adds a full block. With 1 MiB blocks and 100 bytes free in the
				// active half, a 2 MiB write takes this branch: 100 bytes fill the block, the
				// toggle writes that block to the file, and the other 2 MiB minus 100 go straight
				// to the file. The toggle must come before the direct write, or file offsets would
				// stop following arrival order.
				if (length > getWrRemaining()) {
					// consume the rest of the cache memory and dump contents to file
					toMemory = cache.remaining();
					if (toMemory > 0) cache.put(b, offset, toMemory);
					togglePingPong();
					
					// dump rest of buffer to file
					int toFile = length - toMemory;
					written = fileBuff.write(b, offset + toMemory, toFile);
					assert (written == toFile);
					return length;
				} else {
					int remaining = cache.remaining();
					// The bytes fit in memory but span both halves: the tail of the active block
					// is filled, that block goes to the file, and the rest starts the freshly
					// cleared half.
					if (length > remaining) {
						// consume the rest of the cache in memory
						toMemory = Math.min(length, remaining);
						cache.put(b, offset, toMemory);
						written = toMemory;
						
						// dump and switch buffers
						togglePingPong();
						
						// dump rest of buffer into internal memory
						cache.put(b, offset + written, length - written);
						return length;
					} else {
						// everything can be handled within this memory block
						cache.put(b, offset, length);
					}
					return length;
				}
			} catch (OutOfMemoryError e) {
				System.out.println("out of memory");
			} finally {
				lock.unlock();
			}

			return length;
		}

		public int write(byte[] b) throws IOException {
			return write(b, 0, b.length);
		}

		protected byte[] getArray() {
			return cache.array();
		}

		/*
		 * Transfers a buffer to disk.
		 */
		private synchronized int transferBlockToFile(ByteBuffer block) throws IOException  {
			int transferred = 0;
			lock.lock();
			try {
				// Only the filled part, from 0 to position(), is written, so a partial flush from
				// flushToFile() adds no padding to the file.
				int blockSize = block.position();
				transferred = fileBuff.write(block.array(), 0, blockSize);
				block.clear();
				assert (transferred == blockSize);
			} catch (OutOfMemoryError e) {
				System.out.println("out of memory in transferBlockToFile");
			} finally {
				lock.unlock();
			}
			return transferred;
		}

		void flushToFile() throws IOException  {
			transferBlockToFile(cache);
		}
	}

	public long getMaxBufferSize() {
		return maxBufferSize;
	}

	public void setMaxBufferSize(long maxBufferSize) {
		this.maxBufferSize = maxBufferSize;
	}



	public FileBuffer getFileBuff() {
		return fileBuff;
	}

	public long getReceived() {
		return received;
	}

	/**
	 * Discards leading sub-files up to the given position (rounded up to the
	 * modulo) and resets the read position to the start of what remains.
	 */
	void trimHead(long pos, int modulo) {
		if (fileBuff != null) {
			fileBuff.trimHead(pos, modulo);
			// Position 0 is clamped up to absStartRdPos, so reading resumes at the first position
			// kept by the trim.
			resetReadPosition(0);
		}
	}

	public void lockRead(boolean flag) {
		readLock = flag;
	}

	class FileBuffer {
		/** Current global read and write position*/
		long wrPos = 0, rdPos = 0;	
		/** Max file size per sub-file */
		int fileCapacity = Integer.MAX_VALUE; // may be explicitly set upon instantiation
		/** Root dir for storing sub-files */
		String rootPath = null;
		File rootDir = null;

		/** read memory cache */
		MappedBlock rdCache = new MappedBlock();
		
		/** subfile entries */
		ArrayList<SubFile> subFiles = new ArrayList<SubFile>();
		
		/** last file currently in use */
		SubFile currentFile = null;
		
		/** 
		 * Circular file size: use when writing is done up to the buffer limit (if applicable) and auto-release
		 * of non-interesting data is implied.  Set to Long.MAX_VALUE to allow termless writes to
		 * fill up the file until the disk runs out of space.
		 */
		long circularSize = DeepFIFO.defaultCircularSize;
		
		public long getCircularSize() {
			return circularSize;
		}

		public void setCircularSize(long circularSize) {
			this.circularSize = circularSize;
		}

		public void resetCircularSize() {
			this.circularSize = DeepFIFO.defaultCircularSize;
		}
		
		/**
		 * Constructor
		 * @param rootPath root path to place each tmp file
		 * @param fileCapacity maximum logical capacity of each sub-buffer
		 */
		public FileBuffer(String rootPath, int fileCapacity) {
			// With Zero the constructor returns early: capacity stays Integer.MAX_VALUE and no
			// root directory is set, so files go to the default temp directory. A negative value
			// also means no size limit.
			if (fileCapacity == DeepFIFO.Zero) return;
			if (fileCapacity < 0) fileCapacity = Integer.MAX_VALUE;
			this.fileCapacity = fileCapacity;
			setRootPath(rootPath);
		}
		
		private void setRootPath(String rootPath) {
			this.rootPath = rootPath;
			this.rootDir = null;
			if (this.rootPath != null && this.rootPath.length()>0) {
				rootDir = new File(this.rootPath);
			}
		}

		public void resetReadPosition(long pos) {
			rdPos = pos;
			rdCache.reset();
		}
		
		/**
		 * The read cache is dropped first, so any later read throws instead of touching a closed
		 * channel.
		 */
		public void close(boolean discard) {
			rdCache = null; //release
			
			for (SubFile sf : subFiles) {
				try { 
					if (!sf.isClosed()) {
						if (sf.raf.getFD().valid()) {
							sf.raf.getFD().sync();
							sf.raf.getChannel().close();
							sf.raf.close();
						}
					}
				} catch (Exception e) { }			
			}
			
			// Files are deleted only after every channel is closed; deleteOnExit() covers a delete
			// that fails while a file is still held open.
			if (discard) {
				for (SubFile sf : subFiles) {
					if (sf.tempFile != null) {
						sf.tempFile.delete();
						sf.tempFile.deleteOnExit();
					}
				}
			}
			return;
		}
		
		/**
		 * Closes any files starting from front up to the specified position
		 * @param pos reference position to start deleting all previous files
		 * @return number of bytes released by operation 
		 */
		long closeLeadingFiles(long pos, boolean discard) {
			if (pos <= 0) return 0;
			
			int nFiles = subFiles.size();
			long discardBytes = 0;
			for (int i = 0; i < nFiles; i++) {
				SubFile sf = subFiles.get(i);
				if (!sf.isClosed()) {
					// A file is released only when its last byte lies before pos; a file
					// straddling pos is kept. absStartRdPos is still set to pos, so reads cannot
					// go back into the kept part before it.
					long endIndex = sf.startIndex + sf.length - 1;
					if (endIndex < pos) {
						sf.close(discard);
						discardBytes += sf.length;
					}
				}
			}
			
			assert(discardBytes < pos);
			absStartRdPos = pos;
			return discardBytes;
		}


		/**
		 * Circular trim file
		 */
		void trimHead(long pos, int modulo) {
			assert(pos >= 0);
			if (pos <= 0) return;
			
			if (modulo > 0) {
				// Rounds pos up to the next multiple of modulo. Example: pos 1000, modulo 256:
				// extra 232, pos becomes 1024. A modulo of zero or less leaves pos as is.
				long extra = pos % modulo;
				if (extra > 0) {
					pos += (modulo - extra);
				}
			}
			
			assert(pos >= 0);
			closeLeadingFiles(pos, true);
			return;
		}
		
		public int write(byte[] b) throws IOException {
			return write(b, 0, b.length);
		}

		public int write(byte[] b, int offset, int length) throws IOException {

			if (length <= 0) 
				return 0;
			
			boolean newFileCreated = false;
			if (subFiles.size() == 0) {
				nextFile();
				newFileCreated = true;
			} else if (length > fileCapacity - currentFile.raf.length()) {
				nextFile(); 
				newFileCreated = true;
			}
			
			currentFile.raf.write(b, offset, length);
			currentFile.length += length;
			wrPos += length;
			
			// Do this to close previously closed file in circular case
			if (newFileCreated && ioMode==IOMode.WriteBeforeRead && circularSize > 0) {
				long pos = wrPos - circularSize;
				if (pos > 0) closeLeadingFiles(pos, true);
			}
			
			return length;
		}
		
		
		/**
		 * Closes the currently live file for writing and creates a new one.
		 * @throws IOException during file i/o failure
		 */
		private void nextFile() throws IOException  {
			if (currentFile != null) currentFile.closeForWriting();
			currentFile = createNewTempFile(wrPos);
		}

		public int read(byte[] b) throws IOException {
			return read(b, 0, b.length);
		}

		/**
		 * Read function search through rd position in mapfiles.
		 * 
		 * @param b
		 * @param offset
		 * @param length
		 * @return
		 * @throws IOException
		 */
		public int read(byte[] b, int offset, int length) throws IOException {
			if (rdCache==null) {
				throw new IOException("Cannot read from closed file.");
			}
			
			int total = 0; // total bytes read

			SubFile lastFile = rdCache.sf;
			// Reads one mapping at a time. A request spanning sub-files or exceeding rdCacheSize
			// takes several passes. The loop stops early when no open sub-file holds rdPos, and
			// returns the short total.
			while (length > 0) {
				int mapped = setupRdCache(rdPos, length);
				if (mapped <= 0) {
					String fileName = (currentFile != null) ? currentFile.name : name;
					System.out.println("FIFO file " + fileName + " error: can't read @" + 
							rdPos + ", len=" + length);
					break;
				}
				
				// read bytes
				int read = rdCache.read(b, offset, Math.min(length, mapped));
				rdPos += read;
				total += read;
				length -= read;
				offset += read;
			}

			SubFile currentFile = rdCache.sf;
			// Releasing is checked only when this read ended in a different sub-file than it
			// began, and only in Stream mode. Long.MAX_VALUE keeps everything. Zero drops every
			// file read past. A positive size keeps the last circularSize bytes received, but
			// never drops data at or beyond rdPos.
			if (lastFile != currentFile && ioMode == IOMode.Stream) {
				if (circularSize != Long.MAX_VALUE) {
					// release files that fell out of the circular window
					if (circularSize == 0) {
						closeLeadingFiles(rdPos, true);
					} else if (circularSize > 0) {
						long pos = received - circularSize;
						pos = Math.max(pos, 0);
						pos = Math.min(pos, rdPos);
						if (pos > 0) closeLeadingFiles(pos, true);
					}
				}
			}
			
			return total;
		}

		/**
		 * Searches if the file channel needs to be set up or not. No-op of range
		 * already present.
		 * 
		 * @param startIndex
		 * @param len
		 * @return mapping range from the start index
		 * @throws IOException 
		 */
		private int setupRdCache(long startIndex, int len) throws IOException  {
			SubFile currFile = null;

			// find file containing start index
			if (rdCache.sf == null || !rdCache.sf.isWithin(startIndex)) {

				// search for applicable file
				for (SubFile sf : subFiles) {
					if (sf.isWithin(startIndex)) {
						currFile = sf;
						break;
					}
				}
			} else {
				currFile = rdCache.sf;
			}

			if (currFile == null) {
				return 0;
			} else {
				return mapFileChannel(currFile, startIndex
						- currFile.startIndex, len);
			}
		}

		/**
		 * Internal class to map the file channel and buffer the mapped mem.
		 */
		class MappedBlock {
			SubFile sf = null;
			MappedByteBuffer cache = null;
			Long offset = 0L;
			int size = 0;

			void reset() {
				sf = null;
				cache = null;
			}

			/**
			 * Check of req. position and length is within this mapped buffer's
			 * range.
			 * 
			 * @param offset
			 *            --> offset within the mapped sub file.
			 * @param len
			 * @return
			 */
			int isInRange(long offset, int len) {
				if (sf == null || cache == null || size == 0) {
					return 0;
				}

				// check if off = start and off + len < start + size
				if (offset >= this.offset && offset < this.offset + size) {
					if ((offset + len) < this.offset + size) {
						return len;
					} else {
						return (int)((this.offset + size) - offset);
					}
				} else {
					return 0;
				}
			}

			/**
			 * Check if req. position and length is within this mapped buffer's
			 * range. Checks for range and for the sub file buffer.
			 * 
			 * @param offset
			 * @param len
			 * @return
			 */
			int isInRange(SubFile sf, long offset, int len) {
				if (this.sf == null || cache == null || size == 0) {
					return 0;
				}

				if (this.sf == sf) {
					return isInRange(offset, len);
				}
				return 0;
			}

			/**
			 * Maps the file to cache, deleting anything already previously
			 * mapped.
			 * 
			 * @param sf
			 * @param offset
			 *            into a specific file
			 * @param len
			 * @return
			 * @throws IOException 
			 */
			int remap(SubFile sf, long offset, int len) throws IOException {
				this.sf = sf;

				// must ensure offset and length are valid for this sub file
				long maxLen = sf.length - offset;
				this.offset = offset; 
				size = (int) Math.min(maxLen, DeepFIFO.this.rdCacheSize);
				
				if (!sf.raf.getFD().valid()) {
					throw new RuntimeException(
							"Accessing invalid file buffer.");
				}
				
				cache = sf.raf.getChannel().map(FileChannel.MapMode.READ_ONLY,
								this.offset, size);
				cache.load(); //ensure the thing is loaded from disk.
				
				return size;
			}
			
			int read(byte[] b) {
				return read(b, 0, b.length);
			}
			
			int read(byte[] b, int offset, int length) {
				// read
				int l = isInRange(this.offset + cache.position(), length);
				cache.get(b, offset, l);
				return l;
			}
		}

		private int mapFileChannel(SubFile sf, long offset, int len) throws IOException {
			int mapped = rdCache.isInRange(sf, offset, len);
			if (mapped == 0) {
				mapped = rdCache.remap(sf, offset, len);
			}
			return mapped;
		}

		/**
		 * Sub buffer that manages the file creation and size check.
		 * 
		 *
		 */
		class SubFile {
			String name = null;
			long startIndex = 0;
			
			/** This is updated when switching to a new file.  Ignored otherwise,
			 * except for use in File read mode (i.e. ioMode==IOMode.ReadOnly).
			 */
			private long length = 0;

			protected RandomAccessFile raf = null;
			protected File tempFile = null;

			public SubFile(String name, long startIndex, File tempFile) throws FileNotFoundException {
				this.name = name;
				this.startIndex = startIndex;
				this.tempFile = tempFile;
				raf = new RandomAccessFile(tempFile, "rw");
			}
			
			public void closeForWriting() {
				if (isClosed()) { assert(false); return;}
				try {
					setLength(raf.length());
				} catch (IOException e) {
					setLength(0);
				}
			}
			
			public void close(boolean discard) {
				if (isClosed()) { assert(false); return;}
				try {
					if (raf.getFD().valid()) {
						raf.getChannel().close();
						raf.close(); 
					}
				} catch (Exception e) { }
				
				if (discard) {
					try {
						if (tempFile != null) {
							tempFile.delete();
							tempFile.deleteOnExit();
						}
					} catch (Exception e) { }
					raf = null;
					tempFile = null;
				}
			}

			/**
			 * @param length
			 *            the length to set
			 */
			private void setLength(long length) {
				this.length = length;
			}
			
			boolean isWithin(long index) {
				if (isClosed()) return false;
				if (index >= startIndex && index < startIndex + length) return true;
				return false;
			}
			
			boolean isWithin(long lo, long hi) {
				if (isClosed()) return false;
				long endIndex = startIndex + length - 1;
				if ((hi >= startIndex) && (lo <= endIndex)) return true;
				return false;
			}
			
			boolean isClosed() {
				// A file counts as closed once either reference is null. Only a discarding close()
				// nulls them; a non-discarding close leaves isClosed() false.
				if (raf != null && tempFile != null) return false;
				return true;
			}
		}

		/**
		 * Creates a new temporary file and increments the current file pointer.
		 * 
		 * @param startIndex
		 * @return
		 * @throws IOException
		 */
		private SubFile createNewTempFile(long startIndex)
				throws IOException {

			// startIndex is in the temp name prefix, and createTempFile adds a unique part, so two
			// files at the same index still get distinct names.
			File temp = File.createTempFile(name + "_"
					+ Long.toString(startIndex) + "_", ".dat", rootDir);
			
			// Files opened for ReadOnly belong to a saved trace, so they are not marked for
			// deletion on exit.
			if (ioMode != IOMode.ReadOnly) temp.deleteOnExit();

			SubFile sf = new SubFile(temp.getName(), startIndex, temp);
			subFiles.add(sf);

			return sf;
		}
	}




	public enum IOMode {
		/**
		 * Basic stream that allows reading anywhere in the stream up to the end.
		 * This may result in running out of memory/space and is best used when writing and reading
		 * time intervals are close enough together. 
		 */
		Stream, 
		
		WriteOnly, 
		
		/** 
		 * Read-only stream, as produced by {@link DeepFIFO#loadFrom loadFrom}.
		 * Writing throws an IOException.
		 */
		ReadOnly,
		
		/**
		 * Writing happens while reads are locked (see {@link DeepFIFO#lockRead lockRead});
		 * reads return nothing until the lock is released.
		 * <p>
		 * Whenever a new sub-file is started, files lying entirely before the
		 * circular size are discarded.
		 */
		WriteBeforeRead 
	}
	
	
	/**
	 * Internal storage mode
	 */
	public enum StorageMode {
		Bin, 
		File,
		BinFile
	}
	
    /**
     * Saves the buffer's sub-file descriptions into the given directory,
     * creating the directory if needed.
     */
    public static void saveTo(DeepFIFO sbuff, String dirPath) throws FileNotFoundException 
	{
		File dir = new File(dirPath);
		if (!dir.isDirectory()) {
			if (!dir.mkdir()) {
				throw new FileNotFoundException(); 
			}
		
		}
		
		MultipleBinaryDataFile.MetaDataFile meta = new MultipleBinaryDataFile.MetaDataFile();
		meta.setName(sbuff.name);
		ArrayList<MultipleBinaryDataFile.BinaryDataFile> tempFiles = meta.getDataFiles();
		// Each entry keeps the temp file's absolute path, its start index and its length, which
		// loadFrom() uses to rebuild the sub-file list.
		for (FileBuffer.SubFile sf : sbuff.fileBuff.subFiles) {
			MultipleBinaryDataFile.BinaryDataFile newBinHdr = new MultipleBinaryDataFile.BinaryDataFile();
			newBinHdr.setFilename(sf.tempFile.getAbsolutePath());
			newBinHdr.setAddress(sf.startIndex);
			newBinHdr.setLength(sf.length);
			tempFiles.add(newBinHdr);
		}
		
		
		MultipleBinaryDataFile.saveTo(meta, dirPath);
    }

	/**
    * Load trace file into buffer.  Buffer is made read-only and restored to
    * exact same state as in original memory.
    * @param rootFile root file describing the disjunct FIFO segments.  
    * @return read-only DeepFIFO instance, or null if the root file could not be loaded.
    * @throws FileNotFoundException
    */
	public static DeepFIFO loadFrom(String rootFile) throws FileNotFoundException {

        MultipleBinaryDataFile.MetaDataFile meta = MultipleBinaryDataFile.loadFrom(rootFile);
        if (meta == null) return null;

        // Get the root dir of the entries.  Simplify by working with the file
        // rather than dir pointer.
        String rootDir = new File(rootFile).getAbsoluteFile().getParent();
        
        DeepFIFO newBuff = new DeepFIFO(meta.getName());
        newBuff.fileBuff = newBuff.new FileBuffer(rootDir, newBuff.fileBuffSize);
        // ioMode must be ReadOnly before init(); otherwise init() would replace the FileBuffer set
        // above and allocate a write cache.
        newBuff.ioMode = IOMode.ReadOnly;
        newBuff.init();

        newBuff.name = meta.getName();
        ArrayList<MultipleBinaryDataFile.BinaryDataFile> tempFiles = meta.getDataFiles();
        for (MultipleBinaryDataFile.BinaryDataFile bdf : tempFiles) {
        	
        	String name = bdf.getFilename();
            String absoluteFile = rootDir + File.separator + bdf.getFilename();
            long addr = bdf.getAddress();
        	long len = bdf.getLength();
        	
        	// create new file buffer
        	File tempFile = new File(absoluteFile);
        	if (!isInsideDir(new File(rootDir + File.separator), tempFile)) {
        		throw new FileNotFoundException(absoluteFile);
        	}
        	FileBuffer.SubFile sf = newBuff.fileBuff.new SubFile(name, addr, tempFile);
        	sf.setLength(len); //update subfile entry with the length info
        	newBuff.fileBuff.subFiles.add(sf);
            // wrPos is the sum of all recorded lengths. received is set from it, so available()
            // reports the whole loaded trace as unread.
            newBuff.fileBuff.wrPos += len; //increment the write memory which in this case maps
            //1-1 with the size of the file / temp file.
        }
        newBuff.received = newBuff.fileBuff.wrPos;

        return newBuff;
	}

	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			// The trailing separator stops a sibling such as "/data/trace2" from passing as inside
			// "/data/trace".
			if (!base.endsWith(File.separator)) base += File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Long.MAX_VALUE keeps every sub-file, so read-side releasing never fires by default.
	 */
	public static long defaultCircularSize = Long.MAX_VALUE;
	
}
