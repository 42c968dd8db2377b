/*
 * Runs FFmpeg editing jobs one at a time from a single shared queue. Public methods such as
 * extractFrame, trimVideo and writeName build an argument array and wrap it in an EditJob with its
 * callbacks and output path, then enqueue it. runNext starts the head of the queue only when the
 * binary has loaded and no command is running, and each command's finish handler starts the next
 * one. On success a job's output path is delivered, except that reversal chains into stages: the
 * chunks found in .VideoSplit are reversed, then concatenated in backward order, and the working
 * folders are deleted. getInstance sets the context and loads the binary, so it must be called
 * before anything else.
 */
package app.gadget.videopename.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Video editing object
 * Handles queueing and execution of FFmpeg editing tasks
 */

public class VideoEditor {

    /**
     * This value is passed to -threads for each chunk reversal; "auto" lets FFmpeg choose the
     * count.
     */
    private String threadCount = "auto";

    /**
     * A first-in, first-out list of commands waiting to run; index 0 runs next.
     */
    private List<String[]> pendingCommands = new ArrayList<>();
    /**
     * Arrays use identity for equals and hashCode, so a job can only be found with the same array
     * instance that was queued, and two equal commands stay separate entries.
     */
    private Map<String[], VideoEditor.EditJob> jobsByCommand = new HashMap<>();
    private FFmpeg ffmpeg;

    /**
     * This flag turns true only when loadBinary succeeds; until then runNext leaves commands
     * queued, and the load success handler drains them.
     */
    private boolean ready = false;

    /**
     * The single instance is created eagerly, and its context stays null until getInstance runs
     * init.
     */
    private static VideoEditor instance = new VideoEditor();


    private Context context;

    /**
     * Each call replaces the stored context with the one passed in, so the most recent caller's
     * context is used for dialogs, cache dirs and preferences.
     */
    public static VideoEditor getInstance(Context context){
        instance.init(context);
        return instance;
    }
    private VideoEditor(){

    }

    private void init(Context context){
        this.context = context;
        loadFFmpeg();

    }


    /**
     * The operation decides how the success handler finishes a job and which step label its
     * progress text shows.
     */
    public enum Operation{
        UNKNOWN, EXTRACTIMAGE, EXTRACTTHUMBS,
        EXTRACTAUDIO, TRANSCODEVIDEO,
        REPLACEAUDIO, LOOPAUDIO,
        LOOP, MERGEAUDIOMIX,
        AUDIOVOLUME, PLAYBACKSPEED,
        REVERSE, REVERSECHUNKS,
        REVERSECONCAT, ROTATEREFLECT,
        CROP, OVERLAY,
        FILTER, CUTOUT,
        TRIMAUDIO, TRIM,VideoPeName
    }



    /**
     * Holds one queued command's bookkeeping; because it is an inner class, each instance also
     * refers to the enclosing editor.
     */
    public class EditJob{
        final VideoEditor owner;
        public Operation operation;
        /**
         * When false, no start, progress or completion text reaches progressCallback, but
         * resultCallback still fires.
         */
        public boolean notifyEnabled = true;

        public String outputPath;
        /**
         * The number of frames expected in the output; above zero, progress lines are turned into
         * a percentage.
         */
        public int totalFrames;
        EditorCallbacks.ProgressListener progressCallback;
        EditorCallbacks.ResultCallback resultCallback;
        /**
         * On a reversal job this is set to the last chunk's command, and success of a command
         * equal to it starts the concat stage.
         */
        public String[] lastChunkCommand;
        /**
         * On success of an EXTRACTTHUMBS job, the output path is saved in the thumbnail cache
         * under this key.
         */
        public String thumbnailKey;
        public EditJob(VideoEditor owner) {
            this.owner = owner;
        }
    }

    /**
     * The command and its job are recorded first, then runNext is tried at once; if FFmpeg is busy
     * or not yet loaded, runNext returns and the command stays queued.
     */
    private void enqueue(VideoEditor.EditJob job, String[] command){
        synchronized (this){
            pendingCommands.add(command);
            jobsByCommand.put(command, job);
            runNext();
        }
    }

