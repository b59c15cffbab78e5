/*
 * Downloads an MP4 off the main thread and reports the outcome through ILoadingCallBack.
 * downloadMP4 starts a task holding the callback and destination path. The task's background step
 * calls FileUtility.downloadMP4, and onPostExecute turns its result into a LoadingStatus on the
 * main thread.
 */
package cn.tornenia.common;

import android.os.AsyncTask;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.view.common.ChatVideoView;

import java.io.IOException;

public class AsynkDownLoad {
    private static class LoadAsynk extends AsyncTask<String, Integer, String> {
        private ILoadingCallBack callBack;
        private String path;

        LoadAsynk(ILoadingCallBack callBack, String path) {
            this.callBack = callBack;
            this.path = path;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // Returns the URL on success, and null when no params were given or an IOException
            // occurred, so the result serves only as a success flag.
            String url = null;
            if (params == null) {
                return url;
            }
            url = params[0];
            try {
                FileUtility.downloadMP4(url, path);
            } catch (IOException e) {
                url = null;
            }
            return url;

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int progress = values[0];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result maps to UNKNOWN and anything else to SUCCESS. callBack is invoked
            // without a null check, so it must be non-null.
            if (result == null) {
                callBack.result(ChatVideoView.LoadingStatus.UNKNOWN);
            } else {
                callBack.result(ChatVideoView.LoadingStatus.SUCCESS);
            }
        }
    }

    private AsynkDownLoad() {
    }


    /**
     * 下载mp4文件
     * 
     * @param callBack
     * @param url
     * @param path
     */
    public static void downloadMP4(ILoadingCallBack callBack, String url, String path) {
        // Each call makes a new task, since an AsyncTask instance can only be executed once.
        LoadAsynk asynk = new LoadAsynk(callBack, path);
        asynk.execute(url);
    }

    public interface ILoadingCallBack {
        public void result(ChatVideoView.LoadingStatus status);
    }
}
