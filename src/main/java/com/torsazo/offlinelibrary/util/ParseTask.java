/*
 * Checks on a background thread whether the Lua parsing engine reports itself ready, returning 0
 * if not and 1 if so. Back on the main thread, a result of 0 posts PARSE_FAIL to the given Handler
 * and a result of 1 posts nothing.
 */
package com.torsazo.offlinelibrary.util;

import android.os.AsyncTask;
import android.os.Handler;

import com.torsazo.offlinecachelibrary.entity.DownloadInfo;
import com.torsazo.offlinelibrary.core.DownloadService;
import com.torsazo.talktv2.dynamiccrack.LuaCrackCallback;
import com.torsazo.talktv2.dynamiccrack.LuaUtil;

public class ParseTask extends AsyncTask<Object, Integer, Integer> {

    private Handler handler;
    public ParseTask(Handler handler) {
        this.handler = handler;
    }
    
    @Override
    protected Integer doInBackground(Object... params) {
        // Callers must pass at least three parameters, with a DownloadInfo at index 1 and a
        // LuaCrackCallback at index 2, or these casts throw.
        DownloadInfo loadInfo = (DownloadInfo)params[1];
        LuaCrackCallback mLuaCallback = (LuaCrackCallback)params[2];
        if (!LuaUtil.getInstance().luaReady) {
            return 0;
        }
        return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (result == 0) {
            // Lua解析脚本未就绪
            handler.sendEmptyMessage(DownloadService.PARSE_FAIL);
        }
    }
}
