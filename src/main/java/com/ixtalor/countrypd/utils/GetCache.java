/*
 * Turns a byte count into a GB, MB or KB string with two digits after the point, cut rather than
 * rounded; a negative count returns null.
 */
package com.ixtalor.countrypd.utils;

public class GetCache {
    
	public static String formatFileSize(long fileLength) {

		String fileSize = null; 
		
		int sub_string;

		if (fileLength >= 1073741824) {

			sub_string = String.valueOf((float) fileLength / 1073741824).indexOf(".");

			// The "000" pad keeps the cut in range: 1536 bytes gives "1.5000", point at index 1,
			// so "1.50KB".
			fileSize = (float) fileLength / 1073741824 + "000";

			fileSize = fileSize.substring(0, sub_string + 3) + "GB";

		} else if (fileLength >= 1048576) {

			sub_string = String.valueOf((float) fileLength / 1048576).indexOf(".");

			fileSize = (float) fileLength / 1048576 + "000";

			fileSize = fileSize.substring(0, sub_string + 3) + "MB";

		} else if (fileLength >= 0) {

			sub_string = String.valueOf((float) fileLength / 1024).indexOf(".");

			fileSize = (float) fileLength / 1024 + "000";

			fileSize = fileSize.substring(0, sub_string + 3) + "KB";

		}

		return fileSize;

	}	
}
