/*
 * Static helpers for file work on Android: finding and creating internal and external app storage
 * folders, reading assets into byte arrays or strings, copying assets or files to storage, listing
 * directories and extracting ZIP archives. The only shared state is the Activity kept in mContext,
 * so init must run before any method that reads assets, the files directory or the package name.
 * Asset bytes go to native code through setJavaReturnedBytes, after getBytesFromInputStream
 * appends a zero byte to them. Several methods report their status as int codes (1/0 or 0/-1), and
 * many catch and log exceptions rather than throw them.
 */
package com.valnezo.troika;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FilesManager {
	
	/**
	 * Set only by init. Every method that opens assets or builds app paths reads it, so those
	 * calls fail when made before init.
	 */
	private static Activity mContext;
	
	public static void init(Activity context){
		mContext = context;		
	}

	// READ FILES ROUTINES
	public static String getInternalMemoryPath() {
		// Returns the app's internal files directory with a trailing slash and creates it if it is
		// missing. If anything throws, path stays empty and the result is just "/", which callers
		// then join file names onto.
		String path = "";
		try{
			path = mContext.getFilesDir().getAbsolutePath();
			Log.v("","directory: "+path);
			File fPath = new File(path);
			if(!fPath.exists())
			{
				Log.v("","internal folder does not exist, creating...");
				fPath.mkdirs();
				if(!fPath.exists())
				{
					Log.v("","grds");
				}
				
			}
		}
		catch (Exception e) {
			Log.e("RRR","RRR:getInternalMemoryPath", e);
        }		
		return path + "/";
	}
	public static String getExternalMemoryPath(){
		String path = "";
		try{
			String base = Environment.getExternalStorageDirectory().getAbsolutePath(); // Get the base dir for the SD-Card
			File fileBase = new File(base + "/" + "Android/data/");
			String package_name = mContext.getPackageName();			
	        // "com.valnezo.troika" becomes "com_valnezo_troika" here. initExternalStorage
	        // builds its path with the unchanged package name. If an exception occurs before the
	        // path is built, "" is returned.
	        package_name = package_name.replace('.', '_');
	        path += fileBase + "/" + package_name + "/files/";
			// The returned path already ends in "/files/". A failed mkdirs is not reported to the
			// caller.
			File fPath = new File(path);
			if(!fPath.exists())
			{
				Log.v("","external folder does not exist, creating...");
				fPath.mkdirs();
				
			}		
		}
		catch (Exception e) {
			Log.e("RRR","getExternalMemoryPath", e);
        }
		return path;
	}	
	public static void initExternalStorage()
	{		
		// Uses the dotted package name as it is, unlike getExternalMemoryPath.
		String package_name = mContext.getPackageName();	        
        String path = Environment.getExternalStorageDirectory() + "/Android/data/" + package_name + "/files/";		        

        Log.d("RRR", "INIT EXTERNAL STORAGE: " + path);
		if (isExternalStorageAvailable() && !isExternalStorageReadOnly() ) 
		{ 	
			// The folder is only created when the storage is mounted writable, and any exception
			// here is swallowed without a log.
			try {
				File sdcard_path = new File(path);
				if(!sdcard_path.exists())
				{
					sdcard_path.mkdirs();
				}
			}		
			catch (Exception e) {
			}
		}
		else 
		{
			Log.w("RRR","RRR: Storage not available or read only");
		}
	}
	
	/**
	 * Returns 1 when the path names an existing directory, and 0 for a missing path or a regular
	 * file.
	 */
	public static int doesFolderExist(String aFolderName)
	{
		int exist = 0;
		File folder = new File(aFolderName);		
		if(folder.isDirectory())
		{
			exist = 1;
		}
		
		return exist;
	}
	
	public static int createFolder(String aFolderName)
	{
		File folder = new File(aFolderName);
		// Result is 0 when the folder was absent and mkdir was called, and -1 when it already
		// existed or an exception occurred. mkdir creates only the last path element.
		int create_ok = -1;
		try 
		{
			if(!folder.exists())
			{
				folder.mkdir();			
				create_ok = 0;
			} 
		}
		catch (Exception e) {
			create_ok = -1;
			Log.e("RRR", "Error creating directory", e);
        }
		return create_ok;
	}
	
	public static int createPath(String aFolderName)
	{
		File folder = new File(aFolderName);
		// Uses the same codes as createFolder, but mkdirs also creates any missing parents, e.g.
		// all of a/b/c when none exist.
		int create_ok = -1;
		try 
		{
			if(!folder.exists())
			{
				folder.mkdirs();			
				create_ok = 0;
			} 
		}
		catch (Exception e) {
			create_ok = -1;
			Log.e("RRR", "Error creating directory", e);
        }
		return create_ok;		
	}
	
	
	public static int doesFileExistInAssets(String fileName)
	{
		// Returns 1 if the asset opens, otherwise 0. A leading "assets" and any slashes after it
		// are stripped, so "assets/img/a.png" opens "img/a.png". Names without "assets" return 0
		// without an open.
		int result = 0;
		
		if(fileName.contains("assets"))
		{
			fileName = fileName.replaceAll("^assets[\\/]*", "");
			try {					
				  InputStream str = mContext.getAssets().open(fileName);
				  str.close();
		  		  result = 1;
	        	} catch (IOException e) {}			
		}
		
		return result;
	}
	
	public static void loadFileFromAssets(String aFileName)
	{
		// Hands the asset's bytes, plus the trailing zero, to native code. A failed open passes a
		// one-byte array holding 0, any other exception passes null, and a name without "assets"
		// makes no native call at all.
		try {
			if(aFileName.contains("assets"))
			{
				aFileName = aFileName.replaceAll("^assets[\\/]+", "");
				try {
					byte[]data=getBytesFromInputStream(mContext.getAssets().open(aFileName));
			
					setJavaReturnedBytes(data);
	        	} catch (IOException e) { 
	        		Log.e("RRR", "Loading file "+aFileName, e);            				        		
	        		byte[]data=new byte[1];
	        		setJavaReturnedBytes(data);
	        	}
			}          
        }
		catch (Exception e) {
			setJavaReturnedBytes(null);
			Log.e("RRR", "loadFileFromAssets", e);
        }
	}
	
	public static String[] list(String aPath)
	{
		// File.list returns null when the path is not a readable directory. The names are
		// relative, and their order is not guaranteed.
		File f = new File(aPath);
		return f.list();
	}
	
	public static String[] listDirectories(String aPath)
	{
		File f = new File(aPath);
		String []directories = f.list(new FilenameFilter() {
		  @Override
		  public boolean accept(File current, String name) {
		    // Each child is built from the parent File, so isDirectory checks the real child path
		    // and not the bare name.
		    return new File(current, name).isDirectory();
		  }
		});
		return directories;
	}
	
	public static String[] listFiles(String aPath)
	{
		File f = new File(aPath);
		String []directories = f.list(new FilenameFilter() {
		  @Override
		  public boolean accept(File current, String name) {
		    // Keeps everything that is not a directory, including a name that disappears between
		    // the listing and this check.
		    return !new File(current, name).isDirectory();
		  }
		});
		return directories;
	}
	
	
	public static int loadAsset(String aFileName)
	{
		// Works like loadFileFromAssets but returns the outcome: 0 once the bytes are handed over,
		// and -1 for a failed open, an unexpected exception or a name without "assets". On -1 no
		// native call is made.
		try {
			if(aFileName.contains("assets"))
			{
				aFileName = aFileName.replaceAll("^assets[\\/]+", "");
				try {
					byte[]data=getBytesFromInputStream(mContext.getAssets().open(aFileName));
			
					setJavaReturnedBytes(data);
					
					return 0;
	        	} catch (IOException e) { 
	        		Log.e("RRR", "Loading file "+aFileName, e);            				        		
	        	}
			}          
        }
		catch (Exception e) {
			
			Log.e("RRR", "loadFileFromAssets", e);
        }
		
		return -1;
	}

	public static String getTextFromFile(String aFilePath)
	{
		// Reads an asset as UTF-8 text. It removes every "assets/" in the path, not only a leading
		// one. On a read error or a non-asset path it returns "", and never partial text, since
		// result is set only after the whole read.
		String result = "";
		if(aFilePath.contains("assets"))
		{			
			aFilePath = aFilePath.replaceAll("assets\\/", "");
			StringBuilder sb = new StringBuilder();
		    try (Reader r = new InputStreamReader(mContext.getAssets().open(aFilePath), "UTF-8")) {

		        char[]  buf = new char[1024];

		        for(int amt=r.read(buf); amt > 0; amt=r.read(buf)) 
		        {
		            sb.append(buf,0,amt);
		        }
		        
		        result = sb.toString();
		    } catch (UnsupportedEncodingException e1) {
		        e1.printStackTrace();
		    } catch (IOException e1) {
		        e1.printStackTrace();
		    }
		}
		
		else
		{
			Log.e("RRR", "THIS METHOD READS TEXT ONLY FROM ASSETS DIRECTORY");
		}
		
		return result;
	}
	
	 /**
	  * Reads the stream to its end and returns a copy with one extra 0x00 byte. For example, a
	  * 5-byte asset gives a 6-byte array whose last byte is 0, so the length is always the content
	  * length plus one.
	  */
	 public static byte[] getBytesFromInputStream(InputStream i_inputStream)
				throws IOException {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	
				int nRead;
				byte[] data = new byte[16384];
				// The stream is read to its end and closed, also when a read fails.
				try {
					while ((nRead = i_inputStream.read(data, 0, data.length)) != -1) {
						buffer.write(data, 0, nRead);
					}
				} finally {
					i_inputStream.close();
				}
	
				buffer.flush();
				byte []result = buffer.toByteArray();
				byte []nullterminated = new byte[result.length +1];
				System.arraycopy(result, 0, nullterminated, 0, result.length);
				
				nullterminated[result.length] = 0x00;
				return nullterminated;
			}
	 
	 
	 // COPY FILES ROUTINES
	    public static boolean isExternalStorageReadOnly() {
	    	// True only in the read-only mounted state. Unmounted or removed storage also gives
	    	// false.
	    	String extStorageState = Environment.getExternalStorageState();
	    	if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) 
	    	{
	    		return true;
	    	}
	    	return false;
	    }

	    //Method to check whether external media available and writable. 
	    public static boolean isExternalStorageAvailable() 
	    {
	    	String extStorageState = Environment.getExternalStorageState();
			// MEDIA_MOUNTED means mounted with read and write access, so a read-only mount returns
			// false here.
			if (Environment.MEDIA_MOUNTED.equals(extStorageState)) 
	    	{
					return true;
			}
			return false;
		}	  
	    public static void copyFile(String aSourceFile, String aDestinationFile)
	    {
	    	try 
	    	{
		    	InputStream myInput=null;
		    	
		    	// Sources containing "assets" are read from the APK with the leading "assets/"
		    	// removed. Any other path is opened as a regular file, and a missing one reaches
		    	// the outer catch and is only logged.
		    	if(aSourceFile.contains("assets"))
				{
		    		aSourceFile = aSourceFile.replaceAll("^assets[\\/]+", "");
		    		
		    		try 
		    		{
		    			myInput = mContext.getAssets().open(aSourceFile);					
		        	} catch (Exception e) { 
		        		Log.e("RRR", "copyFile 1", e);
		        		return;
		        	}
				}
		    	else
		    	{
		    		myInput = new FileInputStream(aSourceFile);
		    	}
		       	    	
                File files = new File(aDestinationFile);
                // Parent directories of the destination are created first so the FileOutputStream
                // can open. If the asset cannot be opened, no destination is made.
                files.getParentFile().mkdirs();
                
                // Any existing destination content is overwritten.
                OutputStream myOutput = new FileOutputStream(aDestinationFile);
                try
                {
                    byte[] buffer = new byte[1024];
                    int length;
                    // Copies until the end of the stream. The finally closes both streams even if
                    // a write fails.
                    while ((length = myInput.read(buffer)) > 0) 
                    {
                            myOutput.write(buffer, 0, length);
                    }
                }
                finally
                {
                    myInput.close();
                    myOutput.close();
                }
	        	
			}
	        catch (Exception e) {
				Log.e("RRR", "copyFile", e);
	        }
	    }
	    
	    public static void deleteFile(String aFileName)
	    {
	    	File file;
	        // The result of delete is ignored, so a non-empty directory that fails to delete gives
	        // no sign.
	        file= new File(aFileName);
	        boolean fileExists = file.exists();
	        if (fileExists) 
	        {
	        	file.delete();
	        }		
	    }
	    
	    /**
	     * Copies until read returns -1 and leaves both streams open; the callers close them.
	     */
	    private static void copyFile(InputStream in, OutputStream out) throws IOException 
	    {
		    byte[] buffer = new byte[1024];
		    int read;
		    while ((read = in.read(buffer)) != -1) {
		      out.write(buffer, 0, read);
		    }
	    }	 
	    /**
	     * Copies the direct entries of an asset folder flat into the internal files directory.
	     * Subfolders are not descended into.
	     */
	    public static void copyAllFilesToInternalStorage(String assetsDirectory)
		{				
			File newDir = new File(getInternalMemoryPath() + "/"); 
			newDir.mkdirs();
			AssetManager am = mContext.getAssets();

		    String[] files = null;
		    try 
		    {
		        files = am.list(assetsDirectory);
		    } 
		    catch (Exception e) 
		    {
		    	Log.e("read asset directory ERROR",e.toString());
		        e.printStackTrace();
		    }

		    
		    for(int i=0; i<files.length; i++)
		    {
		    	File newfile = new File(getInternalMemoryPath() +"/"+files[i]); 
		    	// A name that already exists internally is skipped, so files copied earlier are
		    	// never overwritten.
		    	if(!newfile.exists())
		    	{
		    		try 
		    	   	{		    			    		    			    		   
		    	    	    InputStream in = am.open(assetsDirectory+"/"+files[i]);
		    	    	    OutputStream out = new FileOutputStream(getInternalMemoryPath()+"/"+files[i]);
		    	    	    copyFile(in, out);
		    	    	    in.close();
		    	    	    out.flush();
		    	    	    out.close();		    	    	    
		    	    		
		    	    }
		    	    catch (Exception e) 
		    	    {
		    	    	Log.e("copy files ERROR",e.toString());
		    	        e.printStackTrace();
		    	    }
		    	}
		    }
		}
	    
	    /**
	     * Mirrors an asset folder under the external files path and keeps the asset-relative
	     * layout, e.g. "levels/a.dat" goes to <external>/levels/a.dat. Existing files are
	     * overwritten.
	     */
	    public static void copyAllFilesToExternalStorageRecur(String assetsDirectory)
		{				
			File newDir = new File(getExternalMemoryPath() + "/"+assetsDirectory); 
			newDir.mkdirs();
			AssetManager am = mContext.getAssets();

		    String[] files = null;
		    try 
		    {
		        files = am.list(assetsDirectory);
		    } 
		    catch (Exception e) 
		    {
		    	Log.e("read asset directory ERROR",e.toString());
		        e.printStackTrace();
		    }

		    
		    for(int i=0; i<files.length; i++)
		    {
		    	File newfile = new File(getExternalMemoryPath() +"/"+files[i]);
		    	File oldfile = new File(assetsDirectory +"/"+files[i]);
		    	
		    	// entries without an extension are treated as subdirectories
		    	if(!files[i].contains("."))
	    		{
		    		// Recursion extends the path, so "levels" and then "levels/world1" each get
		    		// their folder from the newDir.mkdirs call at the top of their own call.
		    		copyAllFilesToExternalStorageRecur(assetsDirectory +"/" + files[i]);
	    		}
		    	
		    	{
		    		// This block runs for every entry, recursed ones included. Opening a folder
		    		// name as an asset throws, and that is only logged.
		    		try 
		    	   	{
		    	    	    InputStream in = am.open(assetsDirectory+"/"+files[i]);
		    	    	    OutputStream out = new FileOutputStream(getExternalMemoryPath()+"/"+assetsDirectory+"/"+files[i]);
		    	    	    copyFile(in, out);
		    	    	    Log.w("RRR", "Copying: " + assetsDirectory+"/"+files[i]);
		    	    	    in.close();
		    	    	    out.flush();
		    	    	    out.close();
		    	    		
		    	    }
		    	    catch (Exception e) 
		    	    {
		    	    	Log.e("copy files ERROR",e.toString());
		    	        e.printStackTrace();
		    	    }
		    	}
		    	
		    }
		}

		 /**
		  * Extracts every entry of a ZIP file into aDestinationFolder, which is created first.
		  * Paths that start with "assets" or "/assets" are first copied from the APK into
		  * tmpFile.zip in internal storage, because the archive is then read through a
		  * FileInputStream.
		  */
		 public static void unzip(String aZipFilePath, String aDestinationFolder) 
		 {
			 byte[] buffer = new byte[1024];
			 ZipInputStream zis = null;
			 try 
			 {
				 File folder = new File(aDestinationFolder);
				 if (!folder.exists()) 
				 {
					 folder.mkdirs();
				 }
				 if(aZipFilePath.startsWith("assets") || aZipFilePath.startsWith("/assets"))
					{
				 try {
					 // For example, "/assets/pack.zip" becomes "pack.zip". Note that replace
					 // removes every "assets/" in the path.
					 aZipFilePath = aZipFilePath.replaceFirst("^/", "").replace("assets/", ""); //removing the "assets/" (and a leading "/") from the file path 
					 byte[]data=getBytesFromInputStream(mContext.getAssets().open(aZipFilePath));
					 // The bytes written here include the trailing zero byte from
					 // getBytesFromInputStream. If this copy fails, the asset path itself is
					 // opened below as a plain file.
					 FileOutputStream fos = new FileOutputStream(getInternalMemoryPath()+"tmpFile.zip");
					 fos.write(data);
					 fos.close();

					 aZipFilePath = getInternalMemoryPath()+"tmpFile.zip";
				 } catch (IOException e) 
				 {
					 e.printStackTrace();
				 }
				}

				 zis = new ZipInputStream(new FileInputStream(aZipFilePath));

				 ZipEntry ze = zis.getNextEntry();

				 while(ze!=null)
				 {
					 String fileName = ze.getName();
					 File f = new File(folder + File.separator + fileName);
					 // Entries whose names resolve outside the destination, such as "../x", are
					 // skipped before any folder is created for them.
					 if (!isInsideFolder(folder, f))
					 {
						 Log.e("RRR","java unzipping: skipping entry outside destination: " + fileName);
						 ze = zis.getNextEntry();
						 continue;
					 }
					 // This mkdirs creates a directory at the entry's own path, even for file
					 // entries. The delete further down removes that empty directory so
					 // FileOutputStream can create the file in its place.
					 f.mkdirs();
					 File directory = new File(aDestinationFolder);

					 directory.mkdirs();
					 if (!directory.isDirectory()) 
					 {					    	
						 Log.e("RRR","java uznipping : "+directory +" is not a directory...");					    	
					 }

					 File newFile = new File(folder + File.separator + fileName);
					 Log.v("RRR","java unzipping: " + newFile);

					 try 
					 {
						 new File(newFile.getParent()).mkdirs();
					 } catch (Exception e) 
					 {
						 e.printStackTrace();
					 	}

					try 
					 {
						newFile.mkdirs();
					 } catch (Exception e) 
					 {					    	
						 e.printStackTrace();
					 	}
					 newFile.getParentFile().mkdirs();
					 // A directory entry stays the folder that mkdirs made above.
					 if (ze.isDirectory())
					 {
						 ze = zis.getNextEntry();
						 continue;
					 }
					 try 
					 {
						 // Removes either an old file or the empty directory that the mkdirs calls
						 // above made at this same path.
						 if (newFile.exists()) 
						 {
							 newFile.delete();
						 }
						 try (FileOutputStream fos = new FileOutputStream(newFile))
						 {
							 int len;
							 while ((len = zis.read(buffer)) > 0) 
							 {
								 fos.write(buffer, 0, len);
							 }
						 }
					 } 
					 catch (Exception e) 
					 {
						 e.printStackTrace();
					 }
					 ze = zis.getNextEntry();
				 }
				 // The tmpFile.zip copy made for asset archives is left in internal storage after
				 // extraction.
				 zis.closeEntry();
				 zis.close();
				 System.out.println("Done");        
			 } 
			 catch (IOException ex)
			 {
				 ex.printStackTrace();				    
				 // A failed archive is closed as well.
				 try { if (zis != null) zis.close(); } catch (IOException e) {}
			 }
		 }	  
		 
		 public static String getTime()
		 {
			 // Current local time in the RFC 2445 basic form that android.text.format.Time
			 // produces, with any space replaced by an underscore.
			 Time now = new Time();
		            now.setToNow();
		            return now.format2445().replace(' ', '_');
		 }
	    
	    
	private static boolean isInsideFolder(File folder, File file) throws IOException
	{
		// Compares canonical paths, which resolve "..", "." and symbolic links. getCanonicalPath
		// can throw IOException, which ends unzip through its outer catch.
		String base = folder.getCanonicalPath();
		String target = file.getCanonicalPath();
		// The separator is added so that a sibling sharing the prefix fails. For base /sd/out,
		// /sd/out/a.txt is accepted but /sd/outside/a.txt is rejected. The folder itself also
		// counts as inside.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * Implemented in native code. It receives null and a one-byte zero array from the error paths
	 * of loadFileFromAssets, as well as real file contents.
	 */
	public native static void setJavaReturnedBytes(byte[]aBytes);
	
}
