/*
 * Stores the language choice (1 follow system, 2 Chinese, 3 English) as the int "curSetting" in a
 * private preferences file named after TAG, and applies it by setting the locale in the app's
 * resource Configuration. The two-argument changeLanguage applies a locale without saving it; the
 * dialog overload compares with the saved choice, asks the user, and only on confirmation applies,
 * saves and notifies the callback.
 */
package com.cyvenor.insta360player.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.cyvenor.insta360player.R;

import java.util.Locale;

public class LanguageUtil {
    private static final String TAG = "LanguageSetting";

    public static final int LANGUAGE_FOLLOW_OS = 1;
    public static final int LANGUAGE_CHINESE = 2;
    public static final int LANGUAGE_ENGLISH = 3;

    /**
     * 获取选择的语言设置
     * <ol>
     *     <li>1:跟随系统；</li>
     *     <li>2:中文；</li>
     *     <li>3:English;</li>
     * </ol>
     *
     * @param context 上下文
     * @return 语言设置值
     */
    public static int getLanguageSetting(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // With nothing saved, the default 1 means follow the system.
        return mySharedPreferences.getInt("curSetting", 1);
    }

    public static String getLanguageSettingStr(Context context) {
        int languageSetting = getLanguageSetting(context);
        if (languageSetting == LANGUAGE_FOLLOW_OS) {
            return context.getString(R.string.setting_follow_os);
        } else if (languageSetting == LANGUAGE_CHINESE) {
            return context.getString(R.string.setting_chinese);
        }
        // Any value other than 1 or 2, including unknown ones, is shown as English.
        return context.getString(R.string.setting_english);
    }

    public static void saveLanguageSetting(Context context, int curSetting) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt("curSetting", curSetting);
        // commit writes synchronously, so the value is stored before this returns.
        editor.commit();
    }

    public static void changeLanguage(Context context, int language) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Edits the resources' own Configuration object in place; an unknown value leaves its
        // locale as it was, yet updateConfiguration still runs. Nothing is saved here, so a choice
        // meant to last must also go through saveLanguageSetting.
        switch (language) {
            case LANGUAGE_FOLLOW_OS:
                configuration.locale = Locale.getDefault();
                break;
            case LANGUAGE_CHINESE:
                configuration.locale = Locale.CHINESE;
                break;
            case LANGUAGE_ENGLISH:
                configuration.locale = Locale.ENGLISH;
                break;
        }
        context.getResources().updateConfiguration(configuration, null);

    }

    public static void changeLanguage(final Context context, final int language, final DialogCallback callback) {
        int curLanguage = getLanguageSetting(context);
        // Compared with the saved setting, not with the locale currently in effect; when they
        // match only a log line is written and no callback fires.
        if (curLanguage != language) {
            Resources resources = context.getResources();
            // A copy, so the live configuration stays untouched if the user cancels.
            final Configuration configuration = new Configuration(resources.getConfiguration());
            switch (language) {
                case LANGUAGE_FOLLOW_OS:
                    configuration.locale = Locale.getDefault();
                    break;
                case LANGUAGE_CHINESE:
                    configuration.locale = Locale.CHINESE;
                    break;
                case LANGUAGE_ENGLISH:
                    configuration.locale = Locale.ENGLISH;
                    break;
            }
            AlertDialog.Builder tipsDia = new AlertDialog.Builder(context);
            tipsDia.setTitle(context.getString(R.string.tip));
            tipsDia.setMessage(context.getString(R.string.language_message));
            tipsDia.setPositiveButton(context.getString(R.string.restart_app), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    dialogInterface.dismiss();
                    // Applies the locale before saving it, then hands control to the callback,
                    // which must be non-null here.
                    context.getResources().updateConfiguration(configuration, null);
                    saveLanguageSetting(context, language);
                    callback.onClickPositiveButton();

                }
            });
            tipsDia.setNegativeButton(context.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface,
                                            int i) {
                            dialogInterface.dismiss();
                            callback.onClickNegativeButton();
                        }
                    });
            AlertDialog mTipsDialog = tipsDia.create();
            // Not cancelable, so back presses and outside taps do not dismiss it; only the two
            // buttons close it.
            mTipsDialog.setCancelable(false);
            mTipsDialog.show();
        } else {
            Log.i("xym", "两个语言一样啊");
        }

    }

    /**
     * Lets the caller react to the choice: positive runs after the new locale is applied and
     * saved, negative after cancel.
     */
    public interface DialogCallback {
        void onClickPositiveButton();

        void onClickNegativeButton();
    }


}
