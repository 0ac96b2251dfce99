package app.locker.list;

import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils
{
    /**
     * Copies 1024 bytes at a time until end of stream. Any exception ends the copy without notice,
     * and neither stream is closed here.
     */
    public static void copyStream(InputStream input, OutputStream output)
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
            return;
        }
    }
}
