/*
 * Encodes a numbered LRT_ image sequence into a video by building an ffmpeg command line, running
 * it as a child process and moving the result into place. doInBackground calls render, which works
 * out the output size and assembles one filter graph from the crop, stabilisation, speed, blend,
 * sharpen and text options. It then picks encoder settings from codec and quality and starts the
 * process. The encoder writes to a temporary file that is copied to the output path only after a
 * zero exit code. done then clears the status, may play a sound and may open the file at
 * outputPath, which render rewrites before encoding.
 */
package solvazo;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import javax.swing.JOptionPane;

/**
 * Holds every render option as a field set once by the constructor; only outputPath is changed
 * later, by render, so done sees the final path.
 */
final class VideoRenderWorker extends tasks.BackgroundTask
{
    private String ffmpegPath;
    /**
     * A width or height of -1 makes render probe the size from the first image; otherwise both are
     * used as given, and width alone also picks the ProRes encoder and the text font size.
     */
    private int width;
    private int height;
    private File sequenceDir;
    private String outputPath;
    private boolean widescreen;
    /**
     * Playback multiplier: 2 becomes setpts=0.5*PTS in the filter graph, and the same value is
     * handed to the progress monitors.
     */
    private float speed;
    private boolean sharpen;
    private String watermarkText;
    private boolean showText;
    private String codec;
    private String chroma;
    /**
     * Read as 0 to 5 for H.264 and H.265, with 5 meaning quantiser 0 and 0 a fixed bit rate; for
     * ProRes it is passed unchanged as the profile number.
     */
    private int quality;
    private boolean stabilize;
    private boolean tripod;
    private boolean blendFrames;
    /**
     * Sets how many delayed copies are blended and also picks opacity and saturation; only 5 and
     * 10 have their own values.
     */
    private int blendCount;
    /**
     * Kept as text and given to the encoder twice, before the input and again before the output
     * file.
     */
    private String frameRate;
    /**
     * Only shapes the input file pattern; the size probe looks for jpg and then tif whatever this
     * says.
     */
    private String imageExtension;
    /**
     * The sequence folder is removed only after a successful encode and copy; a cancelled or
     * failed run keeps it.
     */
    private boolean deleteSequence;
    private MainFrame owner;
    
    /**
     * Arguments are stored as given without checks; render calls methods on codec and
     * watermarkText, so those must not be null.
     */
    VideoRenderWorker
    (
        MainFrame mf,
        String taskTitle,
        String ffmpeg,
        int w,
        int h,
        File sequence,
        String out,
        boolean ws,
        float s,
        boolean sh,
        String wmt,
        boolean st,
        String c,
        String ch,
        int q,
        boolean stab,
        boolean tr,
        boolean bl,
        int bc,
        String fr,
        String ie,
        boolean ds
    )
    {
        // store all settings for the render task
        super(taskTitle, true);
        owner = mf;
        ffmpegPath = ffmpeg;
        width = w;
        height = h;
        sequenceDir = sequence;
        outputPath = out;
        widescreen = ws;
        speed = s;
        sharpen = sh;
        watermarkText = wmt;
        showText = st;
        codec = c;
        chroma = ch;
        quality = q;
        stabilize = stab;
        tripod = tr;
        blendFrames = bl;
        blendCount = bc;
        frameRate = fr;
        imageExtension = ie;
        deleteSequence = ds;
    }
    
