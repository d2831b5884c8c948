package it.taldalor.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helper statici per schermo, orientamento, dati del dispositivo e hash.
 */
public class Utility {

    /**
     * Rapporti standard a cui viene arrotondato lo schermo (lato lungo : lato corto).
     */
    private static final int[][] ASPECT_RATIOS = {{4, 3}, {3, 2}, {16, 10}, {16, 9}};

    private static int getScreenSize(Context context) {
        // The mask keeps only the size bits of screenLayout and drops the other layout flags.
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /**
     * True per gli smartphone: schermo di dimensione small o normal; large e xlarge sono tablet.
     */
    public static boolean isNormalScreen(Context context) {
        int size = getScreenSize(context);
        // An undefined size counts as not normal, so it is handled as a tablet.
        return size == Configuration.SCREENLAYOUT_SIZE_SMALL || size == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public static boolean isXLargeScreen(Context context) {
        return getScreenSize(context) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Tablet da 7": schermo di dimensione large.
     */
    public static boolean isSmallTablet(Context context) {
        return getScreenSize(context) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * Rapporto dello schermo come "L:A" nell'orientamento corrente (es. "4:3" o "3:4"),
     * arrotondato al rapporto standard piu' vicino.
     */
    public static String getAspectRatio(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Dividing the long side by the short side makes the ratio independent of orientation.
        // Math.max(1, …) avoids division by zero. E.g. 1920x1200 gives 1.6 and so "16:10", and
        // 2560x1440 gives 1.78 and so "16:9".
        float ratio = (float) Math.max(width, height) / Math.max(1, Math.min(width, height));

        int[] best = ASPECT_RATIOS[0];
        for (int[] r : ASPECT_RATIOS) {
            // The strict less-than means a tie keeps the entry listed earlier in ASPECT_RATIOS.
            if (Math.abs(ratio - (float) r[0] / r[1]) < Math.abs(ratio - (float) best[0] / best[1])) {
                best = r;
            }
        }
        // A square screen is reported in landscape form. A 1080x1920 portrait screen gives "9:16".
        return width >= height ? best[0] + ":" + best[1] : best[1] + ":" + best[0];
    }

    public static int convertDpToPixels(int dp, Context context) {
        // Rounds to the nearest pixel: 16 dp at density 2.625 is 42 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Altezza della view in pixel; se non e' ancora stata disposta viene misurata.
     */
    public static int getViewHeightPixel(Context context, View view) {
        if (view.getHeight() > 0) {
            return view.getHeight();
        }
        // UNSPECIFIED lets the view report its natural size. This only measures the view and does
        // not lay it out.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredHeight();
    }

    /**
     * Larghezza della view in dp; se non e' ancora stata disposta viene misurata.
     */
    public static int getViewWidthDPixel(Context context, View view) {
        int width = view.getWidth();
        if (width <= 0) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            width = view.getMeasuredWidth();
        }
        // Pixels are divided by density and rounded: 540 px at density 3 is 180 dp.
        return Math.round(width / context.getResources().getDisplayMetrics().density);
    }

    public static void lockOrientationPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Blocca l'orientamento corrente.
     */
    public static void lockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    /**
     * Annulla lockOrientation: gli smartphone tornano bloccati in verticale.
     */
    public static void releaseOrientation(Activity activity) {
        if (isNormalScreen(activity)) {
            // Phones return to portrait rather than following the sensor, matching
            // lockOrientationPortrait.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * versionName dell'app, "" se non disponibile.
     */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                return info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Produttore e modello; il produttore non viene ripetuto se il modello inizia gia' con esso.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
        String model = Build.MODEL != null ? Build.MODEL : "";
        // An empty manufacturer always matches, so only the model is returned. The comparison uses
        // the default locale's lower case.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * MD5 del testo (UTF-8) in esadecimale minuscolo di 32 caratteri; null resta null.
     */
    public static String MD5(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask makes the byte unsigned, so each byte prints as exactly two digits,
                // e.g. -1 becomes "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Estensione del nome del file con il punto (es. ".pdf"), "" se non c'e'.
     */
    public static String getExtension(String fileName) {
        // The last dot anywhere in the string is used: "a.tar.gz" gives ".gz" and ".nomedia" gives
        // the whole name. A null name throws.
        int dot = fileName.lastIndexOf('.');
        return dot >= 0 ? fileName.substring(dot) : "";
    }
}
