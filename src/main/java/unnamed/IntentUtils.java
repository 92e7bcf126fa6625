/*
 * Static helpers that start other apps through Intents: a browser for links, the store app for a
 * listing or the developer page, a share target for a saved image, and a mail client for feedback
 * with app and device details appended. Most of them catch launch failures and fall back, either
 * to a web URL or to a toast. setupRecyclerView is a separate helper that gives a list a vertical
 * linear layout.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.talvabex.cpbackgroundchanger.R;

import java.io.File;
import java.util.ArrayList;

public final class IntentUtils {
    public static void openUrl(Activity activity, String linkUrl) {
        if (!(linkUrl.startsWith( "https://" ) || linkUrl.startsWith( "http://" ))) {
            linkUrl = "http://" + linkUrl;
        }
        Intent intent = new Intent( "android.intent.action.VIEW", Uri.parse( linkUrl ) );
        try {
            activity.startActivity( intent );
        } catch (Throwable e) {
            // Any failure to start an activity for the link shows a toast instead.
            Toast.makeText( activity, "Please install browser", Toast.LENGTH_LONG ).show();
        }
    }

    public static void shareImage(Activity activity, String photoUrl, String pkgName) {
        // Returns with a toast before building any URI when no file exists at the path.
        if (!FileUtils.fileExists( photoUrl )) {
            Toast.makeText( activity, R.string.err_no_img, Toast.LENGTH_LONG ).show();
            return;
        }
        try {
            ArrayList arrayList = new ArrayList();
            arrayList.add( FileProvider.getUriForFile( activity, "com.talvabex.cpbackgroundchanger.provider",
                    new File( photoUrl.replace( "file://", "" ).trim() ) ) );
            Intent shareIntent = new Intent( "android.intent.action.SEND" );
            shareIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

            shareIntent.putExtra( "android.intent.extra.STREAM", FileProvider.getUriForFile( activity, "com.talvabex.cpbackgroundchanger.provider",
                    new File( photoUrl.replace( "file://", "" ).trim() ) ) );
            shareIntent.setType( "image/*" );
            // An empty pkgName leaves the choice of image handler to the system; a non-empty one
            // sends the share to that single app.
            if (pkgName.length() > 0) {
                shareIntent.setPackage( pkgName );
            }
            // The share text is the formatted body string with the app name filled in, followed by
            // a web store link built from this app's package name.
            shareIntent.putExtra( "android.intent.extra.TEXT",
                    String.format( activity.getString( R.string.share_email_body ),
                            activity.getString( R.string.app_name ) ) + " http://play.google.com/store/apps/details?id=" +
                            activity.getPackageName() );
            activity.startActivity( shareIntent );
        } catch (Exception e) {
            // Covers both a missing target app and a path FileProvider rejects, answering each
            // with the same toast.
            Toast.makeText( activity, R.string.err_no_app_found, Toast.LENGTH_LONG ).show();
            e.printStackTrace();
        }
    }

    public static void sendEmail(Activity activity, String emailAddress, String subject, String content) {
        // The mailto URI carries the recipient, so the SENDTO intent resolves only to apps that
        // handle mailto.
        Intent intent = new Intent( "android.intent.action.SENDTO", Uri.fromParts( "mailto", emailAddress, null ) );

        intent.putExtra( "android.intent.extra.SUBJECT", subject );

        AppInfo appInfo = new AppInfo( activity );
        // Puts the app name, package, version, device model and OS release after two blank lines,
        // below the user's text.
        String appDetail = "\n\nApp Name: " + activity.getString( R.string.bg_changer ) + "\n" + "App Package Name: " + appInfo.getPackageName() + "\n" + "App Version: " + appInfo.getAppVersion() + "\n\n" + "Device Platform: " + "Android(" + Build.MODEL + ")\n" + "Device OS: " + Build.VERSION.RELEASE;


        intent.putExtra( "android.intent.extra.TEXT", content + appDetail );

        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        // Launches only when some activity resolves the intent; otherwise, or when the chooser
        // fails to start, control falls through to the no-app toast.
        if (activity.getPackageManager().queryIntentActivities( intent, PackageManager.MATCH_ALL ).size() > 0) {
            try {
                activity.startActivity( Intent.createChooser( intent, "Send email" ) );
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        Toast.makeText( activity, R.string.err_no_app_found, Toast.LENGTH_LONG ).show();
    }

    public static void sendEmailWithRating(Activity activity, String to, String subject, String body, float textRating) {
        Intent i = new Intent( "android.intent.action.SENDTO", Uri.fromParts( "mailto", to, null ) );
        i.putExtra( "android.intent.extra.SUBJECT", subject );
        // The rating is put in brackets right after the version, so 4.5 gives "[4.5]" on the
        // version line.
        String rating = "[" + textRating + "]";
        AppInfo appInfo = new AppInfo( activity );
        String mobileInfo = "\n\nApp Name: " + activity.getString( R.string.app_name ) + "\n" +
                "App Package Name: " + appInfo.getPackageName() + "\n" + "App Version: " + appInfo.getAppVersion() + rating + "\n" +
                "Device Platform: " + "Android(" + Build.MODEL + ")\n" + "Device OS: " + Build.VERSION.RELEASE;

        i.putExtra( "android.intent.extra.TEXT", body + mobileInfo );
        // Same resolve check as sendEmail, but the start is not inside a try, so an error while
        // starting reaches the caller.
        if (activity.getPackageManager().queryIntentActivities( i, PackageManager.MATCH_ALL ).size() > 0) {
            activity.startActivity( Intent.createChooser( i, "Send email" ) );
            return;
        }
        Toast.makeText( activity, R.string.err_no_app_found, Toast.LENGTH_LONG ).show();
    }

    public static void setupRecyclerView(Context context, RecyclerView rv) {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager( context );
        // Auto-measure lets the list take its size from its items.
        layoutManager.setAutoMeasureEnabled( true );
        rv.setLayoutManager( layoutManager );
        rv.setItemAnimator( new DefaultItemAnimator() );
        rv.computeScroll();
        rv.setNestedScrollingEnabled( false );
    }


    public static void openPlayStore(Activity activity, String pkgName) {
        try {
            // The market scheme opens the store app directly; if no app handles it, the catch
            // opens the web listing through openUrl.
            Uri marketUri = Uri.parse( "market://details?id=" + pkgName );
            Intent goToMarket = new Intent( "android.intent.action.VIEW", marketUri );
            goToMarket.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            activity.startActivity( goToMarket );
        } catch (Throwable error) {
            openUrl( activity, "http://play.google.com/store/apps/details?id=" + pkgName );
        }
    }

    public static void openDeveloperPage(Activity activity, String developerId) {
        try {
            // Same fallback as openPlayStore: without the store app, the web page of the same
            // developerId opens.
            Uri marketUri = Uri.parse( "market://developer?id=" + developerId );
            Intent goToMarket = new Intent( "android.intent.action.VIEW", marketUri );
            goToMarket.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            activity.startActivity( goToMarket );
        } catch (Throwable error) {
            openUrl( activity, "https://play.google.com/store/apps/developer?id=" + Uri.encode( developerId ) );
        }
    }
}
