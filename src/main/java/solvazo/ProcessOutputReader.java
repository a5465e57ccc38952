/*
 * Reads an external process's output line by line until the stream ends and turns encoder progress
 * into status updates. Lines containing frame= have a frame number parsed from a fixed column
 * range, scaled by the speed factor and reported under the RENDER key with the job, file name and
 * maxFrames as total. All other lines go to the debug log. The thread's interrupt flag is checked
 * before each line, and an interrupt clears the status and ends the loop.
 */
package solvazo;

import java.io.InputStream;
import java.util.Scanner;

final class ProcessOutputReader implements Runnable
{
    private InputStream stream;
    private String fileName;
    private String jobName;
    private float speed;
    private int maxFrames;
    
    ProcessOutputReader(InputStream input, float speedFactor, String job, String file, int frameCount)
    {
        stream = input;
        speed = speedFactor;
        jobName = job;
        fileName = file;
        maxFrames = frameCount;
    }
    
    @Override
    public final void run()
    {
        // create a scanner for the input stream
        Scanner processScanner = new Scanner(stream);

        // parse output from the process
        while (processScanner.hasNextLine())
        {
            // The check only runs between lines, so an interrupt while hasNextLine is blocked
            // waiting for output takes effect after the next line arrives or the stream closes.
            if (Thread.currentThread().isInterrupted())
            {
                // the task has been interrupted
                MainFrame.updateStatus("RENDER", "", 0, 0);
                return;
            }

            String output = processScanner.nextLine();
            if (output.contains("frame="))
            {
                // the encoder is currently encoding
                // parse the frame number
                String strFrameNumber = output.substring(6, 12);
                // Characters 6 to 11 are taken: for "frame=  120 fps=30" that is "  120 ", trimmed
                // to 120; text that does not parse leaves the frame at 0.
                int frameNumber = 0;
                try
                {
                    frameNumber = Integer.parseInt(strFrameNumber.trim());
                } catch (java.lang.NumberFormatException nfe)
                {
                }
                // Multiplies by speed and truncates: at speed 2 frame 120 is reported as 240, at
                // 0.5 as 60, against the unscaled maxFrames; the speed text is added only when
                // speed is not exactly 1.
                int adjustedFrameNumber = (int) (frameNumber * speed);
                MainFrame.updateStatus
                (
                        "RENDER",
                        jobName
                        + " "
                        + fileName
                        + " - frame: "
                        + adjustedFrameNumber
                        + " ("
                        + maxFrames
                        + ")"
                        + (speed != 1.0f ? " speed: " + speed + "x" : "")
                        ,
                        adjustedFrameNumber,
                        maxFrames
                );
            }
            else
            {
                MainFrame.log.debug(output);
            }
        }
    }
}
