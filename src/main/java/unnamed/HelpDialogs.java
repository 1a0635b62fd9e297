/*
 * Static helpers for the app's help and navigation: FAQ and instruction text, store pages, the
 * streaming activity, and UI and preference checks. The FAQ and instruction helpers pick the text
 * and page by device language and fall back to English. With a network connection they open the
 * page in WebViewActivity; without one they show the bundled text in an alert dialog.
 * tintDialogTitle styles those dialogs after they are shown. The store helper tries an app-scheme
 * link first and falls back to a web link.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.cyledex.screencast.R;
import com.cyledex.screenstream.ScreenStreamActivity;
import com.cyledex.screenstream.WebViewActivity;
import com.cyledex.screenstream.utils.AssetsHelper;

public class HelpDialogs {
   /**
    * Colours the framework alert title and title divider with the primary colour. Their ids are
    * looked up by name in the android package because they are not public constants, and an absent
    * view is left alone.
    */
   public static void tintDialogTitle(Dialog dialog) {
      try {
         Resources resources = dialog.getContext().getResources();
         int color = resources.getColor(R.color.myPrimaryColor);
         int titleId = resources.getIdentifier("alertTitle", "id", "android");
         TextView title = (TextView)dialog.getWindow().getDecorView().findViewById(titleId);
         if(title != null) {
            title.setTextColor(color);
         }

         int dividerId = resources.getIdentifier("titleDivider", "id", "android");
         View divider = dialog.getWindow().getDecorView().findViewById(dividerId);
         if(divider != null) {
            divider.setBackgroundColor(color);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static boolean isTelevision(Context context) {
      boolean television;
      // 4 is Configuration.UI_MODE_TYPE_TELEVISION
      if(((UiModeManager)context.getSystemService("uimode")).getCurrentModeType() == 4) {
         television = true;
      } else {
         television = false;
      }

      return television;
   }

   public static void showFaq(Context context) {
      // The language code, e.g. "de", selects both the asset text/FAQ/de/FAQ.txt and the matching
      // web page name.
      String language = context.getResources().getConfiguration().locale.getLanguage();
      String text = AssetsHelper.getTextFromAsset(context, "text/FAQ/" + language + "/FAQ.txt");
      Intent intent = new Intent(context, WebViewActivity.class);
      StringBuilder urlBuilder = new StringBuilder();
      urlBuilder.append("http://screencast-vendor.example/screencast/faq-");
      urlBuilder.append(language);
      urlBuilder.append(".html");
      Uri pageUri = Uri.parse(urlBuilder.toString());
      intent.setData(pageUri);
      // An empty text, not a null one, switches both the dialog text and the web page to English.
      if(text.length() == 0) {
         text = AssetsHelper.getTextFromAsset(context, "text/FAQ/en/FAQ.txt");
         Uri fallbackUri = Uri.parse("http://screencast-vendor.example/screencast/faq-en.html");
         intent.setData(fallbackUri);
      }

      // When online, the web page opens and the asset text goes unused; when offline, the asset
      // text is shown in a dialog.
      if(AppContext.hasNetworkConnection(context)) {
         context.startActivity(intent);
      } else {
         Dialog dialog = (new AlertDialog.Builder(context)).setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.menu_faq).setMessage(text).setPositiveButton(R.string.dialog_ok, null).show();
         // The message view and the title are looked up only after show(), once the dialog's
         // content has been created.
         TextView message = (TextView)dialog.findViewById(16908299);
         message.setTextSize(15.0F);
         message.setTextIsSelectable(true);
         Linkify.addLinks(message, 1);
         tintDialogTitle(dialog);
      }
   }

   public static void showInstructions(Context context) {
      String language = context.getResources().getConfiguration().locale.getLanguage();
      String text = AssetsHelper.getTextFromAsset(context, "text/Instructions/" + language + "/Instructions.txt");
      Intent intent = new Intent(context, WebViewActivity.class);
      StringBuilder urlBuilder = new StringBuilder();
      urlBuilder.append("http://screencast-vendor.example/screencast/instructions-");
      urlBuilder.append(language);
      urlBuilder.append(".html");
      Uri pageUri = Uri.parse(urlBuilder.toString());
      intent.setData(pageUri);
      // Here only a null text triggers the English fallback; if the English asset is null too,
      // nothing at all is shown while offline.
      if(text == null) {
         text = AssetsHelper.getTextFromAsset(context, "text/Instructions/en/Instructions.txt");
         Uri fallbackUri = Uri.parse("http://screencast-vendor.example/screencast/instructions-en.html");
         intent.setData(fallbackUri);
      }

      if(AppContext.hasNetworkConnection(context)) {
         context.startActivity(intent);
      } else {
         if(text != null) {
            Dialog dialog = (new AlertDialog.Builder(context)).setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.menu_noroot_instructions).setMessage(text).setPositiveButton(R.string.dialog_ok, null).show();
            TextView message = (TextView)dialog.findViewById(16908299);
            message.setTextSize(15.0F);
            message.setTextIsSelectable(true);
            Linkify.addLinks(message, 1);
            tintDialogTitle(dialog);
            return;
         }

      }
   }

   /**
    * Only the exact store keys "google" and "amazon" are handled; any other value, including a
    * different letter case, does nothing.
    */
   public static void openStore(String store, Context context, String packageName) {
      if(store.equals("google")) {
         try {
            StringBuilder marketUrl = new StringBuilder();
            marketUrl.append("market://details?id=");
            marketUrl.append(packageName);
            marketUrl.append("&referrer=utm_source%3Dscreencast_app");
            Uri marketUri = Uri.parse(marketUrl.toString());
            Intent marketIntent = new Intent("android.intent.action.VIEW", marketUri);
            // FLAG_ACTIVITY_NEW_TASK
            marketIntent.setFlags(268435456);
            // If no app handles the app-scheme link, startActivity throws
            // ActivityNotFoundException and the web link below is tried instead.
            context.startActivity(marketIntent);
         } catch (ActivityNotFoundException e) {
            StringBuilder webUrl = new StringBuilder();
            webUrl.append("http://play.google.com/store/apps/details?id=");
            webUrl.append(packageName);
            webUrl.append("&referrer=utm_source%3Dscreencast_app");
            Uri webUri = Uri.parse(webUrl.toString());
            Intent webIntent = new Intent("android.intent.action.VIEW", webUri);
            webIntent.setFlags(268435456);
            // The web link is started only if some activity resolves it, so a device with no
            // handler gets no page and no exception from this call.
            if(webIntent.resolveActivity(context.getPackageManager()) != null) {
               context.startActivity(webIntent);
            }
         }
      } else if(store.equals("amazon")) {
         try {
            StringBuilder storeUrl = new StringBuilder();
            storeUrl.append("amzn://apps/android?p=");
            storeUrl.append(packageName);
            Uri storeUri = Uri.parse(storeUrl.toString());
            Intent storeIntent = new Intent("android.intent.action.VIEW", storeUri);
            storeIntent.setFlags(268435456);
            context.startActivity(storeIntent);
         } catch (ActivityNotFoundException e) {
            StringBuilder webUrl = new StringBuilder();
            webUrl.append("http://www.amazon.com/gp/mas/dl/android?p=");
            webUrl.append(packageName);
            Uri webUri = Uri.parse(webUrl.toString());
            Intent webIntent = new Intent("android.intent.action.VIEW", webUri);
            webIntent.setFlags(268435456);
            if(webIntent.resolveActivity(context.getPackageManager()) != null) {
               context.startActivity(webIntent);
            }
         }
      }

   }

   /**
    * Copies the license-update extra from the current activity's intent to the streaming activity,
    * defaulting to false when absent.
    */
   public static void openStreamActivity(Activity activity) {
      Intent intent = new Intent(activity, ScreenStreamActivity.class);
      boolean running = ScreenStreamActivity.isRunning;
      boolean licenseUpdate = activity.getIntent().getBooleanExtra("ACTIVITY_PARAM_APP_LICENSE_UPDATE", false);
      intent.putExtra("ACTIVITY_PARAM_APP_LICENSE_UPDATE", licenseUpdate);
      activity.startActivity(intent);
   }

   public static boolean isYoutubeSignInEnabled(Context context) {
      // The sign-in preference counts as enabled until it is explicitly stored as false.
      return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("use_youtube_sign_in", true);
   }
}
