/*
 * STAND-IN for the expansion zip library's archive reader, which no registry serves: a small zip
 * reader of its own. It reads the end record and the central directory, and serves an entry as a
 * stream (stored or deflated) or, for a stored entry, as an AssetFileDescriptor on the archive file
 * at the entry's data offset, so that a player can read it in place.
 */
package com.expansion.zip.resource.file;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipException;

public class ZipArchive {

	private static final int END_SIGNATURE = 0x06054b50;
	private static final int CENTRAL_SIGNATURE = 0x02014b50;
	private static final int LOCAL_SIGNATURE = 0x04034b50;

	final File file;
	private final LinkedHashMap<String, ZipArchiveEntry> entries = new LinkedHashMap<String, ZipArchiveEntry>();

	public ZipArchive(String path) throws IOException {
		file = new File(path);
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			// The end record is the last 22 bytes, followed by a comment of at most 65535 bytes.
			int tailLength = (int) Math.min(raf.length(), 22 + 0xffff);
			byte[] tail = new byte[tailLength];
			raf.seek(raf.length() - tailLength);
			raf.readFully(tail);
			ByteBuffer end = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
			int pos = tailLength - 22;
			while (pos >= 0 && end.getInt(pos) != END_SIGNATURE) {
				pos--;
			}
			if (pos < 0) {
				throw new ZipException("no end of central directory in " + path);
			}
			int count = end.getShort(pos + 10) & 0xffff;
			byte[] directory = new byte[end.getInt(pos + 12)];
			raf.seek(end.getInt(pos + 16) & 0xffffffffL);
			raf.readFully(directory);
			ByteBuffer dir = ByteBuffer.wrap(directory).order(ByteOrder.LITTLE_ENDIAN);
			ByteBuffer local = ByteBuffer.allocate(30).order(ByteOrder.LITTLE_ENDIAN);
			int p = 0;
			for (int i = 0; i < count; i++) {
				if (dir.getInt(p) != CENTRAL_SIGNATURE) {
					throw new ZipException("bad central directory entry " + i + " in " + path);
				}
				ZipArchiveEntry entry = new ZipArchiveEntry(this);
				entry.method = dir.getShort(p + 10) & 0xffff;
				entry.crc32 = dir.getInt(p + 16) & 0xffffffffL;
				entry.compressedLength = dir.getInt(p + 20) & 0xffffffffL;
				entry.uncompressedLength = dir.getInt(p + 24) & 0xffffffffL;
				int nameLength = dir.getShort(p + 28) & 0xffff;
				int extraLength = dir.getShort(p + 30) & 0xffff;
				int commentLength = dir.getShort(p + 32) & 0xffff;
				long localOffset = dir.getInt(p + 42) & 0xffffffffL;
				entry.fileName = new String(directory, p + 46, nameLength, StandardCharsets.UTF_8);
				// The data follows the local header, whose name and extra field lengths may differ
				// from the central directory's.
				raf.seek(localOffset);
				raf.readFully(local.array());
				if (local.getInt(0) != LOCAL_SIGNATURE) {
					throw new ZipException("bad local header for " + entry.fileName + " in " + path);
				}
				entry.offset = localOffset + 30 + (local.getShort(26) & 0xffff) + (local.getShort(28) & 0xffff);
				entries.put(entry.fileName, entry);
				p += 46 + nameLength + extraLength + commentLength;
			}
		} finally {
			raf.close();
		}
	}

	public ZipArchiveEntry[] getAllEntries() {
		return entries.values().toArray(new ZipArchiveEntry[entries.size()]);
	}

	/**
	 * A descriptor on the archive at the entry's data, or null when the entry is missing or
	 * compressed (a compressed entry cannot be read in place).
	 */
	public AssetFileDescriptor getAssetFileDescriptor(String name) {
		ZipArchiveEntry entry = entries.get(name);
		if (entry == null || entry.method != 0) {
			return null;
		}
		try {
			return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
					entry.offset, entry.uncompressedLength);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The entry's uncompressed bytes, or null when the entry is missing.
	 */
	public InputStream getInputStream(String name) throws IOException {
		ZipArchiveEntry entry = entries.get(name);
		if (entry == null) {
			return null;
		}
		final FileInputStream in = new FileInputStream(file);
		in.getChannel().position(entry.offset);
		InputStream data = new FilterInputStream(in) {
			long left = entry.compressedLength;

			@Override
			public int read() throws IOException {
				byte[] one = new byte[1];
				return read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				if (left <= 0) {
					return -1;
				}
				int n = super.read(b, off, (int) Math.min(len, left));
				if (n > 0) {
					left -= n;
				}
				return n;
			}
		};
		if (entry.method == 0) {
			return data;
		}
		return new InflaterInputStream(data, new Inflater(true)) {
			boolean ended;

			// Raw deflate data may need one byte past its end before the inflater reports the end.
			@Override
			protected void fill() throws IOException {
				if (ended) {
					throw new EOFException("unexpected end of " + entry.fileName);
				}
				len = in.read(buf, 0, buf.length);
				if (len == -1) {
					buf[0] = 0;
					len = 1;
					ended = true;
				}
				inf.setInput(buf, 0, len);
			}

			@Override
			public void close() throws IOException {
				super.close();
				inf.end();
			}
		};
	}
}
