/*
 * Tracks the files in a per-app cache directory and keeps both their total size, counted in
 * filesystem blocks, and their number under fixed limits by deleting the least recently used ones.
 * The first put fills an access-ordered map from the directory listing, oldest modification first.
 * Each put then records the file's block count and evicts entries from the head of the map until
 * both limits hold. The running block total and the map are shared state, and every change to them
 * happens while holding the map's lock. get only derives a path through the name generator.
 */
package com.gardanor.twistsecret.utils;

import android.content.Context;
import android.os.StatFs;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Disk cache limited by total size (in blocks) and by number of files, evicting the least recently used files first.
 */
public class FastLimitedDiskCache {

	public static final int DEFAULT_MAX_SIZE = 8 * 1024 * 1024; // in bytes
	public static final int DEFAULT_MAX_FILES_COUNT = 500;
	private static final int DEFAULT_BLOCK_SIZE = 4 * 1024;

	private volatile boolean isInitialized = false;
	private final int maxBlocks;
	private final int maxFilesCount;
	private FileNameGenerator fileNameGenerator;

	private int blocks;
	private int blockSize;

	/**
	 * Access order (third argument true) keeps the least recently put entry at the head, which
	 * eviction removes first; values are block counts per file.
	 */
	private final LinkedHashMap<File, Integer> filesQueue = new LinkedHashMap<File, Integer>(0, 0.75f, true);

	private File cacheDir;

	public FastLimitedDiskCache(Context context, FileNameGenerator fileNameGenerator, int maxSize, int maxFilesCount) {
		cacheDir = StorageUtils.getIndividualCacheDirectory(context);
		try {
			blockSize = new StatFs(cacheDir.getAbsolutePath()).getBlockSize();
		} catch (Exception e) {
			blockSize = DEFAULT_BLOCK_SIZE;
		}
		// With the defaults and 4096-byte blocks this gives 8388608 / 4096 = 2048 blocks.
		maxBlocks = maxSize / blockSize;
		this.maxFilesCount = maxFilesCount;
		this.fileNameGenerator = fileNameGenerator;
	}
	public FastLimitedDiskCache(Context context, FileNameGenerator fileNameGenerator) {
		this(context, fileNameGenerator, DEFAULT_MAX_SIZE, DEFAULT_MAX_FILES_COUNT);
	}

	
	private int getSize(File file) {
		// Ceiling division, e.g. 5000 bytes with 4096-byte blocks gives (5000 + 4095) / 4096 = 2
		// blocks; an empty file still counts as one block.
		final int size = (((int) file.length() + blockSize - 1) / blockSize);
		if (size == 0) {
			return 1;
		} else {
			return size;
		}
	}

	private void initQueue() {
		// Double-checked on the volatile flag so the directory is scanned once even if several
		// threads call put at the same time.
		if (!isInitialized) {
			synchronized (filesQueue) {
				if (!isInitialized) {
					File[] files = cacheDir.listFiles();
					// Oldest first, so insertion order into the map matches eviction order.
					Arrays.sort(files, new Comparator<File>() {
						@Override
						public int compare(File lhs, File rhs) {
							final long lm = lhs.lastModified();
							final long rm = rhs.lastModified();
							return lm < rm ? -1 : (lm == rm ? 0 : 1);
						}
					});
					for (File file : files) {
						int size = getSize(file);
						filesQueue.put(file, size);
						blocks += size;
					}
					isInitialized = true;
				}
			}
		}
	}

	public void put(String host_id, File image) {
		initQueue();

		int valueSize = getSize(image);
		synchronized (filesQueue) {
			// Re-putting a known file moves it to the tail and returns its old count, which is
			// subtracted so blocks is not counted twice.
			final Integer putResult = filesQueue.put(image, valueSize);
			if (putResult != null) {
				blocks -= putResult;
			}
			blocks += valueSize;
		}

		while (true) {
			Map.Entry<File, Integer> fileHeadEntry;
			File fileToRemove;
			synchronized (filesQueue) {
				// Either limit being exceeded evicts the head entry; the loop repeats until both
				// hold.
				if (blocks > maxBlocks || filesQueue.size() > maxFilesCount) {
					fileHeadEntry = filesQueue.entrySet().iterator().next();
					fileToRemove = fileHeadEntry.getKey();
					blocks -= fileHeadEntry.getValue();
					filesQueue.remove(fileToRemove);
				} else {
					break;
				}
			}
			// The file is deleted after the lock is released, so disk I/O does not block other
			// threads.
			fileToRemove.delete();
		}
	}

	public File get(String host_id) {
		// Only builds the path; it neither checks that the file exists nor updates the access
		// order.
		return new File(cacheDir, fileNameGenerator.generate(host_id));
	}

	/**
	 * isInitialized stays true, so a later put does not rescan the directory.
	 */
	public void clear() {
		synchronized (filesQueue) {
			for (Map.Entry<File, Integer> file : filesQueue.entrySet()) {
				file.getKey().delete();
			}
			filesQueue.clear();
			blocks = 0;
		}
	}
}
