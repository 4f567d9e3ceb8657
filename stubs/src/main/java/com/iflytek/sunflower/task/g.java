package com.iflytek.sunflower.task;

import android.content.Context;

import com.iflytek.sunflower.a.c;
import com.iflytek.sunflower.f;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Stand-in for the iFlytek "sunflower" SDK's store task (the SDK's own sending is not available):
 * appends the waiting records to files/sunflower/crash.log of the application, one line each,
 * "appId TAB time TAB encodedStack", before the process ends.
 */
public class g {
    private final Context context;

    public g(Context context) {
        this.context = context;
    }

    public void a() {
        if (context == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), "sunflower");
        dir.mkdirs();
        try {
            Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, "crash.log"), true), "UTF-8");
            try {
                for (c record : f.b()) {
                    out.write(record.a + "\t" + record.c + "\t" + record.b + "\n");
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
