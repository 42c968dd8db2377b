/*
 * Runs the home screen. Three tiles open the video list, the creations screen or the store
 * listing, and the options menu adds links, rating and sharing. onCreate loads a banner ad when a
 * network is up, and an interstitial that is reloaded after its a() callback, so later clicks can
 * show a fresh one. It also asks for storage access to create the export folder. It starts
 * InstallBinaryTask, which copies the ffmpeg asset into the app's data directory and makes it
 * executable off the main thread. Back must be pressed twice within two seconds to exit.
 */
package app.gadget.videopename.Activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.gadget.videopename.R;
import app.gadget.videopename.editor.Preferences;
import app.gadget.videopename.editor.StreamToFile;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;

public class MainActivity extends AppCompatActivity {

    LinearLayout startLayout, creationLayout, rateLayout;
    /**
     * Set by the first back press and cleared by a delayed Handler task 2000 ms later; only a
     * second press while it is true exits.
     */
    boolean exitPending = false;
    /**
     * Entry 0 names both the asset to copy and the target file; the existence check and chmod in
     * installBinary use the literal ffmpeg path, so a new name has to be changed in all three
     * places.
     */
    public String[] binaryNames = {"ffmpeg"};

    //Banner and Interstitial Ad  ========================
    private InterstitialAd interstitialAd;
    private AdView bannerAd;

    /**
     * Below API 23 permissions are granted at install time, so the export folder can be created
     * straight away. On newer versions it is created once read and write access are granted;
     * until then this path only issues the permission request.
     */
    private void requestStoragePermission() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            createAppDirectory();
        } else {
            // Both permissions are requested together with request code 1 if either one is
            // missing; when both are already held the folder is created at once.
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                createAppDirectory();
            }
        }
    }

    private void createAppDirectory() {
        // The folder name from Preferences is resolved against the external storage root; mkdirs
        // also creates missing parent folders, and the exists check skips the call on later
        // launches.
        File exportDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), Preferences.getExportFolder(this));

        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }

    }

    @Override
    public void onBackPressed() {

        if (exitPending) {
            super.onBackPressed();
            // finishAffinity closes this activity and the activities below it in the same task
            // that share its affinity, so earlier screens in that task close too.
            ActivityCompat.finishAffinity(this);
        } else {
            exitPending = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        }
/******************Interstitial and banner Ad*******************************************************************/
        interstitialAd = createInterstitial();
        loadInterstitial();
        bannerAd = (AdView) findViewById(R.id.banner_AdView);
        // The banner is made visible and requested only when a network is connected or connecting;
        // with none it keeps the visibility set in the layout and no request is sent.
        if (!isNetworkAvailable()) {
        } else {
            bannerAd.setVisibility(View.VISIBLE);
            loadBannerAd();
        }
/************************Start, Video Creation, RateUs************************************************************/
        startLayout = (LinearLayout) findViewById(R.id.llStart);
        creationLayout = (LinearLayout) findViewById(R.id.llmycreation);
        rateLayout = (LinearLayout) findViewById(R.id.llRateus);

        startLayout.setOnClickListener(new StartClickListener());
        creationLayout.setOnClickListener(new CreationClickListener());
        rateLayout.setOnClickListener(new RateClickListener());

        // The permission request and the binary install start independently; the task does not
        // wait for the permission result.
        requestStoragePermission();
        new InstallBinaryTask().execute();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.more:
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/developer?id=Sample%20Studio&hl=en")));
                break;
            case R.id.rate:
                openPlayStore();
                break;
            case R.id.share:
                // Only a text link is shared, so no storage permission is needed.
                shareApp();
                break;
            case R.id.privacy_policy:
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://privacy-policy.example/")));
                break;


        }
        // Every item returns true, including any ID not matched above, so no selection reaches the
        // superclass.
        return true;
    }


    /**
     * Click listeners of the main screen
     ****************************************************************************************/

    class StartClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(MainActivity.this, ui_videos.class));

        }
    }

    class CreationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // The ad is shown after the navigation starts and only if one has finished loading;
            // otherwise the click just opens the screen.
            startActivity(new Intent(MainActivity.this, ui_creation.class));
            showInterstitial();

        }
    }

    class RateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            openPlayStore();
        }
    }
    //=================================*****Interstitial Ads*********========================================================
    private InterstitialAd createInterstitial() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            // a() reloads into the same InterstitialAd object, so a new ad is fetched each time
            // this callback fires; b() and c() do nothing.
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

    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void showInterstitial() {
        // If no ad has loaded yet, nothing is shown and nothing is queued for later.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
    }

    /**
     * The asset is copied only when no file exists at the target path; an existing file, whatever
     * its content, is kept, and a copy that fails is removed so that the next launch copies again.
     * chmod 755 runs every time, so the file ends up executable even if it was copied earlier
     * without that bit.
     */
    public void installBinary() {
        // The check uses the literal path while the copy builds it from binaryNames[0]; when both
        // agree, a file already present is left as is.
        if (!new File("/data/data/app.gadget.videopename/ffmpeg").exists()) {
            try {
                // StreamToFile gets the asset stream from the app's assets and the destination
                // path; copy() does the write.
                StreamToFile in_file = new StreamToFile(getAssets().open(binaryNames[0]), "/data/data/app.gadget.videopename/" + binaryNames[0]);
                in_file.copy();
            } catch (IOException e) {
                e.printStackTrace();
                new File("/data/data/app.gadget.videopename/" + binaryNames[0]).delete();
            }
        }

        try {
            // chmod runs as a child process; waitFor blocks the background thread until it exits,
            // and destroy then releases the process even when the wait was interrupted.
            Process process = new ProcessBuilder()
                    .command("/system/bin/chmod", "755", "/data/data/app.gadget.videopename/ffmpeg")
                    .start();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * doInBackground ignores its parameters and returns null, and no UI callback follows, so
     * nothing tells the screen when the binary is ready; it can't be assumed present or executable
     * as soon as onCreate returns.
     */
    class InstallBinaryTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            installBinary();
            return null;
        }

    }

    private void shareApp() {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(Intent.createChooser(i, "Share Image using"));
        } catch (Throwable e) {
            // Any failure while building or starting the chooser is wrapped and rethrown rather
            // than handled here.
            throw new RuntimeException(e);
        }
    }

    public void openPlayStore() {

        try {
            // The market scheme opens only if a store app can handle it; with none, startActivity
            // throws ActivityNotFoundException and a toast is shown instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // No active network gives null and counts as unavailable; a network that is still
        // connecting already counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
