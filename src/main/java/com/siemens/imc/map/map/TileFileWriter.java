/*
 * Writes a byte array to a file, creating the directory first; a null array yields an empty file
 * instead. IO failures are printed to standard error, not thrown.
 */
package com.siemens.imc.map.map;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TileFileWriter {
	private synchronized boolean ensureDirectory(File dir) {
		return (dir.exists() && dir.isDirectory()) || dir.mkdirs();
	}
	
	public void writeFile(File dir, File file, byte[] data) {
		ensureDirectory(dir);
		// Nothing is written when the directory still doesn't exist after ensureDirectory.
		if (dir.isDirectory()) {
			if (data != null) {
				ByteArrayInputStream input = new ByteArrayInputStream(data);
				FileOutputStream output = null;
				try {
					output = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					
					// Copies in 4096-byte chunks until read returns -1 at the end of the array.
					while (true) {
						int read = input.read(buffer);
						if (read <= 0) {
							break;
						}
						output.write(buffer, 0, read);
					}
					input.close();
				} catch (FileNotFoundException e) {
					System.err.println(e.toString());
				} catch (IOException e) {
					System.err.println(e.toString());
				} finally {
					if (output != null) {
						try {
							output.close();
						} catch (IOException e) {
							System.err.println(e.toString());
						}
					}
				}
			} else {
				try {
					// An existing file keeps its old content, since createNewFile does nothing
					// then.
					file.createNewFile();
				} catch (IOException e) {
					System.err.println(e.toString());
				}				
			}
		}		
	}
}
