/*
 * Looks up the app's published version and tells a listener whether it differs from the installed
 * one. checkForUpdate stores the listener and starts VersionCheckTask. The background step
 * downloads the Google Play details page for this package, or uses a base URL from the
 * speedquiz.storeUrl system property. extractStoreVersion pulls the text after the softwareVersion
 * marker. onPostExecute then reports on the main thread: (true, version) when the trimmed versions
 * differ, (false, version) when they match, and (false, null) when no version was found or the
 * fetch failed.
 */
package com.lorretec.speedquiz;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionChecker {
    String tag = VersionChecker.class.getSimpleName();

    /**
     * Stays "0" when the package lookup in the constructor fails.
     */
    String currentVersion = "0";
    String package_name;
	private static final String deviceModel = "&deviceModelCd=" + Build.MODEL;
	private static final String osversion = "&osVer=" + Build.VERSION.RELEASE;

    // 버전 정보를 받아 올 때 버전 정보를 구한 후 설치된 버전과 비교
    private class VersionCheckTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String newVersion = null;
            HttpURLConnection con = null;
            try {
                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append(System.getProperty("speedquiz.storeUrl", "https://play.google.com/store/apps/details?id="));
                urlBuilder.append(package_name);

                // http로 접속해서 html 데이터 가져오기.
                con = (HttpURLConnection) new URL(urlBuilder.toString()).openConnection();
                con.setDoInput(true);
                InputStream is = con.getInputStream();
                newVersion = extractStoreVersion(is);
            } catch (Exception ex) {
            	// Any failure, network or parsing, is printed and leaves newVersion null.
            	ex.printStackTrace();
            } finally {
                if (con != null)
                    con.disconnect();
            }
            if (newVersion != null) {
                Log.d("New Version is", newVersion);
                return newVersion.trim();
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String newVersion) {
            super.onPostExecute(newVersion);
    		// 새 버전이 있으면 true 없으면 false
            if (newVersion != null && listener != null) {
                // Plain string equality, so any difference counts as an update, with no ordering:
                // installed 1.3 against a listed 1.2 also reports true.
                if(!currentVersion.trim().equals(newVersion)){
                    listener.onVersionChecked(true, newVersion);
                }
                else {
                    listener.onVersionChecked(false, newVersion);
                }

            }
            else if(listener != null){
                listener.onVersionChecked(false, null);
            }
        }
    }

    public VersionChecker(Context context) {
        package_name = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersion = packageInfo.versionName;
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    public void checkForUpdate(VersionCheckListener listener) {
        setListener(listener);
        new VersionCheckTask().execute(package_name);
    }

    private String extractStoreVersion(InputStream inputstream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.contains("itemprop=\"softwareVersion\">")) {
                // In <span itemprop="softwareVersion"> 2.1 </span>, the text after the marker is "
                // 2.1 </span>". It is cut at the first "<" to " 2.1 " and trimmed later to "2.1";
                // the first matching line wins.
                String ver = line.split("itemprop=\"softwareVersion\">")[1].split("(<)")[0];
                Log.d(tag, "**** old ***" + currentVersion + "***********  " + ver + " *******************");
                inputstream.close();
                return ver;
            }
        }
        inputstream.close();
        return null;
    }

    /**
     * Null-checked in onPostExecute, so with no listener the result is dropped.
     */
    VersionCheckListener listener;

    public void setListener(VersionCheckListener listener) {
        this.listener = listener;
    }

    public interface VersionCheckListener {
        public abstract void onVersionChecked(boolean hasUpdate, String newVersion);
    }
}
