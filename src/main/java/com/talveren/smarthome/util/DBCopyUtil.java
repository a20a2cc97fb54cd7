/*
 * Copies a database file bundled in the app's assets into the app's databases folder under daPath,
 * which init builds once from the package name. A target file that already exists is left as it
 * is, so a later change to the asset is not copied over it.
 */
package com.talveren.smarthome.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBCopyUtil {

    private Context mContext;
    public String packageName;
    public String daPath;
    private final int BUFFER_SIZE = 10000;

    public DBCopyUtil(Context context){
        this.mContext = context;
        this.init();
    }

    private void init(){
        packageName = this.mContext.getPackageName();
        daPath = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + packageName + "/databases";
    }

    /**
     * assertDBName is an asset path and destDBName a file name under daPath; on any I/O failure
     * the partly written file is deleted, so the next call tries again rather than keeping a
     * truncated copy.
     */
    public void copyDatabase(String assertDBName , String destDBName) {

        String dbfile = daPath + File.separator + destDBName;
        try {
            File file = new File(dbfile);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
                InputStream is = this.mContext.getResources().getAssets()
                        .open(assertDBName);
                FileOutputStream fos = new FileOutputStream(dbfile);
                byte[] buffer = new byte[BUFFER_SIZE];
                int count = 0;
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            new File(dbfile).delete();
        } catch (IOException e) {
            e.printStackTrace();
            new File(dbfile).delete();
        }
    }

}
