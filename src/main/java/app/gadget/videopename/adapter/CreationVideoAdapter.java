/*
 * Backs a list of saved videos, one row per file path, showing name, size, duration, a Glide
 * thumbnail and a menu. getView reuses rows through a VideoHolder kept in the view's tag and fills
 * each one from the path at its position. The shared MediaMetadataRetriever reads each duration
 * and is freed by release once the list is gone. Tapping the card plays the file through a
 * FileProvider content URI. The menu can share the file after a media scan, play it, or delete it
 * after a confirm dialog, which removes the path from the list object the constructor was given
 * and then refreshes the rows.
 */
package app.gadget.videopename.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import app.gadget.videopename.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class CreationVideoAdapter extends BaseAdapter {
    /**
     * The manifest's FileProvider: the player gets a content URI of the file, with read access.
     */
    static final String PROVIDER = "hayanapps.android.mobile.total.mergevideo.cutter.provider";
    int screenWidth;
    ArrayList<String> videoPaths = new ArrayList<String>();
    private Activity activity;
    private static LayoutInflater inflater = null;
    /**
     * One retriever is shared by all rows and reused on every bind, until release.
     */
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    /**
     * Keeps the caller's list object itself, so deletions made here also change the caller's list.
     */
    public CreationVideoAdapter(Activity activity, ArrayList<String> path) {
        this.activity = activity;
        this.videoPaths = path;
    }

    /**
     * Frees the shared retriever; the list's screen calls it when it is destroyed.
     */
    public void release() {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Formats a duration in milliseconds as [H:]MM:SS.
    public static String formatDuration(long millis) {
        // Worked example: 3,725,000 ms gives HH 1, MM 2, SS 5, so the result is "1:02:05". 65,000
        // ms gives "01:05", because the hour part is dropped when it is zero.
        int HH = (int) (millis / (60 * 60 * 1000));
        int MM = (int) ((millis % (60 * 60 * 1000)) / (60 * 1000));
        int SS = (int) (((millis % (60 * 60 * 1000)) % (60 * 1000)) / 1000);
        String result = "";
        if (HH > 0) {
            result = HH + ":";
        }
        result += (MM < 10 ? "0" + MM : "" + MM);
        result += ":";
        result += (SS < 10 ? "0" + SS : "" + SS);
        return result;
    }

    /**
     * The file is scanned first so the media store hands back a content URI, which is sent as
     * EXTRA_STREAM once the scan callback runs.
     */
    public void shareVideo(String title, final String location) {
        MediaScannerConnection.scanFile(activity, new String[]{location}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                share.putExtra(Intent.EXTRA_SUBJECT, path);
                share.putExtra(Intent.EXTRA_TITLE, path);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                // CLEAR_WHEN_TASK_RESET keeps the chosen share target out of this app's task when
                // the task is reset from the launcher.
                share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                activity.startActivity(Intent.createChooser(share, "Share CreationVideo_Fragment"));
            }
        });
    }

    @Override
    public int getCount() {
        return videoPaths.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the path at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        VideoHolder holder = null;
        // A new row is inflated and its child views cached in a VideoHolder tag only when no
        // recycled row is offered; otherwise the cached holder is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.creation_videolist, parent, false);
            holder = new VideoHolder();
            convertView.setPadding(5, 5, 5, 5);
            holder.thumbnail = (ImageView) convertView
                    .findViewById(R.id.imageView1);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.txttitle);
            holder.durationView = (TextView) convertView
                    .findViewById(R.id.txtduration);
            holder.card = (CardView) convertView.findViewById(R.id.cardView);
            holder.sizeView = (TextView) convertView.findViewById(R.id.txtSize);
            holder.menuButton = (LinearLayout) convertView.findViewById(R.id.btnMenu);
            convertView.setTag(holder);
        } else {
            holder = (VideoHolder) convertView.getTag();
        }
        SpannableString spanString = new SpannableString(new File(videoPaths.get(position)).getName());
        holder.titleView.setText(spanString);
        // Integer division in two steps: a 2,621,440-byte file is 2560 KB and shows as "2 MB",
        // while anything up to 1024 KB stays in KB, so exactly 1024 KB reads "1024 KB".
        int fileSizeInKB = (int) (new File(videoPaths.get(position)).length() / 1024);
        if (fileSizeInKB > 1024) {
            holder.sizeView.setText(fileSizeInKB / 1024 + " MB");
        } else {
            holder.sizeView.setText(fileSizeInKB + " KB");
        }
        // Any failure here, including setDataSource rejecting the path or a missing duration
        // making parseLong throw, leaves the duration blank instead of breaking the row.
        try {
            retriever.setDataSource(activity, Uri.parse(videoPaths.get(position)));
            holder.durationView
                    .setText(formatDuration(Long
                            .parseLong(retriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))));
        } catch (Exception e) {
            holder.durationView.setText("");
        }
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filePath = videoPaths.get(position);
                Intent playVideo = new Intent(Intent.ACTION_VIEW, Uri.parse(filePath));
                // The player gets a content URI for the file rather than a file URI, with a read
                // grant so it can open it.
                playVideo.setDataAndType(FileProvider.getUriForFile(activity, PROVIDER, new File(filePath)), "video/*");
                playVideo.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(playVideo, "Play video"));
            }
        });
        // holder is reassigned above, so a final copy is needed for the anonymous listener to
        // capture it.
        final VideoHolder holderRef = holder;
        holder.menuButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        PopupMenu popup = new PopupMenu(activity,
                                holderRef.menuButton);
                        popup.getMenuInflater()
                                .inflate(R.menu.main_creation, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.share:
                                        // position is the one captured when this row was bound.
                                        shareVideo("Share", videoPaths.get(position));
                                        break;
                                    case R.id.play:
                                        String filePath = videoPaths.get(position);
                                        Intent playVideo = new Intent(Intent.ACTION_VIEW, Uri.parse(filePath));
                                        playVideo.setDataAndType(FileProvider.getUriForFile(activity, PROVIDER, new File(filePath)), "video/*");
                                        playVideo.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        activity.startActivity(Intent.createChooser(playVideo, "Play video"));
                                        break;
                                    case R.id.delete:
                                        // The translucent theme plus a transparent window
                                        // background leaves only the dialog layout visible, and a
                                        // tap outside cancels it.
                                        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.dialog_delete);
                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        dialog.setCanceledOnTouchOutside(true);
                                        TextView TV_yes = (TextView) dialog.findViewById(R.id.delete_yes);
                                        TextView TV_no = (TextView) dialog.findViewById(R.id.delete_no);
                                        TV_yes.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                File file = new File(videoPaths.get(position));
                                                if (file.exists()) {
                                                    file.delete();
                                                }
                                                // The path is removed whether or not the file
                                                // existed. The broadcast then asks the media scanner
                                                // to recheck that path so its index drops the
                                                // deleted video.
                                                videoPaths.remove(position);
                                                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                                                // Rebinds the rows so the list shrinks; the toast
                                                // below fires when the last video is gone.
                                                notifyDataSetChanged();
                                                if (videoPaths.size() == 0) {
                                                    Toast.makeText(activity, "No CreationVideo_Fragment Found..", Toast.LENGTH_LONG).show();
                                                }
                                                dialog.dismiss();
                                            }
                                        });
                                        TV_no.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.show();
                                        break;
                                }
                                // Returning true marks the click as handled for every item,
                                // including ids not listed above.
                                return true;
                            }
                        });
                        popup.show();
                    }
                });
        // Glide loads the thumbnail from the file path into the row, center-cropped to fill the
        // view and faded in.
        Glide.with(activity).load(videoPaths.get(position)).centerCrop().crossFade().into(holder.thumbnail);
        System.gc();
        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    static class VideoHolder {
        ImageView thumbnail;
        TextView titleView;
        TextView sizeView;
        TextView durationView;
        CardView card;
        LinearLayout menuButton;
    }
}
