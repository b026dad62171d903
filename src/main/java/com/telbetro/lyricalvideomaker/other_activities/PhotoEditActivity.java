/*
 * Lets the user place a picture passed in through an intent URI on a layout, restyle it with one
 * of a list of photo filters, flip it and pick a content image for the top view, then saves the
 * composed layout as a JPEG. The picture becomes the only sticker in a StickerView, and its
 * untouched drawable is kept beside it so every filter and the cancel button start again from it.
 * Two horizontal lists drive the editing: one picks the image shown in the top view, the other
 * applies filters. Pressing done shows an interstitial ad, and only when it closes is the layout
 * saved and the preview screen started.
 */
package com.telbetro.lyricalvideomaker.other_activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telbetro.lyricalvideomaker.Ads.AdCallback;
import com.telbetro.lyricalvideomaker.Ads.MainApplication;
import com.telbetro.lyricalvideomaker.Ads.LoadingDialog;
import com.telbetro.lyricalvideomaker.R;
import com.telbetro.lyricalvideomaker.StickerClass.StickerView;
import com.telbetro.lyricalvideomaker.StickerClass.StickerItem;
import app.birthday.cake.utils.CakeImages;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ironsource.mediationsdk.IronSource;
import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ToneCurveSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.VignetteSubFilter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Editing screen whose state lives in instance fields shared by onCreate, the list adapters' click
 * listeners and saveTempImage.
 */
public class PhotoEditActivity extends AppCompatActivity {

