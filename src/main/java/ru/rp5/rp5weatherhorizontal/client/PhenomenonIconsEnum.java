package ru.rp5.rp5weatherhorizontal.client;

import android.content.Context;
import android.content.res.TypedArray;

import java.util.Objects;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.model.FPhenomenonHolder;

/**
 * hintIndex is each phenomenon's offset into the forecast_phenomenon_intensity strings; the
 * three-step gaps suggest three intensity hints each.
 */
public enum  PhenomenonIconsEnum {
    NO_PHENOMENON(null, null, null, 0),
    RAIN ("rain", R.array.forecast_rain_left, R.array.forecast_rain_right, 2),
    SNOW ("snow", R.array.forecast_snow_left,R.array.forecast_snow_right, 5),
    RAIN_FREEZE("ice_rain",R.array.forecast_rain_freez_left,R.array.forecast_rain_freez_right,8),
    RAIN_SNOW("rain_snow",R.array.forecast_rain_snow_left,R.array.forecast_rain_snow_right,11),
    SNOW_RAIN("snow_rain", R.array.forecast_snow_rain_left, R.array.forecast_snow_rain_right,14);

    private String  phenomenonCode;
    private Integer iconLeft;
    private Integer iconRight;
    private Integer hintIndex;

    PhenomenonIconsEnum( String phenomenonCode, Integer iconLeft, Integer iconRight, Integer hintIndex) {
        this.phenomenonCode = phenomenonCode;
        this.iconLeft = iconLeft;
        this.iconRight = iconRight;
        this.hintIndex = hintIndex;
    }

    public String getPhenomenonCode() {
        return phenomenonCode;
    }

    /**
     * Intensity is 1-based, and 0 maps to index 0 like 1. E.g. snow at intensity 2 uses icon index
     * 1 and hint index 5 + 1 = 6. Unknown or null codes fall back to NO_PHENOMENON, which sets a
     * hint but no image.
     */
    public static FPhenomenonHolder findByPhenomenonCode(Context context, String phenomenonCode, boolean isIconForLeft, Integer phenomenonIntensity, String hint) {
        FPhenomenonHolder holder = new FPhenomenonHolder();
        PhenomenonIconsEnum phenomenonIconsEnum = findByPhenomenonCode(phenomenonCode);
        String[] fHint = context.getResources().getStringArray(R.array.forecast_phenomenon_intensity);
        int phenomenonIntensityIndex = (phenomenonIntensity == 0)?0:(phenomenonIntensity - 1);
        if (NO_PHENOMENON.equals(phenomenonIconsEnum)) {
            holder.hint = fHint[phenomenonIntensityIndex];
        } else {
            Integer iconArray = isIconForLeft? phenomenonIconsEnum.iconLeft : phenomenonIconsEnum.iconRight;
            TypedArray array = context.getResources().obtainTypedArray(iconArray);
            holder.image = array.getResourceId(phenomenonIntensityIndex, -1);
            holder.hint = fHint[phenomenonIconsEnum.hintIndex + phenomenonIntensityIndex] + " " + hint;
            array.recycle();
        }
        return holder;
    }

    /**
     * Objects.equals lets a null code match NO_PHENOMENON.
     */
    private static PhenomenonIconsEnum findByPhenomenonCode(String phenomenonCode){
        for (PhenomenonIconsEnum t : values()) {
            if(Objects.equals(t.phenomenonCode, phenomenonCode)) {
                return t;
            }
        }
        return NO_PHENOMENON;
    }
}
