/*
 * Reads and writes a named file in one of three places, picked by the mode given to open: 3 is the
 * app's bundled assets and is read-only, 1 is the app's private files directory, and 2 is a folder
 * named after the package under external storage. Callers call open first. They then either call
 * openInput, the read methods and close, or call openOutput, write and flush. readEntry instead
 * pulls one entry out of a zip archive at that location and can decrypt it. Most failures are
 * swallowed and reported as 0, null or false rather than thrown.
 */
package jp.ralvavex.ooformation.king8.main;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class PackFile {
	private int mode;
	private String fileName;
	private InputStream assetStream;
	private DataInputStream dataStream;
	private FileInputStream fileStream;
	private BufferedInputStream bufferedStream;
	private Context context;
	private FileOutputStream outStream;
	// AES鍵
	private byte[] keyBytes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	/**
	 * Built only by setEncrypted with a nonzero flag; readEntry uses it whenever encrypted is
	 * nonzero.
	 */
	SecretKeySpec key;
	private String externalDir;
	/**
	 * open resets this to 0, so setEncrypted must be called after open for readEntry to decrypt.
	 */
	private int encrypted;

	public PackFile(Context _context) {
		context = _context;
	}

	// 復号(AES)
	private byte[] decrypt(byte[] content, Key key) {

		byte[] enc = null;

		Cipher cipher;
		try {

			// 暗号化・復号器
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			// AlgorithmParameters.init(byte[]) expects the encoded form, so the IV taken from the
			// first block of content is wrapped as a DER OCTET STRING. With AES's 16-byte block
			// the buffer is 18 bytes: 4, 16, then content[0..15].
			AlgorithmParameters ap = AlgorithmParameters.getInstance("AES");
			// パラメーター
			int paramLen =  cipher.getBlockSize() + 2;
			// IV
			byte[] ivBuf = new byte[paramLen];
			ivBuf[0]     = 4;// DER OCTET STRING
			ivBuf[1]     = (byte)(cipher.getBlockSize());// OCTET STRING 長さ
			System.arraycopy(content, 0, ivBuf, 2, cipher.getBlockSize());
			ap.init(ivBuf);
			cipher.init(Cipher.DECRYPT_MODE, key, ap);
			// Everything after the IV is the ciphertext. Input shorter than one block fails in
			// arraycopy, and any failure here is rethrown as a RuntimeException, unlike the other
			// methods.
			enc = cipher.doFinal(content, cipher.getBlockSize(), content.length - cipher.getBlockSize());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return enc;
	}

	/**
	 * Plain names go through getFileStreamPath, which rejects path separators, so names containing
	 * a slash are resolved under getFilesDir instead; both end up in the app's files directory.
	 */
	private File resolveFile(String name) {
		if (fileName.indexOf('/') == -1) {
			return context.getFileStreamPath(name);
		} else {
			File dir = context.getFilesDir();
			return new File(dir, name);
		}
	}

	/**
	 * Writes size bytes to the stream opened by openOutput and returns size, or 0 in mode 3. A
	 * failed write, or a call with size 0, closes and drops outStream, so write(data, 0) ends a
	 * write session.
	 */
	public int write(byte[] data, int size) {
		boolean hasError = false;
		try {
			if (mode == 3) {
				return 0;

			} else if (mode == 1) {
				outStream.write(data, 0, size);
			} else if( mode == 2 ){

				outStream.write(data,0,size);
			}

		} catch (Exception e) {
			hasError = true;
		}

		if (hasError || size == 0) {
			try {
				if( outStream !=null ){
					outStream.close();
				}
				outStream = null;
			} catch (Exception e) {
			}
			size = 0;
		}

		return size;
	}


	public String getFileName(){
		return fileName;
	}

	public void setEncrypted( int enc ){
		encrypted = enc;
		if( enc != 0 ){
			key = new SecretKeySpec(keyBytes, "AES");
		}
	}

	/**
	 * close only releases input streams, so an output stream from an earlier openOutput is still
	 * held. In mode 2 the base folder is fixed here as the external storage path plus the package
	 * name.
	 */
	public void open(int mode, String fileName) {
		close();

		this.mode = mode;
		this.fileName = fileName;
		this.encrypted = 0;
		if( mode == 2){
			this.externalDir = Environment.getExternalStorageDirectory().getPath()+"/"+context.getPackageName();
		}
	}

	/**
	 * Errors, including end of file or no open stream, are swallowed, so the buffer can be left
	 * partly filled with no sign of it.
	 */
	public void readFully(byte[] buffer) {
		try {
			dataStream.readFully(buffer);
		} catch (Exception e) {
		}

	}

	/**
	 * Returns the bytes of the named zip entry, or null when the archive or the entry cannot be
	 * read; with encryption on, the result is decrypted before it is returned.
	 */
	public byte[] readEntry(String entryName) {

		byte[] ret = null;

		InputStream inputStream = null;
		ZipInputStream zis = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// An asset has no File path for ZipFile, so the archive is scanned entry by entry until a
		// name matches, and that entry is copied in 1 KB chunks; no match leaves ret null.
		if( mode == 3 ){
			try {
				inputStream = context.getResources().getAssets()
				.open(fileName, AssetManager.ACCESS_STREAMING );
				// ZipInputStream生成
				zis = new ZipInputStream( inputStream );
				ZipEntry entry = zis.getNextEntry();
				if( entry != null ){
					for ( ; entry != null; entry = zis.getNextEntry() )
						{
						if( entryName.equals(entry.getName())){

							baos = new ByteArrayOutputStream();
							byte[] buf = new byte[1024];
							while (true){
								int n = zis.read(buf);
								if (n == -1) {
									break;
								}
								baos.write(buf, 0, n);
							}

							ret = baos.toByteArray();
							break;

						}

					}
					zis.closeEntry();
				}

			} catch (Exception e) {
				ret = null;
			}

			try {
				if( baos != null ){
					baos.close();
				}
				if( inputStream != null ){
					inputStream.close();
				}
				if( zis != null ){
					zis.close();
				}
			} catch (Exception e) {
			}

		} else if (mode == 1) {
			// Modes 1 and 2 open the archive with ZipFile and read the entry directly. The .a
			// suffix is added only in these two modes, while the decryption at the end applies in
			// every mode.
			File zipFile = resolveFile(fileName);

			if( encrypted!=0 )entryName = entryName + ".a";

			// ZipFileからZipEntryを取り出す
			ZipEntry zipEntry;
			ZipFile archive = null;
			InputStream entryStream = null;
			DataInputStream dis = null;

			try {

				archive = new ZipFile(zipFile);
				zipEntry = archive.getEntry(entryName);
				// A missing entry makes getInputStream or getSize fail, and an entry of unknown
				// size (-1) fails the array allocation; both turn into a null result.
				entryStream = archive.getInputStream(zipEntry);
				// データを取り出す
				ret = new byte[(int) zipEntry.getSize()];
				dis = new DataInputStream(entryStream);
				dis.readFully(ret);

			} catch (Exception e) {
				ret = null;
			}

			try {
				if( dis != null ){
					dis.close();
				}
				if( baos != null ){
					baos.close();
				}
				if( entryStream != null ){
					entryStream.close();
				}
				if( archive != null ){
					archive.close();
				}

			} catch (Exception e) {
			}

		} else if( mode==2 ){

			File zipFile = new File(externalDir + "/" + fileName);

			if( encrypted!=0 )entryName = entryName + ".a";

			// ZipFileからZipEntryを取り出す
			ZipEntry zipEntry;
			ZipFile archive = null;
			InputStream entryStream = null;
			DataInputStream dis = null;
			try {

				archive = new ZipFile(zipFile);
				zipEntry = archive.getEntry(entryName);
				entryStream = archive.getInputStream(zipEntry);
				// データを取り出す
				ret = new byte[(int) zipEntry.getSize()];
				dis = new DataInputStream(entryStream);
				dis.readFully(ret);

			} catch (Exception e) {
				ret = null;
			}

			try {
				if( dis != null ){
					dis.close();
				}
				if( baos != null ){
					baos.close();
				}
				if( entryStream != null ){
					entryStream.close();
				}
				if( archive != null ){
					archive.close();
				}

			} catch (Exception e) {
			}
		
		}
		// Decryption runs only on a non-null result, and a failure there throws instead of
		// returning null.
		if( ret != null && encrypted != 0 ){
			ret = decrypt( ret, key );
		}

		return ret;

	}

	/**
	 * Returns 1 without reopening when a stream is already open. Mode 1 picks the file the same
	 * way as resolveFile. On any error all input streams are closed and 0 is returned, and a mode
	 * other than 1 to 3 opens nothing yet still returns 1.
	 */
	public int openInput() {

		boolean hasError = false;
		if (dataStream == null) {
			try {
				if (mode == 3) {

					assetStream = context.getResources().getAssets()
					.open(fileName);

					dataStream = new DataInputStream(assetStream);

				} else if (mode == 1) {

					if (fileName.indexOf('/') == -1) {
						fileStream = context.openFileInput(fileName);
					} else {

						File dir = context.getFilesDir();
						fileStream = new FileInputStream(new File(dir, fileName));
					}

					bufferedStream = new BufferedInputStream(fileStream);
					dataStream = new DataInputStream(bufferedStream);

				} else if( mode ==2){
					fileStream = new FileInputStream(externalDir + "/" + fileName);
					bufferedStream = new BufferedInputStream(fileStream);
					dataStream = new DataInputStream(bufferedStream);
				}

			} catch (Exception e) {
				hasError = true;
			}

			if (hasError) {

				close();
				return 0;
			}
		}

		return 1;
	}

	/**
	 * Errors are ignored, and the count skipBytes returns is dropped, so fewer than n bytes may be
	 * skipped with no sign of it.
	 */
	public void skip(int n) {

		try {
			dataStream.skipBytes(n);
		} catch (Exception e) {
		}
	}

	/**
	 * Like readUnsignedByte, a read error or a missing stream yields 0, which a caller cannot tell
	 * apart from a real zero byte.
	 */
	public byte readByte() {
		byte ret = 0;

		try {
			ret = dataStream.readByte();
		} catch (Exception e) {
		}
		return ret;
	}

	public int readUnsignedByte() {
		int ret = 0;

		try {
			ret = dataStream.readUnsignedByte();
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Closes input streams only; outStream is closed by flush or by a failing or zero-length
	 * write. Closing dataStream already closes the streams it wraps, so the later close calls
	 * repeat on closed streams.
	 */
	public void close() {
		try {
			if( dataStream != null ){
				dataStream.close();
			}
			if( assetStream != null ){
				assetStream.close();
			}
			if( fileStream != null ){
				fileStream.close();
			}
			if( bufferedStream != null ){
				bufferedStream.close();
			}
		} catch (Exception e) {
		}
		dataStream = null;
		assetStream = null;
		fileStream = null;
		bufferedStream = null;
	}

	/**
	 * If nothing is open, the file is opened just for this count and closed again, so the caller
	 * must still call openInput before reading. A failure to open yields 0.
	 */
	public int available() {

		boolean wasOpen = false;

		if (dataStream == null) {

			openInput();
			wasOpen = true;
		}

		int ret = 0;

		try {
			ret = dataStream.available();
		} catch (Exception e) {
		}

		if (wasOpen) {
			close();
		}

		return ret;
	}

	/**
	 * Mode 3 checks an asset by trying to open it and closes only a stream it opened itself; modes
	 * 1 and 2 ask the file system.
	 */
	public boolean exists() {

		boolean ret = false;

		try {
			if (mode == 3) {
				ret = true;
				if (dataStream == null) {
					if (openInput() == 0) {
						ret = false;
					}
					close();
				}

			} else if (mode == 1) {

				File f = resolveFile(fileName);

				ret = f.exists();

			} else if (mode == 2) {

				File f = new File(externalDir + "/" + fileName);

				ret = f.exists();

			}

		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Creates missing parent folders, then opens the file for overwrite, dropping any old content;
	 * mode 3 returns 0 because assets cannot be written. Returns 1 on success, or 0 after closing
	 * any half-opened stream.
	 */
	public int openOutput() {
		boolean hasError = false;
		try {
			if (mode == 3) {
				return 0;
			} else if (mode == 1) {

				File f = new File(context.getFilesDir(), fileName);
				File dir = f.getParentFile();
				try {
					if (!dir.exists()) {
						dir.mkdirs();
					}
				} catch (SecurityException e) {
				}

				if (fileName.indexOf('/') == -1) {
					outStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
				} else {
					outStream = new FileOutputStream(f, false);
				}

			} else if( mode == 2 ){

				File f = new File(externalDir, fileName);
				File dir = f.getParentFile();
				try {
					if (!dir.exists()) {
						dir.mkdirs();
					}
				} catch (SecurityException e) {
				}

				outStream = new FileOutputStream(f, false);
			}

		} catch (Exception e) {
			hasError = true;
		}

		if (hasError) {
			try {
				if( outStream != null ){
					outStream.close();
				}
				outStream = null;
			} catch (Exception e) {
			}

			return 0;
		}
		return 1;
	}

	/**
	 * Ends a write session: it flushes, then always closes and drops outStream. Returns 1 only if
	 * the flush succeeded; mode 3 returns 0 at once.
	 */
	public int flush() {

		int ret = 0;
		try {
			if (mode == 3) {
				return 0;
			} else if (mode == 1) {

				outStream.flush();

			} else if( mode==2 ){

				outStream.flush();
			}
			ret = 1;
		} catch (Exception e) {
		}
		try {
			if( outStream != null ){
				outStream.close();
			}
			outStream = null;
		} catch (Exception e) {
		}

		return ret;
	}

	/**
	 * Returns 1 whenever no exception is thrown, whether the file was absent or File.delete
	 * reported failure; mode 3 returns 0.
	 */
	public int delete() {
		try {
			if (mode == 3) {
				return 0;
			} else if (mode == 1) {
				File f = resolveFile(fileName);
				if( f.exists() ){
					f.delete();
				}
			} else if( mode == 2 ){
				File f = new File(externalDir + "/" + fileName);
				if( f.exists() ){
					f.delete();
				}
			}
			return 1;

		} catch (Exception e) {
		}

		return 0;
	}

}
