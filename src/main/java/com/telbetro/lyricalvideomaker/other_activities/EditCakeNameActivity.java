/*
 * Lets the user put a name on a chosen cake image, style it, and export the finished picture.
 * onCreate loads the cake drawable picked by the "position" extra and builds one text sticker from
 * the "enteredname" extra. It also wires two horizontal pickers, one of hex colors and one of 24
 * asset fonts, and each picker changes that same sticker and hands it back to the sticker view.
 * The color and font panels toggle so only one shows at a time, and a dialog edits the text. The
 * done button shows an interstitial; once it closes, the root layout is saved as a JPEG and the
 * preview screen opens, while the pause and destroy hooks cancel the shared ad runnable and
 * loading dialog.
 */
package com.telbetro.lyricalvideomaker.other_activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telbetro.lyricalvideomaker.Ads.AdCallback;
import com.telbetro.lyricalvideomaker.Ads.LoadingDialog;
import com.telbetro.lyricalvideomaker.Ads.MainApplication;
import com.telbetro.lyricalvideomaker.R;
import com.telbetro.lyricalvideomaker.StickerClass.StickerView;
import com.telbetro.lyricalvideomaker.StickerClass.TextSticker;
import com.ironsource.mediationsdk.IronSource;

import app.birthday.cake.utils.CakeImages;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class EditCakeNameActivity extends AppCompatActivity {
    ImageView cakeImageView;
    ImageView doneImageView;
    StickerView stickerView;
    TextSticker textSticker;
    /**
     * Static, so it outlives this instance; it holds the last non-empty name taken from the intent
     * and is read by the text dialog callback and by every font preview cell.
     */
    public static String enteredName;
    /**
     * Set in onCreate and cleared in onDestroy, but only while it still points at this instance.
     */
    public static Activity currentActivity;
    /**
     * Starts as black in onCreate; binding a color cell sets it to that cell's color, and clicking
     * a cell sets it again before applying it.
     */
    int selectedColor;
    RecyclerView colorRecycler;
    RecyclerView fontRecycler;
    private ImageView modifyTextButton;
    private ImageView colorChangeButton;
    private ImageView fontChangeButton;
    LinearLayout colorLayout;
    /**
     * Index i holds asset f_(i+1).ttf, so font picker positions 0 to 23 map to files f_1 to f_24.
     */
    public ArrayList<Typeface> fontList;
    /**
     * Its drawn pixels become the exported JPEG.
     */
    RelativeLayout rootLayout;

    // Renders the cake layout into a temporary JPEG in the app's files directory
    public void saveBitmap() {
        // Enabling the cache lets getDrawingCache return a bitmap of the layout as it is currently
        // drawn; the cache is turned off again at the end.
        rootLayout.setDrawingCacheEnabled(true);
        Bitmap drawingCache = rootLayout.getDrawingCache();
        FileOutputStream fileOutputStream = null;
        // The path is the files dir, then the app_name string, then a hidden .Temp folder; mkdirs
        // creates any missing parents and does nothing harmful when the folder already exists.
        File tempDir = new File(getFilesDir().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/.Temp");
        tempDir.mkdirs();
        // The name is fixed, so each save overwrites the previous picture.
        File tempFile = new File(tempDir, "tmppic.jpg");
        try {
            fileOutputStream = new FileOutputStream(tempFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Quality 100 is the highest JPEG setting, and JPEG keeps no alpha, so transparent areas
        // are not preserved.
        drawingCache.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        try {
            fileOutputStream.close();
            fileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        rootLayout.setDrawingCacheEnabled(false);
    }

    /**
     * Holds 47 #RRGGBB strings, one per picker cell; Color.parseColor turns, for example,
     * "#000000" into opaque black, the same value as the default text color.
     */
    private String colors[] = {"#ffd700", "#20b2aa", "#c6e2ff", "#000000", "#ffc0cb", "#ffffff", "#008080", "#ffe4e1", "#0000ff", "#ffa500", "#f0f8ff", "#b0e0e6", "#7fffd4", "#00ff00", "#003366", "#ffff00", "#800000",
            "#ffc3a0", "#f08080", "#f6546a", "#66cdaa", "#fff68f", "#468499", "#ff6666", "#ff0000", "#faebd7", "#eeeeee", "#800080", "#cccccc", "#ffd6c1", "#fa8072", "#333333", "#c0c0c0", "#00ffff", "#40e0d0",
            "#ff7373", "#e6e6fa", "#d3ffce", "#666666", "#b4eeb4", "#ffff66", "#daa520", "#cbbeb5", "#00ff7f", "#8a2be2", "#ff4040", "#ccff00"};

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Both must be set before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.edit_cake_name_activity);
        // This is the default text color before any pick, and it is applied to the sticker below.
        selectedColor = Color.BLACK;
        currentActivity = this;

        cakeImageView = findViewById(R.id.img_cake);
        // The "position" extra indexes CakeImages.drawableIds and defaults to 0; a value outside
        // the array throws here.
        cakeImageView.setImageResource(CakeImages.drawableIds[getIntent().getIntExtra("position",0)]);

        textSticker = new TextSticker(this);
        stickerView = findViewById(R.id.stickerview);
        stickerView.setLocked(true);

        colorRecycler = findViewById(R.id.colorrecycler);
        fontRecycler = findViewById(R.id.fontrecycler);
        colorLayout = findViewById(R.id.colorchangelay);
        rootLayout = findViewById(R.id.rootrelativecake);
        colorChangeButton = findViewById(R.id.colorchange);
        fontChangeButton = findViewById(R.id.fontchange);
        modifyTextButton = findViewById(R.id.modifytext);
        doneImageView = findViewById(R.id.doneimage);

        // Loading starts at creation, before the done button can ask for an interstitial.
        MainApplication.loadInterstitials(this);

        fontList = new ArrayList<>();
        // Loads f_1.ttf through f_24.ttf from assets; createFromAsset throws if a file is missing,
        // which would fail creation.
        for (int i = 1; i <= 24; i++) {
            fontList.add(Typeface.createFromAsset(getAssets(), "f_" + String.valueOf(i) + ".ttf"));
        }

        // Horizontal, so the colors scroll sideways.
        colorRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorRecycler.setItemAnimator(new DefaultItemAnimator());
        colorRecycler.setAdapter(new ColorAdapter());

        fontRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        fontRecycler.setItemAnimator(new DefaultItemAnimator());
        fontRecycler.setAdapter(new FontAdapter());

        textSticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.textsticker_bg));
        // An empty name leaves the sticker without text and leaves enteredName at whatever value
        // it already held.
        if (!getIntent().getStringExtra("enteredname").equals("")) {
            enteredName = getIntent().getStringExtra("enteredname");
            textSticker.setText(enteredName);
        }

        textSticker.setTextColor(selectedColor);
        textSticker.setAlignment(Layout.Alignment.ALIGN_CENTER);
        textSticker.setTypeface(fontList.get(0));
        // Called once all styling is set, and again after every text edit.
        textSticker.autoFitText();
        // This is the only sticker added; every later color, font or text change alters this same
        // object.
        stickerView.addSticker(textSticker);

        colorChangeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening one panel hides the other, so at most one picker shows, and INVISIBLE
                // keeps its layout space.
                if (fontRecycler.getVisibility() == View.VISIBLE) {
                    fontRecycler.setVisibility(View.INVISIBLE);
                }
                if (colorLayout.getVisibility() != View.VISIBLE) {
                    colorLayout.setVisibility(View.VISIBLE);
                } else {
                    colorLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        fontChangeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (colorLayout.getVisibility() == View.VISIBLE) {
                    colorLayout.setVisibility(View.INVISIBLE);
                }
                // This mirrors the color button: it hides the other panel, then toggles this one.
                if (fontRecycler.getVisibility() != View.VISIBLE) {
                    fontRecycler.setVisibility(View.VISIBLE);
                } else {
                    fontRecycler.setVisibility(View.INVISIBLE);
                }
            }
        });

        modifyTextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TextDialogs.TextDialogBuilder dialogBuilder = new TextDialogs.TextDialogBuilder(EditCakeNameActivity.this);
                dialogBuilder.setTitle("Edit Your Text");
                dialogBuilder.setCancelable(false);
                dialogBuilder.setHint("Enter New Text Here");
                // Prefills the dialog with the current static name.
                dialogBuilder.setText(enteredName);
                dialogBuilder.setPositiveCallback(new ActionCallback() {
                    @Override
                    public void onAction() {
                        // Reads enteredName at the moment the positive action runs, then refits
                        // the text and hands the same sticker back to replace.
                        textSticker.setText(enteredName);
                        textSticker.autoFitText();
                        stickerView.replace(textSticker);
                    }
                });
                // Cancelling leaves the sticker unchanged.
                dialogBuilder.setNegativeCallback(new ActionCallback() {
                    @Override
                    public void onAction() {

                    }
                });
                dialogBuilder.show();
            }
        });

        doneImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving and navigation live in onAdClosed, so they happen only when the ad
                // callback reports that the ad has closed.
                MainApplication.showInterstitial(new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        // Runs synchronously before startActivity, so the file is fully written
                        // before the preview is launched.
                        saveBitmap();
                        Intent intent = new Intent(EditCakeNameActivity.this, ImagePreviewActivity.class);
                        startActivity(intent);
                    }
                },EditCakeNameActivity.this);
            }
        });
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
        public class ColorViewHolder extends RecyclerView.ViewHolder {
            public CardView cardView;
            public ColorViewHolder(View view) {
                super(view);
                cardView = view.findViewById(R.id.img_thumbnail);
            }
        }

        public ColorAdapter() {
        }

        @Override
        public int getItemCount() {
            // There is one cell per entry of colors.
            return colors.length;
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position) {
            // Binding sets selectedColor as a side effect of painting each cell; only a click
            // applies a color to the sticker.
            selectedColor = Color.parseColor(colors[position]);
            holder.cardView.setCardBackgroundColor(selectedColor);
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Uses the position from bind time, so tapping cell 3 applies "#000000".
                    selectedColor = Color.parseColor(colors[position]);
                    textSticker.setTextColor(selectedColor);
                    stickerView.replace(textSticker);
                }
            });
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ColorViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_colorlistview, viewGroup, false));
        }
    }

    private class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
        public class FontViewHolder extends RecyclerView.ViewHolder {
            public CardView cardView;
            public TextView textView;
            public FontViewHolder(View view) {
                super(view);
                cardView = view.findViewById(R.id.parentfontstyle);
                textView = view.findViewById(R.id.fontstyle);
            }
        }

        public FontAdapter() {
        }

        @Override
        public int getItemCount() {
            try {
                // Returns 0 when fontList is null instead of throwing.
                return fontList.size();
            } catch (NullPointerException unused) {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(FontViewHolder holder, int position) {
            // Each cell previews the current name in its own typeface.
            holder.textView.setTypeface(fontList.get(position));
            holder.textView.setText(EditCakeNameActivity.enteredName);
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Uses the same bind-time position, so the sticker gets the typeface shown in
                    // the tapped cell.
                    textSticker.setTypeface(fontList.get(position));
                    stickerView.replace(textSticker);
                }
            });
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new FontViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fontstyle_item, viewGroup, false));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced the static reference; clearing it only when
        // it still equals this keeps that newer reference intact.
        if (currentActivity == this) {
            currentActivity = null;
        }
        // Removes any pending ad runnable from the shared handler so it does not run after this
        // screen is destroyed.
        if (MainApplication.handler != null && MainApplication.pendingRunnable != null) {
            MainApplication.handler.removeCallbacks(MainApplication.pendingRunnable);
        }
        LoadingDialog.Builder loadingDialog = MainApplication.loadingDialog;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to the IronSource SDK, paired with the resume call in onResume.
        IronSource.onPause(this);
        if (MainApplication.handler != null && MainApplication.pendingRunnable != null) {
            MainApplication.handler.removeCallbacks(MainApplication.pendingRunnable);
        }
        // Pausing also dismisses the shared loading dialog, as onDestroy does.
        LoadingDialog.Builder loadingDialog = MainApplication.loadingDialog;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the resume to the IronSource SDK, matching the pause call.
        IronSource.onResume(this);
    }
}
