package dk.pridenex.mitforloeb.persistence.zip;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This class acts on a downloaded zip and creates its files in a given location
 *
 */
public class Unzipper {

	private static final int BUFFER_SIZE = 10240;

	/**
	 * This method unzips all files from a zip to the given location
	 * 
	 */
	public void unzip(String _zipFile, String _location){
		File t = new File(_location);
		if(!t.exists()){
			t.mkdir();
		}

		ZipInputStream zis = null;
		try {
			  zis = new ZipInputStream(new FileInputStream(_zipFile));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		ZipEntry ze = null;
		try {
			ze = zis.getNextEntry();
			while(ze != null)
			   {
			      String entryPath = _location + File.separator + ze.getName();
			      // Entries whose canonical path falls outside the target folder, for example
			      // names climbing out with "..", are skipped and never written.
			      if(!isInside(t, entryPath)) {
			          zis.closeEntry();
			          ze = zis.getNextEntry();
			          continue;
			      }
                //create directories for sub directories in zip
			      if(entryPath.lastIndexOf("/") != -1) {
                    String newPath = entryPath.substring(0, entryPath.lastIndexOf("/"));
                    new File(newPath).mkdirs();
                  }
			      
			      if(!ze.isDirectory()) {
                      extractFile(zis, entryPath);
                      
                  }else {
                      new File(entryPath).mkdirs();
			      }

			      zis.closeEntry();
			      ze = zis.getNextEntry();
			   }
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (zis != null) zis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}

	private boolean isInside(File base, String path) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = new File(path).getCanonicalPath();
		// The separator suffix stops a sibling folder such as "/x/abc2" from matching the base
		// "/x/abc".
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}

	private void extractFile(ZipInputStream zipIn, String filePath) {
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(filePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
		byte[] buffer = new byte[BUFFER_SIZE];
	    int read = 0;
		
	        // read returns -1 at the end of the current entry, so this copies exactly one entry
	        // and leaves the stream ready for getNextEntry.
	        while ((read = zipIn.read(buffer)) != -1) {
	            bos.write(buffer, 0, read);
	        }
	    
		
		
		} catch (IOException | NullPointerException e) {
			e.printStackTrace();
            Log.d("FILEPATH", filePath);
		} finally {
			try {
				if (bos != null) bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