    //execute the next pending FFmpeg command
    private void runNext(){
        // Holding the editor's lock keeps two callers from both taking the head of the queue.
        synchronized (this){
            //check ffmpeg ready state
            if (!ready || ffmpeg.isFFmpegCommandRunning()) {
                return;
            }
            // there are no pending commands
            if (pendingCommands.size() == 0) {
                return;
            }
            //get the command and remove from array
            final String[] command = pendingCommands.get(0);
            pendingCommands.remove(0);
            // currentJob is shared by this handler's start, progress and finish callbacks and is
            // replaced when the next command starts, while onSuccess and onFailure look the job up
            // by command instead.
            currentJob = jobsByCommand.get(command);

            try {

                for (String c : command) {
                    Log.i("hh", "executeNextFFmpegCommand: " + c);
                }
                //execute the command
                ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                    @Override
                    public void onFinish() {

                        Log.d("VideoEditor", "Finished command : ffmpeg " + command);
                        if(currentJob!=null){
                            if(currentJob.notifyEnabled && currentJob.progressCallback!=null) {
                                currentJob.progressCallback.onComplete("Completed " + currentJob.operation.toString());
                            }
                        }

                        // Calling runNext here is what drains the queue, because enqueue can only
                        // start a command while nothing is running.
                        runNext();
                    }

                    @Override
                    public void onFailure(String message) {
                        Log.d("VideoEditor", "FAILED with output : " + message);
                        // The caller learns of the failure from a null result, and no broken output stays.
                        EditJob job = jobsByCommand.remove(command);
                        if (job.outputPath != null) {
                            new File(job.outputPath).delete();
                        }
                        if (job.resultCallback != null) {
                            job.resultCallback.onResult(null);
                        }
                    }

                    @Override
                    public void onStart() {

                        if(currentJob!=null){
                            if(currentJob.notifyEnabled && currentJob.progressCallback!=null)
                                currentJob.progressCallback.onStart("Processing - please wait...");
                        }

                    }

                    @Override
                    public void onProgress(String message) {


                        Log.d("VideoEditor", "Started command : ffmpeg " + command);
                        //if known number of frames, use frame metric as progress
                        if(currentJob.totalFrames > 0){

                            String label = "";
                            // Only the three reversal stages label their progress; every other
                            // operation gets an empty label.
                            if(currentJob.operation== Operation.REVERSE){
                                label = "step 1 of 3 ";
                            }else if(currentJob.operation== Operation.REVERSECHUNKS){
                                label = "step 2 of 3 ";
                            }else if(currentJob.operation== Operation.REVERSECONCAT){
                                label = "step 3 of 3 ";
                            }

                            // parseFrame gives -1 when the line carries no frame count, and such
                            // lines send no progress.
                            int frame = parseFrame(message);
                            if(frame > 0) {
                                // For example, a REVERSECHUNKS job with totalFrames 300 and a line
                                // holding frame=150 reports "Processing step 2 of 3 - 50%";
                                // Math.min caps the figure at 100 when more frames come out than
                                // were counted.
                                String out = "Processing " + label +"- "+ Math.min(100, (int) ( ((float) frame / (float) currentJob.totalFrames) * 100f) ) + "%";

                                if(currentJob!=null){
                                    if(currentJob.notifyEnabled && currentJob.progressCallback!=null)
                                        currentJob.progressCallback.onProgress(out);
                                }

                                Log.d("VideoEditor", "progress : " + message);
                            }
                        }

                        //this message includes updates about processing progress
                        Log.d("VideoEditor", "progress : " + message);
                    }

                    @Override
                    public void onSuccess(String message) {

                        // The entry is looked up rather than removed here, because each branch
                        // below removes it itself.
                        Operation operation = jobsByCommand.get(command).operation;
                        EditJob job = jobsByCommand.get(command);

                        //indicates command has completed successfully
                        Log.d("VideoEditor", "SUCCESS with output : " + message);
                        //if it's a thumbnail extraction command
                        if(operation == Operation.EXTRACTTHUMBS) {
                            //remove from the command cache
                            jobsByCommand.remove(command);
                            //fire the result callback
                            if (job.resultCallback != null) {
                                // The callback receives the output path before that path is
                                // written to the thumbnail cache.
                                job.resultCallback.onResult(job.outputPath);
                            }
                            //add thumbnail to cache

                            Preferences.putThumbnail(context, job.thumbnailKey, job.outputPath);

                        //if it's a video reverse command
                        }else if(operation == Operation.REVERSE){
                            jobsByCommand.remove(command);
                            // A finished first stage starts the second, which reverses every chunk
                            // in .VideoSplit and passes on the same callbacks.
                            reverseChunks(job.progressCallback, job.resultCallback);

                        //if it's a chunked reverse operation
                        }else if(operation == Operation.REVERSECHUNKS){
                            jobsByCommand.remove(command);
                            //execution of last chunk post-operations
                            if(Arrays.equals(command, job.lastChunkCommand)){
                                concatReverseParts(job.progressCallback, job.resultCallback);
                            }

                        }else if (operation == Operation.REVERSECONCAT){
                            jobsByCommand.remove(command);
                            // Stage 3 finished, so the split and reversed working folders in the
                            // cache dir are removed before the final path is returned.
                            File cacheDir = context.getCacheDir();
                            File videoPartsReverse = new File(cacheDir, ".VideoPartsReverse");
                            File videoSplit = new File(cacheDir, ".VideoSplit");
                            if(videoSplit.exists())deleteRecursive(videoSplit);
                            if(videoPartsReverse.exists())deleteRecursive(videoPartsReverse);
                            if (job.resultCallback != null) {
                                job.resultCallback.onResult(job.outputPath);
                            }
                        }else if (operation == Operation.REPLACEAUDIO) {
                            jobsByCommand.remove(command);
                            if (job.resultCallback != null) {
                                job.resultCallback.onResult(job.outputPath);
                            }
                        }else if (operation == Operation.PLAYBACKSPEED || operation == Operation.ROTATEREFLECT || operation == Operation.EXTRACTIMAGE
                                || operation == Operation.CROP || operation == Operation.OVERLAY || operation == Operation.FILTER
                                || operation == Operation.TRANSCODEVIDEO || operation == Operation.LOOPAUDIO || operation == Operation.LOOP || operation == Operation.MERGEAUDIOMIX ||
                                operation == Operation.AUDIOVOLUME || operation == Operation.TRIMAUDIO || operation == Operation.TRIM || operation == Operation.CUTOUT){
                            jobsByCommand.remove(command);
                            if (job.resultCallback != null) {
                                job.resultCallback.onResult(job.outputPath);
                            }
                        }else if (operation == Operation.VideoPeName){
                            jobsByCommand.remove(command);
                            if (job.resultCallback != null) {
                                job.resultCallback.onResult(job.outputPath);
                            }
                        }
                    }
                });
            } catch (FFmpegCommandAlreadyRunningException e) {
                Log.e("VideoEditor", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Deletes children depth-first before the directory itself, since a non-empty directory cannot
     * be deleted. It returns false at the first child that fails, leaving the remaining entries in
     * place, and a null listing counts as having no children.
     */
    static public boolean deleteRecursive(File fileOrDirectory) {
        boolean unlinked = false;
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null)
                for (File child : children)
                    if(!deleteRecursive(child))
                        return false;
        }

        unlinked = fileOrDirectory.delete();

        return unlinked;
    }
    private EditJob currentJob;
    /**
     * Gets the library's FFmpeg instance once, then loads the binary for as long as ready is
     * false. Loading is asynchronous, so commands queued in the meantime wait until onSuccess sets
     * ready and calls runNext. After a failed load the dialog is shown and ready stays false, so
     * queued commands do not start.
     */
    private void loadFFmpeg(){
        try {

            if (ffmpeg == null) {
                Log.d("VideoEditor", "ffmpeg : era nulo");
                ffmpeg = FFmpeg.getInstance(context);
            }
            if(!ready) {
                ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                    @Override
                    public void onFailure() {
                        showUnsupportedDialog();
                    }

                    @Override
                    public void onSuccess() {
                        Log.d("VideoEditor", "ffmpeg : correct Loaded");
                        ready = true;
                        runNext();
                    }
                });
            }
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedDialog();
        } catch (Exception e){
            Log.d("VideoEditor", "EXception no controlada : " + e);
        }
    }

    //present dialog if device not supported
    @SuppressLint("ResourceType")
    private void showUnsupportedDialog() {

        // Showing an AlertDialog needs a context that can host a window; the single OK button only
        // dismisses it.
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Not Supported")
                .setMessage("Device Not Supported")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create().show();
    }

    //extract a single frame from the video as a JPEG
    public void extractFrame(String inputFile, long timeInMillis, EditorCallbacks.ResultCallback resultCallback){
        // Picks the first folder that does not exist among VideoEditor, VideoEditor1, VideoEditor2
        // and so on in the cache dir, so each extraction writes into a new directory.
        File outDir = context.getCacheDir();
        outDir = new File(outDir, "VideoEditor");
        int index = 0;
        while(outDir.exists()){
            index++;
            outDir = new File(outDir.getParentFile(), "VideoEditor"+index);
        }
        outDir.mkdir();
        File outputFile = new File(outDir, "extract_picture"+".jpg");

        EditJob job = new EditJob(this);
        job.resultCallback = resultCallback;
        job.notifyEnabled = false;
        job.operation = Operation.EXTRACTIMAGE;
        // The time is split into whole hours, minutes and seconds, dropping milliseconds: 3723500
        // ms becomes 01:02:03.
        long hours = TimeUnit.MILLISECONDS.toHours(timeInMillis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(timeInMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeInMillis));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(timeInMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMillis));
        Log.i("hh", "extractFrame: "+ String.format("%02d:%02d:%02d", hours, minutes, seconds));
        Log.e("VideoEditor", "extractFrame: src: "+inputFile+" at "+String.format("%02d:%02d:%02d", hours, minutes, seconds) );
        Log.e("VideoEditor", "extractFrame: dest: "+outputFile.getAbsolutePath());
        /*
         * ffmpeg -y -ss HH:MM:SS -i file.mp4 -vframes 1 file.jpg
         */
        job.outputPath = outputFile.getAbsolutePath();
        // Putting -ss before -i seeks the input before decoding, -vframes 1 writes a single frame,
        // and -y overwrites any existing file.
        enqueue(job, new String[]{"-y", "-ss", String.format("%02d:%02d:%02d", hours, minutes, seconds) , "-i", inputFile, "-vframes", "1", outputFile.getAbsolutePath()});
    }



    //keep the range of the video, or cut it out in cutout mode, into a fresh file in the cache dir
    public void trimVideo(String inputFile, long startMillis, long endMillis, boolean cutout,
                          EditorCallbacks.ProgressListener progressCallback, EditorCallbacks.ResultCallback resultCallback){
        EditJob job = new EditJob(this);
        job.progressCallback = progressCallback;
        job.resultCallback = resultCallback;
        job.operation = cutout ? Operation.CUTOUT : Operation.TRIM;
        job.outputPath = freshFile(context.getCacheDir(), "trimvideo").getAbsolutePath();
        // Locale.US keeps a dot as the decimal separator that FFmpeg expects; 1500 ms formats as
        // "1.500".
        String start = String.format(Locale.US, "%.3f", startMillis / 1000.0);
        String end = String.format(Locale.US, "%.3f", endMillis / 1000.0);
        if(cutout){
            // Keeps the frames and samples outside the range and closes the gap in their timestamps.
            String outside = "not(between(t," + start + "," + end + "))";
            // For example, with start 2.000 and end 5.000, content before 2 s and after 5 s is
            // kept, and the later part is renumbered so it follows straight on from 2 s; libx264
            // re-encodes because frames are dropped.
            enqueue(job, new String[]{"-y", "-i", inputFile, "-vf", "select='" + outside + "',setpts=N/FRAME_RATE/TB",
                    "-af", "aselect='" + outside + "',asetpts=N/SR/TB", "-c:v", "libx264", "-preset", "ultrafast", job.outputPath});
        }else{
            // -t limits the output to end minus start: 2000 to 5500 ms gives "3.500" seconds from
            // the seek point.
            String duration = String.format(Locale.US, "%.3f", (endMillis - startMillis) / 1000.0);
            enqueue(job, new String[]{"-y", "-ss", start, "-i", inputFile, "-t", duration,
                    "-c:v", "libx264", "-preset", "ultrafast", job.outputPath});
        }
    }

    //write the name, a transparent PNG, over the whole video into a fresh file in outDir
    public void writeName(String inputFile, String namePng, File outDir, EditorCallbacks.ResultCallback resultCallback){
        // mkdirs creates any missing parent folders, so freshFile can create the output file
        // there.
        outDir.mkdirs();
        EditJob job = new EditJob(this);
        job.resultCallback = resultCallback;
        job.operation = Operation.VideoPeName;
        job.outputPath = freshFile(outDir, "VideoPeName").getAbsolutePath();
        // scale2ref stretches the PNG to the video's size; the audio, where there is one, is copied.
        enqueue(job, new String[]{"-y", "-i", inputFile, "-i", namePng, "-filter_complex",
                "[1:v][0:v]scale2ref[name][video];[video][name]overlay=0:0[out]", "-map", "[out]", "-map", "0:a?",
                "-c:v", "libx264", "-preset", "ultrafast", "-c:a", "copy", job.outputPath});
    }

    /**
     * Takes the first free name: name.mp4, then name1.mp4, and so on. The file is created at once,
     * so jobs queued together get different names.
     */
    private static File freshFile(File dir, String name){
        File file = new File(dir, name + ".mp4");
        try {
            // createNewFile returns false when the name is taken, so the loop tries name1, name2
            // and so on; an IOException stops the search and returns the last tried name without
            // it having been created.
            for (int index = 1; !file.createNewFile(); index++) {
                file = new File(dir, name + index + ".mp4");
            }
        } catch (IOException e) {
            Log.e("VideoEditor", "freshFile: " + e);
        }
        return file;
    }

    //concatenate the reversed video chunks
    private void concatReverseParts(EditorCallbacks.ProgressListener progressCallback, EditorCallbacks.ResultCallback resultCallback) {
        // Concatenates every file present in the folder, which is why reverseChunks empties it
        // before writing. The parts go from the last chunk's to the first's, so the whole video
        // plays backwards.
        File reversePartsDir = new File(context.getCacheDir(), ".VideoPartsReverse");
        File[] files = reversePartsDir.listFiles();
        // Only the number of listed files is used, and the array is refilled by index: with 3
        // files it holds reverse_video2, reverse_video1 and reverse_video0.
        for (int i = 0; i < files.length; i++) {
            files[i] = new File(reversePartsDir, "reverse_video" + (files.length - 1 - i) + ".mp4");
        }
        concatParts(Operation.REVERSECONCAT, files, progressCallback, resultCallback);
    }

    //join video chunks
    private void concatParts(Operation operation, File[] parts, EditorCallbacks.ProgressListener progressCallback, EditorCallbacks.ResultCallback resultCallback){
        File outDir = context.getCacheDir();

        // Arguments are collected as comma-separated text and split on commas later, so each
        // argument, paths included, is cut wherever it holds a comma.
        StringBuilder inList = new StringBuilder();
        StringBuilder filter = new StringBuilder();
        // The encode options go before -filter_complex, and the filter text built below becomes
        // the argument after it.
        filter.append("-threads,5,-r,30,-c:v,libx264,-crf,28,-preset,ultrafast,-strict,experimental,-filter_complex,");
        boolean hasAudio = true;
        for(int i=0; i<parts.length; i++){
            String part = parts[i].getAbsolutePath();
            // hasAudio is reassigned for each part, so after the loop it holds the last part's
            // result, which selects the concat form and the mappings below.
            hasAudio = hasAudio(part);
            inList.append("-i,").append(part).append(",");
            if(hasAudio) {
                // Example with two parts that both have audio: "[0:v:0] [0:a:0] [1:v:0] [1:a:0]
                // concat=n=2:v=1:a=1 [v] [a]". The filter text has no commas, so it stays a single
                // argument after the split.
                filter.append("[").append(i).append(":v:0] [").append(i).append(":a:0] ");
            }else {
                // Without audio, each input contributes only its first video stream label.
                filter.append("[").append(i).append(":v:0]");
            }
        }

        if(hasAudio) {
            // n is the part count, and v=1:a=1 produces one video and one audio output labelled
            // [v] and [a], which the -map arguments pick below.
            filter.append("concat=n=").append(parts.length).append(":v=1:a=1 [v] [a]");
        }else {
            filter.append("concat=n=").append(parts.length).append(":v=1 [v]");
        }

        String[] command = inList.toString().split(",");
        String[] filters = filter.toString().split(",");

        // Uses the same numbering as extractFrame: concatvideo.mp4, then concatvideo1.mp4 and so
        // on, taking the first name that does not exist.
        File outFile = new File(outDir, "concatvideo"+".mp4");
        int index = 0;
        while(outFile.exists()){
            index++;
            outFile = new File(outFile.getParentFile(), "concatvideo"+index+".mp4");
        }

        EditJob job = new EditJob(this);
        job.notifyEnabled=true;
        job.progressCallback = progressCallback;
        job.resultCallback = resultCallback;
        job.operation = operation;
        job.outputPath = outFile.getAbsolutePath();

        /**
         * Some FFMPEG parameters
         * -r: Sets the frame rate (of the output video)
         * -c:v: Tells what codec to use in encoding
         * -preset: Encoding speed preset
         * */

        String[] finalCommandToExecute = null;
        // The final order is the inputs, then the encode options and filter graph, then the stream
        // maps and the output path.
        if(hasAudio) {
            finalCommandToExecute = joinArrays(command, filters, new String[]{"-map", "[v]", "-map", "[a]", outFile.getAbsolutePath()});
        }else {
            finalCommandToExecute = joinArrays(command, filters, new String[]{"-map", "[v]", outFile.getAbsolutePath()});
        }

        enqueue(job, finalCommandToExecute);
    }

    /**
     * Reads the container's has-audio metadata, and only the exact value "yes" counts as audio.
     * Any exception, such as one from an unreadable path, is printed and treated as no audio.
     */
    public boolean hasAudio(String path)
    {
        boolean audio=false;

        try
        {
            MediaMetadataRetriever mmr=new MediaMetadataRetriever();
            mmr.setDataSource(context, Uri.parse(path));
            String s=mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            mmr.release();
            if(s!=null&&s.equals("yes"))
            {
                audio=true;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return audio;
    }

    /**
     * Runs directly on FFmpeg, outside the queue, copying the first video stream to the null muxer
     * so that the final statistics report a frame count. The callback gets parseFrame's result, or
     * -1 if none is found. If another command is running, the exception is only logged and the
     * callback never fires.
     */
    private void countFrames(String inputFile, EditorCallbacks.ResultCallback resultCallback){
        final String[] command = {"-i", inputFile, "-map","0:v:0","-c","copy","-f","null", "-y","/dev/null"};
        try {
                ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                    @Override
                    public void onFinish() {
                        Log.d("VideoEditor", "Finished command : ffmpeg " + command);
                    }

                    @Override
                    public void onFailure(String message) {
                        Log.d("VideoEditor", "FAILED with output : " + message);
                    }

                    @Override
                    public void onStart() {
                        Log.d("VideoEditor", "Started command : ffmpeg " + command);
                    }

                    @Override
                    public void onProgress(String message) {

                        //this message includes updates about processing progress
                        Log.d("VideoEditor", "progress : " + message);
                    }

                    @Override
                    public void onSuccess(String message) {

                        Log.d("VideoEditor", "success : " + message);
                        int frames = parseFrame(message);
                        if(resultCallback!=null){
                            resultCallback.onResult(frames);
                        }

                    }
                });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e("VideoEditor", e.getLocalizedMessage());
        }
    }

    //check for number of frames in the success message
    private int parseFrame(String message){
        // Returns -1 when no token starts with "frame=". "frame=120" and "frame=  120" both give
        // 120. A non-numeric suffix makes Integer.valueOf throw NumberFormatException.
        String[] parts = message.replaceAll("frame=\\s+", "frame=").split("\\s+");

        int frames = -1;
        for(int i =0; i < parts.length; i++){
            Log.v("VideoEditor", "Result segment "+i+": "+parts[i]);
            // A bare "frame=" token, which remains only when nothing follows it, stops the search
            // and leaves -1.
            if(parts[i].equals("frame=")){
                break;
            }else if(parts[i].startsWith("frame=")){
                // The first token carrying a count wins, and any later ones are ignored.
                frames = Integer.valueOf(parts[i].replace("frame=", ""));
                break;
            }
        }

        return frames;
    }

    //reverse each split chunk of the video
    private void reverseChunks(EditorCallbacks.ProgressListener progressCallback, EditorCallbacks.ResultCallback resultCallback){
        File outDir = context.getCacheDir();
        // The chunks read here are expected to exist already in .VideoSplit.
        File inputDir = new File(outDir, ".VideoSplit");

        final File[] inFiles = inputDir.listFiles();
        // Sorted by name, so the chunk numbers follow the split's numbered parts.
        Arrays.sort(inFiles);
        File workDir = new File(outDir, ".VideoPartsReverse");

        // Deleting and recreating the folder gives this run an empty place for its reversed
        // chunks.
        if(workDir.exists()) {
            deleteRecursive(workDir);
        }
        workDir.mkdir();
        EditJob job = new EditJob(this);
        job.notifyEnabled = true;
        job.progressCallback = progressCallback;
        job.resultCallback = resultCallback;
        job.operation = Operation.REVERSECHUNKS;

        // ffmpeg runs one command at a time, so the frame counts run in turn: each count starts
        // the next one before its chunk is queued, and the queue runs the chunks after the last.
        final Runnable[] counts = new Runnable[inFiles.length + 1];
        // The extra final slot is a no-op, so the last count's callback can call counts[chunk + 1]
        // without a bounds check.
        counts[inFiles.length] = () -> { };
        for(int chunkIndex=0; chunkIndex<inFiles.length; chunkIndex++){
            final int chunk = chunkIndex;
            final String inputFile = inFiles[chunkIndex].getAbsolutePath();
            // The chunk at index i in sorted order is written as reverse_video i, and
            // concatReverseParts relies on these numbers to put the parts in backward order.
            File outputFile = new File(workDir, "reverse_video"+chunkIndex+".mp4");

            // reverse both the video and the audio stream of this chunk
            final String[] command = { "-i", inputFile, "-threads", threadCount, "-r", "30", "-c:v", "libx264", "-crf", "28","-preset", "ultrafast", "-strict", "experimental", "-pix_fmt", "yuv420p", "-filter:v", "reverse",  "-af", "areverse", outputFile.getAbsolutePath() };
            if(chunkIndex == inFiles.length - 1) {
                job.lastChunkCommand = command;
            }
            counts[chunkIndex] = () -> countFrames(inputFile, new EditorCallbacks.ResultCallback() {
                @Override
                public void onResult(Object result) {
                    // The counted frames feed the percentage shown while the chunks run.
                    job.totalFrames = (int)result;
                    counts[chunk + 1].run();
                    enqueue(job, command);
                }
            });
        }
        // Running the first count starts the chain, and this method returns before any chunk is
        // queued.
        counts[0].run();
    }

    //check if ffmpeg is working
    public  boolean isBusy(){
        // Reports true while any command is running, whether it came from the queue or is a direct
        // frame count.
        return ffmpeg.isFFmpegCommandRunning();
    }

    /**
     * Copies three arrays, in order, into one new array; with lengths 2, 3 and 1, the third
     * array's items start at index 5.
     */
    public static String[] joinArrays(String[] array1, String[] array2, String[] array3){
        String[] result = new String[array1.length + array2.length + array3.length];
        System.arraycopy(array1, 0, result, 0, array1.length);
        System.arraycopy(array2, 0, result, array1.length, array2.length);
        System.arraycopy(array3, 0, result, array1.length + array2.length, array3.length);
        return result;
    }

}
