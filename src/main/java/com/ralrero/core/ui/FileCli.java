/*
 * File and image helpers rooted at Contants.LINK_DATA_SDCARD: they check and create folders, load
 * and save bitmaps, take a file name from a URL, and download and decode an image. Each path joins
 * the base folder, the separator and a relative name, so the base must be set before any call. The
 * load, save and download helpers catch IO failures and print them; the caller then gets null, or
 * the call simply returns. The split helper does not catch errors and throws on an out-of-range
 * piece.
 */
package com.ralrero.core.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralrero.core.RalreroLog;
import com.ralrero.core.Contants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FileCli {
	public static boolean File_IsAvailable_SDcard(String fileName) {
		File filePath = new File(Contants.LINK_DATA_SDCARD + File.separator + fileName);
		if (filePath.exists()) {
			RalreroLog.Trace("has file on SD card");
			return true;
		}
		return false;

	}

	public static boolean checkFolderDataInSDCard(String folder) {
		File filePath = null;
		// An empty folder name means the base folder itself.
		if (folder.equals(""))
			filePath = new File(Contants.LINK_DATA_SDCARD);
		else
			filePath = new File(Contants.LINK_DATA_SDCARD + File.separator + folder);
		if (filePath.exists() && filePath.isDirectory()) {
			return true;
		}
		return false;

	}

	public static boolean createFolderInSDCard(String folder) {
		File filePath = null;
		boolean bl = false;
		if (folder.equals(""))
			filePath = new File(Contants.LINK_DATA_SDCARD);
		else
			filePath = new File(Contants.LINK_DATA_SDCARD + File.separator + folder);
		// mkdir makes only the last level, so this returns false if the parent is missing or the
		// folder already exists.
		if (!filePath.isDirectory()) {
			bl = filePath.mkdir();
		}
		return bl;

	}

	/**
	 * textPattern is a regular expression, because String.split treats it as one. When getEnd > 0
	 * it counts from the end (1 is the last piece); otherwise position counts from 0. Trailing
	 * empty pieces are dropped, and an index out of range throws ArrayIndexOutOfBoundsException.
	 */
	public static String TextSplit_Get(String textBase, String textPattern, int position, int getEnd) {
		String[] temp;
		String delimiter = textPattern;
		temp = textBase.split(delimiter);
		if (getEnd > 0) {
			return temp[temp.length - getEnd];
		} else {
			return temp[position];
		}
	}

	public static String getFileNameImage(String link) {
		String fileName = "";
		if (!link.equals("")) {
			String nameAndExt = TextSplit_Get(link, "//", 1, 0);
			fileName = TextSplit_Get(nameAndExt, "/", 0, 1);
			RalreroLog.Trace(fileName);
		}
		return fileName;
	}

	public static Bitmap LoadImage_FromSDcard(String filePath) {
		Bitmap bitmap = null;
		filePath = Contants.LINK_DATA_SDCARD + File.separator + filePath;
		File imgFile = new File(filePath);

		if (imgFile.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			try (FileInputStream fs = new FileInputStream(imgFile)) {
				// Decodes through the open stream's descriptor; the result stays null if the file
				// is missing or cannot be decoded.
				bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, options);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public static void SaveImageToSDcard(Bitmap bitmap, String filePath, String fileName) {
		filePath = Contants.LINK_DATA_SDCARD + File.separator + filePath;
		File f;
		f = new File(filePath);
		// Only the last folder level is created; the parent must already exist.
		if (!f.isDirectory()) {
			f.mkdir();
		}
		f = new File(filePath, fileName);
		try (FileOutputStream fos = new FileOutputStream(f)) {
			// The format is chosen by a substring anywhere in the name, not only the extension.
			// Any other name returns before compressing, and the stream has already created the
			// file, so it is left empty.
			if (fileName.indexOf("png") >= 0) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} else if ((fileName.indexOf("jpg") >= 0) || (fileName.indexOf("jpeg") >= 0)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} else {
				return;
			}

			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static Bitmap LoadImageFormUrl(String urlPath) {
		Bitmap zoomBitmap = null;
		// Any failure, such as a bad URL, a network error or a read error, makes the method return
		// null.
		try (InputStream in = new BufferedInputStream(new URL(urlPath).openStream(), Contants.IO_BUFFER_SIZE)) {
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			final BufferedOutputStream out = new BufferedOutputStream(dataStream, Contants.IO_BUFFER_SIZE);
			copy(in, out);
			// Flushing pushes the last buffered chunk into dataStream; without it, up to
			// IO_BUFFER_SIZE trailing bytes would be missing from the array.
			out.flush();

			final byte[] data = dataStream.toByteArray();
			zoomBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			return zoomBitmap;
		}
		return zoomBitmap;
	}

	/**
	 * Copies until read returns -1, writing only the count each read filled.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[Contants.IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}
}
