package com.microsoft.appcenter.crashes.model;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;

/**
 * Stand-in for AppCenter's error report (the AppCenter SDK is not served by Maven Central): the
 * crashed thread, the exception, the user id set at the time and the attachments.
 */
public class ErrorReport
{
    public final String threadName;
    public final Throwable throwable;
    public final String userId;
    public Iterable<ErrorAttachmentLog> attachments;

    public ErrorReport(Thread thread, Throwable throwable)
    {
        this.threadName = thread.getName();
        this.throwable = throwable;
        this.userId = AppCenter.userId;
    }

    @Override
    public String toString()
    {
        return "ErrorReport(" + threadName + ", " + throwable + ", user " + userId + ")";
    }
}
