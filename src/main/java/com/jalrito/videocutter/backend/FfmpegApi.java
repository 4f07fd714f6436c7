/*
 * Runs ffmpeg jobs through the FFmpeg library as a FIFO queue of argument arrays, each with an
 * optional callback. The constructor starts loading the binary, and the outcome reaches subclasses
 * through the onLoadFailure and onLoadSuccess hooks. The builders joinVideos, reverseVideo,
 * splitSegments and trimVideo only append commands; nothing runs until runNextCommand pops the
 * head and executes it. When a command finishes, its callback may return true to take over;
 * otherwise the next queued command starts under the same step label, and an empty queue is
 * reported to the listener as the FINAL step. The listener must be set before the first command
 * runs.
 */
package com.jalrito.videocutter.backend;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.jalrito.reversevideo.R;
import com.jalrito.utilscommon.MainApplication;
import com.jalrito.utilscommon.kts.Benchmark;
import com.jalrito.utilscommon.kts.Logger;
import com.jalrito.utilscommon.settings.AppPreferences;
import com.jalrito.videocutter.util.AppUtils;
import com.jalrito.videocutter.util.FileOps;
import com.jalrito.videocutter.util.TimeFormatter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

public class FfmpegApi
{
    /**
     * Shared by every builder and by runNextCommand: builders append at the tail and
     * runNextCommand removes from the head, so commands run in the order they were queued.
     */
    Queue<Command> commands = new LinkedList();
    private final Context context;
    private FFmpeg ffmpeg;
    /**
     * Called from ffmpeg's progress and finish handlers without a null check, so it has to be set
     * before runNextCommand is first called.
     */
    private FfmpegApi.ProgressListener listener;
    /**
     * Step label from the last runNextCommand call; the finish handler passes it on unchanged to
     * the next command and to onStep, so one label covers a whole run of queued commands.
     */
    private String outputPath;
    /**
     * Set when each command starts, so the time in an onStep message covers only the command that
     * just finished.
     */
    private long startTimeMs;
    /**
     * Source of the encode mode used by getPreset and of the base temp directory.
     */
    private final AppPreferences settings;

    /**
     * Does nothing when no ffmpeg command is running.
     */
    public void killRunningProcesses()
    {
        if (this.ffmpeg.isFFmpegCommandRunning())
        {
            Logger.logInfo("ApiFFMpeg", "killRunningProcesses");
            this.ffmpeg.killRunningProcesses();
        }
    }

    public void setListener(FfmpegApi.ProgressListener listener)
    {
        this.listener = listener;
    }

    /**
     * Loading begins before settings is assigned; the load result is delivered through
     * onLoadFailure or onLoadSuccess.
     */
    public FfmpegApi(Context context)
    {
        this.context = context;
        this.ffmpeg = FFmpeg.getInstance(context);
        loadBinary();
        this.settings = new AppPreferences(context);
        this.commands.clear();
    }

    /**
     * Empty hook for subclasses; receives a user-facing title and a detail message, which is the
     * stack trace when the device is not supported.
     */
    protected void onLoadFailure(String title, String message)
    {
    }

    /**
     * Empty hook for subclasses, called once the binary has loaded; ExecuteService starts its
     * whole job from here.
     */
    protected void onLoadSuccess()
    {
    }

    /**
     * Two failure paths: the handler's onFailure passes a fixed detail text, while
     * FFmpegNotSupportedException is caught here and reported at once with its stack trace.
     */
    private void loadBinary()
    {
        try
        {
            this.ffmpeg.loadBinary(new LoadBinaryResponseHandler()
            {
                public void onFailure()
                {
                    FfmpegApi.this.onLoadFailure(FfmpegApi.this.context.getString(R.string.this_app_not_support), "loadBinary onFailure");
                }

                public void onSuccess()
                {
                    FfmpegApi.this.onLoadSuccess();
                    super.onSuccess();
                }
            });
            return;
        }
        catch (FFmpegNotSupportedException e)
        {
            Logger.logInfo("ApiFFMpeg", " FFmpegNotSupportedException");
            onLoadFailure(this.context.getString(R.string.this_app_not_support), AppUtils.getStackTraceString(e));
        }
    }

    public void enqueue(List<String> command)
    {
        enqueue(command, null);
    }

    /**
     * The list is copied into a new array, so callers such as trimVideo may clear and refill the
     * same list right after enqueuing.
     */
    public void enqueue(List<String> commands, FfmpegApi.CommandCallback callback)
    {
        addCommand(commands.toArray(new String[commands.size()]), callback);
    }

