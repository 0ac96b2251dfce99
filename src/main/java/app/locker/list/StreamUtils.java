package app.locker.list;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils
{
    /**
     * Copies 1024 bytes at a time until end of stream. A read or write error ends the copy and is
     * thrown to the caller, and neither stream is closed here.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException
    {
        try
        {
            byte[] buffer = new byte[1024];
            while (true)
            {
                int read = input.read(buffer, 0, 1024);
                if (read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
            }
            return;
        }
        catch (Exception e)
        {
            throw e;
        }
    }
}
