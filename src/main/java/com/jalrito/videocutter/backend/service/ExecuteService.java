/*
 * Runs one reverse-video job per intent on the IntentService worker thread. It reads the source
 * path, output path, sound flag and JSON trim ranges from the extras, then builds an FfmpegApi
 * whose load-success hook sets the progress listener and queues the trim into a temporary
 * videojoin.mp4. When the trim finishes, a clip of at most 2000 ms is reversed in one pass; a
 * longer one is split into segments, each segment is reversed, and the reversed parts are joined
 * in reverse order into the output path. Progress is broadcast under ACTION_RESULT_KEY, and the
 * worker thread waits on a latch until the FINAL step or a failure releases it.
 */
package com.jalrito.videocutter.backend.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrito.reversevideo.R;
import com.jalrito.utilscommon.ServiceConstants;
import com.jalrito.utilscommon.kts.Benchmark;
import com.jalrito.utilscommon.kts.Logger;
import com.jalrito.videocutter.ErrorActivity;
import com.jalrito.videocutter.ShowVideoEdited;
import com.jalrito.videocutter.backend.FfmpegApi;
import com.jalrito.videocutter.util.AppUtils;
import com.jalrito.videocutter.util.FileOps;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ExecuteService extends IntentService
{
    /**
     * Parsed from the VIDEO_LIST_TRIM JSON; each array holds a start and an end at indexes 0 and
     * 1, handed to FfmpegApi.trimVideo.
     */
    private List<Integer[]> trimRanges;
    private BroadcastReceiver receiver;
    private boolean keepSound;
    private String inputPath;
    private String finalPath;
    private String pendingText;
    private FfmpegApi editor;
    private ArrayList<Object> pendingItems;
    /**
     * Percentage last computed for the segment path; set to 0 when each job starts.
     */
    public int progress;
    /**
     * Counts REVERSE and FINAL steps of the segment path; reset for each intent.
     */
    private int reverseStep;
    /**
     * Null unless the segment path is taken; when set, it holds the reversed segment paths in join
     * order, and its size fixes the progress denominator.
     */
    private List<String> reversedPaths;
    /**
     * Count 1, made anew for each intent: released only when the load or the segment step fails,
     * or the FINAL step is reported.
     */
    private CountDownLatch latch;

    public ExecuteService()
    {
        // The name given to IntentService labels its worker thread.
        super("com.jalrito.reverservideo");
        this.pendingText = "";
        this.receiver = new BroadcastReceiver()
        {
            public void onReceive(Context context, Intent intent)
            {
            }
        };
        this.pendingItems = new ArrayList();
        this.reverseStep = 0;
    }

    public ExecuteService(String name)
    {
        super(name);
        this.pendingText = "";
        this.receiver = new BroadcastReceiver()
        {
            public void onReceive(Context context, Intent intent)
            {
            }
        };
        this.pendingItems = new ArrayList();
        this.reverseStep = 0;
    }

    public void onCreate()
    {
        super.onCreate();
    }

    public void showProgress(int progress, String title)
    {
        showProgress(progress, title, false);
    }

    /**
     * Every broadcast carries the current output path; isFinished set to true marks the last one
     * of a job.
     */
    public void showProgress(int progress, String title, boolean isFinished)
    {
        Intent broadcastIntent = new Intent(ServiceConstants.ACTION_RESULT_KEY);
        broadcastIntent.putExtra("INTENT_RESULT_PROGRESS", progress);
        broadcastIntent.putExtra("INTENT_RESULT_TITLE", title);
        broadcastIntent.putExtra("VIDEO_FINAL", this.finalPath);
        broadcastIntent.putExtra("INTENT_FINISH", isFinished);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Blocks until the job ends, so IntentService handles the next queued intent only after this
     * one has released its latch.
     */
    protected void onHandleIntent(Intent intent)
    {
        Logger.logInfo("ExecuteService", "onHandleIntent");
        // Intents queued to the same service run one after another, each with its own latch and
        // progress steps.
        this.latch = new CountDownLatch(1);
        this.reversedPaths = null;
        this.reverseStep = 0;
        this.inputPath = intent.getStringExtra("VIDEO_SRC");
        this.finalPath = intent.getStringExtra("VIDEO_FINAL");
        this.keepSound = intent.getBooleanExtra("CHECK_SOUND", false);
        String listTrim = intent.getStringExtra("VIDEO_LIST_TRIM");
        // The anonymous TypeToken subclass keeps the generic type List<Integer[]> so that Gson can
        // build the arrays.
        this.trimRanges = new Gson().fromJson(listTrim, new TypeToken<List<Integer[]>>()
        {
        }.getType());

        // Captured for the total elapsed time logged with each step.
        final long startTime = System.currentTimeMillis();
        // The whole pipeline starts from onLoadSuccess; a load failure goes straight to the error
        // screen and releases the latch.
        this.editor =  new FfmpegApi(this)
        {
            // Also called from the segment callback below to end a job that failed after loading.
            protected void onLoadFailure(String title, String message)
            {
                super.onLoadFailure(title, message);
                Logger.logInfo("ExecuteService", "loadBinary onFailure");
                Intent intent = new Intent(ExecuteService.this, ErrorActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("TITLE", title);
                intent.putExtra(ServiceConstants.MESSAGE_KEY, message);
                ExecuteService.this.startActivity(intent);
                ExecuteService.this.releaseLatch();
            }

            protected void onLoadSuccess()
            {
                Logger.logInfo("ExecuteService", "loadBinary onSuccess");
                super.onLoadSuccess();
                // Must be set before the first runNextCommand, because FfmpegApi calls the
                // listener without a null check.
                ExecuteService.this.editor.setListener(new FfmpegApi.ProgressListener()
                {
                    public void onStep(String step, String title)
                    {
                        // INIT steps appear between the cuts of a multi-range trim and only repeat
                        // the current progress.
                        if ("INIT".equals(step))
                        {
                            ExecuteService.this.showProgress(ExecuteService.this.progress, ExecuteService.this.getString(R.string.reversing) + ExecuteService.this.getString(R.string.ellipsis));
                        }
                        if ("REVERSE".equals(step))
                        {
                            if (ExecuteService.this.reversedPaths != null)
                            {
                                ExecuteService.this.reverseStep++;
                                // Example: four segments queue four reverses and one join, with
                                // denominator 5; the four REVERSE steps give 20, 40, 60 and 80,
                                // and FINAL gives 100.
                                ExecuteService.this.progress = (ExecuteService.this.reverseStep * 100) / (ExecuteService.this.reversedPaths.size() + 1);
                                ExecuteService.this.showProgress(ExecuteService.this.progress, ExecuteService.this.getString(R.string.reversing) + ExecuteService.this.getString(R.string.ellipsis));
                            }
                            else
                            {
                                ExecuteService.this.showProgress(100, ExecuteService.this.getString(R.string.reversing) + ExecuteService.this.getString(R.string.ellipsis));
                            }
                        }
                        if ("FINAL".equals(step))
                        {
                            if (ExecuteService.this.reversedPaths != null)
                            {
                                ExecuteService.this.reverseStep++;
                                ExecuteService.this.progress = (ExecuteService.this.reverseStep * 100) / (ExecuteService.this.reversedPaths.size() + 1);
                                ExecuteService.this.showProgress(ExecuteService.this.progress, ExecuteService.this.getString(R.string.completed),true);
                            }
                            else
                            {
                                // In the single-pass path no segment list exists, so completion is
                                // shown as 100 directly.
                                ExecuteService.this.showProgress(100, ExecuteService.this.getString(R.string.completed), true);
                            }
                            // Makes the finished file visible to media apps before the result
                            // screen opens.
                            ExecuteService.this.scanMediaFile(ExecuteService.this.finalPath);
                            Intent intent = new Intent(ExecuteService.this, ShowVideoEdited.class);
                            // Starting an activity from a Service needs a new task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("VIDEO_FINAL", ExecuteService.this.finalPath);
                            ExecuteService.this.startActivity(intent);
                            // Lets onHandleIntent return, which ends this job.
                            ExecuteService.this.releaseLatch();
                        }
                        Logger.logInfo("ExecuteService", "finishedALL" + (System.currentTimeMillis() - startTime) + " progress" + ExecuteService.this.progress + "step" + step);
                    }

                    // Sends each ffmpeg output line as its own broadcast, flagged INTENT_PROGRESS,
                    // separate from the percentage broadcasts.
                    public void onProgress(String title)
                    {
                        Logger.logInfo("ExecuteService", "process" + title);
                        Intent broadcast = new Intent(ServiceConstants.ACTION_RESULT_KEY);
                        broadcast.putExtra("INTENT_PROGRESS", true);
                        broadcast.putExtra("INTENT_PROGRESS_TITLE", title);
                        ExecuteService.this.sendBroadcast(broadcast);
                    }
                });
                // Removes files left in the temp dir by an earlier job before the trim writes
                // there.
                ExecuteService.this.clearTempDir();
                ExecuteService.this.progress = 0;
                ExecuteService.this.showProgress(ExecuteService.this.progress, ExecuteService.this.getString(R.string.initiating) + ExecuteService.this.getString(R.string.ellipsis));
                // The trim goes to videojoin.mp4 in the temp dir rather than to the output path;
                // its callback decides how to reverse it.
                ExecuteService.this.editor.trimVideo(ExecuteService.this.inputPath, ExecuteService.this.trimRanges, ExecuteService.this.editor.getTempDir() + File.separator + "videojoin.mp4", ExecuteService.this.keepSound, new FfmpegApi.CommandCallback()
                {
                    public boolean execute()
                    {
                        // short clips are reversed in one pass, longer ones segment by segment
                        if (ExecuteService.this.editor.getVideoDurationMs(new File(ExecuteService.this.editor.getTempDir() + File.separator + "videojoin.mp4")) <= 2000)
                        {
                            ExecuteService.this.editor.reverseVideo(ExecuteService.this.editor.getTempDir() + File.separator + "videojoin.mp4", ExecuteService.this.finalPath, ExecuteService.this.keepSound, new FfmpegApi.CommandCallback()
                            {
                                public boolean execute()
                                {
                                    // The intermediate clip is deleted once reversed; false lets
                                    // FfmpegApi report FINAL.
                                    FileOps.deleteFile(new File(ExecuteService.this.editor.getTempDir() + File.separator + "videojoin.mp4"), ExecuteService.this.getApplicationContext());
                                    return false;
                                }
                            });
                            // REVERSE is the label that onStep receives while further commands
                            // remain.
                            ExecuteService.this.editor.runNextCommand("REVERSE");
                        }
                        else
                        {
                            // The split runs alone in the queue; its callback below queues the
                            // reverses and the join only after the segment files exist.
                            ExecuteService.this.editor.splitSegments(ExecuteService.this.editor.getTempDir() + File.separator + "videojoin.mp4", ExecuteService.this.editor.getSegmentDir(), ExecuteService.this.keepSound, new FfmpegApi.CommandCallback()
                            {
                                public boolean execute()
                                {
                                    try {
                                        List<String> listReverse = new ArrayList();
                                        // listFiles returns null if the directory is missing,
                                        // which throws here and ends the job through the catch
                                        // below.
                                        File[] segmentFiles = new File(ExecuteService.this.editor.getSegmentDir()).listFiles();
                                        // segments must be in playback order before the reversed list is joined backwards
                                        Arrays.sort(segmentFiles);
                                        for (File file : segmentFiles) {
                                            listReverse.add(file.getAbsolutePath());
                                        }
                                        String segmentList = "";
                                        for (String segmentPath : listReverse) {
                                            segmentList = segmentList + "file '" + segmentPath + "'\n";
                                        }
                                        OutputStream output = FileOps.openOutputStream(new File(ExecuteService.this.editor.getTempDir() + File.separator + "file.txt"), ExecuteService.this.getApplicationContext());
                                        try {
                                            output.write(segmentList.getBytes());
                                        } finally {
                                            output.close();
                                        }
                                        Benchmark.getInstance().logElapsed("ExecuteService", "finished write file");
                                        ExecuteService.this.reversedPaths = new ArrayList();
                                        for (String segment : listReverse) {
                                            // Replaces the last four characters, ".mp4", so
                                            // video000003.mp4 becomes video000003reversed.mp4 in
                                            // the same directory; the directory listing was taken
                                            // before these files exist.
                                            String reversedPath = segment.substring(0, segment.length() - 4) + "reversed.mp4";
                                            String dstPath = ExecuteService.this.editor.reverseVideo(segment, reversedPath, ExecuteService.this.keepSound, new FfmpegApi.CommandCallback() {
                                                public boolean execute() {
                                                    // Each source segment is deleted after its own
                                                    // reverse finishes; false keeps the queue moving.
                                                    FileOps.deleteFile(new File(segment), ExecuteService.this.getApplicationContext());
                                                    return false;
                                                }
                                            });
                                            ExecuteService.this.reversedPaths.add(dstPath);
                                        }
                                        // Example: segments 0 to 3 are joined as 3, 2, 1, 0, each
                                        // already reversed, which plays the whole clip backwards.
                                        Collections.reverse(ExecuteService.this.reversedPaths);
                                        try {
                                            String reverseList = "";
                                            for (String reversed : ExecuteService.this.reversedPaths) {
                                                reverseList = reverseList + "file '" + reversed + "'\n";
                                            }
                                            OutputStream outputR = FileOps.openOutputStream(new File(ExecuteService.this.editor.getTempDir() + File.separator + "file_reverse.txt"), ExecuteService.this.getApplicationContext());
                                            try {
                                                outputR.write(reverseList.getBytes());
                                            } finally {
                                                outputR.close();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            // the join needs this list, so the job ends below
                                            throw ex;
                                        }
                                        // Joined straight into the output path; the callback
                                        // empties the segment dir and returns false, so the FINAL
                                        // step follows.
                                        ExecuteService.this.editor.joinVideos(ExecuteService.this.editor.getTempDir() + File.separator + "file_reverse.txt", ExecuteService.this.finalPath, new FfmpegApi.CommandCallback() {
                                            public boolean execute() {
                                                FileOps.clearDir(new File(ExecuteService.this.editor.getSegmentDir()), ExecuteService.this.getApplicationContext());
                                                return false;
                                            }
                                        });
                                        // Starts the chain only after every reverse and the join
                                        // are queued, so the queue cannot run empty in between.
                                        ExecuteService.this.editor.runNextCommand("REVERSE");
                                    } catch (Exception ex2) {
                                        ex2.printStackTrace();
                                        // Ends the job as a failed load does: the error screen,
                                        // then the latch.
                                        onLoadFailure(ExecuteService.this.getString(R.string.warning), AppUtils.getStackTraceString(ex2));
                                    }
                                    // true stops FfmpegApi from advancing, since the reverse chain
                                    // was already started above, or the job has failed.
                                    return true;
                                }
                            });
                            // Runs under the SPLIT_SEGMENT label; since its callback returns true,
                            // that label never reaches onStep.
                            ExecuteService.this.editor.runNextCommand("SPLIT_SEGMENT");
                        }
                        // true stops FfmpegApi after the trim, because this callback has already
                        // started the next command itself.
                        return true;
                    }
                });
                // Runs the first trim command; with several ranges, the rest follow under the INIT
                // label.
                ExecuteService.this.editor.runNextCommand("INIT");
            }
        };
        // keep the worker thread alive until the ffmpeg work reports its end
        try
        {
            // If interrupted, the stack trace is printed and the method returns without the job
            // having finished.
            this.latch.await();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    private void releaseLatch()
    {
        this.latch.countDown();
    }

    /**
     * Deletes the whole .tempdata dir, including the SPLIT and SPLIT_SEGMENT subdirs; needs editor
     * to have been created.
     */
    private void clearTempDir()
    {
        FileOps.deleteFile(new File(this.editor.getTempDir()), getApplicationContext());
    }

    /**
     * IntentService destroys the service once its queued intents are done; any ffmpeg command
     * still running is killed here.
     */
    public void onDestroy()
    {
        clearTempDir();
        if (this.editor != null)
        {
            this.editor.killRunningProcesses();
        }
        Logger.logInfo("ExecuteService", "onDestroy");
        super.onDestroy();
    }

    /**
     * Registers the output twice: once through MediaScannerConnection and once through the
     * media-scanner broadcast, with a file URI built from the raw path.
     */
    public void scanMediaFile(String RealPathVideo)
    {
        scanFinalVideo();
        try
        {
            Uri contentUri = Uri.parse("file://" + RealPathVideo);
            Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        }
        catch (Exception ex)
        {
            Log.e("com.jalrito.reverservideo", "Error : " + ex.getMessage());
        }
    }

    public void scanFinalVideo()
    {
        // A null MIME type list lets the scanner work out the type from the file itself.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{this.finalPath}, null, new MediaScannerConnection.OnScanCompletedListener()
        {
            public void onScanCompleted(String path, Uri uri)
            {
                // this is the scan listener, so its toString serves as the log tag.
                Logger.logInfo(this.toString(), "SCAN COMPLETED: " + path);
            }
        });
    }
}