    /**
     * Appends to the tail; a null callback means the queue simply advances after this command.
     */
    public void addCommand(String[] androidCommand, FfmpegApi.CommandCallback callback)
    {
        this.commands.add(new Command(androidCommand, callback));
    }

    /**
     * The queue must not be empty, because remove throws NoSuchElementException, which is not
     * caught here. If ffmpeg is already busy, that exception is swallowed and the command already
     * taken off the queue is not run.
     */
    public void runNextCommand(String outputPath) {
        this.outputPath = outputPath;
        try {
            final Command command = this.commands.remove();
            final String[] args = command.getArgs();
            this.ffmpeg.execute(args, new ExecuteBinaryResponseHandler() {
                public void onFailure(String s) {
                    Logger.logInfo("ApiFFMpeg", "FAILED with output : " + s);
                }

                public void onSuccess(String s) {
                    Logger.logInfo("ApiFFMpeg", "SUCCESS with output : " + s);
                }

                // Forwards each line of ffmpeg output to the listener as it arrives.
                public void onProgress(String message) {
                    FfmpegApi.this.listener.onProgress(message);
                }

                public void onStart() {
                    Benchmark.getInstance().logElapsed("ApiFFMpeg", "Started command : ffmpeg " + FfmpegApi.this.joinArgs(args));
                    FfmpegApi.this.startTimeMs = System.currentTimeMillis();
                }

                // A callback returning true ends the automatic chain: nothing more runs and no
                // step is reported, so the callback must start any further work itself. Otherwise,
                // with commands left, the next one starts under the same label and onStep reports
                // that label; with none left, onStep reports FINAL. Example: two trim ranges queue
                // cut, cut, join; after the first cut, the second starts and the message shows 1
                // command still queued.
                public void onFinish() {
                    // The count here is how many commands are still waiting, not this command's
                    // position.
                    Benchmark.getInstance().logElapsed("ApiFFMpeg", "Finished command " + FfmpegApi.this.commands.size() + " : ffmpeg " + FfmpegApi.this.joinArgs(args));
                    if (command.getCallback() == null || !command.getCallback().execute()) {
                        if (FfmpegApi.this.commands.size() > 0) {
                            FfmpegApi.this.runNextCommand(FfmpegApi.this.outputPath);
                            FfmpegApi.this.listener.onStep(FfmpegApi.this.outputPath, "Finished command " + FfmpegApi.this.commands.size() + " : ffmpeg " + FfmpegApi.this.joinArgs(args) + "in :" + (System.currentTimeMillis() - FfmpegApi.this.startTimeMs));
                            return;
                        }
                        FfmpegApi.this.listener.onStep("FINAL", "Finished command " + FfmpegApi.this.commands.size() + " : ffmpeg " + FfmpegApi.this.joinArgs(args) + "in :" + (System.currentTimeMillis() - FfmpegApi.this.startTimeMs));
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
        }
    }


    /**
     * Reads the duration in milliseconds from the file's metadata, falls back to a MediaPlayer
     * when no metadata value is found, and returns 0 when both fail, because every error is only
     * logged.
     */
    public long getVideoDurationMs(File videoFile)
    {
        String duration = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            retriever.setDataSource(this.context, Uri.fromFile(videoFile));
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        }
        catch (Exception e)
        {
            MainApplication.logException(e);
        }
        try
        {
            // Released in its own try so that a release error does not stop the fallback below.
            retriever.release();
        }
        catch (IOException e)
        {
            MainApplication.logException(e);
        }
        long timeInMillisec = 0;
        try
        {
            if (duration == null)
            {
                // MediaPlayer.create returns null when it cannot open the file; the resulting
                // exception is caught below and the result stays 0.
                MediaPlayer mp = MediaPlayer.create(this.context, Uri.parse(videoFile.getAbsolutePath()));
                timeInMillisec = mp.getDuration();
                mp.release();
            }
            else
            {
                timeInMillisec = Long.parseLong(duration);
            }
        }
        catch (Exception e2)
        {
            MainApplication.logException(e2);
        }
        return timeInMillisec;
    }

    /**
     * Queues a stream-copy join using ffmpeg's concat demuxer, which reads src as a text list of
     * "file '<path>'" lines; -safe 0 lets that list hold absolute paths. Returns dst so callers
     * can chain it.
     */
    public String joinVideos(String src, String dst, FfmpegApi.CommandCallback callback)
    {
        List<String> cmds = new ArrayList();
        cmds.add("-f");
        cmds.add("concat");
        cmds.add("-safe");
        cmds.add("0");
        cmds.add("-i");
        cmds.add(src);
        cmds.add("-preset");
        cmds.add(getPreset());
        cmds.add("-c");
        cmds.add("copy");
        cmds.add(dst);
        enqueue(cmds, callback);
        Logger.logInfo("makeCommandJoinVideo", joinArgs(cmds));
        return dst;
    }

    /**
     * Queues a re-encode to mpeg4 with the video played backwards; audio is either reversed with
     * areverse or dropped with -an. ffmpeg's reverse and areverse filters hold the whole input in
     * memory, so the input length drives memory use.
     */
    public String reverseVideo(String src, String dst, boolean withSound, FfmpegApi.CommandCallback callback)
    {
        List<String> cmds = new ArrayList();
        cmds.add("-i");
        cmds.add(src);
        cmds.add("-preset");
        cmds.add(getPreset());
        cmds.add("-vcodec");
        cmds.add("mpeg4");
        if (withSound)
        {
            cmds.add("-af");
            cmds.add("areverse");
        }
        else
        {
            cmds.add("-an");
        }
        cmds.add("-vf");
        cmds.add("reverse");
        cmds.add(dst);
        enqueue(cmds, callback);
        Logger.logInfo("makeCommandReverse", joinArgs(cmds));
        return dst;
    }

    /**
     * Maps encode mode 0, 1 and 2 to ultrafast, medium and slower; any other value also gets
     * ultrafast.
     */
    private String getPreset()
    {
        switch (this.settings.getEncodeMode())
        {
            case 0:
                return "ultrafast";
            case 1:
                return "medium";
            case 2:
                return "slower";
            default:
                return "ultrafast";
        }
    }

    /**
     * Lies inside the temp dir, so deleting the temp dir also removes the segments.
     */
    public String getSegmentDir()
    {
        return this.settings.getTempDir() + File.separator + ".tempdata" + File.separator + "SPLIT_SEGMENT";
    }

    public String getTempDir()
    {
        return this.settings.getTempDir() + File.separator + ".tempdata";
    }

    /**
     * Empties dstDir, then queues one stream-copy command that cuts src at every full 2 seconds.
     * Example: 7500 ms gives numSeg 3 and the cut list "2,4,6", so ffmpeg writes four files, the
     * last about 1.5 s long. With stream copy ffmpeg can cut only at keyframes, so real segment
     * lengths can differ. The source must be at least 2000 ms long: with numSeg 0 the list stays
     * empty and substring(0, -1) throws.
     */
    public void splitSegments(String src, String dstDir, boolean withAudio, FfmpegApi.CommandCallback callback)
    {
        FileOps.deleteFile(new File(dstDir), this.context);
        FileOps.recreateDir(new File(dstDir), this.context);
        List<String> cmds = new ArrayList();
        long time = 0;
        int iTime = 0;
        int numSeg = (int) (getVideoDurationMs(new File(src)) / 2000);
        String arg_Time = "";
        int i = 0;
        // cut points every 2 seconds, in whole seconds
        while (i < numSeg)
        {
            // iTime is the running cut time in ms, converted to whole seconds for the list.
            iTime = (int) (time + 2000);
            time = iTime;
            arg_Time += (iTime / 1000) + ",";
            i++;
        }
        // Drops the trailing comma.
        arg_Time = arg_Time.substring(0, arg_Time.length() - 1);
        cmds.add("-i");
        cmds.add(src);
        cmds.add("-f");
        cmds.add("segment");
        cmds.add("-segment_times");
        cmds.add(arg_Time);
        cmds.add("-vcodec");
        cmds.add("copy");
        if (withAudio)
        {
            cmds.add("-acodec");
            cmds.add("copy");
        }
        else
        {
            cmds.add("-an");
        }
        cmds.add("-map");
        cmds.add("0");
        // Six-digit zero padding makes the file names sort in numeric order, which ExecuteService
        // relies on when it sorts the segments.
        cmds.add(dstDir + File.separator + "video%06d.mp4");
        enqueue(cmds, callback);
        Logger.logInfo("makeCommandSplitSegmentVideo", joinArgs(cmds));
    }


    /**
     * With one range, a single stream-copy cut writes straight to dst and carries the callback.
     * Otherwise each range is cut to its own file in the SPLIT dir without a callback, a concat
     * list of those files is written at once, and a join to dst carrying the callback is queued
     * last; three ranges queue cut, cut, cut, join. An empty list takes the multi-range branch
     * with no cuts. Each range array holds start and end at indexes 0 and 1.
     */
    public String trimVideo(String src, List<Integer[]> listTime, String dst, boolean withSound, FfmpegApi.CommandCallback callback)
    {
        String inputFile;
        final List<String> listSrc = new ArrayList();
        List<String> cmds = new ArrayList();
        // Wiped and recreated on every call, so cut files from an earlier job never reach the
        // list.
        final String dir = this.settings.getTempDir() + File.separator + ".tempdata" + File.separator + "SPLIT";
        FileOps.deleteFile(new File(dir), this.context);
        FileOps.recreateDir(new File(dir), this.context);
        int i = 0;
        if (listTime.size() == 1)
        {
            inputFile = src;
            cmds.add("-i");
            cmds.add(inputFile);
            cmds.add("-vcodec");
            cmds.add("copy");
            if (withSound)
            {
                cmds.add("-acodec");
                cmds.add("copy");
            }
            else
            {
                cmds.add("-an");
            }
            cmds.add("-ss");
            cmds.add(TimeFormatter.formatDuration(listTime.get(0)[0].intValue()));
            cmds.add("-to");
            cmds.add(TimeFormatter.formatDuration(listTime.get(0)[1].intValue()));
            cmds.add(dst);
            enqueue(cmds, callback);
            Logger.logInfo("makeCommandSplitVideo", joinArgs(cmds));
            cmds.clear();
        }
        else
        {
            // cut each range to its own file, then join them through a concat list
            while (i < listTime.size())
            {
                cmds.add("-i");
                cmds.add(src);
                cmds.add("-vcodec");
                cmds.add("copy");
                if (withSound)
                {
                    cmds.add("-acodec");
                    cmds.add("copy");
                }
                else
                {
                    cmds.add("-an");
                }
                cmds.add("-ss");
                cmds.add(TimeFormatter.formatDuration(listTime.get(i)[0].intValue()));
                cmds.add("-to");
                cmds.add(TimeFormatter.formatDuration(listTime.get(i)[1].intValue()));
                // Must match the path added to listSrc on the next line, since the join reads its
                // input from that list.
                cmds.add(dir + File.separator + "video" + String.format(Locale.US, "%06d.mp4", Integer.valueOf(i)));
                listSrc.add(dir + File.separator + "video" + String.format(Locale.US, "%06d.mp4", Integer.valueOf(i)));
                enqueue(cmds);
                Logger.logInfo("makeCommandSplitVideo", joinArgs(cmds));
                cmds.clear();
                i++;
            }
            // The list file is written now, while the commands are being built, and read only when
            // the join command runs.
            String content = "";
            for (String string : listSrc)
            {
                content = content + "file '" + string + "'\n";
            }
            try
            {
                OutputStream output = FileOps.openOutputStream(new File(getTempDir() + File.separator + "SplitVideo.txt"), this.context);
                try {
                    output.write(content.getBytes());
                } finally {
                    output.close();
                }
            } catch (Exception e)
            {
                // A failed write is only printed; the join is still queued.
                e.printStackTrace();
            }
            Benchmark.getInstance().logElapsed("ApiFFMpeg", "finished write file");
            String listPath = getTempDir() + File.separator + "SplitVideo.txt";
            joinVideos(listPath, dst, callback);
        }
        return dst;
    }

    /**
     * Used only to build log text; each argument is followed by a space, including the last.
     */
    private String joinArgs(String[] args)
    {
        int length = args.length;
        String output = "";
        for (int i = 0; i < length; i++)
        {
            output = output + args[i] + " ";
        }
        return output;
    }

    private String joinArgs(List<String> args)
    {
        String output = "";
        for (String arg : args)
        {
            output = output + arg + " ";
        }
        return output;
    }

    /**
     * Pairs one ffmpeg argument array with the callback to run when that command finishes.
     */
    private class Command
    {
        private String[] args;
        private FfmpegApi.CommandCallback callback;

        public Command(String[] args, FfmpegApi.CommandCallback callback)
        {
            this.args = args;
            this.callback = callback;
        }

        public String[] getArgs()
        {
            return this.args;
        }

        public FfmpegApi.CommandCallback getCallback()
        {
            return this.callback;
        }
    }

    /**
     * Runs when its command finishes; true tells the finish handler to stop, and false lets it
     * continue with the queue.
     */
    public interface CommandCallback
    {
        boolean execute();
    }

    /**
     * onProgress gets each ffmpeg output line; onStep gets the runNextCommand label after a
     * command when more remain, or FINAL after the last one.
     */
    public interface ProgressListener
    {
        void onProgress(String message);

        void onStep(String step, String message);
    }
}
