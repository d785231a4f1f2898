package com.gardanor.twistsecret.util;

import android.content.Context;
import android.net.Uri;

import com.gardanor.twistsecret.helper.PictureHelper;
import com.gardanor.twistsecret.helper.VideoHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static enum FileType {
        PICTURE,
        VIDEO
    }

    /**
     * Delete a file
     * @param fileToDelete the file to delete
     * @return <code>true</code> if the file has been deleted, <code>false</code> otherwise
     */
    public static boolean deleteFile(File fileToDelete) {
        // A null file yields false instead of throwing.
        return fileToDelete != null && fileToDelete.delete();
    }

    /**
     * Delete a file
     * @param uri the file {@link Uri} to delete
     * @return <code>true</code> if the file has been deleted, <code>false</code> otherwise
     */
	public static boolean deleteFile(Uri uri) {
		// Only the Uri path is used, so this targets file-scheme Uris.
		return deleteFile(new File(uri.getPath()));
	}

    /**
     * Copy the source file to the destination file
     * @param source the source file to copy
     * @param dest the destination file
     */
    public static void copy(File source, File dest) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(source);
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int length;
            // read() returns -1 at end of stream. It would return 0 only for an empty buffer, so
            // "> 0" ends the loop at the same point.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ie) {
            ie.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (IOException ie) {}
        }
    }

    /**
     * Create a {@link File} from the document {@link Uri}
     * @param context the application context
	 * @param uri the document {@link Uri} from which the {@link File} will be created
     * @param fileType the type of the file
	 * @return the created {@link File} from the document {@link Uri}
	 */
	public static File getDocumentFile(Context context, Uri uri, FileType fileType) {
        File file = null;

		try {
			InputStream is = context.getContentResolver().openInputStream(uri);
			file = getFileFromInputStream(is, fileType);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return file;
	}

	/**
	 * The input stream is always closed here, whether or not the copy succeeds.
	 */
	private static File getFileFromInputStream(InputStream is, FileType fileType) throws IOException {
        File file = null;

		try {
            // Each enum value has its own helper to create the target file.
            switch (fileType){
                case PICTURE:
                    file = PictureHelper.createFile();
                    break;

                case VIDEO:
                    file = VideoHelper.createFile();
                    break;
            }

			OutputStream os = new FileOutputStream(file);

			// A failed copy or close yields no file
			try {
				try {
					byte[] buffer = new byte[1024];
					int read;
					while ((read = is.read(buffer)) != -1) {
						os.write(buffer, 0, read);
					}
					os.flush();
				} finally {
					os.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				file.delete();
				file = null;
			}
		} finally {
			is.close();
		}

		return file;
	}

}
