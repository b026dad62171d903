package app.birthday.cake.utils;

import com.telbetro.lyricalvideomaker.R;

public class CakeImages {
    public static int[] nameCakes = {R.drawable.cake_thumb_1, R.drawable.cake_thumb_2, R.drawable.cake_thumb_3};
    public static int[] drawableIds = {R.drawable.cake_1, R.drawable.cake_2, R.drawable.cake_3};
    public static int[] photoCakes = {R.drawable.frame_thumb_1, R.drawable.frame_thumb_2, R.drawable.frame_thumb_3};
    public static int[] contentImages = {R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3};
    public static int[] effectImages = {R.drawable.effect_1, R.drawable.effect_2, R.drawable.effect_3, R.drawable.effect_4,
            R.drawable.effect_5, R.drawable.effect_6, R.drawable.effect_7, R.drawable.effect_8, R.drawable.effect_9,
            R.drawable.effect_10, R.drawable.effect_11, R.drawable.effect_12, R.drawable.effect_13, R.drawable.effect_14,
            R.drawable.effect_15, R.drawable.effect_16, R.drawable.effect_17, R.drawable.effect_18, R.drawable.effect_19};
}
