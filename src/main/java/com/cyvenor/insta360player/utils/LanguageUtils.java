/*
 * Manages the app's UI language as an int choice stored under curSetting in the LanguageSetting
 * preferences. getLanguageSetting reads the stored choice, setLanguage applies a choice to the
 * resources at once, and switchLanguage asks the user to confirm before applying and saving a new
 * choice, reporting the answer through LanguageChangeCallback. The choice values come from
 * LanguageUtil, and a value matching none of its three cases leaves the locale unchanged.
 */
package com.cyvenor.insta360player.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvenor.insta360player.R;

import java.util.Locale;

public final class LanguageUtils {
    public static int getLanguageSetting(Context context) {
        // Falls back to LANGUAGE_FOLLOW_OS when nothing has been saved yet.
        return context.getSharedPreferences("LanguageSetting", Context.MODE_PRIVATE).getInt("curSetting", LanguageUtil.LANGUAGE_FOLLOW_OS);
    }

    public static boolean isChinese(Context context) {
        // Compares only the language part of the locale, so zh_CN and zh_TW both count as Chinese.
        return (context.getResources().getConfiguration()).locale.getLanguage().equals("zh");
    }

    public static void setLanguage(Context context, int setting) {
        // Mutates the resources' live Configuration object in place and saves nothing to
        // preferences.
        Configuration configuration = context.getResources().getConfiguration();
        switch (setting) {
            case LanguageUtil.LANGUAGE_CHINESE:
                configuration.locale = Locale.CHINESE;
                break;
            case LanguageUtil.LANGUAGE_ENGLISH:
                configuration.locale = Locale.ENGLISH;
                break;
            case LanguageUtil.LANGUAGE_FOLLOW_OS:
                // FOLLOW_OS uses the JVM default locale as read at call time.
                configuration.locale = Locale.getDefault();
                break;
            default:
                break;
        }
        context.getResources().updateConfiguration(configuration, null);
    }

    public static void switchLanguage(final Context context, final int setting, final LanguageChangeCallback callback) {
        // Choosing the already stored setting only logs, and neither callback runs.
        if (getLanguageSetting(context) == setting) {
            Log.i("xym","两个语言一样啊");
        } else {
            // A copy is edited so the running resources stay untouched unless the user confirms.
            final Configuration configuration = new Configuration(context.getResources().getConfiguration());
            switch (setting) {
                case LanguageUtil.LANGUAGE_CHINESE:
                    configuration.locale = Locale.CHINESE;
                    break;
                case LanguageUtil.LANGUAGE_ENGLISH:
                    configuration.locale = Locale.ENGLISH;
                    break;
                case LanguageUtil.LANGUAGE_FOLLOW_OS:
                    configuration.locale = Locale.getDefault();
                    break;
                default:
                    break;

            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.tip));
            builder.setMessage(context.getString(R.string.language_message));
            builder.setPositiveButton(context.getString(R.string.restart_app),
                    new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            dialog.dismiss();

                            // The new locale is applied and then committed synchronously before
                            // onRestart, so a restart reads the saved value; an unknown setting is
                            // still saved.
                            context.getResources().updateConfiguration(configuration, null);

                            SharedPreferences sp = context.getSharedPreferences("LanguageSetting", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putInt("curSetting", setting);
                            editor.commit();

                            callback.onRestart();
                        }
                    });
            builder.setNegativeButton(context.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            dialog.dismiss();
                            // Cancelling saves nothing and leaves the locale as it was.
                            callback.onCancel();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            // Not cancelable, so the dialog closes only through one of its two buttons, each
            // calling exactly one callback method.
            alertDialog.setCancelable(false);
            VdsAgent.showDialog(alertDialog);
        }

    }

    /**
     * Receives the answer from switchLanguage's dialog; onRestart fires only after the new choice
     * is applied and saved.
     */
    public interface LanguageChangeCallback {
        void onRestart();

        void onCancel();
    }

}
