/*
 * Forwards an ACRA crash report to the statistics service: every collected field is copied into a
 * string map and sent as one high-level event.
 */
package com.ixrorel.app.system;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixrorel.basic.log.ActionAgent;
import com.ixrorel.statistics.Statistician;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

import java.util.HashMap;
import java.util.Map;

/**
 * 崩溃日志发送
 * 把 ACRA 收集的字段交给统计服务按高级别事件上报
 */
public class CrashReportSender implements ReportSender {

    @Override
    public void send(@NonNull Context context, @NonNull CrashReportData errorContent) throws ReportSenderException {
        Map<String, String> report = new HashMap<>();
        for (ReportField field : errorContent.keySet()) {
            // Keys are the ReportField enum constant names, and values are the collected strings.
            report.put(field.name(), errorContent.getProperty(field));
        }
        try {
            // Any failure is rethrown as ReportSenderException so that ACRA sees the send as
            // failed.
            Statistician.getInstance(context.getApplicationContext()).event(ActionAgent.LEVEL.HEIGHT, report);
        } catch (Exception e) {
            throw new ReportSenderException("崩溃日志发送失败", e);
        }
    }
}
