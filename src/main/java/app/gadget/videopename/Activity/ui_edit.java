/*
 * Shows a frame of the video named in EXTRA_VIDEO_PATH with the typed name over it, and lets the
 * user pick a font, a colour and stickers for it. The name field, the font list, the colour list
 * and the sticker grid each change only the views on the canvas. On Done, the canvas minus the
 * frame is drawn into a PNG, and VideoEditor writes that PNG on the video in the export folder. A
 * non-null result opens My Creation and closes the editor; a null one leaves the editor open.
 */
package app.gadget.videopename.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.gadget.videopename.R;
import app.gadget.videopename.adapter.ColorAdapter;
import app.gadget.videopename.adapter.FontAdapter;
import app.gadget.videopename.adapter.StickerAdapter;
import app.gadget.videopename.editor.EditorCallbacks;
import app.gadget.videopename.editor.Preferences;
import app.gadget.videopename.editor.VideoEditor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Name editor. It shows a frame of the video given in EXTRA_VIDEO_PATH with the typed name over it,
 * styled with the fonts of the chosen language, a colour and stickers. Done writes the name and
 * the stickers on the video into the export folder and opens My Creation.
 */
public class ui_edit extends AppCompatActivity implements FontAdapter.FontListener, ColorAdapter.ColorListener {

    /**
     * The language of the fonts on offer: "english", "hindi" or "gujarati". FontAdapter reads it.
     */
    public static String language = "english";

    /**
     * Read once from the intent and used for both the preview frame and the final write.
     */
    String videoPath;
    String[] fonts;
    /**
     * Colour strings in the form Color.parseColor accepts; positions match the colour list.
     */
    String[] colors;
    /**
     * A position in the sticker grid picks the drawable at the same index here.
     */
    ArrayList<Integer> stickers = new ArrayList<>(Arrays.asList(R.drawable.sticker1, R.drawable.sticker2, R.drawable.sticker3));
    private FrameLayout canvasLayout;
    private ImageView frameView;
    private TextView nameView;
    private RecyclerView fontList;
    /**
     * Replaced each time the language changes, together with fonts.
     */
    private FontAdapter fontAdapter;
    private ColorAdapter colorAdapter;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A null extra would reach both extractFrame and writeName unchecked.
        videoPath = getIntent().getStringExtra("EXTRA_VIDEO_PATH");

        canvasLayout = (FrameLayout) findViewById(R.id.canvas);
        frameView = (ImageView) findViewById(R.id.frame);
        nameView = (TextView) findViewById(R.id.name);
        ((EditText) findViewById(R.id.nameInput)).addTextChangedListener(new NameWatcher());

