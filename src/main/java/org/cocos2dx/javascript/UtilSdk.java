/*
 * Collects static helpers the game calls for the clipboard, JSON conversion, app version, system
 * language, device name and unpacking the main OBB expansion file. upzipObb ties two of them
 * together: getObbFilepath builds the expected OBB path from the package name and version code,
 * and unzipFile extracts that archive into a directory, refusing entries that would land outside
 * it.
 */
package org.cocos2dx.javascript;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class UtilSdk {



    /**
     * Replaces the primary clip with data as plain text under the fixed label "Label".
     */
    public static void copy(String data){
        ClipboardManager cmb = (ClipboardManager) Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("Label", data));
    }

    /**
     * Copies each top-level key of a JSON object into a raw HashMap, keeping values as
     * JSONObject.get returns them, so nested objects and arrays stay org.json types. On malformed
     * input the error is printed and an empty map is returned.
     */
    public static HashMap JsonToHashMap(String data) {
        HashMap map = new HashMap();
        try{
            JSONObject json=new JSONObject(data);
            Iterator it = json.keys();
            while(it.hasNext())
            {
                String key= String.valueOf(it.next());
                map.put(key, json.get(key));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return map;
    }


    /**
     * The boolean from unzipFile is not returned; success or failure shows only in its log.
     */
    public static void upzipObb(String dataDir){
        unzipFile(getObbFilepath(),dataDir);
    }

    /**
     * Returns the manifest versionCode, or 0 if the package lookup fails.
     */
    public static int  getPkgVersion(){
        int pkgVer =0 ;
        try {
            int versionCode = AppActivity.app.getPackageManager()
                    .getPackageInfo(AppActivity.app.getPackageName(),
                            0).versionCode;
            pkgVer = versionCode;
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return pkgVer;
    }

    /**
     * Builds obbDir/main.<versionCode>.<packageName>.obb; for example, version 12 of package a.b
     * gives <obbDir>/main.12.a.b.obb. The path is returned whether or not the file exists, and an
     * empty string is returned if the package lookup fails.
     */
    public static String getObbFilepath() {

        String obbFilename = "";

        try {

            String packageName = AppActivity.app.getPackageName();

            int versionCode = AppActivity.app.getPackageManager()
                    .getPackageInfo(packageName,
                            0).versionCode;

            String mainOrPatch = "main";

            obbFilename = AppActivity.app.getObbDir().getPath()
                    + File.separator + mainOrPatch + "."
                    + versionCode + "."
                    + packageName + ".obb";
            File obbFile = new File(obbFilename);
            if (obbFile.exists()) {
            }
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        return obbFilename;
    }

    /**
     * Returns the default locale's language code, except that zh with country CN becomes "cn" and
     * zh with TW or HK becomes "tw"; zh with any other country, such as SG, stays "zh".
     */
    public static String getSystemLanguage(){
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        if ("zh".equals(lang)) {
            if ("CN".equals(country)) {
                lang = "cn";
            } else if ("TW".equals(country) || "HK".equals(country)) {
                lang = "tw";
            }
        }
        return lang;
    }

    /**
     * Extracts every entry of zipFile under targetDir, creating directories as needed and
     * overwriting existing files. It returns false at the first problem: a missing archive, a
     * directory that cannot be created, an entry that escapes targetDir, or any exception. Entries
     * written before a failure are left in place.
     */
    public static boolean unzipFile(String zipFile, String targetDir) {
        final String LOGTAG = "ControlsProviderService";
        int BUFFER = 1024;
        String strEntry;
        ZipInputStream zis = null;
        try {
            File dir = new File(zipFile);
            if(!dir.exists()){
                Log.e(LOGTAG,"no zip file "+zipFile);
                return false;
            }
            File file = new File(targetDir);
            if(!file.exists() && !file.mkdirs()) {
                Log.e(LOGTAG,"create unzip dir fail");
                return false;
            }
            // The canonical path resolves "." and ".." segments and symbolic links, giving the
            // base that isInsideDir compares every entry against.
            String baseDir = file.getCanonicalPath();

            Toast.makeText(AppActivity.app, "Unzip the resource, please wait", Toast.LENGTH_LONG).show();
            FileInputStream fis = new FileInputStream(dir);
            zis = new ZipInputStream(fis);
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                int count;
                byte data[] = new byte[BUFFER];
                strEntry = entry.getName();

                if (entry.isDirectory()) {
                    // Directory entry names end in a slash, which the substring removes; for
                    // example "assets/" becomes targetDir/assets.
                    File newFile = new File(targetDir + File.separator
                            + strEntry.substring(0, strEntry.length() - 1));
                    if(!isInsideDir(newFile, baseDir)) {
                        Log.e(LOGTAG,"unzip sub dir outside target dir "+strEntry);
                        return false;
                    }
                    if(!newFile.exists() && !newFile.mkdirs()) {
                        Log.e(LOGTAG,"create unzip sub dir fail "+newFile.getName());
                        return false;
                    }
                    continue;
                }

                File entryFile = new File(targetDir + File.separator + strEntry);
                // Example: an entry named "../x.txt" canonicalizes to the parent of targetDir,
                // fails this check and aborts the whole extraction.
                if(!isInsideDir(entryFile, baseDir)) {
                    Log.e(LOGTAG,"unzip sub file outside target dir "+strEntry);
                    return false;
                }
                String des_file_parent_dir = entryFile.getParent();
                if(des_file_parent_dir == null){
                    Log.e(LOGTAG,"get sub file parent dir fail"+entryFile.getName());
                    return false;
                }
                File parentDir = new File(des_file_parent_dir);
                if (!parentDir.exists() || !parentDir.isDirectory()) {
                    if (!parentDir.mkdirs()) { Log.e(LOGTAG,"create sub file parent dir fail"+entryFile.getName()); return
                        false; }
                }
                if(!entryFile.exists() && !entryFile.createNewFile()){
                    Log.e(LOGTAG,"create sub file fail" +entryFile.getName());
                    return false;
                }

                // read returns -1 at the end of the current entry, not of the archive, so each
                // file gets only its own bytes; FileOutputStream truncates any existing file
                // first.
                try (FileOutputStream fos = new FileOutputStream(entryFile)) {
                    while ((count = zis.read(data)) != -1) {
                        fos.write(data, 0, count);
                        fos.flush();
                    }
                }
            }
            zis.close();
        } catch (Exception e) {
            Log.e(LOGTAG,"unzipFile fail exception "+zipFile+" "+targetDir);
            e.printStackTrace();
            return false;
        } finally {
            // Closed on every return, the early ones included.
            if (zis != null) {
                try { zis.close(); } catch (IOException ignored) { }
            }
        }
        return true;
    }

    /**
     * Compares against baseDir plus a separator so that a sibling such as /data/app2 does not pass
     * for base /data/app; the base itself also counts as inside.
     */
    private static boolean isInsideDir(File f, String baseDir) throws IOException {
        String path = f.getCanonicalPath();
        String prefix = baseDir.endsWith(File.separator) ? baseDir : baseDir + File.separator;
        return path.equals(baseDir) || path.startsWith(prefix);
    }

    /**
     * Puts the model first and then the brand, joined by one space.
     */
    public static String getMobileType(){
        return Build.MODEL + " " + Build.BRAND;
    }
}
