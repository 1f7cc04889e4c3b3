/*
 * Forwards log calls into the statistics library: each call wraps its arguments in a LogBean and
 * hands it to the shared ThreadOffice executor, whose worker then passes it to the Statistician. A
 * single instance holds the Statistician obtained when it was built.
 */
package com.ixrorel.app.statistics;

import android.content.Context;

import com.ixrorel.basic.log.Action;
import com.ixrorel.basic.utils.ThreadOffice;
import com.ixrorel.statistics.Statistician;

public class Reporter implements Action {

    private static Reporter reporter;
    private Statistician statistician;

    /**
     * Lazily creates the one instance with double-checked locking; only the context passed on the
     * first call is used, and later contexts are ignored.
     */
    public static Reporter getInstance(Context context) {
        if (reporter == null) {
            synchronized (Reporter.class) {
                if (reporter == null) {
                    reporter = new Reporter(context);
                }
            }
        }
        return reporter;
    }

    private Reporter(Context context) {
        statistician = Statistician.getInstance(context);
    }

    /**
     * Returns without waiting; the event reaches the Statistician later on a ThreadOffice worker
     * thread.
     */
    @Override
    public <T> void log(int level, int action, String type, T data) {
        LogBean<T> bean = new LogBean<>(action, type, data);
        if (data != null) {
            bean.setData(data);
        }
        ThreadOffice.getDefault().submit(new ReporterTask(level,bean));
    }

    private class ReporterTask implements Runnable {

        private int level;
        private LogBean logBean;

        ReporterTask(int level, LogBean logBean) {
            this.level = level;
            this.logBean = logBean;
        }

        @Override
        public void run() {
            if (statistician != null) {
                statistician.event(level, logBean);
            }
        }
    }
}