     /**
      * Runs the encode start to finish on the calling thread and reports the failures it catches
      * through the log, owner.showMessage and the status bar; the return value is done. or error.
      */
     private String render()
    {
        Process childProcess = null;
        
        MainFrame.log.debug("Launching mpeg converter: " + ffmpegPath);
        
        // get the width and height of the input image
        Dimension inputFrameSize = null;
        // The size is probed when either dimension is -1, e.g. width 1920 with height -1 still
        // probes, and a probed size then replaces both values.
        if (width == -1 || height == -1)
        {
            String sequenceExtension = "";
            File sampleImage = null;
            // Only the first frame, LRT_00001, is checked, jpg before tif; if neither exists
            // inputFrameSize stays null and the given values, -1 included, fall through to the
            // rounding below.
            if ((new File(sequenceDir + File.separator + "LRT_00001.jpg")).exists())
            {
                sampleImage = new File(sequenceDir + File.separator + "LRT_00001.jpg");
                sequenceExtension = "jpg";
                MainFrame.log.debug("jpg sequence found.");
            }
            else 
            {
                if ((new File(sequenceDir + File.separator + "LRT_00001.tif")).exists())
                {
                    sampleImage = new File(sequenceDir + File.separator + "LRT_00001.tif");
                    sequenceExtension = "tif";
                    MainFrame.log.debug("tiff sequence found.");
                }
            }
            if (!sequenceExtension.isEmpty())
            {
                try
                {
                    // A failed probe is only logged, leaving inputFrameSize null as if no sample
                    // were found.
                    inputFrameSize = de.schlichtherle.license.FileUtil.imageSize(sampleImage);
                }
                catch (Exception e)
                {
                    MainFrame.log.error(e.getMessage());
                }
            }
        }
        
        // round the output dimensions to a multiple of 8
        final int factor = 8;
        // Dividing by 8 and truncating drops the remainder, so a 1926 pixel width becomes 8 * 240
        // = 1920; a width of -1 with no probed size gives (int)(-0.125) = 0.
        int roundedWidth = factor * (int)((inputFrameSize != null ? inputFrameSize.getWidth() : width) / factor);
        int roundedHeight = factor * (int)((inputFrameSize != null ? inputFrameSize.getHeight() : height) / factor);
        // These comparisons only decide whether to log; the rounded values are used either way.
        if (roundedWidth != (inputFrameSize != null ? inputFrameSize.getWidth() : width))
        {
            MainFrame.log.debug("rounded the output width for the encoder");
        }
        if (roundedHeight != (inputFrameSize != null ? inputFrameSize.getHeight() : height))
        {
            MainFrame.log.debug("rounded the output height for the encoder");
        }
        
        // strip the LRT_ from the output path
        String fullOutputPath = outputPath;
        File fullOutputFile = new File(fullOutputPath);
        // Only the file name is checked, so /out/LRT_clip.mp4 becomes /out/clip.mp4 while a parent
        // folder named LRT_x is left alone.
        if (fullOutputFile.getName().startsWith("LRT_"))
        {
            // strip the prefix from the file name
            try
            {
                fullOutputPath = fullOutputFile.getParent() + File.separator + fullOutputFile.getName().substring(4, fullOutputFile.getName().length());
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        // done() opens the video where it is placed
        outputPath = fullOutputPath;

        // launch the encoder process
        try
        {
            // calculate the aspect ratio
            float aspectRatio = 1.0F;
            
            // assemble the command-line arguments
            ProcessBuilder pb;
            // Each list element becomes one command-line token, so a path containing spaces
            // reaches ProcessBuilder as a single argument without quoting.
            ArrayList<String> args = new ArrayList<>();
            args.add(ffmpegPath);
            // -y lets the encoder overwrite the temporary file, which createTempFile has already
            // created empty.
            args.add("-y");

            // pass the frame rate
            args.add("-r");
            // Placed before -i, this sets the rate at which the input images are read.
            args.add(frameRate);
            
            // crop the video for widescreen
            String widescreenTransform = "";
            if (widescreen)
            {
                int croppedWidth = roundedWidth;                                            // widescreen width == full width
                // The division happens first in integers: width 1944 gives 9 * 121 = 1089, which
                // the even rounding below turns into 1088.
                int croppedHeight = 9 * (roundedWidth / 16);                                // widescreen height == full width * 9 / 16
                int horizontalOffset = 0;                                                    // no horizontal offset
                // For a 1920 x 1440 frame the crop is 1080 high with offset (1440 - 1080) / 2 =
                // 180; a source already 16:9 or wider gives an offset of 0 or less and no crop at
                // all.
                int verticalOffset = (int)((roundedHeight - croppedHeight) / 2.0F);  // centre the crop vertically
                
                if (verticalOffset > 0)
                {
                    // Shifting right then left clears the lowest bit; the width is already a
                    // multiple of 8, so only the height can change.
                    croppedWidth = (croppedWidth >> 1) << 1;                        // width needs to be multiple of 2
                    croppedHeight = (croppedHeight >> 1) << 1;                      // height needs to be multiple of 2    
                    widescreenTransform = ","
                            + "crop=" + croppedWidth + ":" + croppedHeight
                            + ":"
                            + horizontalOffset + ":" + verticalOffset;
                }
            }
            
            // change the playback speed
            String speedTransform = "";
            // A speed of 0.5 gives setpts=2.0*PTS, doubling every timestamp so playback runs at
            // half speed.
            if (speed != 1.0)
            {
                speedTransform = ",setpts=" + (1.0 / speed) + "*PTS";
            }
            
            // sharpen the output
            String sharpenTransform = sharpen ? "," + "unsharp=luma_msize_x=7:luma_msize_y=7:luma_amount=0.4" : "";
            
            
            // create a creation date for the metadata
            Calendar c = Calendar.getInstance();
            // Calendar.MONTH counts from 0, hence the + 1; the fields after the year pass through
            // twoDigits and the result is local time in the form YYYY-MM-DDTHH:MM:SS.
            String creationDate = 
                    "" + c.get(Calendar.YEAR)
                    + "-"
                    + de.schlichtherle.license.FileUtil.twoDigits(c.get(Calendar.MONTH) + 1)
                    + "-"
                    + de.schlichtherle.license.FileUtil.twoDigits(c.get(Calendar.DAY_OF_MONTH))
                    + "T"
                    + de.schlichtherle.license.FileUtil.twoDigits(c.get(Calendar.HOUR_OF_DAY))
                    + ":"
                    + de.schlichtherle.license.FileUtil.twoDigits(c.get(Calendar.MINUTE))
                    + ":"
                    + de.schlichtherle.license.FileUtil.twoDigits(c.get(Calendar.SECOND));
            
            // draw video text on the sequence
            String textTransform = "";
            // Spaces, semicolons, colons and quotes are each replaced by char 160, a no-break
            // space, so they cannot close the quoted text or split the drawtext options and filter
            // chains; this runs even when no text is drawn.
            String safeWatermarkText = watermarkText;
            safeWatermarkText = safeWatermarkText.replace(' ', (char)160);
            safeWatermarkText = safeWatermarkText.replace(';', (char)160);
            safeWatermarkText = safeWatermarkText.replace(':', (char)160);
            safeWatermarkText = safeWatermarkText.replace('"', (char)160);
            safeWatermarkText = safeWatermarkText.replace('\'', (char)160);
            safeWatermarkText = safeWatermarkText.replace('"', (char)160);
            // The font path is picked between two fixed locations by Settings.isWindows and is
            // inserted as the first drawtext option.
            String font = Settings.isWindows() ? "/Windows/Fonts/arial.ttf" : "/Library/Fonts/Arial.ttf";
            if (showText)
            {
                int fontSize = 60;
                     // Size steps with this.width, the setting rather than the probed or rounded
                     // width, so -1 gets 60; 1920 gives 90 and 2560 gives 150.
                     if (this.width <= 1280) fontSize = 60;
                else if (this.width <= 1920) fontSize = 90;
                else if (this.width <= 3072) fontSize = 150;
                else if (this.width <= 4096) fontSize = 200;
                else if (this.width <= 5120) fontSize = 250;
                else                         fontSize = 320;
                // x centres the text and y places its top at 5/8 of the frame height less one
                // glyph height, e.g. 1080 / 4 * 2.5 = 675 minus max_glyph_h.
                textTransform = ",drawtext=" + font + ":fontsize=" + fontSize + ":fontcolor=0xf0f0f040:shadowcolor=0x00000020:shadowx=-2:shadowy=-2:x=(w-text_w)/2:y=h/4*2.5-max_glyph_h:text='" + safeWatermarkText + "'";
            }
            
            // These are the H.264 defaults, overwritten by the codec branches below; quality_cr_id
            // is read only by the CRF options, and -an drops any audio.
            String outputColorSpace = "yuvj420p";
            String prores_ks_profile_number = "";
            String videoEncoder = "libx264";
            String audioCodec = "-an";
            int quality_cr_id = 20;
            boolean noCompression = false;
            
            // assemble the arguments for encoding
            String outputExtension = de.schlichtherle.license.FileUtil.extension(new File(fullOutputPath).getName());
            // The encoder writes to a temp file with the output's extension, so the container is
            // still chosen by the extension; the real path is written only by the copy after a
            // clean exit.
            File tmpFile = File.createTempFile("LRT_Render_", "." + outputExtension);
            
            File fOutputFile = new File(fullOutputPath);
            // Any existing file at the final path is deleted before encoding starts, so it is gone
            // even if the encode later fails or is cancelled; a failed delete is not reported.
            if (fOutputFile.exists())
            {
      
                if (fOutputFile.delete())
                {
                    MainFrame.log.info("Deleted existing file.");
                }
            }

            // assemble the encoder arguments
            if (codec.equals("ProRes"))
            {
                videoEncoder = "prores";
                outputColorSpace = "yuv422p10le";
                if (chroma.equals("444"))
                {
                    videoEncoder = "prores_ks";
                    outputColorSpace = "yuv444p10le";
                }
                if (width > 4096)
                {
                    videoEncoder = "prores_ks";
                }
                prores_ks_profile_number = "" + quality;
            }
            else if (codec.equals("H265"))
            {
                videoEncoder = "libx265";
                // Quality maps to a rate factor: 4 gives 8, 3 gives 10, 2 gives 16, 1 gives 20 and
                // 0 gives 22, while 5 sets noCompression; any other value keeps the default 20.
                if (quality == 5)
                {
                    noCompression = true;
                    quality_cr_id = 0;
                }
                else if (quality == 4)
                {
                    quality_cr_id = 8;
                }
                else if (quality == 3)
                {
                    quality_cr_id = 10;
                }
                else if (quality == 2)
                {
                    quality_cr_id = 16;
                }
                else if (quality == 1)
                {
                    quality_cr_id = 20;
                }
                else if (quality == 0)
                {
                    quality_cr_id = 22;
                }
            }
            else // H264
            {
                // Any codec string other than ProRes and H265 ends up here, with the same quality
                // table as H.265.
                videoEncoder = "libx264";
                if (quality == 5)
                {
                    noCompression = true;
                    quality_cr_id = 0;
                }
                else if (quality == 4)
                {
                    quality_cr_id = 8;
                }
                else if (quality == 3)
                {
                    quality_cr_id = 10;
                }
                else if (quality == 2)
                {
                    quality_cr_id = 16;
                }
                else if (quality == 1)
                {
                    quality_cr_id = 20;
                }
                else if (quality == 0)
                {
                    quality_cr_id = 22;
                }
            }

            // assemble the video stabilization
            String stabilizeTransform = "";
            // The [stabi] label ends the chain and restarts it with a format filter converting to
            // outputColorSpace, so this must come after the codec branches set that value;
            // tripod=1 replaces the smoothing=15 option.
            if (stabilize)
            {
                // transforms.trf is a relative path resolved
                // against the encoder's working directory; no directory is set, so it is this
                // process's.
                stabilizeTransform = ",vidstabtransform=" + (tripod ? "tripod=1:" : "smoothing=15:") + "maxshift=40:maxangle=0.02:interpol=bicubic:input=transforms.trf[stabi];[stabi]format=pix_fmts=" + outputColorSpace;
            }
            
            // assemble the frame blending
            String frameBlendFilter = "";
            if (blendFrames)
            {
                // sampleCount starts as blendCount and is forced to 3 when the capabilities report
                // acceleration; with no support the shared Settings.blendSupported is cleared and
                // the graph is discarded by the check after this block.
                int sampleCount = blendCount;
                if (!Settings.capabilities.isSupported())
                {
                    // blending is not supported, so turn it off
                    Settings.blendSupported = false;
                }
                else if (Settings.capabilities.isAccelerated())
                {
                    sampleCount = 3;
                }

                // Opacity and saturation follow blendCount, not sampleCount: 5 gives 0.6 and 0.7
                // even when acceleration has cut the copies to 3, and any other count keeps 0.5
                // and 0.8.
                float opacity = 0.5F;
                float saturation = 0.8F;
                if (blendCount == 5)
                {
                    opacity = 0.6F;
                    saturation = 0.7F;
                }
                else if (blendCount == 10)
                {
                    opacity = 0.7F;
                    saturation = 0.6F;
                }
                
                // buffer up the input frame
                String frameBufferingTransform = ","
                        + "split="
                        + sampleCount
                        + " ";
                // With sampleCount 3 this builds ",split=3 [in0][in1][in2];", one labelled copy of
                // the stream per sample.
                for(int b = 0; b < sampleCount; b++)
                {
                    frameBufferingTransform = frameBufferingTransform + "[in" + b + "]";
                }
                frameBufferingTransform = frameBufferingTransform + ";";
                
                // time displace each frame
                for(int b = 0; b < sampleCount; b++)
                {
                    // Copy b is shifted by sampleCount - 1 - b, so with 3 copies in0 gets PTS+2,
                    // in1 PTS+1 and in2 is unchanged.
                    frameBufferingTransform =
                            frameBufferingTransform 
                                    + "[in" + b + "]" 
                                    + "setpts=PTS+" + (sampleCount - 1 - b)
                                    + "[IN" + b + "S];";
                }

                // blend all frames one pair at a time
                String filters = "["
                        + "IN1S"
                        + "]["
                        + "IN0S"
                        + "]"
                        + "blend=all_mode='softlight'"
                        + ":all_opacity=" + opacity
                        + "[f1];";
                // Blending folds left: [IN1S] over [IN0S] gives [f1], then each pass blends the
                // next copy onto the previous result, so 3 copies end in [f2] and 10 in [f9], the
                // label that feeds the hue filter.
                for(int b = 1; b < sampleCount - 1; b++)
                {
                    filters = filters + "[IN" + (b+1) + "S][f" + (b) + "]blend=all_mode='softlight':all_opacity=" + opacity + "[f" + (b+1) + "];";
                }
                
                // assemble the filter graph
                frameBlendFilter = frameBufferingTransform + 
                        filters
                        + "[f"
                        + (sampleCount - 1)
                        + "]"
                        + "hue=s=" + saturation;
            }
            
            // This runs even when blending is off, clearing the blend graph and
            // Settings.blendSupported whenever the capabilities report no support.
            if (!Settings.capabilities.isSupported())
            {
                frameBlendFilter = "";
                Settings.blendSupported = false;
            }
            
            // add the input files
            args.add("-i");
            // %05d expands to five-digit numbers, matching names such as LRT_00001 with the
            // extension from imageExtension.
            args.add(sequenceDir.getPath()
                    + File.separator
                    + "LRT_%05d."
                    + imageExtension);

            // specify the aspect ratio of the source material
            // (16:9 for 1920x1080)
            // add the aspect ratio to the metadata
            String aspectText = "";
            // Height over width, so 100 / aspectRatio truncated is the width-to-height ratio times
            // 100: 1920 x 1080 gives 177, 1440 x 1080 gives 133 and 1920 x 1200 gives 160.
            aspectRatio = (float)roundedHeight / roundedWidth;
            // A zero height gives 0 and skips -aspect; widescreen writes 16:9 whatever ratio was
            // measured.
            if (aspectRatio != 0.0F)
            {
                int arcode = (int)(100.0F / aspectRatio);
                if (widescreen || arcode == 177)
                {
                    // 16:9  1.77...
                    aspectText = "16:9";
                }
                else if (arcode == 150)   // 1.5 = 3:2
                {
                    aspectText = "3:2";
                }
                else if (arcode == 133)
                {
                    aspectText = "4:3";
                }
                else if (arcode == 160)
                {
                    aspectText = "16:10";
                }
                else
                {
                    // Unmatched shapes are written as a plain decimal, e.g. 2000 x 1000 gives 2.0.
                    aspectText = "" + 1.0F / aspectRatio;
                }
                if (!aspectText.isEmpty())
                {
                    MainFrame.log.debug("Writing aspect ratio " + aspectText + " to metadata of video file.");
                    args.add("-aspect");
                    args.add(aspectText);
                }
            }
            
            // add the filter graph
            args.add("-filter_complex");
            // Filter order is scale, crop, stabilise, speed, blend, sharpen, then text. Every
            // piece starts with a comma to chain onto the previous output.
            args.add(
                    // scale the images to the output size
                    "scale=" + "w=" + roundedWidth + ":h=" + roundedHeight +
                    // pass the widescreen crop to the filtergraph
                    widescreenTransform +
                    // apply the video stabilization
                    (stabilize ? stabilizeTransform : "") +
                    // apply the speed change
                    speedTransform +
                    // attach the frame blending
                    frameBlendFilter +
                    // attach the sharpening filter graph
                    sharpenTransform +
                    // attach the text transform
                    textTransform);
            
            // add the video codec
            args.add("-c:v");
            // -c:v and -pix_fmt take the values left by the codec branches; for H.264 and H.265
            // the pixel format stays yuvj420p.
            args.add(videoEncoder);
            
            // add the color space
            args.add("-pix_fmt");
            args.add(outputColorSpace);
            
            // add the quality/compression
            if (codec.equals("ProRes"))
            {
                // ProRes gets eight encoder threads and the profile number, and no CRF or bit-rate
                // option.
                args.add("-threads");
                args.add("8");
                args.add("-profile:v");
                args.add(prores_ks_profile_number);
            }
            else if (codec.equals("H265"))
            {
                // H.265 uses qp=0 for quality 5, crf from the table for other values, and quality
                // 0 instead gets a plain 10000K bit rate through -b.
                if (noCompression)
                {
                    args.add("-x265-params");
                    args.add("qp=0");
                }
                else
                {
                    if (quality == 0)
                    {
                        // apply a target bit rate
                        args.add("-b");
                        args.add("10000K");
                    }
                    else
                    {
                        args.add("-x265-params");
                        args.add("crf=" + quality_cr_id);
                    }
                }
            }
            else
            {
                // h.264
                if (noCompression)
                {
                    args.add("-qp");
                    args.add("0");
                }
                else
                {
                    if (quality == 0)
                    {
                        // apply a target bit rate
                        args.add("-profile:v");
                        args.add("high");
                        args.add("-level:v");
                        args.add("4.0");
                        args.add("-b:v");
                        args.add("20000K");
                    }
                    else
                    {
                        // normal H.264 compression
                        args.add("-crf");
                        args.add(String.valueOf(quality_cr_id));
                    }
                }
            }
            
            // no audio
            args.add(audioCodec);
            
            // add the creation datetime to the metadata
            args.add("-metadata");
            // The creation time is written as local time with no zone suffix.
            args.add("creation_time=" + creationDate);
            
            // add the colour metadata
            args.add("-color_primaries");
            // These colour tags are fixed and do not follow outputColorSpace or the codec.
            args.add("9");
            args.add("-colorspace");
            args.add("10");
            args.add("-color_range");
            args.add("2"); // full
            args.add("-color_trc");
            args.add("14");
            
            // specify the frame rate again for the output
            args.add("-r");
            // This second -r comes after the input and so applies to the output file.
            args.add(frameRate);
            
            // specify the output file name
            args.add(tmpFile.getPath());
                        
            // launch ffmpeg with the encoder arguments
            pb = new ProcessBuilder(args);
            // pb.start throws IOException when the encoder cannot be launched, handled by the
            // outer catch; once started, both output and error streams go to monitorProcessOutput,
            // the error stream because the encoder prints its frame= progress there, with the
            // folder's entry count as the frame total.
            childProcess = pb.start();
            
            // monitor the encoder progress
            MainFrame.monitorProcessOutput(childProcess.getInputStream(), sequenceDir.getName(), sequenceDir.list().length, speed, Messages.get("RENDERING"));
            
            // monitor the error output
            MainFrame.monitorProcessOutput(childProcess.getErrorStream(), sequenceDir.getName(), sequenceDir.list().length, speed, Messages.get("RENDERING"));
            
            // report processor active
            MainFrame.log.debug("Launched encoder.");
            MainFrame.log.debug("  Speed " + speed);
            MainFrame.log.debug("  Quality " + this.quality);
            MainFrame.log.debug("  Frame rate " + this.frameRate);
            MainFrame.log.debug("  Output cs " + this.chroma);

            // report the dimensions of the output video
            MainFrame.log.debug("  Width " + roundedWidth);
            MainFrame.log.debug("  Height " + roundedHeight);
            
            // set the status for parsing
            MainFrame.updateStatus("RENDER", Messages.get("RENDERING"), 0, 10);
            
            // wait for the process to complete
            int exitCode = 0;
            try
            {
                // waitFor blocks this thread until the encoder exits; an interrupt of this thread
                // lands in the catch below, which is the cancel path.
                exitCode = childProcess.waitFor();
            }

            // handle user cancellation request
            catch (InterruptedException e)
            {
                MainFrame.log.debug("User cancelled task, killing external encoder.");
                // destroy may not stop the encoder at once, so the pause gives it time to exit
                // before the partly written temp file is removed; a second interrupt during the
                // pause is ignored.
                childProcess.destroy();
                // wait a second before deleting the incomplete file
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException ee) {}

                if (tmpFile.exists())
                {
                    if (tmpFile.delete())
                    {
                        MainFrame.log.info("Deleted incomplete file.");
                    }
                }
                // On cancel the sequence is kept; deleteSequence only changes the log line.
                if (deleteSequence)
                {
                    MainFrame.log.info("Not deleting temporary sequence.");
                }
                MainFrame.updateStatus("RENDER", "", 0, 0);
                // Cancel returns before the copy, so nothing is written to the output path.
                return "done.";
            }
            
            // check for encoder success
            if (exitCode != 0)
            {
                // encoding failed
                MainFrame.log.error("External encoder exited with error " + exitCode);
                // A non-zero exit shows the error dialog and removes the temp file; the old output
                // was already deleted, so nothing is left at that path.
                owner.showMessage
                (
                    Messages.get("ERROR"),
                    Messages.get("ERROR.EXTERNAL.ENCODER"),
                    JOptionPane.ERROR_MESSAGE
                );
                if (tmpFile.exists())
                {
                    if (tmpFile.delete())
                    {
                        MainFrame.log.info("Deleted incomplete file.");
                    }
                }
            }
            else
            {
                // encoding successfully completed
                MainFrame.log.debug("External encoder finished successfully.");
                // copy the temp file to the output directory
                try
                {
                    // On copy failure the temp file is kept and its path logged, the dialog names
                    // the target path, and render returns error. without touching the sequence
                    // folder.
                    de.schlichtherle.license.FileUtil.copyFile(tmpFile, fOutputFile);
                }
                catch (IOException ex)
                {
                    MainFrame.log.error("Could not copy temporary file to render directory (" + fOutputFile.getPath()+ ")");
                    MainFrame.log.error(ex.getMessage());
                    MainFrame.log.error("The temporary file is still in: " + tmpFile.getPath());
                    owner.showMessage
                    (
                        Messages.get("ERROR"),
                        Messages.get("COULD.NOT.COPY.TEMPORARY.FILE")
                                + ":\n"
                                + fOutputFile.getPath()
                                + Messages.get("COULD.NOT.COPY.TEMPORARY.FILE.2"),
                        JOptionPane.ERROR_MESSAGE
                    );
                    return "error.";
                }
                MainFrame.log.info("Copied temporary file to render directory.");
                // The temp file is deleted only after a successful copy; a failed delete is logged
                // but does not change the result.
                if (tmpFile.delete())
                {
                    MainFrame.log.info("...deleted temporary file.");
                }
                else
                {
                    MainFrame.log.error("Could not delete temporary file.");
                }

                // the video is rendered
                MainFrame.log.info("Rendered video is located at: " + fullOutputPath);
                
                // cleanup the sequence dir
                if (deleteSequence)
                {
                    MainFrame.log.info("Deleting temporary sequence files.");
                    // Sequence deletion happens only here, after the copy succeeded, and removes
                    // the whole folder.
                    if (de.schlichtherle.license.FileUtil.deleteFolder(sequenceDir))
                    {
                        MainFrame.log.info("Successfully removed " + sequenceDir.getPath());
                    }
                    else
                    {
                        MainFrame.log.error("Could not delete " + sequenceDir.getPath());
                    }
                }
            }
        }
        catch (IOException ex)
        {
            // something went wrong trying to launch the process
            MainFrame.log.error("Could not launch encoder", ex);
            owner.showMessage
            (
                Messages.get("ERROR"),
                Messages.get("ERROR.LAUNCHING.ENCODER"),
                JOptionPane.ERROR_MESSAGE
            );
        }
        // Success, encoder failure and launch failure all end here with the status cleared and
        // done. returned; only a failed copy returns error.
        MainFrame.updateStatus("RENDER", "", 0, 0);
        return "done.";
    }
     
     @Override
     protected final void done()
     {
        // clear the status label
        MainFrame.updateStatus("RENDER", "", 0, 0);
        
        // play a sound and open the rendered video
        if (Settings.renderSound)
        {
            // Reads owner.currentTask, not this worker, so the sound depends on whether the
            // owner's current task was cancelled.
            if (!owner.currentTask.isCancelled())
            {
                new h.SoundPlayer().play();
            }
        }
        
        // openRendered gets outputPath, already stripped of LRT_ by render; it is called whenever
        // openWhenDone is set, whatever render returned.
        if (Settings.openWhenDone)
        {
            // call out to the default movie player
            owner.openRendered(outputPath);
        }
    }
     
    @Override
    protected final Object doInBackground()
    {
        // render's result string, done. or error., becomes this task's value.
        return this.render();
    }
}
