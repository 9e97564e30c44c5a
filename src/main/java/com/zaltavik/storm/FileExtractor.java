/*
 * Copies one asset to a file path in 1024-byte chunks. Size and progress are published in volatile
 * fields that another thread can poll while run blocks. stop sets a flag that the copy loop checks
 * between chunks. run returns true only when the loop reaches end of input without being canceled
 * and without an exception.
 */
package com.zaltavik.storm;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;

public class FileExtractor
{
	private static final String logTag = "FileExtractor";
	
	private AssetManager assetManager;
	private String srcFilePath;
    private String dstFilePath;
    /**
     * canceled is volatile so run() sees stop() from another thread. Once set it is never reset,
     * so a stopped extractor always returns false.
     */
    private volatile boolean canceled;

    /**
     * fileSize comes from available() on the opened asset, and progress is extractedSize /
     * fileSize, so 512 of 2048 bytes gives 0.25.
     */
    public volatile int fileSize;
	public volatile int extractedSize;
	public volatile float progress;

    public FileExtractor(AssetManager assetManager, String srcFilePath, String dstFilePath)
    {
    	this.assetManager = assetManager;
    	this.srcFilePath = srcFilePath;
    	this.dstFilePath = dstFilePath;
    }

    public boolean run()
    {
        boolean ret = false;
    	InputStream input = null;
    	FileOutputStream output = null;
    	
        try
        {
        	input = assetManager.open(srcFilePath);
        	if(input == null)
        	{
        		Log.e(logTag, "Failed open source file: " + srcFilePath);
        		return false;
        	}

        	fileSize = input.available();
			extractedSize = 0;
        	
        	final int bufferSize = 1024;
        	byte[] buffer = new byte[bufferSize];
        	
        	output = new FileOutputStream(dstFilePath);
        	
        	int readed = input.read(buffer);

            // read returns -1 at end of stream, which ends the loop; a stop call takes effect
            // after the current chunk is written.
            while(readed > 0 && !canceled)
            {
            	output.write(buffer, 0, readed);
            	
            	extractedSize += readed;
            	progress = (float)extractedSize / (float)fileSize;
            	
            	readed = input.read(buffer);
            }

            ret = !canceled;
        }
        catch(Exception e)
        {
        	Log.e(logTag, e.toString());
        }

        // Both streams are closed whether the copy succeeded, failed or was canceled; close errors
        // are only logged.
        if(input != null)
        {
        	try
        	{
        		input.close();
        	}
	        catch(Exception e)
	        {
	        	Log.e(logTag, e.toString());
	        }
        }

        if(output != null)
        {
        	try
        	{
        		output.close();
        	}
	        catch(Exception e)
	        {
	        	Log.e(logTag, e.toString());
	        }
        }

        return ret;
    }

    public void stop()
    {
        canceled = true;
    }

    public boolean isCanceled()
    {
    	return canceled;
    }
}
