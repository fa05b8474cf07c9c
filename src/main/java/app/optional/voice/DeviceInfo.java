package app.optional.voice;

import android.content.Context;

import java.util.Locale;

/**
 * 设备的语言和地区
 */
public class DeviceInfo {

    public String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public String getRegionCode(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }
}
