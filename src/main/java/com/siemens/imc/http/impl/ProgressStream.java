package com.siemens.imc.http.impl;

import a.a.a.e_2;
import a.a.a.k_2;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProgressStream implements k_2
{
    private k_2 source;
    private ProgressListener listener;
    private ProgressOutputStream output = null;
    private boolean stopped = false;
    
    
    public ProgressStream(k_2 source, ProgressListener listener)
    {
        this.source = source;
        this.listener = listener;
    }
    
    public interface ProgressListener
    {
        void onProgress(long delta);
    }
    
    public boolean checkStopped()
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
    public InputStream f() { return source.f(); }

    @Override
    public e_2 e() { return source.e(); }

    @Override
    public long c() { return source.c(); }

    @Override
    public e_2 d() { return source.d(); }

    @Override
    public boolean b() { return source.b(); }

    @Override
    public boolean a() { return source.a(); }

    @Override
    public boolean g() { return source.g(); }

    @Override
    public void a(OutputStream out) throws IOException
    {
    	if(!stopped)
		{
    		output = new ProgressOutputStream(out, listener, c());
		}
    	else
    	{
    		listener.onProgress(-1);
    	}
    	source.a(output);
    }
    
    private class ProgressOutputStream extends FilterOutputStream
    {
    	private long written = 0;
    	private final int reportInterval = 2048; // every 2K
    	private long lastReported = 0;
    	private final ProgressListener listener;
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
			if(!isAborted())
			{
		        out.write(buffer, offset, count);
		        written += count;
		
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
			boolean isFinished = true;
			if(written != totalLength)
			{
				aborted = true;
			}
			else
			{
				isFinished = false;
			}
			return isFinished;
		}
		
		public boolean isAborted()
		{
			return aborted;
		}

	    private boolean shouldReport() 
	    {
	        return ((written - lastReported) >= reportInterval) || (written == totalLength); // include the last buffer, that with fractional progress!
	    }
    }
}
