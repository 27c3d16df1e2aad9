/*
 * Each getter fetches the ApplicationInfo with GET_META_DATA again through getMetaData, so nothing
 * is cached. A missing key, a missing meta-data bundle and a failed lookup all come back as null,
 * and each getter then picks its own default.
 */
package br.com.brarerio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import br.com.brarerio.utils.Logs;

/**
 * Reads the settings from the application's manifest meta-data; each has a default when absent.
 */
public class SarueConfig {

    public static String getDatabaseName(Context context) {
        Object name = getMetaData(context, "DATABASE");
        return name != null ? name.toString() : "sarue.db";
    }

    public static int getDatabaseVersion(Context context) {
        Object version = getMetaData(context, "VERSION");
        // Only an Integer counts as a version. A value of any other type falls back to 1, the same
        // as a missing key.
        return version instanceof Integer ? (Integer) version : 1;
    }

    public static boolean getDebugEnabled(Context context) {
        // Only a Boolean true turns logging on. The string "true", or a missing key, leaves it
        // off.
        return Boolean.TRUE.equals(getMetaData(context, "QUERY_LOG"));
    }

    public static String getDomainPackageName(Context context) {
        Object domain = getMetaData(context, "DOMAIN_PACKAGE_NAME");
        // When DOMAIN_PACKAGE_NAME is absent, the application's own package name is used.
        return domain != null ? domain.toString() : context.getPackageName();
    }

    private static Object getMetaData(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares no meta-data at all.
            return metaData != null ? metaData.get(name) : null;
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is only logged, so every getter still returns its default.
            Logs.e(e.getMessage());
            return null;
        }
    }
}
