/*
 * Runs one download off the calling thread and hands the outcome back through TwDownUtil.handler
 * to the OnDownCompelet callback, together with the url and context it was given.
 */
package com.eltator.mobile.netControl;

import android.content.Context;
import android.os.Handler;

/**
 * 下载工具的线程任务
 */
class TwDownUtilTask  implements Runnable {

        private final int type;
        private final String url;
        private final Handler hanlder;
        private final Context context;
        private final TwDownUtil.OnDownCompelet onDownCompelet;

        TwDownUtilTask(int type, String url, Handler hanlder, Context context, TwDownUtil.OnDownCompelet onDownCompelet) {
            this.type = type;
            this.url = url;
            this.hanlder = hanlder;
            this.context = context;
            this.onDownCompelet = onDownCompelet;

    }

    public void run() {
        Object result = null;
        // Only 0 (JSON) and 1 (bitmap) fetch anything; any other type still fires the callback
        // with a null result.
        switch (type) {
            case 0:// JSON
                result = TwHttpUtil.getJSON(url, hanlder, context);
                break;
            case 1:// 图片
                result = TwHttpUtil.getBitmap(url, hanlder, context);
                break;
        }
        // The anonymous Runnable can only capture a final local, hence the copy.
        final Object retult = result;

        TwDownUtil.handler.post(new Runnable() {

            public void run() {

                onDownCompelet.downCompelet(url, retult, context);

            }
        });

    }
}
