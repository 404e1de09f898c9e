package com.DaldeLor.music;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils
{
    /**
     * Copies in 1024-byte chunks until end of stream. It neither flushes nor closes either stream.
     * A read or write error ends the copy and is passed on to the caller.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException
    {
        try
        {
            byte[] buffer = new byte[1024]; 
            int bytesRead = 0;
            while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1)
            {
                output.write(buffer, 0, bytesRead);
            }
        }
        catch (IOException e)
        {
            throw e;
        }
    }
}