        fontList = (RecyclerView) findViewById(R.id.fontList);
        fontList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Each language button carries its language as its tag.
        ((RadioGroup) findViewById(R.id.languageGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's tag is the folder name under assets/fonts, so the tag must
                // match a folder such as "hindi".
                showFonts((String) findViewById(checkedId).getTag());
            }
        });
        // Fills the list before any button is checked, matching the language field's default.
        showFonts("english");

        colors = getResources().getStringArray(R.array.colors);
        colorAdapter = new ColorAdapter(this, this, colors);
        RecyclerView colorList = (RecyclerView) findViewById(R.id.colorList);
        colorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorList.setAdapter(colorAdapter);

        GridView stickerGrid = (GridView) findViewById(R.id.stickerGrid);
        stickerGrid.setAdapter(new StickerAdapter(this, stickers));
        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addSticker(stickers.get(position));
            }
        });

        // Takes the frame at time 0; the callback's result is the path of an image file, which is
        // decoded here.
        VideoEditor.getInstance(this).extractFrame(videoPath, 0, new EditorCallbacks.ResultCallback() {
            @Override
            public void onResult(Object result) {
                // The frame keeps its proportions and sets the canvas's, so the name sits on the
                // video where it sits on the canvas.
                frameView.setImageBitmap(BitmapFactory.decodeFile((String) result));
            }
        });
    }

    /**
     * Fills the font list with the files of assets/fonts/<language>/.
     */
    void showFonts(String fontLanguage) {
        // Set before the adapter is built, so that a FontAdapter created below reads the new
        // language.
        language = fontLanguage;
        try {
            String[] names = getAssets().list("fonts/" + language);
            // Asset names come back bare, so each gets its folder prefix; for example "a.ttf" in
            // hindi becomes "fonts/hindi/a.ttf".
            fonts = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                fonts[i] = "fonts/" + language + "/" + names[i];
            }
        } catch (IOException e) {
            Log.e("ui_edit", "showFonts: " + e);
            // An unreadable folder leaves an empty font list instead of the old fonts.
            fonts = new String[0];
        }
        // The old adapter is dropped, so onFontClick indexes the same array that this adapter
        // shows.
        fontAdapter = new FontAdapter(this, this, fonts);
        fontList.setAdapter(fontAdapter);
    }

    /**
     * Stickers go side by side along the top of the canvas.
     */
    void addSticker(int sticker) {
        // 64 dp in pixels; at density 2 the sticker is 128 px square.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        ImageView stickerView = new ImageView(this);
        stickerView.setImageResource(sticker);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START);
        // The first two children of the canvas are not counted, so with two children the new
        // sticker sits at the left edge and each later one a sticker's width further right; at 128
        // px the third sticker starts 256 px in.
        params.leftMargin = (canvasLayout.getChildCount() - 2) * size;
        canvasLayout.addView(stickerView, params);
    }

    @Override
    public void onFontClick(int fontPosition) {
        // The typeface is loaded from the asset each time a font is clicked.
        nameView.setTypeface(Typeface.createFromAsset(getAssets(), fonts[fontPosition]));
        fontAdapter.setSelectedFont(fonts[fontPosition]);
    }

    @Override
    public void onColorClick(int position) {
        // parseColor throws IllegalArgumentException on a string it cannot read.
        nameView.setTextColor(Color.parseColor(colors[position]));
        colorAdapter.setSelectedColor(colors[position]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.done:
                writeName();
                break;
        }
        return true;
    }

    /**
     * Renders the canvas without the frame (the name and the stickers on a transparent PNG) and has
     * VideoEditor write it on the video; My Creation opens once the video is saved. When writing
     * fails, the editor stays open.
     */
    void writeName() {
        // The PNG has the canvas's size, so the canvas must already be laid out; a zero width or
        // height makes createBitmap throw.
        Bitmap overlay = Bitmap.createBitmap(canvasLayout.getWidth(), canvasLayout.getHeight(), Bitmap.Config.ARGB_8888);
        // The frame is hidden only while drawing, so the PNG holds only the name and the stickers
        // on transparent pixels.
        frameView.setVisibility(View.INVISIBLE);
        canvasLayout.draw(new Canvas(overlay));
        frameView.setVisibility(View.VISIBLE);
        File png = new File(getCacheDir(), "name.png");
        // The stream closes on both paths; if writing fails, no dialog is shown and nothing is
        // sent to VideoEditor.
        try (FileOutputStream out = new FileOutputStream(png)) {
            overlay.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("ui_edit", "writeName: " + e);
            return;
        }
        progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage("Saving video…");
        progressDialog.show();
        File exportFolder = new File(Environment.getExternalStorageDirectory(), Preferences.getExportFolder(this));
        VideoEditor.getInstance(this).writeName(videoPath, png.getAbsolutePath(), exportFolder,
                new EditorCallbacks.ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        // Dismissed before the result is checked, so a failed write also clears
                        // the dialog.
                        progressDialog.dismiss();
                        // Null is the failure result: the editor stays open with its name and
                        // stickers.
                        if (result == null) {
                            return;
                        }
                        // My Creation reads the export folder in its onCreate, so it lists the new
                        // video.
                        startActivity(new Intent(ui_edit.this, ui_creation.class));
                        finish();
                    }
                });
    }

    /**
     * Mirrors the input into the name on the canvas after every change, including deletions.
     */
    class NameWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            nameView.setText(s);
        }
    }
}
