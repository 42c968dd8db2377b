/*
 * Shows the device's videos from MediaStore's external video table in a ListView, querying once
 * read access is held or straight away below API 23. Tapping a row opens ui_trim with the file
 * path; a row whose file is gone is deleted from MediaStore and the list is queried again. The
 * camera menu item asks for camera and write permissions, records into a DCIM file exposed through
 * a FileProvider URI and hands that URI to ui_trim. One cursor field backs both the adapter and
 * the click listener, and banner and interstitial ads load in onCreate.
 */
package app.gadget.videopename.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.gadget.videopename.R;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ui_videos extends AppCompatActivity {

    /**
     * Replaced on every loadVideoList; the adapter and the click listener read this field, so they
     * always use the latest query.
     */
    private Cursor cursor;
    ListView videoList;
    private int videoCount;
    private View rootView;
    ImageView thumbnailView;
    /**
     * Scratch column index shared by the adapter and the click listener; each sets it just before
     * reading, and both run on the main thread.
     */
    private int columnIndex;
    String currentVideoPath;
    private Uri outputUri;
    final Handler handler = new Handler();


    //Camera============== ===========
    int storagePermissionCode = 4;
    /**
     * Together with storagePermissionCode above, these codes tell the permission and activity
     * results apart and must stay distinct.
     */
    int cameraRequestCode = 2;
    int cameraPermissionCode = 37;

    /**
     * Only MEDIA_TYPE_VIDEO yields a file, named DCIM/MyVideo/VID_yyyyMMdd_HHmmss.mp4. Any other
     * type, or a folder that cannot be created, returns null. The name has one-second resolution,
     * so calls within the same second give the same name.
     */
    private static File createOutputFile(int type) {
        File outFile = null;
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MyVideo");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
            mediaStorageDir.mkdirs();
        }
        if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date().getTime());
            outFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_" + timeStamp + ".mp4");
        }
        return outFile;
    }

    private void startVideoCapture() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // With no app to handle video capture, or no output file, the method returns without
        // starting anything.
        if (intent.resolveActivity(getPackageManager()) != null) {
            if (createOutputFile(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) != null) {
                // createOutputFile runs a second time here, and the URI uses that call's file,
                // named from the time of that call. The authority has to match a FileProvider
                // declared for the app, or getUriForFile throws IllegalArgumentException.
                outputUri = FileProvider.getUriForFile(this,
                        "hayanapps.android.mobile.total.mergevideo.cutter.provider",
                        createOutputFile(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                // setFlags replaces any flags on the intent with read access to the content URI
                // for the app that handles the capture.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intent, cameraRequestCode);
            }
        }
    }

    /**
     * The camera feature check guards startVideoCapture; true means capture was attempted, not
     * that it started.
     */
    private boolean launchCameraIfAvailable(Context context) {
        PackageManager pm = context.getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return false;
        } else {
            startVideoCapture();
            return true;
        }
    }

    private void loadVideoList() {
        System.gc();
        String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_TAKEN};
        // managedQuery ties the cursor to this activity's lifecycle; with no selection or sort
        // order every video row comes back in the provider's default order.
        cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null,
                null, null);
        videoCount = cursor.getCount();
        videoList = (ListView) findViewById(R.id.PhoneVideoList);
        // A new adapter is set on each load so the list redraws from the new cursor.
        videoList.setAdapter(new VideoListAdapter(this, getApplicationContext()));
        videoList.setOnItemClickListener(itemClickListener);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestStoragePermissions() {
        // WRITE is listed first, so grantResults[0] checked in onRequestPermissionsResult is the
        // write grant; the list loads when write is granted even if read is refused.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, storagePermissionCode);


    }

    //Banner and Interstitial Ad  ========================
    private InterstitialAd interstitialAd;
    private AdView bannerAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videolist);
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_gallery));
        /******************Interstitial and banner Ad*******************************************************************/
        interstitialAd = createInterstitial();
        loadInterstitial();
        bannerAd = (AdView) findViewById(R.id.banner_AdView);
        if (!isNetworkAvailable()) {
        } else {
            bannerAd.setVisibility(View.VISIBLE);
            loadBannerAd();
        }
        rootView = findViewById(R.id.gallary_activity);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            loadVideoList();
        } else {
            // Only read access is checked here; when it is missing, both permissions are requested
            // and the list waits for the result.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermissions();
            } else {
                loadVideoList();
            }
        }

    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == cameraPermissionCode) {
            // Exactly two results are expected; a cancelled request returns an empty array and
            // ends in the snackbar. Only index 0, the camera grant, decides.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCameraIfAvailable(getApplicationContext());
            } else {
                Snackbar s = Snackbar.make(rootView, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT);
                s.show();
            }
        } else if (requestCode == storagePermissionCode) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadVideoList();
            } else {
                Snackbar s = Snackbar.make(rootView, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT);
                s.show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled or failed capture, or any other request code, does nothing here.
        if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
            try {
                // The content URI string, not a file path, is passed as EXTRA_VIDEO_PATH. A null
                // outputUri throws here and only the toast is shown.
                String videoPath = outputUri.toString();
                Intent in1 = new Intent(this, ui_trim.class);
                in1.putExtra("EXTRA_VIDEO_PATH", videoPath);
                startActivity(in1);
                // This screen finishes after starting the trimmer, and the interstitial is shown
                // afterwards if one is loaded.
                finish();

                showInterstitial();
            } catch (NullPointerException e) {
                Toast.makeText(getApplicationContext(), R.string.error_file_not_exist, Toast.LENGTH_LONG)
                        .show();
            }

        }
    }


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
            System.gc();

            // The list position is used as the cursor position, which matches because getView
            // reads each row at its own position.
            columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.moveToPosition(position);
            String videoPath = cursor.getString(columnIndex);

            File videoFile = new File(videoPath);
            if (!videoFile.exists()) {
                // The row is removed by its _ID; the cursor still points at it because the ID is
                // read before the delete and the new query.
                getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Video.Media._ID + "="
                                + cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)), null);
                // Queried again, so the deleted row leaves the list.
                loadVideoList();
                Toast.makeText(getApplicationContext(), R.string.error_file_not_exist, Toast.LENGTH_SHORT)
                        .show();
            } else {
                Intent i = new Intent(ui_videos.this, ui_trim.class);
                i.putExtra("EXTRA_VIDEO_PATH", videoPath);
                // Unlike the camera path, this screen is not finished here.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                showInterstitial();
            }

        }

    };

    /**
     * video list adapter class
     **/
    public class VideoListAdapter extends BaseAdapter {

        /**
         * The pattern gives day, English month abbreviation, year and a 12-hour clock;
         * Locale.ENGLISH keeps the month text the same on every device language.
         */
        @SuppressLint("NewApi")
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss",
                Locale.ENGLISH);
        private Context context;

        public VideoListAdapter(ui_videos activity, Context context) {
            this.context = context;

        }

        @Override
        public int getCount() {
            return cursor.getCount();
        }

        @Override
        public Object getItem(int arg0) {
            // Item and ID are both just the position; rows are mapped back to data through the
            // cursor.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View mainView = LayoutInflater.from(context).inflate(R.layout.item_videolist, null);

            try {
                TextView txtTitle = (TextView) mainView.findViewById(R.id.txtTitle);
                TextView txtSize = (TextView) mainView.findViewById(R.id.txtSize);
                TextView txtDuration = (TextView) mainView.findViewById(R.id.txtDuration);
                TextView txtdate = (TextView) mainView.findViewById(R.id.txtdate);
                thumbnailView = (ImageView) mainView.findViewById(R.id.imgIcon);

                // Each column is read after moving to the position; thumbnailView and
                // currentVideoPath are overwritten for every row, so they only hold the row built
                // last.
                columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                cursor.moveToPosition(position);
                currentVideoPath = cursor.getString(columnIndex);

                columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
                cursor.moveToPosition(position);
                String fileName = cursor.getString(columnIndex);

                // Names over 26 characters keep the first 25 plus "..."; a 30-character name shows
                // 25 characters and the ellipsis, while one of exactly 26 is shown whole.
                if (fileName.length() > 26) {
                    txtTitle.setText(fileName.substring(0, 25) + "...");
                } else {
                    txtTitle.setText(fileName);
                }

                columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                cursor.moveToPosition(position);
                // Divides by 1024 as integers before the float conversion. Example: 1,572,864
                // bytes gives 1536 KB, then 1.5, shown as "1MB". Values under 1024 KB are shown in
                // KB. The size is read as a long, so videos over 2 GB show too.
                long filesize = Long.parseLong(cursor.getString(columnIndex));
                float size = (filesize / 1024);


                if (size < 1024) {
                    txtSize.setText("Size : " + (int) size + "KB");
                } else {
                    size = (size / 1024);
                    txtSize.setText("Size : " + (int) size + "MB");
                }

                // Glide loads the thumbnail from the file path asynchronously, showing the
                // placeholder meanwhile and centre-cropping the frame into the icon.
                Glide.with(context).load(currentVideoPath).placeholder(R.drawable.loading_indicator).centerCrop().into(thumbnailView);
                columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                cursor.moveToPosition(position);
                String videoDuration = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                // DURATION is in milliseconds; a null or non-numeric value makes parseLong throw
                // NumberFormatException.
                txtDuration.setText(formatDuration(Long.parseLong(videoDuration)));

                columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN);
                cursor.moveToPosition(position);
                String dateTaken = cursor.getString(columnIndex);
                // DATE_TAKEN is milliseconds since the epoch, passed straight to Date.
                txtdate.setText(dateFormat.format(new Date(Long.parseLong(dateTaken))));


            } catch (NumberFormatException e) {
            } catch (RuntimeException e) {
            }
            // Any parse or cursor error caught above stops filling the row; fields not yet set
            // keep their layout defaults, and the row is still returned.
            return mainView;
        }

    }

    /**
     * Splits milliseconds into hours, minutes and seconds. 3,725,000 ms gives 1 hour, 125,000 ms
     * left, 2 minutes and 5 seconds, shown as "1:2:05". Minutes are padded only when zero, and
     * seconds always to two digits. Hours appear only when above zero, so 65,000 ms gives "1:05"
     * and 0 gives "00:00".
     */
    public String formatDuration(long duration) {

        String formatted = null;
        try {
            long hours = duration / (3600 * 1000);
            long remainedHours = duration - (hours * 3600 * 1000);
            long minutes = remainedHours / (60 * 1000);
            String min = String.valueOf(minutes);
            if (min.equals("0")) {
                min = "00";
            }
            long remainedMinutes = remainedHours - (minutes * 60 * 1000);
            String Sec = String.valueOf(remainedMinutes / 1000);
            if (Sec.length() < 2) {
                Sec = "0" + Sec;
            } else {
                // Seconds stay below 60, so two digits are already the whole value.
                Sec = Sec.substring(0, 2);
            }
            if (hours > 0) {
                formatted = hours + ":" + min + ":" + Sec;
            } else {
                formatted = min + ":" + Sec;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null only if the calculation threw.
        return formatted;

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Ad method
     ***************************************************************************************************************/
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

    }

    private void showInterstitial() {
        // Nothing is shown or queued when no ad has loaded yet.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
    }

    private InterstitialAd createInterstitial() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            // a() reloads into the same object so a fresh ad is requested after this callback; b()
            // and c() do nothing.
            @Override
            public void a() {
                loadInterstitial();
            }

            @Override
            public void b() {

            }

            @Override
            public void c() {

            }
        });
        return interstitialAd;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // No active network gives null; a network that is still connecting counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_videos, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed, so it behaves exactly like the back key.
                onBackPressed();
                break;
            case R.id.camera:
                // The request is sent even when both permissions are already held; the platform
                // then reports them as granted, and onRequestPermissionsResult starts the capture.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, cameraPermissionCode);
                break;
        }
        return true;
    }
}
