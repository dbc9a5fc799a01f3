/*
 * Wraps an HTTP entity so that writing its body reports progress and can be stopped. Every
 * HttpEntity query is passed to the wrapped source. Only writeTo differs: it puts a counting
 * filter stream between the source and the target stream. The listener receives the running byte
 * total about every 2048 bytes and once more when the total reaches the content length. stop()
 * sets a flag, and if writing has begun it asks the counting stream to abort unless every byte has
 * already gone out.
 */
package com.siemens.imc.http.impl;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

public class ProgressEntity implements HttpEntity
{
    private HttpEntity source;
    private ProgressListener listener;
    /**
     * Stays null until writeTo runs, which lets stop() tell an upload that has not started from
     * one in progress.
     */
    private ProgressOutputStream output = null;
    private boolean stopped = false;
    
    
    public ProgressEntity(HttpEntity source, ProgressListener listener)
    {
        this.source = source;
        this.listener = listener;
    }
    
    public interface ProgressListener
    {
        void onProgress(long delta);
    }
    
    /**
     * Before writeTo, this returns true and the next writeTo fails. During writing it returns
     * false only when written already equals the content length, and then the stopped flag is
     * cleared again.
     */
    public boolean stop()
    {
    	stopped = true;
    	if(output != null)
    	{
    		stopped = output.abortIfUnfinished();
    	}
    	return stopped;
    }
    
    // delegate

    @Override
    public InputStream getContent() throws IOException { return source.getContent(); }

    @Override
    public Header getContentEncoding() { return source.getContentEncoding(); }

    @Override
    public long getContentLength() { return source.getContentLength(); }

    @Override
    public Header getContentType() { return source.getContentType(); }

    @Override
    public boolean isChunked() { return source.isChunked(); }

    @Override
    public boolean isRepeatable() { return source.isRepeatable(); }

    @Override
    public boolean isStreaming() { return source.isStreaming(); }

    @Override
    public void consumeContent() throws IOException { source.consumeContent(); }

    @Override
    public void writeTo(OutputStream out) throws IOException
    {
    	// Each call builds a new counting stream, so the count restarts at zero if the entity is
    	// written again. When stopped, the listener gets -1 and no byte is written.
    	if(!stopped)
		{
    		output = new ProgressOutputStream(out, listener, getContentLength());
		}
    	else
    	{
    		listener.onProgress(-1);
    		throw new InterruptedIOException("Upload stopped before writing");
    	}
    	source.writeTo(output);
    }
    
    private class ProgressOutputStream extends FilterOutputStream
    {
    	private long written = 0;
    	private final int reportInterval = 2048; // every 2K
    	private long lastReported = 0;
    	private final ProgressListener listener;
    	/**
    	 * Taken from getContentLength. If the length is unknown (-1), written never equals it, so
    	 * abortIfUnfinished always aborts and no final report is made.
    	 */
    	private long totalLength = 0;
    	private boolean aborted = false;
    	
    	public ProgressOutputStream(OutputStream out, ProgressListener listener, long totalLength)
    	{
    		super(out);
    		this.listener = listener;
    		written = 0;
    		this.totalLength = totalLength;
    	}
    	
		@Override
	    public void write(byte[] buffer, int offset, int count) throws IOException 
		{
			// After an abort the chunk is dropped and the target stream is closed. No exception is
			// raised here.
			if(!isAborted())
			{
		        out.write(buffer, offset, count);
		        written += count;
		
		        // The listener receives the running total, not the size of this chunk.
		        if (listener != null && shouldReport()) 
		        {
		            lastReported = written;
		            listener.onProgress(written);
		        }
			}
			else
	    	{
				out.close();
	    	}
	    }

		@Override
	    public void write(int oneByte) throws IOException 
		{
			if(!aborted)
			{
		        out.write(oneByte);
		        written += 1;
		
		        if (listener != null && shouldReport()) 
		        {
		            lastReported = written;
		            listener.onProgress(written);
		        }
			}
			else
	    	{
				out.close();
	    	}
	    }
		
		public boolean abortIfUnfinished()
		{
			boolean unfinished = true;
			if(written != totalLength)
			{
				aborted = true;
			}
			else
			{
				unfinished = false;
			}
			return unfinished;
		}
		
		public boolean isAborted()
		{
			return aborted;
		}

	    private boolean shouldReport() 
	    {
	        // With 1000-byte writes, the totals 1000 and 2000 are not reported, because 2000 - 0 <
	        // 2048. At 3000 a report is made and lastReported becomes 3000. For a 6500-byte body
	        // the last write reports because 6500 equals totalLength.
	        return ((written - lastReported) >= reportInterval) || (written == totalLength); // include the last buffer, that with fractional progress!
	    }
    }
}
