/*
 * Downloads a URL to a local file on a new thread and reports progress, completion and failure to
 * native code. Each callback is queued through MainActivity.mView.queueEvent, so the native
 * methods run on that queue's thread rather than on the download thread. downloadFile picks
 * internal or external storage for the free-space check, expands the file-name placeholder and
 * starts a DownloadingRunnable. The runnable writes to "<name>.progress" and renames the file when
 * done. Failure is signalled on a connection error, too little space, an empty result or a failed
 * rename.
 */
package com.valnezo.troika;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadManager {


	/**
	 * Set by each downloadFile call; the download it starts keeps that value for its free-space
	 * check.
	 */
	private static String mApplicationFilesPath = null;
    public native static void setDownloadingProgress(int file_id, int progress);
    public native static void downloadCompleted(int file_id);
    public native static void downloadFailed(int file_id);

	
	
	public static void setDownloadingProgressInternal(final int fileId, final int aProgress)
	{
		MainActivity.mView.queueEvent(new Runnable() {
			@Override
			public void run() {
				setDownloadingProgress(fileId, aProgress);
			}
		});
	}	
	
	/**
	 * The 500 ms sleep runs on the queue's thread, so events queued after this one wait as well.
	 */
	public static void downloadCompletedInternal(final int fileId)
	{
		MainActivity.mView.queueEvent(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				downloadCompleted(fileId);
			}
		});
	}
	
	public static void downloadFailedInternal(final int fileId)
	{
		MainActivity.mView.queueEvent(new Runnable() {
			@Override
			public void run() {
				downloadFailed(fileId);
			}
		});
	}
	
	/**
	 * File.getFreeSpace returns 0 when the path does not name a partition.
	 */
	public  static long getFreeSpace(String aPath) { 
		//in bytes

		File root = new File(aPath); 

		return root.getFreeSpace();
	}   
	
    public static void downloadFile(String aServerName, String aFile, String id)
    {
    	Log.e("RRR", "Starting to download: [" + aServerName + " ] saving to [" + aFile + "]");
	
		// The substring may appear anywhere in the path. It only chooses which storage is checked
		// for space; the target path itself is unchanged.
		if (aFile.contains("internal"))
		{
			mApplicationFilesPath = FilesManager.getInternalMemoryPath();
		}
		else
		{
			mApplicationFilesPath =  FilesManager.getExternalMemoryPath();
		}
		
		if (aFile.contains("extract_file_name_from_server_name"))
		{
			int pos = aServerName.lastIndexOf("/");
			// The server's file name takes the placeholder's place, in the folder given.
			aFile = aFile.replace("extract_file_name_from_server_name", aServerName.substring(pos+ 1, aServerName.length()));
		}
		
		// A non-numeric id throws NumberFormatException on the caller's thread, before any thread
		// starts.
		DownloadingRunnable lDownloadingRunnable = new DownloadingRunnable(aServerName, aFile, Integer.parseInt(id));
		Thread local_thread = new Thread(lDownloadingRunnable);
		local_thread.start();
    }
    
    public static class DownloadingRunnable implements Runnable
    {
    	private String mServerName = null;
    	private String mFileName = null;
    	private int mId = 0;
    	// Read from the static now, on the thread of the downloadFile call that set it.
    	private String mApplicationFilesPath = FileDownloadManager.mApplicationFilesPath;
    	
		DownloadingRunnable(String aServerName, String aFileName, int id)
    	{
    		mServerName = aServerName;
    		mFileName = aFileName;
    		mId = id;
    	}
		@Override
		public void run() {
    		try {
    			URL url = new URL(mServerName);



    			URLConnection connection =  null;
    			try{
    				connection = url.openConnection();
    				connection.connect();
    			}catch(Exception e){
    				Log.e("RRR", "Error creating connection for:" + mServerName + " " + e.toString());
    				//call completed with error
    				downloadFailedInternal(mId);
    				return;
    			}
    		// getContentLength returns -1 when the server sends no length.
    		int fileLength = connection.getContentLength();    
    			int READ_SIZE = 1024;
    			
    			long lEstimatedFreeSpace = getFreeSpace(mApplicationFilesPath);
    			// An unknown length (-1) always passes; a length of 500 bytes against 0 free bytes
    			// fails.
    			if (fileLength <= lEstimatedFreeSpace)
    			{
    				Log.v("RRR Java", "File size to download: " + mFileName + " : " + fileLength);
    				byte data[] = new byte[READ_SIZE];
   
    				long total = 0;
    				int count =0;
    				int progress = 0;

    				// Both streams are closed, also when a read or write fails; closing the input
    				// releases the connection. Data goes to a ".progress" file first, so the final
    				// name only ever appears after a complete read.
    				try (InputStream input = new BufferedInputStream(connection.getInputStream());
    						FileOutputStream output = new FileOutputStream(mFileName + ".progress"))
    				{
    					while ((count = input.read(data, 0, READ_SIZE)) >= 0) {
    						total += count;
    						output.write(data, 0, count);

    						// 512 of 2048 bytes gives 25. An unknown length of -1 gives negative
    						// values, such as -51200 after 512 bytes.
    						progress = (int)((100 * total)/ (float)fileLength);
    						setDownloadingProgressInternal( mId, progress);
    					}
    				}

    				// Only an unknown or zero declared length combined with no bytes received
    				// fails here. A positive declared length with zero bytes received is still
    				// renamed and reported as complete.
    				if (total != 0 || fileLength > 0)
    				{
	    				File java_file = new File( mFileName + ".progress");
				        File java_file_out = new File( mFileName);
	    				//Finally rename the partial download to its final name
	    				{
	    					// When the rename fails, the ".progress" file is left on disk, and -1
	    					// is sent as the progress before the failure.
	    					if (java_file.renameTo(java_file_out) == false)
	    					{
	    	    				//call completed with error
	    	    				setDownloadingProgressInternal(mId, -1);
	    	    				downloadFailedInternal(mId);
	    	    				return;
	    					}
	    					else
	    					{
	    			    	    downloadCompletedInternal(mId);
	    			    	    Log.v("RRR", "Download completed: " + mFileName );
	    					}
	            	    }	
    				}
    				else 
    				{
    					Log.v("RRR", "Error. File size of ZERO detected." );
        				downloadFailedInternal(mId);
    				}
    			}
    			else
    			{
    				Log.v("RRR", "Error. No requried space left for file: " + mFileName + ". Connection close!" );
    				downloadFailedInternal(mId);
    			}
    		} catch (Exception e) {
    			    Log.e("RRR", "Error: " + e.toString());
    				Log.e("RRR", "Error creating connection for:" + mServerName + " " + e.toString());
    				//call completed with error
    				downloadFailedInternal(mId);
    				return;
    		}

		}
    }
}