    /**
     * Row holder for the content list: a row inflated from photo_effect_item, with a reference to
     * its image view so binding need not search the row again.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        /**
         * Expects the row layout to contain a view with id imagelist. If it does not, imageView is
         * null and binding fails.
         */
        public ContentViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.imagelist);
        }
    }

    /**
     * Row holder for the filter list. It uses the same row layout and view id as ContentViewHolder
     * but is a separate type so each adapter is typed to its own holder.
     */
    public class EffectViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public EffectViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.imagelist);
        }
    }

    /**
     * Static, so any code can reach the screen while it is alive. Because it holds an Activity, it
     * must be cleared on destroy or the screen stays reachable after it closes.
     */
    public static Activity activeActivity = null;

    /**
     * Shows the chosen content image: first the one at the intent's "position" extra, later
     * whichever row of the content list was tapped last.
     */
    ImageView topImage;
    /**
     * Wraps the filter list, so hiding this container hides the filter list along with whatever
     * else the layout puts in it.
     */
    private LinearLayout effectContainer;

    StickerView stickerView;

    /**
     * Decoded once from the intent URI and never changed. Every filter tap and the cancel button
     * read from it, so filters never stack on one another.
     */
    Drawable originalDrawable;
    /**
     * The one sticker in stickerView. Filters and cancel swap its drawable rather than adding new
     * stickers, so any position or flip the view keeps for the sticker can stay as it is.
     */
    StickerItem stickerItem;
    RecyclerView contentRecycler;
    RecyclerView effectRecycler;
    /**
     * Mutable ARGB_8888 copy of the original bitmap, rebuilt before each filter so the filter
     * always receives the unfiltered pixels.
     */
    Bitmap workingBitmap;

    // Native code needed by the photo filters
    static {
        // Runs once when the class is first loaded, before onCreate, so the native filter code is
        // linked before any processFilter call. If the library is missing, loading the class fails
        // and the screen cannot start.
        System.loadLibrary("NativeImageProcessor");
    }

    // Renders the edited layout into a temporary JPEG in the app's files directory
    public void saveTempImage() {
        // The drawing cache of rootRelative captures everything drawn inside it, including the
        // sticker with its current filter and flip and the top image, as one bitmap.
        RelativeLayout rootLayout = findViewById(R.id.rootRelative);
        rootLayout.setDrawingCacheEnabled(true);
        Bitmap drawingCache = rootLayout.getDrawingCache();
        // The dot-prefixed .Temp folder sits under a folder named after the app's name string,
        // inside internal storage, so no storage permission is needed.
        File tempDir = new File(getFilesDir().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/.Temp");
        // The result of mkdirs is ignored. It returns false when the folder already exists, which
        // is the usual case after the first save.
        tempDir.mkdirs();
        // The file name is fixed, so each save overwrites the previous picture and only the latest
        // composition is kept.
        File tempFile = new File(tempDir, "tmppic.jpg");
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(tempFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Quality 100 is the highest JPEG quality setting. The file is written from the cache
        // bitmap while the cache is still enabled.
        drawingCache.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        try {
            fileOutputStream.close();
            fileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Turning the cache off after compressing lets the view drop the cached bitmap. The next
        // save captures the layout afresh.
        rootLayout.setDrawingCacheEnabled(false);
    }

    @Override
    @SuppressLint({"RestrictedApi"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the no-title request and the
        // fullscreen flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.photo_edit_activity);
        // Holds the most recently created instance. onDestroy clears it if it still refers to this
        // one.
        activeActivity = this;
        this.stickerView = findViewById(R.id.imagesticker);
        LinearLayout cancelEffectButton = findViewById(R.id.canceleffect);
        this.topImage = findViewById(R.id.top);
        MainApplication.loadInterstitials(this);
        // The intent must carry a "CropUri" string extra, because Uri.parse is given its value
        // directly.
        Uri cropUri = Uri.parse(getIntent().getStringExtra("CropUri"));
        // The "position" extra picks the starting content image and defaults to 0, the first entry
        // of contentImages. A position outside the array throws here.
        this.topImage.setImageResource(CakeImages.contentImages[getIntent().getIntExtra("position", 0)]);
        try {
            // Opens the URI through the content resolver and decodes it into a drawable. The URI
            // string serves only as the drawable's source name.
            this.originalDrawable = Drawable.createFromStream(getContentResolver().openInputStream(cropUri), cropUri.toString());
            this.stickerItem = new StickerItem(this.originalDrawable);
            this.stickerView.addSticker(this.stickerItem);
            // The cast assumes the decoded picture is a BitmapDrawable. The mutable copy that
            // follows lets filters write pixels without touching the bitmap behind
            // originalDrawable.
            this.workingBitmap = ((BitmapDrawable) this.originalDrawable).getBitmap();
            this.workingBitmap = this.workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (FileNotFoundException | SecurityException e) {
            // A deleted or revoked picture leaves nothing to edit, so the user is told and the
            // screen closes.
            e.printStackTrace();
            Toast.makeText(this, "Could not open the image", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Both lists scroll horizontally. They are set up only after the picture has loaded,
        // because the early return above skips all of this when it fails.
        this.contentRecycler = findViewById(R.id.recyclercontent);
        this.contentRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        this.contentRecycler.setItemAnimator(new DefaultItemAnimator());
        this.effectRecycler = findViewById(R.id.recyclereffect);
        this.effectRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        this.effectRecycler.setItemAnimator(new DefaultItemAnimator());
        this.contentRecycler.setAdapter(new RecyclerView.Adapter<ContentViewHolder>() {
            @Override
            public int getItemCount() {
                // A null contentImages array shows an empty list instead of throwing, so the
                // screen still opens.
                try {
                    return CakeImages.contentImages.length;
                } catch (NullPointerException e) {
                    return 0;
                }
            }

            @Override
            public void onBindViewHolder(ContentViewHolder contentViewHolder, int position) {
                // Glide loads each entry of contentImages into the row, caching both the source
                // and the resized result on disk and showing c_f_holder until the load completes.
                Glide.with(PhotoEditActivity.this).load(CakeImages.contentImages[position])
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.c_f_holder))
                        .into(contentViewHolder.imageView);
                // The listener captures the position passed to this bind, so a tap shows the image
                // for that position. Rebinding the row replaces the listener.
                contentViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Replaces only the top image. The sticker and any filter on it stay as
                        // they are.
                        PhotoEditActivity.this.topImage.setImageResource(CakeImages.contentImages[position]);
                    }
                });
            }

            @Override
            public ContentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                // Rows are inflated with attachToRoot false, because RecyclerView attaches them to
                // the list itself.
                return new ContentViewHolder(LayoutInflater
                        .from(PhotoEditActivity.this.getApplicationContext())
                        .inflate(R.layout.photo_effect_item, viewGroup, false));
            }
        });
        this.effectRecycler.setAdapter(new RecyclerView.Adapter<EffectViewHolder>() {
            @Override
            public int getItemCount() {
                // As with the content list, a null effectImages array gives zero rows.
                try {
                    return CakeImages.effectImages.length;
                } catch (NullPointerException e) {
                    return 0;
                }
            }

            @Override
            public void onBindViewHolder(EffectViewHolder effectViewHolder, int position) {
                // Each filter thumbnail comes from effectImages, and its index is the position
                // that the switch below maps to a filter, so the order of effectImages must match
                // the case order.
                Glide.with(PhotoEditActivity.this).load(CakeImages.effectImages[position])
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.c_f_holder))
                        .into(effectViewHolder.imageView);
                effectViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Starting again from the original bitmap on every tap is what keeps
                        // filters from adding up. For example, tapping case 4 and then case 3
                        // gives contrast 1.2 applied to the original, not to the brightened image.
                        PhotoEditActivity.this.workingBitmap = ((BitmapDrawable) PhotoEditActivity.this.originalDrawable).getBitmap();
                        PhotoEditActivity.this.workingBitmap = PhotoEditActivity.this.workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        // Cases 0 to 18 each build a one-subfilter Filter, run it on
                        // workingBitmap, put the result into the sticker and call replace to
                        // redraw it. A position past 18 falls to default and changes nothing.
                        switch (position) {
                            case 0:
                                Filter filter = new Filter();
                                // Saturation factor 2.3 applied to the original. Case 18 uses the
                                // same subfilter at 4.3 for a stronger result.
                                filter.addSubFilter(new SaturationSubfilter(2.3f));
                                Bitmap bitmap2 = filter.processFilter(PhotoEditActivity.this.workingBitmap);
                                PhotoEditActivity.this.stickerItem.setDrawable(new BitmapDrawable(PhotoEditActivity.this.getResources(), bitmap2));
                                PhotoEditActivity.this.stickerView.replace(PhotoEditActivity.this.stickerItem);
                                return;
                            case 1:
                                Filter filter2 = new Filter();
                                // Every colour overlay case passes 100 as the first argument and
                                // differs only in the last three float components.
                                filter2.addSubFilter(new ColorOverlaySubFilter(100, 0.7f, 0.0f, 1.0f));
                                Bitmap bitmap3 = filter2.processFilter(PhotoEditActivity.this.workingBitmap);
                                PhotoEditActivity.this.stickerItem.setDrawable(new BitmapDrawable(PhotoEditActivity.this.getResources(), bitmap3));
                                PhotoEditActivity.this.stickerView.replace(PhotoEditActivity.this.stickerItem);
                                return;
                            case 2:
                                Filter filter3 = new Filter();
                                filter3.addSubFilter(new ColorOverlaySubFilter(100, 0.1f, 0.2f, 0.0f));
                                Bitmap bitmap4 = filter3.processFilter(PhotoEditActivity.this.workingBitmap);
                                PhotoEditActivity.this.stickerItem.setDrawable(new BitmapDrawable(PhotoEditActivity.this.getResources(), bitmap4));
                                PhotoEditActivity.this.stickerView.replace(PhotoEditActivity.this.stickerItem);
                                return;
                            case 3:
                                Filter filter4 = new Filter();
                                // Contrast factor 1.2 applied to the original pixels.
                                filter4.addSubFilter(new ContrastSubFilter(1.2f));
                                Bitmap bitmap5 = filter4.processFilter(PhotoEditActivity.this.workingBitmap);
                                PhotoEditActivity.this.stickerItem.setDrawable(new BitmapDrawable(PhotoEditActivity.this.getResources(), bitmap5));
                                PhotoEditActivity.this.stickerView.replace(PhotoEditActivity.this.stickerItem);
                                return;
                            case 4:
                                Filter filter5 = new Filter();
                                // Brightness offset 30 applied to the original pixels.
                                filter5.addSubFilter(new BrightnessSubFilter(30));
                                Bitmap bitmap6 = filter5.processFilter(PhotoEditActivity.this.workingBitmap);
                                PhotoEditActivity.this.stickerItem.setDrawable(new BitmapDrawable(PhotoEditActivity.this.getResources(), bitmap6));
                                PhotoEditActivity.this.stickerView.replace(PhotoEditActivity.this.stickerItem);
                                return;
                            case 5:
                                Filter filter6 = new Filter();
                                filter6.addSubFilter(new ColorOverlaySubFilter(100, 0.0f, 0.4f, 1.0f));
                                Bitmap bitmap7 = filter6.processFilter(PhotoEditActivity.this.workingBitmap);
                                PhotoEditActivity.this.stickerItem.setDrawable(new BitmapDrawable(PhotoEditActivity.this.getResources(), bitmap7));
                                PhotoEditActivity.this.stickerView.replace(PhotoEditActivity.this.stickerItem);
                                return;
                            case 6:
                                Filter filter7 = new Filter();
                                filter7.addSubFilter(new ColorOverlaySubFilter(100, 0.5f, 0.5f, 0.5f));
                                Bitmap bitmap8 = filter7.processFilter(PhotoEditActivity.this.workingBitmap);
                                PhotoEditActivity.this.stickerItem.setDrawable(new BitmapDrawable(PhotoEditActivity.this.getResources(), bitmap8));
                                PhotoEditActivity.this.stickerView.replace(PhotoEditActivity.this.stickerItem);
                                return;
                            case 7:
                                Filter filter8 = new Filter();
                                filter8.addSubFilter(new ColorOverlaySubFilter(100, 0.1f, 1.0f, 0.8f));
                                Bitmap bitmap9 = filter8.processFilter(PhotoEditActivity.this.workingBitmap);
                                PhotoEditActivity.this.stickerItem.setDrawable(new BitmapDrawable(PhotoEditActivity.this.getResources(), bitmap9));
                                PhotoEditActivity.this.stickerView.replace(PhotoEditActivity.this.stickerItem);
                                return;
                            case 8:
                                Filter filter9 = new Filter();
                                filter9.addSubFilter(new ColorOverlaySubFilter(100, 0.3f, 0.5f, 0.0f));
                                Bitmap bitmap10 = filter9.processFilter(PhotoEditActivity.this.workingBitmap);
                                PhotoEditActivity.this.stickerItem.setDrawable(new BitmapDrawable(PhotoEditActivity.this.getResources(), bitmap10));
                                PhotoEditActivity.this.stickerView.replace(PhotoEditActivity.this.stickerItem);
                                return;
                            case 9:
                                Filter filter10 = new Filter();
                                filter10.addSubFilter(new ColorOverlaySubFilter(100, 0.8f, 0.0f, 0.5f));
                                Bitmap bitmap11 = filter10.processFilter(PhotoEditActivity.this.workingBitmap);
                                PhotoEditActivity.this.stickerItem.setDrawable(new BitmapDrawable(PhotoEditActivity.this.getResources(), bitmap11));
                                PhotoEditActivity.this.stickerView.replace(PhotoEditActivity.this.stickerItem);
                                return;
                            case 10:
                                Filter filter11 = new Filter();
                                filter11.addSubFilter(new ColorOverlaySubFilter(100, 1.0f, 0.5f, 0.0f));
                                Bitmap bitmap12 = filter11.processFilter(PhotoEditActivity.this.workingBitmap);
                                PhotoEditActivity.this.stickerItem.setDrawable(new BitmapDrawable(PhotoEditActivity.this.getResources(), bitmap12));
                                PhotoEditActivity.this.stickerView.replace(PhotoEditActivity.this.stickerItem);
                                return;
                            case 11:
                                Filter filter12 = new Filter();
                                filter12.addSubFilter(new ColorOverlaySubFilter(100, 0.0f, 0.0f, 1.0f));
                                Bitmap bitmap13 = filter12.processFilter(PhotoEditActivity.this.workingBitmap);
                                PhotoEditActivity.this.stickerItem.setDrawable(new BitmapDrawable(PhotoEditActivity.this.getResources(), bitmap13));
                                PhotoEditActivity.this.stickerView.replace(PhotoEditActivity.this.stickerItem);
                                return;
                            case 12:
                                Filter filter13 = new Filter();
                                filter13.addSubFilter(new ColorOverlaySubFilter(100, 0.3f, 0.0f, 0.8f));
                                Bitmap bitmap14 = filter13.processFilter(PhotoEditActivity.this.workingBitmap);
                                PhotoEditActivity.this.stickerItem.setDrawable(new BitmapDrawable(PhotoEditActivity.this.getResources(), bitmap14));
                                PhotoEditActivity.this.stickerView.replace(PhotoEditActivity.this.stickerItem);
                                return;
                            case 13:
                                Filter filter14 = new Filter();
                                // The vignette subfilter takes a Context, and the application
                                // context is passed here. 200 is the only argument that sets the
                                // vignette's strength.
                                filter14.addSubFilter(new VignetteSubFilter(PhotoEditActivity.this.getApplicationContext(), 200));
                                Bitmap bitmap15 = filter14.processFilter(PhotoEditActivity.this.workingBitmap);
                                PhotoEditActivity.this.stickerItem.setDrawable(new BitmapDrawable(PhotoEditActivity.this.getResources(), bitmap15));
                                PhotoEditActivity.this.stickerView.replace(PhotoEditActivity.this.stickerItem);
                                return;
                            case 14:
                                Filter filter15 = new Filter();
                                // RGB tone curve through (0,0), (100,159) and (255,255), with null
                                // for the separate red, green and blue curves. An input level of
                                // 100 comes out as 159, so mid-tones brighten while black and
                                // white stay fixed.
                                filter15.addSubFilter(new ToneCurveSubFilter(new Point[]{new Point(0.0f, 0.0f), new Point(100.0f, 159.0f), new Point(255.0f, 255.0f)}, null, null, null));
                                Bitmap bitmap16 = filter15.processFilter(PhotoEditActivity.this.workingBitmap);
                                PhotoEditActivity.this.stickerItem.setDrawable(new BitmapDrawable(PhotoEditActivity.this.getResources(), bitmap16));
                                PhotoEditActivity.this.stickerView.replace(PhotoEditActivity.this.stickerItem);
                                return;
                            case 15:
                                Filter filter16 = new Filter();
                                filter16.addSubFilter(new ColorOverlaySubFilter(100, 0.8f, 0.0f, 0.0f));
                                Bitmap bitmap17 = filter16.processFilter(PhotoEditActivity.this.workingBitmap);
                                PhotoEditActivity.this.stickerItem.setDrawable(new BitmapDrawable(PhotoEditActivity.this.getResources(), bitmap17));
                                PhotoEditActivity.this.stickerView.replace(PhotoEditActivity.this.stickerItem);
                                return;
                            case 16:
                                Filter filter17 = new Filter();
                                filter17.addSubFilter(new ColorOverlaySubFilter(100, 0.0f, 0.6f, 0.0f));
                                Bitmap bitmap18 = filter17.processFilter(PhotoEditActivity.this.workingBitmap);
                                PhotoEditActivity.this.stickerItem.setDrawable(new BitmapDrawable(PhotoEditActivity.this.getResources(), bitmap18));
                                PhotoEditActivity.this.stickerView.replace(PhotoEditActivity.this.stickerItem);
                                return;
                            case 17:
                                Filter filter18 = new Filter();
                                // Same curve shape as case 14 but through (100,200), so a level of
                                // 100 becomes 200 and mid-tones brighten more.
                                filter18.addSubFilter(new ToneCurveSubFilter(new Point[]{new Point(0.0f, 0.0f), new Point(100.0f, 200.0f), new Point(255.0f, 255.0f)}, null, null, null));
                                Bitmap bitmap19 = filter18.processFilter(PhotoEditActivity.this.workingBitmap);
                                PhotoEditActivity.this.stickerItem.setDrawable(new BitmapDrawable(PhotoEditActivity.this.getResources(), bitmap19));
                                PhotoEditActivity.this.stickerView.replace(PhotoEditActivity.this.stickerItem);
                                return;
                            case 18:
                                Filter filter19 = new Filter();
                                filter19.addSubFilter(new SaturationSubfilter(4.3f));
                                Bitmap bitmap20 = filter19.processFilter(PhotoEditActivity.this.workingBitmap);
                                PhotoEditActivity.this.stickerItem.setDrawable(new BitmapDrawable(PhotoEditActivity.this.getResources(), bitmap20));
                                PhotoEditActivity.this.stickerView.replace(PhotoEditActivity.this.stickerItem);
                                return;
                            // Positions with no case leave both workingBitmap and the sticker
                            // unchanged apart from the fresh copy made above.
                            default:
                                return;
                        }
                    }
                });
            }

            @Override
            public EffectViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                return new EffectViewHolder(LayoutInflater
                        .from(PhotoEditActivity.this.getApplicationContext())
                        .inflate(R.layout.photo_effect_item, viewGroup, false));
            }
        });
        // The four toolbar buttons are looked up here and kept only as locals, because only their
        // listeners use them.
        ImageView filterEffectsButton = findViewById(R.id.filtereffects);
        ImageView selectContentButton = findViewById(R.id.selectcontentbutton);
        ImageView flipButton = findViewById(R.id.flipview);
        ImageView doneButton = findViewById(R.id.doneimage);
        this.effectContainer = findViewById(R.id.recyclereffectpar);
        cancelEffectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel puts the untouched original drawable back on the same sticker.
                // workingBitmap is left as it is, because the next filter tap rebuilds it anyway.
                PhotoEditActivity.this.stickerItem.setDrawable(PhotoEditActivity.this.originalDrawable);
                PhotoEditActivity.this.stickerView.replace(PhotoEditActivity.this.stickerItem);
            }
        });
        filterEffectsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening one panel hides the other, so the content list and the filter panel are
                // never both visible. A second tap on this button hides the filter panel again.
                if (PhotoEditActivity.this.contentRecycler.getVisibility() == View.VISIBLE) {
                    PhotoEditActivity.this.contentRecycler.setVisibility(View.INVISIBLE);
                }
                if (PhotoEditActivity.this.effectContainer.getVisibility() == View.VISIBLE) {
                    PhotoEditActivity.this.effectContainer.setVisibility(View.INVISIBLE);
                } else {
                    PhotoEditActivity.this.effectContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        // Mirror of the filter button: it hides the filter panel and then toggles the content list
        // between VISIBLE and INVISIBLE.
        selectContentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PhotoEditActivity.this.effectContainer.getVisibility() == View.VISIBLE) {
                    PhotoEditActivity.this.effectContainer.setVisibility(View.INVISIBLE);
                }
                if (PhotoEditActivity.this.contentRecycler.getVisibility() == View.VISIBLE) {
                    PhotoEditActivity.this.contentRecycler.setVisibility(View.INVISIBLE);
                } else {
                    PhotoEditActivity.this.contentRecycler.setVisibility(View.VISIBLE);
                }
            }
        });
        // Passes 1 to StickerView.flip on each tap and changes nothing else.
        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoEditActivity.this.stickerView.flip(1);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The save and the navigation sit in onAdClosed, so they run only when the ad
                // helper calls back after the ad is dismissed.
                MainApplication.showInterstitial(new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        // The JPEG is written before the preview activity starts, so the file on
                        // disk is complete by the time the new screen opens.
                        PhotoEditActivity.this.saveTempImage();
                        Intent intent = new Intent(PhotoEditActivity.this, ImagePreviewActivity.class);
                        PhotoEditActivity.this.startActivity(intent);
                    }
                }, PhotoEditActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activeActivity == this) {
            activeActivity = null;
        }
        // Removes any runnable the app helper has queued on its shared handler, so a pending ad
        // step does not run after this screen is gone. The same cleanup runs in onPause.
        if (MainApplication.handler != null && MainApplication.pendingRunnable != null) {
            MainApplication.handler.removeCallbacks(MainApplication.pendingRunnable);
        }
        // Dismisses the shared loading dialog if one exists, so it is not left attached to a
        // destroyed window.
        LoadingDialog.Builder dialog = MainApplication.loadingDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to the ad SDK. onResume forwards the matching resume.
        IronSource.onPause(this);
        // Pausing cancels the queued ad runnable and the loading dialog early, so an ad flow
        // started here does not go on while the screen is in the background.
        if (MainApplication.handler != null && MainApplication.pendingRunnable != null) {
            MainApplication.handler.removeCallbacks(MainApplication.pendingRunnable);
        }
        LoadingDialog.Builder dialog = MainApplication.loadingDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with IronSource.onPause in onPause, so the ad SDK sees each time this screen
        // returns to the foreground.
        IronSource.onResume(this);
    }
}
