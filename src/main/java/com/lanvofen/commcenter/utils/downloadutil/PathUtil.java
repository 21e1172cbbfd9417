package com.lanvofen.commcenter.utils.downloadutil;

import java.io.File;

public class PathUtil {

	/** Deletes the file at path, if there is one; a null path does nothing. */
	public static void deleteFile(String path) {
		if (path != null) {
			new File(path).delete();
		}
	}
}
